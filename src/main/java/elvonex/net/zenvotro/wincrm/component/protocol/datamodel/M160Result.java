/*
 * Paged result of M160ResultItem entries on JsonModel. Unlike M157Result, none of its columns is
 * flagged opt, and the totals have no explicit initial value.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.util.ArrayList;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;
import elvonex.net.zenvotro.wincrm.component.utils.JsonModel;

public class M160Result extends JsonModel {

    private static final long serialVersionUID = 1L;

    /**
     * A plain field, not a column, which stays false until set elsewhere.
     */
    public boolean success = false;

    @JsonColumn
    public String curpage;

    @JsonColumn
    public int totalpage;

    @JsonColumn
    public int totalcount;

    @JsonColumn
    public ArrayList<M160ResultItem> items;

}
