/*
 * Second stage of a flip: turns the view from edge-on back to 0 degrees over 500 ms with
 * deceleration, then calls the callback.
 */
package app.flip;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class FlipEndRunnable implements Runnable{
	
	private View view;
	private boolean reverse;
	private FlipAnimator.FlipCallback callback;
	
	FlipEndRunnable(View view, boolean reverse, FlipAnimator.FlipCallback callback){
		this.view = view;
		this.reverse = reverse;
		this.callback = callback;
	}

	@Override
	public void run() {
		float centerX = view.getWidth() / 2.0f;
        float centerY = view.getHeight() / 2.0f;
        Rotate3dAnimation rotation;
        // reverse true follows flipIn's turn to +90, so this starts at -90; otherwise it follows
        // flipOut's -90 and starts at +90, and the false depth flag brings Z from 310 back to 0.
        if(reverse){
        	rotation = new Rotate3dAnimation(-90.0f, 0.0f, centerX, centerY, 310.0f, false);
        }else{
        	rotation = new Rotate3dAnimation(90.0f, 0.0f, centerX, centerY, 310.0f, false);
        }

        rotation.setDuration(500L);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        
        view.startAnimation(rotation);
        
        // Runs as soon as the animation starts, not when it finishes; a null callback is skipped.
        if(callback != null){
        	callback.onFlipEnd();
        }
	}
	
}
