/*
 * Serves the navigation settings stored in navi.db for the address currently set as NAVI_ADDRESS.
 * Each getter reloads the model from the database through getNaviModel, so the next call reflects
 * a later saveNaviModel or a change of NAVI_ADDRESS. String fields such as sync and distfac are
 * parsed by toLong, which falls back to a default when the value is missing or is not a number.
 */
package net.zenvotro.winbase.parser;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Random;

import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.parser.db.NaviDBOperator;
import net.zenvotro.winbase.parser.model.NaviModel;
import net.zenvotro.winbase.property.WinProperty;

/**
 * 导航文件管理: 导航内容按导航地址 (配置 NAVI_ADDRESS) 存在 navi.db 中
 */
public class NaviHelper {

    /** 没有 sync 时的同步周期, 秒 */
    private static final long DEFAULT_SYNC_PERIOD = 24 * 3600;

    private static NaviHelper sNaviHelper;

    private final Context mContext;
    private final NaviDBOperator mNaviDBOperator;
    /**
     * Supplies the random offset used by getDisPeriod.
     */
    private final Random mRandom = new Random();

    public static synchronized NaviHelper getInstance(Context context) {
        if (sNaviHelper == null) {
            sNaviHelper = new NaviHelper(context.getApplicationContext());
        }
        return sNaviHelper;
    }

    private NaviHelper(Context context) {
        mContext = context;
        mNaviDBOperator = NaviDBOperator.getInstance(context);
    }

    /** 当前使用的导航地址 */
    public String getActiveNaviUrl() {
        return WinProperty.getInstance().getParameter("NAVI_ADDRESS");
    }

    /** 当前导航; 还没有导航时为只带地址的空导航, 从不为 null */
    public NaviModel getNaviModel() {
        String url = getActiveNaviUrl();
        NaviModel model = mNaviDBOperator.readNavi(url);
        if (model == null) {
            model = new NaviModel();
        }
        // The address is set even on a model read from the database, so mUrl matches the address
        // in use at the time of the call.
        model.mUrl = url;
        return model;
    }

    /** 保存服务器返回的导航 json */
    public void saveNaviModel(String json) {
        mNaviDBOperator.saveNavi(getActiveNaviUrl(), json);
    }

    public List<String> getAllNaviAddrs() {
        return mNaviDBOperator.getAllNaviAddrs();
    }

    public String getSalt() {
        return getNaviModel().mSalt;
    }

    public String getQueryUrl() {
        return getNaviModel().mQuery;
    }

    public String getUploadUrl() {
        return getNaviModel().mUpload;
    }

    public String getLoginUrl() {
        return getNaviModel().mLogin;
    }

    public String getMessageUrl() {
        return getNaviModel().mMessage;
    }

    public String getSmsServer() {
        return getNaviModel().mSmsr;
    }

    public long getDver() {
        return getNaviModel().mDver;
    }

    public int getLoginType() {
        // A missing or non-numeric login type becomes 1.
        return (int) toLong(getNaviModel().mLoginType, 1);
    }

    /** 同步周期, 秒 */
    public long getSyncPeriod() {
        return toLong(getNaviModel().mSync, DEFAULT_SYNC_PERIOD);
    }

    /** 到下次同步的秒数: 同步周期加上 [-distfac, distfac] 的随机偏移 */
    public long getDisPeriod() {
        long distfac = toLong(getNaviModel().mDistFac, 0);
        // nextDouble is in [0, 1), so the offset lies in [-distfac, distfac) and the cast
        // truncates it toward zero. For example, sync 86400 and distfac 3600 give a value from
        // 82800 to just under 90000. Without a distfac, the sync period is returned unchanged.
        return getSyncPeriod() + (long) ((mRandom.nextDouble() * 2 - 1) * distfac);
    }

    /** 更新 WebSocket 地址并通知 (navi_key = message) */
    public void updateMessageUrl(String url) {
        mNaviDBOperator.saveWsUrl(getActiveNaviUrl(), url);
        Intent intent = new Intent(WinBaseConstant.getNaviChangeAction());
        intent.putExtra("navi_key", "message");
        mContext.sendBroadcast(intent);
    }

    private static long toLong(String value, long def) {
        try {
            // Spaces around the number are ignored, while a null or non-numeric value throws and
            // is caught, which gives def.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
