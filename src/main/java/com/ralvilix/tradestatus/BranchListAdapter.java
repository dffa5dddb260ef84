/*
 * Converts bulletins from BulletinQueryHandler into MessageRecord title and content pairs and
 * passes them to a BulletinCallback view. It owns the handler that requests use as their loader.
 */
package com.ralvilix.tradestatus;

import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.account.query.Bulletin;
import cn.com.ralvilix.account.query.BulletinQueryHandler;

import java.util.ArrayList;

public final class BranchListAdapter
  implements BulletinQueryHandler.BulletinListener
{
  private BulletinCallback view;
  public BulletinQueryHandler loader;

  public BranchListAdapter(BulletinCallback view)
  {
    this.view = view;
    this.loader = new BulletinQueryHandler(this);
  }

  @Override
  public final void onBulletins(ArrayList<Bulletin> bulletins)
  {
    ArrayList<MessageRecord> messages = new ArrayList<>();
    if (bulletins.size() > 0)
    {
      for (Bulletin bulletin : bulletins)
      {
        MessageRecord message = new MessageRecord();
        message.title = bulletin.title;
        message.content = bulletin.content;
        messages.add(message);
      }
    }
    // An empty result or a null view means showBulletins is not called at all.
    if ((messages.size() > 0) && (this.view != null))
      this.view.showBulletins(messages);
  }
}
