/*
 * Shows the entries of one day as a compact tip list, reusing the parent's data list, click
 * handling, image cache and loader, but with its own row layout and binding. getView inflates
 * item_cldr_event_tips_layout and binds it through a private fillView that uses this file's own
 * ViewHolder, which shadows the parent's and adds topView. Only the first row carries the date
 * header. Pictures are matched to rows by ImageView tag just as in the parent, so the parent's
 * onLoadComplite and onLoadFail update these rows.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.WinUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;

public class CalendarEventTipAdapter extends CalendarEventAdapter {

    /**
     * The parent constructor resolves the activity and registers the adapter as the list's click
     * and long-click listener, so those actions are inherited unchanged.
     */
    public CalendarEventTipAdapter(Activity con, ListView listView) {
        super(con, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_cldr_event_tips_layout, null);
            viewHolder.picView = (ImageView) convertView.findViewById(R.id.calendar_event_item_img);
            viewHolder.contentView = (TextView) convertView
                    .findViewById(R.id.calendar_event_item_content);
            viewHolder.otherView = (TextView) convertView
                    .findViewById(R.id.calendar_event_item_other);
            viewHolder.dotView = convertView.findViewById(R.id.calendar_event_tips_item_dot);
            viewHolder.dayOfView = (TextView) convertView
                    .findViewById(R.id.calendar_event_item_dayOf);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.calendar_event_item_time);
            viewHolder.topView = convertView.findViewById(R.id.calendar_event_item_top);
            convertView.setTag(viewHolder);
        } else {
            // The tag holds this class's ViewHolder, since only this getView creates the rows
            // here.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        fillView(viewHolder, position);
        return convertView;
    }

    /**
     * Private, so not an override: the parent's fillView and fillTimes are never called for these
     * rows.
     */
    private void fillView(ViewHolder viewHolder, int position) {
        GrowthLog event = getItem(position);
        String other = "";
        if (event.getHeight() > 0) {
            other += mContext.getString(R.string.calendar_height) + event.getHeight()
                    + mContext.getString(R.string.calendar_height_unit) + "  ";
        }

        if (event.getWeight() > 0) {
            other += mContext.getString(R.string.calendar_weight) + event.getWeight()
                    + mContext.getString(R.string.calendar_weight_unit);
        }

        // Only the first row shows dot, date and days-of text, and its date never includes the
        // year.
        if (position == 0) {
            viewHolder.dotView.setVisibility(View.VISIBLE);
            viewHolder.topView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.dayOfView.setVisibility(View.VISIBLE);
            String tmp = mContext.getString(
                    R.string.calendar_days_of, event.getDayOf());
            int len = tmp.length();
            SpannableString daysOf = new SpannableString(tmp);
            daysOf.setSpan(new RelativeSizeSpan(0.8f), len - 1, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.dayOfView
                    .setText(daysOf);
            viewHolder.timeView.setText(getShowDate(event.getRecordTime(), false));
        } else {
            // INVISIBLE keeps the dot's space so later rows stay aligned; topView is hidden when
            // there is no height or weight to show.
            viewHolder.dotView.setVisibility(View.INVISIBLE);
            viewHolder.timeView.setVisibility(View.GONE);
            viewHolder.dayOfView.setVisibility(View.GONE);
            if (StringUtils.isBlank(other)) {
                viewHolder.topView.setVisibility(View.GONE);
            } else {
                viewHolder.topView.setVisibility(View.VISIBLE);
            }
        }

        // Unlike the parent, blank content hides the text view.
        if (StringUtils.isBlank(event.getContent())) {
            viewHolder.contentView.setVisibility(View.GONE);
        } else {
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.contentView.setText(event.getContent());
        }

        if (!StringUtils.isBlank(other)) {
            viewHolder.otherView.setVisibility(View.VISIBLE);
            viewHolder.otherView.setText(other);
        } else {
            viewHolder.otherView.setVisibility(View.GONE);
        }

        // Same tag-based loading as the parent: an empty tag when there is no picture, the
        // converted path otherwise, so async results land only on rows still showing that path.
        if (event.getPicUrl() == null) {
            viewHolder.picView.setTag("");
            viewHolder.picView.setVisibility(View.GONE);
        } else {
            viewHolder.picView.setVisibility(View.VISIBLE);

            String path = WinUtils.getFileUri(event.getPicUrl());
            if (mBitmaps.containsKey(path) && mBitmaps.get(path) != null) {
                viewHolder.picView.setTag(path);
                viewHolder.picView.setImageBitmap(mBitmaps.get(path));
            } else {
                viewHolder.picView.setTag(path);
                viewHolder.picView.setImageBitmap(null);
                if (mImgSize == null) {
                    mImgSize = new ImageSize(100, 100);
                }
                mImageLoad.loadLocalImg(event.getPicUrl(), mImgSize);
            }
        }
    }

    class ViewHolder {
        public View topView;
        public View dotView;
        public TextView timeView;
        public TextView dayOfView;
        public ImageView picView;
        public TextView contentView;
        public TextView otherView;
    }

}
