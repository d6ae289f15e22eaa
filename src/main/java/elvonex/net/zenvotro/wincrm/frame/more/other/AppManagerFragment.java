/*
 * Hosts a two-tab switcher: a ViewPager with AppDownLoadView at page 0 and AppManagerView at page
 * 1, plus two buttons that mirror it. Both page objects are created and their views inflated in
 * onViewCreated. A button tap or a swipe selects the page, disables the matching button and calls
 * that page's showCurrentPage, which loads its data the first time. The back button asks the
 * parent activity to remove the fragment, and onDestroy recycles the pages.
 */
package elvonex.net.zenvotro.wincrm.frame.more.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.fragment.FragmentContainerActivity;

public class AppManagerFragment extends Fragment {

	private Button mBack;
	private TextView mTitle;
	private Button mDownloadBtn, mManagerBtn;
	private ViewPager viewPager;
	private List<View> pageViews;
	private List<AbstractViewPager> viewPagers;
	private FragmentContainerActivity mParent;

	public AppManagerFragment(FragmentContainerActivity parent) {
		mParent = parent;
		pageViews = new ArrayList<View>();
	}

	/**
	 * The framework re-creates the fragment through this one after a rotation or a restore, and
	 * onAttach then hands it its parent.
	 */
	public AppManagerFragment() {
		pageViews = new ArrayList<View>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here too so the no-argument path gets a parent; a host that is not a
		// FragmentContainerActivity throws ClassCastException.
		mParent = (FragmentContainerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.acvt_cmmn_fragment_manager_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBack = (Button) view.findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mParent.removeFragment();
			}
		});
		mTitle = (TextView) view.findViewById(R.id.title);
		mTitle.setText(R.string.app_management_label);
		mDownloadBtn = (Button) view.findViewById(R.id.download_btn);
		mManagerBtn = (Button) view.findViewById(R.id.manager_btn);
		mDownloadBtn.setOnClickListener(btnClick);
		mManagerBtn.setOnClickListener(btnClick);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// getViews also fills viewPagers in the same order, so a page index and its viewPagers
		// index match.
		pageViews = getViews();
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, as returned from instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Views are built once and kept in pageViews; destroyItem only detaches them, so a
				// page keeps its state when it is added again.
				View page = pageViews.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// viewPagers is set only by getViews in onViewCreated, so this relies on the view having
		// been created.
		for(int i = 0; i < viewPagers.size(); i++){
    		viewPagers.get(i).recycle();
    	}
    	viewPagers.clear();
    	pageViews.clear();
	}

	private View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Page index is 0 for the download button and 1 for any other view using this
			// listener, which here is only the manager button.
			int location = 0;
			if (v.getId() == R.id.download_btn) {
				mManagerBtn.setEnabled(true);
				mDownloadBtn.setEnabled(false);
				viewPager.setCurrentItem(0);
				location = 0;
			} else {
				mManagerBtn.setEnabled(false);
				mDownloadBtn.setEnabled(true);
				viewPager.setCurrentItem(1);
				location = 1;
			}
			viewPagers.get(location).showCurrentPage(null);
		}
	};

	private List<View> getViews() {
		List<View> totalViews = new ArrayList<View>();
		viewPagers = new ArrayList<AbstractViewPager>();

		viewPagers.add(new AppDownLoadView(mParent));
		viewPagers.add(new AppManagerView(mParent));

		for (int i = 0; i < viewPagers.size(); i++) {
			viewPagers.get(i).onCreate();
			totalViews.add(viewPagers.get(i).getView());
		}
		return totalViews;
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				// Swipes go through performClick so button state and the page's first load are
				// handled in one place; the setCurrentItem call there targets the page already
				// selected.
				mDownloadBtn.performClick();
			} else {
				mManagerBtn.performClick();
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};
}
