/*
 * Draws a baby growth chart: a left ruler column of height marks, a tiled ground strip along the
 * bottom, and a band for the standard height range at the baby's age. Over these it draws a baby
 * image scaled to the recorded height, or a placeholder image with prompt text when height or all
 * data is missing. The setters store values and set the mNeedFresh dirty flag. onDraw repaints an
 * offscreen bitmap only while that flag is set, then copies the bitmap to the screen on every
 * call. setDate also interpolates the standard height and weight range between monthly
 * StandardInfo entries. release recycles the bitmaps the view holds.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.model.StandardInfo;

public class GrowthTreeView extends View {

    private static final String TAG = GrowthTreeView.class.getSimpleName();

    private static final int COLOR_LEFT_BG = Color.parseColor("#F9F9F9");
    private static final int COLOR_DASH_LINE = Color.parseColor("#E3E3E3");//虚线
    private static final int COLOR_LEFT_TXT = Color.parseColor("#888888");//左边数字
    private static final int COLOR_LEFT_TOP_TXT_BG = Color.parseColor("#EBEBEB");//单位"cm"背景色
    private static final int COLOR_TOP_TXT_1 = Color.parseColor("#B6B6B6");//第1行提示文字
    private static final int COLOR_TOP_TXT_2 = Color.parseColor("#83EA51");//第2行提示文字
    private static final int COLOR_REAL_LINE = Color.parseColor("#7BC044");//实时的实际身高实线
    private static final int COLOR_STANDER_BG = Color.parseColor("#99ECF6F9");//标准区域
    private static final int COLOR_STANDER_TIPS_TXT = Color.parseColor("#8FB8C4");//标准区域的提示文字

    /**
     * Text sizes in pixels, converted from sp in init.
     */
    private int sizeLeftTxt;
    private int sizeTopTxt;
    private int sizeBabyInfoTxt;
    private int sizeStanderTipsTxt;
    private int sizeRealHeightTxt;

    /**
     * One Paint is shared by every drawing step, and each step sets its own color, size, style and
     * path effect, so settings left by one step carry into the next unless reset.
     */
    protected Paint mPaint;

    protected int mViewWidth;
    protected int mViewHeight;

    /**
     * Height axis in cm: the chart spans mMinHeightForBaby to mMaxHeightForBaby in steps of
     * mHeightUnit, set in init to 20, 110 and 10.
     */
    protected int mMinHeightForBaby;
    protected int mMaxHeightForBaby;
    protected int mHeightUnit;

    /**
     * mHeightChannged asks drawBabyAndstature to rebuild the scaled baby image; mNeedFresh asks
     * onDraw to repaint the offscreen bitmap and is cleared once that repaint finishes.
     */
    protected boolean mHeightChannged;
    protected boolean mNeedFresh;

    /**
     * Number of ruler rows, derived in init; with 20..110 in steps of 10 it is 9.
     */
    private int rowsCount = 0;
    /**
     * Offscreen canvas and its bitmap, created in initViewSize; onDraw paints into them only when
     * mNeedFresh is set.
     */
    private Canvas mLocalCanvas;
    private Bitmap mDrawBitmap;

    private float mBabyWeight;
    private float mBabyHeight;
    private String mBirthday;
    private String mDate;

    private boolean mIsBoy;

    /**
     * Standard values keyed by month; init fills keys 0 to 12.
     */
    private HashMap<Integer, StandardInfo> mStandardInfos;

    /**
     * Standard range for the current age, interpolated by setInfoScope and shown as the band and
     * in the info text.
     */
    private float mMaxHeight;
    private float mMinHeight;
    private float mMaxWeight;
    private float mMinWeight;

    /**
     * Width in raw pixels of the left ruler column.
     */
    private int mLeftWidth;
    /**
     * Holds the ground image as decoded in init, without scaling; drawBottomScaledBitmap tiles it
     * across the width and its height fixes where the chart area ends.
     */
    private Bitmap mBottomScaledBitmap;
    /**
     * Baby image scaled to the current height and cached across repaints; mBabyBitmap is its
     * decoded source, recycled once a separate scaled copy exists.
     */
    private Bitmap mBabyScaledBitmap;
    /**
     * Placeholder source and its scaled copy, handled the same way as the baby pair.
     */
    private Bitmap mNoDataBitmap;
    private Bitmap mNoDataScaledBitmap;
    private Bitmap mBabyBitmap;
    /**
     * Pixels of the ground strip that the chart area overlaps; every restHeight adds it back, and
     * getBottomHeight subtracts it.
     */
    protected int mSmallGrassHeight;

    public GrowthTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors run init, so every field used in drawing is set before the first
        // onDraw.
        init();
    }

    public GrowthTreeView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("UseSparseArrays")
    public void init() {

        sizeLeftTxt = AppUtils.sp2px(getContext(), 10);
        sizeTopTxt = AppUtils.sp2px(getContext(), 14);
        sizeBabyInfoTxt = AppUtils.sp2px(getContext(), 11);
        sizeStanderTipsTxt = AppUtils.sp2px(getContext(), 10);
        sizeRealHeightTxt = AppUtils.sp2px(getContext(), 10);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mIsBoy = true;
        mStandardInfos = new HashMap<Integer, StandardInfo>();
        // Entries 0 to 12 inclusive; setInfoScope reads the age month and the month before it, so
        // an age month above 12 finds no entry and leaves the previous range unchanged.
        for (int i = 0; i <= 12; i++) {
            StandardInfo info = new StandardInfo(i);
            mStandardInfos.put(i, info);
        }
        mMinHeightForBaby = 20;
        mMaxHeightForBaby = 110;
        mHeightUnit = 10;

        //初始化数值
        mNeedFresh = true;
        mHeightChannged = false;
        mLeftWidth = 60;

        // (110 - 20) / 10 = 9; drawBackGround and getEmptyBayHeight divide by this value, so the
        // axis settings must keep it above zero.
        rowsCount = (mMaxHeightForBaby - mMinHeightForBaby) / mHeightUnit;

        // Decoded once here; release recycles it and nothing decodes it again.
        mBottomScaledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_cldr_growth_tree_bottom);
        mSmallGrassHeight = 35;
    }

    /**
     * Only a different value marks the view dirty; weight only affects the info text, so the baby
     * image is not rescaled.
     */
    public void setBabyWeight(float babyweight) {
        if (mBabyWeight != babyweight) {
            mBabyWeight = babyweight;
            mNeedFresh = true;
        }
    }

    /**
     * A new height also sets mHeightChannged, because the baby image size depends on it.
     */
    public void setBabyHeight(float babyheight) {
        if (mBabyHeight != babyheight) {
            mBabyHeight = babyheight;
            mNeedFresh = true;
            mHeightChannged = true;
        }
    }

    /**
     * A null gender counts as a boy; otherwise only "1" means boy. A null birthday falls back to a
     * fixed date. Only a change of birthday, date or gender flags a redraw.
     */
    public void setDate(String birthday, String date, String gender) {
        // mDate starts null, so the first call always marks the view dirty.
        if (mDate == null || !mDate.equals(date)) {
            mNeedFresh = true;
            mDate = date;
        }
        String oldBirthday = mBirthday;
        mBirthday = birthday;
        if (mBirthday == null) {
            mBirthday = "2013-05-04";
        }
        if (!mBirthday.equals(oldBirthday)) {
            mNeedFresh = true;
        }

        boolean isboy = true;
        if (gender != null) {
            isboy = gender.equals("1");
        }

        if (isboy != mIsBoy) {
            mIsBoy = isboy;
            mNeedFresh = true;
        }
        // Age in days between birthday and date; setInfoScope runs on every call, even when
        // nothing changed.
        int daysOf = GrowthLogLogic.getInstance().getDayOf(mBirthday, date);

        setInfoScope(daysOf);
    }

    /**
     * Interpolates the standard range between the entry for the month before the age month (info1)
     * and the age month itself (info2). At age month 0 both are entry 0 and x stays 0, so the
     * values are entry 0's. Otherwise x is a day count and the range is scaled over a fixed 30
     * days; for example, x = 15 gives the midpoint of the two months' values.
     */
    private void setInfoScope(int daysOf) {

        // 根据婴儿的出生日期和当前日期计算出当前日期和出生日期直接相差的月数即AgeMonth
        int dayOfMonth = GrowthLogLogic.getInstance().getAgeMonthByNatur(mBirthday, daysOf);
        StandardInfo info1;
        if (dayOfMonth == 0) {
            info1 = mStandardInfos.get(dayOfMonth);
        } else {
            info1 = mStandardInfos.get(dayOfMonth - 1);
        }
        StandardInfo info2 = mStandardInfos.get(dayOfMonth);

        if (info1 == null || info2 == null) {
            return;
        }

        //计算X的值
        float x = 0f;
        if (dayOfMonth > 0) {
            try {
                Calendar c = Calendar.getInstance();

                // 计算当前日期距上一个整月的天数
                c.setTime(WinDateUtil.stringtoDate(mBirthday, "yyyy-MM-dd"));
                Calendar c1 = WinDateUtil.cloneCalendar(c);
                c1.add(Calendar.MONTH, dayOfMonth - 1);
                // x is the distance in days between daysOf and the span from the birthday to the
                // birthday plus (dayOfMonth - 1) months; for example, daysOf 45 against a 31-day
                // span gives x = 14.
                x = Math.abs(daysOf - WinDateUtil.daysBetween(c.getTime(), c1.getTime()));
            } catch (ParseException e) {
                // If the birthday cannot be parsed, x falls back to 0, which yields info1's
                // values.
                Log.e(TAG, e.getMessage());
                x = 0f;
            }
        }
        float x1 = 0f, x2 = 30f;// x1 x2 仅作为 算器中的固定值，算前后一个月的比例
        float y1 = 0f, y2 = 0f;

        // Gender only chooses the getter family; all four values use the same x.
        if (mIsBoy) {
            // 此处容易 误解，注意命名规律
            y1 = info1.getBoysMaxHeight();
            y2 = info2.getBoysMaxHeight();
            mMaxHeight = getYValueByX(x1, y1, x2, y2, x);

            y1 = info1.getBoysMinHeight();
            y2 = info2.getBoysMinHeight();
            mMinHeight = getYValueByX(x1, y1, x2, y2, x);

            y1 = info1.getBoysMaxWeight();
            y2 = info2.getBoysMaxWeight();
            mMaxWeight = getYValueByX(x1, y1, x2, y2, x);

            y1 = info1.getBoysMinWeight();
            y2 = info2.getBoysMinWeight();
            mMinWeight = getYValueByX(x1, y1, x2, y2, x);
        } else {
            y1 = info1.getGirlsMaxHeight();
            y2 = info2.getGirlsMaxHeight();
            mMaxHeight = getYValueByX(x1, y1, x2, y2, x);

            y1 = info1.getGirlsMinHeight();
            y2 = info2.getGirlsMinHeight();
            mMinHeight = getYValueByX(x1, y1, x2, y2, x);

            y1 = info1.getGirlsMaxWeight();
            y2 = info2.getGirlsMaxWeight();
            mMaxWeight = getYValueByX(x1, y1, x2, y2, x);

            y1 = info1.getGirlsMinWeight();
            y2 = info2.getGirlsMinWeight();
            mMinWeight = getYValueByX(x1, y1, x2, y2, x);

        }
    }

    /**
     * Straight line through (x1, y1) and (x2, y2); for example, x1 0, y1 60, x2 30, y2 63 and x 10
     * give 60 + 3 * 10 / 30 = 61.
     */
    private float getYValueByX(float x1, float y1, float x2, float y2, float x) {
        float y = y1 + (y2 - y1) * (x - x1) / (x2 - x1);
        return y;
    }

    /**
     * Changes the existing layout params in place, so the view must already have params, or
     * getLayoutParams returns null and this throws.
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams para;
        para = getLayoutParams();
        para.height = height;
        para.width = width;
        setLayoutParams(para);
    }

    /**
     * 先在一个画布上绘出背景
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Runs first so sizes are current; it may recreate the offscreen bitmap and set both dirty
        // flags.
        initViewSize();

        // Later steps paint over earlier ones: white fill, ruler and band, ground, then
        // foreground. Without height or weight, a centered placeholder is drawn. With weight only,
        // the info text is drawn with the placeholder to its left. With a height, the info text is
        // drawn with the baby figure.
        if (mNeedFresh) {
            mLocalCanvas.drawColor(Color.WHITE);
            drawBackGround(mLocalCanvas);
            drawBottomScaledBitmap(mLocalCanvas);

            if (mBabyHeight <= 0 && mBabyWeight <= 0) {
                drawNoDataScaledBitmap(mLocalCanvas);
            } else {
                int right = drawInfoTxt(mLocalCanvas);
                if (mBabyHeight <= 0) {
                    drawNoHeightScaledBitmap(mLocalCanvas, right);
                } else {
                    drawBabyAndstature(mLocalCanvas, right);
                }
            }
            // Until a setter or a resize sets the flag again, later frames only copy the cached
            // bitmap.
            mNeedFresh = false;
        }

        canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
    }

    /**
     * Expects mDate as three dash-separated numbers in year, month, day order; a blank date gives
     * false, and a non-numeric part throws NumberFormatException.
     */
    private boolean isToday() {
        boolean result = false;
        if (!StringUtils.isBlank(mDate)) {
            Calendar now = Calendar.getInstance();
            // Starting from a copy of now keeps the time-of-day fields, so only the date fields
            // differ from now.
            Calendar tmp = WinDateUtil.cloneCalendar(now);
            String[] date =mDate.split("-");
            tmp.set(Calendar.YEAR,Integer.parseInt(date[0]));
            tmp.set(Calendar.MONTH,Integer.parseInt(date[1])-1);
            tmp.set(Calendar.DATE,Integer.parseInt(date[2]));

            if(tmp.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && tmp.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                    && tmp.get(Calendar.DATE) == now.get(Calendar.DATE)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Callers only reach this with a non-blank mDate. A difference of 0 or 1 days yields the today
     * or yesterday label; any other value yields the date formatted by WinDateUtil.
     */
    private String getRecordDate() {
        Calendar now = Calendar.getInstance();
        Calendar tmp = WinDateUtil.cloneCalendar(now);
        String[] date = mDate.split("-");
        tmp.set(Calendar.YEAR,Integer.parseInt(date[0]));
        tmp.set(Calendar.MONTH,Integer.parseInt(date[1])-1);
        tmp.set(Calendar.DATE,Integer.parseInt(date[2]));

        int days = (int) WinDateUtil.dayDiff(tmp.getTime(), now.getTime());
        if (days == 0)
            return getString(R.string.calendar_today);
        else if (days == 1)
            return getString(R.string.calendar_yestday);
        else
            return WinDateUtil.getChineseDate(tmp.getTime());
    }

    /**
     * Measures the date, height and weight lines and keeps the widest bounds. It right-aligns the
     * block 15 px from the right edge and stacks it upward from above the ground: date, then
     * weight, then height. The returned left x lets callers place a placeholder image beside the
     * block.
     */
    private int drawInfoTxt(Canvas canvas) {
        mPaint.setTextSize(sizeBabyInfoTxt);
        Rect textRect = new Rect();
        String dateTxt = "";
        if (!StringUtils.isBlank(mDate)) {
            dateTxt = getString(R.string.calender_last_update_date, getRecordDate());
            mPaint.getTextBounds(dateTxt, 0, dateTxt.length(), textRect);
        }

        String heightTxt;
        if (mBabyHeight > 0) {
            heightTxt = getString(R.string.calender_baby_height_full, mBabyHeight, mMinHeight, mMaxHeight);
        } else {
            // A missing value is shown as "? " in the same format, while the standard range is
            // still shown.
            heightTxt = getString(R.string.calender_baby_height_full, "? ", mMinHeight, mMaxHeight);
        }

        Rect tmp = new Rect();
        mPaint.getTextBounds(heightTxt, 0, heightTxt.length(), tmp);
        // Only the widest line's bounds are kept, and their height serves as the line step for all
        // three lines.
        if (tmp.right - tmp.left > textRect.right - textRect.left) {
            textRect = tmp;
        }

        String weightTxt;
        if (mBabyWeight > 0) {
            weightTxt = getString(R.string.calender_baby_weight_full, mBabyWeight, mMinWeight, mMaxWeight);
        } else {
            weightTxt = getString(R.string.calender_baby_weight_full, "? ", mMinWeight, mMaxWeight);
        }
        Rect tmp1 = new Rect();
        mPaint.getTextBounds(weightTxt, 0, weightTxt.length(), tmp1);
        if (tmp1.right - tmp1.left > textRect.right - textRect.left) {
            textRect = tmp1;
        }

        // For example, a view 720 wide and a widest line of 300 give x = 405.
        int textStartX = mViewWidth - (textRect.right - textRect.left) - 15;
        int textHeight = textRect.bottom - textRect.top;
        // For example, a view 800 high, a ground image 200 high and text 20 high give a date
        // baseline of 800 - 20 - 200 + 10 = 590.
        int textStartY = mViewHeight - textHeight - mBottomScaledBitmap.getHeight() + 10;
        if (!StringUtils.isBlank(mDate)) {
            mPaint.setColor(Color.parseColor("#cccccc"));
            canvas.drawText(dateTxt, textStartX, textStartY, mPaint);
        }

        mPaint.setColor(Color.parseColor("#666666"));

        if (!StringUtils.isBlank(weightTxt)) {
            // Each line moves up by the text height plus 10 px, and the date slot is kept even
            // when no date is drawn.
            textStartY = textStartY - textHeight - 10;
            canvas.drawText(weightTxt, textStartX, textStartY, mPaint);
        }
        if (!StringUtils.isBlank(heightTxt)) {
            textStartY = textStartY - textHeight - 10;
            canvas.drawText(heightTxt, textStartX, textStartY, mPaint);
        }
        return textStartX;
    }

    /**
     * Six rows' worth of the given height, multiplied before dividing; for example, 540 * 6 / 9 =
     * 360.
     */
    private int getEmptyBayHeight(int height) {
        return height * 6 / rowsCount;
    }

    private void drawNoDataScaledBitmap(Canvas canvas) {
        if (mBottomScaledBitmap != null) {
            // Chart area above the ground plus the overlap; for example, 800 - 200 + 35 = 635.
            int restHeight = mViewHeight - mBottomScaledBitmap.getHeight() + mSmallGrassHeight;
            int bitmapHeight = getEmptyBayHeight(restHeight);

            // Decoded lazily. Once a separate scaled copy exists, the source is recycled and
            // nulled, so the next repaint decodes it again.
            if (mNoDataBitmap == null) {
                mNoDataBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_cldr_growth_tree_nodata);
            }

            if (mNoDataBitmap != null) {
                if (mNoDataBitmap.getHeight() == bitmapHeight) {
                    mNoDataScaledBitmap = mNoDataBitmap;
                } else {
                    // Keeps the aspect ratio; for example, a 400 px high source scaled to 360
                    // gives a factor of 0.9, so a 300 px width becomes 270.
                    float scal = (float) bitmapHeight / mNoDataBitmap.getHeight();
                    int width = (int) (mNoDataBitmap.getWidth() * scal);
                    mNoDataScaledBitmap = Bitmap.createScaledBitmap(mNoDataBitmap, width, bitmapHeight, false);
                }
            }

            // Compared by identity: when no scaled copy was needed, the source is the bitmap being
            // drawn and is kept.
            if (mNoDataBitmap != null && mNoDataScaledBitmap != mNoDataBitmap) {
                mNoDataBitmap.recycle();
                mNoDataBitmap = null;
            }

            // Horizontally centered, with its bottom edge at the bottom of the chart area.
            canvas.drawBitmap(mNoDataScaledBitmap, (mViewWidth - mNoDataScaledBitmap.getWidth()) / 2, restHeight - bitmapHeight, mPaint);

            //提示文字
            mPaint.setTextSize(sizeTopTxt);
            String txt = getString(R.string.calendar_growth_quick_add);
            Rect txtRect = new Rect();
            mPaint.getTextBounds(txt, 0, txt.length(), txtRect);
            // The green quick-add prompt sits 10 px above the image, and the grey no-record line
            // sits another text height plus 10 px above that.
            int txtY = restHeight - (txtRect.bottom - txtRect.top) - bitmapHeight - 10;
            int txtX = (mViewWidth - txtRect.right - txtRect.left) / 2;
            mPaint.setColor(COLOR_TOP_TXT_2);
            canvas.drawText(txt, txtX, txtY, mPaint);

            txt = getString(R.string.calendar_growth_no_record);
            mPaint.getTextBounds(txt, 0, txt.length(), txtRect);
            txtY = txtY - (txtRect.bottom - txtRect.top) - 10;
            txtX = (mViewWidth - txtRect.right - txtRect.left) / 2;
            mPaint.setColor(COLOR_TOP_TXT_1);
            canvas.drawText(txt, txtX, txtY, mPaint);
        }
    }

    /**
     * Sizes the placeholder like drawNoDataScaledBitmap, but puts it 30 px left of the info text
     * block. Prompts above the image are drawn only for today's date; other dates get the top
     * banner from drawNoTodayTxt.
     */
    private void drawNoHeightScaledBitmap(Canvas canvas, int right) {
        if (mBottomScaledBitmap != null) {
            int restHeight = mViewHeight - mBottomScaledBitmap.getHeight() + mSmallGrassHeight;
            int bitmapHeight = getEmptyBayHeight(restHeight);

            if (mNoDataBitmap == null) {
                mNoDataBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_cldr_growth_tree_nodata);
            }
            if (mNoDataBitmap != null) {
                if (mNoDataBitmap.getHeight() == bitmapHeight) {
                    mNoDataScaledBitmap = mNoDataBitmap;
                } else {
                    float scal = (float) bitmapHeight / mNoDataBitmap.getHeight();
                    int width = (int) (mNoDataBitmap.getWidth() * scal);

                    mNoDataScaledBitmap = Bitmap.createScaledBitmap(mNoDataBitmap, width, bitmapHeight, false);
                }
            }

            if (mNoDataBitmap != null && mNoDataScaledBitmap != mNoDataBitmap) {
                mNoDataBitmap.recycle();
                mNoDataBitmap = null;
            }

            canvas.drawBitmap(mNoDataScaledBitmap, right - mNoDataScaledBitmap.getWidth() - 30, restHeight - bitmapHeight, mPaint);

            if (isToday()) {
                //提示文字
                mPaint.setTextSize(sizeTopTxt);
                String txt = getString(R.string.calendar_growth_quick_add);
                Rect txtRect = new Rect();
                mPaint.getTextBounds(txt, 0, txt.length(), txtRect);
                int txtY = restHeight - (txtRect.bottom - txtRect.top) - bitmapHeight - 10;
                int txtX = (mViewWidth - txtRect.right - txtRect.left) / 2;
                mPaint.setColor(COLOR_TOP_TXT_2);
                canvas.drawText(txt, txtX, txtY, mPaint);

                txt = getString(R.string.calendar_growth_no_height);
                mPaint.getTextBounds(txt, 0, txt.length(), txtRect);
                txtY = txtY - (txtRect.bottom - txtRect.top) - 10;
                txtX = (mViewWidth - txtRect.right - txtRect.left) / 2;
                mPaint.setColor(COLOR_TOP_TXT_1);
                canvas.drawText(txt, txtX, txtY, mPaint);
            } else {
                drawNoTodayTxt(canvas);
            }
        }
    }

    /**
     * Draws two lines near the top edge: first the grey no-record notice, then the green quick-add
     * prompt below it.
     */
    private void drawNoTodayTxt(Canvas canvas) {
        //提示文字
        mPaint.setTextSize(sizeTopTxt);
        String txt = getString(R.string.calendar_growth_today_no_record);
        Rect txtRect = new Rect();
        mPaint.getTextBounds(txt, 0, txt.length(), txtRect);

        int txtY = (txtRect.bottom - txtRect.top) + 10;

        int txtX = (mViewWidth - txtRect.right - txtRect.left) / 2;
        mPaint.setColor(COLOR_TOP_TXT_1);
        canvas.drawText(txt, txtX, txtY, mPaint);

        txt = getString(R.string.calendar_growth_quick_add);
        mPaint.getTextBounds(txt, 0, txt.length(), txtRect);
        txtY += (txtRect.bottom - txtRect.top) + 10;
        txtX = (mViewWidth - txtRect.right - txtRect.left) / 2;
        mPaint.setColor(COLOR_TOP_TXT_2);
        canvas.drawText(txt, txtX, txtY, mPaint);
    }

    /**
     * Tiles the ground image from the left; count is a ceiling division, so for example width 720
     * with a 250 px tile gives (720 + 249) / 250 = 3 tiles, the last one cut off by the edge.
     */
    private void drawBottomScaledBitmap(Canvas canvas) {
        if (mBottomScaledBitmap != null) {
            int top = mViewHeight - mBottomScaledBitmap.getHeight();
            int count = (mViewWidth + mBottomScaledBitmap.getWidth() - 1) / mBottomScaledBitmap.getWidth();
            for (int idx = 0; idx < count; idx++) {
                 canvas.drawBitmap(mBottomScaledBitmap, mBottomScaledBitmap.getWidth() * idx, top, mPaint);
            }
        }
    }

    /**
     * Paints the ruler column, dashed row lines and labels, and, when a height is set, the
     * standard band with its caption.
     */
    private void drawBackGround(Canvas canvas) {
        if (mBottomScaledBitmap != null) {
            int restHeight = mViewHeight - mBottomScaledBitmap.getHeight() + mSmallGrassHeight;
            mPaint.setColor(COLOR_LEFT_BG);
            Rect leftRect = new Rect(0, 0, mLeftWidth, restHeight);
            canvas.drawRect(leftRect, mPaint);

            // Integer division; for example, 635 / 9 gives 70 px rows, leaving a 5 px remainder at
            // the bottom.
            int rowHeight = restHeight / rowsCount;
            boolean hasBabyHeight = mBabyHeight > 0;
            int startYoffset = 0;
            mPaint.setStrokeWidth(1);
            DashPathEffect effect = new DashPathEffect(new float[]{1, 3, 1, 3}, 1);
            // The path accumulates segments, so each drawPath call strokes every row added so far.
            Path path = new Path();
            for (int i = 0; i < rowsCount; i++) {
                int startY = startYoffset + i * rowHeight;

                if (i > 0) {
                    mPaint.setColor(COLOR_DASH_LINE);
                    mPaint.setStyle(Paint.Style.STROKE);

                    path.moveTo(0, startY);
                    // Lines cross the whole chart only when a height is recorded; otherwise they
                    // stay inside the ruler column.
                    if (hasBabyHeight) {
                        path.lineTo(mViewWidth, startY);
                    } else {
                        path.lineTo(mLeftWidth, startY);
                    }
                    mPaint.setPathEffect(effect);

                    canvas.drawPath(path, mPaint);
                }

                String text = null;
                // Row 0 is a grey header showing "cm". Other rows show 110 - 10 * i, only when a
                // height is recorded, so row 1 reads 100 and row 8 reads 30. This matches where
                // getYFromValue places those values, up to integer rounding.
                if (i == 0) {
                    text = "cm";
                    mPaint.setColor(COLOR_LEFT_TOP_TXT_BG);
                    Rect tmp = new Rect(0, 0, mLeftWidth, rowHeight);
                    canvas.drawRect(tmp, mPaint);
                } else if (hasBabyHeight) {
                    text = String.valueOf(mMaxHeightForBaby - mHeightUnit * i);
                }

                if (text != null) {
                    mPaint.setTextSize(sizeLeftTxt);
                    mPaint.setStyle(Paint.Style.FILL);
                    // Clears the stroke style and dash effect left from the line drawing before
                    // drawing text.
                    mPaint.setPathEffect(null);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    Rect textRect = new Rect();
                    mPaint.getTextBounds(text, 0, text.length(), textRect);
                    int textStartY = textRect.bottom - textRect.top + startY + startYoffset + 5;
                    mPaint.setColor(COLOR_LEFT_TXT);
                    canvas.drawText(text, (mLeftWidth - textRect.right - textRect.left) / 2, textStartY, mPaint);
                }
            }

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);

            // The band spans the full width between the interpolated min and max heights, and its
            // caption is right-aligned just below the band.
            if (hasBabyHeight) {
                mPaint.setColor(COLOR_STANDER_BG);
                float rectTop = getYFromValue(mMaxHeight);//mMaxHeight的 y坐标轴的值
                float rectBottom = getYFromValue(mMinHeight);//mMinHeigh的 y坐标轴的值

                RectF rect = new RectF(0, rectTop, mViewWidth, rectBottom);
                canvas.drawRect(rect, mPaint); //绘制 mMinHeight与mMaxHeight之间的区域（上下背景）

                String txt = getString(R.string.calendar_growth_tree_tips);
                mPaint.setTextSize(sizeStanderTipsTxt);
                mPaint.setColor(COLOR_STANDER_TIPS_TXT);
                Rect tmp = new Rect();
                mPaint.getTextBounds(txt, 0, txt.length(), tmp);
                canvas.drawText(txt, mViewWidth - (tmp.right - tmp.left) - 5, tmp.bottom - tmp.top + rectBottom, mPaint);//绘制"标准区域(文字)"
            }

            // Restores full opacity after the translucent band color.
            mPaint.setAlpha(255);
        }
    }

    /**
     * Maps cm linearly into the chart area, with 20 at its bottom and 110 at y 0. For example,
     * restHeight 630 and value 65 give 45 * 630 / 90 = 315, so y = 315. Values outside the axis
     * land outside the area.
     */
    public float getYFromValue(float yvalue) {
        float restHeight = mViewHeight - mBottomScaledBitmap.getHeight() + mSmallGrassHeight;
        float ypixel = (yvalue - mMinHeightForBaby) * restHeight / (mMaxHeightForBaby - mMinHeightForBaby);
        return restHeight - ypixel;
    }

    /**
     * Scales the baby image so its top lands where getYFromValue puts the height, with its bottom
     * on the chart floor. It then draws a green line from the ruler to past the image at that top
     * and labels it with the height value.
     */
    private void drawBabyAndstature(Canvas canvas, int right) {
        if (mBottomScaledBitmap != null) {
            float restHeight = mViewHeight - mBottomScaledBitmap.getHeight() + mSmallGrassHeight;
            // A height change, or a change of view size, discards the cached image.
            if (mHeightChannged) {
                recycleBitmap(mBabyScaledBitmap);
                mBabyScaledBitmap = null;
                mHeightChannged = false;
            }

            if (mBabyScaledBitmap == null) {
                if (mBabyBitmap == null) {
                    mBabyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_cldr_growth_tree_baby);
                }
                if (mBabyBitmap != null) {
                    float tmpBabyHeight = mBabyHeight;
                    // Heights above the axis maximum are drawn at the maximum, while the label
                    // still shows the real value.
                    if (tmpBabyHeight > mMaxHeightForBaby) {
                        tmpBabyHeight = mMaxHeightForBaby;
                    }
                    // For example, restHeight 630 and height 74 give 54 * 630 / 90 = 378 px; a
                    // height at or below 20 gives zero or less, raised to 1 px below.
                    float scaledHeight = (tmpBabyHeight - mMinHeightForBaby) * restHeight / (mMaxHeightForBaby - mMinHeightForBaby);
                    float scaledWidth = mBabyBitmap.getWidth() * scaledHeight / mBabyBitmap.getHeight();
                    // Compares a float against an int height; the source is reused only on an
                    // exact match.
                    if (scaledHeight == mBabyBitmap.getHeight()) {
                        mBabyScaledBitmap = mBabyBitmap;
                    } else {
                        int width = (int) scaledWidth;
                        if (width <= 0) {
                            width = 1;
                        }
                        int height = (int) scaledHeight;
                        if (height <= 0) {
                            height = 1;
                        }
                        mBabyScaledBitmap = Bitmap.createScaledBitmap(mBabyBitmap, width, height, false);
                    }
                }
            }

            if (mBabyBitmap != null && mBabyScaledBitmap != mBabyBitmap) {
                mBabyBitmap.recycle();
                mBabyBitmap = null;
            }

            // Equals restHeight minus the image height, so the image's bottom sits on the chart
            // floor.
            int top = mViewHeight - mBottomScaledBitmap.getHeight() - mBabyScaledBitmap.getHeight() + mSmallGrassHeight;
            canvas.drawBitmap(mBabyScaledBitmap, mLeftWidth + 10, top, mPaint);

            int lineStopX = mLeftWidth + 10 + mBabyScaledBitmap.getWidth() + 10;
            mPaint.setColor(COLOR_REAL_LINE);
            canvas.drawLine(mLeftWidth, top, lineStopX, top, mPaint);

            String txt = String.valueOf(mBabyHeight);
            mPaint.setTextSize(sizeRealHeightTxt);
            Rect rect = new Rect();
            mPaint.getTextBounds(txt, 0, txt.length(), rect);
            int txtY = top + (rect.bottom - rect.top) / 2;

            // Keeps the label baseline at least 15 px down, so a figure reaching the top edge
            // still shows its value.
            txtY = txtY <= 15 ? 15 : txtY;
            canvas.drawText(txt, lineStopX + 5, txtY, mPaint);

            // Past dates also get the top banner.
            if (!isToday()) {
                drawNoTodayTxt(canvas);
            }


        }
    }

    private void initViewSize() {
        // Read on every onDraw, so sizes follow the latest layout.
        mViewWidth = getWidth();
        mViewHeight = getHeight();

        // The offscreen bitmap is created at the first measured size and reused; it is rebuilt
        // if the view is later resized. createBitmap throws if either size is zero, so
        // onDraw must only run after layout.
        if (mDrawBitmap == null || mDrawBitmap.getWidth() != mViewWidth || mDrawBitmap.getHeight() != mViewHeight) {
            recycleBitmap(mDrawBitmap);
            mDrawBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
            mLocalCanvas = new Canvas(mDrawBitmap);
            // A new bitmap is blank, so both flags are set to force a full repaint and a rescaled
            // baby image.
            mNeedFresh = true;
            mHeightChannged = true;
        }
    }

    /**
     * Height of the ground strip below the chart area, or 100 when no ground image is loaded.
     */
    public int getBottomHeight() {
        int height;
        if (mBottomScaledBitmap != null)
            height = mBottomScaledBitmap.getHeight() - mSmallGrassHeight;
        else
            height = 100;
        return height;
    }

    /**
     * recycleBitmap skips null and recycled bitmaps, so repeated calls do nothing further.
     */
    public void release() {
        recycleBitmap(mBottomScaledBitmap);
        recycleBitmap(mBabyScaledBitmap);
        recycleBitmap(mBabyBitmap);
        recycleBitmap(mDrawBitmap);
        recycleBitmap(mNoDataScaledBitmap);
        recycleBitmap(mNoDataBitmap);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private String getString(int resid) {
        return getContext().getString(resid);
    }

    /**
     * Formats the resource string with the given arguments through the context.
     */
    private String getString(int resid, Object... formatArgs) {
        return getContext().getString(resid, formatArgs);
    }
}
