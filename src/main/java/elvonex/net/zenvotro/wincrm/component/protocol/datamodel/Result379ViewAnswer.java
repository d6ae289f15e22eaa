/*
 * Serializable result for viewing a question: title, type, optional creation time, content,
 * related Item379 entries and a list of answers. Every field except success carries a JsonColumn
 * annotation. Answer379 adds a check for whether an answer is real.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class Result379ViewAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean success = false;

    @JsonColumn
    public String title;

    @JsonColumn
    public String type;

    @JsonColumn(opt = true)
    public String created;

    @JsonColumn(opt = true, value = "cont")
    public String content;

    @JsonColumn(opt = true)
    public ArrayList<Item379> relates = new ArrayList<Item379>();

    @JsonColumn(opt = true)
    public ArrayList<Answer379> answers = new ArrayList<Answer379>();

    public static class Answer379 implements Serializable {

        private static final long serialVersionUID = 1L;

        @JsonColumn(opt = true)
        public String answer;

        @JsonColumn(opt = true)
        public String answerCreated;

        /**
         * True only when answer and answerCreated are both non-empty by Utils.isEmpty,
         * answerCreated is not "-", and answer differs from the app's no_answer string resource;
         * if any one of these fails, the result is false.
         */
        public boolean hasAnswer() {
            return !(Utils.isEmpty(answerCreated)
                    || Utils.isEmpty(answer)
                    || Utils.equal("-", answerCreated)
                    || Utils.equal(WinCRMApp.getApplication().getString(R.string.no_answer), answer));
        }
    }
}
