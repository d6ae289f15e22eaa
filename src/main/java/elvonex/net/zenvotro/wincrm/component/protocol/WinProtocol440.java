/*
 * Builds one pre-order management request. The caller picks createOrder, editOrder, cancelOrder or
 * deleteOrder, and each adds operateCode 1, 2, 3 or 4 plus its own fields as arguments.
 * onJsonResult then copies the response JSON into the M440PreOrderMgrResult returned by getResult.
 * Each operation adds operateCode itself, so calling more than one of them on an instance adds it
 * more than once.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M380PreOrderItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M440PreOrderMgrResult;
import elvonex.net.zenvotro.wincrm.component.utils.Json;

public class WinProtocol440 extends MyProtocol {
    private M440PreOrderMgrResult result;

    public WinProtocol440() {
        super(440, true);

        result = new M440PreOrderMgrResult();
    }

    public M440PreOrderMgrResult getResult() {
        return result;
    }

    /**
     * Create sends no itemId; edit sends the same fields plus itemId, and cancel and delete send
     * only itemId.
     */
    public void createOrder(M380PreOrderItem item) {
        addArg("operateCode", "1");

        addArg("name", item.myName);
        addArg("telephone", item.myPhone);
        addArg("baId", item.baId);
        addArg("date", item.date);
        addArg("time", item.time);
        addArg("poiId", item.poiId);
        addArg("cont", item.cont);
    }

    public void editOrder(M380PreOrderItem item) {
        addArg("operateCode", "2");

        addArg("itemId", item.itemId);
        addArg("name", item.myName);
        addArg("telephone", item.myPhone);
        addArg("baId", item.baId);
        addArg("date", item.date);
        addArg("time", item.time);
        addArg("poiId", item.poiId);
        addArg("cont", item.cont);
    }

    public void cancelOrder(String itemId) {
        addArg("operateCode", "3");
        addArg("itemId", itemId);
    }

    public void deleteOrder(String itemId) {
        addArg("operateCode", "4");
        addArg("itemId", itemId);
    }

    @Override
    protected void onRequestArgs(JSONObject argl) throws Exception {

    }

    @Override
    protected void onJsonResult(int error, String result, String desc) {
        try {
            // success is cleared first and set true only after Json.from succeeds with error 0, so
            // if from throws, success stays false. On a nonzero error the body is still copied in,
            // so any fields it carries reach the result while success is false.
            this.result.success = false;

            if (error == 0) {
                Json.from(result, this.result);
                this.result.success = true;
            } else {
                Json.from(result, this.result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
