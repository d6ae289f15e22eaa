/*
 * Submits an issue report with title, content and the current user id, all added as arguments in
 * the constructor, and fills a Result442 from the reply.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Result442;
import elvonex.net.zenvotro.wincrm.component.utils.Json;

public class WinProtocol442 extends MyProtocol {
    private Result442 result;

    public WinProtocol442(String issueTitle, String cont) {
        super(442, true);

        result = new Result442();

        addArg("title", issueTitle);
        addArg("cont", cont);
        addArg("userId", getUserId());
    }

    public Result442 getResult() {
        return result;
    }

    @Override
    protected void onRequestArgs(JSONObject argl) throws Exception {

    }

    @Override
    protected void onJsonResult(int error, String result, String desc) {
        this.result.success = (error == 0);

        this.result.success = false;

        // success ends true only when the error is 0 and Json.from copies the body without
        // throwing; on any other error the body is not read.
        if (error == 0) {
            try {
                Json.from(result, this.result);
                this.result.success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
