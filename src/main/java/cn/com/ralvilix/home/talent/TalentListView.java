/*
 * Callback the host activity implements to receive clicked TalentDetail items.
 */
package cn.com.ralvilix.home.talent;

import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.widget.ValueCallback;

public interface TalentListView extends ValueCallback<TalentDetail> {
}
