/*
 * Base for detail screens that show a chosen subset of one row's fields and submit an appointment
 * through JzlAppointmentSubmitHandler. onCreate reads the row from the "data" argument and builds
 * the handler. onViewCreated wires the confirm button, the optional numeric input with its soft
 * keyboard, and the field list. Subclasses supply the keys to show and the submit action. The
 * handler reports back through onSubmitSuccess, onError or onRawFailure, and each of them closes
 * the progress dialog first. Confirming the success alert, id 1, tells the host that the detail
 * flow is finished.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.jzl.JzlAppointmentSubmitHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.DualListAdapter;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class JzlDetailBaseFragment extends TradeBaseFragment
        implements MessageDialogFragment.ConfirmListener, JzlAppointmentSubmitHandler.JzlSubmitCallback {

    /**
     * Decides whether onRawFailure may show another error dialog.
     */
    protected RefreshThrottle refreshThrottle = new RefreshThrottle();
    protected ArrayList<QueryField> dataRows;
    protected DialogApi dialogs = new DialogManager();

    protected KeyboardAttacher keyboardAttacher;
    protected View confirmButton;
    protected EditText inputField;
    protected DetailFinishListener finishListener;
    protected JzlAppointmentSubmitHandler submitHandler;

    /**
     * Built lazily from dataRows on the first getFieldValue call and then cached, so later changes
     * to dataRows are not reflected.
     */
    protected HashMap<String, QueryField> fieldMap;

    @Override
    public final void onError(final String err) {
        dialogs.dismissProgress();
        // Error alerts use id 0, so confirming them leaves the screen open. Only id 1 from
        // onSubmitSuccess finishes it.
        dialogs.showAlertMessageWithCode(null, err, this, 0);
    }

    @Override
    public final void onConfirm(final int id) {
        if (id == 1) {
            finishListener.onDetailFinish();
        }
    }

    @Override
    public final void onRawFailure(final ErrorCode errorCode) {
        dialogs.dismissProgress();
        // When the throttle refuses, the failure only closes the progress dialog and shows
        // nothing.
        if (refreshThrottle.allowRefresh()) {
            dialogs.showError(getContext(), errorCode);
        }
    }

    protected final String getFieldValue(String fieldName) {
        if (fieldMap == null) {
            fieldMap = FieldMapUtil.toFieldMap(dataRows);
        }
        // If no map can be built, every field reads as an empty string.
        if (fieldMap == null) {
            return "";
        }
        return FieldMapUtil.getFieldValue(fieldMap, fieldName);
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            finishListener = (DetailFinishListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement JzlDetailFinishListener");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast expects the caller to have stored an ArrayList<QueryField> under
        // "data".
        dataRows = (ArrayList<QueryField>)getArguments().getSerializable("data");
        submitHandler = new JzlAppointmentSubmitHandler(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (keyboardAttacher != null) {
            keyboardAttacher.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again when the view is recreated, so the previous attacher is
        // released before a new one is made.
        if (keyboardAttacher != null) {
            keyboardAttacher.release();
        }
        keyboardAttacher = new KeyboardAttacher(getActivity());

        confirmButton = view.findViewById(R.id.confirm);
        // The button stays disabled until the text watcher sees valid input. When the layout has
        // no input field, it is enabled below straight away.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                onSubmit();
            }
        });

        inputField = (EditText)view.findViewById(R.id.input);
        if (inputField != null) {
            keyboardAttacher.attach(getActivity(), inputField, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, null, true);
            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(final CharSequence s, final int start,
                                                    final int count, final int after) {
                }

                @Override
                public final void onTextChanged(final CharSequence s, final int start,
                                          final int before, final int count) {
                    // Validity is rechecked on every edit, so clearing the text disables the
                    // button again.
                    if (isInputValid()) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }

                @Override
                public final void afterTextChanged(final Editable s) {
                }
            });
        } else {
            confirmButton.setEnabled(true);
        }

        // The list shows only the fields named by getSelectedKeys(), in that order
        RecyclerView rclView = (RecyclerView)view.findViewById(R.id.rclView);
        rclView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        rclView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        DualListAdapter adapter = new DualListAdapter();
        rclView.setAdapter(adapter);

        ArrayList<QueryField> queryFields = dataRows;
        String selectedKeys = getSelectedKeys();

        // selectedKeys is pipe-separated: "a|b|c" becomes ["a","b","c"]. A null or empty value
        // leaves the list empty, and the table stays empty.
        ArrayList<String> selectedKeyList = new ArrayList<>();
        if (selectedKeys != null && selectedKeys.length() > 0) {
            String[] temp = selectedKeys.split("\\|");
            selectedKeyList.addAll(Arrays.asList(temp));
        }

        // Starts from an empty item list whether or not the adapter created one.
        if (adapter.items == null) {
            adapter.items = new ArrayList<>();
        } else {
            adapter.items.clear();
        }

        if (selectedKeyList.size() != 0) {
            // Keys missing from the row are skipped. A key listed twice adds the same field twice.
            HashMap<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(queryFields);

            for (String key : selectedKeyList) {
                QueryField f = fieldMap.get(key);
                if (f != null) {
                    adapter.items.add(f);
                }
            }
        }
    }

    /**
     * Returns the pipe-separated field names to display.
     */
    protected abstract String getSelectedKeys();

    /**
     * Called on a debounced tap of the confirm button.
     */
    protected abstract void onSubmit();

    /**
     * The input is valid only when the text parses as a positive int: "" gives false, "0" gives
     * false, "12" gives true. "abc" or a number beyond int range makes parseInputNumber return -1,
     * which gives false.
     */
    protected boolean isInputValid() {
        String input = inputField.getText().toString();

        if (input == null || input.length() <= 0) {
            return false;
        }

        int inputNumber = parseInputNumber();
        if (inputNumber <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns -1 when there is no input field, the text is empty or the text is not an int, so any
     * value of 0 or below means no usable quantity.
     */
    protected final int parseInputNumber() {
        if (inputField != null) {
            String input = inputField.getText().toString();
            if (input != null && input.length() != 0) {
                try {
                    return Integer.parseInt(input);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return -1;
    }

    @Override
    public final void onSubmitSuccess(final String entrustNo, final String answerText) {
        dialogs.dismissProgress();

        if (entrustNo != null && entrustNo.length() > 0) {
            dialogs.showAlertMessageWithCode(null, "委托申请已提交，序号为" + entrustNo + "。",
                    this, 1);
        } else if (answerText != null && answerText.length() > 0) {
            dialogs.showAlertMessageWithCode(null, answerText, this, 1);
        } else {
            dialogs.showAlertMessageWithCode(null, "委托申请已提交。", this, 1);
        }
    }

    /**
     * Must be implemented by the host activity. onAttach enforces this.
     */
    public interface DetailFinishListener {
        void onDetailFinish();
    }
}
