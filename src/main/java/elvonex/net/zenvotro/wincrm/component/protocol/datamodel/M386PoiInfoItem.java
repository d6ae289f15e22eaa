/*
 * Id and name pair for one item of a place. The annotation names itemId and itemName differ from
 * the field names.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M386PoiInfoItem implements Serializable {

    private static final long serialVersionUID = -1563805121196878522L;

    @JsonColumn("itemId")
    public String id;

    @JsonColumn("itemName")
    public String name;

}
