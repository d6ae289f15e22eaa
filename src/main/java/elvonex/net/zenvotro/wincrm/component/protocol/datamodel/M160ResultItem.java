/*
 * One entry of an M160Result list, with five string columns on JsonModel, none of them flagged
 * opt, and no logic.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;
import elvonex.net.zenvotro.wincrm.component.utils.JsonModel;

public class M160ResultItem extends JsonModel {

    private static final long serialVersionUID = 1L;

    @JsonColumn
    public String picurl;

    @JsonColumn
    public String title;

    @JsonColumn
    public String changetime;

    @JsonColumn
    public String status;

    @JsonColumn
    public String  pointdesc;
}
