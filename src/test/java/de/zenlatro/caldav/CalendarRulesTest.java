/*
 * Calls the static helpers directly, without any request, to pin down how hrefs are cut from
 * paths, how a UID is read from an etag, how spaces in login names are mapped, when an event
 * counts as all-day and how stored millisecond strings become iCalendar dates. Only the name
 * lookup compares against a platform user, fetched with TestPlatform.User.
 */
package de.zenlatro.caldav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.caldav.constants.CalendarDataConverter;
import de.zenlatro.caldav.database.CalCardInterfaceHelper;
import de.zenlatro.caldav.jetty.utility.CaldavEventUtility;
import de.zenlatro.caldav.jetty.utility.JettyCaldavRequestHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;

import org.junit.jupiter.api.Test;

/** The rules under the calendar jobs: hrefs, etags, user names, all-day events and dates. */
class CalendarRulesTest {
    @Test
    void hrefIsTheNameAfterTheCalendarPathElseTheWholePath() {
        // The trailing space is dropped while the space inside the name is kept, giving "a b.ics";
        // a path without the calendar element comes back whole.
        assertEquals("a b.ics", JettyCaldavRequestHelper.getHrefFromPathHref("/7/calendar/a b.ics "));
        assertEquals("/7/addressbook/c.vcf", JettyCaldavRequestHelper.getHrefFromPathHref("/7/addressbook/c.vcf"));
        // New calendar hrefs are bare file names, while new contact hrefs keep an "/addressbook/"
        // prefix.
        assertEquals("x.ics", JettyCaldavRequestHelper.constructCaldavNewHrefFromClientUID("x"));
        assertEquals("/addressbook/x.vcf", JettyCaldavRequestHelper.ConstructContactsNewHrefFromClientUID("x"));
    }

    @Test
    void etagCarriesTheUidBeforeTheFirstDoubleHash() {
        // The part before the first "##" is the UID, so "12##99" gives 12; surrounding double
        // quotes are stripped as well.
        assertEquals(new ZenlatroUID(12), CalCardInterfaceHelper.GetZenlatroUIDFromEtag("12##99"));
        assertEquals(new ZenlatroUID(12), CalCardInterfaceHelper.GetZenlatroUIDFromEtag("\"12##99\""));
        // Without "##" the result is the null UID, but an empty etag gives plain null, so callers
        // must handle both.
        assertEquals(ZenlatroUID.NullID(), CalCardInterfaceHelper.GetZenlatroUIDFromEtag("12"));
        assertEquals(null, CalCardInterfaceHelper.GetZenlatroUIDFromEtag(""));
    }

    @Test
    void loginNamesCarrySpacesAsPercentTwenty() {
        // Spaces become %20 for the login and turn back into spaces for the real name; the UID
        // lookup takes the %20 form.
        assertEquals("Max%20Mustermann", CalCardInterfaceHelper.GetLoginUsername("Max Mustermann"));
        assertEquals("Max Mustermann", CalCardInterfaceHelper.GetRealUserName("Max%20Mustermann"));
        assertEquals(TestPlatform.User("Max Mustermann").GetZenlatroUID(),
                CalCardInterfaceHelper.GetUserUIDFromName("Max%20Mustermann"));
        // An unknown name yields the null UID, not null.
        assertEquals(ZenlatroUID.NullID(), CalCardInterfaceHelper.GetUserUIDFromName("niemand"));
    }

    @Test
    void onlyExactlyOneDayFromMidnightUtcIsAllDay() {
        // One day in milliseconds; start "0" is midnight UTC, so the span 0 to 86400000 is
        // all-day.
        long day = 86400000L;
        assertTrue(CaldavEventUtility.isFullDayEvent("0", Long.toString(day)));
        // Two days, a day shifted by one hour (3600000 ms), or an empty start are all not all-day.
        assertFalse(CaldavEventUtility.isFullDayEvent("0", Long.toString(2 * day)));
        assertFalse(CaldavEventUtility.isFullDayEvent("3600000", Long.toString(day + 3600000)));
        assertFalse(CaldavEventUtility.isFullDayEvent("", Long.toString(day)));
    }

    @Test
    void storedMillisecondsAreWrittenAsUtcDates() throws Exception {
        // Milliseconds since the epoch come out as a UTC date-time in basic form with a trailing
        // Z.
        assertEquals("20191029T162942Z", CalendarDataConverter.getiCalendarDateString("1572366582000"));
        // Zero gives the epoch day as yyyyMMdd; a non-numeric value falls back to NULLDATESTRING
        // instead of throwing.
        assertEquals("19700101", CalendarDataConverter.GetICalYYYYMMDDWithoutTime("0"));
        assertEquals(CalendarDataConverter.NULLDATESTRING, CalendarDataConverter.GetICalYYYYMMDDWithoutTime("x"));
    }

    @Test
    void versionFallsBackToTwoPointZero() throws Exception {
        // A null VERSION value is written as "2.0".
        assertEquals("2.0", new CalendarDataConverter().ToiCalString("VERSION", null));
    }
}
