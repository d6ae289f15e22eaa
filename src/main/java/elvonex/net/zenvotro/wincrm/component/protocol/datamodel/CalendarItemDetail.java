/*
 * Holds one calendar item's detail as returned by the server and stored locally. The string
 * constructor hands the JSON to Json.from, which fills the two fields marked with JsonColumn keys.
 * mId has no JsonColumn key and is assigned through setId.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import elvonex.net.zenvotro.wincrm.component.utils.Json;
import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

/**
 * 日历项详情（382的回复，也是表calendar_detail的一行）。
 * JSON键：id (日历项的服务器id，存为calendar_S_id), description，均可缺省。
 */
public class CalendarItemDetail {

    /** 本地_id */
    private int mId;
    @JsonColumn(value = "description", opt = true)
    private String mDetail;
    @JsonColumn(value = "id", opt = true)
    private String mCalendarSId;

    public CalendarItemDetail() {

    }

    /**
     * 解析失败时字段保持为null。
     */
    public CalendarItemDetail(String json) {
        // Any exception from Json.from is dropped without logging, so building from a bad string
        // never throws.
        try {
            Json.from(json, this);
        } catch (Exception e) {

        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getDetail() {
        return mDetail;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }

    public String getCalendarSId() {
        return mCalendarSId;
    }

    public void setCalendarSId(String calendarSId) {
        mCalendarSId = calendarSId;
    }
}
