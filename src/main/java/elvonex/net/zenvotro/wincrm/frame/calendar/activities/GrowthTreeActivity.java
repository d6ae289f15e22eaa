/*
 * Shows a child's first-year growth either as a growth-tree picture or as two line charts, one for
 * weight and one for height, and a switch button toggles between them. onCreate binds the views,
 * registers this activity as a listener on the GrowthLogLogic singleton and configures both
 * charts. It then waits for the first global layout: at that point it requests the child's weight
 * and height logs from the birthday to one day before the first birthday, sizes the tree and
 * attaches the sliding drawer. The logs come back through onGetGrowthWeights and
 * onGetGrowthHeights, which fill the matching chart. Each chart pages between months 0–6 and 6–12
 * with its own previous and next buttons.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogListener;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.views.BabyInfoView;
import elvonex.net.zenvotro.wincrm.frame.calendar.views.GrowthTreeView;
import elvonex.net.zenvotro.wincrm.frame.calendar.views.WinSlidingDrawer;

/**
 * @Description: 成长记录的曲线图
 */
public class GrowthTreeActivity extends GrowthBaseActivity implements WinSlidingDrawer.WindSlidingDrawerListener, GrowthLogListener, View.OnClickListener {
    public static final int REQUEST_CODE_ADDATA = 11;
    public static final int REQUEST_CODE_LOGIN = 10;

    public static final int UPDATE_BABY_GROWTH_VIEW = 0;
    public static final int UPDATE_BABY_INFO_VIEW = 1;
    /**
     * Derived from UPDATE_BABY_INFO_VIEW + 1, so it equals 2.
     */
    public static final int SHOW_SLIDDRAWER = UPDATE_BABY_INFO_VIEW + 1;

    /**
     * Set to this activity in onCreate and passed as the context for click statistics and
     * navigation.
     */
    public Activity mContext;

    private ImageView mSwitchButton;

    private int mSelectNotColor;
    // base color
    private int mViewTextColor;
    private int mViewLineColor;
    private int mNoteColor;

    private int mBabyViewBKColor;
    private int mBabyViewBgGridColor;// 网格颜色
    private int mMaxLineColor;// 警戒线颜色
    private int mMinLineColor;

    // 曲线图 显示 标志
    private int mCurrentView = 0;// 0的时候为显示成长树，1的时候为显示曲线

    private GrowthTreeView mGrowthTreeView;
    private TextView mDaysOfBirth;

    private LinearLayout mBabyInfoView;//成长线成的
    private LinearLayout mBabyInfoSpace;

    private BabyInfoView mBabyHeightView;
    private BabyInfoView mBabyWeightView;
    private View mChartTipsView;
    private View mTopView;// 顶部的按钮和出生天数

    private TextView mWeightTitleView;
    private View mWeightPreBtn;
    private View mWeightNextBtn;

    private TextView mHeightTitleView;
    private View mHeightPreBtn;
    private View mHeightNextBtn;

    private WinSlidingDrawer mSliding;
    private View mSlidingView;

    /**
     * Stays 0 until getGrowthViewHeight runs, and that method recomputes it from scratch on every
     * call.
     */
    private int mLeftScreenHeight;//剩余的屏幕高度
    /**
     * 0 means the screen width has not been read yet, and getGrowthViewWidth caches it on first
     * use.
     */
    private int mScreenWidth;//屏幕宽度

    private GrowthLogLogic mGLLogic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_cldr_growth_tree_layout);

        mGLLogic = GrowthLogLogic.getInstance();
        // Registration lets the singleton call the GrowthLogListener methods below, and it is
        // paired with removeListener in onDestroy.
        mGLLogic.addListener(this);

        mContext = this;
        mGrowthTreeView = (GrowthTreeView) findViewById(R.id.growth_view);
        mBabyInfoView = (LinearLayout) findViewById(R.id.baby_info);
        mBabyWeightView = (BabyInfoView) findViewById(R.id.baby_weight);
        mBabyHeightView = (BabyInfoView) findViewById(R.id.baby_height);
        mBabyInfoSpace = (LinearLayout) findViewById(R.id.baby_info_space);
        mDaysOfBirth = (TextView) findViewById(R.id.growth_birth_date);
        mDaysOfBirth.setText(mGLLogic.getCurrdayAndDayof(this, mChild));

        mChartTipsView = findViewById(R.id.calendar_chart_tips);

        mTopView = findViewById(R.id.growth_tree_top);

        mWeightTitleView = (TextView) findViewById(R.id.growth_weight_chart_title);
        // Both titles start on the first half-year, matching the X start of 0 that initLineChart
        // gives both charts.
        setWeightTitleTxt(0,6);

        mWeightPreBtn = findViewById(R.id.growth_weight_pre_btn);
        mWeightPreBtn.setOnClickListener(this);
        mWeightNextBtn = findViewById(R.id.growth_weight_next_btn);
        mWeightNextBtn.setOnClickListener(this);

        mHeightTitleView = (TextView) findViewById(R.id.growth_height_chart_title);
        setHeightTitleTxt(0,6);
        mHeightPreBtn = findViewById(R.id.growth_height_pre_btn);
        mHeightPreBtn.setOnClickListener(this);
        mHeightNextBtn = findViewById(R.id.growth_height_next_btn);
        mHeightNextBtn.setOnClickListener(this);

        mSliding = (WinSlidingDrawer) findViewById(R.id.win_sliding_drawer);
        mSliding.setSlidingListener(this);

        mSwitchButton = (ImageView) findViewById(R.id.switchbtn);
        mSwitchButton.setOnClickListener(this);

        initColor();

        // Zeroing these makes getGrowthViewWidth fetch the real screen width the first time it is
        // asked.
        mLeftScreenHeight = 0;
        mScreenWidth = 0;
        // Runs before the tree receives its size in initGrowthTreeView, so the spacer height set
        // here comes from getBottomHeight at that earlier point.
        initBabyHeightView();
        initBabyWeightView();
        // The decor and top view heights used by getGrowthViewHeight are only known after layout,
        // so the sizing work is deferred to the first layout pass.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so that later layout passes do not request the
                // logs again or inflate the drawer content a second time.
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                reLoadGrowth();
                initGrowthTreeView();
                initSliding();
            }
        });
    }

    @Override
    protected void childInfoChanged() {
        // Only the days-since-birth text is refreshed here.
        mDaysOfBirth.setText(GrowthLogLogic.getInstance().getCurrdayAndDayof(this, mChild));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, and ids not listed here are ignored.
        switch (v.getId()) {
        case R.id.switchbtn:
            switchView();
            break;
        case R.id.growth_weight_pre_btn:
            switchWeight(false);
            break;
        case R.id.growth_weight_next_btn:
            switchWeight(true);
            break;
        case R.id.growth_height_pre_btn:
            switchHeight(false);
            break;
        case R.id.growth_height_next_btn:
            switchHeight(true);
            break;
        default:
            break;
        }
    }

    private void setWeightTitleTxt(int start, int end) {
        // The format arguments are the child's name and then the first and last month of the page
        // shown.
        mWeightTitleView.setText(getString(R.string.calender_curve_weight_title, mChild.getName(),start, end));
    }

    /**
     * There are two fixed pages: isNext true moves X to start at month 6 and Y to start at 4 kg,
     * and false goes back to month 0 and 2 kg. The Y step stays at the 2 kg set in initLineChart.
     */
    private void switchWeight(boolean isNext) {
        // 0~6个月
        int xStart = 0;
        float yStart = 2;
        if (isNext)
        {
            // 6~12个月
            xStart = 6;
            yStart = 4;
            setWeightTitleTxt(6, 12);
        }
        else
        {
            setWeightTitleTxt(0, 6);
        }
        mBabyWeightView.setXUnitStart(xStart);
        mBabyWeightView.setYUnitStart(yStart);
        mBabyWeightView.invalidate();

        // Only one arrow is shown at a time: the first page hides the previous button and the
        // second page hides the next button.
        int nextVisi = View.VISIBLE;
        int preVisi = View.INVISIBLE;
        if (isNext)
        {
            nextVisi = View.INVISIBLE;
            preVisi = View.VISIBLE;
        }
        mWeightNextBtn.setVisibility(nextVisi);
        mWeightPreBtn.setVisibility(preVisi);
    }

    private void setHeightTitleTxt(int start, int end){
        mHeightTitleView.setText(getString(R.string.calender_curve_height_title, mChild.getName(),start, end));
    }

    /**
     * Works like switchWeight, but Y starts at 40 cm for months 0–6 and at 50 cm for months 6–12.
     * The 10 cm step is set again on every switch.
     */
    private void switchHeight(boolean isNext) {
        // 0~6个月
        int xStart = 0;
        float yStart = 40;
        int yUnitValue = 10;
        if (isNext)
        {
            // 6~12个月
            xStart = 6;
            yStart = 50;
            setHeightTitleTxt(6, 12);
        }
        else
        {
            setHeightTitleTxt(0, 6);
        }
        mBabyHeightView.setXUnitStart(xStart);
        mBabyHeightView.setYUnitStart(yStart);
        mBabyHeightView.setYUnitValue(yUnitValue);
        mBabyHeightView.invalidate();

        int nextVisi = View.VISIBLE;
        int preVisi = View.INVISIBLE;
        if (isNext)
        {
            nextVisi = View.INVISIBLE;
            preVisi = View.VISIBLE;
        }
        mHeightNextBtn.setVisibility(nextVisi);
        mHeightPreBtn.setVisibility(preVisi);
    }

    @Override
    protected String getFcCode() {
        // Fixed code returned through the overridden base-class hook; the click codes FC_B201 to
        // FC_B203 below share its prefix.
        return "FC_B200";
    }

    @Override
    protected String getPageDesp() {
        return getString(R.string.calendar_growth_tree);
    }

    private void initSliding() {
        // Inflated without a parent because the sliding drawer hosts it through setView.
        mSlidingView = LayoutInflater.from(this).inflate(R.layout.acvt_cldr_height_weight_spec_layout, null);
        mSliding.setView(mSlidingView);
        // The drawer's maximum main height is the content's measured height, which is only known
        // after that content has been laid out.
        mSlidingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int height = mSlidingView.getHeight();
                mSliding.setMaxMainHeight(height);
                // Removed after the first call so the maximum height is set only once.
                mSlidingView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initColor()
    {
        // Line, node and selected-point colours are the same green, and only the guide lines and
        // background differ.
        mViewTextColor = Color.parseColor("#939393");
        mViewLineColor = Color.parseColor("#98CE42");
        mNoteColor = Color.parseColor("#98CE42");
        mSelectNotColor = Color.parseColor("#98CE42");
        mBabyViewBKColor = Color.parseColor("#FFFFFF");
        mBabyViewBgGridColor = Color.parseColor("#FBFBFB");
        mMaxLineColor = Color.parseColor("#F0C9C8");
        mMinLineColor = Color.parseColor("#CCE3ED");
    }

    private void setBabyInfoSpaceSize(int height)
    {
        // The width is kept at MATCH_PARENT and only the height changes, so the spacer always
        // spans the row.
        ViewGroup.LayoutParams para = mBabyInfoSpace.getLayoutParams();
        para.height = height;
        para.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mBabyInfoSpace.setLayoutParams(para);
    }

    public int getGrowthViewWidth()
    {
        if (0 == mScreenWidth)
        {
            mScreenWidth = AppUtils.getScreenWidth(this);
        }
        return mScreenWidth;
    }

    /**
     * Available tree height is the decor height minus the top bar's height and vertical margins,
     * minus the tree's own vertical margins. For example, a 1920 decor, a 150 top bar with 10+10
     * margins and 20+20 tree margins give 1920−170−40 = 1710. The casts assume both views sit in
     * LinearLayouts.
     */
    private int getGrowthViewHeight()
    {
        // This must run after layout, because before that getHeight returns 0.
        mLeftScreenHeight = getWindow().getDecorView().getHeight();
        // 上部View的高度
        int topHeight = mTopView.getHeight();
        LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams) mTopView.getLayoutParams();
        if (null != topLp)
        {
            topHeight += (topLp.bottomMargin + topLp.topMargin);
        }
        // 中间曲线图的高度
        mLeftScreenHeight -= topHeight;
        //成长树view
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mGrowthTreeView.getLayoutParams();
        if (null != lp2)
        {
            mLeftScreenHeight =  mLeftScreenHeight - lp2.topMargin - lp2.bottomMargin;
        }
        return mLeftScreenHeight;
    }
    
    public int getBabyInfoWidth(){
       return getGrowthViewWidth();
    }
    
    /**
     * Charts are square: the height is the screen width again.
     */
    public int getBabyInfoHeight(){
       return getBabyInfoWidth();
    }

    /**
     * Records the share click under FC_B203 and opens NewGrowthDailyActivity with share_log set so
     * that screen starts in share mode.
     */
    protected void titleRightBtnClick() {
        // 分享
        String objid = "FC_B203";
        WinStatUtils.AddClickEvent(mContext, objid, AppUtils.getStringByName(mContext, objid));
        Intent intent = new Intent(mContext, NewGrowthDailyActivity.class);
        intent.putExtra("share_log", true);
        NaviEngine.doJumpForward(mContext, intent);
    }

    private void initGrowthTreeView()
    {
        // With no log in the last year, the tree gets height and weight 0 and a null record date.
        String date = null;
        GrowthLog glog = GrowthLogLogic.getInstance().getLastestGrowthLogIn1Years(mChild);
        float weight = 0;
        float height = 0;
		if(glog != null){
			date = glog.getRecordTime();
			weight = glog.getWeight();
			height = glog.getHeight();
		}
        mGrowthTreeView.setBabyHeight(height);
        mGrowthTreeView.setBabyWeight(weight);
        mGrowthTreeView.setDate(mChild.getBirthday(), date, mChild.getGender());
        // Size is applied last, after height, weight and dates are set.
        mGrowthTreeView.setSize(getGrowthViewWidth(), getGrowthViewHeight());
    }
    
    /**
     * Requests one year of logs. The end date is the birthday plus 12 months minus one day, so a
     * birthday on the 15th of a month gives an end date on the 14th of that month a year later.
     */
    private void reLoadGrowth(){
    	String startDate = mChild.getBirthday();
    	Calendar c = Calendar.getInstance();
    	c.setTime(WinDateUtil.stringtoDate(startDate, "yyyy-MM-dd"));
    	c.add(Calendar.MONTH, 12);
    	c.add(Calendar.DATE, -1);
    	String endDate = WinDateUtil.getyyyyMMdd(c.getTime());
    	// Neither request returns data here; the results come back through onGetGrowthWeights and
    	// onGetGrowthHeights.
    	mGLLogic.getGrowthWeight(mChild, startDate, endDate);
    	mGLLogic.getGrowthHeights(mChild, startDate, endDate);
    }

    private void initBabyWeightView()
    {
        initLineChart(mBabyWeightView, BabyInfoView.VIEW_TYPE_WEIGHT);
        mBabyWeightView.setSize(getBabyInfoWidth(), getBabyInfoHeight());
    }

    private void initBabyHeightView()
    {
        initLineChart(mBabyHeightView, BabyInfoView.VIEW_TYPE_HEIGHT);
        mBabyHeightView.setSize(getBabyInfoWidth(), getBabyInfoHeight());
        // The spacer under the charts is 35 pixels shorter than the tree's bottom height.
        int offset = 35;
        setBabyInfoSpaceSize( mGrowthTreeView.getBottomHeight() - offset);
    }

    /**
     * 根据bean的类型来设置其相应的坐标
     * 
     * @param view
     * @param viewtype
     */
    private void initLineChart(final BabyInfoView view, int viewtype)
    {
        // 方格坐标
        view.showXYaxis(false);
        view.showBgGrid(true);
        view.showConnectionNode(true);
        view.setConnectionNodeColor(mViewLineColor);

        view.setViewType(viewtype);
        view.setGender(mChild.getGender());
        view.setFootTextColor(mViewTextColor);
        view.setHeaderTextColor(mViewTextColor);
        view.setLineColor(mViewLineColor);
        view.setConnectionNodeColor(mNoteColor);
        view.setSelectedPointColor(mSelectNotColor);
        view.setBgColor(mBabyViewBKColor);
        view.setBgGridColor(mBabyViewBgGridColor);
        view.setBabyBirthday(mChild.getBirthday());
        view.setShowLegend(true);
        view.setMaxLineColor(mMaxLineColor);
        view.setMinLineColor(mMinLineColor);

        // Height uses 5 Y units of 10 cm starting at 40 cm, and weight uses 5 units of 2 kg
        // starting at 2 kg.
        if (viewtype == BabyInfoView.VIEW_TYPE_HEIGHT)
        {
            // 身高
            view.setYUnitCount(5);
            view.setYUnitValue(10);
            view.setYUnitName("cm");
            view.setYUnitStart(40);
            view.setLegendString(getString(R.string.calendar_baby_height_txt, mChild.getName()));
            view.setMaxLegendString(getString(R.string.calendar_baby_max_height_txt));
            view.setMinLegendString(getString(R.string.calendar_baby_min_height_txt));
        }
        else
        {
            //体重
            view.setYUnitCount(5);
            view.setYUnitValue(2);
            view.setYUnitName("kg");
            view.setYUnitStart(2);
            view.setLegendString(getString(R.string.calendar_baby_weight_txt, mChild.getName()));
            view.setMaxLegendString(getString(R.string.calendar_baby_max_weight_txt));
            view.setMinLegendString(getString(R.string.calendar_baby_min_weight_txt));
        }
        //6个月
        view.setXUnitCount(7);
        view.setXUnitValue(1);
        view.setXUnitStart(0);
        view.setXUnitName(getString(R.string.calendar_month_age));
        view.invalidate();
    }

    private void loadAllBabyInfo(BabyInfoView view, List<GrowthLog> glogs)
    {
        // Clearing first makes each callback replace the plotted points instead of adding to them.
        // A null or empty list leaves the chart empty but still redraws it.
        view.clearBabyInfo();
        if(glogs != null && !glogs.isEmpty()){
            for(GrowthLog g : glogs){
                // Each log carries both height and weight and is turned into a point using the
                // child's birthday, so the chart can place it by age.
                BabyInfoView.BabyInfo info = view.createBabyInfo(g.getHeight(), g.getWeight(), g.getDayOf(),
                        mChild.getBirthday());
                view.addBabyInfo(info);
            }
        }
        view.invalidate();
    }

    /**
     * mCurrentView 0 means the tree is visible and 1 means the charts are. Each call flips it,
     * swaps the two views' visibility, changes the button icon and logs FC_B201 when going to the
     * charts or FC_B202 when going back to the tree.
     */
    private void switchView(){
        String fc = null;
        if (mCurrentView == 0)
        {
            mCurrentView = 1;
            mGrowthTreeView.setVisibility(View.GONE);
            mBabyInfoView.setVisibility(View.VISIBLE);
            mSwitchButton.setImageResource(R.drawable.btn_cldr_2_tree);
            fc = "FC_B201";
        }
        else
        {
            mCurrentView = 0;
            mGrowthTreeView.setVisibility(View.VISIBLE);
            mBabyInfoView.setVisibility(View.GONE);
            mSwitchButton.setImageResource(R.drawable.btn_cldr_2_curver);
            fc = "FC_B202";
        }
        WinStatUtils.AddClickEvent(mContext, fc, AppUtils.getStringByName(mContext, fc));
    }

    @Override
    public void onDestroy()
    {
        // Removing the listener stops the singleton from calling back into this destroyed
        // activity, and the tree view is told to release its resources.
        super.onDestroy();
        mGLLogic.removeListener(this);
        mGrowthTreeView.release();
    }

    @Override
    public void opened() {
    }

    @Override
    public void closed() {
    }

    @Override
    public void onGrowthLogChanged() {
        initGrowthTreeView();
        reLoadGrowth();
    }

    @Override
    public void onGetGrowthLogDates(Collection<String> dates, String childId, String startDate, String endDate) {
    }

    @Override
    public void onGetGrowthHeights(List<GrowthLog> logs, String childId) {
        // The singleton delivers results with a child id, and results for any other child are
        // dropped.
        if(mChild.getId().equals(childId)){
            loadAllBabyInfo(mBabyHeightView, logs);
        }
    }

    @Override
    public void onGetGrowthWeights(List<GrowthLog> logs, String childId) {
        // Same child-id filter as for heights, so weight logs for another child never reach this
        // chart.
        if(mChild.getId().equals(childId)){
            loadAllBabyInfo(mBabyWeightView, logs);
        }
    }
}
