/*
 * Plots a baby's height or weight records as points over age in months, on top of a band between
 * the standard minimum and maximum values for the selected gender, and shows a popup judging a
 * tapped point. Callers set the axes through the setters, then set gender, view type and birthday,
 * and add BabyInfo records. initViewDraw rebuilds the per-month standard table, caches the
 * drawing-area sizes and turns the records into clamped mPoints whose indices match mBabyInfo. The
 * drawing overrides convert values to pixels through getXValue and getYValue; onTouch detects a
 * short tap, onViewClick stores the hit index in mClickedIndex, and drawPopWindow uses it once,
 * with setInfoScope interpolating that day's bounds.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.model.StandardInfo;

@SuppressLint("UseSparseArrays")
public class BabyInfoView extends LineChartBaseView {

	private static final String TAG = BabyInfoView.class.getSimpleName();
	/**
	 * Used twice: as the largest finger movement, in pixels on each axis, that still counts as a
	 * tap, and as the half-size of the square hit box around a plotted point.
	 */
	private static final int DISTANCE_CLICK_VALUE = 20;
	private static final int POP_WINDOW_ROUND_RADIUS = 10;
	private static final int POP_WINDOW_PADDING = 10;
	
	/**
	 * Only VIEW_TYPE_WEIGHT is tested in drawPopWindow, while initPoints and drawStandardArea test
	 * only VIEW_TYPE_HEIGHT, so any other value is shown as weight points with a height popup.
	 */
	public static final int VIEW_TYPE_HEIGHT = 10; //显示身高
	public static final int VIEW_TYPE_WEIGHT = 11; //显示体重
	
	/**
	 * 设置X轴开始值
	 * @param start
	 */
	public void setXUnitStart(float start){
		this.mXaxisStart = start;
	}
	
	/**
	 * 设置y轴开始值
	 * @param start
	 */
	public void setYUnitStart(float start){
		this.mYaxisStart = start;
	}
	
	/**
	 * 设置x坐标分段
	 * @param count
	 */
	public void setXUnitCount(int count){
		this.mXaxisCount = count;
	}
	
	/**
	 * 设置x坐标每一段的值
	 * @param value
	 */
	public void setXUnitValue(int value){
		this.mXUnitValue = value;
	}
	
	/**
	 * 设置X坐标显示名称
	 * @param xName
	 */
	public void setXUnitName(String xName){
		this.mXUnitName = xName;
	}
	
	/**
	 * 设置y坐标分段
	 * @param count
	 */
	public void setYUnitCount(int count){
		this.mYaxisCount = count;
	}
	
	/**
	 * 设置y坐标每一段的值
	 * @param value
	 */
	public void setYUnitValue(int value){
		this.mYUnitValue = value;
	}
	
	/**
	 * 设置y坐标显示名称
	 * @param yName
	 */
	public void setYUnitName(String yName){
		this.mYUnitName = yName;
	}
	
	/**
	 * Only the string "1" selects boy; any other non-null value selects girl, and null leaves the
	 * current gender (boy after initLineChartView) unchanged.
	 */
	public void setGender(String sex){
		if(sex != null){
			mIsBoy = sex.equals("1");
		}
		
	}
	/**
	 * Keyed by whole month; holds only months whose eight boy and girl bounds are all positive, so
	 * lookups for other months return null.
	 */
	private HashMap<Integer,StandardInfo> mStandardInfos;
	
	/**
	 * One examination record; the constructor derives BMI and a fractional chart month from the
	 * raw height, weight, day count and birthday.
	 */
	public class BabyInfo{
		
		public float mHeight;
		public float mWeight;
		public float mMonth;
		public float mBMIValue;
		public int mDays;
		public String mBirthday;
		public BabyInfo(float height,float weight,int days,String birthday){
			
			mHeight = height;
			mWeight = weight;
			// Height is in centimetres, converted to metres and squared, e.g. 80 cm and 10 kg give
			// 10 / 0.64 = 15.625; a zero height gives an infinite or NaN float, not an exception.
			mBMIValue = 1.0f*weight/(mHeight/100*(mHeight/100));
			mDays = days;
			mBirthday = birthday;
			mMonth = GrowthLogLogic.getInstance().getAgeMonthByNatur(mBirthday, mDays);
			// A zero month skips the adjustment and plots at exactly 0.
			if(mMonth != 0){
				float spaceMonth = 0;
				/**
				 * 体检时间记录每个月，每个月最后一天，每次添加体检都是一个整月份值
				 * 如果记录不是最后一天，则要增加对应的百分比值
				 * ps 图表刻度均为整月
				 */
				try {
					Calendar birthdayCalendar = Calendar.getInstance();
					birthdayCalendar.setTime(WinDateUtil.stringtoDate(mBirthday, "yyyy-MM-dd"));
					Calendar birthdayClone = WinDateUtil.cloneCalendar(birthdayCalendar);
					int nowDays = days;
					// The cast truncates the whole month count, so the clone lands mMonth - 1
					// months after the birthday.
					birthdayClone.add(Calendar.MONTH, (int) mMonth - 1);
					long daysbetween =  nowDays - WinDateUtil.daysBetween(birthdayCalendar.getTime(), birthdayClone.getTime());
					daysbetween = Math.abs(daysbetween);
					// Leftover days count as thirtieths of a month; e.g. if mMonth is 3, days is
					// 75 and daysBetween returns 61, then 14 / 30 ≈ 0.467 is added. On a
					// ParseException spaceMonth stays 0 and the month remains whole.
					spaceMonth = daysbetween/30.0f;
				} catch (ParseException e) {
					Log.e(TAG, e.getMessage());
				}
				
				// Continuing the example, 3 + 0.467 - 1 gives 2.467 on the chart; values below 1
				// are not reduced and so never go negative here.
				mMonth += spaceMonth;
				if(mMonth >= 1){
					mMonth -= 1;
				}
			}
		}
	}
	
	public boolean mIsBoy;
	private ArrayList<BabyInfo> mBabyInfo;
	private float mMinHeight;
	private float mMaxHeight;
	private float mMaxWeight;
	private float mMinWeight;
	private String[] monthAges;
	private int sizePopwinTxt;
	/**
	 * X坐标开始值
	 */
	private float mXaxisStart;

	/**
	 * Y坐标开始值
	 */
	private float mYaxisStart;

	/**
	 * X坐标值单位长度所显示的值
	 */
	private int mXUnitValue;
	
	/**
	 * X坐标显示名称
	 */
	private String mXUnitName;

	/**
	 * Y坐标值单位长度所显示的值
	 */
	private int mYUnitValue;
	
	/**
	 * Y坐标显示名称
	 */
	private String mYUnitName;
	private String mBirthday;


	private boolean mDownflag;
	private long mDownTime;
	private float mDownPosX;
	private float mDownPosY;
	
	private int mViewType;

	/**
	 * Pixel width of the y-label column left of the plot; it shifts the axis line, the plot origin
	 * and getXValue.
	 */
	private int mLeftWidth ;

	public BabyInfoView(Context context) {
		super(context);
		initLineChartView();
	}
	
	public BabyInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLineChartView();
	}


	/**
	 * Run by both constructors, so monthAges and the defaults exist before any setter or drawing;
	 * mClickedIndex of -1 means no popup.
	 */
	public void initLineChartView(){

		Resources resource = getContext().getResources();
		monthAges = resource.getStringArray(R.array.month_age_arr);
		
		sizePopwinTxt = AppUtils.sp2px(getContext(), 12);
		mXaxisStart = 0;
		mYaxisStart = 0;
		mClickedIndex = -1;
		mBabyInfo = new ArrayList<BabyInfo>();
		mIsBoy = true;//默认为男孩
		mLeftWidth = 35;
	}
	
	public void setBabyBirthday(String birth){
		mBirthday = birth;
	}
	
	/**
	 * 向当前曲线中添加宝宝信息点
	 * @param babyinfo
	 */
	public void addBabyInfo(BabyInfo babyinfo){
		mBabyInfo.add(babyinfo);
	}

	public BabyInfo createBabyInfo(float height,float weight,int days,String birthDay){

		BabyInfo babyInfo = new BabyInfo(height,weight,days,birthDay);
		return babyInfo;
	}

	/**
	 * 清空当前所有宝宝信息
	 */
	public void clearBabyInfo(){
		mBabyInfo.clear();
	}
	
	/**
	 * 设置当前view的显示类型
	 * @param type
	 */
	public void setViewType(int type){
		mViewType = type;
	}

	/**
	 * 初始化曲线绘制需要的数据
	 */
	@Override
	protected void initViewDraw() {

		// The table is rebuilt on every call so that changed axis settings take effect.
		if (mStandardInfos == null){
			mStandardInfos = new HashMap<Integer,StandardInfo>();
		}
		mStandardInfos.clear();
		/**
		 * 初始化标准曲线数据
		 */
		int start = (int) (mXaxisStart);
		// The loop includes both ends, e.g. start 0 with 6 segments of 2 months covers months 0 to
		// 12, which is 13 candidates.
		int end = (int) (mXaxisCount * mXUnitValue + mXaxisStart);

		for(int i = start;i <= end;i ++){
			StandardInfo standardInfo = new StandardInfo(i);
			if(standardInfo.getBoysMaxHeight() > 0 && standardInfo.getBoysMaxWeight() > 0
					&& standardInfo.getBoysMinHeight() > 0 && standardInfo.getBoysMinWeight() > 0
						&&standardInfo.getGirlsMaxHeight() > 0 && standardInfo.getGirlsMaxWeight() > 0
						&& standardInfo.getGirlsMinHeight() > 0 && standardInfo.getGirlsMinWeight() > 0){
					
					mStandardInfos.put(i, standardInfo);
			}
			

		}
		
		
		// The sizes are measured only while the cached values are 0, so the first non-zero size is
		// kept. With a width of 700, padding 10 and the 35 px column, the plot area is 645 px
		// wide.
		if (mViewWidth == 0) {

			mViewWidth = getWidth();
			mDrawAreaWidth = mViewWidth - mXPadding * 2 - mLeftWidth;
			mXaxisUnit = (float) mDrawAreaWidth / mXaxisCount;

		}

		if (mViewHeight == 0) {
			mViewHeight = getHeight();
			mDrawAreaHeight = mViewHeight - mYPadding * 2 - mFooterHeight
					- 1;
			mYaxisUnit = (float) mDrawAreaHeight / mYaxisCount;
		}
		
		initPoints();

	}

	/**
	 * 初始化点数据
	 */
	protected void initPoints(){

		// Builds exactly one point per record in list order, so index i in mPoints and mBabyInfo
		// refers to the same record; drawPopWindow depends on this.
		mPoints.clear();
		float yAxisMax = mYaxisCount * mYUnitValue + mYaxisStart;
		for(int i = 0;i < mBabyInfo.size();i ++){

			BabyInfo baby = mBabyInfo.get(i);
			PointF point = new PointF();
			point.x = baby.mMonth;
			/**
			 * 月份小于0的值，一律按照0值所在位置算
			 */
			if(point.x < 0){
				point.x = 0;
			}
			if(mViewType == VIEW_TYPE_HEIGHT){
				point.y = baby.mHeight;
			}
			else{ //目前只存在两种类型
				point.y = baby.mWeight;
			}
			
			// Values are clamped into the visible y range, e.g. a start of 40 with 5 segments of
			// 10 gives a maximum of 90, so a height of 95 is plotted, and later judged, as 90.
			if(point.y > yAxisMax){
				point.y = yAxisMax;
			}
			if(point.y < mYaxisStart){
				point.y = mYaxisStart;
			}
			
			mPoints.add(point);
		}

	}
	/**
	 * 不单独绘制x轴及y轴坐标
	 */
	@Override
	protected void drawXYaxis(Canvas canvas) {
	}
	
	/**
	 * 获取文字的宽高
	 * @param pain
	 * @param txt
	 * @return
	 */
	private int[] getTxtHW(Paint pain,String txt){
		
		// Returns {height, width} of the text's tight bounds, in that order.
		Rect textRect = new Rect();
		pain.getTextBounds(txt, 0, txt.length(), textRect);
		return new int[]{textRect.bottom - textRect.top,textRect.right - textRect.left};
	}
	
	/**
	 * The origin is the bottom-left corner of the plot area, to the right of the label column and
	 * above the footer.
	 */
	@Override
	protected void drawBgGrid(Canvas canvas) {

		int originalX = mXPadding + mLeftWidth;
		int originalY = mViewHeight - mYPadding - mFooterHeight;
		/**
		 * 绘制bg grid背景
		 */
		if(mShowBgGrid){
			mPaint.setColor(mBgColor);
			canvas.drawRect(originalX , 0, mViewWidth ,originalY, mPaint);
		}

		/**
		 * 绘制坐标轴线
		 */
		mPaint.setColor(mBgGridColor);
		canvas.drawLine(mLeftWidth, 0, mLeftWidth,originalY, mPaint);
		canvas.drawLine(mLeftWidth, originalY, mViewWidth,originalY, mPaint);
		int rowCount = mYaxisCount;
		int columCount = mXaxisCount;
		
		float xStart;
		float yStart;
		float xEnd;
		float yEnd;
		/**
		 * 绘制y轴
		 */
		mPaint.setTextSize(sizeTxt);
		String txt = null;
		// Row 0 lies on the x axis and gets neither line nor label; each label sits just below its
		// line, and the top row shows the unit name instead of a number.
		for(int i=0 ;i <= rowCount;i ++){
			
			xStart = originalX ;
			yStart = originalY - i *mYaxisUnit;
			xEnd = originalX + columCount * mXaxisUnit ;
			yEnd = yStart;

			if(i > 0){
				
				mPaint.setColor(mBgGridColor);
				canvas.drawLine(xStart, yStart, xEnd, yEnd, mPaint);
				
				if(i < rowCount){
					txt = String.valueOf((int)(i*mYUnitValue + mYaxisStart));
				}else{
					if(mYUnitName != null){
						
						txt = mYUnitName;
					}else{
						txt = "";
					}
				}
				
				if(!StringUtils.isBlank(txt)){
					int[] txtHw = getTxtHW(mPaint,txt);
					float y = yStart + txtHw[0] + 5;
					// A light box from the view's top down past the unit-name label is filled
					// across the label column behind that label.
					if(i == rowCount){
						mPaint.setColor(Color.parseColor("#EAEDE9"));
						canvas.drawRect(0, 0, mLeftWidth, y + txtHw[0] + 5, mPaint);
					}
					mPaint.setColor(mHeaderTextColor);
					
					canvas.drawText(txt, (mLeftWidth - txtHw[1])/2, y, mPaint);
				}
				
			}
		}
		
		// Interior vertical lines are drawn for columns 1 to count-1, and labels for columns 0 to
		// count-1 are centred under each line position, so the right edge has neither.
		for(int i=0;i <= columCount;i ++){
			xStart = originalX + i * mXaxisUnit;
			yStart = originalY;
			xEnd = xStart;
			yEnd = mViewHeight - rowCount * mYaxisUnit - mYPadding - mFooterHeight;
			
			if(i > 0){
				if(i < columCount){
					mPaint.setColor(mBgGridColor);
					canvas.drawLine(xStart, yStart, xEnd, yEnd, mPaint);
				}
			}
			
			if(i < columCount){
				String text = getXTxt((int)(i*mXUnitValue + mXaxisStart));
				int[] txtHW = getTxtHW(mPaint,text);
				
				mPaint.setColor(mHeaderTextColor);
				canvas.drawText(text, xStart - txtHW[1]/2, yStart + txtHW[0] + 5, mPaint);
			}
		}
	}

	/**
	 * 获取x坐标显示名称
	 * @param index
	 * @return
	 */
	private String getXTxt(int index){
		// Out-of-range indexes give "" instead of an exception; the unit name is appended to every
		// label except month 0.
		String name = "";
		if(index < 0 || index >= monthAges.length){
			return name;
		}

		name = monthAges[index];
		if(mXUnitName != null && index > 0){

			name += mXUnitName;
		}
		return name;
	}
	/**
	 * Pixels per x unit come from the cached plot width over the whole axis span, e.g. 600 px over
	 * 6 × 2 months is 50 px; month 3.5 with padding 10 maps to 10 + 35 + 175 = 220.
	 */
	@Override
	protected float getXValue(float value) {
		
		float xValueUnit = (float)mDrawAreaWidth/(mXaxisCount * mXUnitValue);
		
		float realValue = mXPadding + mLeftWidth + (value - mXaxisStart)*xValueUnit;
		return realValue;
	}

	/**
	 * Same scaling as x but inverted, since canvas y grows downward: the axis start maps to the
	 * bottom of the plot area.
	 */
	@Override
	protected float getYValue(float value) {

		float yValueUnit = (float)mDrawAreaHeight/(mYaxisCount * mYUnitValue);
		
		float realValue = mViewHeight - mYPadding - mFooterHeight -(value - mYaxisStart) * yValueUnit;
		return realValue;
	}
	

	/**
	 * A tap is a down followed by an up within 500 ms that moved at most 20 px on each axis. The
	 * event is always consumed so the up arrives here, and a cancel clears the pending down.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		final int action = event.getAction();
    	float x = event.getX();
        float y = event.getY();
        
        switch(action&MotionEvent.ACTION_MASK){
        
        case MotionEvent.ACTION_DOWN:
        	
        	// Only the first down is recorded until an up or cancel clears the flag.
        	if(!mDownflag){
        		
        		mDownflag = true;
        		mDownTime = System.currentTimeMillis();
        		mDownPosX = x;
        		mDownPosY = y;
        	}      	
            break;
        case MotionEvent.ACTION_UP:
        	if(mDownflag){
        		
        		mDownflag = false;
        		/**
        		 * 检测按下到抬起时间是否不超过500毫秒
        		 */
        		long curTime = System.currentTimeMillis();
        		if(curTime - mDownTime > 500){
        			Log.d(TAG, " got a click event time too long");
        			break;
        		}
        		
        		/**
        		 * 检测按下到抬起期间滑动是否小于20
        		 */
        		if(Math.abs(mDownPosX - x) > DISTANCE_CLICK_VALUE || Math.abs(mDownPosY - y) > DISTANCE_CLICK_VALUE){
        			//滑动值过大，不是一个点击事件
        			break;
        		}
        		
        		onViewClick(x,y);
        	}
        	
        	break;
        case MotionEvent.ACTION_CANCEL:
        	mDownflag = false;
        	break;
        default:
        	break;
        }
		
		return true;
	}
	
	/**
	 * The first point in list order whose hit box contains the tap wins. A miss stores -1, which
	 * removes the popup on the next redraw.
	 */
	private void onViewClick(float x,float y){
	
		int clickIndex = -1;
		for(int i=0;i < mPoints.size();i ++){
			
			PointF point = mPoints.get(i);
			if(isOnThisPoint(point,x,y)){
				Log.d(TAG, " got a click event x value = " + point.x + " y value = " + point.y);
				clickIndex = i;
				break;
			}
		}
		mClickedIndex = clickIndex;
		invalidate();
	}
	
	/**
	 * The hit box is a 40 × 40 px square around the point's pixel position, with edges excluded.
	 */
	private boolean isOnThisPoint(PointF point,float x,float y){
		
		float curPointX = getXValue(point.x);
    	float curPointY = getYValue(point.y);
    	
    	if (Math.abs(curPointX - x) < DISTANCE_CLICK_VALUE && Math.abs(curPointY - y) <DISTANCE_CLICK_VALUE){
			return true;
		}
		else{
			
			return false;
		}
	}

	/**
	 * The status defaults to normal and is replaced when the clamped plotted value, rounded to two
	 * decimals, is outside the interpolated bounds. If setInfoScope finds no standard data, the
	 * bounds from the previous call, or 0, are kept.
	 */
	@Override
	protected void drawPopWindow(Canvas canvas) {

		if (mClickedIndex >= 0){

			PointF point = mPoints.get(mClickedIndex);
			float x  = getXValue(point.x);
			float y = getYValue(point.y);
			float value = point.y;
			
			mPaint.setColor(Color.argb(170, 0, 0, 0));
			mPaint.setTextSize(sizePopwinTxt);
			String txtStatus = getContext().getString(R.string.calender_weight_height_ok);
			BabyInfo baby = mBabyInfo.get(mClickedIndex);
			setInfoScope(baby.mDays);
			
			String text = null;
			if(mViewType == VIEW_TYPE_WEIGHT){
				
				text = getContext().getString(R.string.calendar_weight) + baby.mWeight + getContext().getString(R.string.calendar_weight_unit);
				if(getFloat(value) > getFloat(mMaxWeight)){
					txtStatus = getContext().getString(R.string.calendar_weight_fat);
				}
				if(getFloat(value) < getFloat(mMinWeight)){
					txtStatus = getContext().getString(R.string.calendar_weight_thin);
				}
			}
			else{

					text = getContext().getString(R.string.calendar_height) + baby.mHeight + getContext().getString(R.string.calendar_height_unit);
					if( getFloat(value) > getFloat(mMaxHeight)){
						txtStatus = getContext().getString(R.string.calendar_height_tall);
					}
					if(getFloat(value) < getFloat(mMinHeight)){
						txtStatus = getContext().getString(R.string.calendar_height_low);
					}
				
			}
			
			float left;
			float right;
			float top;
			float bottom;
			float offsetXValue;
			float offsetYValue;
			Rect textRect = new Rect();
			mPaint.getTextBounds(text, 0, text.length(), textRect);
			Rect textRect1 = new Rect();
			mPaint.getTextBounds(txtStatus, 0, txtStatus.length(), textRect1);

			float width = 0;
			if(textRect1.right - textRect1.left > textRect.right - textRect.left){
				width = textRect1.right - textRect1.left;
			}
			else{
				width = textRect.right - textRect.left;
			}
			// The box is as wide as the wider of the two lines and as tall as both together, plus
			// padding, and sits above the point.
			float height = (textRect1.bottom - textRect1.top) + (textRect.bottom - textRect.top);
			
			left = x - width/2 - POP_WINDOW_PADDING;
			right = x + width/2 + POP_WINDOW_PADDING;
			top = y - height - 3*POP_WINDOW_PADDING;
			bottom = y - POP_WINDOW_PADDING;
			
			// The box is moved back inside the view; the right and bottom checks run last and win.
			// E.g. x 15 and width 40 give left -15, which is shifted by 25 to left 10 and right
			// 70.
			if(left < 0){
				offsetXValue = POP_WINDOW_PADDING - left;
				left += offsetXValue;
				right += offsetXValue;
			}
			
			if(top < 0){
				
				offsetYValue = POP_WINDOW_PADDING - top;
				top += offsetYValue;
				bottom += offsetYValue;
			}
			
			if(right > mViewWidth){
				
				offsetXValue = right -(mViewWidth - POP_WINDOW_PADDING);
				right -= offsetXValue;
				left -= offsetXValue;
			}
			
			if(bottom > mViewHeight){
				offsetYValue = bottom - (mViewHeight - POP_WINDOW_PADDING);
				bottom -= offsetYValue;
				top -= offsetYValue;
			}
			
			RectF rect = new RectF(left, top, right, bottom);
			canvas.drawRoundRect(rect, POP_WINDOW_ROUND_RADIUS, POP_WINDOW_ROUND_RADIUS, mPaint);
			mPaint.setColor(Color.WHITE);

			canvas.drawText(text, left + POP_WINDOW_PADDING, top + POP_WINDOW_PADDING + (textRect.bottom - textRect.top) - 5, mPaint);
			// Integer arithmetic on the two widths centres the status line under the value line;
			// the offset is negative when the status is wider.
			offsetXValue = (textRect.right - textRect.left - (textRect1.right - textRect1.left))/2;
			canvas.drawText(txtStatus, left + POP_WINDOW_PADDING + offsetXValue, bottom - POP_WINDOW_PADDING, mPaint);
			
			// The selection is consumed, so a later redraw without a new tap shows no popup.
			mClickedIndex = -1;
		}
	}
	
	/**
	 * 设置每个月的曲线范围值
	 * @param day
	 */
	private void setInfoScope(int day){
		
		// The month comes from the view's mBirthday, not the record's own birthday, so
		// setBabyBirthday must be called first. Month 0 uses its own row as both ends.
		int curMonth = GrowthLogLogic.getInstance().getAgeMonthByNatur( mBirthday,  day);
		StandardInfo startInfo;
		if(curMonth == 0){
			startInfo = mStandardInfos.get(curMonth);
		}
		else{
			startInfo = mStandardInfos.get(curMonth - 1);
		}
		StandardInfo endInfo =  mStandardInfos.get(curMonth);
		if(startInfo == null || endInfo == null){
			return;
		}
		
		float daysbetween = 0;
		/**
		 * 体检时间记录每个月，每个月最后一天，每次添加体检都是一个整月份值
		 * 如果记录不是最后一天，则要增加对应的百分比值
		 * ps 图表刻度均为整月
		 */
		if(curMonth > 0){
			
			try {
				Calendar birthday = Calendar.getInstance();
				birthday.setTime(WinDateUtil.stringtoDate(mBirthday, "yyyy-MM-dd"));
				Calendar birthdayClone = WinDateUtil.cloneCalendar(birthday);
				int nowDays = day;
				birthdayClone.add(Calendar.MONTH, curMonth - 1);
				// Days into the current month are found as in the BabyInfo constructor and used
				// directly as the x position on a 0 to 30 day line.
				daysbetween = nowDays - WinDateUtil.daysBetween(birthday.getTime(), birthdayClone.getTime());
				daysbetween = Math.abs(daysbetween);
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage());
				daysbetween = 0;
			}
		}

		
		float startMonth = 0;
		float endMonth = 30;
		if(mIsBoy){
			
			float startValue = startInfo.getBoysMaxHeight();
			float endValue = endInfo.getBoysMaxHeight();
			
			// Each bound is interpolated between the previous and current month rows, e.g. a
			// maximum of 70 and 72 with 15 days gives 71; days beyond 30 extend the line past the
			// end value.
			mMaxHeight = getYValueByX(startMonth, startValue, endMonth, endValue, daysbetween);
			
			startValue = startInfo.getBoysMinHeight();
			endValue = endInfo.getBoysMinHeight();
			
			mMinHeight = getYValueByX(startMonth, startValue, endMonth, endValue, daysbetween);
			
			startValue = startInfo.getBoysMaxWeight();
			endValue = endInfo.getBoysMaxWeight();
			
			mMaxWeight = getYValueByX(startMonth, startValue, endMonth, endValue, daysbetween);
			
			startValue = startInfo.getBoysMinWeight();
			endValue = endInfo.getBoysMinWeight();
			
			mMinWeight = getYValueByX(startMonth, startValue, endMonth, endValue, daysbetween);
		}
		else{
			float startValue = startInfo.getGirlsMaxHeight();
			float endValue = endInfo.getGirlsMaxHeight();
			mMaxHeight = getYValueByX(startMonth, startValue, endMonth, endValue, daysbetween);
			
			startValue = startInfo.getGirlsMinHeight();
			endValue = endInfo.getGirlsMinHeight();
			
			mMinHeight = getYValueByX(startMonth, startValue, endMonth, endValue, daysbetween);
			
			startValue = startInfo.getGirlsMaxWeight();
			endValue = endInfo.getGirlsMaxWeight();
			
			mMaxWeight = getYValueByX(startMonth, startValue, endMonth, endValue, daysbetween);
			
			startValue = startInfo.getGirlsMinWeight();
			endValue = endInfo.getGirlsMinWeight();
			
			mMinWeight = getYValueByX(startMonth, startValue, endMonth, endValue, daysbetween);
		}
	}
	
	/**
	 * The value of the straight line through (xStart, yStart) and (xEnd, yEnd) at curX; the
	 * callers always pass 0 and 30, so the divisor is never zero.
	 */
	private float getYValueByX(float xStart,float yStart,float xEnd,float yEnd,float curX){
		
		float curY = yStart + (yEnd - yStart)*(curX - xStart)/(xEnd - xStart);
		return curY;
	}

	/**
	 * One min and one max point per stored month. Consecutive entries, in the order the map
	 * iterates them, are joined into a shaded band and two boundary lines; fewer than two entries
	 * draw nothing.
	 */
	@Override
	protected void drawStandardArea(Canvas canvas) {
		
		
		ArrayList<PointF> minPoints = new ArrayList<PointF>();
		ArrayList<PointF> maxPoints = new ArrayList<PointF>();
		Collection<StandardInfo> tmps = mStandardInfos.values();
		for(StandardInfo sinfo:tmps){
			
			PointF minPoint = new PointF();
			PointF maxPoint = new PointF();
			minPoint.x = maxPoint.x = sinfo.getMonth();
			if(mViewType == VIEW_TYPE_HEIGHT){
				
				if(mIsBoy){
					
					minPoint.y = sinfo.getBoysMinHeight();
					maxPoint.y = sinfo.getBoysMaxHeight();
				}
				else{
					
					minPoint.y = sinfo.getGirlsMinHeight();
					maxPoint.y = sinfo.getGirlsMaxHeight();
				}

			}
			else{
			
				if(mIsBoy){
					
					minPoint.y = sinfo.getBoysMinWeight();
					maxPoint.y = sinfo.getBoysMaxWeight();
				}
				else{
					minPoint.y = sinfo.getGirlsMinWeight();
					maxPoint.y = sinfo.getGirlsMaxWeight();
				}
			}
			
			minPoints.add(minPoint);
			maxPoints.add(maxPoint);
		}
		
		int count = minPoints.size();

		int bgColor = Color.argb(25, 64, 165, 196);
		for(int i = 0;i < (count-1);i ++){
			drawBgArea(canvas, minPoints.get(i), minPoints.get(i+1), maxPoints.get(i+1), maxPoints.get(i), bgColor);
			drawLine(canvas, mMinLineColor, minPoints.get(i), minPoints.get(i+1));
			drawLine(canvas, mMaxLineColor, maxPoints.get(i), maxPoints.get(i+1));
		}
	
	}
	
	/**
	 * 保留两位小数
	 * @param value
	 * @return
	 */
	private float getFloat(float value){
		
		// The float's exact binary value is rounded half-up to two decimals, e.g. 3.14159 becomes
		// 3.14, so near-equal values compare as equal.
		BigDecimal b =   new BigDecimal(value);
		float f1 =   b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		return f1;
	}
}
