/*
 * Starts the shared platform once, then checks over real HTTP that the service is up, that Basic
 * login accepts and refuses credentials, and that a client can walk from the root to the principal
 * and its calendar. Every request goes through Dav.Send to TestPlatform.HTTP_PORT, and expected
 * hrefs are built from TestPlatform.Uid, so they only hold after Start has run in @BeforeAll.
 */
package de.zenlatro.caldav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.jpa.network.Network;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start, log in and discovery, through the service as its main starts it. */
class CaldavServiceTest {
    /**
     * Path segment of the first test login, set once before any test and used to build the
     * expected principal hrefs.
     */
    private static String anna;

    @BeforeAll
    static void start() throws Exception {
        // Start must come first, since Uid and every request rely on the running platform.
        TestPlatform.Start();
        anna = TestPlatform.Uid("anna");
    }

    @Test
    void serviceConnectsAndStartsJettyOnTheConfiguredPort() {
        // Besides an answering port, the network layer must be in client-manager mode and the
        // start message must have been printed.
        assertTrue(Network.IsClientManager());
        assertTrue(Dav.Answers(TestPlatform.HTTP_PORT));
        assertTrue(TestPlatform.Printed().contains("Caldav Server Started and is running"));
    }

    @Test
    void loginChecksTheCaldavPasswordAndKeepsSpacesInNames() throws Exception {
        String body = Dav.Propfind("D:current-user-principal");
        // With user null Dav sends no Authorization header, so this is the anonymous request,
        // which must be refused with a Basic challenge.
        Dav.Response anonymous = Dav.Send(null, null, "PROPFIND", "/", body, "Depth", "0");
        assertEquals(401, anonymous.status);
        assertTrue(anonymous.header("WWW-Authenticate").startsWith("Basic"));

        // Same login with the right and then a wrong password; only the first gets the 207
        // multistatus.
        assertEquals(207, Dav.Send("anna", "geheim1", "PROPFIND", "/", body, "Depth", "0").status);
        assertEquals(401, Dav.Send("anna", "geheim2", "PROPFIND", "/", body, "Depth", "0").status);
        // The login name carries a space inside the Basic credentials, and the principal href
        // still resolves to that user's Uid.
        Dav.Response spaced = Dav.Send("Max Mustermann", "geheim2", "PROPFIND", "/", body, "Depth", "0");
        assertEquals(207, spaced.status);
        assertTrue(spaced.body.contains("<D:href>/" + TestPlatform.Uid("Max Mustermann") + "/</D:href>"));
    }

    @Test
    void discoveryLeadsFromTheRootToThePrincipalAndItsCalendar() throws Exception {
        Dav.Response root = Dav.Send("anna", "geheim1", "PROPFIND", "/", Dav.Propfind("D:current-user-principal"),
                "Depth", "0");
        assertTrue(root.body.contains("<D:current-user-principal><D:href>/" + anna + "/</D:href>"), root.body);

        // The calendar home set points back at the principal path itself, so the calendar
        // collection is found as its child.
        Dav.Response principal = Dav.Send("anna", "geheim1", "PROPFIND", "/" + anna + "/",
                Dav.Propfind("C:calendar-home-set"), "Depth", "0");
        assertTrue(principal.body.contains("<C:calendar-home-set><D:href>/" + anna + "/</D:href>"), principal.body);

        // Depth 1 on the principal lists the principal and its child collections with the
        // properties a client asks for on setup.
        Dav.Response calendars = Dav.Send("anna", "geheim1", "PROPFIND", "/" + anna + "/",
                Dav.Propfind("D:displayname", "CS:getctag", "D:sync-token", "C:supported-calendar-component-set"),
                "Depth", "1");
        assertEquals(207, calendars.status);
        assertTrue(calendars.body.contains("<D:href>/" + anna + "/</D:href>"));
        // Cutting from the calendar href keeps the following checks inside the calendar's
        // response; if the href is absent, indexOf gives -1 and substring throws, which fails the
        // test.
        String calendar = calendars.body.substring(calendars.body.indexOf("<D:href>/" + anna + "/calendar/</D:href>"));
        assertTrue(calendar.contains("<D:displayname>Zenlatro-Kalender (anna)</D:displayname>"), calendar);
        assertTrue(calendar.contains("<CS:getctag>\""), calendar);
        assertTrue(calendar.contains("<D:sync-token>"), calendar);
        // The check is on the joined string, so VEVENT must be listed before VTODO.
        assertTrue(calendar.contains("<C:comp name=\"VEVENT\"/><C:comp name=\"VTODO\"/>"), calendar);
    }

    @Test
    void wellKnownRedirectsOtherUsersAreForbiddenAndOptionsAnswer() throws Exception {
        // The well-known path redirects with 301 to "/", even for a PROPFIND without a body.
        Dav.Response well_known = Dav.Send("anna", "geheim1", "PROPFIND", "/.well-known/caldav", null);
        assertEquals(301, well_known.status);
        assertEquals("/", well_known.header("Location"));

        // Principal path of a second user, which the first login may neither PROPFIND nor OPTIONS.
        String other = "/" + TestPlatform.Uid("Max Mustermann") + "/";
        assertEquals(403, Dav.Send("anna", "geheim1", "PROPFIND", other, Dav.Propfind("D:displayname"), "Depth", "0").status);

        Dav.Response options = Dav.Send("anna", "geheim1", "OPTIONS", "/", null);
        assertEquals(200, options.status);
        assertTrue(options.header("DAV").contains("calendar-access"));
        assertEquals(403, Dav.Send("anna", "geheim1", "OPTIONS", other, null).status);
    }
}
