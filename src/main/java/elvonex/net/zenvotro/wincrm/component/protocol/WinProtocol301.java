/*
 * Asks the server for update information, keeps the parsed G301UpdateModel from a reply with error
 * 0, and compares it with the running app. isNeedUpdate finds the entry whose package name equals
 * this app's package and reports an update when that entry's version string differs from the
 * installed one. getUpdateUrl calls isNeedUpdate first and only then returns that entry's url.
 * Both give false or null until onResult has stored a model.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G301UpdateModel;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;

/**
 * 从服务器查询是否有更新
 */
public class WinProtocol301 extends WinProtocolBase {

    private G301UpdateModel model;

    public WinProtocol301(Context context) {
        super(context);
        PROTOCOL_ID = 301;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    public boolean isNeedUpdate() {
        // 获取当前app的版本号
        String appVersion = AppUtils.getApplicationVersion(mContext);
        String pkgName = mContext.getPackageName();

        String serverVersion = null;
        // The first matching package wins; with no match, serverVersion stays null and no update
        // is reported.
        if (model != null && model.mApkInFos.size() > 0) {
            for (G301UpdateModel.ApkInFo apk : model.mApkInFos) {
                if (apk.mPackageName.equals(pkgName)) {
                    serverVersion = apk.mVersion;
                    break;
                }
            }
        }

        boolean needupdate = false;
        if (serverVersion != null) {
            // This is plain string inequality, not an ordering, so an installed 1.2.0 against a
            // server 1.1.9 still counts as needing an update.
            needupdate = !appVersion.equals(serverVersion);
        }

        return needupdate;
    }

    public String getUpdateUrl() {
        String url = null;

        boolean updateFlag = isNeedUpdate();
        if (updateFlag) {
            String pkgName = mContext.getPackageName();
            if (model != null && model.mApkInFos.size() > 0) {
                for (G301UpdateModel.ApkInFo apk : model.mApkInFos) {
                    if (apk.mPackageName.equals(pkgName)) {
                        url = apk.mUrl;
                        break;
                    }
                }
            }
        }

        return url;
    }

    @Override
    public String getRequestInfo() {
        // The request carries no arguments, so an empty JSON object is sent.
        JSONObject object = new JSONObject();

        return object.toString();
    }

    @Override
    public void onResult(int protocolType, Response response, String errorMessage) {
        // Only a zero error replaces model; a failed reply keeps any model from an earlier call.
        if (response.mError == 0) {
            model = new G301UpdateModel();
            model.instance(response.mContent);
        }
    }

}
