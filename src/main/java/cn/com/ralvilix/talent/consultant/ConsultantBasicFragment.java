/*
 * Shows one consultant's profile from a ConsultantDetail stored in the fragment arguments under
 * "consultantDetail". onCreate reads it, onCreateView inflates the layout and binds the view
 * fields through the base class, and onViewCreated fills them, so the views exist before
 * bindConsultant writes to them. The host is told each time the fragment resumes.
 */
package cn.com.ralvilix.talent.consultant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.ConsultantDetail;

public final class ConsultantBasicFragment extends ConsultantFragmentBase {

	// 主页面通信接口
	public static interface FragListener {
		public abstract void onFragmentResumed();
	}

	private FragListener fragListener;

	private ConsultantDetail consultantDetail;

	@Override
	protected String getConsultantUid() {
		// Returns an empty uid when no detail was passed, so follow checks and clicks then carry
		// an empty id.
		return consultantDetail != null ? consultantDetail.uid : "";
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The base onAttach has already run its own cast, so the host must implement both
			// ConsultCallback and FragListener, and a host lacking ConsultCallback fails there
			// first.
			fragListener = (FragListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement ConsultantBasicFragment.FragListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detail is read only when the arguments are non-null. Otherwise the views stay unbound.
		if (getArguments() != null) {
			consultantDetail = (ConsultantDetail) getArguments().getSerializable("consultantDetail");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.consultant_basic_fragment, container, false);
		bindViews(layout);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		fragListener.onFragmentResumed();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (consultantDetail != null) {
			bindConsultant(consultantDetail);
		}
	}
}
