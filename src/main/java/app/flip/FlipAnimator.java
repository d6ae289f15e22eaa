/*
 * Runs a two-stage 3D flip on a View. flipOut and flipIn start a 300 ms accelerating Y rotation
 * from 0 to -90 or +90 degrees, with a new FlipAnimator as listener. When that ends, a
 * FlipEndRunnable is posted to the view to turn it back to 0 from the opposite side and then
 * notify the callback.
 */
package app.flip;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public final class FlipAnimator implements Animation.AnimationListener{
	
	private View view;
	private boolean reverse;
	private FlipCallback callback;
	
	private FlipAnimator(View view, boolean reverse, FlipCallback callback){
		this.view = view;
		this.reverse = reverse;
		this.callback = callback;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posting queues the second stage on the view's thread instead of starting a new animation
		// from inside this listener call.
		view.post(new FlipEndRunnable(view, reverse, callback));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	
	/**
	 * The pivot is the view's current center, so a view with zero width and height rotates about
	 * its top-left corner.
	 */
	private static void startFlip(final View view, final boolean reverse, float from, float to, final FlipCallback callback){
		float centerX = view.getWidth() / 2.0f;
        float centerY = view.getHeight() / 2.0f;
        // With the reverse flag true the view moves from 0 to 310 along Z as it turns; fill-after
        // holds it edge-on until the second stage replaces the animation.
        Rotate3dAnimation rotation = new Rotate3dAnimation(from, to, centerX, centerY, 310.0f, true);
        rotation.setDuration(300L);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new FlipAnimator(view, reverse, callback));

        view.startAnimation(rotation);
	}
	
	
	
	/**
	 * 向外翻出一个页面
	 * @param view
	 * @param callback
	 */
	public static void flipOut(View view, FlipCallback callback){
		startFlip(view, false, 0.0f, -90.0f, callback);
	}
	
	
	/**
	 * 从外向里翻入一个页面
	 * @param view
	 * @param callback
	 */
	public static void flipIn(View view, FlipCallback callback){
		startFlip(view, true, 0.0f, 90.0f, callback);
	}
	
	
	public interface FlipCallback{
		void onFlipEnd();
	}

}
