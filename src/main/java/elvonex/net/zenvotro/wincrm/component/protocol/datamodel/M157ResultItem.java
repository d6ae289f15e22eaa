/*
 * One entry of an M157Result list, built on JsonModel. It has four string columns plus a url, and
 * the url is the only column here flagged opt.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;
import elvonex.net.zenvotro.wincrm.component.utils.JsonModel;

public class M157ResultItem extends JsonModel {

    private static final long serialVersionUID = 1L;

    @JsonColumn
    public String point;

    @JsonColumn
    public String expiretime;

    @JsonColumn
    public String readtime;

    @JsonColumn
    public String itemid;

    @JsonColumn(opt=true)
    public String url;

}
