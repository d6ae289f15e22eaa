/*
 * Growth screen that toggles one area between a calendar panel and a daily-event panel with a
 * single button. showSwitch builds each panel the first time it is shown, adds it to an empty
 * container, and swaps visibility and the button image. mShowIndex records the visible panel, so
 * onClick knows which one to show next, onResume knows which page code to report, and onDestroy
 * releases whichever panels were built. The birth-date line is filled from GrowthLogLogic and
 * refreshed when the base class reports a child change.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;

public class GrowthDailyActivity extends GrowthBaseActivity implements View.OnClickListener {
    
    /**
     * Page codes reported in onResume; the same names are looked up as string resources for the
     * page title.
     */
    public  static     final     String     FC_CALENDAR        = "FC_B000";
    public  static     final     String     FC_DAILY           = "FC_B100";
    
    /**
     * Indexes used by showSwitch and mShowIndex; passing any other value to showSwitch changes
     * nothing.
     */
    private            final     int        CHILD_CALDENAR     = 0;
    private            final     int        CHILD_DAILY        = 1;
    
    private             GrowthDailyCalendar          mGrowthCalendar;
    private             GrowthDailyEvent             mGrowthEvent;
    
    
    private              ViewGroup.LayoutParams   mLp;
    
    private             LinearLayout                mSwitchChild1;
    private             LinearLayout                mSwitchChild2;
    private             ImageButton                 mSwitchBtn;
    
    private             TextView                    mBirthView;
    
    private              int                        mShowIndex = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs after super.onCreate, so mUser and mChild are already loaded when initData and the
        // panels use them.
        setContentView(R.layout.acvt_cldr_growth_daily);
        
        mSwitchBtn    = (ImageButton) findViewById(R.id.growth_daily_switch_btn);
        mSwitchBtn.setOnClickListener(this);
        
        mSwitchChild1 = (LinearLayout) findViewById(R.id.growth_daily_switch_child1);
        mSwitchChild2 = (LinearLayout) findViewById(R.id.growth_daily_switch_child2);
        
        mBirthView    = (TextView)     findViewById(R.id.growth_birth_date);
        
        initData();
    }
    
    private void initData() {
        
        mBirthView.setText(GrowthLogLogic.getInstance().getCurrdayAndDayof(this, mChild));
        // Shared fill-parent params applied to both panel layouts.
        mLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        showSwitch(CHILD_CALDENAR);
    }
    
    @Override
    protected void childInfoChanged() {
        // Only the birth-date text is refreshed here; the panels that are already built are left
        // as they are.
        mBirthView.setText(GrowthLogLogic.getInstance().getCurrdayAndDayof(this, mChild));
    }
    
    @Override
    protected String getFcCode() {
        // Returning null makes the base class skip page registration in onCreate; onResume reports
        // the code instead, because the code depends on which panel is visible.
        return null;
    }

    @Override
    protected String getPageDesp() {
        return null;
    }
    
    
    /**
     * A container with no children means its panel has not been built yet, and this check stops
     * repeated switches from creating a second copy. Example: switching calendar, then event, then
     * calendar builds each panel once; the third switch only changes visibility.
     */
    private void showSwitch(int index) {
        
        if (index == CHILD_CALDENAR) {
            // 日历
            
            if (mSwitchChild1.getChildCount() == 0) {
                mGrowthCalendar = new GrowthDailyCalendar(getParent(), mUser, mChild);
                mSwitchChild1.addView(mGrowthCalendar.getLayout(), mLp);
            }
            
            mShowIndex = CHILD_CALDENAR;
            mSwitchChild1.setVisibility(View.VISIBLE);
            mSwitchChild2.setVisibility(View.GONE);
            mSwitchBtn.setImageResource(R.drawable.btn_cldr_2_event);
        } else if (index == CHILD_DAILY) {
            // daily
            
            if (mSwitchChild2.getChildCount() == 0) {
                mGrowthEvent    = new GrowthDailyEvent(getParent(), mChild);
                mSwitchChild2.addView(mGrowthEvent.getLayout(), mLp);
            }
            
            mShowIndex = CHILD_DAILY;
            mSwitchChild1.setVisibility(View.GONE);
            mSwitchChild2.setVisibility(View.VISIBLE);
            mSwitchBtn.setImageResource(R.drawable.btn_cldr_2_cldr);
        }
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and whenever the screen comes back, reporting FC_B000 while the
        // calendar is shown and FC_B100 otherwise.
        if (mShowIndex == CHILD_CALDENAR) {
            
            setPageInfo(FC_CALENDAR, null, mPFcCode, AppUtils.getStringByName(this, FC_CALENDAR));
        } else {
            
            setPageInfo(FC_DAILY, null, mPFcCode, AppUtils.getStringByName(this, FC_DAILY));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.growth_daily_switch_btn:
            
            // Logs FC_B101 when leaving the calendar and FC_B103 when leaving the event panel,
            // then shows the other panel.
            if (mShowIndex == CHILD_CALDENAR) {
                
                WinStatUtils.AddClickEvent(this, "FC_B101", AppUtils.getStringByName(this, "FC_B101"));
                showSwitch(CHILD_DAILY);
            } else if (mShowIndex == CHILD_DAILY) {
                
                WinStatUtils.AddClickEvent(this, "FC_B103", AppUtils.getStringByName(this, "FC_B103"));
                showSwitch(CHILD_CALDENAR);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Panels are created lazily, so either one is still null if it was never shown.
        if (mGrowthCalendar != null) {
            mGrowthCalendar.destroy();
        }
        
        if (mGrowthEvent != null) {
            mGrowthEvent.destroy();
        }

    }
}
