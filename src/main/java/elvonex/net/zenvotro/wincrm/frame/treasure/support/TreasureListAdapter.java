/*
 * Shows a list of WinBeacon results as list rows, one row per beacon. Each row has a fixed
 * treasure icon and the beacon's accuracy, written as an approximate distance in metres. The
 * caller must pass the list through setWinBeconList before the adapter is attached, because
 * getCount and getView read it with no null check. Each row view is inflated once and then
 * recycled, and a Holder kept as the view's tag saves repeated findViewById calls.
 */
package elvonex.net.zenvotro.wincrm.frame.treasure.support;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import net.zenvotro.winbeacon.sdk.WinBeacon;

import elvonex.net.zenvotro.wincrm.R;

/**
 * 
 * 宝物检索结果界面列表适配器
 * 
 */
public class TreasureListAdapter extends BaseAdapter {

    /**
     * Shows at most one decimal and drops a trailing zero, so 3.46 prints as 3.5 and 2.0 prints as
     * 2.
     */
    DecimalFormat mDecimalFormat = new DecimalFormat("#.#");
    // 会话匹配查询得到的winbecon列表
    List<WinBeacon> mBeaconList;
    // 上下文
    Activity mCtx;
    // layout填充工具
    LayoutInflater mLayoutInflater;

    // 每项列表的样式设置(高度)
    ViewGroup.LayoutParams mLp;
    // view缓存
    Holder mHolder;
    // 临时的winbeacon
    WinBeacon mWinBeacon;


    /**
     * 构造时传入上下文
     * 
     * @param context 上下文
     */
    public TreasureListAdapter(Activity context) {
        mCtx = context;
        mLayoutInflater = LayoutInflater.from(mCtx);
        // Every row is full width with a fixed height of 50 dp, converted to pixels once here; on
        // a density 2.0 screen that is 100 px.
        mLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, dip2pix(50f, mCtx));
    }


    /**
     * 根据DPI获取像素值
     * 
     * @param dip
     * @param activity
     * @return
     */
    public int dip2pix(float dip, Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cast truncates rather than rounds: 50 dp at density 1.5 gives 75, and 10 dp at
        // density 1.33 gives 13.3, which becomes 13.
        return (int) (dm.density * dip);
    }


    /**
     * 设置列表的内容
     * 
     * @param winBeaconList
     */
    public void setWinBeconList(List<WinBeacon> winBeaconList) {
        mBeaconList = winBeaconList;
    }


    @Override
    public int getCount() {
        return mBeaconList.size();
    }


    @Override
    public WinBeacon getItem(int position) {

        // A null or empty list gives null here, but a non-empty list with a position out of range
        // still throws from List.get.
        return (mBeaconList == null || mBeaconList.size() == 0) ? null : mBeaconList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_ibeacon_treasure_result_list_layout, null);
            convertView.setLayoutParams(mLp);
            mHolder = new Holder();
            mHolder.findViewAndSetTag(convertView);
        }
        else {
            // A recycled row already carries the Holder that findViewAndSetTag stored on it.
            mHolder = (Holder) convertView.getTag();
        }

        // The beacon is fetched by position on every bind, so the same recycled view can show a
        // different beacon each time.
        mWinBeacon = mBeaconList.get(position);

        // 宝物图片
        mHolder.mIcon.setImageResource(R.drawable.ic_treasure);
        // 位置信息
        mHolder.mDistance.setText("宝物出现，距离约" + mDecimalFormat.format(mWinBeacon.getAccuracy()) + "米");

        return convertView;
    }

    class Holder {

        // 距离
        TextView mDistance;
        // 信息
        ImageView mIcon;


        public void findViewAndSetTag(View convertView) {

            mDistance = (TextView) convertView.findViewById(R.id.treasure_result_list_item_distance);
            mIcon = (ImageView) convertView.findViewById(R.id.treasure_result_list_item_icon);

            convertView.setTag(this);
        }

    }
}
