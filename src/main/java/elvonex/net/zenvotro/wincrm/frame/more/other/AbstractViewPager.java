package elvonex.net.zenvotro.wincrm.frame.more.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Map;

/**
 * One page of a pager: built by onCreate, shown through getView, loaded on showCurrentPage and
 * released by recycle.
 */
public abstract class AbstractViewPager {

	protected Context context;

	protected LayoutInflater mInflater;

	public AbstractViewPager(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void onCreate() {
	}

	public abstract View getView();

	public void recycle() {
	}

	public abstract void showCurrentPage(Map<?, ?> deliverMapData);

	public abstract void noitifyDataSetChange();
}
