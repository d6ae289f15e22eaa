/*
 * Abstract base for frame views that keeps a weak link to the hosting activity, an optional update
 * callback and the root view, and fills a title bar inside that root from a ResourceObjTitle.
 * Subclasses must assign totalView before initTitleBar or getTitleHeight runs, since both look up
 * the title bar in it.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.lang.ref.WeakReference;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.fvview.AbstractFVView;

public abstract class FVBaseView extends AbstractFVView {

	public WeakReference<ResourceDownloaderBaseActivity> mActivity;

	protected FVCallbackListener mFvCallback;

	public View totalView;

	public void setFvCallback(FVCallbackListener callback) {
		mFvCallback = callback;
	}
	public interface FVCallbackListener{
		void onUpdatedView(boolean isEmpty);
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		// Throws ClassCastException if the host is not a ResourceDownloaderBaseActivity. Because
		// only a weak reference is held, the back listener below does not keep a finished activity
		// alive.
		mActivity = new WeakReference<ResourceDownloaderBaseActivity>((ResourceDownloaderBaseActivity) activity);
	}


	abstract public void  initView() ;

	abstract  public void   updateView() ;

	public void initTitleBar(ResourceObjTitle title) {
		TitleBarView titlebarview = (TitleBarView) totalView.findViewById(R.id.title_bar);

		if (title.getCenterTitle() != null) {
			titlebarview.setTitle(title.getCenterTitle());
		}

		// The back button is wired only for a non-null, non-empty left title; otherwise it is left
		// as the layout defines it.
		if (title.getLeftTitle() != null && !title.getLeftTitle().equals("")) {
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					final ResourceDownloaderBaseActivity activity = mActivity.get();
					// The reference is null once the activity has been collected, and then the
					// click does nothing.
					if (activity != null) {
						activity.finish();
					}
				}
			};
			titlebarview.setBackListener(listener);
			titlebarview.setBackTitle(title.getLeftTitle());
		}
	}


	public int getTitleHeight() {
		TitleBarView titlebarview = (TitleBarView) totalView.findViewById(R.id.title_bar);
		// Reads the laid-out height, so it returns 0 if called before the title bar has been
		// measured and laid out.
		return titlebarview.getHeight();
	}


}
