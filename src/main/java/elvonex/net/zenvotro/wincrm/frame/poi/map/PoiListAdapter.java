/*
 * List adapter for POI rows that shows each POI's name and its distance from a location taken when
 * the adapter is built. For one project variant it also shows phone and address when they are
 * present. MyMap reads the same list through getItems and getItem to place markers and popups.
 * setItems stores the caller's list reference, so the list rows and the map markers share one
 * list.
 */
package elvonex.net.zenvotro.wincrm.frame.poi.map;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.location.LocationHelper;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiItem;

class PoiListAdapter extends BaseAdapter {

    private List<M385PoiItem> items = new ArrayList<M385PoiItem>(8);

    private LayoutInflater inflater;

    private  Context mContext;

    Location location;

    public PoiListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // The location is read once here, so distances do not change as the user moves until a new
        // adapter is created.
        this.location = LocationHelper.getLocation(WinCRMApp.getApplication());
    }

    public void setItems(List<M385PoiItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<M385PoiItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public M385PoiItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parentView) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_poi_list_layout, null);
        }

        TextView name = (TextView) view.findViewById(R.id.poi_item_name);
        TextView distance = (TextView) view.findViewById(R.id.poi_item_distance);
        TextView telephone = (TextView) view.findViewById(R.id.poi_item_telephone);
        TextView address = (TextView) view.findViewById(R.id.poi_item_address);

        M385PoiItem item = this.getItem(pos);
        name.setText(item.name);

        // Phone and address are set only for this project variant; otherwise those views keep
        // whatever the layout or a recycled row left in them.
        if(Project.isHersheyspoly()) {
            if(item.telephone == null || item.telephone.trim().equals("")) {
                telephone.setVisibility(View.GONE);
            } else {
                telephone.setVisibility(View.VISIBLE);
                telephone.setText(mContext.getString(R.string.poi_detail_tel) + item.telephone);
            }

            if(item.address == null || item.address.trim().equals("")) {
                address.setVisibility(View.GONE);
            } else {
                address.setVisibility(View.VISIBLE);
                address.setText(mContext.getString(R.string.poi_detail_address) + item.address);
            }
        }

        int dist = this.getDistance(item);
        // Distances under 1000 are shown in metres. Larger ones show kilometres with one truncated
        // decimal, for example 2345 gives 2, ".", 3 → 2.3 km.
        if (dist < 1000) {
            distance.setText(mContext.getString(R.string.poi_distance) + dist + mContext.getString(R.string.poi_unit_m));
        }
        else {
            StringBuilder sb = new StringBuilder(20);// poi_unit_km
            sb.append(dist / 1000); sb.append("."); sb.append(dist % 1000 / 100); sb.append(mContext.getString(R.string.poi_unit_km));
            distance.setText(mContext.getString(R.string.poi_distance) + sb.toString());
        }
        return view;
    }

    /**
     * Returns 0 if any step throws, for example when location is null, and such rows then show a
     * distance of 0 m.
     */
    private int getDistance(M385PoiItem item)
    {
        int distance = 0;
        try
        {
            GeoPoint p1 = MyMap.makePoint(this.location.getLatitude(), this.location.getLongitude());
            GeoPoint p2 = MyMap.makePoint(item);
            distance = (int) DistanceUtil.getDistance(p1, p2);
        }  catch (Exception e)
        {
        }
        return distance;
    }
}
