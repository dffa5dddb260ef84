/*
 * Shows five query buttons and forwards each click to the host's OtherQueryListener. onAttach
 * casts the context to that listener. onCreateView only inflates the layout. onViewCreated finds
 * the buttons, attaches one shared debounced listener to them all, and then tells the host the
 * view is ready.
 */
package cn.com.ralvilix.trade.query;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.query3.OtherQueryListener;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class OtherQueryFragment extends TradeBaseFragment {
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {
            // Each button maps to exactly one listener method. A click from any other view is
            // ignored.
            if (view.equals(dzdButton)) {
                mainListener.onDzdClicked();
            } else if (view.equals(jgdButton)) {
                mainListener.onJgdClicked();
            } else if (view.equals(wthzButton)) {
                mainListener.onSettingsClicked();
            } else if (view.equals(lscjhzButton)) {
                mainListener.onMarginClicked();
            } else if (view.equals(wjjxsgButton)) {
                mainListener.onCreditClicked();
            }
        }
    };

    private cn.com.ralvilix.trade.query3.OtherQueryListener mainListener;
    private View dzdButton;
    private View jgdButton;
    private View wthzButton;
    private View lscjhzButton;
    private View wjjxsgButton;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host lacking the interface fails at attach with a descriptive message instead of
            // on the first click.
            mainListener = (cn.com.ralvilix.trade.query3.OtherQueryListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IOtherQueryMainListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.other_query_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lookups happen here, after inflation, so the fields are set before any click can arrive.
        dzdButton = view.findViewById(R.id.dzd);
        jgdButton = view.findViewById(R.id.jgd);
        wthzButton = view.findViewById(R.id.wthz);
        lscjhzButton = view.findViewById(R.id.lscjhz);
        wjjxsgButton = view.findViewById(R.id.wjjxsg);

        dzdButton.setOnClickListener(clickListener);
        jgdButton.setOnClickListener(clickListener);
        wthzButton.setOnClickListener(clickListener);
        lscjhzButton.setOnClickListener(clickListener);
        wjjxsgButton.setOnClickListener(clickListener);

        // Called last, so by the time the host reacts every button already has its click listener.
        mainListener.onViewReady();
    }
}
