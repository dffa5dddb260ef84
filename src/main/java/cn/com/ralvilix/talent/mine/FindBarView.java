/*
 * Inflates a clickable bar with a count line and a tip line, and turns the outcome of a tip lookup
 * into a keyword change for a listener. A click goes to the subclass's onBarClicked, which may
 * start a lookup through queryHelper. The LabelTipLoader callbacks then pass on either the
 * returned type or, on an empty type, no result or an error, the subclass's default from
 * getFuncType. Every click and callback is dropped when no listener was given.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.LabelTipLoader;

public abstract class FindBarView implements View.OnClickListener, LabelTipLoader.LabelCallback {
    View barView;
    FindBarListener listener;
    protected LabelTipLoader queryHelper;
    private TextView numText;
    private TextView tipText;


    public FindBarView(Context context, FindBarListener findBarListener){
        listener = findBarListener;
        View view = LayoutInflater.from(context).inflate(R.layout.talent_find_bar, null);
        // When inflation yields null the constructor stops here, so barView, both text views and
        // queryHelper stay null; the two setters below check for the null text views.
        if (view == null)
            return;

        barView = view;
        barView.setOnClickListener(this);
        numText = (TextView)barView.findViewById(R.id.barNumText);
        tipText = (TextView)barView.findViewById(R.id.barTipText);
        queryHelper = new LabelTipLoader(this);
    }

    public final void setNumText(String text){
        if (numText != null) {
            numText.setText(text);
        }
    }

    public final void setTipText(String text){
        if (tipText != null) {
            tipText.setText(text);
        }
    }

    @Override
    public final void onLabelType(String type){
        if (listener == null)
            return;

        // A null or empty type counts as no result, so the listener gets the subclass default
        // instead, e.g. "2" for WatchTalentBar.
        if (type == null || type.length() == 0)
            listener.onKeywordChanged(getFuncType());
        else
            listener.onKeywordChanged(type);
    }

    protected abstract void onBarClicked();

    protected abstract String getFuncType();

    @Override
    public void onClick(View v) {
        // With no listener, any lookup result would have nowhere to go, so the click is not passed
        // to the subclass at all.
        if (listener == null)
            return;
        onBarClicked();
    }

    @Override
    public final void onNoResult() {
        if (listener == null)
            return;

        listener.onKeywordChanged(getFuncType());
    }

    @Override
    public final void onRequestError() {
        if (listener == null)
            return;

        listener.onKeywordChanged(getFuncType());
    }

    public interface FindBarListener{
        void onKeywordChanged(String newText);
    }
}
