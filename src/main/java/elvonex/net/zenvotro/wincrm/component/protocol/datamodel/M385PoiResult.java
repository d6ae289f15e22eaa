/*
 * Serializable page of M385PoiItem records, with a type and a total count.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M385PoiResult implements Serializable {

    private static final long serialVersionUID = -2702776677412473731L;

    public boolean success = false;

    @JsonColumn
    public String type;

    /**
     * The annotation carries the key text "totalRecrd" as written, while the field is named
     * totalRecord.
     */
    @JsonColumn("totalRecrd")
    public int totalRecord;

    /**
     * Starts as an empty list sized for 20, so it is not null until something replaces it.
     */
    @JsonColumn
    public List<M385PoiItem> records = new ArrayList<M385PoiItem>(20);

}
