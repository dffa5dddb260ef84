/*
 * Hosts a keyboard UI inside a KeyboardDialog. The constructor inflates the root layout into the
 * dialog and finds the input area and the title view. setInputView swaps what the input area
 * shows, and hideWindow dismisses the dialog. Text reaches the target through
 * getCurrentInputConnection, which onFinishInput and onFinishInputView use to commit composing
 * text. The public boolean fields record window and input state; apart from the constructor's
 * starting values, only hideWindow and isInputViewShown use them here.
 */
package com.ralvilix.softkeyboard.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvilix.softkeyboard.R;

public class BaseInputMethod {
	Context context = null;
	public KeyboardDialog dialog;
	View rootView;
	FrameLayout inputArea;

	LayoutInflater inflater;

	boolean setupDone;

	/**
	 * true代表正在使用这个inputMethod，否则返回false
	 */
	public boolean inputStarted;
	public boolean inputViewShowing;

	public boolean windowShown;

	public boolean inputRequested;
	public boolean inputViewStarted;
	public boolean inShowWindow;
	public boolean windowWasVisible;
	public android.view.inputmethod.InputBinding inputBinding;

	public void onStartInput(EditorInfo attribute, boolean restarting) {
		// Intentionally empty
	}

	public void onStartInputView(EditorInfo info, boolean restarting) {
		// Intentionally empty
	}

	public View onCreateInputView() {
		return null;
	}

	public boolean windowCreated;
	boolean candidatesStarted;

	public boolean windowAdded;

	/**
	 * Commits any composing text as plain text when input ends, and does nothing if no connection
	 * can be obtained.
	 */
	public void onFinishInput() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null)
			ic.finishComposingText();
	}

	/**
	 * Acts only when input is not also finishing; with finishingInput true the composing text is
	 * left to onFinishInput, which does the same commit.
	 */
	public final void onFinishInputView(boolean finishingInput) {
		if (!finishingInput) {
			InputConnection ic = getCurrentInputConnection();
			if (ic != null)
				ic.finishComposingText();
		}
	}

	public EditorInfo editorInfo;

	/**
	 * Replaces any earlier input view, so the area holds at most one child, laid out full width
	 * and as tall as its content; inputArea must already have been found by the constructor.
	 */
	public final void setInputView(View view) {
		inputArea.removeAllViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		inputArea.addView(view,params);
		inputView = view;
	}

	//是否有候选词
	public boolean candidatesShown;

	public CompletionInfo [] completions;

	TypedArray themeAttributes;
	protected KeyboardTitleView titleView;

	public boolean extractMode;
	public boolean fullscreenMode;
	/**
	 * constructor
	 * @param context:the Context
	 */
	public BaseInputMethod(Context context){
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dialog = new KeyboardDialog(this.context);
		this.setupDone = false;
		this.windowAdded = false;
		this.windowCreated = false;
		this.windowAdded = false;
		this.candidatesStarted = false;


		// Reads three attributes from the context's theme into a TypedArray that the object keeps.
		themeAttributes = this.context.obtainStyledAttributes(
				new int[] {
						R.attr.imeFullscreenBackground,
						R.attr.imeExtractEnterAnimation,
						R.attr.imeExtractExitAnimation
				});


		// Inflated without a parent and handed to the dialog; inputArea and titleView are then
		// looked up in this tree, so the layout must contain both ids.
		this.rootView = this.inflater.inflate(R.layout.input_method_galaxy,null);
		this.dialog.setContentView(rootView);
		this.inputArea = (FrameLayout) rootView.findViewById(R.id.inputArea);
		this.inputArea.setVisibility(View.VISIBLE);
		this.titleView = (KeyboardTitleView) this.rootView.findViewById(R.id.titleLayout);
		// Makes the dialog window span the full width and fit its height to the content.
		this.dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		ensureInitialized();
	}
	public InputConnection cachedInputConnection;
	public View targetView;
	public InputConnection lastInputConnection;
	public View inputView;





	/**
	 * Returns cachedInputConnection when it is set, and otherwise builds a new connection on each
	 * call. For an EditText or AutoCompleteTextView target it fills an EditorInfo with the view's
	 * package, id and IME action settings and asks the view itself, which also switches the view's
	 * raw input type to plain text. Any other target gets a BaseInputConnection with no full
	 * editor.
	 */
	public final InputConnection getCurrentInputConnection() {
		InputConnection ic = cachedInputConnection;
		if(ic == null) {

			if(targetView instanceof AutoCompleteTextView || targetView instanceof EditText) {

				EditorInfo ei = new EditorInfo();
				ei.packageName = targetView.getContext().getPackageName();
				ei.fieldId = targetView.getId();
				if(targetView instanceof TextView) {
					ei.imeOptions = ((TextView) this.targetView).getImeOptions();
					ei.actionId = ((TextView) this.targetView).getImeActionId();
					ei.actionLabel = ((TextView) this.targetView).getImeActionLabel();
					((TextView) this.targetView).setRawInputType(InputType.TYPE_CLASS_TEXT);

				}

				ic = targetView.onCreateInputConnection(ei);
			} else {
				ic = new BaseInputConnection(targetView, false);
			}

		}
		return ic;
	}

	/**
	 * True only while both the window and the input view are marked shown.
	 */
	public final boolean isInputViewShown() {
		return windowShown && inputViewShowing;
	}

	/**
	 * Can be called any number of times; its only effect is to set setupDone once.
	 */
	public final void ensureInitialized() {
		if(!this.setupDone) {
			this.setupDone = true;
		}
	}



	/**
	 * Closes the input view if input had started, then clears both started flags. The shown flags
	 * are cleared only after dismiss returns; if it throws, the exception is printed and both
	 * flags stay true.
	 */
	public final void hideWindow() {
		if (this.inputStarted) {
			this.onFinishInputView(false);
		}
		this.inputStarted = false;
		this.inputViewStarted = false;
		try{
			if (this.inputViewShowing) {
				this.dialog.dismiss();
				this.inputViewShowing = false;
				this.windowShown = false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
