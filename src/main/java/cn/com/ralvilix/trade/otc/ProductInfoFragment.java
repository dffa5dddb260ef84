/*
 * Shows the details of one product and hands a buy request to the host activity. onCreate takes
 * the product code from the arguments and builds a ProductInfoLoader, and onResume asks it to load
 * while logged in, showing progress if a request went out. The loader answers through the
 * OtcBuyContract.Callback methods. onDataLoaded fills the name, the time text, the type tag and
 * one label/value row per display column, stores issueorgno and busitype, and enables the buy
 * button unless the product is sold out. A buy click passes prdcode, issueorgno and busitype to
 * ProductInfoListener.onBuy.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.otc.ProductDetailsQuery;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.util.ResUtil;
import com.net.task.ErrorCode;

public final class ProductInfoFragment extends TradeBaseFragment implements View.OnClickListener, OtcBuyContract.Callback {
    public interface ProductInfoListener {
        void onBuy(Bundle args);
    }
    private ProductInfoListener listener;
    private ProductInfoLoader loader;

    private TextView productName;
    private TextView typeTag;
    private TextView timeDeltaText;
    private LinearLayout dualList;
    private TextView buyButton;

    private DialogPresenter dialogHelper;

    /**
     * code comes from the arguments in onCreate; issueOrgNo and busiType stay null until
     * onDataLoaded fills them, and all three go into the bundle sent on a buy click.
     */
    private String code, issueOrgNo, busiType;
    /**
     * Resolved once in onAttach and used as the fallback colour for detail values that carry none.
     */
    private int textColorPrimary;

    @Override
    public void onRequestError(ErrorCode error) {
        // Each of the three loader outcomes dismisses the progress shown in onResume before
        // showing its own result.
        dialogHelper.dismissProgress();
        dialogHelper.showErrorDialog(error);
    }

    @Override
    public void onDataLoaded(ProductDetailsQuery response) {
        dialogHelper.dismissProgress();
        productName.setText(response.getHeadValue("prdname"));
        timeDeltaText.setText(response.getHeadValue("timedelta"));
        ColorText tag = ColorText.parse(response.getHeadValue("~prdtype"));
        // An empty type leaves the tag INVISIBLE as set in onCreateView; a non-empty one is shown
        // and its background tinted with the parsed colour, black by default.
        if (tag.text.length() > 0 ) {
            typeTag.setVisibility(View.VISIBLE);
            typeTag.setText(tag.text);
            Drawable tagBackground = typeTag.getBackground();
            if (tagBackground instanceof ShapeDrawable) {
                ((ShapeDrawable)tagBackground).getPaint().setColor(tag.getColor(Color.BLACK));
            }
            else if (tagBackground instanceof GradientDrawable) {
                ((GradientDrawable)tagBackground).setColor(tag.getColor(Color.BLACK));
            }
            else if (tagBackground instanceof ColorDrawable) {
                ((ColorDrawable)tagBackground).setColor(tag.getColor(Color.BLACK));
            }
        }
        int vp = (int)ResUtil.dpToPx(getContext(), 8);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Builds one row per display column, with the field text as the label on the left and the
        // column's value, parsed through ColorText, on the right. Rows are appended to dualList,
        // so each call adds a full set.
        for (int i=0;i<response.display.columnCount;i++) {
            String k = response.display.getFieldText(i);
            Object value = response.display.getString(i);
            String v = value == null ? "" : value.toString();

            LinearLayout layout = new LinearLayout(getActivity());
            layout.setGravity(Gravity.CENTER_VERTICAL);
            TextView kv = new TextView(getActivity());
            kv.setText(k);
            kv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(getContext(), R.dimen.global_textsize_primary));
            kv.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_secondary));
            // Zero width with weights 0.3 and 0.7 splits the row width 3:7 between label and
            // value, whatever the text lengths.
            layout.addView(kv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f));
            ColorText vt = ColorText.parse(v);
            TextView vv = new TextView(getActivity());
            vv.setText(vt.text);
            vv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(getContext(), R.dimen.global_textsize_primary));
            vv.setTextColor(vt.getColor(textColorPrimary));
            vv.setGravity(Gravity.RIGHT);
            layout.addView(vv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
            layout.setPadding(0, vp,0, vp);
            dualList.addView(layout, lp);
        }

        issueOrgNo = response.getTailValue("issueorgno");
        // The button stays disabled only when soldout is exactly "1"; any other value enables it.
        buyButton.setEnabled(!response.getTailValue("soldout").equals("1"));
        busiType = response.getTailValue("busitype");
        buyButton.setText(busiType);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement ProductInfoListener; otherwise attaching fails with
            // a ClassCastException naming the context.
            this.listener = (ProductInfoListener)context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + ProductInfoListener.class.getSimpleName());
        }
        textColorPrimary = ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary);
    }

    @Override
    public void onClick(View view) {
        Bundle args = new Bundle();
        args.putString("prdcode", code);
        args.putString("issueorgno", issueOrgNo);
        args.putString("busitype", busiType);
        if (listener != null) {
            listener.onBuy(args);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The fragment must be created with arguments holding "prdcode"; with no arguments at all
        // this line throws.
        code = args.getString("prdcode");
        dialogHelper = DialogFactory.forFragment(this);
        // loginType is not declared here; it selects the account whose session the loader uses.
        loader = new ProductInfoLoader(this, code, loginType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.otc_product_info_fragment, container, false);
        productName = root.findViewById(R.id.name);
        typeTag = root.findViewById(R.id.type);
        // INVISIBLE rather than GONE keeps the tag's space, so the header does not shift when a
        // tag arrives.
        typeTag.setVisibility(View.INVISIBLE);
        timeDeltaText = root.findViewById(R.id.callDate);
        dualList = root.findViewById(R.id.dualList);
        buyButton = root.findViewById(R.id.buy);
        buyButton.setOnClickListener(this);
        // The button stays disabled until onDataLoaded decides, so a buy cannot be sent before
        // issueOrgNo and busiType are known.
        buyButton.setEnabled(false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean wait = false;
        if (isLoggedIn()) {
            // load returns true only when a request was actually sent. A failed session check
            // reports through showMessage, and an already loaded product sends nothing, so neither
            // case shows progress.
            if (loader.load()) {
                wait = true;
            }
        }
        if (wait) {
            dialogHelper.showProgressWithCode(null, 0);
        }
    }

    @Override
    public void showMessage(String error) {
        // Used for session-check failures and for string errors from the request; it closes any
        // progress first, then shows a warning.
        dialogHelper.dismissProgress();
        dialogHelper.showWarning(error);
    }
}
