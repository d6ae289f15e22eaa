/*
 * Paged result with a current page, two totals and a list of M157ResultItem entries, built on
 * JsonModel.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.util.ArrayList;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;
import elvonex.net.zenvotro.wincrm.component.utils.JsonModel;

public class M157Result extends JsonModel {

    private static final long serialVersionUID = 1L;

    /**
     * Not marked with JsonColumn, so it stays false until code outside this class sets it.
     */
    public boolean success = false;

    @JsonColumn
    public String curpage;

    @JsonColumn(opt = true)
    public int totalpage = 0;

    @JsonColumn(opt = true)
    public int totalcount = 0;

    @JsonColumn(opt = true)
    public ArrayList<M157ResultItem> items;


}
