/*
 * Builds a day cell as a centered day number with a horizontal strip of two small icons below it,
 * and restyles the cell whenever its flags change. setDate stores the date and sets the number
 * text. setFlag replaces the whole flag set and calls draw, which picks the background, text color
 * and icons in a fixed priority: selection, month membership, weekend, log and vaccine icons, and
 * last the today background. getDateStr formats the stored date with a two-digit month and day.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;

/** A single day cell of the calendar: shows the day number and
 *  small icons for log and vaccine entries, styled by its flags.
 */
@SuppressLint("ViewConstructor")
public class WinCalendarDayView extends RelativeLayout{
	
    public enum DayFlag{LOG, VACCINE, TODAY, SELECTED, PREMONTH, NEXTMONTH, WEEKEND};
    private static final int HAS_LOG_ONLY_ICO = R.drawable.ic_cldr_only_has_log;
    private static final int HAS_VACCINE_ONLY_ICO = R.drawable.ic_cldr_only_has_vacc;
    private static final int HAS_VACCINE_FUTURE_ICO = R.drawable.ic_cldr_has_vacc_future;
    private static final int VIA_SELECTED_BG = R.drawable.bg_cldr_vacc_sct;
    private static final int LOG_SELECTED_BG = R.drawable.bg_cldr_log_sct;
    private static final int CURR_DAY_BG = R.drawable.bg_cldr_today;
    private static final int DAY_SELECTED_COLOR = Color.WHITE;
    private static final int WEEK_DAY_COLOR = Color.parseColor("#CC9966");
    private static final int DAY_COLOR = Color.parseColor("#999999");
    private static final int OUT_MONTH_DAY_COLOR = Color.parseColor("#BBBBBB");
    private static final int FUTURE_VACCINE_DAY_COLOR = Color.parseColor("#ff0000");

	private int theYear = 0;
	private int theMonth = 0; 
	private int theDay = 0;

	private TextView mTextView;
	private LinearLayout imgContainer;
	private ImageView mImgView0;
	private ImageView mImgView1;;
	private Set<DayFlag> mFlags = new HashSet<DayFlag>();
	
	/**
	 * Icon width and height in raw pixels, because layout params take pixel sizes.
	 */
	private final static int ICO_W_H = 7;
	private int day_size = 14;
	
	public WinCalendarDayView(Context context) {
        super(context);
        createView();
	}

    @SuppressWarnings("deprecation")
    private void createView() {
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	mTextView = new TextView(getContext());
    	// Any id works here; it only has to be set so the icon strip's BELOW rule can refer to the
    	// text view.
    	mTextView.setId(Integer.MAX_VALUE);
    	mTextView.setGravity(Gravity.CENTER);
    	// setTextSize(float) reads this value as scaled pixels.
    	mTextView.setTextSize(day_size);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTextView.setLayoutParams(params);
		addView(mTextView);
	
		params = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, mTextView.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		imgContainer = new LinearLayout(getContext());
		imgContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(imgContainer, params);
		
		//init padding and add imgview    
		params = new RelativeLayout.LayoutParams(ICO_W_H,ICO_W_H);
		//set left icon
		mImgView0 = new ImageView(getContext());
		mImgView0.setAdjustViewBounds(true);
		mImgView0.setLayoutParams(params);
		imgContainer.addView(mImgView0,0);
		//set right icon
		mImgView1 = new ImageView(getContext());
		mImgView1.setAdjustViewBounds(true);
		mImgView1.setLayoutParams(params);
		imgContainer.addView(mImgView1,1);
	 }    

	public void setDate(int year, int month, int day) {
		theYear = year;
		theMonth = month;
		theDay = day;	
		mTextView.setText(Integer.toString(theDay));

	}

	/**
	 * Replaces rather than adds: earlier flags are cleared, so callers pass every flag a day needs
	 * in one call. No arguments or an explicit null leave the set empty, and duplicates collapse
	 * in the set.
	 */
	public void setFlag(DayFlag ... flag){
		mFlags.clear();
		if(flag != null)
			for(DayFlag f : flag)
				mFlags.add(f);
		draw();
	}
	
	public int getYear() {
		return theYear;
	}
	
	public int getMonth() {
		return theMonth;
	}
	
	public int getDay() {
		return theDay;
	}
	
	public boolean containsFlag(DayFlag flag){
		return mFlags.contains(flag);
	}
	
	private void draw(){
		// A selected day uses the log background when LOG is set or when neither LOG nor VACCINE
		// is set, and the vaccine background only for VACCINE without LOG. Its text turns white
		// and its icons are hidden.
		if (mFlags.contains(DayFlag.SELECTED)){		
			if (mFlags.contains(DayFlag.LOG))
				setBackgroundResource(LOG_SELECTED_BG);
			else 
				if(mFlags.contains(DayFlag.VACCINE))
					setBackgroundResource(VIA_SELECTED_BG);
				else
					setBackgroundResource(LOG_SELECTED_BG);
			
			mTextView.setTextColor(DAY_SELECTED_COLOR);	
			//uncheck the image
			imgContainer.setVisibility(View.GONE);
			
		}else{
			setBackgroundColor(Color.TRANSPARENT);		
				
			// The out-of-month color wins over the weekend color, so a weekend day of the next
			// month is shown in the out-of-month gray.
			if (mFlags.contains(DayFlag.PREMONTH) || mFlags.contains(DayFlag.NEXTMONTH) )
				mTextView.setTextColor(OUT_MONTH_DAY_COLOR);
			else {
				if (mFlags.contains(DayFlag.WEEKEND))
					mTextView.setTextColor(WEEK_DAY_COLOR);
				else
					mTextView.setTextColor(DAY_COLOR);
			}
			
			// Both flags put the log icon on the left and the vaccine icon on the right; a single
			// flag shows one icon; neither flag hides the strip. The final else pairs with the
			// VACCINE test, because the inner if-else already took the preceding else.
			if (mFlags.contains(DayFlag.LOG) && mFlags.contains(DayFlag.VACCINE))
				setIco(HAS_LOG_ONLY_ICO,HAS_VACCINE_ONLY_ICO);
			else 
			if (mFlags.contains(DayFlag.LOG))  
				setIco(HAS_LOG_ONLY_ICO,-1);
			else if(mFlags.contains(DayFlag.VACCINE))
				if(WinDateUtil.isAfterToday(theYear, theMonth, theDay)){					
					// This red text overrides the color chosen above, including the out-of-month
					// gray.
					setIco(HAS_VACCINE_FUTURE_ICO,-1);
					mTextView.setTextColor(FUTURE_VACCINE_DAY_COLOR);
				}
				else
					setIco(HAS_VACCINE_ONLY_ICO,-1);
				else 				   
					imgContainer.setVisibility(View.GONE);	
			
			// Set last, so it replaces the transparent background. A selected day never gets it,
			// because this branch is skipped for selected days.
			if (mFlags.contains(DayFlag.TODAY))
				setBackgroundResource(CURR_DAY_BG);
		}
	}

    /**
     * Passing -1 as right hides the right icon. The left icon is always set and the strip is made
     * visible again, since an earlier draw may have hidden it.
     */
    private void setIco(int left,int right) {
    	if (right == -1) {
    		mImgView1.setVisibility(View.GONE);
    	}
    	else {
    		mImgView1.setImageResource(right);
    		mImgView1.setVisibility(View.VISIBLE);
    	}
    	mImgView0.setImageResource(left);
    	imgContainer.setVisibility(View.VISIBLE);
    }
    
    /**
     * Month and day below 10 get a leading zero, so month 3 and day 12 give "-03-12" after the
     * year; the year itself is not padded.
     */
    public String getDateStr() {
    	return theYear+"-"+(theMonth >= 10 ? theMonth : "0"+theMonth) +
                "-" + (theDay >= 10 ? theDay : "0"+theDay);
    }
}
