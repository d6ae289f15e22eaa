/*
 * A ProgressBar that animates toward each requested progress value instead of jumping to it.
 * Targets queue in mAnimationQueue. The head of the queue is the target of the running
 * SimulateAnimation, which moves the bar in mDeviderNum steps posted through mHandler. When a run
 * finishes, the listener drops that head and starts a new animation from the bar's current
 * progress to the next queued value. This continues until the queue is empty.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AnimationProgressBar extends ProgressBar {
	/**
	 * Total animation time per mode, in milliseconds, because calcSleepDuration divides it into
	 * the postDelayed delay.
	 */
	private static final int SLOW_MODE_ANIMATION = 200;
	private static final int MIDDLE_MODE_ANIMATION = 100;
	private static final int QUICK_MODE_ANIMATION = 50;
	private static final int DEFAULT_MAX_DEVIDER_NUM = 10; // 动画播放分段数目的最大值
	/**
	 * Chains queued animations: each finished SimulateAnimation reports here so the next target
	 * can start.
	 */
	OnSimulateAnimationListener mOnSimulateAnimationListener = new OnSimulateAnimationListener() {

		@Override
		public void onAnimationStart(SimulateAnimation animation) {
		}

		@Override
		public void onAnimationEnd(SimulateAnimation animation) {
			// 不阻塞：队列为空时直接结束
			mAnimationQueue.poll(); // 队首是刚结束的动画的目标
			synchronized (AnimationProgressBar.this) {
				Integer nextProgress = mAnimationQueue.peek();
				// Only the animation still held in mAnimation chains on, so a run that was
				// replaced or cleared does not start a second chain.
				if (nextProgress != null && mAnimation == animation) {
					mAnimation = createSimulateAnimation(nextProgress);
					mHandler.post(mAnimation);
				}
			}

		}
	};
	Handler mHandler;
	SimulateAnimation mAnimation;
	BlockingQueue<Integer> mAnimationQueue;
	private int mDeviderNum; // 总共分成多少份
	private AnimationMode mAnimationMode;

	public AnimationProgressBar(Context context) {
		super(context);
		defaultInit();
	}

	public AnimationProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultInit();
	}

	private void defaultInit() {
		mDeviderNum = DEFAULT_MAX_DEVIDER_NUM;
		mAnimationMode = AnimationMode.Middle;
		// put() waits while 100 targets are already pending, so callers block rather than drop an
		// update.
		mAnimationQueue = new ArrayBlockingQueue<Integer>(100); // 最多能接受100的进度更新
		// The Handler binds to the looper of the constructing thread, so the steps and setProgress
		// calls run on that thread.
		mHandler = new Handler();

	}

	/**
	 * Queues a target and starts animating only if nothing was pending; otherwise the end listener
	 * picks it up later.
	 */
	public synchronized void setAnimationProgress(int progress) {

		try {
			// Must be read before put(), because afterwards the queue is never empty.
			boolean need2StartAnimation = mAnimationQueue.isEmpty(); // 前面没有待做的动画
			mAnimationQueue.put(progress);
			if (need2StartAnimation) {
				mAnimation = createSimulateAnimation(mAnimationQueue.peek());
				mHandler.post(mAnimation);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the queue and stops the current run at its next step; the bar keeps whatever
	 * progress it had reached.
	 */
	public void clearAllAnimationTask() {
		mAnimationQueue.clear();
		if (mAnimation != null) {
			mAnimation.cancel();
		}
	}

	/**
	 * Values outside 1..10 fall back to 10, so the step count is never zero when run() divides by
	 * it.
	 */
	public void setDevideNum(int devideNum) {
		if (devideNum > DEFAULT_MAX_DEVIDER_NUM || devideNum <= 0) {
			mDeviderNum = DEFAULT_MAX_DEVIDER_NUM;
		} else {
			mDeviderNum = devideNum;
		}
	}

	/**
	 * Starts from getProgress() at creation time, so a chained animation continues from where the
	 * previous one left the bar.
	 */
	private SimulateAnimation createSimulateAnimation(int nextProgress) {
		SimulateAnimation nextAnimation = new SimulateAnimation(getProgress(),
				nextProgress);
		return nextAnimation;
	}

	class SimulateAnimation implements Runnable {
		private int mFromProgress;
		private int mToProgress;
		private int mSleepDuration;
		private int mAddGapProgress; // 在每一段的动画中，进度需要增加的距离
		private boolean mActive; // 用以判断此动画是否被外部取消
		private int mStep; // 已播放的分段数目

		public SimulateAnimation(int fromP, int toP) {
			mFromProgress = fromP;
			mToProgress = toP;
			mActive = true;
		}

		public void run() {
			if (!mActive) {
				return;
			}
			if (mStep == 0) {
				// Integer division, for example 0 to 55 with 10 steps: the gap is 5, steps 1 to 9
				// set 5 through 45, and the last step sets exactly 55. In Middle mode each step
				// waits 100 / 10 = 10 ms.
				mAddGapProgress = (mToProgress - mFromProgress) / mDeviderNum;
				mSleepDuration = calcSleepDuration(); // 计算出每个动画片段需要距离的时间
			}
			mStep++;
			if (mStep < mDeviderNum) {
				setProgress(mFromProgress + mAddGapProgress * mStep);
				// Each following step is posted after the wait, so the UI thread is not blocked.
				mHandler.postDelayed(this, mSleepDuration);
			} else {
				setProgress(mToProgress);
				mOnSimulateAnimationListener.onAnimationEnd(this);
			}
		}

		private int calcSleepDuration() {
			int totalDuration = mAnimationMode.getDuration();
			return totalDuration / mDeviderNum;
		}

		/**
		 * Only clears the flag; an already posted run sees it and returns without touching the
		 * bar.
		 */
		private void cancel() {
			mActive = false;
		}
	}

	interface OnSimulateAnimationListener {
		public void onAnimationStart(SimulateAnimation animation);

		public void onAnimationEnd(SimulateAnimation animation);
	}

	public enum AnimationMode { // 动画播放模式
		Quick(QUICK_MODE_ANIMATION), Middle(MIDDLE_MODE_ANIMATION), Slow(
				SLOW_MODE_ANIMATION);
		int mDuration;

		private AnimationMode(int duration) {
			mDuration = duration;
		}

		public int getDuration() {
			return mDuration;
		}
	}
}
