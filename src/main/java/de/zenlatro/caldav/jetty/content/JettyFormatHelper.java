package de.zenlatro.caldav.jetty.content;

import de.zenlatro.core.helper.ZenlatroParseException;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;

import java.util.Date;

/**
 * Format helper for converting dates to ctag values and back.
 *
 */
public class JettyFormatHelper
{
	/**
	 * Format the date to a ctag value.
	 * 
	 * @param date
	 */
	public static String GetCTAGFromDate(Date date)
	{
		// A ctag is the time in milliseconds as a decimal string, so 1000 ms gives "1000".
		return StringHelper.Long(date.getTime());
	}
	
	/**
	 * Parses a ctag value to a date.
	 * 
	 * @param ctag
	 * @throws ZenlatroParseException
	 */
	public static Date GetDateFromCTAG(String ctag) throws ZenlatroParseException
	{
		// This is the inverse of GetCTAGFromDate: "1000" gives the date 1000 ms after the epoch.
		final Long time = StringHelper.LongExt(ctag);
		return (new MyCalendar(time.longValue())).GetDate();
	}
}
