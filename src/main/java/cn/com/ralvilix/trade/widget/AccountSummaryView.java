/*
 * A LinearLayout that inflates a margin-trading summary layout and shows the account identity,
 * several rates and a credit status. The constructor finds every text view and wires two clickable
 * areas to a Listener, which can be supplied later through setListener. setData fills the rate and
 * status fields from an EnumMap keyed by FieldKey, showing "--" for each missing key or for a null
 * map, and colors the status text. setAccountInfo fills the account line separately and leaves it
 * untouched on null.
 */
package cn.com.ralvilix.trade.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.EnumMap;

public final class AccountSummaryView extends LinearLayout {
    private TextView accountText;
    private TextView realRateText;
    private TextView statusText;
    private TextView holdRateText;
    private TextView financingRateText;
    private TextView stkRateText;
    private View realTextView;
    private View holdTipView;
    /**
     * Read at click time, not at construction, so setListener may run after the view is built or
     * replace the listener at any point; while it is null, clicks do nothing.
     */
    private Listener listener;

    public AccountSummaryView(final Context context) {
        // Passes a null AttributeSet, so no XML attributes or style from a layout apply to this
        // view.
        super(context, null);

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children to this LinearLayout and
        // returns this view, so the lookups below search this view's own children.
        final View root = inflater.inflate(R.layout.rzrq_trade_main_view, this);
        accountText = (TextView) root.findViewById(R.id.account);
        realRateText = (TextView) root.findViewById(R.id.real);
        statusText = (TextView) root.findViewById(R.id.status);
        //账户融资保证金比例
        holdRateText = (TextView) root.findViewById(R.id.hold);
        //融资利率
        financingRateText = (TextView) root.findViewById(R.id.rzlv);
        //融券利率
        stkRateText = (TextView) root.findViewById(R.id.rqlv);
        realTextView = root.findViewById(R.id.realText);
        holdTipView = root.findViewById(R.id.holdTip);
        // Clicks arrive in dispatchClick through DebouncedClickListener, and the null check lets
        // taps pass harmlessly before a listener is set.
        realTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(final View v) {
                if (listener != null) {
                    listener.onRealTextClick();
                }
            }
        });
        holdTipView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onHoldTipClick();
                }
            }
        });
    }

    /**
     * Shows the map's value for key through toString, or "--" when the key is absent or maps to
     * null; for example, an Integer 150 is shown as "150".
     */
    private static void setValueOrDash(final TextView edit, final EnumMap<FieldKey, Object> map, final FieldKey key) {
        final Object object = map.get(key);
        if (object == null) {
            edit.setText("--");
        } else {
            edit.setText(object.toString());
        }
    }

    /**
     * A null map resets the four rates and the status to "--", clears any compound drawable on the
     * status and uses the tertiary color; otherwise each field is filled from its own key.
     */
    public final void setData(final EnumMap<FieldKey, Object> map) {

        if (map == null) {
            realRateText.setText("--");
            holdRateText.setText("--");
            financingRateText.setText("--");
            stkRateText.setText("--");
            statusText.setText("--");
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            statusText.setTextColor(ResUtil.getAttrColor(statusText.getContext(), R.attr.global_text_color_tertiary));
        } else {
            setValueOrDash(realRateText, map, FieldKey.REAL_RATE);
            setValueOrDash(holdRateText, map, FieldKey.MARGIN_RATES);
            setValueOrDash(financingRateText, map, FieldKey.FUND_INTRRATE);
            setValueOrDash(stkRateText, map, FieldKey.STK_INTRRATE);
            // The description gets a leading space, so "abc" is shown as " abc", while a missing
            // description shows "--" without the space.
            final Object statusObject = map.get(FieldKey.CREDIT_STATUS_DESC);
            if (statusObject != null) {
                statusText.setText(" " + statusObject.toString());
            } else {
                statusText.setText("--");
            }

            // CREDIT_STATUS may arrive as an Integer or a String, so both forms are compared with
            // 0 and 6: Integer 6 or String "6" gives blue, while String " 6", a Long 0 or a
            // missing key all give red.
            final Object creditStatusObj = map.get(FieldKey.CREDIT_STATUS);
            boolean blueFlag;
            if (creditStatusObj != null) {
                if (creditStatusObj instanceof Integer) {
                    final int status = (Integer) creditStatusObj;
                    blueFlag = (status == 0 || status == 6);
                } else if (creditStatusObj instanceof String) {
                    final String status = (String) creditStatusObj;
                    blueFlag = (status.equals("0") || status.equals("6"));
                } else {
                    blueFlag = false;
                }
            } else {
                blueFlag = false;
            }
            // This branch always sets a color, replacing the tertiary color an earlier null call
            // may have left, but it does not touch the compound drawables.
            if (blueFlag) {
                statusText.setTextColor(ResUtil.getAttrColor(statusText.getContext(), R.attr.global_text_color_blue2));
            } else {
                statusText.setTextColor(ResUtil.getAttrColor(statusText.getContext(), R.attr.global_text_color_red));
            }
        }
    }

    /**
     * Builds "userName maskedId", passing the account id through TextFormatter.maskString; a null
     * account keeps the text already shown.
     */
    public final void setAccountInfo(final LoginAccount account) {
        if (account != null) {
            final String text = account.userName + " " + TextFormatter.maskString(account.accountId);
            accountText.setText(text);
        }
    }

    public final void setListener(final Listener listener) {
        this.listener = listener;
    }

    /**
     * realText taps fire onRealTextClick and holdTip taps fire onHoldTipClick.
     */
    public interface Listener {
        void onRealTextClick();

        void onHoldTipClick();
    }
}
