/*
 * Serializable wrapper of M429ResponseItem entries and a type.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M429Result implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean success = false;
    @JsonColumn
    public String type;

    @JsonColumn
    public ArrayList<M429ResponseItem> items;

    /**
     * Returns the first item only when success is true and Utils.notEmpty accepts the list.
     * Otherwise it returns null, so callers must check the result.
     */
    public M429ResponseItem firstItem() {
        if (success && Utils.notEmpty(items)) {
            return items.get(0);
        }
        return null;
    }

}
