/*
 * Lets the user pick a face photo from the gallery or take one with the camera, then moves on to
 * MatchResultActivity. Both choices start a result request, and onActivityResult turns the
 * returned image into a file path in mPicPath. matchPic passes that path to the next screen
 * through TempData, together with a level chosen from total device memory. mPicPath is saved in
 * the instance state because the camera writes to a path chosen before the activity may be
 * recreated.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import java.io.File;

import net.zenvotro.winbase.constant.DirConstants;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FCX003Activity extends ResourceDownloaderBaseActivity {

	/**
	 * Request codes that tell the two results apart in onActivityResult.
	 */
	private final int IMAGE_CODE = 101;
	private final int CAPTURE_CODE = 100;

	private ViewGroup fromGallery;
	private ViewGroup fromCamera;

	private TitleBarView bar;
	private String mPicPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the path the camera was told to write to, in case the activity was recreated
		// while the camera was open.
		if (savedInstanceState != null) {
			mPicPath = savedInstanceState.getString("mPicPath");
		}
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_ams_pai_layout);	
		fromGallery = (ViewGroup) findViewById(R.id.fromGallery);
		fromCamera = (ViewGroup) findViewById(R.id.fromCamera);
		bar = (TitleBarView) findViewById(R.id.title_bar);
		fromGallery.setOnClickListener(onClick);
		fromCamera.setOnClickListener(onClick);
		initTitleBar();
	}
	
	private void initTitleBar() {
		bar.setTitle(getString(R.string.take_face_macth));
		bar.setBackTitle("");
		bar.setBackListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(FCX003Activity.this);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored, and the screen stays as it was.
		if (Activity.RESULT_OK == resultCode) {
			try {
				File copy = null;				
				if (requestCode == IMAGE_CODE) {
					Uri selectedImage = data.getData();
					// Some pickers return only a bitmap in the extras. It is inserted into the
					// media store to obtain a content Uri that can be queried like a gallery item.
					if (selectedImage == null) {
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						selectedImage = Uri.parse(MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap, null,
										null));
					}					
					// The file path comes from the DATA column of the first row the content
					// resolver returns.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						mPicPath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					copy = new File(mPicPath);
				} else if (requestCode == CAPTURE_CODE) { // 相机拍照保存到DEFAULT_IMG_DIR
					// The camera wrote to the path set when the capture was started, so nothing is
					// read from the returned intent.
					copy = new File(mPicPath);
				} else {
					return;
				}
				matchPic(copy);				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void matchPic(File picFile) {
		TempData.put("ams.pic.my", picFile.getAbsolutePath());

		// 按设备总内存(MB)决定匹配等级
		int memo = AppUtils.getTotalMemMB();
		if(memo < 800) {
			TempData.put("ams.pic.level", 0);
		} else if(memo > 1250){
			TempData.put("ams.pic.level", 2);
		} else {
			TempData.put("ams.pic.level", 1);
		}
		
		NaviEngine.doJumpForward(FCX003Activity.this, new Intent(this, MatchResultActivity.class));		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPicPath", mPicPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void updateCurrentView() {
	}

	@Override
	protected void onResourceDownloadSuccess() {
		hideProgressDialog();
	}

	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == fromGallery) {
				Intent gallery = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				NaviEngine.doJumpForwardWithResult(FCX003Activity.this, gallery,
						IMAGE_CODE);
			} else
				if (v == fromCamera) {
				// 拍照
				mPicPath = DirConstants.DEFAULT_IMG_DIR
						+ System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(mPicPath)));
				NaviEngine.doJumpForwardWithResult(FCX003Activity.this, intent,
						CAPTURE_CODE);
			}

		}
	};
}
