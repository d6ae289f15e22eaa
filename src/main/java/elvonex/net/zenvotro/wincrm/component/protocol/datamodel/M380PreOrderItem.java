/*
 * Serializable record of one pre-order holding contact and place details, date, time, code, item
 * id, the user's phone and name, and a status string read by two tests.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import android.annotation.SuppressLint;

import java.io.Serializable;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M380PreOrderItem implements Serializable {

    private static final long serialVersionUID = -8007740511361647730L;

    @JsonColumn
    public String	baId;

    @JsonColumn
    public String	baName;

    @JsonColumn
    public String	baTelephone;

    @JsonColumn
    public String	poiId;

    @JsonColumn
    public String	poiName;

    @JsonColumn
    public String	poiTelephone;

    @JsonColumn
    public String	poiAddress;

    @JsonColumn
    public String	date;

    @JsonColumn
    public String	time;

    @JsonColumn
    public String	code;

    @JsonColumn
    public String	itemId;

    @JsonColumn(opt=true)
    public String	cont;

    /**
     * 用户电话号码
     */
    @JsonColumn(value="telephone")
    public String	myPhone = "";
    /**
     * 用户姓名
     */
    @JsonColumn(value="name", opt=true)
    public String	myName = "";

    /**
     * Defaults to "0", which neither status test treats as finished or cancelled.
     */
    @JsonColumn(opt=true)
    public String	status = "0";

    /**
     * Not a column, so it only holds what code assigns to it directly.
     */
    public String	memo;

    /**
     * True only for "1". The comparison starts from the literal, so a null status returns false
     * instead of throwing.
     */
    public boolean isStatusFinish() {
        return "1".equals(status);
    }

    /**
     * True only for "2", with the same null handling as isStatusFinish.
     */
    public boolean isStatusCancel() {
        return "2".equals(status);
    }
    @SuppressLint("SimpleDateFormat")
    public void checkTimeout() {
    }

}
