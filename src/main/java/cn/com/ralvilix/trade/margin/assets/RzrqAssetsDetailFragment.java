/*
 * Detail list for margin assets, built on DualListQueryFragment. The post string from the
 * fragment's arguments is appended to the list query through getExtraParams. Once the view exists,
 * the host is asked to load the assets.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.trade.widget.DualListQueryFragment;

public final class RzrqAssetsDetailFragment extends DualListQueryFragment {
    private String postStr;
    private RzrqAssetsListener assetsListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement RzrqAssetsListener; any other context throws at attach.
            assetsListener = (RzrqAssetsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement RzrqAssetsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The post string comes from getArguments() under the key "poststr".
        postStr = getArguments().getString("poststr");
    }

    @Override
    protected String getExtraParams() {
        // For example, the post string "x1" yields "&requestdetail=1&poststr=x1". An absent
        // "poststr" argument is appended as the text "null".
        return "&requestdetail=1&poststr=" + postStr;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        assetsListener.loadAssets();
    }
}
