package de.zenlatro.caldav;

import de.zenlatro.caldav.jms.services.CaldavService;
import de.zenlatro.jpa.network.Network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import persistent.IObjectInfo;

/**
 * One home folder for all tests of the JVM, with free ports and these users: anna and
 * "Max Mustermann" (everything synced), drei (3 months sync range) and carla.
 */
public class TestPlatform {
    public static final File HOME;
    public static final int HTTP_PORT;
    public static final int HTTPS_PORT;
    /** What the service printed, for the tests that read its log. */
    public static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    private static CaldavService sm_service = null;

    static {
        try {
            HOME = Files.createTempDirectory("caldav-home").toFile();
            HTTP_PORT = FreePort();
            HTTPS_PORT = FreePort();
            WriteSettings("");
            System.setProperty("zenlatro.home", HOME.getPath());
            PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    console.write(b);
                    synchronized (OUT) {
                        OUT.write(b);
                    }
                }
            }, true));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int FreePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String Password(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the data file; extra holds further settings, one per line. */
    public static void WriteSettings(String extra) throws IOException {
        String settings = "caldav.http.port=" + HTTP_PORT + "\ncaldav.https.port=" + HTTPS_PORT
                + "\ncaldav.wait.time.ms=200\ncaldav.reconnection.time.ms=200\nlog.debug=false\n"
                + "user.1.name=anna\nuser.1.caldav.password=" + Password("geheim1") + "\nuser.1.sync.range.months=-1\n"
                + "user.2.name=Max Mustermann\nuser.2.caldav.password=" + Password("geheim2") + "\nuser.2.sync.range.months=-1\n"
                + "user.3.name=drei\nuser.3.caldav.password=" + Password("geheim3") + "\nuser.3.sync.range.months=3\n"
                + "user.4.name=carla\nuser.4.caldav.password=" + Password("alt") + "\nuser.4.sync.range.months=-1\n"
                + extra;
        Files.write(new File(HOME, "zenlatro-server.properties").toPath(), settings.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the service as its main does, unless it runs, and waits until it answers. */
    public static synchronized CaldavService Start() throws Exception {
        if (sm_service == null) {
            sm_service = new CaldavService();
            sm_service.StartCaldavService();
            WaitUntilAnswering(true);
        }
        return sm_service;
    }

    /** Marks the service as gone after a test stopped it. */
    public static synchronized void Stopped() {
        sm_service = null;
    }

    public interface Condition {
        boolean Holds() throws Exception;
    }

    /** Polls the condition until it holds, for 10 seconds at most. */
    public static void WaitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.Holds() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    public static void WaitUntilAnswering(boolean answering) throws Exception {
        WaitFor(() -> Dav.Answers(HTTP_PORT) == answering);
    }

    public static String Printed() {
        synchronized (OUT) {
            return OUT.toString(StandardCharsets.UTF_8);
        }
    }

    public static IObjectInfo User(String name) {
        for (IObjectInfo user : Network.GetClientManager().GetAlleBearbeiter()) {
            if (user.GetDatenText(1912).equals(name)) {
                return user;
            }
        }
        throw new IllegalArgumentException(name);
    }

    public static String Uid(String name) {
        return User(name).GetZenlatroUID().GetPlaintextFromUID();
    }
}
