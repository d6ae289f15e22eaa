/*
 * Shows a drawable scaled through a matrix. It is first fitted and centred in the view, then can
 * be pinch-zoomed from 1x to 3x of that fit and dragged while zoomed. fitImage rebuilds the matrix
 * on each new image, on each size change and on double tap. Every scale or drag is followed by
 * fixTranslation, which keeps the image edges against the view or centres it. Touches also go to a
 * HorFling when one is set and the image is not zoomed. Long presses go to a LongPress callback.
 * setImagePath owns its decoded bitmap and recycles it on replacement or destroy.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;

import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.HorFling;

/**
 * 可双指缩放、拖动的图片View。图片先按View大小居中适配显示；
 * 未放大时的横向滑动交给HorFlingListener，长按回调LongPress。
 */
public class TouchImageView extends ImageView {

    /**
     * 长按回调
     */
    public interface LongPress {
        void longPress();
    }

    private static final float MAX_SCALE = 3f;

    private final Matrix mMatrix = new Matrix();
    // 适配View时的缩放比例，当前缩放比例相对它计算
    private float mFitScale = 1f;
    /**
     * A multiplier on top of mFitScale; 1 means the image is exactly fitted.
     */
    private float mScale = 1f;

    private LongPress mLongPress;
    private HorFling mHorFling;
    // setImagePath加载的大图，destroy时回收
    private Bitmap mPathBitmap;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The product is clamped to 1..MAX_SCALE and the step is recomputed from the
                // clamp. From 2.5 with a factor of 1.5, the target 3.75 becomes 3, so the applied
                // factor is 1.2.
                float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                factor = target / mScale;
                mScale = target;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > 1f) {
                    // The distances are the previous point minus the current one, so they are
                    // negated to make the image follow the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongPress != null) {
                    mLongPress.longPress();
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fitImage();
                return true;
            }
        });
    }

    public void setLongPressListener(LongPress listener) {
        mLongPress = listener;
    }

    public void setHorFlingListener(HorFling.HorFlingListener listener) {
        mHorFling = listener == null ? null : new HorFling(getContext(), listener);
    }

    /**
     * 先显示drawable（如缩略图），再从path解码不超过屏幕大小的图片替换它；解码失败时保留drawable
     */
    public void setImagePath(Drawable drawable, String path) {
        Bitmap old = mPathBitmap;
        // The bitmap is decoded at no more than the screen size; a null result falls back to the
        // given drawable.
        mPathBitmap = AppUtils.loadBitmapFromFile(new File(path),
                AppUtils.getScreenWidth(getContext()), AppUtils.getScreenHeight(getContext()));
        if (mPathBitmap != null) {
            setImageDrawable(new BitmapDrawable(getResources(), mPathBitmap));
        } else {
            setImageDrawable(drawable);
        }
        // The old bitmap is recycled only after the new drawable replaces it, so the view never
        // draws a recycled bitmap.
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    /**
     * 释放setImagePath加载的图片
     */
    public void destroy() {
        // The drawable is cleared before recycling so the view stops drawing the bitmap first.
        setImageDrawable(null);
        if (mPathBitmap != null && !mPathBitmap.isRecycled()) {
            mPathBitmap.recycle();
        }
        mPathBitmap = null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * 按View大小居中适配图片，缩放比例恢复为1
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Before layout the width is 0, so no fitting happens yet; onSizeChanged fits once the
        // size is known.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The smaller ratio fits the whole image. For a 1080x1920 view and a 2000x1000 image it is
        // 0.54, giving 1080x540 translated by (0, 690).
        mFitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        mScale = 1f;
        mMatrix.reset();
        mMatrix.postScale(mFitScale, mFitScale);
        mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
        setImageMatrix(mMatrix);
    }

    /**
     * 图片比View大时不留空边，比View小时居中
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The drawable bounds are mapped through the matrix to get the image's on-screen
        // rectangle.
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        // If the image is narrower than the view, it is centred; otherwise any gap at the left or
        // right edge is closed.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // 未放大时横向滑动用于切换图片
        if (mHorFling != null && mScale <= 1f && !mScaleDetector.isInProgress()) {
            // Horizontal swipes go to HorFling only when the image is not zoomed and no pinch is
            // in progress, so they do not fight panning.
            mHorFling.onTouchEvent(event);
        }
        // Always returning true keeps the following events of the gesture coming to this view.
        return true;
    }
}
