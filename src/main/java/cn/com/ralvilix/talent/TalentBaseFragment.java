/*
 * Creates its own TalentStateStore in onCreate and asks it to load on every onResume, passing
 * itself as the StateListener, so subclasses get fresh state each time they resume.
 */
package cn.com.ralvilix.talent;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.talent.focus.TalentStateStore;
import cn.com.ralvilix.talent.focus.TalentStateStore.StateListener;

public abstract class TalentBaseFragment extends Fragment
         implements StateListener {
    protected TalentStateStore presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new TalentStateStore();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.load(this);
    }
}
