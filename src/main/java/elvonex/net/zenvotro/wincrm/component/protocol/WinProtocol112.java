/*
 * Sends request 112 with a password and customer id. When the error code is zero, it fills the
 * result model from the reply's JSON and saves the raw reply text in a local store, keyed by
 * customer id. getLocalCache later reads that text back without a network call. Writes and reads
 * must therefore keep the same store name, table name and key.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.utils.sql.SerialMap;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M112Result;
import elvonex.net.zenvotro.wincrm.component.utils.Json;

public class WinProtocol112 extends MyProtocol {

    /**
     * 密码
     */
    public static final String PWD = "pwd";

    /**
     * 用户id
     */
    public static final String CUSTOMERID = "customerId";

    /**
     * 表名
     */
    public static final String TABNAME = "win112";
    private String mCustomId;
    private String mPassword;

    public M112Result result = new M112Result();
    public WinProtocol112(Context context, String customId, String password) {
        super(112, false);
        PROTOCOL_ID = 112;
        mPassword = password;
        mCustomId = customId;
    }


    @Override
    protected void onRequestArgs(JSONObject params) throws Exception {
        // Both values go into the params object that the base class supplies. A null field leaves
        // its key out, since org.json's put removes the mapping for a null value.
        params.put(PWD, this.mPassword);
        params.put(CUSTOMERID, this.mCustomId);
    }

    @Override
    protected void onJsonResult(int errCode, String orgContent, String desc) {
        if (errCode == 0) {
            try {
                Json.from(orgContent, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when parsing threw, so the raw reply is cached whether or not result
            // was filled.
            setLocalCache(orgContent);
        }
    }

    public M112Result getResult() {
        return this.result;
    }

    /**
     * 保存本地数据
     */
    private void setLocalCache(String contentJson) {
        SerialMap sp = new SerialMap(WinBase.getApplication(), "mmbr_cache", TABNAME);
        sp.put(this.mCustomId, contentJson);
        sp.close();
    }

    /**
     * 获取本地数据
     */
    public static M112Result getLocalCache(String custId) {
        SerialMap sp = new SerialMap(WinBase.getApplication(), "mmbr_cache", TABNAME);
        // With no entry for custId, null is handed to Json.from. Anything thrown there makes the
        // method return null, and the finally block closes the store on every path.
        String content = sp.get(custId, null);
        try {
            return Json.from(content, M112Result.class);
        } catch (Exception e) {
            return null;
        } finally {
            sp.close();
        }
    }
}
