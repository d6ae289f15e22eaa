/*
 * Draws a list of bitmaps on a SurfaceView one page at a time and pages through them by horizontal
 * drag. mCurrent is the shown index and mOffset the current drag distance. drawPictures paints the
 * current bitmap and its two neighbours shifted by that offset, each scaled and centred by
 * drawFit. Drawing happens only between surfaceCreated and surfaceDestroyed, as tracked by
 * mCreated, and is triggered by list changes, touch moves and surface events. A release that never
 * moved past the touch slop counts as a tap and is reported through PicSelect.
 */
package elvonex.net.zenvotro.wincrm.frame.common.fv5100;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture browser for FV_5100: shows one picture of the list at a time, fitted into the view.
 * Dragging sideways shows the neighbours, and a drag of more than a quarter of the width moves
 * to the next or previous picture. A tap reports the shown picture through PicSelect.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface PicSelect {
        void picIsOnClick(int position);
    }

    /**
     * Replaced by reference in setList and updateMySurfaceView; null entries are skipped when
     * drawing.
     */
    private List<Bitmap> mList = new ArrayList<Bitmap>();

    private PicSelect mSelect;

    /**
     * Index of the shown bitmap; the clamping on a new list and the bounds checks on release keep
     * it inside the list.
     */
    private int mCurrent;

    private float mDownX;

    /**
     * Horizontal drag distance since ACTION_DOWN, positive to the right; reset to 0 on release and
     * cancel so the picture snaps back.
     */
    private float mOffset;

    /**
     * Once set, it stays set for the gesture, so dragging back to the start still does not count
     * as a tap.
     */
    private boolean mMoved;

    /**
     * Guards drawPictures, since a canvas can be locked only while the surface exists.
     */
    private boolean mCreated;

    private final int mTouchSlop;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MySurfaceView(Context context) {
        this(context, null);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setList(List<Bitmap> list) {
        mList = list;
        // Clamps when the new list is shorter, and an empty list gives 0; for example, showing
        // index 4 with a new list of 3 moves to index 2.
        if (mCurrent >= mList.size()) {
            mCurrent = Math.max(0, mList.size() - 1);
        }
        drawPictures();
    }

    public void setSelect(PicSelect select) {
        mSelect = select;
    }

    public void updateMySurfaceView(List<Bitmap> list) {
        mList = list;
        if (mCurrent >= mList.size()) {
            mCurrent = Math.max(0, mList.size() - 1);
        }
        drawPictures();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mOffset = 0;
            mMoved = false;
            // Returning true on down is what keeps the following move and up events coming to this
            // view.
            return true;
        case MotionEvent.ACTION_MOVE:
            mOffset = event.getX() - mDownX;
            if (Math.abs(mOffset) > mTouchSlop) {
                mMoved = true;
            }
            drawPictures();
            return true;
        case MotionEvent.ACTION_UP:
            if (!mMoved) {
                if (mSelect != null && mCurrent < mList.size()) {
                    mSelect.picIsOnClick(mCurrent);
                }
            } else if (mOffset < -getWidth() / 4 && mCurrent < mList.size() - 1) {
                mCurrent++;
            } else if (mOffset > getWidth() / 4 && mCurrent > 0) {
                mCurrent--;
            }
            mOffset = 0;
            drawPictures();
            return true;
        case MotionEvent.ACTION_CANCEL:
            mOffset = 0;
            drawPictures();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void drawPictures() {
        if (!mCreated) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            int w = getWidth();
            // the shown picture and, while dragging, its neighbours
            for (int i = mCurrent - 1; i <= mCurrent + 1; i++) {
                if (i >= 0 && i < mList.size() && mList.get(i) != null) {
                    drawFit(canvas, mList.get(i), (int) mOffset + (i - mCurrent) * w);
                }
            }
        } finally {
            // Posted in finally so the canvas is released even if drawing throws.
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    private void drawFit(Canvas canvas, Bitmap bmp, int left) {
        int w = getWidth();
        int h = getHeight();
        // Using the smaller ratio keeps the aspect and fits both sides. For example, an 800x400
        // bitmap in a 400x600 view scales by 0.5 to 400x200 and is centred at y = 200.
        float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
        int bw = (int) (bmp.getWidth() * scale);
        int bh = (int) (bmp.getHeight() * scale);
        int x = left + (w - bw) / 2;
        int y = (h - bh) / 2;
        canvas.drawBitmap(bmp, null, new Rect(x, y, x + bw, y + bh), mPaint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCreated = true;
        drawPictures();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawPictures();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCreated = false;
    }
}
