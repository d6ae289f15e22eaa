/*
 * Shows a bitmap scaled to fit a given visible area and lets the user pan, pinch-zoom and
 * double-tap it by rewriting one image matrix. A caller hands over the bitmap and area through
 * setShowImageBitmap, then forwards touch events to mouseDown, mousePointDown, mouseMove and
 * mouseUp. mouseDown picks the double-tap toggle or drag mode, and mousePointDown arms a pinch.
 * mouseMove applies the drag or zoom and reports whether it handled the move, and mouseUp keeps
 * the reached scale for the next pinch. mIsInit records whether the fitted scale of 1 is showing.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The picture Touch View
 */
public class TouchImageView extends ImageView {
	/**
	 * The source image Bit map
	 */
	private Bitmap mSourcebitmap;
	/**
	 * The current image Bit map
	 */
	private Bitmap mCurrentBitmap;
	/**
	 * The image width
	 */
	private int mCurrentBitmapW;
	/**
	 * The image height
	 */
	private int mCurrentBitmapH;

	private float[] mBitmapXY = new float[2];

	/**
	 * Scalable minimum magnification
	 */
	public static int sminmagnification = 1;
	/**
	 * Scalable maximum magnification
	 */
	public static int smaxmagnification = 3;
	/**
	 * Original scaling magnification
	 */
	private float mOldScale;
	/**
	 * The current zoom factor
	 */
	private float mCurrentScale;
	/**
	 * Static parameter for no gesture
	 */
	public static final int NONE = 0;
	/**
	 * Static parameters for shifting operations
	 */
	public static final int DRAG = 1;
	/**
	 * Scaling operating static parameters
	 */
	public static final int ZOOM = 2;
	/**
	 * Whether the image is shown at its initial scale
	 */
	private Boolean mIsInit;

	/**
	 * Event time of the previous single-pointer down, updated on every down so that it can be
	 * compared with the next one.
	 */
	private long mLastClickTime = 0;

	/**
	 * Milliseconds; two downs closer than this toggle the zoom in mouseDown.
	 */
	public static final int DOUBLE_CLICK_TIME_SPACE = 200;

	/**
	 * Pixels; a second finger closer than this to the first does not start a pinch.
	 */
	public static final int DOUBLE_POINT_DISTANCE = 10;
	/**
	 * Distance between the two fingers when the zoom started
	 */
	private float mDistance;
	String TAG = "ControllableImage";

	/**
	 * Working transform, rebuilt with reset before each zoom and pushed to the view with
	 * setImageMatrix after every change.
	 */
	private Matrix mImgMatrix = new Matrix();

	/**
	 * Gesture state: NONE, DRAG or ZOOM, set by mouseDown and mousePointDown and read by
	 * mouseMove.
	 */
	private int mode = NONE;

	/**
	 * Raw screen coordinates; after each drag step the end point becomes the new start, so each
	 * move adds only the delta since the previous event.
	 */
	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;

	/**
	 * Scale chosen by the last double tap: smaxmagnification when zooming in, sminmagnification
	 * when returning.
	 */
	private float mBigScale = 1;

	/**
	 * Size of the area the image must fill; the drag limits, the centring and the zoom clamps are
	 * all measured against it.
	 */
	private int mVisibleWidth;
	private int mVisibleHeigh;

	/**
	 * Per-axis permission to drag, true only while the scaled image is larger than the visible
	 * area on that axis.
	 */
	private Boolean mIsMoveX = true;
	private Boolean mIsMoveY = true;

	public TouchImageView(Context context) {
		super(context);
		mIsInit = true;
		init();
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsInit = true;
		init();
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mIsInit = true;
		init();
	}

	private void init() {
		// -1 is MATCH_PARENT, so the view fills a LinearLayout parent.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -1);
		this.setLayoutParams(llp);

		// Required for setImageMatrix to control drawing; other scale types would override the
		// matrix.
		this.setScaleType(ScaleType.MATRIX);
	}

	public void setSourceBitmap(Bitmap bitmap) {
		// Only stores the bitmap; nothing is displayed until setShowImageBitmap runs.
		mSourcebitmap = bitmap;
	}

	public Bitmap getSourceBitmap() {
		return mSourcebitmap;
	}

	public void recycle() {
		// Each bitmap is checked before recycling, so calling this twice is harmless.
		if (mSourcebitmap != null) {
			if (!mSourcebitmap.isRecycled()) {
				mSourcebitmap.recycle();
			}
		}
		if (mCurrentBitmap != null) {
			if (!mCurrentBitmap.isRecycled()) {
				mCurrentBitmap.recycle();
			}
		}
	}

	public void setShowImageBitmap(final Bitmap bitmap, final int visibleW,
			final int visibleH) {
		mSourcebitmap = bitmap;
		// Scales the source to fit the visible area. The image then draws at matrix scale 1 in its
		// fitted state, and a zoom of 3 means three times the fitted size.
		mCurrentBitmap = resizeImage(bitmap, visibleW, visibleH);
		this.setImageBitmap(mCurrentBitmap);
		mCurrentBitmapW = mCurrentBitmap.getWidth();
		mCurrentBitmapH = mCurrentBitmap.getHeight();
		mVisibleWidth = visibleW;
		mVisibleHeigh = visibleH;
		// Resets the matrix, so any earlier zoom or pan is discarded.
		this.toCenter();
		mIsInit = true;
	}

	public void setVisibleWH(final int[] visibleWH) {
		// Expects at least two entries, width then height; the image is not re-centred.
		mVisibleWidth = visibleWH[0];
		mVisibleHeigh = visibleWH[1];
	}

	public void setVisibleWH(final int visibleW, final int visibleH) {
		mVisibleWidth = visibleW;
		mVisibleHeigh = visibleH;
	}

	/**
	 * Make the picture Touch View centered
	 */
	public void toCenter() {
		mImgMatrix.reset();
		final RectF localRectF = new RectF(0, 0, mCurrentBitmapW,
				mCurrentBitmapH);
		float bottom = localRectF.bottom;
		float right = localRectF.right;
		float offsetX = 0;
		float offsetY = 0;
		// Both branches compute half the leftover space, which is negative when the image is
		// larger. Example: a 400x300 image in a 400x600 area gives offsetY 150 and offsetX 0.
		if (bottom > mVisibleHeigh) {
			offsetY = ((mVisibleHeigh - bottom) / 2);
		} else if (bottom < mVisibleHeigh) {
			offsetY = ((mVisibleHeigh - bottom) / 2);
		}
		if (right > mVisibleWidth) {
			offsetX = ((mVisibleWidth - right) / 2);
		} else if (right < mVisibleWidth) {
			offsetX = ((mVisibleWidth - right) / 2);
		}
		mImgMatrix.postTranslate(offsetX, offsetY);
		this.setImageMatrix(mImgMatrix);
	}


	public void mouseDown(final MotionEvent event) {
		mode = NONE;
		mStartX = event.getRawX();
		mStartY = event.getRawY();
		Log.i(TAG, "------startX:" + mStartX + "------startY:" + mStartY
				+ "------mInitW:" + mCurrentBitmapW + "------mInitH:"
				+ mCurrentBitmapH + "------mVisibleWidth:" + mVisibleWidth
				+ "------mvisibleHeigh:" + mVisibleHeigh);
		if (event.getPointerCount() == 1) {
			Log.i(TAG, "------" + (event.getEventTime() - mLastClickTime));
			// Only one pointer counts as a tap. Example: downs at 1000 ms and 1150 ms differ by
			// 150 < 200, so the second down toggles the zoom instead of starting a drag.
			if ((event.getEventTime() - mLastClickTime) < DOUBLE_CLICK_TIME_SPACE) {
				changeSize(mStartX, mStartY);
			} else {
				enterDragMode();
			}
		}
		// Stored even when a double tap fired, so a third quick tap toggles again.
		mLastClickTime = event.getEventTime();
	}

	private void enterDragMode() {
		// The actual on-screen size is the bitmap size times the matrix scale; mode becomes DRAG
		// only if some axis overflows.
		float currentHeight = mCurrentBitmapH
				* getScaleXY(getImageMatrix())[1];
		float currentWidth = mCurrentBitmapW
				* getScaleXY(getImageMatrix())[0];
		if (currentHeight > mVisibleHeigh) {
			mode = DRAG;
			mIsMoveY = true;
		} else {
			mIsMoveY = false;
		}
		if (currentWidth > mVisibleWidth) {
			mode = DRAG;
			mIsMoveX = true;
		} else {
			mIsMoveX = false;
		}
	}


	public void mousePointDown(final MotionEvent event) {

		mDistance = getCurDistance(event);
		// mDistance is kept as the baseline; mouseMove compares later finger distances against it.
		if (mDistance > DOUBLE_POINT_DISTANCE) {
			mode = ZOOM;
			// The pinch scales from whatever scale the matrix currently shows.
			mOldScale = getScaleXY(getImageMatrix())[0];
			RectF initRectF = getRelativeCoordinate();
			Rect absoluteRect = getAbsoluteCoordinates();
			float[] centerXY = getCenterXY(event);
			mBitmapXY[0] = centerXY[0] - initRectF.left - absoluteRect.left;
			mBitmapXY[1] = centerXY[1] - initRectF.top - absoluteRect.top;
		} else {
			mode = NONE;
		}
	}


	public void mouseUp(final MotionEvent event) {
		if (mode == ZOOM) {
			// Keeps the last applied scale so the next pinch continues from it.
			mOldScale = mCurrentScale;
		}
	}


	public boolean mouseMove(final MotionEvent event) {
		boolean ret = false;
		if (mode == DRAG && (mIsMoveX || mIsMoveY)) {
			ret = true;
			RectF initRectF = getRelativeCoordinate();
			float currentHeight = mCurrentBitmapH
					* getScaleXY(getImageMatrix())[1];
			float currentWidth = mCurrentBitmapW
					* getScaleXY(getImageMatrix())[0];
			float transX = 0;
			float transY = 0;
			float tempTransX;
			float tempTransY;
			float tempTopX;
			float tempBottomX;
			float tempTopY;
			float tempBottomY;
			if (mIsMoveX) {
				mEndX = event.getRawX();
				tempTransX = mEndX - mStartX;
				tempTopX = initRectF.left + tempTransX;
				tempBottomX = initRectF.right + tempTransX;
				// The step is applied whole or dropped, never clamped. Example: visible width 400
				// and image width 1200 allow the left edge to go as far as -800.
				if (tempTopX >= mVisibleWidth - currentWidth
						&& tempBottomX <= currentWidth) {
					transX = tempTransX;
				}
			}
			if (mIsMoveY) {
				mEndY = event.getRawY();
				tempTransY = mEndY - mStartY;
				tempTopY = initRectF.top + tempTransY;
				tempBottomY = initRectF.bottom + tempTransY;
				if (tempTopY >= mVisibleHeigh - currentHeight
						&& tempBottomY <= currentHeight) {
					transY = tempTransY;
				}
			}
			mImgMatrix.postTranslate(transX, transY);
			mStartX = mEndX;
			mStartY = mEndY;
			setImageMatrix(mImgMatrix);
		} else if (mode == ZOOM) {
			ret = true;
			if (event.getPointerCount() > 1) {
				float distance = getCurDistance(event);
				// The ratio of distances scales the start scale. Example: oldScale 1 and distance
				// 100 growing to 250 give 2.5.
				float newScale = mOldScale * (distance / mDistance);
				Log.i(TAG, "zoom---newdistance:" + distance + "---oldistance:"
						+ mDistance + "---oldScale:" + mOldScale + "---newScale:"
						+ newScale);
				// Values from 0.8 to 3.2 are snapped into [1, smaxmagnification], so 3.1 becomes
				// 3. Values outside that window are ignored and the matrix stays unchanged.
				if (newScale > 0.8f && newScale < 3.2f) {
					if (newScale <= 1) {
						newScale = 1;
					}
					if (newScale >= smaxmagnification) {
						newScale = smaxmagnification;
					}
					mImgMatrix.reset();
					mImgMatrix.postScale(newScale, newScale);
					float transX = 0;
					float transY = 0;
					float currentHeight;
					float currentWidth;
					// Computed before setImageMatrix, so it reflects the previous transform. This
					// lets the pinch centre be placed in the old image coordinates.
					RectF relativeRectf = getRelativeCoordinate();
					Rect absoluteRect = getAbsoluteCoordinates();
					currentHeight = mCurrentBitmapH * newScale;
					float[] centerXY = getCenterXY(event);
					currentWidth = mCurrentBitmapW * newScale;
					float afferStartY;
					float afferStartX;
					// An axis that fits is centred. Otherwise the image shifts so the point under
					// the fingers stays put, and the far edge is not allowed to leave a gap.
					if (currentHeight <= mVisibleHeigh) {
						transY = (mVisibleHeigh - currentHeight) / 2;
					} else {
						afferStartY = (centerXY[1] - relativeRectf.top - absoluteRect.top)
								* newScale;
						if ((afferStartY > centerXY[1]
								- absoluteRect.top)) {
							transY = centerXY[1] - absoluteRect.top
									- afferStartY;
							if (currentHeight + transY < mVisibleHeigh) {
								transY = mVisibleHeigh - currentHeight;
							}
						}
					}
					if (currentWidth <= mVisibleWidth) {
						transX = (mVisibleWidth - currentWidth) / 2;
					} else {
						afferStartX = (centerXY[0] - relativeRectf.left - absoluteRect.left)
								* newScale;
						if ((afferStartX > centerXY[0]
								- absoluteRect.left)) {
							transX = centerXY[0] - absoluteRect.left
									- afferStartX;
							if (currentWidth + transX < mVisibleWidth) {
								transX = mVisibleWidth - currentWidth;
							}
						}
					}
					mImgMatrix.postTranslate(transX, transY);
					setImageMatrix(mImgMatrix);
					mCurrentScale = newScale;
					// Reaching the fitted scale returns false, so the caller no longer sees this
					// move as handled.
					if (newScale == 1) {
						mIsInit = true;
						ret = false;
					} else {
						mIsInit = false;
					}
				}
			} else if (event.getPointerCount() == 1) {
				enterDragMode();
			}
		}
		return ret;
	}

	private float[] getCenterXY(final MotionEvent event) {
		// Uses pointers 0 and 1, so at least two pointers must be present.
		float[] xy = { (event.getX(1) + event.getX(0)) / 2,(event.getY(1) + event.getY(0)) / 2 };
		return xy;
	}

	private Rect getAbsoluteCoordinates() {
		Rect rect = new Rect();
		getGlobalVisibleRect(rect);
		return rect;
	}

	private RectF getRelativeCoordinate() {
		RectF initRectF = new RectF(0, 0, mCurrentBitmapW,
				mCurrentBitmapH);
		getImageMatrix().mapRect(initRectF);
		return initRectF;
	}


	private void changeSize(final float startX, final float startY) {
		// Toggles between the fitted scale and smaxmagnification.
		if (mIsInit) {
			mBigScale = smaxmagnification;
			float transY = 0;
			float transX = 0;
			float afferStartY;
			float afferStartX;
			mImgMatrix.reset();
			mImgMatrix.postScale(mBigScale, mBigScale);
			RectF rectF =getRelativeCoordinate();
			Rect rect = getAbsoluteCoordinates();
			// The tapped point's offset inside the image times the new scale. Example: a fitted
			// 600-pixel height tapped at 500 gives 1500. With visible height 600, transY is 300 -
			// 1500 = -1200, which puts the point at the centre, and the bottom check keeps that
			// value.
			afferStartY = (startY - rectF.top - rect.top)
					* mBigScale;
			afferStartX = (startX - rectF.left - rect.left)
					* mBigScale;
			Log.i(TAG, "======startY:" + startY + "======afferStartY:"
					+ afferStartY);
			float currentHeight = mCurrentBitmapH * mBigScale;
			float currentWidth = mCurrentBitmapW * mBigScale;
			if (currentHeight > mVisibleHeigh) {
				if (afferStartY > mVisibleHeigh / 2.0f) {
					transY = mVisibleHeigh / 2.0f - afferStartY;
				}
				if (currentHeight + transY < mVisibleHeigh) {
					transY = mVisibleHeigh - currentHeight;
				}
				mIsMoveY = true;
			} else {
				mIsMoveY = false;
			}
			if (currentWidth > mVisibleWidth) {
				if (afferStartX > mVisibleWidth / 2.0f) {
					transX = mVisibleWidth / 2.0f - afferStartX;
				}
				if (currentWidth + transX < mVisibleWidth) {
					transX = mVisibleWidth - currentWidth;
				}
				mIsMoveX = true;
			} else {
				mIsMoveX = false;
			}

			mImgMatrix.postTranslate(transX, transY);
			mIsInit = false;
		} else {
			mBigScale = sminmagnification;
			toCenter();
			mIsInit = true;
		}
		setImageMatrix(mImgMatrix);
	}


	private float[] getScaleXY(final Matrix matrix) {
		float[] imagematrix = new float[9];
		matrix.getValues(imagematrix);
		// Indices 0 and 4 are the x and y scale entries of the 3x3 matrix.
		float[] ret = { imagematrix[0] ,imagematrix[4]};
		return ret;
	}


	private float getCurDistance(final MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Euclidean distance between pointers 0 and 1; needs two pointers.
		return FloatMath.sqrt(x * x + y * y);
	}

	private Bitmap resizeImage(final Bitmap sourceBitmap, final int w, final int h) {
		Bitmap bmp ;
		int srcW = sourceBitmap.getWidth();
		int srcH = sourceBitmap.getHeight();
		float wRatio = (float) w / srcW;
		float hRatio = (float) h / srcH;
		// The smaller ratio decides which side fills the area, and the other side keeps the aspect
		// ratio. Example: 1000x500 into 400x600 gives ratios 0.4 and 1.2, so the result is
		// 400x200.
		if (wRatio < hRatio) {
			bmp = Bitmap.createScaledBitmap(sourceBitmap, w, (int) ((w * srcH * 1.0f) / (srcW * 1.0f)), true);
		} else {
			bmp = Bitmap.createScaledBitmap(sourceBitmap, (int) ((h * srcW * 1.0f) / (srcH * 1.0f)), h, true);
		}
		return bmp;
	}
}
