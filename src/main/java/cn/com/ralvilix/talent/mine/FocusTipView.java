/*
 * Inflates a tip panel with a title, subtitle, tip text and help link, filled during construction
 * from three abstract hooks that subclasses answer. The tip text comes from TipManager for the
 * subclass's TipKey. The help link is hidden or wired to a TipClickListener, taken from the host
 * context when it implements that interface and replaceable through setClickListener.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.talent.R;

public abstract class FocusTipView implements View.OnClickListener {
    protected View view;
    protected TextView tipText;
    protected TextView titleText;
    protected TextView subTitleText;
    protected TextView helpText;
    protected TipClickListener clickListener;

    public interface TipClickListener{
        void onHelpClick();
    }

    public FocusTipView(Context context){
        // The view is assigned before any hook runs, because the hooks are called from this
        // constructor and a subclass getTitle may use getView().getContext().
        view = LayoutInflater.from(context).inflate(R.layout.focus_tip_view, null);
        tipText = (TextView)view.findViewById(R.id.tip);
        subTitleText = (TextView)view.findViewById(R.id.subTitle);
        titleText = (TextView)view.findViewById(R.id.title);
        helpText = (TextView)view.findViewById(R.id.help);

        titleText.setText(getTitle());
        subTitleText.setText(view.getContext().getString(R.string.addfocus_now));
        // The tip text is set only when TipManager has an entry for the key; otherwise it keeps
        // the layout's text.
        TipInfo info = TipManager.getTip(getFocusType());
        if (info != null){
            tipText.setText(info.content);
        }

        if (showHelp()) {
            try {
                // If the context does not implement TipClickListener, clickListener stays null,
                // help taps do nothing, and setClickListener can supply one later.
                clickListener = (TipClickListener) context;
            } catch (ClassCastException e) {
                // the host need not implement TipClickListener
            }
            helpText.setOnClickListener(this);
        }
        else{
            helpText.setVisibility(View.GONE);
        }
    }

    public final void setClickListener(TipClickListener listener){
        clickListener = listener;
    }

    protected abstract boolean showHelp();

    protected abstract TipKey getFocusType();

    protected abstract String getTitle();

    public final View getView(){
        return view;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null)
            clickListener.onHelpClick();
    }
}
