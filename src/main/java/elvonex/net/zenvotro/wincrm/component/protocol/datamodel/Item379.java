/*
 * Serializable record of six string fields, each marked with JsonColumn, with one test on the
 * status value.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;

import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class Item379 implements Serializable {

    private static final long serialVersionUID = 1L;
    @JsonColumn
    public String itemId;
    @JsonColumn
    public String title;
    @JsonColumn(value="cont",opt=true)
    public String content;
    @JsonColumn(opt=true)
    public String created;

    @JsonColumn(opt=true)
    public String status;
    @JsonColumn(opt=true)
    public String answer;

    /**
     * True only when status equals "1". A null, "0" or any other value gives false.
     */
    public boolean hasAnswer() {
        return Utils.equal("1", status);
    }

}
