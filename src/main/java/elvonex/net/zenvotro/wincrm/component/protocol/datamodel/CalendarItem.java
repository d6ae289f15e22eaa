/*
 * Holds one calendar item, either parsed from a server reply or filled through setters from a
 * local row. The JSON constructor lets Json.from fill the fields marked with JsonColumn and then
 * reads the alerts array itself. The local id and the type carry no annotation, so after parsing
 * they stay 0 and null until a caller sets them.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.utils.Json;
import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

/**
 * 日历项（383回复"items"中的一项，也是表calendar_item的一行）。
 * JSON键：id (服务器id), owner, info, title, sdate, edate (yyyy-MM-dd), actionId, actionType,
 * status (n), completedTime, customType (n), alerts: [{date, memo}]，各键均可缺省。
 * ctype由Calendars在解析后设置。
 */
public class CalendarItem {
    /**
     * The alerts array is read by hand because it holds objects that the field annotations do not
     * cover.
     */
    private static final String ALERTS = "alerts";

    /** 本地_id */
    private int mId;
    /**
     * The server's id is kept as text, apart from the local integer mId.
     */
    @JsonColumn(value = "id", opt = true)
    private String mSid;
    @JsonColumn(value = "owner", opt = true)
    private String mOwner;
    @JsonColumn(value = "info", opt = true)
    private String mInfo;
    @JsonColumn(value = "title", opt = true)
    private String mTitle;
    /**
     * Not read from JSON; set only through setType.
     */
    private String mType;
    @JsonColumn(value = "sdate", opt = true)
    private String mSdate;
    @JsonColumn(value = "edate", opt = true)
    private String mEdate;
    @JsonColumn(value = "actionId", opt = true)
    private String mActionId;
    @JsonColumn(value = "actionType", opt = true)
    private String mActionType;
    /**
     * status and customType are ints, so they hold 0 whenever Json.from leaves them unset.
     */
    @JsonColumn(value = "status", opt = true)
    private int mStatus;
    @JsonColumn(value = "completedTime", opt = true)
    private String mCompletedTime;
    @JsonColumn(value = "customType", opt = true)
    private int mCustomType;
    /**
     * Each element is parsed by CalendarAlert from its own JSON text.
     */
    private List<CalendarAlert> mAlerts;

    /**
     * Leaves every field at its default, for filling through the setters.
     */
    public CalendarItem() {

    }

    /**
     * 解析失败时已读到的字段保留。
     */
    public CalendarItem(String json) {
        // Every exception is swallowed. Bad JSON gives an empty item, and a failing alert ends the
        // loop with the alerts read so far kept in mAlerts.
        try {
            JSONObject jo = new JSONObject(json);
            Json.from(jo, this);
            // The list is created only when the key is present, so "alerts": [] gives an empty
            // list while a missing key leaves null.
            if (jo.has(ALERTS)) {
                JSONArray array = jo.getJSONArray(ALERTS);
                mAlerts = new ArrayList<CalendarAlert>();
                for (int i = 0; i < array.length(); i++) {
                    // toString writes each element back to JSON text for CalendarAlert to parse,
                    // so {"date":"d","memo":"m"} arrives as that same string.
                    mAlerts.add(new CalendarAlert(array.get(i).toString()));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 只有从JSON解析且带"alerts"时不为null。
     */
    public List<CalendarAlert> getAlerts() {
        return mAlerts;
    }

    /**
     * The local row id, 0 for an item parsed from JSON and not yet stored.
     */
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getSid() {
        return mSid;
    }

    public void setSid(String sid) {
        mSid = sid;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        mOwner = owner;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Null unless setType has been called.
     */
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getSdate() {
        return mSdate;
    }

    public void setSdate(String sdate) {
        mSdate = sdate;
    }

    public String getEdate() {
        return mEdate;
    }

    public void setEdate(String edate) {
        mEdate = edate;
    }

    public String getActionId() {
        return mActionId;
    }

    public void setActionId(String actionId) {
        mActionId = actionId;
    }

    public String getActionType() {
        return mActionType;
    }

    public void setActionType(String actionType) {
        mActionType = actionType;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getCompletedTime() {
        return mCompletedTime;
    }

    public void setCompletedTime(String completedTime) {
        mCompletedTime = completedTime;
    }

    public int getCustomType() {
        return mCustomType;
    }

    public void setCustomType(int customType) {
        mCustomType = customType;
    }
}
