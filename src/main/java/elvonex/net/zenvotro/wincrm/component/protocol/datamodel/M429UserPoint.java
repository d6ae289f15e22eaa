/*
 * Record of type, item id, user name, date-time and file name, built on JsonModel. The
 * three-argument constructor fills the user and time fields itself.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;
import elvonex.net.zenvotro.wincrm.component.utils.JsonModel;

public class M429UserPoint extends JsonModel {

    private static final long serialVersionUID = 1L;

    @JsonColumn
    public String type = "";

    @JsonColumn
    public String itemid = "";

    @JsonColumn
    public String username = "";

    @JsonColumn
    public String datetime = "";

    @JsonColumn
    public String filename = "";

    /**
     * Leaves every field as the empty string.
     */
    public M429UserPoint() {

    }

    /**
     * Takes username from the current user's mobile number through UserManager, and datetime from
     * Utils.getDateString with the pattern yyyy-MM-dd HH:mm:ss. The caller supplies only the type,
     * item id and file name.
     */
    public M429UserPoint(String type, String itemid, String filename) {
        this.type = type;
        this.itemid = itemid;
        this.username = UserManager.getUserManager(WinCRMApp.getApplication()).getUserInfo().getMobileNum();
        this.datetime = Utils.getDateString("yyyy-MM-dd HH:mm:ss");
        this.filename = filename;
    }

}
