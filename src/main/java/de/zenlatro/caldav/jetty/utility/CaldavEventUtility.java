/*
 * Decides whether an event lasts exactly one full day, given its start and end as strings of epoch
 * milliseconds. Both values are read as UTC date-times. The event counts as full-day only when the
 * start is at 00:00 and the end is exactly one day later; a parse failure returns false.
 */
package de.zenlatro.caldav.jetty.utility;

import de.zenlatro.core.helper.ZenlatroParseException;
import de.zenlatro.core.helper.StringHelper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class CaldavEventUtility
{
	public static boolean isFullDayEvent(String dtStartlongStr, String dtEndlongStr) {
		
		long startLongValue     = 0;			
		long endLongValue       = 0;
		LocalDateTime startLDT  = LocalDateTime.MIN;
		LocalDateTime endLDT    = LocalDateTime.MIN;

		LocalDateTime startPlusOneDayLDT = startLDT;
		try {
			startLongValue = StringHelper.Long(dtStartlongStr);
			// Converted in UTC, so "midnight" below means UTC midnight, not local midnight.
			startLDT = new Date(startLongValue).toInstant().atZone(ZoneId.of("UTC")).toLocalDateTime();

			endLongValue = StringHelper.Long(dtEndlongStr);
			endLDT = new Date(endLongValue).toInstant().atZone(ZoneId.of("UTC")).toLocalDateTime();

			int hoursOfStartDate = startLDT.getHour();
			int minsOfStartDate  = startLDT.getMinute();

			// Example: start 86400000 is 1970-01-02T00:00 UTC, so the check passes, while start
			// 90000000 (01:00) returns false.
			if(hoursOfStartDate != 0 || minsOfStartDate != 0){
				return false;
			}else{
				startPlusOneDayLDT = startLDT.plusDays(1);
				// With end 172800000 (1970-01-03T00:00) the result is true; a two-day span or an
				// end at 23:59 gives false.
				if(startPlusOneDayLDT.equals(endLDT)){
					System.out.println("Full day event");
					return true;

				}else{
					return false;
				}
			}

		} catch (ZenlatroParseException e) {
			e.printStackTrace();
			return false;
		} 
	
	
		}
}
