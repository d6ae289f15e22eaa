/*
 * Shows one child's growth logs as a scrollable list kept in step with the shared GrowthLogLogic
 * instance. The constructor inflates the layout, registers this object as a listener, then builds
 * the list and adapter and fills it from offset 0. Reaching the list end fetches more logs, using
 * the current item count as the offset, and a change notice reloads from offset 0. Callers embed
 * getLayout() and call destroy() to unregister.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Collection;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.frame.calendar.adapter.CalendarEventAdapter;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogListener;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;

public class GrowthDailyEvent implements GrowthLogListener {

	private Activity mActivity;
	private UserInfoWithChilds.Child mChild;
	private ListView mListView;
	private ViewGroup mViewGroup;
	private CalendarEventAdapter mAdapter;
	private GrowthLogLogic mGLLogic;

	public GrowthDailyEvent(Activity activity, UserInfoWithChilds.Child child) {

		this.mActivity = activity;
		this.mChild = child;
		// Inflated without a parent; the caller attaches it through getLayout().
		this.mViewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(
				R.layout.acvt_cldr_growth_event, null);
		mGLLogic = GrowthLogLogic.getInstance();

		// Paired with removeListener in destroy().
		mGLLogic.addListener(GrowthDailyEvent.this);

		initViews();
	}

	public ViewGroup getLayout() {
		return mViewGroup;
	}

	private void initViews() {

		mListView = (ListView) mViewGroup.findViewById(R.id.calendar_event_lv);
		// Both flags are false, so image loading keeps running during scroll and fling; the
		// subclass adds paging on top.
		mListView.setOnScrollListener(new ListScrollListener(ImageLoader
				.getInstance(), false, false));
		initData();
	}

	public void destroy() {
		mGLLogic.removeListener(GrowthDailyEvent.this);
		mAdapter.destory();
	}

	private void initData() {

		this.mAdapter = new CalendarEventAdapter(mActivity, mListView);
		mListView.setAdapter(mAdapter);
		// Offset 0 returns the first logs; later pages pass the current item count as the offset.
		mAdapter.setDatas(mGLLogic.getGrowthLogs(mChild.getId(), 0));
	}

	class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		int lastItem;
		private boolean isLoading = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);

			int datasCount = mAdapter.getCount();
			// Loads more when one past the last visible row equals the item count, so the list end
			// is on screen. Example: first visible 10 with 5 visible gives lastItem 15, and with
			// 15 items the next fetch starts at offset 15.
			if (lastItem == datasCount && !isLoading) {
				// 加载更多
				isLoading = true;
				mAdapter.addDatas(mGLLogic.getGrowthLogs(mChild.getId(),
						datasCount));
				isLoading = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			// One past the index of the last visible row, read by onScrollStateChanged.
			lastItem = firstVisibleItem + visibleItemCount;

		}

	}

	@Override
	public void onGrowthLogChanged() {
		// Replaces the list from offset 0, dropping pages added by scrolling.
		mAdapter.setDatas(mGLLogic.getGrowthLogs(mChild.getId(), 0));
	}

	@Override
	public void onGetGrowthLogDates(Collection<String> dates,
			String childId, String startDate, String endDate) {

	}

	@Override
	public void onGetGrowthHeights(List<GrowthLog> logs, String childId) {

	}

	@Override
	public void onGetGrowthWeights(List<GrowthLog> logs, String childId) {

	}

}
