/*
 * Listener callbacks for growth logs: a change notice, a child's height and weight lists, and the
 * log dates found in a date range.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.logic;

import java.util.Collection;
import java.util.List;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;

public interface GrowthLogListener {
	void onGrowthLogChanged();
	void onGetGrowthHeights(List<GrowthLog> logs, String childId);
	void onGetGrowthWeights(List<GrowthLog> logs, String childId);
	void onGetGrowthLogDates(Collection<String> dates, String childId, String startDate, String endDate);
}
