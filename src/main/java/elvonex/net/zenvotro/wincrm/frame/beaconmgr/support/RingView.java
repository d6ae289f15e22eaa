/*
 * Custom view that draws a ring outside a fixed inner radius, with the ring thickness chosen by
 * Mode. Sizes are given in dp and converted to pixels against the display density each time the
 * view draws.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义类
 */
public class RingView extends View {

	private final Context context;
	private final Paint paint;
	private static final int INER_R = 15;  // 内圆半径
	private static final int RING_LITTLE = 4;
	private static final int RING_MIDDLE = 6;
	private static final int  RING_LARGE = 8;
	private Mode mMode;

	public RingView(Context context) {
		this(context, null);
		mMode = Mode.Little;
	}
	
	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		mMode = Mode.Little;

	}

	public void setMode(Mode mode) {
		mMode = mode  ;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getWidth();
		// The centre's x and y both come from the width, so the ring is centred horizontally and
		// sits that same distance from the top.
		int circleR = width / 2;

		int innerCircleCenterR = dip2px(context, INER_R);
		int circleWidth = dip2px(context, Mode.getPixcel(mMode));

		paint.setARGB(0, 0, 0, 0);
		paint.setStrokeWidth(2);
		canvas.drawCircle(circleR, circleR, innerCircleCenterR, paint);

		paint.setARGB(255, 246, 246, 246);
		paint.setStrokeWidth(circleWidth);
		// The ring is centred one pixel outside the inner circle. At density 2, the 15dp inner
		// radius is 30px and Little's 4dp is 8px, so the radius is 35 and the 8px stroke covers 31
		// to 39.
		canvas.drawCircle(circleR, circleR, innerCircleCenterR + 1 + (circleWidth/2) , paint);

		paint.setARGB(255, 246, 246, 246);
		paint.setStrokeWidth(2);
		canvas.drawCircle(circleR, circleR, innerCircleCenterR + circleWidth , paint);
		super.onDraw(canvas);
	}


	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 15dp at density
		// 1.5 gives 22.5 + 0.5, which truncates to 23.
		return (int) (dpValue * scale + 0.5f);
	}


	public static enum Mode {
		Little, Middle, large;

		public static int getPixcel(Mode mode) {
			// Little maps to 4 and Middle to 6; anything else, including null, maps to 8.
			return (mode == Little) ? RING_LITTLE : (mode == Middle) ? RING_MIDDLE : RING_LARGE;
		}
	}

}
