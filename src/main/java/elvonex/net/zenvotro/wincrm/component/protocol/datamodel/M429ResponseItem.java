/*
 * Serializable entry with tips, deadline time, status, item id and score, all strings marked with
 * JsonColumn, with no logic.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M429ResponseItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonColumn
    public String tips;

    @JsonColumn
    public String deadlinetime;

    @JsonColumn
    public String status;

    @JsonColumn
    public String itemid;

    @JsonColumn
    public String score;

}
