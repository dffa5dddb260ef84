/*
 * Puts an in-app soft keyboard, a single StockKeyboardIme shown in a dialog, in place of the
 * system input method for chosen EditText fields. attach or attachFromFragment stores each field's
 * keyboard type, neighbour fields and title flag in maps keyed by the field. It then tries to
 * switch off the system keyboard for that field and installs click, focus, touch and key
 * listeners. Focus or a click leads to showKeyboardFor, which loads that field's settings into the
 * shared keyboard, starts input, shows the dialog and scrolls the content up if the field would be
 * covered. Losing focus, Done or Back hides the keyboard and scrolls back.
 */
package com.ralvilix.softkeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvilix.softkeyboard.input.BaseInputMethod;
import com.ralvilix.softkeyboard.input.SystemUiVisibilityListener;
import com.ralvilix.softkeyboard.input.StockKeyboardIme;

import java.lang.reflect.Method;
import java.util.HashMap;

//支持多种风格的软数字键盘，通过给EditText设置不同的KeyboardType来显示相应的键盘。
//支持在键盘上点击Next或Clear键时切换到指定的EditText。
//支持显示时修改位置。
public final class KeyboardAttacher {
    /**
     * One keyboard instance serves every attached field. showKeyboardFor overwrites its type,
     * title, hint and Next/Clear state on each show.
     */
    private StockKeyboardIme keyboard;
    /**
     * Root view of the window used for the most recent attach call. Its on-screen top is the
     * reference point when showKeyboardFor decides whether to scroll.
     */
    private View decorView;
    /**
     * The android.R.id.content view that showKeyboardFor scrolls up and restoreScroll scrolls
     * back.
     */
    private View contentView;
    /**
     * Pixels the content view is currently scrolled up by the keyboard. It is 0 when nothing needs
     * undoing.
     */
    private int scrollOffset;
    private Context mContext;
    private int screenHeight;
    private int screenWidth;
    /**
     * Set by attach or attachFromFragment. init reads it, so it must be set before attachInternal
     * runs.
     */
    private Window window;
    private HashMap<EditText, KeyboardType> keyboardTypes;
    /**
     * Field reached by the Next key. It is null when Next should close the keyboard.
     * attachInternal adds every attached field as a key, even with a null value.
     */
    HashMap<EditText, EditText> nextFocusMap;
    /**
     * Field reached by the Clear key through FieldNavigator.previous. It also decides whether
     * clearEnabled is set.
     */
    HashMap<EditText, EditText> prevFocusMap;
    /**
     * Holds the showTitle flag passed to attach, copied to keyboard.showTitle on each show.
     * showKeyboardFor unboxes this value, so only attached fields can be shown.
     */
    private HashMap<EditText, Boolean> showSoftInputMap;
    /**
     * Text set through setHint, handed to the keyboard as codeTable. Fields without a hint pass
     * null.
     */
    private HashMap<EditText, String> hintMap;
    HashMap<EditText, KeyboardListener> listenerMap;

    // event handlers
    private View.OnClickListener clickListener;
    View.OnFocusChangeListener focusListener;
    private View.OnKeyListener keyListener;
    private View.OnTouchListener touchListener;

    /**
     * Per-field callbacks. onShow runs after the keyboard is shown and the content scrolled.
     * onDone runs when the Done key is pressed, before the keyboard is dismissed. onHide runs from
     * dismissKeyboardFor.
     */
    public interface KeyboardListener {
        void onShow(EditText field);

        void onDone(EditText field);

        void onHide();
    }

    /**
     * Builds the listeners, then reads the screen size and creates the keyboard. The width comes
     * from getRealMetrics, the full display, while readScreenHeight uses getMetrics.
     */
    public KeyboardAttacher(Activity context) {
        screenWidth = -1;
        keyboard = null;
        scrollOffset = 0;
        screenHeight = -1;

        keyboardTypes = new HashMap<>();
        nextFocusMap = new HashMap<>();
        prevFocusMap = new HashMap<>();
        showSoftInputMap = new HashMap<>();
        hintMap = new HashMap<>();
        listenerMap = new HashMap<>();

        clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    showKeyboardFor(editText);
                }
            }
        };
        // On gain, the system input method is hidden first, so only the custom keyboard appears.
        // On loss, the keyboard is dismissed and the scroll undone.
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v instanceof EditText) {
                        InputMethodManager imm = (InputMethodManager) v
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        EditText field = (EditText) v;
                        showKeyboardFor(field);
                    }
                } else {
                    dismissKeyboardFor((EditText) v);
                }
            }
        };
        // Consumes a Back key press only when hideKeyboard actually hid the keyboard. Otherwise it
        // returns false so Back reaches the activity as usual.
        keyListener = new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((v instanceof EditText)
                        && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    return hideKeyboard();
                } else {
                    return false;
                }
            }
        };
        // Moves the cursor to the end of the text and hides the system keyboard. It returns false
        // so the touch still produces the normal focus and click handling.
        touchListener = new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    int pos = editText.getText().length();
                    editText.setSelection(pos);
                    InputMethodManager imm = (InputMethodManager) editText
                            .getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        };

        mContext = context;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = context.getWindowManager();
        wm.getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        readScreenHeight(context);
        initKeyboard();
    }

    /**
     * Same setup as the Activity constructor, but no width is read, so screenWidth stays -1 when
     * initKeyboard creates the keyboard.
     */
    public KeyboardAttacher(Context context) {
        screenWidth = -1;
        keyboard = null;
        scrollOffset = 0;
        screenHeight = -1;

        keyboardTypes = new HashMap<>();
        nextFocusMap = new HashMap<>();
        prevFocusMap = new HashMap<>();
        showSoftInputMap = new HashMap<>();
        hintMap = new HashMap<>();
        listenerMap = new HashMap<>();

        // 显示键盘.
        clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    showKeyboardFor(editText);
                }
            }
        };
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v instanceof EditText) {
                        InputMethodManager imm = (InputMethodManager) v
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        EditText field = (EditText) v;
                        showKeyboardFor(field);
                    }
                } else {
                    dismissKeyboardFor((EditText) v);
                }
            }
        };
        keyListener = new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((v instanceof EditText)
                        && (event != null)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    return hideKeyboard();
                } else {
                    return false;
                }
            }
        };
        touchListener = new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    int pos = editText.getText().length();
                    editText.setSelection(pos);
                    InputMethodManager imm = (InputMethodManager) editText
                            .getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        };

        mContext = context;
        readScreenHeight(context);
        initKeyboard();
    }

    /**
     * Registers the field with its settings. The existing focus listener is wrapped, not replaced:
     * it runs first, then focusListener. Calling this twice on one field wraps the previous
     * wrapper as well.
     */
    private void attachInternal(EditText field, KeyboardType type, EditText prevFocus, EditText nextFocus, boolean showTitle) {
        keyboardTypes.put(field, type);
        prevFocusMap.put(field, prevFocus);
        nextFocusMap.put(field, nextFocus);
        showSoftInputMap.put(field, showTitle);
        init(field);
        field.setOnClickListener(clickListener);
        final View.OnFocusChangeListener originalFocusListener = field.getOnFocusChangeListener();
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View p1, boolean p2) {
                if (null != originalFocusListener) {
                    originalFocusListener.onFocusChange(p1, p2);
                }
                focusListener.onFocusChange(p1, p2);
            }
        });
        field.setOnTouchListener(touchListener);
        field.setOnKeyListener(keyListener);
    }

    /**
     * Tells the field not to open the system keyboard when it gains focus, through reflection. API
     * level 15 uses a different method name. Any failure, such as a missing method, is printed and
     * ignored, and the field keeps its default behaviour.
     */
    private void init(EditText field) {
        try {
            Method method;
            int currentVersion = android.os.Build.VERSION.SDK_INT;
            String methodName;
            if (currentVersion == 15) {// Android4.0.3
                methodName = "setSoftInputShownOnFocus";
            } else {
                methodName = "setShowSoftInputOnFocus";
            }
            // Also keeps the system keyboard hidden for the whole window. This needs window to be
            // set beforehand.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            method = field.getClass()
                    .getMethod(methodName, boolean.class);
            method.setAccessible(true);
            method.invoke(field, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the input-start and show-window steps directly on the BaseInputMethod fields of the
     * shared keyboard. It then scrolls the content so the field stays above the keyboard and calls
     * onShow.
     */
    private void showKeyboardFor(EditText field) {
        keyboard.keyboards.keyboardType = keyboardTypes.get(field);
        keyboard.showTitle = showSoftInputMap.get(field);
        BaseInputMethod inputMethod = keyboard;
        inputMethod.targetView = field;
        // start input on the field
        EditorInfo info = new EditorInfo();
        info.packageName = field.getContext().getPackageName();
        info.fieldId = field.getId();
        if (field instanceof TextView) {
            info.imeOptions = field.getImeOptions();
            info.actionId = field.getImeActionId();
            info.actionLabel = field.getImeActionLabel();
        }
        // Starting input clears the binding and records the connection and editor info, much as a
        // real input method service would at input start.
        inputMethod.inputBinding = null;
        InputConnection connection = inputMethod.getCurrentInputConnection();
        inputMethod.inputStarted = true;
        inputMethod.lastInputConnection = connection;
        inputMethod.editorInfo = info;
        inputMethod.ensureInitialized();
        inputMethod.onStartInput(info, true);
        if (inputMethod.windowShown && inputMethod.inputRequested) {
            inputMethod.inputViewStarted = true;
            inputMethod.onStartInputView(inputMethod.editorInfo, true);
        }
        if (field instanceof EditText
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            field.setRawInputType(InputType.TYPE_NULL);
        }
        // Next and Clear are enabled only when the neighbour exists and is currently VISIBLE. A
        // hidden or gone neighbour disables the key.
        boolean enabled = nextFocusMap.get(field) != null
                && nextFocusMap.get(field).getVisibility() == View.VISIBLE;
        keyboard.nextEnabled = enabled;
        enabled = prevFocusMap.get(field) != null
                && prevFocusMap.get(field).getVisibility() == View.VISIBLE;
        keyboard.clearEnabled = enabled;
        keyboard.codeTable = hintMap.get(field);
        // show the keyboard window, guarding against re-entrance
        if (inputMethod.inShowWindow) {
            Log.w("InputMethodService", "Re-entrance in to showWindow");
        } else {
            try {
                inputMethod.windowWasVisible = inputMethod.windowShown;
                inputMethod.inShowWindow = true;
                boolean wasVisible = inputMethod.windowShown;
                inputMethod.windowShown = true;
                // Input is requested once it has started, so the input view is created and started
                // in the steps below.
                if (!inputMethod.inputRequested && inputMethod.inputStarted) {
                    inputMethod.inputRequested = true;
                }
                inputMethod.ensureInitialized();
                boolean showInput = inputMethod.inputRequested;
                if (inputMethod.inputViewShowing != showInput && inputMethod.windowShown) {
                    inputMethod.inputViewShowing = showInput;
                    if (inputMethod.inputView == null) {
                        inputMethod.ensureInitialized();
                        View inputView = inputMethod.onCreateInputView();
                        if (inputView != null) {
                            inputMethod.setInputView(inputView);
                        }
                    }
                }
                if (!inputMethod.windowAdded || !inputMethod.windowCreated) {
                    inputMethod.windowAdded = true;
                    inputMethod.windowCreated = true;
                    inputMethod.ensureInitialized();
                }
                if (inputMethod.inputRequested && !inputMethod.inputViewStarted) {
                    inputMethod.inputViewStarted = true;
                    inputMethod.onStartInputView(inputMethod.editorInfo, false);
                }
                // The dialog is shown only when it was not visible before this call. Moving
                // between fields while it is open therefore does not call show again. The
                // navigation bar is hidden on the dialog's decor view before showing.
                if (!wasVisible) {
                    inputMethod.dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    inputMethod.dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(inputMethod));
                    inputMethod.dialog.show();
                }
            } finally {
                inputMethod.windowWasVisible = true;
                inputMethod.inShowWindow = false;
            }
        }
        // adjust contentView according to field location
        do {
            if (null == contentView || null == keyboard) {
                break;
            }
            int location[] = new int[2];
            field.getLocationOnScreen(location);
            int rootLocation[] = new int[2];
            decorView.getLocationOnScreen(rootLocation);
            int keyboardHeight = 0;
            if (null != keyboard.keyboardView) {
                // A measure spec of 0 is UNSPECIFIED, so the keyboard view reports its natural
                // height even before the dialog lays it out.
                keyboard.keyboardView.measure(0, 0);
                keyboardHeight = keyboard.keyboardView.getMeasuredHeight();
            }
            // Distance by which the field's bottom edge is below the line keyboardHeight plus 130
            // pixels above the screen bottom. Example: field at y 1500, height 100, root at 0,
            // screen 1920, keyboard 600 gives 1600 - 1190 = 410, so the content scrolls up 410.
            int yOffset = location[1] + field.getMeasuredHeight()
                    - (rootLocation[1] + screenHeight - keyboardHeight - 130);
            if (yOffset > 0) {
                contentView.scrollBy(0, yOffset);
                scrollOffset = yOffset;
            }
        } while (false);
        KeyboardListener listener = listenerMap.get(field);
        if (null != listener) {
            listener.onShow(field);
        }
    }

    /**
     * Height from getMetrics, the app's display area, which the scroll calculation measures
     * against.
     */
    private void readScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
    }

    /**
     * Undoes the scroll and finishes the input view. If the dialog is showing, it hides it without
     * dismissing it, so the next show can reuse it. Then it reports onHide to the field's
     * listener.
     */
    private void dismissKeyboardFor(EditText field) {
        restoreScroll();
        BaseInputMethod inputMethod = keyboard;
        if (inputMethod.inputViewStarted) {
            inputMethod.onFinishInputView(false);
        }
        inputMethod.inputViewStarted = false;
        if (inputMethod.windowShown) {
            inputMethod.dialog.hide();
            inputMethod.windowShown = false;
            inputMethod.windowWasVisible = false;
        }
        KeyboardListener listener = listenerMap.get(field);
        if (null != listener) {
            listener.onHide();
        }
    }

    private void initKeyboard() {
        if (null == keyboard) {
            keyboard = new StockKeyboardIme(mContext, screenWidth);
        }
        // Covers dismissals that bypass dismissKeyboardFor, so the content is scrolled back
        // whenever the dialog goes away.
        keyboard.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                restoreScroll();
            }
        });
        // Focus moves drive the keyboard. clearFocus on the current field fires its focus-loss
        // dismissal, and requestFocus on the target fires showKeyboardFor if the target is
        // attached. With no neighbour, the keyboard is just dismissed.
        keyboard.fieldNavigator = new StockKeyboardIme.FieldNavigator() {
            @Override
            public final void next(EditText current) {
                EditText nextField = nextFocusMap.get(current);
                if (null == nextField) {
                    dismissKeyboardFor(current);
                } else {
                    current.clearFocus();
                    nextField.setFocusable(true);
                    nextField.requestFocus();
                    // A target that was never attached or given a next field is not a key here, so
                    // it gets the system keyboard instead.
                    if (!nextFocusMap.containsKey(nextField)) {
                        InputMethodManager inputMethodManager = (InputMethodManager) nextField
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public final void previous(EditText current) {
                EditText previous = prevFocusMap.get(current);
                if (null == previous) {
                    dismissKeyboardFor(current);
                } else {
                    current.clearFocus();
                    previous.setFocusable(true);
                    previous.requestFocus();
                    if (!prevFocusMap.containsKey(previous)) {
                        InputMethodManager inputMethodManager = (InputMethodManager) previous
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public final void done(EditText field) {
                KeyboardListener listener = listenerMap.get(field);
                if (null != listener) {
                    listener.onDone(field);
                }
                dismissKeyboardFor(field);
            }
        };
    }

    /**
     * Binds the attacher to this activity's window. Every later scroll then uses this window's
     * content view, even for fields attached earlier.
     */
    public final void attach(Activity activity, EditText field, KeyboardType type, EditText prevFocus, EditText nextFocus, boolean showTitle) {
        window = activity.getWindow();
        decorView = window.getDecorView();
        contentView = window.findViewById(android.R.id.content);
        attachInternal(field, type, prevFocus, nextFocus, showTitle);
    }

    /**
     * Uses the dialog's window, so getDialog must already return a dialog. Fields attached this
     * way have no neighbours, so Next and Clear close the keyboard, and the title is always shown.
     */
    public final void attachFromFragment(DialogFragment activity, EditText field, KeyboardType type) {
        window = activity.getDialog().getWindow();
        decorView = activity.getDialog().getWindow().getDecorView();
        contentView = activity.getDialog().getWindow().findViewById(android.R.id.content);
        attachInternal(field, type, null, null, true);
    }

    /**
     * Overrides the neighbour stored by attach. Passing null makes Next close the keyboard.
     */
    public final void setNextField(EditText field, EditText nextField) {
        nextFocusMap.put(field, nextField);
    }

    public final void setListener(EditText component, KeyboardListener listener) {
        listenerMap.put(component, listener);
    }

    public final void setHint(String hint, EditText component) {
        hintMap.put(component, hint);
    }

    public final void setPrevField(EditText field, EditText prevField) {
        prevFocusMap.put(field, prevField);
    }

    /**
     * Shared by dismissKeyboardFor, hideKeyboard and the dialog's dismiss listener. The offset is
     * zeroed before scrolling, so a second call for the same show scrolls nothing.
     */
    final void restoreScroll() {
        if (scrollOffset > 0) {
            int scroll = scrollOffset;
            scrollOffset = 0;
            if (null != contentView) {
                contentView.scrollBy(0, -scroll);
            }
        } else {
            if (null != contentView) {
                contentView.scrollBy(0, 0);
            }
        }
    }

    /**
     * Returns true only if the keyboard's input view was showing and has now been hidden. Back
     * handling depends on this result.
     */
    public final boolean hideKeyboard() {
        boolean hidden = false;
        if (null != keyboard && keyboard.isInputViewShown()) {
            restoreScroll();
            keyboard.hideWindow();
            hidden = true;
        }
        return hidden;
    }

    /**
     * Ends input and the input view, drops the connection and completions, and dismisses the
     * dialog without an exit animation. The keyboard object itself is kept.
     */
    public final void release() {
        if (null == keyboard) {
            return;
        }
        BaseInputMethod inputMethod = keyboard;
        if (inputMethod.inputViewStarted) {
            inputMethod.onFinishInputView(true);
        }
        inputMethod.inputViewStarted = false;
        if (inputMethod.inputStarted) {
            inputMethod.onFinishInput();
        }
        inputMethod.inputStarted = false;
        inputMethod.lastInputConnection = null;
        inputMethod.completions = null;
        if (inputMethod.windowAdded) {
            inputMethod.dialog.getWindow().setWindowAnimations(0);
            inputMethod.dialog.dismiss();
        }
    }
}
