/*
 * Shows growth log entries as a vertical timeline in a ListView, one row per GrowthLog, and
 * handles taps and long presses on those rows itself. The constructor registers the adapter as the
 * list's click and long-click listener and creates a CalendarImgLoader that reports back through
 * onLoadComplite and onLoadFail. getView binds each row through fillView and fillTimes. Pictures
 * are matched to rows by setting the ImageView tag to the image path, so an async result can find
 * its view with findViewWithTag, and the bitmap is then cached in mBitmaps. A long press stores
 * the row index in mCurrentSelection, which the option dialog and the delete confirmation read
 * later, and destory recycles and drops every cached bitmap.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.WinUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.calendar.activities.GrowthLogActivity;
import elvonex.net.zenvotro.wincrm.frame.calendar.activities.NewGrowthDailyActivity;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarImgLoader;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.ICalendarImageLoader;

/**
 * 孕育事件adapter 孕育事件适配基础类
 */
public class CalendarEventAdapter extends BaseAdapter implements ICalendarImageLoader,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Backing list, never null after construction; setDatas, addDatas and removeData change it,
     * and each of them ends with notifyDataSetChanged.
     */
    protected List<GrowthLog> mDatas = null;

    /**
     * Decoded thumbnails keyed by the same path string that is used as the ImageView tag; as a
     * WeakHashMap it can drop an entry once its key is no longer referenced elsewhere, and
     * fillView then simply asks the loader again.
     */
    protected WeakHashMap<String, Bitmap> mBitmaps = new WeakHashMap<String, Bitmap>();
    /**
     * Target decode size, created lazily as 100 by 100 on the first load and shared by every row.
     */
    protected ImageSize mImgSize;

    /**
     * Outermost activity resolved in the constructor; used for inflating, strings, dialogs, toasts
     * and navigation.
     */
    protected Activity mContext;
    protected ListView mListView;

    protected CalendarImgLoader mImageLoad;

    /**
     * Year at construction time; fillTimes adds the year to a shown date only when the entry's
     * year differs from it.
     */
    private int mCurrYear;

    /**
     * Index of the last long-pressed row; the option listener and the delete confirmation read it
     * when tapped, so they act on that row.
     */
    private int mCurrentSelection = 0;

    /**
     * Delete confirmation, built on first use and reused afterwards.
     */
    private WinCrmDialog mDlg;
    private GrowthLogLogic mGrowthLogic;

    private Dialog mOptionDialog;
    /**
     * which is the index in R.array.growth_daily_options: 0 opens the editor with the selected
     * entry, 1 asks to delete it, 2 only dismisses.
     */
    private DialogInterface.OnClickListener mOptionListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case 0: {
                    GrowthLog item = mDatas.get(mCurrentSelection);
                    Intent intent = new Intent(mContext, NewGrowthDailyActivity.class);
                    intent.putExtra("intent_key_growth", item);
                    NaviEngine.doJumpForward(mContext, intent);
                    WinStatUtils.AddClickEvent(mContext, "FC_B107_MODIFY",
                            mContext.getString(R.string.FC_B107_MODIFY));
                    break;
                }
                case 1:
                    deleGrowthDaily();
                    WinStatUtils.AddClickEvent(mContext, "FC_B108_DEL",
                            mContext.getString(R.string.FC_B108_DEL));
                    break;
                case 2:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Walks up at most two getParent levels so the outermost activity is used, e.g. an activity
     * hosted inside two nested parents resolves to the top one; a null con leaves mContext null.
     */
    public CalendarEventAdapter(Activity con, ListView listView) {
        if (con != null && con.getParent() != null) {
            mContext = con.getParent();
        } else {
            mContext = con;
        }
        if (mContext != null && mContext.getParent() != null) {
            mContext = mContext.getParent();
        }
        mListView = listView;
        // The adapter handles row clicks itself, so setting other listeners on the same ListView
        // later replaces these.
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);
        mImageLoad = new CalendarImgLoader(mContext, this);
        mDatas = new ArrayList<GrowthLog>();
        mGrowthLogic = GrowthLogLogic.getInstance();
        mCurrYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Replaces the content; the single refresh happens inside addDatas.
     */
    public void setDatas(List<GrowthLog> events) {
        mDatas.clear();
        addDatas(events);
    }

    public void addDatas(List<GrowthLog> events) {
        mDatas.addAll(events);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to event, then refreshes.
     */
    public void removeData(GrowthLog event) {
        mDatas.remove(event);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public GrowthLog getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates only when no recycled row is given; the ViewHolder stored in the tag saves the
        // lookups on reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cldr_event_layout,
                    null);
            viewHolder.lineViewT = convertView.findViewById(R.id.calendar_event_item_line_t);
            viewHolder.dotView = convertView.findViewById(R.id.calendar_event_item_dot);
            viewHolder.lineViewB = convertView.findViewById(R.id.calendar_event_item_line);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.calendar_event_item_time);
            viewHolder.dayOfView = (TextView) convertView
                    .findViewById(R.id.calendar_event_item_dayOf);
            viewHolder.picView = (ImageView) convertView.findViewById(R.id.calendar_event_item_img);
            viewHolder.contentView = (TextView) convertView
                    .findViewById(R.id.calendar_event_item_content);
            viewHolder.otherView = (TextView) convertView
                    .findViewById(R.id.calendar_event_item_other);
            viewHolder.itemView = convertView.findViewById(R.id.calendar_event_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        fillView(viewHolder, position);
        return convertView;
    }

    private void setItemBg(ViewHolder viewHolder, int resid) {
        viewHolder.itemView.setBackgroundResource(resid);
    }

    /**
     * Backgrounds cycle through four selectors by position, e.g. position 5 gives 5 % 4 = 1 and
     * the item_1 selector.
     */
    private void fillView(ViewHolder viewHolder, int position) {
        if (position % 4 == 0) {
            setItemBg(viewHolder, R.drawable.selector_bg_growth_dialy_item_0);
        } else if (position % 4 == 1) {
            setItemBg(viewHolder, R.drawable.selector_bg_growth_dialy_item_1);
        } else if (position % 4 == 2) {
            setItemBg(viewHolder, R.drawable.selector_bg_growth_dialy_item_2);
        } else if (position % 4 == 3) {
            setItemBg(viewHolder, R.drawable.selector_bg_growth_dialy_item_3);
        }

        GrowthLog event = getItem(position);
        fillTimes(position, viewHolder, event);

        viewHolder.contentView.setText(event.getContent());

        // Height comes first followed by two spaces, then weight; values of zero or less are left
        // out, and an empty result hides otherView.
        String other = "";
        if (event.getHeight() > 0) {
            other = mContext.getString(R.string.calendar_height) + event.getHeight()
                    + mContext.getString(R.string.calendar_height_unit) + "  ";
        }
        if (event.getWeight() > 0) {
            other = other + mContext.getString(R.string.calendar_weight) + event.getWeight()
                    + mContext.getString(R.string.calendar_weight_unit);
        }
        if (!StringUtils.isBlank(other)) {
            viewHolder.otherView.setVisibility(View.VISIBLE);
            viewHolder.otherView.setText(other);
        } else {
            viewHolder.otherView.setVisibility(View.GONE);
        }

        // A null URL sets an empty tag so a recycled row no longer matches a path that a pending
        // load reports.
        if (event.getPicUrl() == null) {
            viewHolder.picView.setTag("");
            viewHolder.picView.setVisibility(View.GONE);
        } else {
            viewHolder.picView.setVisibility(View.VISIBLE);

            String path = WinUtils.getFileUri(event.getPicUrl());
            // On a cache hit the bitmap is shown at once; otherwise the view is blanked so a
            // recycled row does not show another entry's picture while this one loads.
            if (mBitmaps.containsKey(path) && mBitmaps.get(path) != null) {
                viewHolder.picView.setTag(path);
                viewHolder.picView.setImageBitmap(mBitmaps.get(path));
            } else {
                viewHolder.picView.setTag(path);
                viewHolder.picView.setImageBitmap(null);
                if (mImgSize == null) {
                    mImgSize = new ImageSize(100, 100);
                }
                // The raw picUrl goes to the loader while the tag holds the converted file URI;
                // onLoadComplite finds the row by the path it receives, so that path must equal
                // the tag for the picture to appear.
                mImageLoad.loadLocalImg(event.getPicUrl(), mImgSize);
            }
        }
    }

    /**
     * Decides the date header and timeline lines of a row: the header (dot, date, days-of text)
     * shows on the first row and whenever recordTime differs from the previous row's, so
     * consecutive entries with the same date share one header.
     */
    private void fillTimes(int position, ViewHolder viewHolder, GrowthLog event) {
        boolean showYear;
        boolean showDate;

        // recordTime is read as yyyy-mm-dd; e.g. 2015-03-08 gives 2015, and with a current year of
        // 2016 the shown date includes the year.
        int theYear = Integer.parseInt(event.getRecordTime().split("-")[0]);
        if (position == 0) {
            showDate = true;
            if (theYear != mCurrYear) {
                showYear = true;
            } else {
                showYear = false;
            }
            // The first row has no line above its dot.
            viewHolder.lineViewT.setVisibility(View.INVISIBLE);
        } else {
            String preRecordTime = getItem(position - 1).getRecordTime();
            if (theYear != mCurrYear) {
                showYear = true;
            } else {
                showYear = false;
            }
            if (!event.getRecordTime().equals(preRecordTime)) {
                showDate = true;
            } else {
                showDate = false;
            }
            viewHolder.lineViewT.setVisibility(View.VISIBLE);
        }
        if (showDate) {
            viewHolder.timeView.setText(getShowDate(event.getRecordTime(), showYear));
            // The last character of the days-of text is drawn at 0.8 of the normal size.
            String tmp = mContext.getString(
                    R.string.calendar_days_of, event.getDayOf());
            int len = tmp.length();
            SpannableString daysOf = new SpannableString(tmp);
            daysOf.setSpan(new RelativeSizeSpan(0.8f), len - 1, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.dayOfView
                    .setText(daysOf);
            viewHolder.dotView.setVisibility(View.VISIBLE);
            viewHolder.dayOfView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dotView.setVisibility(View.GONE);
            viewHolder.dayOfView.setVisibility(View.GONE);
            viewHolder.timeView.setVisibility(View.GONE);
        }

        // The last row keeps its dot visible even when it shares a date, and hides the line below
        // to end the timeline.
        if (position == getCount() - 1) {
            viewHolder.dotView.setVisibility(View.VISIBLE);
            viewHolder.lineViewB.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.lineViewB.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将yyyy-mm-dd转换为指定格式
     */
    protected String getShowDate(String date, boolean showYear) {
        // parseInt drops leading zeros, except for the year in the non-English form: 2015-03-08
        // gives 8/3, or 8/3/2015 with showYear, in English; otherwise month 3 and day 8 each
        // followed by a fixed suffix character, with the year and its suffix first when showYear
        // is set.
        String[] args = date.split("-");
        String txt = null;
        boolean isLocaleEn = WinCRMApp.isLocale_en();
        if (!showYear) {
            if (isLocaleEn) {
                txt = Integer.parseInt(args[2]) + "/" + Integer.parseInt(args[1]);
            } else {
                txt = Integer.parseInt(args[1])
                        + "\u6708" + Integer.parseInt(args[2])
                        + "\u65e5";
            }
        } else {
            if (isLocaleEn) {
                txt = Integer.parseInt(args[2]) + "/" + Integer.parseInt(args[1]) + "/"
                        + Integer.parseInt(args[0]);
            } else {
                txt = args[0] + "\u5e74"
                        + Integer.parseInt(args[1]) + "\u6708" + Integer
                        .parseInt(args[2]) + "\u65e5";
            }
        }

        return txt;
    }

    @Override
    public void onLoadComplite(String path, Bitmap bitmap) {
        // The bitmap is cached only if a row with this tag is still in the list; if that row was
        // rebound to another entry, the bitmap is not kept and the next bind loads it again.
        ImageView view = (ImageView) mListView.findViewWithTag(path);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setImageBitmap(bitmap);
            mBitmaps.put(path, bitmap);
        }
    }

    @Override
    public void onLoadFail(String path) {
        // Hides the picture of a row still tagged with this path.
        ImageView view = (ImageView) mListView.findViewWithTag(path);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void deleGrowthDaily() {
        // The listener reads mCurrentSelection at tap time, so the reused dialog deletes the row
        // most recently long-pressed.
        if (mDlg == null) {
            mDlg = new WinCrmDialog(mContext, 2);
            mDlg.setMessage(mContext.getString(R.string.calendar_is_dele_growth_daily));
            mDlg.setOkBtnTitle(mContext.getString(R.string.download_delete_label));
            mDlg.setButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDlg.dismiss();

                    GrowthLog item = mDatas.get(mCurrentSelection);
                    // The row leaves the list only when GrowthLogLogic reports that the delete
                    // succeeded.
                    if (mGrowthLogic.deleGrowthLog(item)) {
                        toastShort(R.string.calendar_dele_succ);
                        removeData(item);
                    } else {
                        toastShort(R.string.calendar_dele_fail);
                    }
                }
            });
        }
        mDlg.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Stored before the dialog opens; returning true consumes the press so no regular click
        // follows.
        mCurrentSelection = position;
        AlertDialog.Builder alb = new AlertDialog.Builder(mContext);
        alb.setItems(R.array.growth_daily_options, mOptionListener);
        mOptionDialog = alb.create();
        mOptionDialog.show();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GrowthLog log = mDatas.get(position);
        // Entries with neither picture nor text are ignored and open nothing.
        if (StringUtils.isBlank(log.getPicUrl()) && StringUtils.isBlank(log.getContent())) {
            return;
        }
        WinStatUtils.AddClickEvent(mContext, "FC_B104",
                AppUtils.getStringByName(mContext, "FC_B104"));
        Intent intent = new Intent(mContext, GrowthLogActivity.class);
        intent.putExtra("intent_key_growth", mDatas.get(position));
        NaviEngine.doJumpForward(mContext, intent);
    }

    private void toastShort(int resid) {
        Toast.makeText(mContext, resid, Toast.LENGTH_SHORT).show();
    }

    public void destory() {

        // Recycles every cached bitmap and empties the cache, so later binds go through the loader
        // again.
        for (Bitmap bitmap : mBitmaps.values()) {
            bitmap.recycle();
        }
        mBitmaps.clear();

    }

    /**
     * Holds one row's views so getView looks them up only when inflating.
     */
    class ViewHolder {
        public View itemView;
        public View lineViewT;
        public View dotView;
        public View lineViewB;
        public TextView timeView;
        public TextView dayOfView;
        public ImageView picView;
        public TextView contentView;
        public TextView otherView;

    }

}
