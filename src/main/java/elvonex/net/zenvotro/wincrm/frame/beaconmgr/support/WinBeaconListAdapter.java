/*
 * Binds a list of BeaconDevice objects to rows that show the name, the distance, either the BLE
 * major/minor or the MAC, and a variable number of position rows built from the device's linked
 * chain of BeaconItem. Each row keeps a ViewHolder in its tag, reused when Android recycles the
 * row. The holder also records the bound device, so code holding the row view can get the device
 * back through getBeaconDevice.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;

public class WinBeaconListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Resources mResources;
    private List<BeaconDevice> mBeacons;
    /**
     * Applied to each position row; those rows are inflated without a parent and so would
     * otherwise have no layout params.
     */
    LinearLayout.LayoutParams mPositionLayoutParams ; // 位置条目的布局参数
    /**
     * Keeps at most one decimal place: 3.46 formats as 3.5 and 2.0 as 2.
     */
    DecimalFormat mDecimalFormat = new DecimalFormat("#.#")  ;
    ViewHolder mViewHolder ;
    BeaconDevice mBeaconDevice ;


    public WinBeaconListAdapter(Context context) {
        mContext = context;
        mResources = mContext.getResources();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPositionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Only swaps the list reference without copying it; the list redraws only after the caller
     * invokes notifyDataSetChanged.
     */
    public void updateData(List<BeaconDevice> beacons) {
        mBeacons = beacons;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return (null == mBeacons) ? 0 : mBeacons.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeacons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the device, across
        // updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_ibeacon_mgr_layout, null);
            mViewHolder = new ViewHolder();
            mViewHolder.findViewAndSetTag(convertView);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
            // Position rows are appended on every bind, so a recycled row must be emptied first,
            // or rows from the previously bound device would pile up.
            mViewHolder.positionContainer.removeAllViews();
        }

        mBeaconDevice = mBeacons.get(position);

        mViewHolder.beaconName.setText(mBeaconDevice.getDisplayName());
        mViewHolder.distance.setText(mDecimalFormat.format(mBeaconDevice.getDistance()) + "米");

        // 显示蓝牙模式
       if (mBeaconDevice.isBle()) {
           mViewHolder.showBleMode(true);
           // BLE devices show the major in id and the minor in subId, with the id line visible and
           // the MAC line hidden.
           mViewHolder.id.setText(mBeaconDevice.getMajor() + "");
           mViewHolder.subId.setText(mBeaconDevice.getMinor() + "");
       } else {
           mViewHolder.showBleMode(false);
           mViewHolder.mac.setText(mBeaconDevice.getDisplayMac());
       }
        mViewHolder.mac.setText(mBeaconDevice.getDisplayMac() + "");

        // 位置信息
        PositionViewHolder pHolder = null;
        BeaconItem pItem = mBeaconDevice.getPosition();
        // Consumes the chain two items at a time: the first item gives the label and the next
        // gives the value. For a chain A -> B -> C, this adds the rows "A: B" and "C: ", and the
        // last row's info text stays as inflated.
        while (pItem != null) {
            View curPView = createPositionView();
            curPView.setLayoutParams(mPositionLayoutParams);
            pHolder = (PositionViewHolder) curPView.getTag();
            pHolder.itemLabel.setText(pItem.getItemName() + ": ");

            pItem = pItem.getItem();
            if (pItem != null) {
                pHolder.itemInfo.setText(pItem.getItemName());
                pItem = pItem.getItem();
            }
            mViewHolder.positionContainer.addView(curPView);
        }

        // Stored so that whoever holds the row view can read the device through getBeaconDevice.
        mViewHolder.beaconDevice = mBeaconDevice;
        return convertView;
    }


    public class ViewHolder {
        TextView beaconName;
        TextView distance;
        LinearLayout positionContainer;   // 使用view的方式来显示位置信息
        LinearLayout idLine;
        LinearLayout macLine;
        TextView id;
        TextView subId;
        TextView mac;

        private static final int color_id_ble = R.color.ibeacon_mgr_item_beacon_flag_bg_ble;
        private static final int color_id_ble_no = R.color.ibeacon_mgr_item_beacon_flag_bg_ble_no;

        private static final int TEXT_RES_ID_BLE = R.string.ibeacon_mgr_item_ble_flag_ble ;
        private static final int TEXT_RES_ID_BLE_NO = R.string.ibeacon_mgr_item_ble_flag_ble_no;
        BeaconDevice beaconDevice ;

        public BeaconDevice getBeaconDevice() {
            return beaconDevice;
        }

        public void findViewAndSetTag(View convertView) {
            beaconName = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_name);
            distance = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_distance);
            idLine = (LinearLayout) convertView.findViewById(R.id.ibeacon_mgr_item_id_line) ;
            macLine = (LinearLayout) convertView.findViewById(R.id.ibeacon_mgr_item_mac_line) ;
            id = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_id);
            subId = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_subid);
            mac = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_mac);
            positionContainer = (LinearLayout) convertView.findViewById(R.id.ibeacon_mgr_item_position_container);
            convertView.setTag(this);
        }

        /**
         * Exactly one of the id line and the MAC line is visible at a time.
         */
        public void showBleMode(boolean isBle) {
            if (isBle) {
                idLine.setVisibility(View.VISIBLE) ;
                macLine.setVisibility(View.GONE) ;
            } else {

                idLine.setVisibility(View.GONE) ;
                macLine.setVisibility(View.VISIBLE) ;
            }
        }

    }

    public class PositionViewHolder {
        TextView itemLabel;
        TextView itemInfo;
        public void findViewAndSetTag(View convertView){
            itemLabel = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_label);
            itemInfo = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_info);
            convertView.setTag(this);
        }
    }

    /**
     * Inflates one position row and attaches its PositionViewHolder as the tag, which getView
     * reads back with getTag.
     */
    private View createPositionView() {
        View view = mLayoutInflater.inflate(R.layout.item_ibeacon_mgr_position_layout, null);
        PositionViewHolder holder = new PositionViewHolder();
        holder.findViewAndSetTag(view);
        return view;
    }

    private RingView.Mode getRingMode(double distance) {
        // Under 3 gives Little, from 3 up to 5 gives Middle, and 5 or more gives large; for
        // example, 4.2 gives Middle.
        return ((distance < 3) ? RingView.Mode.Little : ((distance < 5) ? RingView.Mode.Middle : RingView.Mode.large));
    }

}
