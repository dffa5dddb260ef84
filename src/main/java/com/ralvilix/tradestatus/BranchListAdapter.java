package com.ralvilix.tradestatus;

import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.account.query.Bulletin;
import cn.com.ralvilix.account.query.BulletinQueryHandler;

import java.util.ArrayList;

/**
 * Turns bulletins into messages that keep only title and content.
 */
public final class BranchListAdapter
  implements BulletinQueryHandler.BulletinListener
{
  private BulletinCallback view;
  public BulletinQueryHandler loader;

  public BranchListAdapter(BulletinCallback paramBulletinCallback)
  {
    this.view = paramBulletinCallback;
    this.loader = new BulletinQueryHandler(this);
  }

  @Override
  public final void onBulletins(ArrayList<Bulletin> paramArrayList)
  {
    ArrayList<MessageRecord> localArrayList = new ArrayList<>();
    if (paramArrayList.size() > 0)
    {
      for (Bulletin localBulletin : paramArrayList)
      {
        MessageRecord localMessage2 = new MessageRecord();
        localMessage2.title = localBulletin.title;
        localMessage2.content = localBulletin.content;
        localArrayList.add(localMessage2);
      }
    }
    // An empty result never reaches the view, so the view is not told that nothing came back.
    if ((localArrayList.size() > 0) && (this.view != null))
      this.view.showBulletins(localArrayList);
  }
}
