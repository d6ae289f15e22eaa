/*
 * Holds one calendar reminder. The JSON constructor fills only the date and memo. Ids, title,
 * remind and event ids and exe are set afterward through setters. For the project variants
 * selected by the two Project flags, a date that also carries a time is cut back to its day part.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.Project;

public class CalendarAlert {

    public static final String DATE = "date";
    public static final String MEMO = "memo";

    /**
     * title and these numeric fields are never read from JSON, so they stay null or 0 until a
     * setter runs.
     */
    private int id;
    private int calendarId;
    private String title;
    private String alertDes;
    private String alertDate;
    private long remindId;
    private long eventId;
    private int exe;

    /**
     * Empty constructor for building an alert purely through setters.
     */
    public CalendarAlert() {

    }

    public CalendarAlert(String json) {
        try {
            // If the text is not a JSON object, this line throws JSONException and the catch below
            // leaves every field at its default.
            JSONObject jo = new JSONObject(json);
            if (jo.has(DATE)) {
                this.alertDate = jo.getString(DATE);
                // 日期带时间时，只保留前10位"yyyy-MM-dd"
                if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
                    // Only strings longer than ten characters are cut, so substring never runs
                    // past the end. For example, a sixteen-character "yyyy-MM-dd HH:mm" becomes
                    // "yyyy-MM-dd", while a bare ten-character date is kept unchanged.
                    if (this.alertDate.length()>10){
                        this.alertDate = this.alertDate.substring(0, 10);
                    }
                }
            }
            // An absent memo key leaves alertDes null instead of empty.
            if (jo.has(MEMO)) {
                this.alertDes = jo.getString(MEMO);
            }
        } catch (JSONException e) {

        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(int calendarId) {
        this.calendarId = calendarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlertDes() {
        return alertDes;
    }

    public void setAlertDes(String alertDes) {
        this.alertDes = alertDes;
    }

    public String getAlertDate() {
        return alertDate;
    }

    public void setAlertDate(String alertDate) {
        this.alertDate = alertDate;
    }
    public long getRemindId(){
        return remindId;
    }
    public void setRemindId(long remindId){
        this.remindId = remindId;
    }
    public long getEventId(){
        return eventId;
    }
    public void setEventId(long eventId){
        this.eventId = eventId;
    }
    public int getExe(){
        return exe;
    }
    public void setExe(int exe){
        this.exe = exe;
    }

}
