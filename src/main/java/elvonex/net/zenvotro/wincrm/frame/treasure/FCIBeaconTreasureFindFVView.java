/*
 * Builds a treasure-hunt screen that lists nearby beacons and spins a radar image faster as the
 * nearest beacon gets closer. onCreate enables Bluetooth, starts the beacon manager with a
 * listener, inflates the layout and loads the asset backgrounds. The screen has two modes: the
 * index panel with a start button, and the find panel with the rotating radar; the start button
 * and the back button switch between them. Every beacon event re-sorts the beacons, hands them to
 * the list adapter and, in find mode, adjusts the spin speed on the UI thread. The start button
 * unlocks at a fixed moment, checked in onResume and otherwise scheduled on a timer.
 */
package elvonex.net.zenvotro.wincrm.frame.treasure;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.zenvotro.winbeacon.sdk.BluetoothHelper;
import net.zenvotro.winbeacon.sdk.WinBeacon;
import net.zenvotro.winbeacon.sdk.WinBeaconListener;
import net.zenvotro.winbeacon.sdk.WinBeaconManager;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;
import elvonex.net.zenvotro.wincrm.frame.treasure.support.GetLayoutFrameLayout;
import elvonex.net.zenvotro.wincrm.frame.treasure.support.GetLayoutLinearLayout;
import elvonex.net.zenvotro.wincrm.frame.treasure.support.TreasureListAdapter;

public class FCIBeaconTreasureFindFVView extends ResourceDownloaderBaseFVViewv {

    public static final String TAG = FCIBeaconTreasureFindFVView.class.getSimpleName();

    /**
     * The rotate animation's duration is set to one of these three values, so a shorter value
     * makes each turn of the radar quicker.
     */
    public static final long ROTATE_ANIMATION_DURATION_VERY_NEAR = 2000l;

    public static final long ROTATE_ANIMATION_DURATION_SHORT = 4000l;

    public static final long ROTATE_ANIMATION_DURATION_LONG = 6000l;


    Activity mActivity;
    private View mTotalView;

    RelativeLayout mTreasureIndexpanel;
    GetLayoutFrameLayout mFindTreasurepanel;
    ScrollView mRaderContainer;
    GetLayoutLinearLayout mRadarView;
    LinearLayout mTreasureContainerView;
    Button mGotoFindTreasure;
    ListView mResultListView;

    Resources mResources;

    enum DisplayMode{
        Index, Find
    }

    DisplayMode mDisplayMode;

    WinBeaconManager mWinBeaconManager;

    TreasureListAdapter mTreasureListAdapter;

    Animation mRotateAnim;

    Handler mHandler;

    PowerManager.WakeLock mWakeLock;

    PowerManager pm;

    /**
     * A single timer lives as long as this object and is cancelled in onDestroy; a cancelled Timer
     * rejects new schedules, so initOpenBtnAndTimer must not run after onDestroy.
     */
    Timer mOpenFindTimer = new Timer();

    /**
     * Keeps the pending unlock task so that a later onResume can cancel it before scheduling a new
     * one.
     */
    OpenBtnTimerTask mOpenBtnTimerTask;

    GetLayoutFrameLayout.OnFrameLayoutListener mFrameOnLayoutListener = new GetLayoutFrameLayout.OnFrameLayoutListener() {
        @Override
        public void onLLayout(int l, int r, int t, int b) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mGotoFindTreasure.getLayoutParams();
            lp.topMargin = (int)((b - t) * 0.82f);
            mGotoFindTreasure.setLayoutParams(lp);
        }
    };

    View.OnClickListener mGotoFindTreasureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            change2FindTreasureMode();
        }
    };

    View.OnClickListener mBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            change2IndexPanel();
        }
    };

    /**
     * Before layout the radar and panel report zero sizes, so centring done in
     * setRadarViewAnimation is repeated here once real sizes exist, but only while in find mode.
     */
    GetLayoutLinearLayout.OnLayoutListener mOnLayoutListener = new GetLayoutLinearLayout.OnLayoutListener() {
        @Override
        public void onLayoutDone(int l, int r, int t, int b) {
            if( mDisplayMode == DisplayMode.Find) {
                setRadarViewAnimation();
            }
        }
    };

    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        mActivity = activity;

        mResources = activity.getResources();

        // Failures here are caught so the screen still builds. mWinBeaconManager may then be null,
        // which updateListView and onDestroy check for.
        try {
            try2OpenBlueTooth();
            mWinBeaconManager = WinBeaconManager.getInstance(mActivity);
            mWinBeaconManager.addScanListener(mWinBeaconListener);
            mWinBeaconManager.start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "启动搜索功能失败", Toast.LENGTH_LONG).show();
        }

        pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        // The lock is acquired in onResume and released in onPause, so each acquire is paired with
        // one release and the screen stays on, dimmed, only while visible.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, FCIBeaconTreasureFindFVView.class.getSimpleName());

        mTotalView = mInflater.inflate(R.layout.acvt_ibeacon_fc_1000_treasure_layout, null);
        mTitleBarView = (TitleBarView)mTotalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
        mTreasureIndexpanel = (RelativeLayout)mTotalView.findViewById(R.id.treasure_navi_index);

        mFindTreasurepanel = (GetLayoutFrameLayout) mTotalView.findViewById(R.id.treasure_navi_finding);

        mRaderContainer = (ScrollView)mTotalView.findViewById(R.id.treasure_navi_finding_rader_container);
        // Swallow touches so the user cannot scroll the radar; it is positioned in code
        mRaderContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mRadarView = (GetLayoutLinearLayout) mTotalView.findViewById(R.id.treasure_navi_finding_radar);
        mRadarView.setOnLayoutListener(mOnLayoutListener);
        mTreasureContainerView = (LinearLayout) mTotalView.findViewById(R.id.treasure_navi_finding_treasure_container);

        mGotoFindTreasure = (Button) mTotalView.findViewById(R.id.treasure_goto_find);
        mGotoFindTreasure.setOnClickListener(mGotoFindTreasureOnClickListener);

        mResultListView = (ListView)mTotalView.findViewById(R.id.treasure_navi_find_result_list);

        // Needs the find panel, index panel and radar views looked up above, because it sets their
        // backgrounds.
        loadImageAndSet();

        mTreasureListAdapter = new TreasureListAdapter(mActivity);

        createAnimation();

        // mDisplayMode is still null here, so the posted runnable does nothing and only the
        // adapter's list gets filled; the adapter must already exist because updateListView reads
        // it.
        updateListView();

        mResultListView.setAdapter(mTreasureListAdapter);

        mDisplayMode = DisplayMode.Index;

        mHandler = new Handler();
    }

    /**
     * Decodes three PNG assets scaled to the screen density and sets them as backgrounds of the
     * find panel, index panel and radar, in that order. On an IOException the images after the
     * failing one are skipped and the ones before it stay set.
     */
    private void loadImageAndSet() {

        AssetManager am = mActivity.getAssets();
        Drawable findingDrawable;
        try {
            BitmapFactory.Options op = createOption();


            InputStream findingBgIS = am.open("treasure/treasure_navi_finding_bg.png");
            findingDrawable = new BitmapDrawable(BitmapFactory.decodeStream(findingBgIS, null, op));
            findingBgIS.close();
            mFindTreasurepanel.setBackgroundDrawable(findingDrawable);

            findingBgIS = am.open("treasure/treasure_navi_regular.png");
            findingDrawable = new BitmapDrawable(BitmapFactory.decodeStream(findingBgIS, null, op));
            findingBgIS.close();
            mTreasureIndexpanel.setBackgroundDrawable(findingDrawable);

            findingBgIS = am.open("treasure/treasure_navi_finding_radar.png");
            findingDrawable = new BitmapDrawable(BitmapFactory.decodeStream(findingBgIS, null, op));
            findingBgIS.close();
            mRadarView.setBackgroundDrawable(findingDrawable);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Treating assets as DENSITY_DEFAULT (160 dpi) with the device dpi as the target makes the
     * decoder scale them. For example, on a 480 dpi screen a 100 px wide image decodes to 300 px.
     */
    private BitmapFactory.Options createOption() {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        op.inTargetDensity = mActivity.getResources().getDisplayMetrics().densityDpi;
        op.inScaled = true;
        return op;
    }

    private void try2OpenBlueTooth() {
        if( !BluetoothHelper.isEnabled(mActivity)) {
            BluetoothHelper.setEnable(true);
        }
    }

    /**
     * Replacing the interpolator with a linear one keeps the spin at a steady speed instead of
     * easing in and out on each turn.
     */
    private void createAnimation() {
        mRotateAnim = AnimationUtils.loadAnimation(mActivity, R.anim.treasure_radar_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        mRotateAnim.setInterpolator(lir);
    }

    @Override
    public View getLayoutView() {
        return mTotalView;
    }

    @Override
    public void updateCurrentView() {

    }

    /**
     * The images are loaded and the progress dialog is hidden only when mResObj is non-null;
     * otherwise the dialog is left as it is.
     */
    @Override
    protected void onResourceDownloadSuccess() {
        if(mResObj != null) {

            loadAllChildsImage();

            hideProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWakeLock.acquire();

        initOpenBtnAndTimer();

    }

    /**
     * If now is past the open moment the button is enabled; otherwise it is disabled and a task is
     * scheduled for that moment. For example, resuming one hour before the open moment leaves the
     * button disabled for that hour.
     */
    private void initOpenBtnAndTimer() {
        Date curDate = new Date();
        if( curDate.after(getOpenCalendar().getTime())) {
            mGotoFindTreasure.setEnabled(true);
        } else {
            mGotoFindTreasure.setEnabled(false);

            // Without this cancel, each pause and resume before the open moment would leave one
            // more pending task.
            if( mOpenBtnTimerTask != null)
                    mOpenBtnTimerTask.cancel();

            mOpenBtnTimerTask = new OpenBtnTimerTask();

            // Each getOpenCalendar call builds a new Calendar whose milliseconds come from the
            // current time, so this moment can differ from the one checked above by under a
            // second.
            mOpenFindTimer.schedule(mOpenBtnTimerTask, getOpenCalendar().getTime());
        }

    }

    @Override
    public void onPause() {
        mWakeLock.release();
        super.onPause();
    }

    /**
     * The mode is set first so that the layout listener and the beacon runnable already see find
     * mode. The back button is shown and wired to return to the index panel.
     */
    private void change2FindTreasureMode() {
        mDisplayMode = DisplayMode.Find;
        mFindTreasurepanel.setVisibility(View.VISIBLE);
        mTreasureIndexpanel.setVisibility(View.INVISIBLE);
        mTitleBarView.setBackBtnVisiable(View.VISIBLE);
        mTitleBarView.setBackListener(mBackOnClickListener);
        setRadarViewAnimation();

    }

    /**
     * Scrolls the container by half the size difference so the radar sits centred in the panel,
     * then starts the spin. For example, a 1200x1200 radar in a 720x1000 panel scrolls to (240,
     * 100).
     */
    private void setRadarViewAnimation() {
        int width = mRadarView.getRight() - mRadarView.getLeft();
        int height = mRadarView.getBottom() - mRadarView.getTop();

        int fWidth = mFindTreasurepanel.getRight() - mFindTreasurepanel.getLeft();
        int fHeight = mFindTreasurepanel.getBottom() - mFindTreasurepanel.getTop();
        mRaderContainer.scrollTo((width-fWidth)/2, (height-fHeight)/2);
        mRadarView.startAnimation(mRotateAnim);
    }

    /**
     * Clearing the animation stops the spin; the back listener stays attached but its button is
     * hidden.
     */
    private void change2IndexPanel() {
        mDisplayMode = DisplayMode.Index;
        mFindTreasurepanel.setVisibility(View.INVISIBLE);
        mTreasureIndexpanel.setVisibility(View.VISIBLE);
        mRadarView.clearAnimation();
        mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
    }


    /**
     * Every kind of event triggers the same full refresh; the UI work in updateListView is posted
     * with runOnUiThread, so these callbacks need not run on the main thread.
     */
    WinBeaconListener mWinBeaconListener = new WinBeaconListener() {

        @Override
        public void onNearestChanged(WinBeacon oldBeacon, WinBeacon newBeacon) {
            updateListView();
        }

        @Override
        public void onLost(WinBeacon beacon) {
            updateListView();
        }

        @Override
        public void onFound(WinBeacon beacon) {
            updateListView();
        }

        @Override
        public void onChanged(WinBeacon oldBeacon, WinBeacon newBeacon) {
            updateListView();
        }
    };


    /**
     * A null or missing manager yields an empty list. The list is sorted nearest first and handed
     * to the adapter outside the UI runnable, while the spin and notify steps run inside it.
     */
    private void updateListView() {
        List<WinBeacon> beacons = mWinBeaconManager != null ? mWinBeaconManager.getBeacons() : null;

        if(beacons == null)
            beacons = new ArrayList<WinBeacon>();

        final List<WinBeacon> sortedBeacons = sortBeacons(beacons);

        // Read before setWinBeconList replaces the list, so it holds the previous nearest beacon
        // for comparison below.
        final WinBeacon oldbeacon = mTreasureListAdapter.getItem(0);

        mTreasureListAdapter.setWinBeconList(sortedBeacons);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only in find mode is the spin adjusted and the list redrawn; in index mode the
                // adapter's data changes without notifyDataSetChanged.
                if( mDisplayMode == DisplayMode.Find) {
                    if(sortedBeacons.size() > 0) {
                        WinBeacon beacon = sortedBeacons.get(0);
                        // The animation restarts when there was no previous nearest beacon or when
                        // the distance band changes. For example, an accuracy of 3.2 then 0.3
                        // moves from 4000 to 2000 ms and restarts, while 3.2 then 1.0 stays at
                        // 4000 and keeps spinning without a jump.
                        if(oldbeacon == null) {
                            mRotateAnim.setDuration(getDurationByProximity(beacon.getAccuracy()));
                            mRotateAnim.reset();
                            mRotateAnim.start();
                        } else {
                            long oldDuration = getDurationByProximity(oldbeacon.getAccuracy());
                            long newDuration = getDurationByProximity(beacon.getAccuracy());
                            if(newDuration != oldDuration) {
                                mRotateAnim.setDuration(getDurationByProximity(beacon.getAccuracy()));
                                mRotateAnim.reset();
                                mRotateAnim.start();
                            }
                        }

                    }
                    mTreasureListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Under 0.5 gives 2000 ms, from 0.5 up to under 5 gives 4000 ms, and anything else gives 6000
     * ms; for example, 3.2 gives 4000.
     */
    private long getDurationByProximity(double distance) {
        if( distance < 0.5) {
            return ROTATE_ANIMATION_DURATION_VERY_NEAR;
        } else if(distance < 5){
            return ROTATE_ANIMATION_DURATION_SHORT;
        } else {
            return ROTATE_ANIMATION_DURATION_LONG;
        }

    }

    /**
     * Sorts the given list itself in ascending getAvgAccuracy order, so the nearest beacon comes
     * first, and returns that same list. The spin speed, by contrast, uses getAccuracy.
     */
    private List<WinBeacon> sortBeacons(List<WinBeacon> winBeacons) {
        Collections.sort(winBeacons, new Comparator<WinBeacon>() {
            @Override
            public int compare(WinBeacon lhs, WinBeacon rhs) {
                return Double.compare(lhs.getAvgAccuracy(), rhs.getAvgAccuracy());
            }
        });

        return winBeacons;
    }

    /**
     * Cancelling the timer stops any pending unlock task. The null check covers a manager that
     * failed to start in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mOpenFindTimer.cancel();
        if (mWinBeaconManager != null) {
            mWinBeaconManager.removeScanListener(mWinBeaconListener);
            mWinBeaconManager.stop();
        }
    }

    // Moment from which the "find treasure" button becomes enabled
    private Calendar getOpenCalendar() {
        Calendar c = Calendar.getInstance();
        c.set(2014, 1, 15);
        c.set(Calendar.HOUR_OF_DAY, 11);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        return c;
    }

    /**
     * Runs on the Timer's background thread, so enabling the button is posted to the UI thread.
     */
    class OpenBtnTimerTask extends TimerTask {

        @Override
        public void run() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGotoFindTreasure.setEnabled(true);
                }
            });
        }
    }
}
