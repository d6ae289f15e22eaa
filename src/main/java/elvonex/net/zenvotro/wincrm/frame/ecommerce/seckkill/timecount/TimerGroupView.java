/*
 * Shows a countdown as three two-digit cells for hours, minutes and seconds, separated by colons
 * and driven by a main-looper Handler. startCount turns the start time into milliseconds in
 * mLeftMs and posts mTick. Each second, mTick subtracts 1000 and redraws through show. It then
 * either reposts itself after calling onTimeLeft, or clamps to zero and calls onFinish without
 * reposting. startCount first calls stopCount, which removes any pending tick, so two tick chains
 * never run at once.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.timecount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 时:分:秒 倒计时，每秒减一，每次减后回调onTimeLeft，到零时回调onFinish。
 */
public class TimerGroupView extends LinearLayout
{
    public interface onTimerCountListener
    {
        void onTimeLeft();

        void onFinish();
    }

    private final TimerView mHour;
    private final TimerView mMinute;
    private final TimerView mSecond;
    private final TextView mSecondColon;
    /**
     * Bound to the main looper, so ticks, redraws and listener callbacks run on the UI thread
     * whichever thread called startCount.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private onTimerCountListener mListener;
    private int mType = TimerView.TYPE_GRAY_BLACK;
    private long mLeftMs;

    private final Runnable mTick = new Runnable()
    {
        @Override
        public void run()
        {
            mLeftMs -= 1000;
            // Using <= 0 lets a start that is not a whole number of seconds end cleanly. For
            // example, 2500 ms goes to 1500, then 500, then -500, which is clamped to 0 and
            // finishes the chain.
            if (mLeftMs <= 0)
            {
                mLeftMs = 0;
                show();
                if (mListener != null)
                {
                    mListener.onFinish();
                }
                return;
            }
            show();
            if (mListener != null)
            {
                mListener.onTimeLeft();
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    public TimerGroupView(Context context)
    {
        this(context, null);
    }

    public TimerGroupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mHour = new TimerView(context);
        mMinute = new TimerView(context);
        mSecond = new TimerView(context);
        // Only the colon in front of the seconds is kept in a field, so hideSecond can hide it
        // together with mSecond. The hour:minute colon is added without a reference.
        mSecondColon = colon(context);
        addView(mHour);
        addView(colon(context));
        addView(mMinute);
        addView(mSecondColon);
        addView(mSecond);
        initView();
    }

    private TextView colon(Context context)
    {
        TextView tv = new TextView(context);
        tv.setText(":");
        return tv;
    }

    public void setTimecountListener(onTimerCountListener listener)
    {
        mListener = listener;
    }

    public void setType(int type)
    {
        mType = type;
        mHour.setType(type);
        mMinute.setType(type);
        mSecond.setType(type);
    }

    /** 归零并显示全部三格 */
    public void initView()
    {
        mLeftMs = 0;
        mSecond.setVisibility(View.VISIBLE);
        mSecondColon.setVisibility(View.VISIBLE);
        setType(mType);
        show();
    }

    public void hideSecond()
    {
        mSecond.setVisibility(View.GONE);
        mSecondColon.setVisibility(View.GONE);
    }

    public void stopCount()
    {
        mHandler.removeCallbacks(mTick);
    }

    /** 从 hour:minute:second（再加 millis 毫秒）开始倒数 */
    public void startCount(int hour, int minute, int second, int millis)
    {
        stopCount();
        // The long literals keep the sum in long arithmetic. For example, 1:02:03 plus 400 ms
        // gives ((1*60+2)*60+3)*1000+400 = 3723400 ms.
        mLeftMs = ((hour * 60L + minute) * 60L + second) * 1000L + millis;
        show();
        mHandler.postDelayed(mTick, 1000);
    }

    private void show()
    {
        // Rounds up to whole seconds, so a partial second still shows. For example, 3723400 ms
        // gives 3724 s, which shows as 01:02:04, and only exactly 0 shows 00:00:00. Hours are not
        // reduced modulo 24, so 100 hours shows as "100".
        long left = (mLeftMs + 999) / 1000;
        mHour.setValue((int) (left / 3600));
        mMinute.setValue((int) (left / 60 % 60));
        mSecond.setValue((int) (left % 60));
    }
}
