/*
 * Dialog that shows a stock name, a count and a needed amount, and asks for a quantity through an
 * attached soft keyboard. newInstance puts the three texts in the arguments and sets the listener
 * directly. onCreate reads the arguments back, and onViewCreated fills the views and positions the
 * window. Confirming hands a non-empty, non-zero quantity to the listener without closing the
 * dialog, so the caller decides when to dismiss it.
 */
package cn.com.ralvilix.trade.pledgeloan.complementary;

import cn.com.ralvilix.trade.R;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;


import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

public final class ComplementaryDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView stockNameView;
    private TextView countView;
    private TextView needView;
    private EditText quantityInput;
    private View okButton;
    private View cancelButton;
    private String stockName;
    private String count;
    private String need;
    private QuantityInputListener listener;
    private KeyboardAttacher keyboardHelper;

    public interface QuantityInputListener {
        void onQuantityInput(String quantity);
    }

    public static DialogFragment newInstance(String stockName, String count,
                                             String need, QuantityInputListener listener) {
        DialogFragment dialog = new ComplementaryDialogFragment();
        Bundle args = new Bundle();
        args.putString("stockName", stockName);
        args.putString("count", count);
        args.putString("need", need);
        // Only the three texts go into the arguments; the listener is set as a plain field and
        // lasts only as long as this instance.
        dialog.setArguments(args);
        (((ComplementaryDialogFragment) dialog).listener) = listener;
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater mInflate, ViewGroup parentView, Bundle bootle) {
        return mInflate.inflate(R.layout.trade_pledgeloan_complementary_dialog,
                parentView, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the texts here restores them from the Bundle when the system recreates the
        // dialog.
        stockName = getArguments().getString("stockName");
        count = getArguments().getString("count");
        need = getArguments().getString("need");
        // After recreation the listener is gone, so take it from the host when the host provides one.
        if (listener == null) {
            if (getParentFragment() instanceof QuantityInputListener) {
                listener = (QuantityInputListener) getParentFragment();
            } else if (getActivity() instanceof QuantityInputListener) {
                listener = (QuantityInputListener) getActivity();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the keyboard attached in onViewCreated.
        keyboardHelper.release();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the dialog title so only the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        stockNameView = (TextView) view.findViewById(R.id.stockName);
        countView = (TextView) view.findViewById(R.id.count);
        needView = (TextView) view.findViewById(R.id.need);
        stockNameView.setText(stockName);
        countView.setText(count);
        needView.setText(need);
        quantityInput = (EditText) view.findViewById(R.id.bjsl);
        okButton = view.findViewById(R.id.okBtn);
        cancelButton = view.findViewById(R.id.cancelBtn);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        keyboardHelper = new KeyboardAttacher(getActivity());
        // Attaches a price-type soft keyboard to the quantity field.
        keyboardHelper.attachFromFragment(this, quantityInput, KeyboardType.KEYBOARD_TYPE_PRICE);
        WindowManager.LayoutParams attr = getDialog().getWindow().getAttributes();
        // Anchors the window to the top edge, moved down by 200 pixels, instead of the default
        // centred position.
        attr.y = 200;
        attr.gravity = Gravity.TOP;
        getDialog().getWindow().setAttributes(attr);
    }

    @Override
    public final void onClick(View view) {
        if(view.equals(cancelButton)) {
            dismiss();
        } else if(view.equals(okButton)) {
            String quantity = quantityInput.getText().toString();
            // Only the empty string and exactly "0" are rejected, and with no listener the tap
            // does nothing; the dialog stays open after a valid entry.
            if(quantity.length() > 0 && !quantity.equals("0") && listener != null) {
                listener.onQuantityInput(quantity);
            }
        }
    }
}
