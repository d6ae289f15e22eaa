/*
 * Lets the user fill in or edit one child's name, gender and birthday, plus a province and city,
 * and sends them to the server through WinProtocol438. The "from" extra picks the mode. FROM_LOGIN
 * is a first-time fill: the birthday is pickable and saving asks for confirmation. FROM_UPDATE
 * reloads stored info in onResume and locks the gender buttons. mProvinceId and mCityId are set by
 * the address picker or by loaded info, and both must be present before a save. Protocol results
 * are turned into Messages in onProtocolResult, and MemberHandler then refreshes the views or
 * navigates away.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol175;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol438;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinAddressPickerDialog;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2115_Registration;

public class FC_2201_MemberInfo extends WinStatBaseActivity implements
        WinAddressPickerDialog.onCitySelectListener, WinProtocolBase.onResultCallback {

  /**
   * Mode for a first-time fill; it is also the field's Java default of 0, which applies if
   * getIntent() returns null.
   */
  public static final int FROM_LOGIN = 0;

  /**
   * Edit mode, used when the intent carries no "from" extra; only this mode loads existing info in
   * onResume.
   */
  public static final int FROM_UPDATE = 1;

  /**
   * The what codes below are posted to MemberHandler; any other value, including 0, falls to its
   * default branch and does nothing.
   */
  public static final int LOAD_INFO_SUCCESS = 10;

  public static final int UPDATE_INFO_SUCCESS = 11;

  public static final int UPDATE_INFO_FAILED = 12;

  private RadioButton mRadioMale;

  private RadioButton mRadioFemale;

  private Button mUpdateBtn;

  /**
   * Created again for each save; onProtocolResult reads its getUserInfoWithChilds() after a
   * successful 438 reply.
   */
  private WinProtocol438 mUserInfoUpdater;

  private WinProtocol175 mUserInfoLoader;

  private ProgressDialog mProgressDialog;

  private TextView mBirthdayView;

  private EditText mBabyNameView;

  private TextView mAddressView;

  private MemberHandler mHandler;

  private int mFrom;

  private UserManager mUserMgr;

  /**
   * Holds the data being shown or sent; edit mode refills it from UserManager in onResume and
   * changes its first child in place before a save.
   */
  private UserInfoWithChilds mUserInfoWithChilds;

  private Activity mContext;

  private String mPFcCode;

  private AreaDBWrapper mAreaDBWrapper;

  /**
   * Stays null until onCitySelected or updateUserView sets it, and a save is refused while either
   * id is null.
   */
  private String mCityId;

  private String mProvinceId;

  private String mFcCode;
  
  /**
   * Read only on a first-time save that succeeds: true loads calendar data and opens the main tab,
   * false returns RESULT_OK to the caller.
   */
  private boolean mInitLogin;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.acvt_mmbr_basic_info_layout);
    mContext = this;

    mFcCode = "FC_2201";
    Intent intent = getIntent();
    if (intent != null) {
      // The mode is read before initView, because initView, initBirthday and initTitleBar all
      // branch on mFrom.
      mFrom = intent.getIntExtra("from", FROM_UPDATE);
      mPFcCode = intent.getStringExtra("pfc");
      mInitLogin = intent.getBooleanExtra(FC_2115_Registration.INIT_LOGIN, false);
    }

    setPageInfo(mFcCode, null, mPFcCode);
    setPageDesp(getString(R.string.member_info_title));

    initView();
    initTitleBar(mFrom);
    mHandler = new MemberHandler();
    mAreaDBWrapper = new AreaDBWrapper(mContext);
    // The handler and area database are created after initView; that is fine because they are only
    // used later, from clicks, onResume and protocol callbacks.
    mUserMgr  = UserManager.getUserManager(mContext);
  }

  private void initView() {

    mRadioMale = (RadioButton) findViewById(R.id.radioMale);
    mRadioFemale = (RadioButton) findViewById(R.id.radioFemale);
    // *****************
    // baby name
    // *****************
    mBabyNameView = (EditText) findViewById(R.id.name_input);
    // Caps the name at 12 gb2312 bytes by cutting the Editable; the delete fires this listener
    // again, but by then the text fits, so it stops.
    mBabyNameView.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 限制输入的名字为12个字节（gb2312编码）
        if(getStringLength(s.toString()) > 12) {
          String str = getLimitString(s.toString(), 12);
          Editable ed = mBabyNameView.getText();
          // The cut string is a prefix of s, so its char length is where the deletion starts and
          // every char after it is removed.
          ed.delete(str.length(), s.toString().length());
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

    });

    mUpdateBtn = (Button) findViewById(R.id.update_userinfo);

    mUpdateBtn.setTextColor(Color.WHITE);
    mUpdateBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        updateUserInfoToServer();
      }
    });


    initBirthday();
    initAddress();

    // In edit mode the gender can't be changed; initBirthday likewise adds no picker, so only the
    // name and address stay editable.
    if (mFrom == FROM_UPDATE) {
      mRadioMale.setClickable(false);
      mRadioFemale.setClickable(false);
    }


    TextView explainTv = (TextView) findViewById(R.id.explain);
    String exp0 = getString(R.string.add_userinfo_explain_0);
    String exp1 = getString(R.string.add_userinfo_explain_1);
    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append(exp0);
    builder.append(exp1);
    // Only the first explanation segment is coloured red; the appended second part keeps the
    // default colour.
    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, exp0.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    explainTv.setText(builder);
  }

  /**
   * Returns the gb2312 byte count, where ASCII takes 1 byte and a Chinese character 2; if encoding
   * fails it returns 0, so the name limit is then skipped.
   */
  private int getStringLength(String str) {
    int i = 0;
    try {
      byte[] b = str.getBytes("gb2312");
      i = b.length; // 得到字节长度
    } catch (Exception ex) {
      i = 0;
    }
    return i;
  }

  /**
   * Bytes of a gb2312 double-byte character have the high bit set, so they are negative as Java
   * bytes. An odd count of them in the first len bytes means the cut splits a character, so one
   * byte less is kept. Example: "a" plus six Chinese characters is 13 bytes; its first 12 bytes
   * hold 11 negative ones, an odd count, so 11 bytes are decoded, giving "a" plus five characters.
   */
  private String getLimitString(String s, int len) {
    try {
      byte[] b = s.getBytes("gb2312");
      if(b.length > len) {
        int counterOfDoubleByte = 0;
        for(int i = 0; i < len; i++) {
          if(b[i] < 0) {
            counterOfDoubleByte ++;
          }
        }
        if(counterOfDoubleByte % 2 == 0) {
          s = new String(b, 0, len, "gb2312");
        }
        else {
          s = new String(b, 0, len - 1, "gb2312");
        }
      } else {
        return s;
      }
    } catch (Exception ex) {
      // If encoding or decoding fails, the result is an empty string, and the caller deletes the
      // whole text.
      s = "";
    }
    return s;
  }

  /**
   * 获取宝宝的性别信息
   */
  private String getGenderString() {
    // "1" stands for male and anything else for female; updateUserView reads the stored gender by
    // the same rule.
    return mRadioMale.isChecked() ? "1" : "0";
  }

  /**
   * 初始化TitleBar
   */
  private void initTitleBar(int type) {

    Button btnBack = (Button) findViewById(R.id.back);
    btnBack.setText("");
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBack();
      }
    });

    TextView title = (TextView) findViewById(R.id.title);
    title.setText(getString(R.string.member_add_userinfo));
  }

  /**
   * 返回键的处理逻辑
   */
  private void onBack() {
    // Edit mode leaves at once; first-time mode asks for confirmation with the quit-app message
    // first.
    if (mFrom == FROM_UPDATE) {
      NaviEngine.doJumpBack(mContext);
    } else {

      final WinCrmDialog dialog = new WinCrmDialog(mContext, 2);
      dialog.setMessage(getString(R.string.quit_app));
      dialog.setButtonOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          dialog.dismiss();
          NaviEngine.doJumpBack(mContext);
        }
      }, new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }


  /**
   * 更新用户信息到服务器 验证输入是否正确
   */
  private void updateUserInfoToServer() {

    // ****************************************
    // 验证用户输入的有效性
    // ****************************************
    String childname = mBabyNameView.getText().toString();
    String birthday = mBirthdayView.getText().toString();

    // Checks that the name isn't empty, the birthday text isn't the placeholder string, and both
    // area ids were set by the picker or by loaded info.
    if ((!TextUtils.isEmpty(childname)) && (!birthday.equals(getString(R.string.calender_baby_birthday)))
        && (mProvinceId != null) && (mCityId != null)) {

      if (mFrom == FROM_LOGIN) {
        // ****************************************
        // 初次完善用户信息
        // ****************************************
        final WinCrmDialog dialog = new WinCrmDialog(mContext, 2);
        dialog.setMessage(mContext.getString(R.string.member_modify_babyinfo_hint));
        dialog.setOkBtnTitle(getString(R.string.calendar_save));
        dialog.setCancelBtnTitle(getString(R.string.calendar_edite_aglin));
        dialog.setButtonOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // The request is sent before the dialog is dismissed; the progress dialog shown by
            // updateUserInfoDataToServer then takes its place.
            updateUserInfoDataToServer();
            dialog.dismiss();
          }
        }, new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });

				dialog.show();
			} else {
				// ****************************************
				// 修改用户信息
				// ****************************************
				updateUserInfoDataToServer();
			}

		} else {
			// ****************************************
			// 更新信息不完整
			// ****************************************
			DialogUtils.showMsgDialog(getString(R.string.member_complete_babyinfo_hint), mContext);
		}
	}

	/**
	 * 提交至Server端
	 */
	private void updateUserInfoDataToServer() {
		// 提交信息至网络
		String childname = mBabyNameView.getText().toString();
		String birthday = mBirthdayView.getText().toString();
		String gender = getGenderString();

		// Indeterminate and not cancelable, so the user waits until onProtocolResult cancels it.
		mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.member_info_update_wait), true, false);

		if (mFrom == FROM_UPDATE) {
			// ****************************************
			// 修改用户信息
			// ****************************************
			UserInfoWithChilds.Child child = mUserInfoWithChilds.getChilds().get(0);
			child.setName(childname);
      child.setGender(gender);
      child.setBirthday(birthday);

    } else {

      String customId = UserManager.getUserManager(mContext).getUserInfo().getId();
      String password = UserManager.getUserManager(mContext).getUserInfo().getPassword();

      if (mUserInfoWithChilds == null) {
        mUserInfoWithChilds = new UserInfoWithChilds(customId, password);
      }
      // ****************************************
      // 初次完善用户信息
      // ****************************************
      mUserInfoWithChilds.clearChildInfo();
      mUserInfoWithChilds.addChildInfo(mUserInfoWithChilds.createChildInfo(null, childname, birthday, gender));
    }

    // The address ids are written for both modes; they are not null here, because the check in
    // updateUserInfoToServer required them.
    mUserInfoWithChilds.setPprovinceId(mProvinceId);
    mUserInfoWithChilds.setPcityId(mCityId);
    if (mUserInfoWithChilds != null) {
      mUserInfoUpdater = new WinProtocol438(mContext, mUserInfoWithChilds);
      mUserInfoUpdater.setCallback(this);
      mUserInfoUpdater.sendRequest(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning to this page shows what is stored now; the view
		// refresh goes through the handler rather than being called directly.
		if (mFrom == FROM_UPDATE) {
			// **************************
			// 修改用户信息
			// **************************
			// 显示最新的用户信息
			mUserInfoWithChilds = mUserMgr.getUserChild();
			mHandler.sendEmptyMessage(LOAD_INFO_SUCCESS);
		}
	}

	/**
	 * 初始化生日信息
	 */
	private void initBirthday() {

		mBirthdayView = (TextView) findViewById(R.id.birthday_display);
		if (mFrom == FROM_LOGIN) {
			// 只有初次完善资料时才可以点击
			mBirthdayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDateDialog();
				}
			});
			// First-time mode starts the birthday at today's date, formatted by WinDateUtil.
			mBirthdayView.setText(WinDateUtil.getyyyyMMdd(System.currentTimeMillis()));
		}
	}

	/**
	 * 地址显示框监听事件
	 */
	View.OnClickListener mAddressOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();

			switch (id) {
			case R.id.address_input:
				showPickAddressDialog();
				break;
			default:
				break;
			}
		}
	};

	private void initAddress() {
		mAddressView = (TextView) findViewById(R.id.address_input);
		mAddressView.setOnClickListener(mAddressOnClickListener);
	}

	/**
	 * 显示日期选择对话框
	 */
	private void showDateDialog() {

		Calendar c = Calendar.getInstance();
		// The picker opens on today's date; a date the user picks is shown only if checkDateValid
		// accepts it.
		Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

				if (!checkDateValid(year, month, dayOfMonth)) {
					DialogUtils.showMsgDialog(getString(R.string.member_info_invalid_birthday), mContext);
				} else {
					mBirthdayView.setText(WinDateUtil.getyyyyMMdd(year, month, dayOfMonth));
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(R.string.member_info_set_birthday);
		dialog.show();
	}

	/**
	 * 检查用户选择的日期是否合法
	 */
	private boolean checkDateValid(int year, int month, int dayOfMonth) {
		Time time = new Time("GMT+8");
		time.setToNow();
		int curYear = time.year;
		int curMonth = time.month; // 0-11
		int curDay = time.monthDay; // monthDay
		if (year > curYear) {
			return false;
		} else if (year < curYear) {
			return true;
		} else {
			if (month > curMonth) {
				return false;
			} else if (month < curMonth) {
				return true;
			} else {
				if (dayOfMonth > curDay) {
					return false;
				} else if (dayOfMonth == curDay) {
					return true;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * 显示地址选择对话框
	 */
	private void showPickAddressDialog() {
		String address = mAddressView.getText().toString();
		String province;
		String city;
		// While the placeholder text is shown, the picker opens on preset default province and
		// city names.
		if (address.equals(getString(R.string.calender_baby_address))) {
			province = getString(R.string.area_beijing);
			city = getString(R.string.area_beijing_haidian);
		} else {
			// The text is split at its first space, matching the "province city" format written by
			// onCitySelected and updateUserView.
			int index = address.indexOf(" ");
			city = address.substring(index + 1, address.length());
			province = address.substring(0, index);
		}
		String provinceId = mAreaDBWrapper.getProvinceIdByName(province);
		WinAddressPickerDialog addressPickerDlg = new WinAddressPickerDialog(
				this, province, provinceId, city);
		addressPickerDlg.setCitySelectListener(this);
		addressPickerDlg.show();
	}

	@Override
	public void onCitySelected(String provinceName, String cityName) {
		// Names are turned into ids through the area database; these ids are what the save check
		// looks for and what is sent.
		mProvinceId = mAreaDBWrapper.getProvinceIdByName(provinceName);
		mCityId = mAreaDBWrapper.getCityIdByName(cityName);
		mAddressView.setText(provinceName + " " + cityName);
	}

	// 协议请求结果回调
	@Override
	public void onProtocolResult(int protocolType, Response response, String desc) {
		int resultCode = response.mError;
		Message msg = mHandler.obtainMessage();

		// The progress dialog is closed before the result type is checked, so it is closed for
		// every reply.
		if (this.mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		switch (protocolType) {
		case ParserConstants.POST_TYPE_438_UPDATE_ALL_USER_INFO:
			if (resultCode == 0) {
				// 更新用户信息成功
				UserMgrUtils.storeParentInfoWithChildDirect(mContext,
						mUserInfoUpdater.getUserInfoWithChilds().toJsonString());
				msg.what = UPDATE_INFO_SUCCESS;
			} else {
				msg.what = UPDATE_INFO_FAILED;
				msg.obj = ErrorInfoConstants.getErrorDesc(resultCode, mContext);
			}
			break;
		case ParserConstants.GET_TYPE_175_QUERY_USE_INFO_ALL:
			// A failed 175 query, or an unknown type, leaves msg.what at 0, and the handler
			// ignores it.
			if (resultCode == 0) {
				mUserInfoWithChilds = mUserInfoLoader.getUserInfo();
				// 存入文件
				UserMgrUtils.storeParentInfoWithChildDirect(mContext,
						mUserInfoWithChilds.toJsonString());
				msg.what = LOAD_INFO_SUCCESS;
			}
			break;
		default:
			break;
		}

		// The Message goes through mHandler, so views are touched on the thread that created the
		// handler, here the one running onCreate.
		mHandler.sendMessage(msg);
	}

	/**
	 * 显示用户信息
	 */
	private void updateUserView() {
		// 显示用户信息
		UserInfoWithChilds.Child child = mUserInfoWithChilds.getChilds().get(0);
		mBabyNameView.setText(child.getName());
		mBirthdayView.setText(child.getBirthday());

		// 显示地址
		mProvinceId = mUserInfoWithChilds.getPprovinceId();
		mCityId = mUserInfoWithChilds.getPcityId();
		String province = mAreaDBWrapper.getProvinceNameById(mProvinceId);
		String city = mAreaDBWrapper.getCityNameById(mCityId);

		mAddressView.setText(province + " " + city);
		if (child.getGender().equals("1")) {
			mRadioMale.setChecked(true);
		} else {
			mRadioFemale.setChecked(true);
		}
	}

	/**
	 * Runs the work after each protocol result. A first-time save leaves the page, while an edit
	 * stays on it, broadcasting ACTION_CHILDINFO_CHANGED so other screens can refresh.
	 */
	public class MemberHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
			case LOAD_INFO_SUCCESS:
				updateUserView();
				break;
			case UPDATE_INFO_SUCCESS:
				if (mFrom == FROM_LOGIN) {
				  Toast.makeText(mContext, getString(R.string.add_userinfo_success),
							Toast.LENGTH_SHORT).show();
					if (mInitLogin) {
					  // 设置数据到本地数据库
					  CalendarLogic.getInstance().loadCalendarItemFromServer(mUserMgr.getUserInfo(), getApplicationContext(), "4accine");
					  // 成功之后跳到主界面
					  Intent intent = WinCRMApp.getMainTabIntent(getApplicationContext());
					  NaviEngine.doJumpForwardFinish(mContext, intent);
					} else {
					  setResult(Activity.RESULT_OK);
					  NaviEngine.doJumpBack(mContext);
					}
				} else {
          sendBroadcast(new Intent(WinCRMApp.ACTION_CHILDINFO_CHANGED));
          Toast.makeText(mContext,
              getString(R.string.modify_userinfo_success), Toast.LENGTH_SHORT)
              .show();
				}
				break;
			case UPDATE_INFO_FAILED:
        String msg = getString(R.string.add_userinfo_failed)
            + (String) message.obj;
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;
    // The back key is consumed and sent to onBack, so first-time mode shows the quit confirmation
    // instead of closing right away.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBack();
      ret = true;
    }
    else {
      ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }
}
