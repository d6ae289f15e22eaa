/*
 * Runs the question-and-answer query (protocol 379) in one of four modes, chosen by calling
 * hotQuestion, mineQuestion, searchQuestion or viewAnswer before the request is sent. Each mode
 * records opCode and adds its own arguments through addArg. onJsonResult then fills answer for
 * viewQuestion and result for the other modes, storing hot and own question lists in QaDb.
 * getResult and getAnswer check opCode so the caller reads the object that matches the mode.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import net.zenvotro.winbase.utils.Utils;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Result379;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Result379ViewAnswer;
import elvonex.net.zenvotro.wincrm.component.utils.Json;
import elvonex.net.zenvotro.wincrm.frame.qa2.QaDb;

public class WinProtocol379 extends MyProtocol {

    private Result379 result = new Result379();
    private Result379ViewAnswer answer = new Result379ViewAnswer();
    /**
     * The last selected mode. It decides which object onJsonResult fills and which getter passes
     * its check.
     */
    private String opCode;

    public WinProtocol379() {
        super(379, false);
    }

    /**
     * Reports through Utils.fail when the mode is viewQuestion, because then the reply went into
     * answer, not result.
     */
    public Result379 getResult() {
        if (isViewAnswer()) {
            Utils.fail("You should call getAnswer() instead of getResult() when query answer.");
        }

        return result;
    }

    public Result379ViewAnswer getAnswer() {
        if (!isViewAnswer()) {
            Utils.fail("You should call getResult() instead of getAnswer() when NOT query answer.");
        }

        return answer;
    }

    private boolean isHotQuestion() {
        return Utils.equal("hotQuestion", opCode);
    }

    private boolean isMineQuestion() {
        return Utils.equal("myQuestion", opCode);
    }

    private boolean isViewAnswer() {
        return Utils.equal("viewQuestion", opCode);
    }

    public void hotQuestion() {
        opCode = "hotQuestion";
        addArg("opCode", opCode);
    }

    public void mineQuestion() {
        opCode = "myQuestion";
        addArg("opCode", opCode);
        addArg("userId", getUserId());
    }

    /**
     * Search results fill result but, unlike hot and own lists, are not written to QaDb.
     */
    public void searchQuestion(String keyword) {
        opCode = "searchQuestion";
        addArg("opCode", opCode);
        addArg("keyWord", keyword);
    }

    public void viewAnswer(String itemid) {
        opCode = "viewQuestion";
        addArg("opCode", opCode);
        addArg("itemId", itemid);
    }

    @Override
    protected void onRequestArgs(JSONObject json) throws Exception {

    }

    @Override
    protected void onJsonResult(int errCode, String jsonText, String msg) {
        if (isViewAnswer()) {
            answer.success = false;

            if (errCode == 0) {
                try {
                    Json.from(jsonText, answer);
                    answer.success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            result.success = false;

            if (errCode == 0) {
                try {
                    Json.from(jsonText, result);
                    result.success = true;

                    if (isHotQuestion()) {
                        // deleteAll runs only when result.items is non-empty, so an empty reply
                        // does not clear the stored hot questions.
                        if (Utils.notEmpty(result.items)) {
                            QaDb.Hot.deleteAll();
                        }

                        QaDb.Hot.saveAll(result.items);
                    }

                    if (isMineQuestion()) {
                        // Own questions follow the same rule: the store is cleared only when the
                        // new list has items.
                        if (Utils.notEmpty(result.items)) {
                            QaDb.Mine.deleteAll();
                        }

                        QaDb.Mine.saveAll(result.items);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
