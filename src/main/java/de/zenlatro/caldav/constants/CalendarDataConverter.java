/*
 * Converts between the application's item values and iCalendar property text. ToiCalString turns a
 * stored value into the text for a named iCalendar property, rendering millisecond timestamps as
 * UTC date-times, while the two Convert methods parse iCalendar text with ical4j and copy each
 * recognised property of every VEVENT or VTODO into a new KalenderItem or CaldavTaskItem. Property
 * names are recognised through two maps the constructor fills, and date properties pass through
 * KalenderItemConverter on the way in. The constructor also switches on relaxed ical4j parsing.
 */
package de.zenlatro.caldav.constants;

import de.zenlatro.core.helper.ZenlatroParseException;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.jpa.importexport.CaldavTaskItem;
import de.zenlatro.jpa.importexport.KalenderItem;
import de.zenlatro.jpa.importexport.KalenderItemConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.util.CompatibilityHints;

import persistent.IObjectInfo;

public class CalendarDataConverter {
    /**
     * Same literal that GetICalYYYYMMDDWithoutTime returns when its input cannot be read, so
     * callers can test for that case against this constant.
     */
    public static final String NULLDATESTRING = "NULLSTRING";

    /**
     * Filled once in the constructor with each known ical4j property name mapped to itself; its
     * key set decides which property names the parsers keep.
     */
    private final Map<String, String> m_zenlatroItem_iCalJ_constants_map = new HashMap<String, String>();
    /**
     * Built from the forward map by swapping key and value, which gives identical contents because
     * every entry is an identity pair; this is the map both Convert methods consult.
     */
    private final Map<String, String> m_iCalJ_kalenderItem_constants_map = new HashMap<String, String>();

    enum Range {
        THIS, THISANDPRIOR, THISANDFUTURE
    }
    enum Alarm_Action {
        AUDIO, DISPLAY, PROCEDURE
    }

    /**
     * Order matters: the inverse map is copied from the forward map, so loading it first would
     * leave it empty and make both Convert methods drop every property.
     */
    public CalendarDataConverter() {
        LoadMapWithKalenderItemAndIcalForJConstants();
        LoadInverseConstantsMap();
        // These ical4j hints are static, process-wide settings, so creating one converter also
        // relaxes unfolding and parsing for every other CalendarBuilder in the JVM.
        CompatibilityHints.setHintEnabled("ical4j.unfolding.relaxed", true);
        CompatibilityHints.setHintEnabled("ical4j.parsing.relaxed", true);

    }

    private void LoadInverseConstantsMap() {
        final Iterator<Map.Entry<String, String>> i = m_zenlatroItem_iCalJ_constants_map.entrySet().iterator();
        while (i.hasNext()) {
            final Map.Entry<String, String> entry = i.next();
            m_iCalJ_kalenderItem_constants_map.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Returns "" for a null value, unless the key has a default below, and for any key not
     * handled below. icalJ_key itself must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public String ToiCalString(final String icalJ_key, String kalenderItem_value) throws ParseException {
        // Property names with no case below, and the ATTACH through TRIGGER cases, keep this ""
        // result.
        String iCalendar_value = "";
        if (kalenderItem_value == null) {
            kalenderItem_value = "";
        }

        switch (icalJ_key)

        {

        // Empty input gets a default here: GREGORIAN, a fixed product id for PRODID and 2.0 for
        // VERSION; the remaining text cases pass the value on, trimmed except for UID.
        case Property.CALSCALE:

            iCalendar_value = kalenderItem_value;
            if ("".equals(kalenderItem_value)) {
                iCalendar_value = "GREGORIAN";
            }
            break;

        case Property.PRODID:

            iCalendar_value = kalenderItem_value;
            if ("".equals(kalenderItem_value)) {
                iCalendar_value = "Zenlatro Calendar version 3.0";
            }
            break;
        case Property.VERSION:
            if ("".equals(kalenderItem_value)) {
                kalenderItem_value = "2.0";
            }
            iCalendar_value = kalenderItem_value;
            break;
        case Property.METHOD:
            iCalendar_value = kalenderItem_value.trim();
            break;
        case Property.UID:
            iCalendar_value = kalenderItem_value;
            break;
        // The stored value is a millisecond timestamp string that becomes a UTC date-time; on any
        // conversion failure the result stays "", because both this catch and the called method
        // swallow the error.
        case Property.DTSTART:
        case Property.DTEND:
        case Property.DUE:
        case Property.COMPLETED:
        case Property.CREATED:
        case Property.DTSTAMP:
        case Property.LAST_MODIFIED:

            try {

                iCalendar_value =
                    GetICalFormatDateStringFromJavaDateStringForItemBody(kalenderItem_value);

            } catch (final Exception e) {
                e.printStackTrace();
            }

            break;
        case Property.GEO:
            iCalendar_value = kalenderItem_value.trim();
            break;
        case Property.PERCENT_COMPLETE:
        case Property.PRIORITY:
        case Property.SEQUENCE:
        case Property.REPEAT:
            iCalendar_value = kalenderItem_value.trim();
            break;
        case Property.URL:
        case Property.TZURL:
            iCalendar_value = kalenderItem_value.trim();
            break;
        case Property.TZID:
            iCalendar_value = kalenderItem_value.trim();
            break;
        case Property.TZOFFSETFROM:
        case Property.TZOFFSETTO:
            iCalendar_value = kalenderItem_value.trim();
            break;
        case Property.DURATION:
            iCalendar_value = kalenderItem_value.trim();
            break;
        case Property.BUSYTYPE:
        case Property.FREEBUSY:
            iCalendar_value = kalenderItem_value.trim();
            break;
        case Property.CLASS:
        case Property.TRANSP:
        case Property.TZNAME:
        case Property.ACTION:
        case Property.REQUEST_STATUS:
        // Matches only a property whose whole name is "X-", not other names that begin with X-.
        case "X-":
        case Property.LOCATION:
        case Property.RELATED_TO:
        case Property.STATUS:
        case Property.CATEGORIES:
        case Property.COMMENT:
        case Property.SUMMARY:
        case Property.DESCRIPTION:
        case Property.CONTACT:
        case Property.COUNTRY:
        case Property.EXTENDED_ADDRESS:
        case Property.LOCALITY:
        case Property.LOCATION_TYPE:
        case Property.NAME:
        case Property.POSTALCODE:
        case Property.REGION:
        case Property.STREET_ADDRESS:
        case Property.TEL:
            iCalendar_value = kalenderItem_value.trim();
            break;
        /*
         * Attach, attendee,Organizer,exdate,rrule,rdate, exrule, recurrenceid, trigger are not handled. *
         */
        case Property.ATTACH:
            break;
        case Property.ATTENDEE:
            break;
        case Property.ORGANIZER:
            break;
        case Property.EXDATE:
            break;
        case Property.RRULE:
            break;
        case Property.RDATE:
            break;
        case Property.EXRULE:
            break;
        case Property.RECURRENCE_ID:
            break;
        case Property.TRIGGER:
            break;
        }
        return iCalendar_value;

    }

    /**
     * Wraps getiCalendarDateString and returns "" instead of propagating ZenlatroParseException,
     * so callers see unreadable input and an empty result the same way.
     */
    public String GetICalFormatDateStringFromJavaDateStringForItemBody
    (final String java_date_String) throws ZenlatroParseException
    {
        String ical_String = "";
        try {
            ical_String = getiCalendarDateString(java_date_String); // e.g.
                                                                           // 20191029T162942Z

        }
        catch (final ZenlatroParseException e)
        {
        }
        return ical_String;
    }

    /**
     * Reads the string through StringHelper.Long, takes it as milliseconds since the epoch via new
     * Date and formats it in UTC; the trailing Z is literal text and matches because the zone is
     * fixed to UTC first. Example: 1572366582000 gives 20191029T162942Z.
     */
    public static String getiCalendarDateString(final String java_date_String) throws
    ZenlatroParseException
    {
        final long longValue = StringHelper.Long(java_date_String);
        final Date date = new Date(longValue);
        final LocalDateTime local_date_time =
                date.toInstant().atZone(ZoneId.of("UTC")).
                toLocalDateTime();
        final DateTimeFormatter formatter =
                DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
        return local_date_time.format(formatter);
    }

    /**
     * Same UTC conversion but date only, so 1572366582000 gives 20191029; unreadable input yields
     * NULLSTRING rather than an exception.
     */
    public static String GetICalYYYYMMDDWithoutTime(final String javaLongDateString) {
        String yyyyMMDDString = "NULLSTRING";
        try {
            final long longValue = StringHelper.Long(javaLongDateString);
            final Date date = new Date(longValue);
            final LocalDateTime local_date_time =
                    date.toInstant().atZone(ZoneId.of("UTC")).
                    toLocalDateTime();
            final DateTimeFormatter formatter =
                    DateTimeFormatter.ofPattern("yyyyMMdd");
            yyyyMMDDString = local_date_time.format(formatter);
        }
        catch (final ZenlatroParseException e) {
            yyyyMMDDString = "NULLSTRING";
        }
        return yyyyMMDDString;
    }

    /**
     * Reads the text as UTF-8 and lets ical4j build the whole calendar, so malformed input throws
     * from build. Every VEVENT writes into the same item, so with several events a later property
     * overwrites an earlier one of the same name; other components are ignored, and with no VEVENT
     * the item comes back without SetBearbeiterUIDAndName having run.
     */
    public KalenderItem ConvertiCalendarEventToKalenderItem(final IObjectInfo loginBearbeiter,
            final String icalendarString) throws Exception {

        final KalenderItem kalenderItem = new KalenderItem();

        String icalJ_key = "";
        String icalJ_value = "";
        String kalenderItem_key = "";

        final InputStream inStream = new ByteArrayInputStream(
                icalendarString.getBytes(StandardCharsets.UTF_8));

        final CalendarBuilder calBuilder = new CalendarBuilder();

        final Calendar calendar = calBuilder.build(inStream);
        for (final Component component : calendar.getComponents()) {
            if (component.getName().equalsIgnoreCase("VEVENT")) {

                final Iterator<Property> compItr = component.getProperties().iterator();

                while (compItr.hasNext()) {
                    final Property property = compItr.next();
                    final String propName = property.getName();
                    icalJ_key = propName;
                    icalJ_value = property.getValue();
                    if (icalJ_value == null) {
                        icalJ_value = "";
                    }
                    // A null key means the property name is not in the map, and the property is
                    // dropped.
                    kalenderItem_key = GetZenlatroItemKeyFromiCalJKey(icalJ_key);

                    if (kalenderItem_key != null) {
                        // For the seven date properties the iCalendar text is parsed to a Date and
                        // rewritten in the item's millisecond string form; other values keep their
                        // text, and trimming happens only afterwards.
                        Date date_value =
                                convertiCalenderDateFormat(kalenderItem_key, icalJ_value);
                        if (date_value != null) {
                            icalJ_value =
                                    kalenderItem.GetStringFormOfDateTimeInMilliSeconds(date_value);
                        }

                        kalenderItem.SetProperty(kalenderItem_key, icalJ_value.trim());
                    }
                }

                // Runs once per VEVENT after its properties, taking the UID and a data text from
                // the login object.
                kalenderItem.SetBearbeiterUIDAndName(loginBearbeiter.GetZenlatroUID(),
                        loginBearbeiter.GetDatenText(1912));
            }
            else if (component.getName().equalsIgnoreCase("VTIMEZONE")) {
                // Do nothing
            }

        }

        return kalenderItem;

    }

    /**
     * Same parse as the event path, but for VTODO components into a CaldavTaskItem.
     */
    public CaldavTaskItem ConvertiCalendarTODOToTaskItem(final IObjectInfo bearbeiter,
            final String icalendarString) throws Exception {

        final CaldavTaskItem caldavTaskItem = new CaldavTaskItem();


        String icalJ_key = "";
        String icalJ_value = "";
        String taskItem_key = "";

        final InputStream inStream = new ByteArrayInputStream(
                icalendarString.getBytes(StandardCharsets.UTF_8));

        final CalendarBuilder calBuilder = new CalendarBuilder();

        final Calendar calendar = calBuilder.build(inStream);
        for (final Component component : calendar.getComponents()) {
            if (component.getName().equalsIgnoreCase("VTODO")) {

                final Iterator<Property> compItr = component.getProperties().iterator();

                while (compItr.hasNext()) {
                    final Property property = compItr.next();
                    final String propName = property.getName();
                    icalJ_key = propName;
                    icalJ_value = property.getValue();
                    if (icalJ_value == null) {
                        icalJ_value = "";
                    }
                    taskItem_key = GetZenlatroItemKeyFromiCalJKey(icalJ_key);

                    Date date_value = convertiCalenderDateFormat(taskItem_key, icalJ_value);
                    if (date_value != null) {
                        // Dates go through the task item's own getDateString, and values are
                        // passed on untrimmed.
                        icalJ_value = caldavTaskItem.getDateString(date_value);
                    }
                    caldavTaskItem.setTaskItemProperty(taskItem_key, icalJ_value);
                }
                // Called once per VTODO after its properties, with the UID of the passed-in
                // object.
                caldavTaskItem.setTaskHauptBearbeiter(bearbeiter.GetZenlatroUID());
            }
            else if (component.getName().equalsIgnoreCase("VTIMEZONE")) {
                /* Do nothing */
            }

        }

        return caldavTaskItem;

    }

    /**
     * Returns a Date only for the seven date property names and only when both arguments are
     * non-null; any other name gives null, which the callers read as keeping the text as is.
     */
    private Date convertiCalenderDateFormat(String taskItem_key, String icalJ_value) {
        Date convertedDate = null;
        if (taskItem_key != null && icalJ_value != null) {
            switch (taskItem_key)
            {
            case Property.DTSTART:
            case Property.DTEND:
            case Property.DUE:
            case Property.COMPLETED:
            case Property.CREATED:
            case Property.DTSTAMP:
            case Property.LAST_MODIFIED:

                convertedDate = KalenderItemConverter.GetJavaDateFromiCalendarDateStringForItemBody(icalJ_value);
                break;
            }
        }

        return convertedDate;
    }

    /**
     * True only when the begin is neither KalenderItem.BEGIN_OF_TIMELINE nor a date that
     * KalenderItemConverter reports as default.
     */
    public boolean EventHasValidBeginTime(final KalenderItem client_kalenderItem) {
        boolean isBeginTimeLine = true;
        boolean isDefault = true;
        final Date BEGIN_OF_TIMELINE = KalenderItem.BEGIN_OF_TIMELINE;
        final Date eventBeginDate = client_kalenderItem.GetBegin();
        if (!BEGIN_OF_TIMELINE.equals(eventBeginDate)) {
            isBeginTimeLine = false;
        }
        isDefault = KalenderItemConverter.isDefaultDateOfItemBody(eventBeginDate);
        if (!isBeginTimeLine && !isDefault) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Parses the start as an iCalendar date-time and adds an ical4j Dur to it; for example, start
     * 20191029T162942Z with PT1H gives 17:29:42 UTC on the same day.
     */
    public Date GetJavaEventEndTimeFromiCalendarDurationString(String dateTimeStart, String durationString) {
        Date startDate = KalenderItemConverter.GetJavaDateFromiCalendarDateStringForItemBody(dateTimeStart);
        Dur dateObject = new Dur(durationString);
        Date dateTimeEnd = dateObject.getTime(startDate);
        return dateTimeEnd;
    }

    /**
     * Each entry maps a name to itself; adding a name here makes the parsers keep that property,
     * while ToiCalString needs its own case to produce text for it, as RESOURCES shows by falling
     * through to "".
     */
    private void LoadMapWithKalenderItemAndIcalForJConstants() {

        m_zenlatroItem_iCalJ_constants_map.put(Property.PRODID, Property.PRODID);
        m_zenlatroItem_iCalJ_constants_map.put(Property.VERSION, Property.VERSION);
        m_zenlatroItem_iCalJ_constants_map.put(Property.CALSCALE, Property.CALSCALE);
        m_zenlatroItem_iCalJ_constants_map.put(Property.METHOD, Property.METHOD);

        m_zenlatroItem_iCalJ_constants_map.put(Property.BUSYTYPE, Property.BUSYTYPE);
        m_zenlatroItem_iCalJ_constants_map.put(Property.CLASS, Property.CLASS);
        m_zenlatroItem_iCalJ_constants_map.put(Property.CREATED, Property.CREATED);
        m_zenlatroItem_iCalJ_constants_map.put(Property.DESCRIPTION, Property.DESCRIPTION);
        m_zenlatroItem_iCalJ_constants_map.put(Property.DTSTART, Property.DTSTART);
        m_zenlatroItem_iCalJ_constants_map.put(Property.GEO, Property.GEO);
        m_zenlatroItem_iCalJ_constants_map.put(Property.LAST_MODIFIED, Property.LAST_MODIFIED);
        m_zenlatroItem_iCalJ_constants_map.put(Property.LOCATION, Property.LOCATION);
        m_zenlatroItem_iCalJ_constants_map.put(Property.ORGANIZER, Property.ORGANIZER);
        m_zenlatroItem_iCalJ_constants_map.put(Property.PERCENT_COMPLETE, Property.PERCENT_COMPLETE);
        m_zenlatroItem_iCalJ_constants_map.put(Property.PRIORITY, Property.PRIORITY);
        m_zenlatroItem_iCalJ_constants_map.put(Property.DTSTAMP, Property.DTSTAMP);
        m_zenlatroItem_iCalJ_constants_map.put(Property.SEQUENCE, Property.SEQUENCE);

        m_zenlatroItem_iCalJ_constants_map.put(Property.STATUS, Property.STATUS);
        m_zenlatroItem_iCalJ_constants_map.put(Property.SUMMARY, Property.SUMMARY);
        m_zenlatroItem_iCalJ_constants_map.put(Property.TRANSP, Property.TRANSP);
        m_zenlatroItem_iCalJ_constants_map.put(Property.UID, Property.UID);
        m_zenlatroItem_iCalJ_constants_map.put(Property.URL, Property.URL);
        m_zenlatroItem_iCalJ_constants_map.put(Property.RECURRENCE_ID, Property.RECURRENCE_ID);
        m_zenlatroItem_iCalJ_constants_map.put(Property.COMPLETED, Property.COMPLETED);
        m_zenlatroItem_iCalJ_constants_map.put(Property.DUE, Property.DUE);
        m_zenlatroItem_iCalJ_constants_map.put(Property.FREEBUSY, Property.FREEBUSY);

        m_zenlatroItem_iCalJ_constants_map.put(Property.TZID, Property.TZID);
        m_zenlatroItem_iCalJ_constants_map.put(Property.TZNAME, Property.TZNAME);
        m_zenlatroItem_iCalJ_constants_map.put(Property.TZOFFSETFROM, Property.TZOFFSETFROM);
        m_zenlatroItem_iCalJ_constants_map.put(Property.TZOFFSETTO, Property.TZOFFSETTO);
        m_zenlatroItem_iCalJ_constants_map.put(Property.TZURL, Property.TZURL);

        m_zenlatroItem_iCalJ_constants_map.put(Property.ACTION, Property.ACTION);
        m_zenlatroItem_iCalJ_constants_map.put(Property.REPEAT, Property.REPEAT);

        m_zenlatroItem_iCalJ_constants_map.put(Property.TRIGGER, Property.TRIGGER);

        m_zenlatroItem_iCalJ_constants_map.put(Property.REQUEST_STATUS, Property.REQUEST_STATUS);

        m_zenlatroItem_iCalJ_constants_map.put(Property.DTEND, Property.DTEND);
        m_zenlatroItem_iCalJ_constants_map.put(Property.DURATION, Property.DURATION);

        m_zenlatroItem_iCalJ_constants_map.put(Property.ATTACH, Property.ATTACH);
        m_zenlatroItem_iCalJ_constants_map.put(Property.ATTENDEE, Property.ATTENDEE);
        m_zenlatroItem_iCalJ_constants_map.put(Property.CATEGORIES, Property.CATEGORIES);
        m_zenlatroItem_iCalJ_constants_map.put(Property.COMMENT, Property.COMMENT);
        m_zenlatroItem_iCalJ_constants_map.put(Property.CONTACT, Property.CONTACT);
        m_zenlatroItem_iCalJ_constants_map.put(Property.EXDATE, Property.EXDATE);
        m_zenlatroItem_iCalJ_constants_map.put(Property.EXRULE, Property.EXRULE);
        m_zenlatroItem_iCalJ_constants_map.put(Property.RELATED_TO, Property.RELATED_TO);
        m_zenlatroItem_iCalJ_constants_map.put(Property.RESOURCES, Property.RESOURCES);
        m_zenlatroItem_iCalJ_constants_map.put(Property.RDATE, Property.RDATE);
        m_zenlatroItem_iCalJ_constants_map.put(Property.RRULE, Property.RRULE);
        m_zenlatroItem_iCalJ_constants_map.put("X-", "X-");

        m_zenlatroItem_iCalJ_constants_map.put(Property.COUNTRY, Property.COUNTRY);
        m_zenlatroItem_iCalJ_constants_map.put(Property.EXTENDED_ADDRESS, Property.EXTENDED_ADDRESS);
        m_zenlatroItem_iCalJ_constants_map.put(Property.LOCALITY, Property.LOCALITY);
        m_zenlatroItem_iCalJ_constants_map.put(Property.LOCATION_TYPE, Property.LOCATION_TYPE);
        m_zenlatroItem_iCalJ_constants_map.put(Property.NAME, Property.NAME);
        m_zenlatroItem_iCalJ_constants_map.put(Property.POSTALCODE, Property.POSTALCODE);
        m_zenlatroItem_iCalJ_constants_map.put(Property.REGION, Property.REGION);
        m_zenlatroItem_iCalJ_constants_map.put(Property.STREET_ADDRESS, Property.STREET_ADDRESS);
        m_zenlatroItem_iCalJ_constants_map.put(Property.TEL, Property.TEL);

    }

    /**
     * Returns null for a name that was not loaded.
     */
    private String GetiCalJKeyFromZenlatroItemKey(final String kalenderItem_key) {
        return m_zenlatroItem_iCalJ_constants_map.get(kalenderItem_key);
    }

    /**
     * The lookup both Convert methods use; null means the property is not handled.
     */
    private String GetZenlatroItemKeyFromiCalJKey(final String icalForJava_key) {
        return m_iCalJ_kalenderItem_constants_map.get(icalForJava_key);
    }

}
