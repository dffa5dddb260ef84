/*
 * Shows one reporting period's tables as a swipeable pager with a season label and back and next
 * arrows. onCreate reads the arguments and onCreateView finds the views, and onViewCreated needs
 * both before it wires up the pager. Alongside the pages, a SectionFragment with labels on sits in
 * container_fl and is replaced on every page change.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.ralvilix.f.f.cache.ParcelableTable;

public final class FinancePagerFragment extends Fragment implements View.OnClickListener{

    private ArrayList<ParcelableTable> sections;
    private boolean isLr;
    private SectionFragment currentFragment;
	private TextView seasonView;
	private View prevButton;
	private View nextButton;
	private View sectionBar;
	private ViewPager pager;

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

        // With no tables, the bar, the label and both arrows are hidden, and neither an adapter
        // nor a page listener is installed.
        if (sections == null || sections.size() == 0) {
            this.sectionBar.setVisibility(View.INVISIBLE);
            this.seasonView.setText("");
            this.prevButton.setVisibility(View.INVISIBLE);
            this.nextButton.setVisibility(View.INVISIBLE);
            return;
        }

        // Page 0 is shown first, so the back arrow starts hidden; with exactly one table the next
        // arrow is hidden too.
        this.seasonView.setText(sections.get(0).getTableKey());
        prevButton.setVisibility(View.INVISIBLE);
        if (sections.size() == 1) {
            nextButton.setVisibility(View.INVISIBLE);
        }

        // The adapter's fields are filled in after setAdapter, so notifyDataSetChanged makes the
        // pager read the real page count.
        SectionPagerAdapter pagerAdapter = new SectionPagerAdapter(this.getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(3);
        pagerAdapter.sections = sections;
        pagerAdapter.isLr = isLr;
        pagerAdapter.notifyDataSetChanged();

		 pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			 @Override
			 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			 }

			 @Override
			 public void onPageSelected(int position) {

				 // With three tables, position 0 shows only the next arrow, position 1 shows both
				 // arrows and position 2 shows only the back arrow.
				 FinancePagerFragment.this.seasonView.setText(sections.get(position).getTableKey());

				 if (position > 0) {
					 prevButton.setVisibility(View.VISIBLE);
				 } else {
					 prevButton.setVisibility(View.INVISIBLE);
				 }

				 if (position < sections.size() - 1) {
					 nextButton.setVisibility(View.VISIBLE);
				 } else {
					 nextButton.setVisibility(View.INVISIBLE);
				 }

				 // Each selection builds a new fragment and replaces the previous one in
				 // container_fl.
				 currentFragment = SectionFragment.newInstance(sections.get(position), true, isLr);
				 getChildFragmentManager()
						 .beginTransaction()
						 .replace(R.id.container_fl, currentFragment)
						 .commit();
			 }

			 @Override
			 public void onPageScrollStateChanged(int state) {
			 }


		 });

        // ViewPager reports a selection only when the page actually changes, so the fragment for
        // page 0 is added here by hand.
        currentFragment = SectionFragment.newInstance(sections.get(0), true, isLr);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.container_fl, currentFragment)
                .commit();
        pager.setCurrentItem(0);
	}


    /**
     *
     * @param inflater 布局填充器
     * @param container ViewPager的容器父view
     * @param savedInstanceState 保存实例状态
     * @return 返回新布局View
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stock_cwzb_fragment, container, false);

        this.pager = (ViewPager) rootView.findViewById(R.id.hqviewpager);
        TextView stockNameView = (TextView) rootView.findViewById(R.id.qiye);
        stockNameView.setText(getArguments().getString("stock"));
        this.prevButton = rootView.findViewById(R.id.left);
        this.prevButton.setOnClickListener(this);
        this.nextButton = rootView.findViewById(R.id.right);
        this.nextButton.setOnClickListener(this);

        this.sectionBar = rootView.findViewById(R.id.bar);

        this.seasonView = (TextView) rootView.findViewById(R.id.season);

        return rootView;
    }

    @Override
    public final void onClick(View clickView) {
        // The arrows only move the pager; the label, the arrows and the container then follow from
        // onPageSelected.
        if (pager != null) {
            int position = pager.getCurrentItem();
            if (clickView.equals(nextButton)) {
                pager.setCurrentItem(position + 1);
            } else if (clickView.equals(prevButton)) {
                pager.setCurrentItem(position - 1);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // data is null when the period has no entry in the map, and onViewCreated treats that as
        // having no tables.
        this.sections = getArguments().getParcelableArrayList("data");
        this.isLr = getArguments().getBoolean("lr");
    }

}
