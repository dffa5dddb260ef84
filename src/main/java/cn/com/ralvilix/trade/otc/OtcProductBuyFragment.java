/*
 * Drives the screen for buying one OTC product: it reads the product code, issuer and business
 * type from its arguments and lets the presenter load the product's detail fields and suitability
 * items. It renders them as a label/value table and a list. The buy button is enabled only while
 * an amount is entered and every entry of the presenter's answered array is true. Pressing it
 * fetches assessment items, which are handed one at a time to the host's Listener; after the last
 * one a confirmation dialog with request code 0 appears, and confirming it sends the order.
 * Presenter outcomes come back through the view callback methods, each dismissing any progress
 * before showing its dialog.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.otc.ProductBuy;
import cn.com.ralvilix.otc.ProductBuyInfo;
import cn.com.ralvilix.otc.ProductInfoQuery;
import cn.com.ralvilix.trade.ContentFragment;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.util.ResUtil;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

public final class OtcProductBuyFragment extends ContentFragment
		implements View.OnClickListener, ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener,
		OtcViewContract.ViewCallback {
	/**
	 * Implemented by the host, which onAttach requires; it shows product and assessment items and
	 * is told when the flow completes or must restart.
	 */
	public interface Listener {
		void onProductItem(int selIdx, TipMessage tipMessage);

		void onStepCompleted();

		void onStepRestarted();

		void onAssessmentItem(int assessIdx, ProductBuy.SuitabilityItem item);
	}

	private Listener listener;
	private DialogPresenter dialogs;
	private String code;
	private String issueOrgNo;
	/**
	 * Taken from the prdname field of the detail response and shown in the confirmation dialog.
	 */
	private String productName;
	/**
	 * Mirror of the amount field's text, kept by the text watcher and sent unchanged as the order
	 * amount.
	 */
	private String orderAmount;
	private String busiType;
	private String fundAvailable;
	private LinearLayout tableLayout;
	private TextView buyButton;
	/**
	 * Assessment items from the last fetch, walked in order by showNextAssessment; null until
	 * onSummaryItems runs.
	 */
	private ProductBuy.SuitabilityItem[] assessmentResults;
	private OtcProductInfoAdapter adapter;
	private EditText orderAmountEdit;
	private TextView tipsView;
	private OtcProductBuyPresenter presenter;
	private RecyclerView recyclerView;
	/**
	 * Resolved in onAttach and passed to ColorText when colouring the value of each detail row.
	 */
	private int textColorPrimary;
	private KeyboardAttacher softKeyboard;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement Listener is rejected at attach time with a message
			// naming the interface.
			listener = (Listener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement " + Listener.class.getSimpleName());
		}
		textColorPrimary = ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary);
	}

	@Override
	public void onClick(View view) {
		boolean hasSend = false;
		softKeyboard.hideKeyboard();
		// Returns false when there is no account or the login check fails (that failure is already
		// shown), so the progress appears only when a request went out.
		hasSend = presenter.getSuitabilityItem();
		if (hasSend) {
			dialogs.showProgressWithCode(null, OtcProductBuyPresenter.ProductOp.GETTING_SUITABILITY);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		code = bundle.getString("prdcode");
		issueOrgNo = bundle.getString("issueorgno");
		busiType = bundle.getString("busitype");
		dialogs = DialogFactory.forFragment(this);
		// Created once per fragment instance, not per view, so its stored responses and answers
		// outlive view recreation.
		presenter = new OtcProductBuyPresenter(this, code, issueOrgNo, loginType);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = layoutInflater.inflate(R.layout.otc_product_buy_fragment, container, false);
		tableLayout = rootView.findViewById(R.id.table);
		orderAmountEdit = rootView.findViewById(R.id.orderAmount);
		orderAmountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				orderAmount = s.toString();
				// An empty amount always disables the button; a non-empty one enables it only if
				// every item is also answered.
				if (s.length() > 0) {
					enableBuyIfAllAnswered();
				} else {
					buyButton.setEnabled(false);
				}
			}
		});
		tipsView = rootView.findViewById(R.id.tips);
		buyButton = rootView.findViewById(R.id.buy);
		buyButton.setText("确认" + busiType);
		buyButton.setEnabled(false);
		buyButton.setOnClickListener(this);
		recyclerView = rootView.findViewById(R.id.listView);
		// The list does not take part in nested scrolling with its parent.
		recyclerView.setNestedScrollingEnabled(false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isLoggedIn()) {
			// startProduct returns true only when fresh requests were sent, so a replay of loaded
			// data or a failed login check shows no progress.
			if (presenter.startProduct()) {
				dialogs.dismissAnyDialog();
				dialogs.showProgressWithCode(null, OtcProductBuyPresenter.ProductOp.DEF_PROMPT);
			}
		}
	}

	public void saveAssessments(Bundle outState) {
		outState.putParcelableArray("SUITABILITY_ASSESSMENT_RESULT", assessmentResults);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before onResume's startProduct: it turns the loaded state into the replay state
		// so the new view is refilled from the stored responses.
		presenter.checkState();
		TipInfo tip = TipManager.getTip(TipKey.OTC_BUY_TIP);
		if (tip != null) {
			tipsView.setText(tip.content);
		} else {
			tipsView.setVisibility(View.GONE);
		}
		// Released in onDestroy, not onDestroyView; an attacher from an earlier view is released here.
		if (softKeyboard != null) {
			softKeyboard.release();
		}
		softKeyboard = new KeyboardAttacher(getActivity());
		softKeyboard.attach(getActivity(), orderAmountEdit, KeyboardType.KEYBOARD_TYPE_VOLUME, null, null, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		softKeyboard.release();
	}

	@Override
	public void onPositionSelected(ProductInfoQuery response, int pos) {
		if (listener != null) {
			TipMessage tipMessage = new TipMessage();
			tipMessage.type = response.getValueAt(pos, "type");
			tipMessage.title = response.getValueAt(pos, "title");
			tipMessage.content = response.getValueAt(pos, "content");
			tipMessage.webAddr = response.getValueAt(pos, "webaddr");
			tipMessage.answer = response.getValueAt(pos, "ans");
			tipMessage.request = response.getValueAt(pos, "req");
			listener.onProductItem(pos, tipMessage);
		}
	}

	@Override
	public void onDetailChanged(String title, String text) {
		dialogs.dismissProgress();
		// Uses code 2, the same option onConfirm handles with redoTest.
		dialogs.showMessageWithCode(title, text, 2);
	}

	@Override
	public void setLoading(boolean itemloaded) {
		if (itemloaded) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
			enableBuyIfAllAnswered();
		} else {
			buyButton.setEnabled(false);
		}
	}

	/**
	 * Only ever enables the button, so callers clear it first where needed; it does nothing before
	 * a list load sizes answered, and with zero items only the amount decides. Example: answered
	 * {true,false} returns at the second entry; {true,true} with amount 1000 enables.
	 */
	private void enableBuyIfAllAnswered() {
		if (presenter.answered != null) {
			for (boolean b : presenter.answered) {
				if (!b)
					return;
			}
			if (orderAmountEdit.length() > 0)
				buyButton.setEnabled(true);
		}
	}

	@Override
	public void onRequestSuccess(ErrorCode err) {
		dialogs.dismissProgress();
		dialogs.showErrorDialog(err);
	}

	@Override
	public void onRequestError(ErrorCode err) {
		dialogs.dismissProgress();
		dialogs.showErrorDialog(err);
		if (err == ErrorCode.NO_RESPONSE) {
			// Clearing the field fires the text watcher with empty text, which also disables the
			// buy button.
			orderAmountEdit.setText(null);
		}
	}

	@Override
	public void onWarning(String title) {
		dialogs.dismissProgress();
		dialogs.showMessageWithCode(null, title, 4);
	}

	@Override
	public void onMessage(String message) {
		dialogs.dismissProgress();
		String msg = "委托已提交";
		// The order number is appended only when a non-empty one came back.
		if (message.length() > 0) {
			msg += "，委托序号为" + message + "。";
		}
		dialogs.showMessageWithCode(null, msg, 3);
	}

	@Override
	public void onFailure(String title) {
		dialogs.dismissProgress();
		dialogs.showMessageWithCode(null, title, 0);
	}

	@Override
	public void onDialog(String title) {
		dialogs.dismissProgress();
		// A null title selects the default timeout text.
		if (title == null) {
			title = "网络超时，获取信息失败，请重试。";
		}
		dialogs.showMessageWithCode(null, title, 1);
	}

	@Override
	public void onPositionDetail(ProductBuyInfo response) {
		// Cleared first because startProduct can replay the same response into this view, which
		// would otherwise duplicate the rows.
		tableLayout.removeAllViews();
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Context ctx = getActivity();
		int padding = (int) ResUtil.dpToPx(getContext(), 8.0f);
		// One row per display column: title at weight 0.3 on the left, value at weight 0.7
		// right-aligned, 8dp above and below.
		for (int i = 0; i < response.display.columnCount; i++) {
			String title = response.display.getFieldText(i);
			String text = response.getDisplayValue(i);
			LinearLayout layout = new LinearLayout(ctx);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			TextView tvTitle = new TextView(ctx);
			tvTitle.setText(title);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ResUtil.getDimension(getContext(), R.dimen.global_textsize_primary));
			tvTitle.setTextColor(
					ResUtil.getAttrColor(getContext(), R.attr.global_text_color_secondary));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f);
			layout.addView(tvTitle, params);
			// ColorText splits the value into its text and a colour, with textColorPrimary passed
			// to getColor.
			ColorText colorText = ColorText.parse(text);
			TextView tvText = new TextView(ctx);
			tvText.setText(colorText.text);
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ResUtil.getDimension(getContext(), R.dimen.global_textsize_primary));
			tvText.setTextColor(colorText.getColor(textColorPrimary));
			tvText.setGravity(Gravity.RIGHT);
			params = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f);
			layout.addView(tvText, params);
			layout.setPadding(0, padding, 0, padding);
			tableLayout.addView(layout, i, param);
			// Two fields are also kept: the product name for the confirmation dialog and the
			// available funds.
			switch (response.display.getFieldName(i)) {
				case "prdname":
					productName = response.getDisplayValue(i);
					break;
				case "fundavl":
					fundAvailable = response.getDisplayValue(i);
					break;
			}
		}
	}

	@Override
	public void onPositionLoaded(ProductInfoQuery response) {
		dialogs.dismissProgress();
		// An empty result sets no adapter, leaving any earlier one in place.
		if (response.result.rowCount > 0) {
			adapter = new OtcProductInfoAdapter(getActivity(), response, presenter.answered, presenter);
			recyclerView.setAdapter(adapter);
		}
		buyButton.setEnabled(false);
		enableBuyIfAllAnswered();
	}

	@Override
	public void onSummaryItems(ProductBuy.SuitabilityItem[] result) {
		dialogs.dismissProgress();
		assessmentResults = result;
		// Passing -1 makes showNextAssessment start at item 0.
		showNextAssessment(-1);
	}

	/**
	 * Shows the item after idx, so callers pass the index just handled. Example with two items: -1
	 * shows item 0, 0 shows item 1, and 1 reaches length 2 and opens the confirmation dialog
	 * instead. An empty array goes straight to the dialog.
	 */
	public void showNextAssessment(int idx) {
		idx++;
		if (idx == assessmentResults.length) {
			Context ctx = getContext();
			String[] titles = new String[2];
			titles[0] = ctx.getString(R.string.productName);
			titles[1] = ctx.getString(R.string.participantAmount);
			String[] texts = new String[2];
			texts[0] = productName;
			texts[1] = orderAmount;
			String title = ctx.getString(R.string.otcProducts) + busiType + ctx.getString(R.string.confirm);
			// Request code 0 is the one onOk turns into sending the order.
			dialogs.showChoiceWithCode(title, titles,
					texts, busiType, 0);
		} else {
			listener.onAssessmentItem(idx, assessmentResults[idx]);
		}
	}

	@Override
	public void onConfirm(int option) {
		// Options other than 1, 2 and 3 are ignored.
		switch (option) {
			case 1:
				if (listener != null) {
					listener.onStepCompleted();
				}
				break;
			case 2:
				if (presenter.redoTest()) {
					dialogs.showProgressWithCode(null, OtcProductBuyPresenter.ProductOp.DEF_PROMPT);
				}
				break;
			case 3:
				if (listener != null) {
					new Bundle();
					listener.onStepRestarted();
				}
				break;
		}
	}

	@Override
	public void onCancelPressed(int requestCode) {

	}

	private void clickBuy() {
		// Progress appears only if sendBuy passed the account and login checks and sent the order.
		if (presenter.sendBuy(orderAmount)) {
			dialogs.showProgressWithCode(getString(R.string.sendingOrder), OtcProductBuyPresenter.ProductOp.ORDER_SENDING);
		}
	}

	@Override
	public void onOk(int requestCode) {
		if (requestCode == 0) {
			clickBuy();
		}
	}

	public void onItemConfirmed(int pos) {
		presenter.markAnswered(pos, true);
	}
}
