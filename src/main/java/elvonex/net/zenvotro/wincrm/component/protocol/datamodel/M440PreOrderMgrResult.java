/*
 * Serializable result with code, description, item id and type. The first three columns are
 * flagged opt and name their keys explicitly, while type is not.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M440PreOrderMgrResult implements Serializable {

    private static final long serialVersionUID = -2936330620263375080L;

    /**
     * A plain field that stays false until set elsewhere.
     */
    public boolean success = false;

    @JsonColumn(opt = true,value = "code")
    public String code;

    @JsonColumn(opt = true,value = "description")
    public String description;

    @JsonColumn(opt = true,value = "itemId")
    public String itemId;

    @JsonColumn
    public String type;


}
