/*
 * Displays a course-ware as a swipeable pager of page images, with a page counter, a per-page
 * sound and an optional questionnaire. Page bitmaps come from the shared WARE_CARD_CACHE: the
 * adapter asks the cache for each page, and the cache answers through imageCallBack, which draws
 * into the matching ViewArea, and through the listener from getDefaultOnGetImageListener, which
 * decodes the image file. Page selection and touch handling do not act directly; they post
 * messages to mHandler, which refreshes the counter, plays the sound or opens the questionnaire on
 * the UI thread. mPositionInPages is the shared current-page index used by the touch listener, the
 * handler and the dialog.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.CourseWareFileManager;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.entity.CacheObject;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl.CourseWareCache;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl.PreloadDataCache;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl.RemoveTypeLastUsedTimeFirst;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.BitmapCacheModel;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWareModel;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWarePage;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.Questionnaire;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.provider.QuestionnaireDBItem;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.provider.QuestionnaireDBOperator;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.widget.TouchView;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.widget.ViewArea;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;

public class CourseWareContentActivity extends Activity {
	public static final String FRAGMENT_TAG = "CourseWareContentFragment";

	private String mContentDir;
	private String mCacheKey;
	private ProgressDialog mProgressDialog;
	private ViewPager mViewPager;
	/**
	 * Static, so it is shared by every instance; holds one ViewArea per page, with list index
	 * equal to page index, and is rebuilt in onCreate and emptied in onDestroy.
	 */
	private static List<View> mCourseWareViews = new ArrayList<View>();
	private SpeechPagerAdapter mPageAdapter;
	private List<CourseWarePage> mCourseWarePages;
	private LinearLayout mDotcontainView;
	private MediaPlayer mMediaPlayer;
	private QuestionnaireDBOperator mQusetionDBOperator;
	private TextView mTitle;
	private Button mBackBtn;
	/**
	 * Message codes understood by mHandler.
	 */
	private final int REFRESHDOTS = 99;
	private final int PLAYSOUND = 98;
	private final int QUESTIONNAIRE = 97;
	private final int NOTIFYVIEWRECYCLE = 96;

	/**
	 * Pager size, captured once after the first layout and passed to each ViewArea to fit its
	 * bitmap.
	 */
	private int mVisibleHeight;
	private int mVisibleWidth;

	private int mPositionInPages;

	public static final CourseWareCache WARE_CARD_CACHE = new CourseWareCache(5);
	/**
	 * Counts questionnaire prompts on the current page; the touch listener prompts only while it
	 * is zero, and page selection, onResume and the back key in the prompt dialog set it back to
	 * zero.
	 */
	private int mMoveCount;
	private boolean mIsok=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_cont_courseware_content_layout);
		// The loading dialog is shown first and is dismissed at the end of findAndSetValue, once
		// the pager has its adapter.
		waitAlert();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.size() != 0) {
			mContentDir = (String) bundle.get("contentdir");
			mCacheKey = (String) bundle.get("cachekey");
			// Extras are read by string key; "contentposition" must be present, because unboxing a
			// missing Integer throws.
			mPositionInPages = (Integer) bundle.get("contentposition");
			CourseWareModel courseWareModel = CourseWareFileManager.getInstance(this).getCourseWare(mCacheKey);
			mCourseWarePages = courseWareModel.getPages();
		}
		mMediaPlayer = new MediaPlayer();
		mQusetionDBOperator = QuestionnaireDBOperator.getInstance(this);
		// The cache is set up before the views are built, since the adapter asks it for page data
		// as soon as it is attached in findAndSetValue.
		initCourseWareCache();
		initCourseWareViews();
		// The counter view is built before any page selection, because REFRESHDOTS reads its first
		// child.
		initDotView();
		findAndSetValue();

	}

	private void initCourseWareCache() {
		WARE_CARD_CACHE.setOnGetDataListener(getDefaultOnGetImageListener());
		WARE_CARD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		WARE_CARD_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<BitmapCacheModel>());
		WARE_CARD_CACHE.setCacheFolder(mContentDir);
		WARE_CARD_CACHE.setOpenWaitingQueue(false);
		// Waiting queue is turned off and entries are removed by last-used time once the cache is
		// full.
		WARE_CARD_CACHE.setValidTime(-1);
	}

	private void findAndSetValue() {
		mBackBtn = (Button) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.courseware_content);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(CourseWareContentActivity.this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);

			}
		});

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnTouchListener(mTouchListener);

		// The listener stays registered, but mIsok limits it to the first layout pass, so later
		// size changes are not picked up.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(mIsok){
					mVisibleWidth = mViewPager.getWidth();
					mVisibleHeight = mViewPager.getHeight();
					mIsok=false;
				}
			}
		});

		if (mPageAdapter == null) {
			mPageAdapter = new SpeechPagerAdapter();

		}
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// Page 0 is already the pager's default and fires no selection event, so it is selected
		// directly to request its sound.
		if (mPositionInPages != 0) {
			// The listener then fires with a position equal to mPositionInPages, so only PLAYSOUND
			// is posted; the counter already shows this page from initDotView.
			mViewPager.setCurrentItem(mPositionInPages);
		} else if (!mCourseWarePages.isEmpty()) {
			mPageChangeListener.onPageSelected(0);
		}
		dismissProgress();
	}

	/**
	 * Page views are created up front and only added or removed here, so the adapter's object for
	 * a position is the view itself and isViewFromObject compares by identity.
	 */
	public class SpeechPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mCourseWareViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			try {
				((ViewPager) container).removeView(mCourseWareViews.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewArea viewArea = null;
			try {
				viewArea = (ViewArea) mCourseWareViews.get(position);
				// If the cache cannot supply the page right now, the view shows its waiting state;
				// the bitmap arrives later through imageCallBack.onImageLoaded.
				boolean isget = WARE_CARD_CACHE.get(position, viewArea);
				if (!isget) {
					viewArea.waitUi();
				}
				((ViewPager) container).addView(viewArea);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return viewArea;
		}
	}

	private void initCourseWareViews() {
		// Emptied first because the list is static and may still hold views from an earlier
		// instance.
		mCourseWareViews.clear();
		for (int i = 0; i < mCourseWarePages.size(); i++) {
			ViewArea viewArea = new ViewArea(this);
			mCourseWareViews.add(viewArea);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMoveCount = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopSound();
		WARE_CARD_CACHE.clear();
		clearCourseWareViews();
		// With the list emptied, this makes the pager see a count of zero.
		if (mPageAdapter != null) {
			mPageAdapter.notifyDataSetChanged();

		}
	}

	private void clearCourseWareViews() {
		for (View view : mCourseWareViews) {
			view.setVisibility(View.GONE);
		}
		mCourseWareViews.clear();
	}

	private void playSound(int position) {
		String soundname = mCourseWarePages.get(position).getSound();
		if (soundname != null) {
			// The directory and file name are joined with no separator, so the directory string
			// must already end with one.
			String path = mContentDir + soundname;
			try {
				// reset returns the player to its idle state so a new data source can be set even
				// while an earlier sound is playing; prepare then blocks until the file is ready.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// A page without a sound silences the sound left over from the previous page.
			pauseSound();
		}
	}

	private void stopSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			// Nulled after release so the null checks in pauseSound and here skip a released
			// player.
			mMediaPlayer = null;
		}
	}

	private void pauseSound() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
	}

	private void initDotView() {
		mDotcontainView = (LinearLayout) findViewById(R.id.dotcontain);
		mDotcontainView.removeAllViews();
		TextView dot = new TextView(this);
		dot.setGravity(Gravity.CENTER);
		// Shows a one-based index over the page count, for example position 2 of 10 pages reads
		// "3/10".
		dot.setText((mPositionInPages + 1) + "/" + mCourseWarePages.size());
		mDotcontainView.addView(dot);
	}

	private void waitAlert() {
		dismissProgress();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.download_item_loading_msg));
		mProgressDialog.show();
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHDOTS:
				// Only arg2, the new position, is used; arg1 carries the old position.
				int curDotPosition = msg.arg2;
				TextView dot = (TextView) mDotcontainView.getChildAt(0);
				dot.setText((curDotPosition + 1) + "/" + mCourseWarePages.size());
				break;

			case PLAYSOUND:
				playSound(msg.arg1);
				break;

			case QUESTIONNAIRE:
				// Looks up the saved answer record for this content folder and page: no record or
				// an unfinished one opens the questionnaire directly, and a finished one asks
				// first.
				QuestionnaireDBItem dbItem = mQusetionDBOperator.query(mContentDir, mPositionInPages);
				if (dbItem == null) {
					startQuestionnaire(dbItem);
				} else if (dbItem.finished) {
					String tilte = getString(R.string.bind_tips_title);
					String message = getString(R.string.has_answered_by_self);
					dialog(tilte, message, dbItem);
				} else {
					startQuestionnaire(dbItem);
				}

				break;

			case NOTIFYVIEWRECYCLE:
				ViewArea view = (ViewArea) mCourseWareViews.get(msg.arg1);
				view.recycle();
				break;
			default:
				break;

			}

		}
	};
	/**
	 * Returning true consumes the event so the pager does not swipe; returning false lets the
	 * pager handle it.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean isContinue = true;
			try {
			    ViewArea viewArea = (ViewArea) mCourseWareViews.get(mPositionInPages);
			    // While the page is still loading or shows an error, every touch is swallowed.
			    if (viewArea.isWait()||viewArea.isToldErrors()) {
					return true;
				}

				TouchView view = (TouchView) viewArea.getChildAt(0);
				isContinue = false;
				if (view != null) {
					int position = mPositionInPages;
					Questionnaire questionnaire = mCourseWarePages.get(position).getQuestionnaire();
					// The TouchView reports two flags: rets[1] becomes the return value, and
					// rets[0] set together with rets[1] false triggers the questionnaire prompt.
					boolean[] rets = view.onProcessTouchEvent(event);
					isContinue = rets[1];
					if (!isContinue) {
						if (rets[0]) { // need button to notifyUi
							// The mMoveCount check lets only the first qualifying touch on a page
							// post QUESTIONNAIRE; later ones wait until the counter is reset.
							if (questionnaire != null && questionnaire.getName() != null && mMoveCount == 0) {
								mMoveCount++;
								Message msg = mHandler.obtainMessage(QUESTIONNAIRE);
								mHandler.sendMessage(msg);
							}
						}
					}
					// On a page with a named questionnaire, any touch that sets rets[0] is
					// consumed, so the user cannot swipe past it from that gesture.
					if (questionnaire != null && questionnaire.getName() != null) {
						if (rets[0]) {
							isContinue = true;
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the event is left to the pager.
				isContinue = false;
			}
			return isContinue;
		}
	};

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			mMoveCount = 0;
			Message msg = mHandler.obtainMessage(PLAYSOUND);
			msg.arg1 = position;
			mHandler.sendMessage(msg);
			// mPositionInPages is updated only after both messages are built, so REFRESHDOTS can
			// carry the old and new positions.
			if (mPositionInPages != position) {
				Message message = mHandler.obtainMessage(REFRESHDOTS);
				message.arg1 = mPositionInPages;
				message.arg2 = position;
				mHandler.sendMessage(message);
				mPositionInPages = position;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	private void dialog(String tilte, String message, final QuestionnaireDBItem dbItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(tilte);
		builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startQuestionnaire(dbItem);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining a finished questionnaire moves on to the next page; on the last page
				// ViewPager clamps the index, so the view stays put.
				mViewPager.setCurrentItem(mPositionInPages + 1);
				dialog.dismiss();
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {

					// Returning false leaves the dialog's normal back-key handling in place;
					// resetting the counter lets the next touch prompt again.
					mMoveCount = 0;
				}
				return false;
			}
		});
		builder.create().show();
	}

	private void startQuestionnaire(QuestionnaireDBItem dbItem) {
		Intent intent = new Intent(this, QuestionnaireActivity.class);
		Questionnaire current = mCourseWarePages.get(mPositionInPages).getQuestionnaire();
		// The caller must be on a page with a questionnaire, since a null one throws here; the
		// touch listener checks this before posting QUESTIONNAIRE.
		String pageName = current.getName();
		intent.putExtra(QuestionnaireActivity.CONTENTPATH, mContentDir + pageName);
		intent.putExtra(QuestionnaireActivity.POSITIONINPAGES, mPositionInPages);
		// dbItem may be null when no answer record exists yet.
		intent.putExtra(QuestionnaireActivity.QUESTIONNAIRE, dbItem);
		intent.putExtra("contentdir", mContentDir);
		intent.putExtra("cachekey", mCacheKey);
		NaviEngine.doJumpForward(this, intent);
	}

	private CourseWareCache.OnImageSDCallbackListener imageCallBack = new CourseWareCache.OnImageSDCallbackListener() {
		private static final long serialVersionUID = -1354000074376612468L;

		@Override
		public void onImageLoaded(int position, Bitmap image, View view, boolean iscache) {
			try {
				ViewArea viewArea = (ViewArea) view;

				viewArea.setShowImageBitmap(image,mVisibleWidth,mVisibleHeight);
				Log.i("imageCallBack", "use "+image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void recycle(int position) {
			try {
				ViewArea view = (ViewArea) mCourseWareViews.get(position);
				view.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private PreloadDataCache.OnGetDataListener<Integer, BitmapCacheModel> getDefaultOnGetImageListener() {
		return new PreloadDataCache.OnGetDataListener<Integer, BitmapCacheModel>() {
			private static final long serialVersionUID = 1L;

			@Override
			public CacheObject<BitmapCacheModel> onGetData(Integer key) {
				FileInputStream fs = null;
				Bitmap b = null;
				BitmapCacheModel t = null;
				try {
					// The image file is the page name joined to the content directory, keyed by
					// page index.
					String imagePath = mContentDir + mCourseWarePages.get(key).getName();
					fs = new FileInputStream(imagePath);
					b = BitmapFactory.decodeStream(fs);
					t = new BitmapCacheModel(key, b);
				} catch (Exception e) {
					Log.e("CourseWareContentActivity0", "read file to be bitmap failed, path is " + key);
					// A bitmap decoded before a later failure is recycled, so the return check
					// below yields null.
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				} finally {
					if (fs != null) {
						try {
							fs.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
				// Returns null when decoding gave no bitmap or the read failed, so the cache gets
				// no entry for that page.
				return (b != null && !b.isRecycled()) ? new CacheObject<BitmapCacheModel>(t) : null;
			}
		};
	}
}
