/*
 * Serializable result holding a success flag, a total record count, a type and an Item379 list.
 * Every field except success carries a JsonColumn annotation, and totalRecord is marked optional
 * under the name totalRecrd.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class Result379 implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean success = false;

    @JsonColumn(opt = true, value = "totalRecrd")
    public int totalRecord = 0;

    @JsonColumn
    public String type;

    @JsonColumn
    public ArrayList<Item379> items = new ArrayList<Item379>();

}
