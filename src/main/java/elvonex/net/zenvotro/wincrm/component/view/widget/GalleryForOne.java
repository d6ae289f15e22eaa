/*
 * Replaces the Gallery's momentum scroll with a single D-pad key press, so each fling moves
 * exactly one item.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 每次滑动只移动一项的Gallery
 */
@SuppressWarnings("deprecation")
public class GalleryForOne extends Gallery {

    public GalleryForOne(Context context) {
        super(context);
    }

    public GalleryForOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryForOne(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 用方向键代替惯性滑动，向左滑显示下一项，向右滑显示上一项
        int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // super.onFling is never called, so returning true consumes the fling and the Gallery
        // starts no momentum scroll of its own.
        return true;
    }
}
