/*
 * Lists declarations through an OtherQuery presenter and a DeclarationQueryAdapter, and forwards
 * each row's cancel tap to the host activity. onAttach takes the host context as the
 * DeclarationCancelListener, and createAdapter hands that listener to the adapter. The adapter
 * therefore gets a listener only if createAdapter runs after onAttach.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;

import java.util.HashMap;

import cn.com.ralvilix.f.l.hkstock.OtherQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class DeclarationFragment extends BaseMapFragment {
    /**
     * Holds the host context, set in onAttach.
     */
    private DeclarationCancelListener listenerRef;

    public interface DeclarationCancelListener {
        /**
         * Receives a HashMap copy of the tapped row's fields.
         */
        void onCancelClick(HashMap<FieldKey, Object> data);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listenerRef = (DeclarationCancelListener) context;
        } catch (ClassCastException e) {
            // A host that does not implement the interface fails at attach time, with a message
            // naming the required listener, instead of failing later on a tap.
            throw new ClassCastException(context.toString()
                    + " must implement onDeclarationCancelClickListener");
        }
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new OtherQuery(this);
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return new DeclarationQueryAdapter(listenerRef);
    }
}
