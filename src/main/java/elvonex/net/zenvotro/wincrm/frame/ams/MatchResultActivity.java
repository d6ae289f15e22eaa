/*
 * Shows a face-match result screen with a caption, the user's photo, and a model and car image
 * chosen from assets by the current time and a level. It then captures the whole window as a PNG,
 * and the share button hands that file on. onCreate reads the photo path and level from TempData,
 * fills the views in updateData, sets up the title bar and only then calls save. save writes to
 * the path from getMatchResultImageFile, and share reads the same path, so sharing relies on that
 * file written during onCreate.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.ShareListActivity;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;

public class MatchResultActivity extends WinStatBaseActivity {

	private ImageView carView;
	private ImageView modelView;
	private ImageView myView;

	private String myPic;
	private int level = 0;

	private TitleBarView bar;

	private String[] arr = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_ams_pai_result_layout);

		// Captions for the result; updateData takes the time modulo this array's length, so it
		// must not be empty.
		arr = getResources().getStringArray(R.array.ams_haiku);

		carView = (ImageView) findViewById(R.id.carPic);
		modelView = (ImageView) findViewById(R.id.modelPic);
		myView = (ImageView) findViewById(R.id.myPic);

		bar = (TitleBarView) findViewById(R.id.title_bar);

		myPic = TempData.getString("ams.pic.my");
		
		LOG.d("pic:", myPic);
		level = TempData.getInt("ams.pic.level");

		updateData();
		initTitleBar();
		// Runs last so the snapshot already holds the loaded images, caption and title bar
		// settings.
		save();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initTitleBar() {
		bar.setTitle(getString(R.string.take_face_macth));
		bar.setBackTitle("");
		bar.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(MatchResultActivity.this);
			}
		});
		bar.setRightBtnVisiable(View.VISIBLE);
		bar.setRightBtnTitle(getString(R.string.share_title));
		bar.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	private void share() {
		String text = "@ams车评";
		Intent intent = new Intent(this, ShareListActivity.class);
		intent.putExtra("isRequest392", false);
		intent.putExtra("sharecontent", text);
		// The image sent is the snapshot save wrote to this same path during onCreate.
		intent.putExtra("imgPath", getMatchResultImageFile().getAbsolutePath());
		NaviEngine.doJumpForward(this, intent);
	}

	private File getMatchResultImageFile() {
		return new File(DirConstants.DEFAULT_IMG_DIR, "match_result.png");
	}

	private void save() {
		bar.setVisibility(View.INVISIBLE);
		View view = getWindow().getDecorView();
		Bitmap bmp = getBitmapFromView(view);
		File f = getMatchResultImageFile();
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(f);
			boolean compress = bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			// Logs only when compress reports failure; an exception instead goes to the catch
			// below.
			LOG.dIf(!compress, "save match image failed");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		bar.setVisibility(View.VISIBLE);
	}

	public Bitmap getBitmapFromView(View view) {
		int w = AppUtils.getScreenWidth(this);
		int h = AppUtils.getScreenHeight(this);

		// Drops any earlier cache, then measures at exactly the screen size and lays out from
		// (0,0), so the cache taken below covers the full screen even before the first layout
		// pass.
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap  = view.getDrawingCache(true);
		return bitmap;
	}

	/**
	 * Returns the degrees in clockwise. Values are 0, 90, 180, or 270.
	 */
	private static  int getExifOrientation(String filepath) {
		// Stays 0 when the EXIF data cannot be read, when the orientation tag is missing (the -1
		// default), or when the tag holds any value other than the three rotations.
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			LOG.e("test", "cannot read exif", ex);
		}

		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				// We only recognize a subset of orientation tag values.
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
					{
						degree = 90;
						break;
					}

					case ExifInterface.ORIENTATION_ROTATE_180:
					{
						degree = 180;
						break;
					}

					case ExifInterface.ORIENTATION_ROTATE_270:
					{
						degree = 270;
						break;
					}
				}

			}
		}

		return degree;
	}

	private static  Bitmap loadBitmap(String path) {
		Bitmap bmp = AppUtils.loadBitmapFromFile(new File(path), 800, 800);
		if (bmp != null) {
			int angle = getExifOrientation(path);
			// Rotates only for a non-zero EXIF angle; for example, an 800x600 bitmap with angle 90
			// becomes 600x800, and filtering smooths the result.
			if (angle != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(angle);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			}
		}
		return bmp;
	}

	private void updateData() {
		long tm = System.currentTimeMillis();
		// Example: with tm = 1003 and 4 captions, index 3 is shown; the same tm also picks the
		// images below.
		int textIndex = (int) (tm % arr.length);
		setText(R.id.reasonText, arr[textIndex]);

		int n = (int) (tm % 4);


		// n starts at 0–3, so level 1 gives 5–8, level 2 gives 9–12, and any other level gives
		// 1–4; for example, tm % 4 = 2 at level 2 loads ams/car/11.png and ams/model/11.png.
		if (level == 1) {
			n += 5;
		} else if (level == 2) {
			n += 9;
		} else {
			n += 1;
		}

		String carFile = "ams/car/" + n + ".png";
		String modelFile = "ams/model/" + n + ".png";

		try {
			InputStream is = null;
			Bitmap bmp = null;
			int width = AppUtils.getScreenWidth(this);
			// The user's photo is loaded only for a non-empty path; a failed load passes null,
			// which clears the view.
			if (Utils.notEmpty(myPic)) {
				LOG.d(myPic);
				bmp = loadBitmap(myPic);
				LOG.dIf(bmp == null, "load my pic failed ");
				myView.setImageBitmap(bmp);
			}

			is = getAssets().open(modelFile);
			bmp = AppUtils.loadBitmap(is, 800, 800);
			modelView.setImageBitmap(bmp);

			is = getAssets().open(carFile);
			Bitmap bmpCar = AppUtils.loadBitmap(is, 0, 0);
			carView.setImageBitmap(bmpCar);

			int margin = AppUtils.dip2px(this, 25);
			// Two square views share a row; for example, with a 1080 px screen and a 75 px margin,
			// each is 465 px wide.
			int viewWidth = width / 2 - margin;
			AppUtils.setViewSize(modelView, viewWidth, viewWidth);
			AppUtils.setViewSize(myView, viewWidth, viewWidth);

			int carWidth = width - margin;
			int carHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (bmpCar != null) {
				LOG.d("car image2:", bmpCar.getWidth(), bmpCar.getHeight());
				// Keeps the car image's aspect ratio; multiplying before dividing keeps integer
				// precision, for example 300 * 1005 / 600 = 502. Without a bitmap the height stays
				// WRAP_CONTENT.
				carHeight = bmpCar.getHeight() * carWidth / bmpCar.getWidth();
			}
			LOG.d("car image2:", carWidth, carHeight);
			AppUtils.setViewSize(carView, carWidth, carHeight);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
