/*
 * Shows one growth log received as a serializable intent extra, and leaves through NaviEngine when
 * the extra is missing. A log with a picture path shows the image layout, hiding the text view
 * when the content is blank, and loads the picture from a local file scaled to fit the screen.
 * Otherwise only the text layout is shown. The loader reports back through onLoadComplite, which
 * sets the bitmap. Tapping the text-only layout or pressing back both go back through NaviEngine.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarImgLoader;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.ICalendarImageLoader;

public class GrowthLogActivity extends WinStatBaseActivity implements View.OnClickListener, ICalendarImageLoader {

	private View mHasImgLL;
	private ImageView mImgView;
	private TextView mContentView;
	private View mOnlyContentLL;
	private TextView mOnlyContentView;

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_cldr_growthlog_layout);
		this.setPageInfo("FC_B106_DETAIL", null, null, this.getString(R.string.FC_B106_DETAIL));/*CRM成长日记详情页PV UV*/

		mHasImgLL = findViewById(R.id.growth_daily_has_img_ll);
		mImgView = (ImageView) findViewById(R.id.growthlog_img);
		mImgView.setOnClickListener(this);
		mContentView = (TextView) findViewById(R.id.growthlog_content);
		mOnlyContentLL = findViewById(R.id.growthlog_only_content_ll);
		mOnlyContentLL.setOnClickListener(this);
		mOnlyContentView = (TextView) findViewById(R.id.growthlog_only_content);
		GrowthLog gLog = (GrowthLog) getIntent().getSerializableExtra("intent_key_growth");

		if (gLog == null) {
			NaviEngine.doJumpBack(this);
			// Returning here skips filling the views when there is no log.
			return;
		}

		if (!StringUtils.isBlank(gLog.getPicUrl())) {
			mHasImgLL.setVisibility(View.VISIBLE);
			if (StringUtils.isBlank(gLog.getContent())) {
				mContentView.setVisibility(View.GONE);
			} else {
				mContentView.setText(gLog.getContent());
			}
			loadImg(gLog.getPicUrl());
		} else {
			mOnlyContentLL.setVisibility(View.VISIBLE);
			// Four leading tabs indent the first line of the text-only view.
			mOnlyContentView.setText("\t\t\t\t" + gLog.getContent());
		}

	}

	/**
	 * Treats the picture path as a local file and decodes only its bounds, to work out the target
	 * size for the loader.
	 */
	private void loadImg(String img) {

		int imgWidth = AppUtils.getScreenWidth(this);
		// Available height leaves out the status bar.
		int imgHeight = AppUtils.getScreenHeight(this) - AppUtils.getStatusBarHeight(this);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Fills outWidth and outHeight without allocating a bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(img, opts);
		int realWidth = opts.outWidth;
		int realHeight = opts.outHeight;

		// A factor stays 0 when that side already fits the screen.
		float scalWidth = 0, scalHeight = 0;

		if (realWidth > imgWidth) {
			scalWidth = (float) imgWidth / realWidth;
		}

		if (realHeight > imgHeight) {
			scalHeight = (float) imgHeight / realHeight;
		}

		// If both sides are too large, the smaller factor makes both fit; if only one is, max
		// picks the only nonzero factor. Example: a 1080x1800 area and a 2160x1800 picture give
		// factors 0.5 and 0, so the target is 1080x900.
		float maxScal = (scalWidth > 0 && scalHeight > 0) ? Math.min(scalWidth, scalHeight) : Math.max(scalWidth, scalHeight);
		if (maxScal == 0) {
			// Neither side exceeds the screen, so the picture keeps its own size.
			imgWidth = realWidth;
			imgHeight = realHeight;

		} else {
			imgWidth = (int) (realWidth * maxScal);
			imgHeight = (int) (realHeight * maxScal);
		}

		CalendarImgLoader imageLoad = new CalendarImgLoader(this, this);
		imageLoad.loadLocalImg(img, new ImageSize(imgWidth, imgHeight));
	}

	@Override
	public void onLoadComplite(String imgPath, Bitmap bitmap) {
		mImgView.setImageBitmap(bitmap);
	}

	@Override
	public void onLoadFail(String imgPath) {

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	public void onClick(View v) {

		// Only the text-only container reacts; image clicks fall through to default.
		switch (v.getId()) {

			case R.id.growthlog_only_content_ll:
				NaviEngine.doJumpBack(this);
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed so leaving goes through NaviEngine instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NaviEngine.doJumpBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
