/*
 * Lists calendar items, such as vaccine tips, with a title and a date range, built once from a
 * copy of the given list. Dates appear as short day and month text, and a range that both starts
 * and ends on the birthday passed in is shown as a single born label instead.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItem;

public class CalendarItemsAdapter extends BaseAdapter {
    private Context mContext;
    private List<CalendarItem> mDatas = new ArrayList<CalendarItem>();
    private String mBirthday;

    /**
     * Copies the elements, so later changes to the caller's list do not show here.
     */
    public CalendarItemsAdapter(Context context, List<CalendarItem> datas, String bir) {
        mContext = context;
        mBirthday = bir;
        mDatas.clear();
        mDatas.addAll(datas);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public CalendarItem getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_cldr_vaccine_tips_layout, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.calendar_vaccine_tips_item_name);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.calendar_vaccine_tips_item_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CalendarItem v = getItem(position);
        holder.nameView.setText(v.getTitle());

        String sdate = v.getSdate();
        // Keeps the first 10 characters, e.g. 2015-03-08 00:00:00 becomes 2015-03-08, so it can
        // match mBirthday and split into three parts.
        if (sdate.length() > 10) {
            sdate = sdate.substring(0, 10);
        }
        String edate = v.getEdate();
        if (edate.length() > 10) {
            edate = edate.substring(0, 10);
        }
        holder.dateView.setText(toShowDate(sdate, edate));

        return convertView;
    }

    private String toShowDate(String date1, String date2) {
        // Both ends must equal mBirthday exactly as strings; otherwise the result is start-end,
        // e.g. 8/3-10/3 in English.
        if (!StringUtils.isBlank(date1) && !StringUtils.isBlank(date2)
                && date1.equals(mBirthday) && date2.equals(mBirthday)) {
            return mContext.getString(R.string.calendar_born);
        } else {
            return toShowDate(date1) + "-" + toShowDate(date2);
        }
    }

    private String toShowDate(String date) {
        if (!StringUtils.isBlank(date)) {
            String[] sDate = date.split("-");
            // Blank text or text with fewer than three dash-separated parts is returned unchanged;
            // otherwise the year is dropped and month and day lose leading zeros.
            if (sDate.length >= 3) {
                if (WinCRMApp.isLocale_en()) {
                    date = Integer.parseInt(sDate[2]) + "/" + Integer.parseInt(sDate[1]);
                } else {
                    date = Integer.parseInt(sDate[1])
                           + "\u6708"
                           + Integer.parseInt(sDate[2]) + "\u65e5";
                }

            }
        }
        return date;
    }

    class ViewHolder {
        TextView nameView;
        TextView dateView;
    }

}
