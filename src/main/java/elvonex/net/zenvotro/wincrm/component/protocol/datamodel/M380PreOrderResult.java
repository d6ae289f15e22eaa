/*
 * Serializable list of M380PreOrderItem entries, with a type and a record count held as text.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;
import java.util.List;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M380PreOrderResult implements Serializable {

    private static final long serialVersionUID = 6842876947797749255L;

    public boolean success = false;

    @JsonColumn
    public String		type;

    @JsonColumn
    public String		totalRecord;

    @JsonColumn
    public List<M380PreOrderItem> items;


    /**
     * Parses totalRecord, so "12" gives 12. A null or non-numeric value throws
     * NumberFormatException.
     */
    public int getTotal() {
        return Integer.valueOf(totalRecord);
    }

}
