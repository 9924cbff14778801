/*
 * Drives the first login's calendar through PUT, GET, DELETE, PROPFIND, REPORT and PROPPATCH as a
 * client would, building iCalendar and XML bodies with small helpers and checking status codes,
 * headers and fragments of the multistatus answers. The static calendar path is set once in
 * @BeforeAll; all tests share that one collection, and each uses its own file names in it.
 * ResponseOf picks one item's response out of a multistatus, so a test can check both that an item
 * is answered and, through null, that it is left out. Two tests reach beyond this calendar: one
 * stores events outside a third user's sync range, one writes an appointment straight through the
 * ClientManager to see how a participant receives it.
 */
package de.zenlatro.caldav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.caldav.constants.CalendarDataConverter;
import de.zenlatro.jpa.network.ClientManager;
import de.zenlatro.jpa.network.Network;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import persistent.IObjectInfo;
import persistent.TerminContactHelper;

/** Appointments and tasks over CalDAV, as a client sends them. */
class CalendarTest {
    private static String calendar;

    @BeforeAll
    static void start() throws Exception {
        TestPlatform.Start();
        // Path of the first login's calendar collection; every href in these tests is built from
        // it.
        calendar = "/" + TestPlatform.Uid("anna") + "/calendar/";
    }

    static String Event(String uid, String start, String end, String summary) {
        // start and end carry their own separator, ":" for a plain value or parameters such as
        // ";VALUE=DATE:" before it; a null start leaves DTSTART out entirely, which the server
        // refuses with 400.
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:test\r\nBEGIN:VEVENT\r\nUID:" + uid + "\r\n"
                + (start == null ? "" : "DTSTART" + start + "\r\n") + "DTEND" + end + "\r\nSUMMARY:" + summary
                + "\r\nLOCATION:Raum 1\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    static String Task(String uid, String summary) {
        // DESCRIPTION holds a literal backslash-n, the iCalendar escape for a line break, plus a
        // non-ASCII letter, so reading it back checks that both survive unchanged.
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:test\r\nBEGIN:VTODO\r\nUID:" + uid
                + "\r\nDTSTART:20270110T090000Z\r\nDUE:20270111T090000Z\r\nSUMMARY:" + summary
                + "\r\nDESCRIPTION:Brötchen\\nMilch\r\nEND:VTODO\r\nEND:VCALENDAR\r\n";
    }

    static Dav.Response Put(String user, String password, String path, String body, String... headers)
            throws Exception {
        return Dav.Send(user, password, "PUT", path, body, headers);
    }

    static Dav.Response Create(String path, String body) throws Exception {
        // If-None-Match: * marks the PUT as a create; without any condition header the server
        // answers 400, as the first test shows.
        Dav.Response created = Put("anna", "geheim1", path, body, "If-None-Match", "*");
        assertEquals(201, created.status, path);
        return created;
    }

    static Dav.Response Report(String path, String body) throws Exception {
        // Every REPORT body gets the XML declaration here and is sent with Depth 1.
        return Dav.Send("anna", "geheim1", "REPORT", path, "<?xml version=\"1.0\"?>" + body, "Depth", "1");
    }

    static String SyncCollection(String token) {
        // An empty token asks for the whole collection; a token taken from an earlier answer asks
        // only for what changed since.
        return "<D:sync-collection " + Dav.DAV_NS + "><D:sync-token>" + token
                + "</D:sync-token><D:sync-level>1</D:sync-level><D:prop><D:getetag/></D:prop></D:sync-collection>";
    }

    static String CalendarQuery(String component, String time_range) {
        // An empty time_range filters by component alone.
        return "<C:calendar-query " + Dav.DAV_NS + "><D:prop><D:getetag/></D:prop><C:filter>"
                + "<C:comp-filter name=\"VCALENDAR\"><C:comp-filter name=\"" + component + "\">" + time_range
                + "</C:comp-filter></C:comp-filter></C:filter></C:calendar-query>";
    }

    /** The response element of one href, or null. */
    static String ResponseOf(String multistatus, String href) {
        // Pattern.quote keeps the dots of the href literal, DOTALL lets the match run across the
        // line breaks of calendar data, and the lazy .*? stops at the first closing tag, so one
        // match covers one response only.
        Matcher m = Pattern.compile("<D:response><D:href>" + Pattern.quote(href) + "</D:href>.*?</D:response>", Pattern.DOTALL)
                .matcher(multistatus);
        return m.find() ? m.group() : null;
    }

    static String IcalDate(ZonedDateTime date) {
        // The instant is moved to UTC before formatting, so the trailing Z is right whatever the
        // system zone.
        return date.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"));
    }

    @Test
    void eventIsCreatedUpdatedByItsEtagAndRefusedWithoutStart() throws Exception {
        String path = calendar + "create.ics";
        Dav.Response created = Create(path, Event("create", ":20270105T100000Z", ":20270105T110000Z", "Eins"));
        // The ETag of the create is the If-Match condition of the update below.
        String etag = created.header("ETag");
        assertNotNull(etag);

        Dav.Response updated = Put("anna", "geheim1", path,
                Event("create", ":20270105T100000Z", ":20270105T110000Z", "Zwei"), "If-Match", etag);
        assertEquals(200, updated.status);
        // An update must hand back a new ETag, and the new summary must be read back.
        assertNotEquals(etag, updated.header("ETag"));
        assertTrue(Dav.Send("anna", "geheim1", "GET", path, null).body.contains("SUMMARY:Zwei"));

        // Three refusals with 400: no DTSTART, no If-None-Match or If-Match condition, and a body
        // that is not a calendar.
        assertEquals(400, Put("anna", "geheim1", calendar + "nostart.ics",
                Event("nostart", null, ":20270105T110000Z", "Ohne Beginn"), "If-None-Match", "*").status);
        assertEquals(400, Put("anna", "geheim1", calendar + "plain.ics",
                Event("plain", ":20270105T100000Z", ":20270105T110000Z", "Ohne Bedingung")).status);
        assertEquals(400, Put("anna", "geheim1", calendar + "text.ics", "Kein Kalender", "If-None-Match", "*").status);
    }

    @Test
    void getReturnsTheEventInUtcAndAllDayEventsAsAllDay() throws Exception {
        // The start carries a TZID parameter on a value that already ends in Z; the read-back must
        // show it as a plain UTC DTSTART.
        Create(calendar + "read.ics", Event("read", ";TZID=Europe/Berlin:20270106T100000Z", ":20270106T110000Z", "Lesen über Grüße"));
        Dav.Response read = Dav.Send("anna", "geheim1", "GET", calendar + "read.ics", null);
        // GET answers with 207 and a multistatus rather than a bare calendar body, and each
        // property line must end in CRLF.
        assertEquals(207, read.status);
        for (String line : new String[] { "UID:read", "DTSTART:20270106T100000Z", "DTEND:20270106T110000Z",
                "SUMMARY:Lesen über Grüße", "LOCATION:Raum 1" }) {
            assertTrue(read.body.contains(line + "\r\n"), line + " in " + read.body);
        }
        assertTrue(read.body.endsWith("</D:multistatus>"), read.body);

        // VALUE=DATE start and end must come back as dates, not turned into date-times.
        Create(calendar + "allday.ics", Event("allday", ";VALUE=DATE:20271224", ";VALUE=DATE:20271225", "Feiertag"));
        String all_day = Dav.Send("anna", "geheim1", "GET", calendar + "allday.ics", null).body;
        assertTrue(all_day.contains("DTSTART;VALUE=DATE:20271224\r\nDTEND;VALUE=DATE:20271225\r\n"), all_day);
    }

    @Test
    void taskIsCreatedUpdatedAndReadWithItsDates() throws Exception {
        String path = calendar + "task.ics";
        String etag = Create(path, Task("task", "Aufgabe")).header("ETag");
        assertFalse(etag.isEmpty());
        Dav.Response updated = Put("anna", "geheim1", path, Task("task", "Erledigen"), "If-Match", etag);
        assertEquals(200, updated.status);

        String task = Dav.Send("anna", "geheim1", "GET", path, null).body;
        assertTrue(task.contains("BEGIN:VTODO"), task);
        assertTrue(task.contains("SUMMARY:Erledigen"), task);
        assertTrue(task.contains("DTSTART:20270110T090000Z"), task);
        assertTrue(task.contains("DUE:20270111T090000Z"), task);
        // DUE must appear exactly once, the first and last index being equal.
        assertEquals(task.indexOf("DUE:"), task.lastIndexOf("DUE:"), task);
        assertTrue(task.contains("DESCRIPTION:Brötchen\\nMilch\r\n"), task);
        // The server writes a DTSTAMP in UTC basic form although the stored task had none.
        assertTrue(Pattern.compile("DTSTAMP:\\d{8}T\\d{6}Z").matcher(task).find(), task);
    }

    @Test
    void deletedItemIsReportedGoneAndUnknownItemsAreNotFound() throws Exception {
        String path = calendar + "delete.ics";
        Create(path, Event("delete", ":20270107T100000Z", ":20270107T110000Z", "Weg"));
        // DELETE answers 200 for a known item and 404 for an unknown one.
        assertEquals(200, Dav.Send("anna", "geheim1", "DELETE", path, null).status);
        assertEquals(404, Dav.Send("anna", "geheim1", "DELETE", calendar + "unknown.ics", null).status);

        // A full sync still lists the deleted href, with a 404 status inside its response.
        String sync = Report(calendar, SyncCollection("")).body;
        assertTrue(ResponseOf(sync, path).contains("<D:status>HTTP/1.1 404 Not Found</D:status>"), sync);
    }

    @Test
    void calendarListsItemsWithEtagsAndItsCtagFollowsChanges() throws Exception {
        String ctag_body = Dav.Propfind("CS:getctag");
        // The Depth 0 answer holding only the ctag is compared whole before and after a create, so
        // any change in the ctag shows.
        String before = Dav.Send("anna", "geheim1", "PROPFIND", calendar, ctag_body, "Depth", "0").body;
        String etag = Create(calendar + "list.ics", Event("list", ":20270108T100000Z", ":20270108T110000Z", "Liste"))
                .header("ETag");
        String after = Dav.Send("anna", "geheim1", "PROPFIND", calendar, ctag_body, "Depth", "0").body;
        assertNotEquals(before, after);

        Dav.Response list = Dav.Send("anna", "geheim1", "PROPFIND", calendar, Dav.Propfind("D:getetag"), "Depth", "1");
        assertEquals(207, list.status);
        // In the Depth 1 listing the href is the bare file name, and the create's ETag follows the
        // getetag tag directly.
        assertTrue(list.body.contains("<D:href>list.ics</D:href><D:propstat><D:prop><D:getetag>" + etag), list.body);
    }

    @Test
    void multigetReturnsEachRequestedItemWithItsData() throws Exception {
        Create(calendar + "multi1.ics", Event("multi1", ":20270109T100000Z", ":20270109T110000Z", "Erstes Würfeln"));
        Create(calendar + "multi2.ics", Task("multi2", "Zweites"));
        // One multiget asks for an event and a task by full href, with etag and calendar data for
        // each.
        String body = Report(calendar, "<C:calendar-multiget " + Dav.DAV_NS
                + "><D:prop><D:getetag/><C:calendar-data/></D:prop><D:href>" + calendar + "multi1.ics</D:href><D:href>"
                + calendar + "multi2.ics</D:href></C:calendar-multiget>").body;
        assertTrue(ResponseOf(body, calendar + "multi1.ics").contains("SUMMARY:Erstes Würfeln"), body);
        assertTrue(body.endsWith("</D:multistatus>"), body);
        assertTrue(ResponseOf(body, calendar + "multi2.ics").contains("SUMMARY:Zweites"), body);
    }

    @Test
    void calendarQueryFiltersByComponentAndTimeRange() throws Exception {
        Create(calendar + "query-event.ics", Event("qe", ":20270301T100000Z", ":20270301T110000Z", "Im Maerz"));
        Create(calendar + "query-task.ics", Task("qt", "Aufgabe"));

        // With the component filter alone, events and tasks each show up only in their own query.
        String events = Report(calendar, CalendarQuery("VEVENT", "")).body;
        assertNotNull(ResponseOf(events, calendar + "query-event.ics"));
        assertNull(ResponseOf(events, calendar + "query-task.ics"));
        String tasks = Report(calendar, CalendarQuery("VTODO", "")).body;
        assertNotNull(ResponseOf(tasks, calendar + "query-task.ics"));
        assertNull(ResponseOf(tasks, calendar + "query-event.ics"));

        // A one-day range over the event's day finds it; the same kind of range a month later does
        // not.
        String march = Report(calendar, CalendarQuery("VEVENT",
                "<C:time-range start=\"20270301T000000Z\" end=\"20270302T000000Z\"/>")).body;
        assertNotNull(ResponseOf(march, calendar + "query-event.ics"));
        String april = Report(calendar, CalendarQuery("VEVENT",
                "<C:time-range start=\"20270401T000000Z\" end=\"20270402T000000Z\"/>")).body;
        assertNull(ResponseOf(april, calendar + "query-event.ics"), april);
    }

    @Test
    void syncCollectionReturnsEverythingFirstAndThenOnlyWhatChanged() throws Exception {
        Create(calendar + "sync1.ics", Event("sync1", ":20270201T100000Z", ":20270201T110000Z", "Alt"));
        String etag = Create(calendar + "sync2.ics", Event("sync2", ":20270202T100000Z", ":20270202T110000Z", "Neu"))
                .header("ETag");

        // The first sync, with an empty token, lists both items; its sync-token is captured for
        // the next request.
        String first = Report(calendar, SyncCollection("")).body;
        assertNotNull(ResponseOf(first, calendar + "sync1.ics"));
        assertNotNull(ResponseOf(first, calendar + "sync2.ics"));
        Matcher token = Pattern.compile("<D:sync-token>([^<]+)</D:sync-token>").matcher(first);
        assertTrue(token.find(), first);

        // The update moves the end by an hour; its status is not checked here, only its effect on
        // the next sync.
        Put("anna", "geheim1", calendar + "sync2.ics",
                Event("sync2", ":20270202T100000Z", ":20270202T120000Z", "Neu"), "If-Match", etag);
        // With the earlier token only the changed item is reported.
        String changes = Report(calendar, SyncCollection(token.group(1))).body;
        assertNotNull(ResponseOf(changes, calendar + "sync2.ics"), changes);
        assertNull(ResponseOf(changes, calendar + "sync1.ics"), changes);
    }

    @Test
    void itemsOutsideTheUsersSyncRangeAreNotServed() throws Exception {
        // Calendar path of a third login, whose sync range decides what the server serves.
        String drei = "/" + TestPlatform.Uid("drei") + "/calendar/";
        ZonedDateTime now = ZonedDateTime.now();
        // One event a year back and one a week ahead; both PUTs must still succeed with 201.
        for (Object[] event : new Object[][] { { "old.ics", now.minusYears(1) }, { "soon.ics", now.plusWeeks(1) } }) {
            ZonedDateTime start = (ZonedDateTime) event[1];
            assertEquals(201, Put("drei", "geheim3", drei + event[0], Event("range" + event[0], ":" + IcalDate(start),
                    ":" + IcalDate(start.plusHours(1)), "Termin"), "If-None-Match", "*").status);
        }
        // The stored old event is not served on GET, while the near one is.
        assertFalse(Dav.Send("drei", "geheim3", "GET", drei + "old.ics", null).body.contains("BEGIN:VEVENT"));
        assertTrue(Dav.Send("drei", "geheim3", "GET", drei + "soon.ics", null).body.contains("BEGIN:VEVENT"));

        // The task's fixed DTSTART value is replaced by one a week ahead; DUE keeps its own value.
        assertEquals(201, Put("drei", "geheim3", drei + "soon-task.ics", Task("soontask", "Bald")
                .replace("20270110T090000Z", IcalDate(now.plusWeeks(1))), "If-None-Match", "*").status);
        // A range before the sync range finds nothing; one after the items does not find them.
        for (ZonedDateTime start : new ZonedDateTime[] { now.minusYears(2), now.plusWeeks(2) }) {
            for (String component : new String[] { "VEVENT", "VTODO" }) {
                String found = Dav.Send("drei", "geheim3", "REPORT", drei, "<?xml version=\"1.0\"?>" + CalendarQuery(component,
                        "<C:time-range start=\"" + IcalDate(start) + "\" end=\"" + IcalDate(start.plusDays(1)) + "\"/>"),
                        "Depth", "1").body;
                // Any response element would mean an item was found.
                assertFalse(found.contains("<D:response>"), found);
            }
        }
    }

    @Test
    void participantSeesTheAppointmentMarkedAndCannotChangeOrDeleteIt() throws Exception {
        IObjectInfo anna = TestPlatform.User("anna");
        IObjectInfo max = TestPlatform.User("Max Mustermann");
        ClientManager platform = Network.GetClientManager();
        // The appointment is written straight through the platform between StartTransaction and
        // EndTransaction, not over CalDAV.
        platform.StartTransaction();
        IObjectInfo termin = platform.CreateTermin();
        termin.SetDaten(1229, "shared.ics");
        termin.SetDaten(4108, 2);
        termin.SetDaten(3904, anna.GetZenlatroUID());
        termin.SetDaten(4808, List.of(max));
        // The iCalendar body is turned into a calendar item with the first login as owner and
        // written into the appointment.
        TerminContactHelper.WriteTerminData(termin, new CalendarDataConverter().ConvertiCalendarEventToKalenderItem(anna,
                Event("shared", ":20270115T100000Z", ":20270115T110000Z", "Besprechung")));
        platform.EndTransaction();

        // The same item is reached under the second user's own calendar path.
        String path = "/" + TestPlatform.Uid("Max Mustermann") + "/calendar/shared.ics";
        Dav.Response read = Dav.Send("Max Mustermann", "geheim2", "GET", path, null);
        // The participant's copy shows the summary with a suffix marking the participation.
        assertTrue(read.body.contains("SUMMARY:Besprechung (Teilnehmer d. Termins)"), read.body);

        // The etag is taken from the first getetag in the GET multistatus body.
        String etag = Pattern.compile("<D:getetag>([^<]+)</D:getetag>").matcher(read.body).results()
                .findFirst().get().group(1);
        Dav.Response put = Put("Max Mustermann", "geheim2", path,
                Event("shared", ":20270115T100000Z", ":20270115T110000Z", "Geaendert"), "If-Match", etag);
        // A participant's PUT gets no ETag header back, and DELETE is refused with 403.
        assertNull(put.header("ETag"));
        assertEquals(403, Dav.Send("Max Mustermann", "geheim2", "DELETE", path, null).status);
        // The owner still reads the summary unchanged, ending right at CRLF without the suffix.
        assertTrue(Dav.Send("anna", "geheim1", "GET", calendar + "shared.ics", null).body.contains("SUMMARY:Besprechung\r\n"));
    }

    @Test
    void calendarColourPatchIsStoredAsRgb() throws Exception {
        // One PROPPATCH sets a colour with an alpha part and a calendar order.
        Dav.Response patch = Dav.Send("anna", "geheim1", "PROPPATCH", calendar, "<D:propertyupdate " + Dav.DAV_NS
                + "><D:set><D:prop><K:calendar-color>#FF0000FF</K:calendar-color><K:calendar-order>2</K:calendar-order>"
                + "</D:prop></D:set></D:propertyupdate>");
        assertEquals(207, patch.status);
        // The answer names calendar-order as an empty element.
        assertTrue(patch.body.contains("<K:calendar-order/>"), patch.body);
        String colour = Dav.Send("anna", "geheim1", "PROPFIND", calendar, Dav.Propfind("K:calendar-color"), "Depth", "0").body;
        // The eight hex digits of the patch come back as six, the alpha part dropped.
        assertTrue(colour.contains(">#FF0000</K:calendar-color>"), colour);
    }
}
