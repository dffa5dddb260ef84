/*
 * Shared base for consultant fragments that shows a consultant's profile and keeps a follow button
 * in step with results reported back to it. A subclass must call bindViews on its inflated layout
 * before bindConsultant, because every later callback writes to those view fields. Clicking the
 * button asks the host's ConsultCallback for the opposite of the shown state, and the button
 * itself changes only when onTextResult or onCheckResult reports back. onLoaded starts a follow
 * check for the signed-in account against getConsultantUid.
 */
package cn.com.ralvilix.talent.consultant;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.TalentBaseFragment;
import cn.com.ralvilix.talent.callback.ConsultCallback;
import cn.com.ralvilix.talent.callback.TextCallback;
import cn.com.ralvilix.talent.focus.ConsultantDetail;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.FocusTalentQuery;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.widget.FocusButton;
import cn.com.ralvilix.widget.CircleImageView;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.image.ImageLoader;
import com.net.task.ErrorCode;

import java.util.ArrayList;

public abstract class ConsultantFragmentBase extends TalentBaseFragment
		implements FocusListManager.FocusListCallback, TextCallback {

	protected CircleImageView headView;
	protected TextView nameView;
	protected TextView orgNameView;
	protected TextView viewCountView;
	protected TextView focusCountView;

	protected FocusButton focusButton;

	protected ViewGroup descContainer;
	protected TextView descView;
	protected TextView descOrgNameView;
	protected TextView contactNoView;
	protected TextView specialtyView;
	protected TextView vocationIntroView;
	protected TextView subjectIntroView;

	protected ConsultantDetail consultant;

	protected ConsultCallback focusClickListener;
	protected FocusTalentQuery portfolioPresenter;
	/**
	 * Routes debounced clicks to onFocusClick, which a subclass may override.
	 */
	protected DebouncedClickListener clickListener = new DebouncedClickListener() {

		@Override
		public void dispatchClick(View v) {
			onFocusClick(v);
		}
	};

	@Override
	public final void onLoaded(SignRecord record) {
		// A null record, a null account or an empty account skips the check and leaves the button
		// as it is.
		if (record != null && record.account != null && record.account.length() > 0) {
			// The query is created once, with this fragment as its callback, and reused on later
			// calls.
			if (portfolioPresenter == null) {
				portfolioPresenter = new FocusTalentQuery(this);
			}
			portfolioPresenter.checkItemFocus(record.account, getConsultantUid());
		}
	}

	protected abstract String getConsultantUid();

	protected final void bindConsultant(ConsultantDetail consultant) {
		// The field is replaced even by null, and then onTextResult ignores every result until a
		// consultant is bound again.
		this.consultant = consultant;
		if (consultant != null) {
			ImageLoader.display(headView, consultant.photo, R.drawable.default_head);
			nameView.setText(consultant.ucName);
			orgNameView.setText(consultant.orgName);
			viewCountView.setText("观点数 " + NumberFormatter.format(consultant.viewCount));
			focusCountView.setText(NumberFormatter.format(consultant.focusNum) + " 人已关注");
			descView.setText(consultant.desc);
			descOrgNameView.setText(consultant.orgName);
			contactNoView.setText(consultant.contact);
			specialtyView.setText(consultant.specialty);
			vocationIntroView.setText(consultant.vocationIntro);
			subjectIntroView.setText(consultant.subjectIntro);
		}
	}

	@Override
	public final void onTextResult(String targetUid, boolean isFocused, String focusNum) {
		// Only a result whose uid equals the bound consultant's uid updates the views, so results
		// for other uids, or results that arrive before any binding, are dropped.
		if (targetUid != null && consultant != null && targetUid.equals(consultant.uid)) {
			focusCountView.setText(NumberFormatter.format(focusNum) + "人已关注");
			focusButton.setFocused(isFocused);
		}
	}

	@Override
	public final void onCheckResult(boolean isFocused) {
		focusButton.setFocused(isFocused);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Fails at attach time by rethrowing ClassCastException with the context in its
			// message when the host does not implement ConsultCallback.
			focusClickListener = (ConsultCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement ClickFocusPersonListener");
		}
	}

	protected void bindViews(View v) {
		headView = (CircleImageView) v.findViewById(R.id.head);
		nameView = (TextView) v.findViewById(R.id.nameTv);
		orgNameView = (TextView) v.findViewById(R.id.orgNameTv);
		viewCountView = (TextView) v.findViewById(R.id.viewCountTv);
		focusCountView = (TextView) v.findViewById(R.id.focusCountTv);
		focusButton = (FocusButton) v.findViewById(R.id.focusBtn);
		// The click listener is attached only here, so the button does not react until bindViews
		// runs.
		focusButton.setOnClickListener(clickListener);
		descContainer = (ViewGroup) v.findViewById(R.id.descRoot);
		descView = (TextView) v.findViewById(R.id.desc);
		descOrgNameView = (TextView) v.findViewById(R.id.descOrgNameTv);
		contactNoView = (TextView) v.findViewById(R.id.contactNoTv);
		specialtyView = (TextView) v.findViewById(R.id.specialtyTv);
		vocationIntroView = (TextView) v.findViewById(R.id.vocationIntrTv);
		subjectIntroView = (TextView) v.findViewById(R.id.subjectIntrTv);
	}

	protected void onFocusClick(View v) {
		if (v == focusButton) {
			// Requests the negation of the shown state and passes this fragment along. For
			// example, a button that shows focused sends false.
			focusClickListener.onConsultResult(getConsultantUid(), !focusButton.getFocused(), this);
		}
	}

	@Override
	public final void onError(String message) {
		// Errors are only logged under the tag "FocusPersionErr"; the views are left unchanged.
		Log.w("FocusPersionErr", message);
	}

	@Override
	public final void onListLoaded(ArrayList<String> uids) {

	}

	@Override
	public final void onRequestResult(ErrorCode resultCode) {
		Log.w("FocusPersionErr", resultCode.toString());
	}
}
