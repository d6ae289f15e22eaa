/*
 * Decides whether the app's use has lapsed long enough to count as a new session, using one shared
 * instance and a small state machine fed by start and stop calls and two timer tasks. A stop
 * starts a 10-second test clock. If no start arrives, a counter clock of mTimeOutSeconds follows,
 * and its expiry marks the session timed out. sessionOnStart returns true only for the start that
 * ends the timed-out state. Entry points and timer callbacks lock the session object, so events
 * reach the machine one at a time.
 */
package net.zenvotro.winbase.stat;

import java.util.Timer;
import java.util.TimerTask;

import net.zenvotro.winbase.log.LOG;

public class WinStatSession 

{
    private TimerTask mTimerTask;
    public boolean mIsTimeOut = false;
    /**
     * Counter clock length in seconds, 600 by default; it is read only when the counter clock is
     * scheduled, so a change affects the next clock.
     */
    public int mTimeOutSeconds = 60*10;
    private SessionStateMachine mSessionStateMachine = new SessionStateMachine(this);
    /**
     * Daemon timer, so a pending clock does not keep the JVM alive.
     */
    private Timer mTimer = new Timer(true);
    private LOG mLogWrapper;
    private static WinStatSession sInstance;
    
    private WinStatSession() 
    {
        initLog();
    }
    
    public void initLog()
    {
        mLogWrapper = new LOG();
    }
    

    
    /**
     * Created lazily on the first call and shared afterwards.
     */
    static WinStatSession getInstance() 

    {
        if (sInstance == null) {
            sInstance = new WinStatSession();
        }

        return sInstance;
    }
    
    public synchronized boolean sessionOnStart()
    {
        mSessionStateMachine.onEvent(SessionStateMachine.EVENT_SESSION_START);
        // Read after the event is applied. Stop, a 10 s test expiry, a 600 s counter expiry and
        // then a start give true. A start 300 s after the stop just returns to active and gives
        // false.
        return mSessionStateMachine.isNewSession();
    }
    
    public synchronized void sessionOnStop()
    {
        mSessionStateMachine.onEvent(SessionStateMachine.EVENT_SESSION_STOP);
    }
    
    public synchronized void cacelTimeTask()
    {
        if (mTimerTask != null) 
        {
            // Clearing the field after cancel lets the timer callbacks spot a stale task through
            // the mTimerTask == this check.
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
    
    private void startCountClock()
    {
        mLogWrapper.LOG_D("WinStatSession", "here start counter clock!!!");
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mLogWrapper.LOG_D("WinStatSession", "count clock task is arriving!!");
                // The identity check inside the lock drops a firing that raced with a cancel or
                // with a newer task.
                synchronized (WinStatSession.this) { if (mTimerTask == this) mSessionStateMachine.onEvent(SessionStateMachine.EVENT_COUNTER_CLOCK_TIMEOUT); }
            }
        };
        
        mTimer.schedule(mTimerTask, 1000*mTimeOutSeconds);
    }
    
    private void startTestClock()
    {
        mLogWrapper.LOG_D("WinStatSession", "here start test clock!!!");
        mTimerTask = new TimerTask() 
        {
            @Override
            public void run() 
            {
                synchronized (WinStatSession.this) { if (mTimerTask == this) mSessionStateMachine.onEvent(SessionStateMachine.EVENT_TEST_CLOCK_TIMEOUT); }
            }
        };

        // A fixed 10000 ms delay comes before the counter clock is started.
        mTimer.schedule(mTimerTask, 10000);
    }
    
    private class SessionStateMachine 
    {
        public static final int EVENT_SESSION_START = 0x00;
        public static final int EVENT_SESSION_STOP = 0x01;
        public static final int EVENT_TEST_CLOCK_TIMEOUT = 0x02;
        public static final int EVENT_COUNTER_CLOCK_TIMEOUT = 0x03;
        public static final int STATE_ACTIVE = 0x00;
        public static final int STATE_NOACTIVE_TEST_RUNNING = 0x01;
        public static final int STATE_NOACTIVE_COUNT_RUNNING = 0x02;
        public static final int STATE_NOACTIVE_TIMEOUT = 0x03;
        
        /**
         * mPreState holds the state before the latest event; together the two let isNewSession
         * spot the step from timed out to active.
         */
        private int mState = STATE_ACTIVE;
        private int mPreState = STATE_ACTIVE;
        
        public SessionStateMachine(WinStatSession session)
        {
        }

        
        public void onEvent(int event)
        {
            // Saved on every event, even one the current state ignores, so any later event clears
            // a pending new-session result.
            mPreState = mState;
            switch (mState)
            {
                case STATE_ACTIVE:
                {
                    stateActiveOnEvnet(event);
                    break;
                }
                case STATE_NOACTIVE_TEST_RUNNING:
                {
                    stateTestRuningOnEvent(event);
                    break;
                }
                case STATE_NOACTIVE_COUNT_RUNNING:
                {
                    stateCountRuningOnEvent(event);
                    break;
                }
                case STATE_NOACTIVE_TIMEOUT:
                {
                    stateNoActiveOnEvent(event);
                    break;
                }
            }
            
        }
        
        public void stateActiveOnEvnet(int event)
        {
            switch (event) 
            {
                case EVENT_SESSION_STOP:
                {
                    // Only a stop leaves the active state; a start while active changes nothing.
                    mState = STATE_NOACTIVE_TEST_RUNNING;
                    startTestClock();
                    break;
                }
            }
        }
        
        public void stateTestRuningOnEvent(int event)
        {
            switch (event) 
            {
                case EVENT_SESSION_START:
                {
                    mState = STATE_ACTIVE;
                    cacelTimeTask();
                    break;
                }
                case EVENT_TEST_CLOCK_TIMEOUT:
                {
                    mState = STATE_NOACTIVE_COUNT_RUNNING;
                    startCountClock();
                    break;
                }
            }
        }
        
        public void stateCountRuningOnEvent(int event)
        {
            switch (event) 
            {
                case EVENT_SESSION_START:
                {
                    mState = STATE_ACTIVE;
                    cacelTimeTask();
                    break;
                }
                case EVENT_COUNTER_CLOCK_TIMEOUT:
                {
                    mState = STATE_NOACTIVE_TIMEOUT;
                    // Clears the finished task, so no clock is pending while the session is timed
                    // out.
                    cacelTimeTask();
                    break;
                }
            }
        }
        
        public void stateNoActiveOnEvent(int event)
        {
            switch (event) 
            {
                case EVENT_SESSION_START:
                {
                    mState = STATE_ACTIVE;
                    break;
                }
            }
        }

        public boolean isNewSession()
        {
            if(mState == STATE_ACTIVE && mPreState == STATE_NOACTIVE_TIMEOUT) 
            {
                return true;
            }else 
            {
                return false;
            }
        }
    }
}
