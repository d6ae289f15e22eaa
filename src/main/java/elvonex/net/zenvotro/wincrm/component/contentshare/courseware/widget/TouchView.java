package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The picture touch View
 */
public class TouchView extends ImageView {
	/**
	 * Static parameter for no gesture
	 */
	static final int NONE = 0;
	/**
	 * Static parameters for shifting operations
	 */
	static final int DRAG = 1;
	/**
	 * Scaling operating static parameters
	 */
	static final int ZOOM = 2;
	/**
	 * Zoom step that enlarges the image
	 */
	static final int BIGGER = 3;
	/**
	 * Zoom step that shrinks the image
	 */
	static final int SMALLER = 4;
	/**
	 * Step of the double-finger zoom, as a fraction of the current size
	 */
	private float scale = 0.04f;
	/**
	 * Time of the last touch down, used to detect double clicks
	 */
	private long mLastClickTime =0;
	/**
	 * Whether the image is shown at its initial size
	 */
	private Boolean mIsInit=true;

	/**
	 * Whether a drag may move the view horizontally; set on each single down.
	 */
	private Boolean mIsMoveX=true;
	
	private Boolean mIsMoveY=true;
	/**
	 * Longest interval in milliseconds between two touches counted as a double click
	 */
	public static final int DOUBLE_CLICK_TIME_SPACE = 200;
	/**
	 * Smallest change of the finger distance that triggers a zoom step
	 */
	public static final int DISTANCE_DIFFERENCE =5;
	/**
	 * Smallest distance between two fingers for a zoom
	 */
	public static final int DOUBLE_POINT_DISTANCE = 10;
	/**
	 * The current gesture operation, that is, sliding or zooming
	 */
	private int mode = NONE;
	/**
	 * Start position of sliding operation
	 */
	private int mStart_x, mStart_y;
	/**
	 * The current position of the sliding operation
	 */
	private int mCurrent_x, mCurrent_y;
	/**
	 * The distance before the zoom first started
	 */
	private float beforeLenght;
	/**
	 * Double-finger zoom started after the distance
	 */
	private float afterLenght;
	private static String TAG = "TouchView";
	/**
	 * The initial width of the image
	 */
	private int mInitW;
	/**
	 * The initial height of the image
	 */
	private int mInitH;

	/**
	 * Visible area against which the frame is clamped and centred.
	 */
	private int mVisibleW;

	private int mVisibleH;

	/**
	 * The image to be shown
	 */
	private Bitmap mBitmap;

	public TouchView(final Context context) {
		super(context);
		this.setPadding(0, 0, 0, 0);
	}

	public TouchView(final Context context, final int w, final int h) {
		super(context);
		this.setPadding(0, 0, 0, 0);
		mVisibleW = w;
		mVisibleH = h;
	}

	public void setVisibleWH(final int w, final int h) {
		mVisibleW = w;
		mVisibleH = h;
	}

	private float spacing(final MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * The picture Touch event processing
	 * 
	 * @param event the touch event
	 * @return whether to go to the next page, and whether the view handled a scroll or zoom
	 */
	public boolean[] onProcessTouchEvent(final MotionEvent event) {

		boolean tonext = false;
		boolean retscroll = false;
		float tempX1;
		float tempY1;
		// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mCurrent_x = (int) event.getRawX();
			mCurrent_y = (int) event.getRawY();
			// Offset of the touch from the view's top-left, kept during a drag.
			mStart_x = mCurrent_x - this.getLeft();
			mStart_y = mCurrent_y - this.getTop();
			if (event.getPointerCount() == 1) {
				// The pointAction identifies whether it is double-clicked if
				// the difference between the two pointAction is less than the
				// set value
				Log.i(TAG, "------"
						+ (event.getEventTime() - mLastClickTime));
				if ((event.getEventTime() - mLastClickTime) < DOUBLE_CLICK_TIME_SPACE) {

					// Maps the tap to bitmap scale. A 1200 px bitmap shown 600 px wide maps x=100
					// to 200. mInitW and mInitH must be non-zero.
					tempX1 = (event.getRawX() - getLeft())
							* ((float) mBitmap.getWidth() / mInitW);
					tempY1 = (event.getRawY() - getTop())
							* ((float) mBitmap.getHeight() / mInitH);
					changeSize(tempX1, tempY1);
					// Back at the initial size, the view does not drag.
					if (mIsInit) {
						mode = NONE;
						mIsMoveX = mIsMoveY = false;
					}
				} else {

					if (this.getHeight() > mVisibleH) {
						mode = DRAG;
						mIsMoveY = true;
						retscroll = true;
					} else {
						mIsMoveY = false;
					}
					if (this.getWidth() > mVisibleW) {
						mode = DRAG;
						mIsMoveX = true;
						retscroll = true;
					} else {
						mIsMoveX = false;
					}
				}

			}

			mLastClickTime = event.getEventTime();
			break;
		case MotionEvent.ACTION_UP:
			break;
		// Lifting any second finger ends the gesture. ACTION_UP leaves the mode as it is.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The distance is the base for the zoom steps. The touch is reported as handled even
			// when the fingers are too close.
			if (spacing(event) > DOUBLE_POINT_DISTANCE) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			retscroll = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {

				// Edges keep the finger offset. When moved, top stays in [visible - height, 0].
				// Height 1200 in 800 gives [-400, 0].
				int left = mCurrent_x - mStart_x;
				int right = mCurrent_x + this.getWidth() - mStart_x;
				int top = mCurrent_y - mStart_y;
				int bottom = mCurrent_y + this.getHeight() - mStart_y;
				if (mIsMoveY) {
					if (top > 0) {
						top = 0;
						bottom = this.getHeight();
					}
					if (bottom < mVisibleH) {
						bottom = mVisibleH;
						top = mVisibleH - this.getHeight();
					}
				} else {
					top = this.getTop();
					bottom = this.getBottom();
				}
				if (mIsMoveX) {
					if (left > 0) {
						left = 0;
						right = this.getWidth();
					}
					if (right < mVisibleW) {
						right = mVisibleW;
						left = mVisibleW - this.getWidth();
					}
				} else {
					left = this.getLeft();
					right = this.getRight();
				}
				if (mIsMoveX || mIsMoveY) {
					setPosition(left, top, right, bottom);
				}
				mCurrent_x = (int) event.getRawX();
				mCurrent_y = (int) event.getRawY();
				retscroll = true;
			} else if (mode == ZOOM) {
				if (spacing(event) > DOUBLE_POINT_DISTANCE) {
					afterLenght = spacing(event);
					// The base moves only after a step, so changes under 5 px add up until one
					// fires.
					float gapLenght = afterLenght - beforeLenght;
					if (gapLenght == 0) {
						break;
					} else if (Math.abs(gapLenght) > DISTANCE_DIFFERENCE) {
						if (gapLenght > 0) {
							retscroll = setScale(scale, BIGGER);
						} else {
							retscroll = setScale(scale, SMALLER);
						}
						beforeLenght = afterLenght;
					}

				}
			} else {
				// With no gesture, a leftward move since the down asks for the next page. No
				// horizontal change leaves it false.
				if ((mCurrent_x - event.getRawX()) < 0) {
					tonext = false;
				}
				if ((mCurrent_x - event.getRawX()) > 0) {
					tonext = true;
				}
			}
			break;
		default:
			break;
		}
		// Index 0 is "go to next page", index 1 is "view handled the touch".
		return new boolean[] { tonext, retscroll };
	}

	/**
	 * Processing double-click: switches between the bitmap's own size and the
	 * initial size, both centred in the visible area.
	 */
	private void changeSize(final float afterX, final float afterY) {
		int l, t, r, b;
		r = mVisibleW;
		b = mVisibleH;

		if (mIsInit) {
			int w = mBitmap.getWidth();
			int h = mBitmap.getHeight();
			if (w >= mVisibleW) {
				// A 1200 px bitmap in an 800 px area gives l=-200 and r=1000.
				l = (int) ((mVisibleW - w) / 2.0f);
				r += (int) ((w - mVisibleW) / 2.0f);
			} else {
				l = (int) ((mVisibleW - w) / 2.0f);
				r -= (int) ((mVisibleW - w) / 2.0f);
			}
			if (h > mVisibleH) {
				t = (int) ((mVisibleH - h) / 2.0f);
				b += (int) ((h - mVisibleH) / 2.0f);
			} else {
				t = (int) ((mVisibleH - h) / 2.0f);
				b -= (int) ((mVisibleH - h) / 2.0f);
			}
			setFrame(l, t, r, b);
			mIsInit = false;
		} else {
			int w = mInitW;
			int h = mInitH;
			if (w >= mVisibleW) {
				l = (int) ((mVisibleW - w) / 2.0f);
				r += (int) ((mVisibleW - w) / 2.0f);
			} else {
				l = (int) ((mVisibleW - w) / 2.0f);
				r -= (int) ((mVisibleW - w) / 2.0f);
			}
			if (h > mVisibleH) {
				t = (int) ((mVisibleH - h) / 2.0f);
				b += (int) ((mVisibleH - h) / 2.0f);
			} else {
				t = (int) ((mVisibleH - h) / 2.0f);
				b -= (int) ((mVisibleH - h) / 2.0f);
			}
			setFrame(l, t, r, b);
			mIsInit = true;
		}
	}

	/**
	 * Scaling adjustment by changing the frame of the view. option==3 enlarges
	 * width and height; option==4 shrinks them, but not below the initial size.
	 * 
	 * @param temp fraction of the current size to add or remove
	 * @param option BIGGER or SMALLER
	 * @return false once the image has returned to its initial size
	 */
	private boolean setScale(final float temp, final int option) {
		boolean flag = true;
		if (option == BIGGER) {
			// Each step adds 4% of the size per side, so 1000 px becomes 1080 px. Casts truncate,
			// so sizes under 25 px do not change.
			setFrame(this.getLeft() - (int) (this.getWidth() * temp), this
					.getTop()
					- (int) (this.getHeight() * temp), this.getRight()
					+ (int) (this.getWidth() * temp), this.getBottom()
					+ (int) (this.getHeight() * temp));
			mIsInit = false;
		} else if (option == SMALLER) {
			int l = this.getLeft() + (int) (this.getWidth() * temp);
			int r = this.getRight() - (int) (this.getWidth() * temp);
			int t = this.getTop() + (int) (this.getHeight() * temp);
			int b = this.getBottom() - (int) (this.getHeight() * temp);
			boolean f = false;
			int imgW = mBitmap.getWidth();
			int imgH = mBitmap.getHeight();
			float wRatio = (float) mVisibleW / imgW;
			float hRatio = (float) mVisibleH / imgH;
			// Checks the axis that limits the fit. Once it drops below the visible size, the frame
			// snaps to the centred initial size.
			if (wRatio < hRatio) {
				if ((r - l) < mVisibleW) {
					f = true;
				}
			} else {
				if ((b - t) < mVisibleH) {
					f = true;
				}
			}
			if (f) {
				int w = mInitW;
				int h = mInitH;
				if (w >= mVisibleW) {
					l = (int) ((mVisibleW - w) / 2.0f);
					r = mVisibleW + (int) ((mVisibleW - w) / 2.0f);
				} else {
					l = (int) ((mVisibleW - w) / 2.0f);
					r = mVisibleW - (int) ((mVisibleW - w) / 2.0f);
				}
				if (h > mVisibleH) {
					t = (int) ((mVisibleH - h) / 2.0f);
					b = mVisibleH + (int) ((mVisibleH - h) / 2.0f);
				} else {
					t = (int) ((mVisibleH - h) / 2.0f);
					b = mVisibleH - (int) ((mVisibleH - h) / 2.0f);
				}
				mIsInit = true;
				flag = false;
			}

			setFrame(l, t, r, b);

		}

		return flag;
	}

	public void setScrollSwitch(final boolean toPre, final boolean toNext) {
	}

	/**
	 * Image fixed position
	 */
	private void setPosition(final int left, final int top, final int right,
			final int bottom) {
		// A later layout pass of the parent can replace this position.
		this.layout(left, top, right, bottom);
	}

	/**
	 * Checks isRecycled first, so repeated calls are harmless.
	 */
	public void recycle() {
		if (mBitmap != null) {
			if (!mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
		}
	}

	/**
	 * Must be set before a double click or zoom-out, which read the bitmap's size.
	 */
	public void setCurrentImageBitmap(final Bitmap bitmap) {
		mBitmap = bitmap;
		this.setImageBitmap(bitmap);
	}

	/**
	 * Initial displayed size. It is used as a divisor on double click, so it must be non-zero.
	 */
	public void setInitWH(final int w, final int h) {
		mInitW = w;
		mInitH = h;
	}
}
