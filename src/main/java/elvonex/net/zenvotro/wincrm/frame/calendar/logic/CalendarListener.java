/*
 * Callback contract for calendar item lists with date, type and total, for item detail fetched
 * from the server, and for notice of changed items.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.logic;

import java.util.List;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItemDetail;

public interface CalendarListener {
	
	
	public void onLoadCalendarItems(List<CalendarItem> data,String date,String type,String total);
	public void onLoadedCalendarItemDetailFromServer(CalendarItemDetail detail);
	public void onCalendarItemChanged();
	
}
