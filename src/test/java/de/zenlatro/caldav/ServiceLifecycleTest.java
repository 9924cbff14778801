/*
 * Runs the CalDAV service in-process through TestPlatform and checks its lifecycle: the stop
 * message ends it and frees its ports, a lost platform connection stops the HTTP server until the
 * connection returns, committed user changes reload the logins, a port taken at start is retried,
 * a keystore adds HTTPS, and debug logging hides credentials. All tests share the one service that
 * TestPlatform holds: Start reuses a running one, and Stop sends the stop message, waits and
 * clears that reference. Tests that need other settings first stop any running service, write the
 * settings, then start a new one. Most checks poll with TestPlatform.WaitFor, which gives up after
 * 10 seconds without failing, so an assertion follows to make the outcome count.
 */
package de.zenlatro.caldav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.caldav.jms.services.CaldavService;
import de.zenlatro.caldav.jms.services.CaldavServiceConstants;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.jpa.network.ClientManager;
import de.zenlatro.jpa.network.Network;
import de.zenlatro.jpa.network.helper.ClientConnectHelper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import persistent.IObjectInfo;

/** The service around the requests: stop message, lost connection, user reload, HTTPS, debug log. */
class ServiceLifecycleTest {
    @AfterEach
    void plainSettings() throws Exception {
        // Writes the base settings back so that certificate or debug settings from one test do not
        // reach the next Start.
        TestPlatform.WriteSettings("");
    }

    /** Stops the service through its stop message, as the platform does. */
    static void Stop(CaldavService service) throws Exception {
        assertEquals(CaldavServiceConstants.CALDAV_SERVICE_RESPONSE_OK,
                Network.GetClientManager().SendMessage(CaldavServiceConstants.CALDAV_SERVICE_ME_STOP, null).toString());
        // The preemptive timeout fails the test if WaitUntilStopped hangs, instead of blocking the
        // whole run.
        assertTimeoutPreemptively(Duration.ofSeconds(10), service::WaitUntilStopped);
        // Clears TestPlatform's reference; without it the next Start would return this stopped
        // instance instead of building a new one.
        TestPlatform.Stopped();
    }

    @Test
    void stopMessageEndsTheServiceAndFreesThePort() throws Exception {
        CaldavService service = TestPlatform.Start();
        // An unknown message gets a reply text rather than an exception, and the service keeps
        // running for the stop below.
        assertEquals("Message HELLO not implemented", Network.GetClientManager().SendMessage("HELLO", null).toString());
        Stop(service);
        assertFalse(Dav.Answers(TestPlatform.HTTP_PORT));
        assertFalse(ClientConnectHelper.IsConnectionAvailable());
    }

    @Test
    void serverStopsWhileTheConnectionIsLostAndStartsWhenItIsBack() throws Exception {
        TestPlatform.Start();
        ClientConnectHelper connection = new ClientConnectHelper("localhost", 0, "test");
        // The reconnection time in the written settings is 200 ms, so the service notices the loss
        // and retries quickly.
        connection.Disconnect();
        TestPlatform.WaitUntilAnswering(false);
        assertFalse(Dav.Answers(TestPlatform.HTTP_PORT));

        connection.Connect(true, true);
        TestPlatform.WaitUntilAnswering(true);
        // A Depth 0 PROPFIND on the root that gives 207 Multi-Status shows that both the server
        // and anna's login are back.
        assertEquals(207, Dav.Send("anna", "geheim1", "PROPFIND", "/", Dav.Propfind("D:current-user-principal"),
                "Depth", "0").status);
    }

    @Test
    void committedUserChangeReloadsTheLogins() throws Exception {
        TestPlatform.Start();
        String body = Dav.Propfind("D:current-user-principal");
        // "alt" is carla's password from WriteSettings.
        assertEquals(207, Dav.Send("carla", "alt", "PROPFIND", "/", body, "Depth", "0").status);

        ClientManager platform = Network.GetClientManager();
        platform.StartTransaction();
        TestPlatform.User("carla").SetDaten(16261, Base64.getEncoder().encodeToString("neu".getBytes(StandardCharsets.UTF_8)));
        platform.EndTransaction();

        // Waits until carla's login works with "neu", which shows the committed change reached the
        // service.
        TestPlatform.WaitFor(() -> Dav.Send("carla", "neu", "PROPFIND", "/", body, "Depth", "0").status == 207);
        // Repeats the check because WaitFor returns silently on timeout.
        assertEquals(207, Dav.Send("carla", "neu", "PROPFIND", "/", body, "Depth", "0").status);
        assertEquals(401, Dav.Send("carla", "alt", "PROPFIND", "/", body, "Depth", "0").status);

        // With every user deactivated, nobody logs in any more.
        List<IObjectInfo> users = platform.GetAlleBearbeiter();
        // Keeps each user's old value so the loop below can restore it; carla's saved value is
        // already the Base64 of "neu".
        List<String> passwords = new ArrayList<>();
        platform.StartTransaction();
        for (IObjectInfo user : users) {
            passwords.add(user.GetDatenText(16261));
            user.SetDaten(16261, "");
        }
        platform.EndTransaction();
        TestPlatform.WaitFor(() -> Dav.Send("carla", "neu", "PROPFIND", "/", body, "Depth", "0").status == 401);
        assertEquals(401, Dav.Send("carla", "neu", "PROPFIND", "/", body, "Depth", "0").status);
        platform.StartTransaction();
        // Restores by index, which relies on reusing the same users list in the same order.
        for (int i = 0; i < users.size(); i++) {
            users.get(i).SetDaten(16261, passwords.get(i));
        }
        platform.EndTransaction();
        // Waits until carla logs in again, so the next test starts with working logins.
        TestPlatform.WaitFor(() -> Dav.Send("carla", "neu", "PROPFIND", "/", body, "Depth", "0").status == 207);
    }

    @Test
    void serverThatCouldNotTakeItsPortStartsOnceThePortIsFree() throws Exception {
        // Frees the port for the ServerSocket below; Start returns the running instance here
        // rather than creating a second one.
        if (Dav.Answers(TestPlatform.HTTP_PORT)) {
            Stop(TestPlatform.Start());
        }
        // Holding the HTTP port makes the server's start fail; the service logs the error to the
        // captured console and keeps retrying.
        try (ServerSocket taken = new ServerSocket(TestPlatform.HTTP_PORT)) {
            TestPlatform.Start();
            TestPlatform.WaitFor(() -> TestPlatform.Printed().contains("Error Starting running CaldavServer"));
        }
        // Closing the socket frees the port, and the server must now start on its own.
        TestPlatform.WaitFor(() -> Dav.Answers(TestPlatform.HTTP_PORT));
        assertEquals(207, Dav.Send("anna", "geheim1", "PROPFIND", "/", Dav.Propfind("D:current-user-principal"),
                "Depth", "0").status);
    }

    /**
     * Runs curl with -k so the self-signed certificate is accepted; the body goes to /dev/null and
     * only the status code is printed. Empty output, for example when curl is missing, ends in a
     * NumberFormatException.
     */
    static int CurlStatus(String url) throws Exception {
        Process curl = new ProcessBuilder("curl", "-sk", "-o", "/dev/null", "-w", "%{http_code}", "-u", "anna:geheim1",
                "-X", "PROPFIND", "-H", "Depth: 0", url).start();
        String status = new String(curl.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        curl.waitFor();
        return Integer.parseInt(status.trim());
    }

    @Test
    void withACertificateTheServiceServesHttpAndHttps() throws Exception {
        File keystore = new File(TestPlatform.HOME, "caldav.p12");
        // Deleting the old store lets keytool create a new one instead of failing on the existing
        // alias.
        keystore.delete();
        // Uses the running JDK's keytool to build a self-signed RSA key for CN=localhost, valid 2
        // days, in a PKCS12 store with password geheim.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "caldav", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "geheim", "-keypass", "geheim")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // Stops any running service so that the Start below builds a new one after the certificate
        // settings are written.
        if (Dav.Answers(TestPlatform.HTTP_PORT)) {
            Stop(TestPlatform.Start());
        }
        TestPlatform.WriteSettings("caldav.certificate.path=" + keystore.getPath()
                + "\ncaldav.certificate.password=geheim\ncaldav.keystore.type=PKCS12\n");

        CaldavService service = TestPlatform.Start();
        TestPlatform.WaitFor(() -> Dav.Answers(TestPlatform.HTTPS_PORT));
        assertEquals(207, CurlStatus("https://localhost:" + TestPlatform.HTTPS_PORT + "/"));
        assertEquals(207, CurlStatus("http://localhost:" + TestPlatform.HTTP_PORT + "/"));

        Stop(service);
        assertFalse(Dav.Answers(TestPlatform.HTTP_PORT));
        assertFalse(Dav.Answers(TestPlatform.HTTPS_PORT));
    }

    @Test
    void debugLogTakesTheRequestDetailsWithoutTheCredentials() throws Exception {
        if (Dav.Answers(TestPlatform.HTTP_PORT)) {
            Stop(TestPlatform.Start());
        }
        // Written before Start so the new service starts with debug logging on.
        TestPlatform.WriteSettings("log.debug=true\n");
        CaldavService service = TestPlatform.Start();
        // The log file's name carries today's date as GetDatumKurz gives it, dd.MM.yyyy.
        File log = new File(TestPlatform.HOME, "Caldav_log_" + MyCalendar.currentDate().GetDatumKurz() + ".txt");
        assertTrue(log.isFile());

        Dav.Send("anna", "geheim1", "PROPFIND", "/", Dav.Propfind("D:current-user-principal"), "Depth", "0");
        String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(logged.contains("PROPFIND"), logged);
        // Lowercasing lets the masked Authorization header match in any case.
        assertTrue(logged.toLowerCase().contains("authorization ***"), logged);
        // This Base64 text is the Basic credential that curl or Dav would send; it must not
        // appear.
        assertFalse(logged.contains(Base64.getEncoder().encodeToString("anna:geheim1".getBytes(StandardCharsets.UTF_8))));

        Stop(service);
        // LOG_DEBUG is static and stays true after the service stops; the AfterEach settings do
        // not reset it, so later tests would keep logging debug lines.
        LogHelper.LOG_DEBUG = false;
    }
}
