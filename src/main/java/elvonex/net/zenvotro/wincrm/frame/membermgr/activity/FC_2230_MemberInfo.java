/*
 * Shows the logged-in member's first membership card: name, gender, birthday, mobile and card
 * number. If the user isn't logged in or has no detail info, it sends them to the login screen and
 * does no further setup. A logout button asks for confirmation. Confirming records a click event,
 * logs out through UserManager, resets the award flag, deletes stored coupons and points, and goes
 * back.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel133.MembershipCard;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel133.UserDetailInfo133;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.main.EnterPriseLogin;
import elvonex.net.zenvotro.wincrm.frame.membermgr.award.AwardInfoUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrInfoDbOperation;

public class FC_2230_MemberInfo extends WinStatBaseActivity implements
    View.OnClickListener {
  private final String TAG = FC_2230_MemberInfo.class.getSimpleName();

  private TextView mNameView;
  private TextView mGenderView;
  private TextView mBirthdayView;
  private TextView mMobileView;
  private TextView mCardNoView;

  private MembershipCard mCard;

  private UserManager mUserMgr;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.acvt_mmbr_fc_2230_layout);

    mUserMgr = UserManager.getUserManager(this);
    // Returning right after gotoLogin skips the title bar and the logout listener, since the page
    // is being left.
    if (!mUserMgr.isLogin()) {
      // 未登录，直接跳转到登录界面
      gotoLogin();
      return;
    }

    UserDetailInfo133 detailInfo = mUserMgr.getUserInfo133();
    if (detailInfo == null) {
      // 没有会员信息，直接跳转到登录界面
      gotoLogin();
      return;
    }

    setPageInfo("FC_2230", null, null,
        getString(R.string.member_info_title));

    // 初始化标题栏
    initTitleBar();

    // With no cards the info views keep their layout defaults; each null card field is shown as a
    // single space.
    if ((detailInfo.getCardList() != null) && !detailInfo.getCardList().isEmpty()) {
      mCard = detailInfo.getCardList().get(0);

      mNameView = (TextView) findViewById(R.id.mmbr_fc_2230_user_name);
      mNameView.setText(mCard.getName() == null ? " " : mCard.getName());

      mGenderView = (TextView) findViewById(R.id.mmbr_fc_2230_gender);
      mGenderView.setText(mCard.getGender() == null ? " " : mCard.getGender());

      mBirthdayView = (TextView) findViewById(R.id.mmbr_fc_2230_birthday);
      mBirthdayView.setText(mCard.getBirthday() == null ? " "
          : mCard.getBirthday());

      mMobileView = (TextView) findViewById(R.id.mmbr_fc_2230_mobile);
      mMobileView.setText(mCard.getMobile() == null ? " " : mCard.getMobile());

      mCardNoView = (TextView) findViewById(R.id.mmbr_fc_2230_cardNo);
      mCardNoView.setText(mCard.getCardNo() == null ? " " : mCard.getCardNo());

    }

    findViewById(R.id.mmbr_fc_2230_logout).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mmbr_fc_2230_logout:
        showLogoutDialog();
        break;
      default:
        break;
    }
  }

  private void initTitleBar() {
    TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
    titleBar.setBackTitle("");
    titleBar.setBackListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        NaviEngine.doJumpBack(FC_2230_MemberInfo.this);
      }
    });
    titleBar.setRightBtnVisiable(View.INVISIBLE);
    titleBar.setTitle(getString(R.string.member_info_title));
  }

  private void gotoLogin() {
    // Falls back to login type 1 if NaviHelper throws, and logs the exception message.
    int loginType = 1;

    try {
      loginType = NaviHelper.getInstance(this).getLoginType();
    } catch (Exception e) {
      LOG.E(TAG, e.getMessage());
    }

    Intent intent = new Intent(this, EnterPriseLogin.class);
    intent.putExtra("logintype", loginType);
    // Opens the login screen, finishing this one, and then also calls doJumpBack.
    NaviEngine.doJumpForwardFinish(this, intent);
    NaviEngine.doJumpBack(this);
  }

  private void showLogoutDialog() {
    final WinCrmDialog dialog = new WinCrmDialog(this,
        2);
    dialog.setMessage(getString(R.string.logout_confirm));
    // Only the confirm listener is given; what the second button does is left to WinCrmDialog.
    dialog.setButtonOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        logout();
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  private void logout() {
    // The click event is recorded before the logout, while the session still exists.
    WinStatUtils.AddClickEvent(this, "FC-2230-Logout", AppUtils
        .getStringByName(
            this, "FC-2230-Logout"));
    mUserMgr.Logout();
    // 退出登陆时设置为未领取状态
    AwardInfoUtils.setAwarded(this, false);
    // 删除数据库中会员优惠券信息
    MmbrInfoDbOperation.getInstance().deleteCoupons();
    // 删除数据库中会员积分信息
    MmbrInfoDbOperation.getInstance().deleteMmbrShipPoints();

    NaviEngine.doJumpBack(this);
  }

}
