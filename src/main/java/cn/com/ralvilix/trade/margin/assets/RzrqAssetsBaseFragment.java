/*
 * Base for the margin assets fragments. onAttach requires the host context to implement
 * RzrqAssetsListener and keeps it for subclasses, and onCreate creates the DialogManager that
 * subclasses use.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.content.Context;
import android.os.Bundle;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade.TradeBaseFragment;

public class RzrqAssetsBaseFragment extends TradeBaseFragment {
    protected RzrqAssetsListener assetsListener;
    protected DialogApi dialogHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach with a ClassCastException
        // naming the context.
        try {
            assetsListener =  (RzrqAssetsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement RzrqAssetsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DialogManager();
    }
}
