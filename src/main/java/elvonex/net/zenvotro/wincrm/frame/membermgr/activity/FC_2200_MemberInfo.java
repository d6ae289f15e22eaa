package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserAddress;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinAddressPickerDialog;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.membermgr.award.AwardInfoUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2160_ModifyPassword;

/**
 * <p>
 * Description:FC-2200, Member management, member information page
 * </p>
 */
public class FC_2200_MemberInfo extends WinStatBaseActivity implements WinAddressPickerDialog.onCitySelectListener {

	private final String TAG = FC_2200_MemberInfo.class.getSimpleName();
	private final boolean DEBUG = true;

	/**
	 * UI for the page title
	 */
	private TitleBarView mTitleBar;

	/**
	 * The bottom button to update the user's information
	 */
	private Button mBtnOk;

	/**
	 * The bottom button to logout the account
	 */
	private Button mBtnLogout;

	/**
	 * The database wrapper to query the province/city name.
	 */
	private AreaDBWrapper mDBWrapper;

	/**
	 * The listener to listen to the update user info result
	 */
	private UpdateUserinfoListener mUpdateUserInfoListener;

	/**
	 * The listener to listen to the get user info result
	 */
	private GetUserInfoListener mGetUserInfoListener;

	/**
	 * The object connect to the user mgr
	 */
	private UserManager mUserMgr;

	/**
	 * The flag denote whether we should update user info from the network
	 */
	private boolean mUpdateUserInfo;

	/**
	 * Current activity
	 */
	private Activity mContext;

	/**
	 * The handler to handler all the message
	 */
	private UserInfoHandler mUserInfoHandler;

	/**
	 * The progress dialog
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * The view to input the member's name
	 */
	private EditText mNameView;

	/**
	 * The string to record whether the member is male or female
	 */
	private String mGender;

	/**
	 * The view to display the member's birthday
	 */
	private TextView mBirthdayView;

	/**
	 * The text to record the member's birthday string
	 */
	private String mBirthDay;

	/**
	 * The view to display the province of the address
	 */
	private TextView mProvinceView;

	/**
	 * The view to display the city of the address
	 */
	private TextView mCityView;

	/**
	 * The detail address except province and city
	 */
	private EditText mDetailAddress;

	/**
	 * The view to display the zip code of the member..
	 */
	private EditText mZipView;

	/**
	 * The text to record the zip code of the member
	 */
	private String mZipCode;

	/**
	 * The text to record the email of the member.
	 */
	private String mEmail;

	/**
	 * The text to record the full name of the member
	 */
	private String mName;

	/**
	 * The text to record the province which the member belongs to
	 */
	private String mProvince;

	/**
	 * The text to record the city which the member belongs to
	 */
	private String mCity;

	/**
	 * The text to record the address which the member belongs to (detail address)
	 */
	private String mStreet;

	// the user's face image
	private ImageView mPhoto;


	/**
	 * Get the user info from the remote server
	 */
	private static final int ACTION_GETUSERINFO = 1;

	/**
	 * Update the user's info to the remote server
	 */
	private static final int ACTION_UPDATEUSERINFO = 2;

	/**
	 *  Get the user info timeout
	 */
	private static final int ACTION_GETUSER_TIMEOUT = 3;


	/**
	 * Login page
	 */
	private static final int RESULT_LOGIN = 2;

	/**
	 * The max len for user name
	 */
	public static final int NAME_MAX_LEN = 15;

	/**
	 * The max len for the detail address
	 */
	public static final int ADDRESS_MAX_LEN = 150;

	/**
	 * The len for the zip code
	 */
	public static final int ZIPCODE_LEN = 6;

	/**
	 * Whether the member profile is completed..
	 */
	private boolean mIsProfileCompleted = false;

	/**
	 * The intent from which fc page to get the user info
	 */
	private int mFrom = MEMBER_INFO;

	/**
	 * Get the user info from member info page
	 */
	public static final int MEMBER_INFO = 10;

	/**
	 * Get the user info from score for gift page
	 */
	public static final int SCORE_FOR_GIFT = 11;

	/**
	 * Show zip code toast
	 */
	public static final int SHOW_ZIP_TOAST = 4;

	/**
	 * Show name toast
	 */
	public static final int SHOW_NAME_TOAST = 5;

	/**
	 * Whether we will show the zip toast
	 */
	private boolean mShowZipToast = false;

	/**
	 * Whether we will show name toast
	 */
	private boolean mShowNameToast = false;

	/**
	 * Page FC code
	 */
	private String mFcCode;

	/**
	 * FC code of the previous page
	 */
	private String mPFcCode;

	/**
	 * The layout to collect the photo of the user
	 */
	private LinearLayout mPhotoView;

	/**
	 * Shared by the camera output and the saved crop, in the root of external storage.
	 */
	private final static String IMAGE_FILE_NAME = "faceImage.jpg";

	/** 请求码*/
	private static final int IMAGE_REQUEST_CODE = 7;

	private static final int CAMERA_REQUEST_CODE = 8;

	private static final int RESULT_REQUEST_CODE = 9;

	/**
	 * Index 0 opens the gallery and 1 the camera, matching the cases in getPhotoDialog.
	 */
	private String[] items = new String[] { "localimage", "camera" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_mmbr_info_layout);
		mContext = this;
		mDBWrapper = new AreaDBWrapper(this);

		mUpdateUserInfo = false;

		mFcCode = "FC_2200";
		Intent intent = getIntent();
		if (intent != null) {
			mFrom = intent.getIntExtra("from", MEMBER_INFO);
			mPFcCode = intent.getStringExtra("pfc");
		}
		// Set the page desp
		setPageInfo(mFcCode, null, mPFcCode);
		setPageDesp(getString(R.string.member_info_title));
		initUtils();
		initView();
		// When logged in, the page is filled from mUserMgr.getUserInfo(). Otherwise the login page
		// opens, and onActivityResult handles the result.
		if (mUserMgr.isLogin()) {
			if (mUpdateUserInfo) {
				showProgressDialog(ACTION_GETUSERINFO);
				mUserMgr.loadUserInfo(mGetUserInfoListener);
			}
			enableBtnFunc();
			updateUI();
		} else {
			Intent logInIntent = new Intent(this, FC_2132_Login.class);
			logInIntent.putExtra("pfc", mFcCode);
			NaviEngine.doJumpForwardWithResult(this, logInIntent, RESULT_LOGIN,
					0);
		}
	}

	private void initUtils() {
		mUserMgr = UserManager.getUserManager(this);
		mGetUserInfoListener = new GetUserInfoListener();
		mUpdateUserInfoListener = new UpdateUserinfoListener();
		mUserInfoHandler = new UserInfoHandler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBWrapper = null;
	}

	/**
	 * <p>
	 * Description:Initiate the page view and register the click listener
	 * </p>
	 */
	public void initView() {
		initTitleBar();

		// initiate the photo view
		mPhotoView = (LinearLayout) findViewById(R.id.photo_view);
		// the is no photo view, unless enable online account
		String ACTIVE_OFFLINE_MEMBER = WinProperty.getInstance().getParameter("ACTIVE_OFFLINE_MEMBER");
		// The photo row is shown only when ACTIVE_OFFLINE_MEMBER is exactly "0". Otherwise it
		// keeps its layout visibility.
		if (!TextUtils.isEmpty(ACTIVE_OFFLINE_MEMBER) && ACTIVE_OFFLINE_MEMBER.equals("0")) {
			mPhotoView.setVisibility(View.VISIBLE);
		}

		mBtnOk = (Button) findViewById(R.id.update_userinfo);
		mBtnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WinStatUtils.AddClickEvent(mContext, "FC-2200-Ok", AppUtils.getStringByName(mContext,"FC-2200-Ok"));
				updateUserInfo();
			}
		});
		// The buttons start disabled. enableBtnFunc turns them on once the user is logged in.
		mBtnOk.setEnabled(false);

		mBtnLogout = (Button) findViewById(R.id.logout);
		mBtnLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showLogoutDialog();
			}
		});
		mBtnLogout.setEnabled(false);

		// When FROM: 11(SCORE_FOR_GIFT),hide the logout button
		if (mFrom == SCORE_FOR_GIFT) {
			// The logout button and its spacer are hidden together, so no gap is left.
			mBtnLogout.setVisibility(View.GONE);
			TextView tv = (TextView) findViewById(R.id.space);
			tv.setVisibility(View.GONE);
		}
		initBirthday();
		initMobileNum();

		mProvinceView = (TextView) findViewById(R.id.province_input);
		mProvinceView.setOnClickListener(mAddressOnClickListener);
		mCityView = (TextView) findViewById(R.id.city_input);
		mCityView.setOnClickListener(mAddressOnClickListener);
	}


	// Click listener for all the address buttons
	OnClickListener mAddressOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			// Province and city both open the same combined picker.
			case R.id.province_input:		// go through
			case R.id.city_input:
				showPickAddressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// The login result is handled here and then falls through to the switch below. RESULT_LOGIN
	// (2) must stay different from IMAGE_REQUEST_CODE, CAMERA_REQUEST_CODE and RESULT_REQUEST_CODE
	// (7, 8, 9), or a login result would also start the photo flow.
	if (requestCode == RESULT_LOGIN) {
	    // Login failure
	    if (resultCode != RESULT_OK) {
			NaviEngine.doJumpBack(mContext);
	    } else {
		// Login sucess
		mUpdateUserInfo = false;
		enableBtnFunc();
		updateUI();
	    }
	}

	// A cancelled pick, capture or crop ends here, so the cases below only see completed results.
	if (resultCode == RESULT_CANCELED) {
		return;
	}

	// 启动拍照的代码
	switch (requestCode) {
		// 如果是直接从相册获取
		case IMAGE_REQUEST_CODE:
			startPhotoZoom(data.getData());
			break;
		// 如果是调用相机拍照时
		case CAMERA_REQUEST_CODE:
			// The camera was told to write to this same external-storage path in getPhotoDialog,
			// so the crop reads the captured file from here.
			if (hasSdcard()) {
				File tempFile = new File(Environment
						.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(mContext, R.string.no_sdcard_for_imgs, Toast.LENGTH_SHORT).show();
			}
			break;
		// 取得裁剪后的图片
		case RESULT_REQUEST_CODE:
			if (data != null) {
				try {
					// 处理返回的裁剪图片，拿到的是一个Bitmap,然后转成文件放到sdcard
					getImageToView(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
	    }
    }

		public void startPhotoZoom(Uri uri) {
			// Asks for a 1:1 crop scaled to 90 x 90, returned as a Bitmap in the extras under
			// "data". getImageToView reads it from there.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop = true, means crop the image
			intent.putExtra("crop", "true");
			// The ratio of x and y
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// The x, y of the image
			intent.putExtra("outputX", 90);
			intent.putExtra("outputY", 90);
			// return the data to the picker
			intent.putExtra("return-data", true);
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		}


		/**裁剪后的图片处理*/
		private void getImageToView(Intent data) throws IOException {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				mPhoto.setImageBitmap(photo);

				File file = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
				// Deleting first means the file is always replaced. It is the same file the camera
				// wrote to, so the crop result overwrites the capture.
				file.delete();
				file.createNewFile();
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					// JPEG at quality 100.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.flush();
				} finally {
					outputStream.close();
				}
			}
		}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
		// From the score-for-gift page, Back returns RESULT_CANCELED and consumes the key.
		// Otherwise the default handling applies.
		if (mFrom == SCORE_FOR_GIFT) {
		    setResult(RESULT_CANCELED);
		    NaviEngine.doJumpBack(mContext);
		    ret = true;
		}
	    }
	    if (!ret) {
		ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}

	/**
	 * <p>Description:Show or hide the zip toast</p>
	 */
	public void ShowZipToast( boolean flag) {
		// The flag is changed through the handler, so it takes effect in message order, after any
		// message already queued.
		Message msg = mUserInfoHandler.obtainMessage(SHOW_ZIP_TOAST);
		if (flag) {
			msg.arg1 = 1;
		} else {
			msg.arg1 = 0;
		}
		mUserInfoHandler.sendMessage(msg);
	}

	/**
	 * <p>Description:Show or hide the name toast</p>
	 */
	public void ShowNameToast( boolean flag) {
		Message msg = mUserInfoHandler.obtainMessage(SHOW_NAME_TOAST);
		if (flag) {
			msg.arg1 = 1;
		} else {
			msg.arg1 = 0;
		}
		mUserInfoHandler.sendMessage(msg);
	}

	/**
	 * Description: shown pick address dialog
	 */
	private void showPickAddressDialog() {
		// The current province name and its ID, plus the city name, are passed so the picker can
		// start on the current selection.
		String province = mProvinceView.getText().toString();
		WinAddressPickerDialog dialog = new WinAddressPickerDialog(this, province,
				mDBWrapper.getProvinceIdByName(province), mCityView.getText().toString());
		dialog.setCitySelectListener(this);
		dialog.show();
	}

	/**
	 * <p>Description: Show the logout dialog to confirm the logout caution information</p>
	 * 
	 */
	private void showLogoutDialog() {
		WinCrmDialog dialog = new WinCrmDialog(FC_2200_MemberInfo.this,
				2);
		dialog.setMessage(getString(R.string.logout_confirm));
		dialog.setButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WinStatUtils.AddClickEvent(mContext, "FC-2200-Logout", AppUtils.getStringByName(mContext,"FC-2200-Logout"));
				// The awarded flag is cleared so the award reminder shows again after the next
				// login.
				mUserMgr.Logout();

				// remind again
				AwardInfoUtils.setAwarded(mContext, false);

				NaviEngine.doJumpBack(mContext);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * <p>
	 * Description: Enable the button functions
	 * </p>
	 */
	private void enableBtnFunc() {
		// Also enables the title bar's right button. That button is made visible only for
		// MEMBER_INFO.
		mBtnOk.setEnabled(true);
		mBtnLogout.setEnabled(true);
		mTitleBar.setRightBtnEnabled(true);
	}

	/**
	 * <p>
	 * Description: used to handle the update user info message.
	 * </P>
	 * 
	 * @param msg
	 *            The result of the update operation.
	 */
	private void onUpdateUserInfo(Message msg) {

		hideProgressDialog();

		if (msg.arg1 == 0) {

			UserInfo uinfo = mUserMgr.getUserInfo();
			String dialogmsg = getString(R.string.member_info_update_ok);
			// The award text is appended once, when the profile turns from incomplete to complete.
			// After that the flag stays true.
			if (!mIsProfileCompleted) {
				if (uinfo.isProfileComplete()) {
					// add higher info here
					dialogmsg += getString(R.string.member_info_award);
					mIsProfileCompleted = true;
				}
			}
			// When opened from the score-for-gift page, confirming the success dialog returns
			// RESULT_OK to the caller.
			if (mFrom == SCORE_FOR_GIFT) {
				showMessageDialog(dialogmsg, true);
			} else {
				showMessageDialog(dialogmsg);
			}

		} else {
			showMessageDialog((String) msg.obj);
		}
	}

	/**
	 * <p>
	 * Description: Update the user information.
	 * </p>
	 */
	private void updateUserInfo() {
		UserInfo uinfo = mUserMgr.getUserInfo();
		boolean updated = false;

		// Update running value
		updateValue(true);

		// Values are read from the views into the fields first. Each check below either returns
		// early or writes the value into uinfo, so a later failed check leaves the earlier values
		// already set on uinfo. An early return also skips the reset at the end, so the fields
		// keep the view values.
		if (mName == null || mName.equals("")) {
			showMessageDialog(getString(R.string.member_hint_name), false);
			return;
		} else {
			if (uinfo.getLastName() == null || !uinfo.getLastName().equals(mName)) {
				uinfo.setLastName(mName);
				updated = true;
			}
		}

		// The male radio maps to "Mr"; any other state maps to "Mrs".
		RadioButton male = (RadioButton) findViewById(R.id.radioMale);
		if (male.isChecked()) {
			mGender = "Mr";
		} else {
			mGender = "Mrs";
		}
		if (uinfo.getGender() == null || !uinfo.getGender().equals(mGender)) {
			uinfo.setGender(mGender);
			updated = true;
		}

		// The placeholder text set by initBirthday counts as no birthday.
		if (mBirthDay == null || mBirthDay.equals("")
				|| mBirthDay.equals(getString(R.string.member_info_birthday))) {
			showMessageDialog(getString(R.string.member_hint_birthday));
			return;
		} else {
			if (uinfo.getBirthay() == null || !uinfo.getBirthay().equals(mBirthDay)) {
				uinfo.setBirthay(mBirthDay);
				updated = true;
			}
		}

		UserAddress userAddress = null;
		List<UserAddress> addresses = uinfo.getAddresses();
		// A null list is replaced by a new list attached to uinfo. An empty list is kept, and the
		// block below appends a new default address to it.
		if (addresses == null || addresses.isEmpty()) {
			if (addresses == null) {
				Log.d(TAG, "address is null!!!");
				addresses = new ArrayList<UserAddress>();
				uinfo.setAddresses(addresses);
			}
		} else {
			// Picks the first address flagged as default. If none is flagged, the loop ends on the
			// last address, which is then made the default.
			Iterator<UserAddress> ite = addresses.iterator();
			while (ite.hasNext()) {
				userAddress = ite.next();
				if (userAddress.isDefault()) {
					break;
				}
			}
			userAddress.setDefault(true);
		}

		if (userAddress == null) {
			Log.d(TAG, "userAddress is null!!!");
			userAddress = new UserAddress();
			userAddress.setDefault(true);
			addresses.add(userAddress);
		}

		if (userAddress != null) {
			// Province
			if (mProvince == null || mProvince.equals("")) {
				showMessageDialog(getString(R.string.member_hint_province));
				return;
			} else {
				// UserAddress stores IDs, so the province name from the view is converted before
				// comparing. After this line mProvince holds an ID, not a name.
				mProvince = mDBWrapper.getProvinceIdByName(mProvince);
				if (userAddress.getProvinceId() == null
						|| !userAddress.getProvinceId().equals(mProvince)) {
					userAddress.setProvinceId(mProvince);
					updated = true;
				}
			}

			// City
			if (mCity == null || mCity.equals("")) {
				showMessageDialog(getString(R.string.member_hint_city));
				return;
			} else {
				// Same name-to-ID conversion as for the province. mCity holds a city ID from here
				// on.
				mCity = mDBWrapper.getCityIdByName(mCity);
				if (userAddress.getCityId() == null || !userAddress.getCityId().equals(mCity)) {
					userAddress.setCityId(mCity);
					updated = true;
				}
			}

			// Street
			if (mStreet == null || mStreet.equals("")) {
				showMessageDialog(getString(R.string.member_hint_address));
				return;
			} else {
				if (userAddress.getAddress1() == null
						|| !userAddress.getAddress1().equals(mStreet)) {
					userAddress.setAddress1(mStreet);
					updated = true;
				}
			}

			// ZIP Code
			if (mZipCode == null || mZipCode.equals("") ||mZipCode.length()!=ZIPCODE_LEN) {
				// The zip code must be exactly ZIPCODE_LEN (6) characters. Both "12345" and
				// "1234567" end up here.
				showMessageDialog(getString(R.string.member_hint_zipcode));
				return;
			} else {
				if (userAddress.getZip() == null || !userAddress.getZip().equals(mZipCode)) {
					Log.d(TAG, "update zip code");
					userAddress.setZip(mZipCode);
					updated = true;
				}
			}
		}

		// Email
		if (mEmail == null || mEmail.equals("")) {
			// Email may be not set
		} else {
			if (uinfo.getEmail() == null || !uinfo.getEmail().equals(mEmail)) {
				uinfo.setEmail(mEmail);
				updated = true;
			}
		}

		// A request is sent only when at least one field differs from uinfo. Otherwise the user
		// gets a "no update" toast.
		if (updated) {
			Log.d(TAG, "begin update the user info");
			showProgressDialog(ACTION_UPDATEUSERINFO);
			mUserMgr.updateUserInfo(UserInfo.toJSON(uinfo), mUpdateUserInfoListener);
		} else {
			Log.d(TAG, "not any change!! so do nothing");
			Toast.makeText(this, getString(R.string.member_info_no_update), Toast.LENGTH_SHORT)
					.show();
		}

		// Reset running value
		updateValue(false);
	}

	/**
	 * <p>Description: Update the View value to the running variable</p>
	 */
	private void updateValue(boolean flag) {
		if (flag) {
			mName = mNameView.getText().toString().trim();
			if (mBirthDay == null) {
				mBirthDay = mUserMgr.getUserInfo().getBirthay();
			}

			mProvince = mProvinceView.getText().toString().trim();
			mCity = mCityView.getText().toString().trim();
			mStreet = mDetailAddress.getText().toString().trim();
			mZipCode = mZipView.getText().toString().trim();
		} else {
			mName = null;
			mBirthDay = null;
			mGender = null;
			mProvince = null;
			mCity = null;
			mStreet = null;
			mZipCode = null;
			mEmail = null;
		}
	}

	/**
	 * <p>Description: Update the user interface</p>
	 */
	private void updateUI() {
		UserInfo uinfo = mUserMgr.getUserInfo();
		updateUI(uinfo);
	}

	/**
	 * <p>
	 * Description: Update the user interface
	 * </p>
	 * 
	 * @param uinfo
	 *            User info
	 */
	private void updateUI(UserInfo uinfo) {
		// Records whether the profile was already complete, so onUpdateUserInfo adds the award
		// text only when an update makes it complete for the first time.
		mIsProfileCompleted = uinfo.isProfileComplete();

		// photo input
		mPhoto = (ImageView) findViewById(R.id.photo_input);
		mPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPhotoDialog();
			}
		});


		// Full name, need update
		mNameView = (EditText) findViewById(R.id.name_input);
		mNameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mName = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mName = s.toString().trim();

				// The "too long" toast fires only while the field has focus, and only when the
				// trimmed length is exactly NAME_MAX_LEN (15).
				if (mShowNameToast) {
					if (mName.length() == NAME_MAX_LEN) {
						Toast.makeText(mContext,
								getString(R.string.member_info_name_toolong),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		mNameView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					ShowNameToast(false);
				} else {
					ShowNameToast(true);
				}
			}
		});
		String name = uinfo.getLastName();
		if (name != null) {
			mNameView.setText(name);
			mName = name;
		} else
		{
			Log.d(TAG, "last name is null!!");
		}

		// Title
		RadioButton male = (RadioButton) findViewById(R.id.radioMale);
		RadioButton female = (RadioButton) findViewById(R.id.radioFemale);
		// A null gender or any value other than "Mr" shows female.
		if (uinfo.getGender() != null && uinfo.getGender().equals("Mr")) {
			male.setChecked(true);
			mGender = "Mr";
		} else {
			female.setChecked(true);
			mGender = "Mrs";
		}

		// Birthday
		initBirthday(uinfo);

		// Address, need update
		initAddress(uinfo);
		
		// Moblie Number may be not initialized		
		initMobileNum(uinfo); 

		// Not used for the time being, email may be not set
		initEmail(uinfo); 
	}

	/*显示对话框获取图片*/
	private void getPhotoDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("set photo")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								Intent intentFromlocal = new Intent();
								intentFromlocal.setType("image/*");
								intentFromlocal.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intentFromlocal, IMAGE_REQUEST_CODE);
								break;
							case 1:
								Intent intentFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

								// The output file is set only when external storage is mounted.
								// The CAMERA_REQUEST_CODE case then finds no file and shows the
								// no-sdcard toast.
								if (hasSdcard()) {
									intentFromCamera.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
								}
								startActivityForResult(intentFromCamera,
										CAMERA_REQUEST_CODE);
								break;

							default:
								break;
						}
					}
				})
				.setNegativeButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>
	 * Description: Initialize the activity UI title bar, left: title message,
	 * middle: page title, right: modify the password button
	 * </p>
	 */
	private void initTitleBar() {
		TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar = titlebarview;
		titlebarview.setTitle(getString(R.string.member_info_title));
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same result rule as the Back key: the score-for-gift caller gets
				// RESULT_CANCELED.
				if (mFrom == SCORE_FOR_GIFT) {
					setResult(RESULT_CANCELED);
					NaviEngine.doJumpBack(mContext);
				} else {
					NaviEngine.doJumpBack(mContext);
				}

			}
		};
		titlebarview.setBackListener(listener);
		titlebarview.setBackBtnVisiable(View.VISIBLE);
		// The reset-password button appears only for MEMBER_INFO. It starts disabled until
		// enableBtnFunc.
		if (mFrom == MEMBER_INFO) {
			titlebarview.setRightBtnVisiable(View.VISIBLE);
			titlebarview.setRightBtnTitle(getString(R.string.member_info_reset_pwd));
			OnClickListener rightbtnlistener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					WinStatUtils.AddClickEvent(mContext, "FC-2200-ResetPwd", AppUtils.getStringByName(mContext,"FC-2200-ResetPwd"));
					Intent intent = new Intent(mContext, FC_2160_ModifyPassword.class);
					NaviEngine.doJumpForward(mContext, intent);
				}
			};
			titlebarview.setRightBtnListener(rightbtnlistener);
			titlebarview.setRightBtnEnabled(false);
		}

	}

	/**
	 * <p>
	 * Description: initialize the birthday selection layout
	 * </p>
	 */
	private void initBirthday() {
		LinearLayout birthdayView = (LinearLayout) findViewById(R.id.birthday);
		// The placeholder version sets no click listener, so the date picker opens only after
		// initBirthday(uinfo) has run.
		mBirthdayView = (TextView) birthdayView.findViewById(R.id.display);
		// no on click listener

		mBirthdayView.setText(R.string.member_info_birthday);
		TextView title = (TextView) birthdayView.findViewById(R.id.title);
		title.setText(getString(R.string.member_info_birthday));
		LinearLayout divider = (LinearLayout) birthdayView.findViewById(R.id.divider);
		divider.setVisibility(View.GONE);
	}

	private void initBirthday(UserInfo uinfo) {
		LinearLayout birthdayView = (LinearLayout) findViewById(R.id.birthday);
		mBirthdayView = (TextView) birthdayView.findViewById(R.id.display);
		mBirthdayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
		// The stored birthday is shown in the display format produced by DateUtils and kept as
		// raw yyyyMMdd.
		String birthDay = uinfo.getBirthay();
		if (birthDay != null && !birthDay.equals("")) {
			mBirthdayView.setText(DateUtils.getDateStringFromyyyyMMdd(uinfo.getBirthay()));
			mBirthDay = uinfo.getBirthay();
		} else {
			mBirthdayView.setText(R.string.member_info_birthday);
		}

		TextView title = (TextView) birthdayView.findViewById(R.id.title);
		title.setText(getString(R.string.member_info_birthday));
		LinearLayout divider = (LinearLayout) birthdayView.findViewById(R.id.divider);
		divider.setVisibility(View.GONE);
	}

	/**
	 * <p>Description: show the date picker for us select</p>
	 */
	private void showDateDialog() {
		Calendar c = Calendar.getInstance();

		Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

				// Rejected dates leave mBirthDay and the displayed text unchanged.
				if (!checkDateValid(year, month, dayOfMonth)) {
					DialogUtils.showMsgDialog(
							getString(R.string.member_info_invalid_birthday), mContext);
				} else {
					// month start from 0
					String monthString = Integer.toString(month + 1);
					// DatePicker months run from 0 to 11, so month < 9 means the displayed month
					// (month + 1) is a single digit and needs a leading zero.
					if (month < 9) {
						monthString = "0" + monthString;
					}
					String dayString = Integer.toString(dayOfMonth);
					if (dayOfMonth < 10) {
						dayString = "0" + dayString;
					}
					// Builds yyyyMMdd. For example, year 2001, month 2 (March, since months start
					// at 0) and day 5 give "20010305".
					mBirthDay = Integer.toString(year) + monthString + dayString;
					mBirthdayView.setText(DateUtils.getDateStringFromyyyyMMdd(mBirthDay));
				}

			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		dialog.setTitle(R.string.member_info_set_birthday);
		dialog.show();
	}

	/**
	 * <p>
	 * Description: Check whether the birthday is valid
	 * </p>
	 * 
	 * @param year
	 *            Year
	 * @param month
	 *            Month
	 * @param dayOfMonth
	 *            DayOfMoth
	 * @return Boolean
	 */
	private boolean checkDateValid(int year, int month, int dayOfMonth) {
		// Accepts any date up to and including today, compared field by field. "Today" is taken in
		// GMT+8, not the device zone. Time.month is 0-based like the DatePicker month, so the two
		// compare directly. If today is month 5 day 10, then month 5 day 10 passes and month 5 day
		// 11 fails.
		boolean ret = false;
		Time time = new Time("GMT+8");
		time.setToNow();

		int curYear = time.year;
		int curMonth = time.month;
		int curDay = time.monthDay;
		if (year > curYear) {
			ret = false;
		} else if (year < curYear) {
			ret = true;
		} else {
			if (month > curMonth) {
				ret = false;
			} else if (month < curMonth) {
				ret = true;
			} else {
				if (dayOfMonth > curDay) {
					ret = false;
				} else if (dayOfMonth < curDay) {
					ret = true;
				} else {
					ret = true;
				}
			}
		}

		return ret;
	}


	private void initAddress(UserInfo uinfo) {
		List<UserAddress> addresses = uinfo.getAddresses();
		UserAddress address = null;
		// Uses the same default-address rule as updateUserInfo: the first default, else the last
		// address. With no addresses, the views keep their current text.
		if (addresses != null && !addresses.isEmpty()) {
			Iterator<UserAddress> ite = addresses.iterator();
			while (ite.hasNext()) {
				address = ite.next();
				if (address.isDefault()) {
					Log.d(TAG, "Got default address !!!");
					break;
				}
			}
		}

		// Province
		if (address != null) {
			String province = mDBWrapper.getProvinceNameById(address.getProvinceId());
			mProvinceView.setText(province);
			mProvince = province;
		}

		// City
		if (address != null) {
			String city = mDBWrapper.getCityNameById(address.getCityId());
			mCityView.setText(city);
			mCity = city;
		}

		// Detail address
		mDetailAddress = (EditText) findViewById(R.id.address_input);
		if (address != null) {
			String street = address.getAddress1();
			mDetailAddress.setText(street);
			mStreet = street;
		}
		mDetailAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both callbacks keep mStreet equal to the trimmed text, so the field matches the
				// view even between edits.
				mStreet = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mStreet = s.toString().trim();

				// Warns when the trimmed address reaches exactly ADDRESS_MAX_LEN (150) characters.
				if (mStreet.length() == ADDRESS_MAX_LEN) {
					Toast.makeText(mContext,
							getString(R.string.member_info_address_toolong),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// ZIP Code
		mZipView = (EditText) findViewById(R.id.zipcode_input);
		if (address != null) {
			String zipcode = address.getZip();
			mZipView.setText(zipcode);
			mZipCode = zipcode;
		}
		mZipView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mZipCode = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mZipCode = s.toString().trim();
				// Fires when the trimmed zip code reaches exactly ZIPCODE_LEN (6) characters while
				// the field has focus.
				if (mShowZipToast) {
					if (mZipCode.length() == ZIPCODE_LEN) {
						Toast.makeText(mContext,
								getString(R.string.member_info_zipcode_toolong),
								Toast.LENGTH_LONG).show();
					}
				}
			}

		});
		mZipView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					ShowZipToast(true);
				} else {
					// On leaving the field, any length other than 6 shows the hint. A zip code
					// that has never been set (null) shows nothing.
					if(null!=mZipCode && mZipCode.length()!=ZIPCODE_LEN){
						Toast.makeText(mContext, getString(R.string.member_info_zipcode_hint), Toast.LENGTH_LONG).show();
					}
					ShowZipToast(false);

				}
			}
		});
	}

	private void initMobileNum() {
		LinearLayout mobileNumView = (LinearLayout) findViewById(R.id.mobile_num);
		TextView title = (TextView) mobileNumView.findViewById(R.id.title);
		title.setText(getString(R.string.member_info_mobile_num));
		TextView display = (TextView) mobileNumView.findViewById(R.id.display);
		display.setHint(R.string.member_info_mobile_num);

		LinearLayout divider = (LinearLayout) mobileNumView.findViewById(R.id.divider);
		divider.setVisibility(View.GONE);

	}

	private void initMobileNum(UserInfo uinfo) {
		LinearLayout mobileNumView = (LinearLayout) findViewById(R.id.mobile_num);
		TextView title = (TextView) mobileNumView.findViewById(R.id.title);
		title.setText(getString(R.string.member_info_mobile_num_synios));
		TextView display = (TextView) mobileNumView.findViewById(R.id.display);
		// The number is shown for display only; updateUserInfo never reads it.
		display.setText(uinfo.getMobileNum());
	}

	private void initEmail(UserInfo uinfo) {
	}

	/**
	 * <p>
	 * Description: Show the progress dialog
	 * </p>
	 * 
	 * @param type
	 *            The type to denote should we show the loading progress of
	 *            update the information progress
	 */
	private void showProgressDialog(int type) {
		if (DEBUG) {
			Log.d(TAG, "begin show dialog for type: " + type);
		}
		String msg;
		if (ACTION_GETUSERINFO == type) {
			msg = getString(R.string.member_info_get_wait);
		} else {
			msg = getString(R.string.member_info_update_wait);
		}
		// Indeterminate and cancelable. ACTION_GETUSERINFO selects the loading text; any other
		// type selects the update text.
		mProgressDialog = ProgressDialog.show(this, null, msg, true, true);
	}

	/**
	 * <p>
	 * Description: Hide the progress dialog.
	 * </p>
	 */
	private void hideProgressDialog() {
		if (DEBUG) {
			Log.d(TAG, "hide the dialog");
		}
		// The field is cleared only when a showing dialog is dismissed.
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * <p>
	 * Description: Show a message dialog; optionally go back with an OK
	 * result when it is confirmed.
	 * </p>
	 * 
	 * @param msg
	 *            The msg should be shown on the dialog.
	 * @param back
	 *            Result
	 */
	private void showMessageDialog(String msg, final boolean back) {
		WinCrmDialog dialog = new WinCrmDialog(FC_2200_MemberInfo.this,
				1);
		dialog.setMessage(msg);
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only with back set does confirming close the page with RESULT_OK. Callers use
				// this to learn that an update succeeded.
				if (back) {
					mContext.setResult(RESULT_OK);
					NaviEngine.doJumpBack(mContext);
				}
			}
		};

		dialog.setButtonOnClickListener(listener);
		dialog.show();
	}

	/**
	 * <p>Description: Show the message dialog</p>
	 *
	 * @param msg
	 */
	private void showMessageDialog(String msg) {
		showMessageDialog(msg, false);
	}

	/**
	 *	Handles the user info results and the toast flags
	 */
	public class UserInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the progress dialog first, including the toast-flag messages.
			// This does nothing when no dialog is showing.
			hideProgressDialog();
			// ACTION_* (1 to 3) and SHOW_*_TOAST (4, 5) share the what values, so they must stay
			// distinct.
			switch (msg.what) {
			case ACTION_GETUSERINFO:
				if (msg.arg1 == 0) {
					enableBtnFunc();
					updateUI();
					mUpdateUserInfo = false;
				} else {
					DialogUtils.showMsgDialog((String) msg.obj, mContext);
				}
				break;
			case ACTION_UPDATEUSERINFO:
				onUpdateUserInfo(msg);
				break;
			case ACTION_GETUSER_TIMEOUT:
				hideProgressDialog();
				updateUI();

				break;
			case SHOW_ZIP_TOAST:
				if (msg.arg1 == 0) {
					mShowZipToast = false;
				} else {
					mShowZipToast = true;
				}
				break;
			case SHOW_NAME_TOAST:
				if (msg.arg1 == 0) {
					mShowNameToast = false;
				} else {
					mShowNameToast = true;
				}
				break;
			}
		}

	}

	/**
	 * Update user info result.
	 *
	 */
	public class UpdateUserinfoListener extends UserRequestListener {

		@Override
		public void onUserRequestResult(Response response, String errorDesc, Object data) {
			// arg1 carries response.mError, where 0 is success. obj carries the error description, which is
			// shown as the failure message.
			Message message = mUserInfoHandler.obtainMessage(ACTION_UPDATEUSERINFO,
					response.mError, 0, errorDesc);
			mUserInfoHandler.sendMessage(message);
		}
	}

	/**
	 * Get user info result
	 *
	 */
	public class GetUserInfoListener extends UserRequestListener {

		@Override
		public void onUserRequestResult(Response response, String errorDesc, Object data) {
			// The request result is posted to the handler, which was created in onCreate on the
			// main thread, so UI updates run there.
			Message message = mUserInfoHandler.obtainMessage(ACTION_GETUSERINFO, response.mError,
					0, errorDesc);
			mUserInfoHandler.sendMessage(message);
		}
	}

	@Override
	public void onCitySelected(String province, String city) {
		// Names are stored here. updateUserInfo converts them to IDs.
		mProvince = province;
		mCity = city;
		mProvinceView.setText(province);
		mCityView.setText(city);
	}
}
