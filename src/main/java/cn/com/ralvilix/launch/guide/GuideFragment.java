/*
 * Shows the guide pages in a ViewPager built in code. A GuideAdapter sends its enter and skip
 * clicks back here, and they are passed on to the host activity's onFinish. The host must
 * implement GuideListener, which is checked at attach. onCreateView must have created the pager
 * before onViewCreated sets the adapter on it.
 */
package cn.com.ralvilix.launch.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class GuideFragment extends Fragment implements View.OnClickListener {

    public interface GuideListener {

        void onFinish();
    }

    private GuideListener listener;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // Any cast failure is rethrown as ClassCastException carrying the context's
            // description.
            listener = (GuideListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implements GuildListener");
        }
    }

    @Override
    public final void onClick(final View v) {
        listener.onFinish();
    }

    private ViewPager viewPager;
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Context context = inflater.getContext();
        viewPager = new ViewPager(context);
        // Keeps one neighbouring page on each side alive, so the adapter's slots for far pages get
        // destroyed and emptied.
        viewPager.setOffscreenPageLimit(1);
        return viewPager;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = this.getContext();
        GuideAdapter adapter = new GuideAdapter(context, this);
        viewPager.setAdapter(adapter);
    }

}
