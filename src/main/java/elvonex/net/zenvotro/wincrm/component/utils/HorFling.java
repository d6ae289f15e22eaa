/*
 * Detects horizontal flings on a view or on forwarded touch events and reports them to a
 * HorFlingListener. Touches reach a GestureDetector either through the touch listener installed by
 * manageView or through onTouchEvent. Both paths first pass the raw event to preDetect. The
 * detector's onFling then filters by speed and distance before calling onHorFling, whose return
 * value becomes the fling result.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 横着滑动屏幕的管理类
 */
public class HorFling {

	/**
	 * 横着滑动卡片的接口类
	 */
	abstract public static class HorFlingListener {

	    /**
	     * 手势识别前的回调
	     * 
	     * @param v    view
	     * @param evt  屏幕触发动作可能
	     */
	    public void preDetect(View v, MotionEvent evt) {
	        
	    }
	    
	    /**
         * 横向滑动回调
         * 
         * @param e1    刚开始触摸时的MotionEvent
         * @param e2    手指释放时的MotionEvent
         * @param velocityX  用户水平方向的速度
         */
	    public abstract boolean onHorFling(MotionEvent e1, MotionEvent e2, float velocityX);
    }
	
	/**
	 * gestureListener监听手势
	 */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
        	
		    // A fling counts only when horizontal speed exceeds the velocity threshold and also
		    // beats vertical speed. For example, velocityX -800 and velocityY 200 pass with the
		    // default 600.
		    if (listener != null && Math.abs(velocityX) > velocity && Math.abs(velocityX) > Math.abs(velocityY))
            {
                int dis = 0;
                
                if (e1 != null)
                {
                    dis = (int)(e2.getX() - e1.getX());
                }
                else
                {
                    // With no start event, the end X coordinate is used as the distance, as if the
                    // swipe began at X zero.
                    dis = (int)e2.getX();
                }
                
                // Example: start X 100 and end X 115 give 15, which is below the default 20, so
                // false is returned. A move of -30 passes because its magnitude is compared.
                if (Math.abs(dis) > distance)
                {
                    return listener.onHorFling(e1, e2, velocityX);

                }

            }
			return false;
        }
	};

	/**
	 * viewTouchListener监听“touch事件”
	 */
	private View.OnTouchListener viewTouchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (listener != null)
            {
                listener.preDetect(v, event);

                return gd.onTouchEvent(event);
            }

            return false;
        }
	};

	
	private GestureDetector gd;

	private HorFlingListener listener;

	private int velocity = 600;

	private int distance = 20;


	/**
	 * 构造函数
	 */
    public HorFling(Context c, HorFlingListener listener) {

    	this.listener = listener;

    	gd = new GestureDetector(c, gestureListener);
	}

    /**
     * 设置用户水平方向的速度
     * 
     * @param val   速度值
     */
    public void setVelocity(int val)
    {
        this.velocity = val ;
    }

    /**
     * 设置触发横向滑动的最小距离
     * 
     * @param dis    用户滑动距离
     */
    public void setDistance(int dis)
    {
        this.distance = dis ;
    }

    /**
     * 交给touch事件管理
     * 
     * @param evt   手势操作
     */
    public boolean onTouchEvent(MotionEvent evt)
    {
        if (listener != null)
        {
            // preDetect gets a null view here, unlike on the manageView path, so overrides must
            // accept null.
            listener.preDetect(null, evt);
            
            return gd.onTouchEvent(evt);
        }
        
        return false;
    }
    
    /**
     * 将view管理给这个touch监听事件
     * @param v
     */
	public void manageView(View v) {
        v.setOnTouchListener(viewTouchListener);
	}
}
