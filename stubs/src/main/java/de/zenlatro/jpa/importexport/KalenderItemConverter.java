// Stand-in for the platform's iCalendar date reader (not the platform's code): reads
// yyyyMMdd'T'HHmmss'Z' (UTC), yyyyMMdd'T'HHmmss (the server's zone) and yyyyMMdd (midnight UTC).
package de.zenlatro.jpa.importexport;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

public class KalenderItemConverter {
    /** What an unreadable item body date gives: 1800-01-01T00:00:00Z. */
    private static final Date DEFAULT_DATE_OF_ITEM_BODY = new Date(-5364662400000L);
    private static final Date END_OF_TIMELINE = new Date(253402300799000L);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");

    /** Null for text that is none of the three forms. */
    private static Date Read(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        try {
            if (value.matches("\\d{8}T\\d{6}Z")) {
                return Date.from(LocalDateTime.parse(value.substring(0, 15), DATE_TIME).toInstant(ZoneOffset.UTC));
            }
            if (value.matches("\\d{8}T\\d{6}")) {
                return Date.from(LocalDateTime.parse(value, DATE_TIME).atZone(ZoneId.systemDefault()).toInstant());
            }
            if (value.matches("\\d{8}")) {
                return Date.from(LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(ZoneOffset.UTC).toInstant());
            }
        } catch (DateTimeParseException e) {
            return null;
        }
        return null;
    }

    public static Date GetJavaDateFromiCalendarDateStringForItemBody(String text) {
        Date date = Read(text);
        return date == null ? DEFAULT_DATE_OF_ITEM_BODY : date;
    }

    public static boolean isDefaultDateOfItemBody(Date date) {
        return DEFAULT_DATE_OF_ITEM_BODY.equals(date);
    }

    public static Date GetJavaDateFromiCalendarDateStringForItemSearchStart(String text) {
        Date date = Read(text);
        return date == null ? KalenderItem.BEGIN_OF_TIMELINE : date;
    }

    public static Date GetJavaDateFromiCalendarDateStringForItemSearchEnd(String text) {
        Date date = Read(text);
        return date == null ? END_OF_TIMELINE : date;
    }
}
