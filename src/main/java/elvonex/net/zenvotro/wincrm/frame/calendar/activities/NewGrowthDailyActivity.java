/*
 * Lets the user create or edit one growth log entry with free text, weight, height, an optional
 * picture and a record date, then saves it through GrowthLogLogic and moves on to a share screen.
 * An entry passed in the intent pre-fills the form, and its picture path is kept in initPicPath as
 * the file owned by the stored log. Camera and album pictures become timestamped files under
 * CalendarConstants.GROWTHLOG_PIC_DIR. setPic, onActivityResult and onDestroy share mPicPath,
 * prePicPath and mSaved so that replaced or abandoned files are deleted while the log's own file
 * stays until a save points elsewhere.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import net.zenvotro.winbase.constant.StorageManager;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.DateUtils;
import net.zenvotro.winbase.utils.ImageTools;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.ShareListActivity;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarConstants;

public class NewGrowthDailyActivity extends GrowthBaseActivity implements View.OnClickListener {

    public static final String SHARE_LOG = "share_log";

    /**
     * Request codes matched in onActivityResult: IMAGE_CODE for the album pick, CAPTURE_CODE below
     * for the camera.
     */
    private final int IMAGE_CODE = 101;

    private final int CAPTURE_CODE = 100;

    private ImageView mPicIv;

    private EditText mContentEt;

    private EditText mWeightEt;

    private EditText mHeightEt;

    private TextView mRecordDateTv;

    private TitleBarView mTitleBar;

    private Dialog mDateDialog;

    private Dialog mSelectPicDialog;

    private Calendar mCalendar;

    /**
     * Null for a new entry until saveGrowthLog creates it; an entry passed in is updated in place.
     */
    private GrowthLog mGrowthLog;

    /**
     * Path that will be saved as the picture; it is set before a camera launch so the camera
     * writes there, and reset to prePicPath when a result is not OK.
     */
    private String mPicPath;

    /**
     * Set only after a successful save; onDestroy uses it to choose which picture file to delete.
     */
    private boolean mSaved = false;

    private GrowthLogLogic mGLLogic;

    /**
     * The date that gets saved; after initData only the date picker changes it, while mCalendar
     * stays fixed as the upper bound.
     */
    private String mRecordDate = "";

    private Bitmap mBitmap;

    /**
     * File currently shown in mPicIv, which setPic deletes when another picture replaces it unless
     * it equals initPicPath.
     */
    private String prePicPath;

    /**
     * Picture of the entry passed in, or null; setPic never deletes it, and onDestroy deletes it
     * only after a save that switched to another picture.
     */
    private String initPicPath;

    /*
     * (non-Javadoc)
     * 
     * @see
     * elvonex.net.zenvotro.wincrm.frame.calendar.activities.GrowthBaseActivity#onCreate(
     * android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_cldr_new_event_layout);
        mGLLogic = GrowthLogLogic.getInstance();
        initView();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elvonex.net.zenvotro.wincrm.frame.calendar.activities.GrowthBaseActivity#childInfoChanged
     * ()
     */
    @Override
    protected void childInfoChanged() {
    }
    
    @Override
    protected String getFcCode() {
        return "FC_B110";
    }

    @Override
    protected String getPageDesp() {
        return getString(R.string.calendar_add_growth_daily);
    }

    private void initView() {
        mPicIv = (ImageView) findViewById(R.id.calendar_new_event_img);
        mPicIv.setOnClickListener(this);
        mContentEt = (EditText) findViewById(R.id.calendar_new_event_content);
        mHeightEt = (EditText) findViewById(R.id.calendar_new_event_height);
        mWeightEt = (EditText) findViewById(R.id.calendar_new_event_weight);
        mRecordDateTv = (TextView) findViewById(R.id.calendar_new_event_recordDate);
        mRecordDateTv.setOnClickListener(this);
        findViewById(R.id.calendar_new_event_save_btn).setOnClickListener(this);

        // Runs after every view lookup above, since initData writes into mContentEt, mHeightEt,
        // mWeightEt, mPicIv and mRecordDateTv.
        initData();
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setBackColor(Color.WHITE);
        mTitleBar.setTitle(getPageDesp());
        mTitleBar.setTitleColor(Color.WHITE);
        mTitleBar.setBackTitle("");
        mTitleBar.setRightBtnVisiable(View.GONE);
        mTitleBar.setButtonTextSize(17);
        // Title-bar back uses the same NaviEngine.doJumpBack as the hardware back key in
        // onKeyDown.
        mTitleBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(NewGrowthDailyActivity.this);
            }
        });
    }

    private void initData() {
        mCalendar = Calendar.getInstance();
        // A GrowthLog under "intent_key_growth" means editing; without it the form starts empty on
        // the current time.
        mGrowthLog = (GrowthLog) getIntent().getSerializableExtra("intent_key_growth");
        if (mGrowthLog != null) {
            mCalendar.setTime(DateUtils.stringtoDate(mGrowthLog.getRecordTime(),
                    "yyyy-MM-dd"));
            mContentEt.setText(mGrowthLog.getContent());
            setWeight(mGrowthLog.getWeight());
            setHeight(mGrowthLog.getHeight());
            initPicPath = mGrowthLog.getPicUrl();
            if (initPicPath != null) {
                // This runs during onCreate, before layout, so mPicIv's measured width and height
                // are still 0 here. setPic also sets mPicPath to this file, so an untouched edit
                // keeps its picture when saved.
                setPic(new File(initPicPath));
            }
        }
        // Only minutes and smaller are cleared; the hour is kept, and showDateDialog copies it
        // into the picked date so the two calendars compare by day alone.
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        mRecordDate = WinDateUtil.getyyyyMMdd(mCalendar.getTimeInMillis());
        mRecordDateTv.setText(WinDateUtil.getChineDate(mCalendar.getTime()));
    }

    private void setHeight(float h) {
        // Non-positive values, including the 0 that saveGrowthLog stores for an empty field, leave
        // the field blank.
        if (h > 0)
            mHeightEt.setText("" + h);
    }

    private void setWeight(float w) {
        if (w > 0)
            mWeightEt.setText("" + w);
    }

    private void saveGrowthLog() {
        String content = mContentEt.getText().toString();
        float weight = 0, height = 0;
        String wei_s = mWeightEt.getText().toString().trim();
        String hei_s = mHeightEt.getText().toString().trim();
        // A blank field stays 0; any other text that Float.parseFloat rejects aborts with a toast
        // before anything is saved.
        try {
            if (!"".equals(wei_s))
                weight = Float.parseFloat(wei_s);
            if (!"".equals(hei_s))
                height = Float.parseFloat(hei_s);
        } catch (NumberFormatException e) {
            toastShort(R.string.calendar_err_weight_height);
            return;
        }
        // At least one of non-blank content, non-zero weight, non-zero height or a picture is
        // needed. For example content "  ", weight "" and height "72.5" give weight 0 and height
        // 72.5, so the entry is saved.
        if ((content != null && content.trim().length() != 0) || weight != 0 || height != 0
                || mPicPath != null) {
            if (mGrowthLog == null) {
                mGrowthLog = new GrowthLog();
            }
            mGrowthLog.setContent(content);
            mGrowthLog.setWeight(weight);
            mGrowthLog.setHeight(height);
            mGrowthLog.setPicUrl(mPicPath);
            // mRecordDate, not mCalendar, is stored, so a date picked in the dialog takes effect
            // here.
            mGrowthLog.setRecordTime(mRecordDate);
            if (mGLLogic.saveOrUpdGrowthLog(mGrowthLog, mUser, mChild)) {
                toastShort(R.string.calendar_save_growthlog_succ);
                // Lets onDestroy keep the new picture and delete the replaced initial one instead.
                mSaved = true;

                final Intent intent = new Intent(NewGrowthDailyActivity.this,
                        ShareListActivity.class);
                intent.putExtra("isRequest392", false);
                intent.putExtra("sharecontent", getShareTxt());
                intent.putExtra("imgPath", mPicPath);
                // The share screen gets text built from the saved entry and the same picture path,
                // and this activity is finished on the way.
                NaviEngine.doJumpForwardFinish(this, intent);
            } else {
                toastShort(R.string.calendar_save_growthlog_fail);
            }
        } else {
            toastShort(R.string.calendar_empty_growthlog);
        }
    }

    private String getShareTxt() {
        // Content comes first, followed by a newline only when content exists, then record time,
        // the day-of text and any positive height and weight with units, all wrapped in the share
        // template. With blank content and weight 0 the text starts at the record time and lists
        // height only.
        StringBuffer buff = new StringBuffer();
        if (!StringUtils.isBlank(mGrowthLog.getContent())) {
            buff.append(mGrowthLog.getContent());
        }
        if (buff.length() > 0) {
            buff.append("\n");
        }
        buff.append(mGrowthLog.getRecordTime())
                .append(" ")
                .append(getString(R.string.calendar_days_of2, mGrowthLog.getDayOf()))
                .append(" ");
        if (mGrowthLog.getHeight() > 0) {
            buff.append(getString(R.string.calendar_height)).append(mGrowthLog.getHeight())
                    .append(getString(R.string.calendar_height_unit));
        }
        if (mGrowthLog.getWeight() > 0) {
            buff.append(getString(R.string.calendar_weight)).append(mGrowthLog.getWeight())
                    .append(getString(R.string.calendar_weight_unit));
        }
        return getString(R.string.calendar_growth_log_share_txt, buff.toString());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Picture and save taps log a statistics click event before acting; the date tap does not.
        switch (v.getId()) {
            case R.id.calendar_new_event_img:
                WinStatUtils.AddClickEvent(this, "FC_B111", AppUtils.getStringByName(this, "FC_B111"));
                showSelectPicDialog();
                break;
            case R.id.calendar_new_event_save_btn:
                WinStatUtils.AddClickEvent(this, "FC_B112", AppUtils.getStringByName(this, "FC_B112"));
                saveGrowthLog();
                break;
            case R.id.calendar_new_event_recordDate:
                showDateDialog();
                break;
            default:
                break;
        }
    }

    private void showSelectPicDialog() {
        // The chooser is built once and reused; item 0 is the camera, item 1 the album.
        if (mSelectPicDialog == null) {
            mSelectPicDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.pic_get_ways_title)
                    .setItems(getResources().getStringArray(R.array.pic_get_ways),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    /**
                                     * Open the camera to take pictures
                                     */
                                        case 0:
                                            // The path is fixed before launch because the camera
                                            // writes to it via EXTRA_OUTPUT.
                                            mPicPath = CalendarConstants.GROWTHLOG_PIC_DIR
                                                    + System.currentTimeMillis() + ".jpg";
                                            Intent intent = new Intent();
                                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(new File(mPicPath)));
                                            NaviEngine.doJumpForwardWithResult(
                                                    NewGrowthDailyActivity.this, intent,
                                                    CAPTURE_CODE);
                                            break;
                                        /**
                                         * Open the album selection pictures
                                         */
                                        case 1:
                                            Intent album = new Intent(Intent.ACTION_PICK,
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            NaviEngine.doJumpForwardWithResult(
                                                    NewGrowthDailyActivity.this, album, IMAGE_CODE);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).create();
        }
        mSelectPicDialog.show();
    }

    /**
     * Time of the last onDateSet call; a call arriving within 30 ms of the previous one is
     * dropped.
     */
    private long preDate = 0;

    private void showDateDialog() {
        if (mDateDialog == null) {
            mDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                    long now = System.currentTimeMillis();
                    // preDate is updated on every call, skipped or not, so each call in a rapid
                    // series after the first is ignored.
                    if (now - preDate > 30) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The hour is taken from mCalendar, and minutes, seconds and millis are
                        // cleared to match mCalendar.
                        c.set(Calendar.HOUR_OF_DAY, mCalendar.get(Calendar.HOUR_OF_DAY));
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        // Both calendars share the hour and have zeroed minutes, so the day after
                        // mCalendar's gives a larger time and is rejected while the same day
                        // passes. For a new entry mCalendar is today; for an edited one it is the
                        // entry's stored date.
                        if (c.getTimeInMillis() > mCalendar.getTimeInMillis()) {
                            toastShort(R.string.calendar_err_date);
                        } else {
                            String tmpDate = WinDateUtil.getyyyyMMdd(c.getTimeInMillis());
                            // Dates for which getDayOf from the child's birthday gives 0 or less
                            // are refused as well.
                            if (mGLLogic.getDayOf(mChild.getBirthday(), tmpDate) <= 0) {
                                toastShort(R.string.calendar_err_date);
                            } else {
                                // mCalendar is left unchanged, so the upper bound stays the same
                                // on later picks.
                                mRecordDate = tmpDate;
                                mRecordDateTv.setText(WinDateUtil.getChineDate(c.getTime()));
                            }
                        }
                    }
                    preDate = now;
                }
            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH));
        }
        mDateDialog.show();
    }

    /**
     * Return to select a picture handler
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any cancelled or failed result restores mPicPath to the picture now shown, including
            // after a camera launch that had already changed it.
            if (resultCode != RESULT_OK) {
                mPicPath = prePicPath;
            } else if (requestCode == IMAGE_CODE) {
                // The album result is a content URI; its file path is read from the DATA column of
                // the first row.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {
                    MediaStore.Images.Media.DATA
                };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null,
                        null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String srcPath = cursor.getString(columnIndex);
                cursor.close();
                File srcFile = new File(srcPath);
                String fileName = srcFile.getName();
                // The extension runs from the last dot; a name without one makes substring throw,
                // which the catch below absorbs, leaving the picture unchanged.
                String dix = fileName.substring(fileName.lastIndexOf("."));
                // Copying gives a timestamped file under GROWTHLOG_PIC_DIR that setPic and
                // onDestroy may later delete without touching the gallery's source file.
                File destFile = new File(CalendarConstants.GROWTHLOG_PIC_DIR
                        + System.currentTimeMillis() + dix);
                FileInputStream fis = new FileInputStream(srcFile);
                long size = fis.available();
                fis.close();
                if (!StorageManager.isSpaceAvailable(destFile.getParent(), size)) {
                    toastShort(R.string.calendar_no_space_available);
                } else {
                    Utils.copy(srcFile, destFile);
                    setPic(destFile);
                }
            } else if (requestCode == CAPTURE_CODE) {
                // The camera wrote to the mPicPath chosen before launch.
                setPic(new File(mPicPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPic(File src) {
        Bitmap oldBitmap = mBitmap;
        // Scales the file to mPicIv's measured size; the previous bitmap is recycled only after
        // the view holds its replacement.
        mBitmap = ImageTools.loadBitmapFromFile(src, mPicIv.getMeasuredWidth(),
                mPicIv.getMeasuredHeight());
        mPicIv.setImageBitmap(mBitmap);
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
        // A picture chosen earlier on this screen is deleted once replaced; the initial picture is
        // kept because the stored log may still name it.
        if (!StringUtils.isBlank(prePicPath) && !prePicPath.equals(initPicPath)) {
            File file = new File(prePicPath);
            file.delete();
        }
        // prePicPath and mPicPath always end up naming the file now shown. For an album pick,
        // mPicPath never holds the gallery source path.
        prePicPath = mPicPath = src.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        // Editing an entry with picture A and choosing B deletes B when leaving unsaved, and
        // deletes A after a save.
        if (!mSaved) {
            if (mPicPath != null && !mPicPath.equals(initPicPath)) {
                File file = new File(mPicPath);
                file.delete();
            }
        } else {
            if (initPicPath != null && !initPicPath.equals(mPicPath)) {
                File file = new File(initPicPath);
                file.delete();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        switch (keyCode) {
            // Back is consumed here and routed through NaviEngine, so super.onKeyDown never sees
            // it.
            case KeyEvent.KEYCODE_BACK:
                NaviEngine.doJumpBack(this);
                return true;
            default:
                break;
        }
        if (res) {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

}
