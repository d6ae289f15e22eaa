/*
 * Shows the signed-in member's total and this-month points and offers a gift-exchange button. Each
 * onResume either sends a signed-out user to login for a result, or redraws the page from
 * UserManager's cached user info. While mUpdateScore is set, it also asks UserManager to reload
 * that info. The reply comes back through a listener that posts a message to ScoreInfoHandler. The
 * handler redraws the scores and clears the flag only on success, and the exchange button sets it
 * again so the next return triggers another reload.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.WinUtils;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

public class FC_2300_QueryScore extends ResourceDownloaderBaseActivity {

	private static final int ACTION_GETSCOREINFO = 1;

	private Activity mContext;

	private UserManager mUserMgr;
	private TextView mTotalScore;
	private TextView mMonthScore;
	private ScoreInfoHandler mScoreInfoHandler;

	/**
	 * True after onCreate and after each exchange click; false once a reload has succeeded, so
	 * later resumes reuse the cached points without a request.
	 */
	private boolean mUpdateScore;

	private loadUserInfoListener mloadUserInfoListener;

	// 兑换礼品
	private String mGiftTreecode = "root_loreal_member_integral";

	private static final int RESULT_LOGIN = 2;


	private ImageLoader mImageLoader;
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@SuppressLint("NewApi")
		@TargetApi(16)
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView imageTopview = (ImageView) findViewById(R.id.topImageview);
			imageTopview.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_mmbr_queryscore_layout);

		mContext = this;

		mTotalScore = (TextView) findViewById(R.id.total_score);
		mMonthScore = (TextView) findViewById(R.id.month_score);

		mUserMgr = UserManager.getUserManager(this);

		mScoreInfoHandler = new ScoreInfoHandler();

		mUpdateScore = true;
		mImageLoader = ImageLoader.getInstance();
		mloadUserInfoListener = new loadUserInfoListener();
	}

	public void updateScroeInfo() {
		String totalScore;
		totalScore = getString(R.string.member_score_all_score) + mUserMgr.getUserInfo().getTotalPoints();
		setTextViewFormatContent(mTotalScore, totalScore);
		String monthScore = getString(R.string.member_score_this_month) + mUserMgr.getUserInfo().getMonthPoints();
		setTextViewFormatContent(mMonthScore, monthScore);

	}

	/**
	 * Restyles everything after the first ASCII colon in a fixed RGB colour at 1.5 times the
	 * view's current text size. For "Total:120" (length 9), indexOf gives 5, so start is 6 and
	 * "120" is styled, and a 40px view gets 60px digits. With no colon, indexOf returns -1, start
	 * becomes 0 and the whole string is styled.
	 */
	public void setTextViewFormatContent(TextView tv, String text) {
		int end = text.length();
		int start = text.indexOf(":") + 1;

		int size = (int) (tv.getTextSize() * 1.5);
		Spannable sp = new SpannableString(text);

		sp.setSpan(new ForegroundColorSpan(Color.rgb(192, 159, 94)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(sp);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mUserMgr.isLogin()) {
			initTitleBar();
			initTopImageView();
			// Draws the points already held by UserManager first, so the page shows values before
			// any reload answers.
			updateScroeInfo();
			initScoreForGiftBtn();

			// 通过更新标志位， 免去每次回来都需要更新一次用户信息
			if (mUpdateScore) {
				mUserMgr.loadUserInfo(new loadUserInfoListener());
			}
		} else {
			// Signed out: opens login for a result under RESULT_LOGIN and passes this page's code
			// as "pfc".
			Intent intent = new Intent(this, FC_2132_Login.class);
			intent.putExtra("pfc", mFcCode);
			NaviEngine.doJumpForwardWithResult(this, intent, RESULT_LOGIN, NaviEngine.NAVI_ANIMATION_FADE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RESULT_LOGIN:
				// Any result other than OK, such as the user backing out of login, leaves this
				// page. On OK nothing happens here, and the onResume that follows sees the
				// logged-in state and loads the page.
				if (resultCode != RESULT_OK) {

					NaviEngine.doJumpBack(mContext);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 兑换礼品按钮
	 */
	private void initScoreForGiftBtn() {
		Button btn = (Button)findViewById(R.id.exchange_gift_by_score);
		String EXCHANGE_GIFT_BY_SCORE = WinProperty.getInstance().getParameter("EXCHANGE_GIFT_BY_SCORE");
		// Hidden (INVISIBLE, so it keeps its layout space) only when the parameter is exactly "0".
		// A missing or any other value leaves it shown, and the click listener is attached either
		// way.
		if (!TextUtils.isEmpty(EXCHANGE_GIFT_BY_SCORE) && EXCHANGE_GIFT_BY_SCORE.equals("0")) {
			btn.setVisibility(View.INVISIBLE);
		}
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WinStatUtils.AddClickEvent(mContext, "FC-2300-Exchange",
                        AppUtils.getStringByName(mContext, "FC-2300-Exchange"));
				// Re-arms the reload so that coming back from the gift page refreshes the points,
				// which an exchange may have changed.
				mUpdateScore = true;
				Bundle bundle = new Bundle();
				bundle.putString("treecode", mGiftTreecode);
				bundle.putString("title", getString(R.string.member_score_for_gift));
				// "pfc" is added only when the base class holds a resource object.
				if (mResObj != null) {
					bundle.putString("pfc", mResObj.getFCCode());
				}
				bundle.putString("fccode", "FC_2400");
				Intent intent = new Intent(mContext, FC_2400_ScoreForGift.class);
				intent.putExtra("bundledata", bundle);
				NaviEngine.doJumpForward(mContext, intent);
			}
		});
	}

	private void initTitleBar() {
		TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
		titlebarview.setTitle(getString(R.string.member_score_query));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(mContext);
			}
		};
		titlebarview.setBackListener(listener);
	}

	public void initTopImageView() {
		String uri = WinUtils.getResourcesUri(R.drawable.img_mmbr_member_top);
		DisplayMetrics dsp = getResources().getDisplayMetrics();
		int nDeviceWidth = dsp.widthPixels;
		// The request size comes from the device width in pixels, so the banner is decoded to fit
		// the screen width.
		mImageLoader.loadImage(uri, WinUtils.getImageSize(getResources(), nDeviceWidth, R.drawable.img_mmbr_member_top),
				mImageLoadingListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageLoader.stop();
		mloadUserInfoListener.removeListener();
	}

	public class ScoreInfoHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case ACTION_GETSCOREINFO:
					// arg1 carries response.mError. Only 0 redraws and stops further reloads; any
					// other code keeps mUpdateScore true, so the next resume retries.
					if (message.arg1 == 0) {
						updateScroeInfo();
						mUpdateScore = false;
					}
					break;
				default:
					break;
			}
		}
	}

	private class loadUserInfoListener extends UserRequestListener {

		@Override
		public void onUserRequestResult(Response response, String msg, Object result) {
			// Packs the error code into arg1 and the message text into obj. Sending through the
			// handler, which was created in onCreate, moves the redraw onto that thread's looper
			// instead of the callback's thread.
			Message message = mScoreInfoHandler.obtainMessage(ACTION_GETSCOREINFO, response.mError, 0, msg);
			mScoreInfoHandler.sendMessage(message);
		}

	}

	@Override
	public void updateCurrentView() {
	}

	@Override
	protected void onResourceDownloadSuccess() {
		hideProgressDialog();
	}
}
