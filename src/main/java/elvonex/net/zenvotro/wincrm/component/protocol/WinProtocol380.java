/*
 * Requests one page of pre-orders (protocol 380) and maps the JSON reply into the
 * M380PreOrderResult that getResult returns.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import java.util.ArrayList;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M380PreOrderResult;
import elvonex.net.zenvotro.wincrm.component.utils.Json;

public class WinProtocol380 extends MyProtocol {

    private M380PreOrderResult result = new M380PreOrderResult();

    /**
     * Page number, sent to the server as a decimal string, so 2 becomes "2".
     */
    private int page = 1;

    public WinProtocol380(int page) {
        super(380,false);
        this.page = page;

    }

    public M380PreOrderResult getResult(){
        return result;
    }

    /**
     * 服务器返回json结果后的回调函数
     */
    @Override
    protected void onJsonResult(int errCode, String jsonText, String errMsg) {
        try {
            // Reset first so any other error code, or a parse failure, leaves success false.
            result.success=false;
            if (errCode == 0) {
                JSONObject obj = new JSONObject(jsonText);
                Json.from(obj, result);
                result.success = true;
            } else if (errCode == 38001) {
                result.success = true;
                result.totalRecord = "0";
                result.items = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param args 请求服务器的协议参数
     * 本函数用于设置请求服务器所需的参数
     */
    @Override
    protected void onRequestArgs(JSONObject args) throws Exception {
        args.put("page", String.valueOf(page));
    }
}
