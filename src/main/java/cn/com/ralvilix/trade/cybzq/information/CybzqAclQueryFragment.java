/*
 * Runs a DualListQueryFragment query limited to one trading account. onCreate reads that account
 * from the "secuid" argument, getExtraParams adds it to the base class's request, and
 * onViewCreated tells the host activity, which must implement AclQueryListener, that the view is
 * ready.
 */
package cn.com.ralvilix.trade.cybzq.information;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.trade.widget.DualListQueryFragment;

public final class CybzqAclQueryFragment extends DualListQueryFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (AclQueryListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CybzqAclQueryFraListener");
        }
    }

    public interface AclQueryListener {
        void onAclQueryReady();
    }

    private AclQueryListener listener;
    private String trdAcct;

    @Override
    protected String getExtraParams() {
        // With no "secuid" argument, trdAcct is null and this returns "trdacct1=null&stkbd1=00".
        return "trdacct1=" + trdAcct + "&stkbd1=00";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            trdAcct = args.getString("secuid");
        // A missing or empty account only raises a short toast; the fragment still carries on.
        if (trdAcct == null || trdAcct.length() == 0) {
            stateView.showShortToast(getActivity(), this.getString(R.string.gdStatusError));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null)
            listener.onAclQueryReady();
    }
}
