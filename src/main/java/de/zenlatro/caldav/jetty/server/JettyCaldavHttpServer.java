/*
 * Starts an embedded Jetty server on a single plain HTTP port, with every path behind
 * authentication against the shared CalDAV login service and requests passed on to the CalDAV
 * request handler. When debug logging is enabled, log output is first redirected to a file named
 * after the current date. The server and its thread pool are kept in static fields shared with
 * Stop, which gives each of them a three-second grace period before clearing it.
 */
package de.zenlatro.caldav.jetty.server;

import de.zenlatro.caldav.jetty.handler.JettyCaldavRequestHandler;
import de.zenlatro.caldav.jetty.method.JettyCaldavLogger;
import de.zenlatro.caldav.jetty.utility.ZenlatroCaldavAuthenticator;
import de.zenlatro.caldav.jetty.utility.ZenlatroCaldavLoginService;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class JettyCaldavHttpServer {
    private static final String REALM = "Zenlatro";
    private static Server m_jetty_server = null;
    private static QueuedThreadPool m_queued_threadPool = null;
    /**
     * 3 * 1000 = 3000 ms, used as the stop timeout for both the server and the pool.
     */
    private static final int GRACEFUL_SHUTDOWN_PERIOD = 3 * 1000; // 3 sec.
    private static final String m_caldav_server_path = "/";

    /**
     * Returns once the server is started, as JettyCaldavHttpSSLServer does, so the caller's
     * thread keeps running and can stop the server again.
     */
    public static void StartJettyServer(int http_port) throws Exception {
        LogHelper.Init();
        // InitDebugLog runs only if debug logging is already switched on; it calls LogHelper.Init
        // a second time and sets up the log file.
        if (LogHelper.LOG_DEBUG) InitDebugLog();

        m_queued_threadPool = new QueuedThreadPool();
        m_queued_threadPool.setMaxThreads(500);

        m_jetty_server = new Server(m_queued_threadPool);

        // Connector with Jetty's default HTTP/1.1 connection factory and no TLS.
        ServerConnector http = new ServerConnector(m_jetty_server);
        http.setPort(http_port);
        LogHelper.Log(StringHelper.Format("http port %s", new Object[]{http_port}));
        m_jetty_server.addConnector(http);
        ZenlatroCaldavLoginService loginService = ZenlatroCaldavLoginService.getInstance();
        // Fills the user store before the server starts, so the first requests can already
        // authenticate.
        loginService.loadCalDAVUsers();
        m_jetty_server.addBean(loginService);

        ConstraintSecurityHandler security = new ConstraintSecurityHandler();
        m_jetty_server.setHandler(security);

        Constraint constraint = new Constraint();
        constraint.setName("auth");
        constraint.setAuthenticate(true);
        constraint.setRoles(new String[]{"user", "admin"});

        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setPathSpec("/*");
        mapping.setConstraint(constraint);

        Set<String> knownRoles = new HashSet<>();
        knownRoles.add("user");
        knownRoles.add("admin");
        security.setConstraintMappings(Arrays.asList(mapping));

        security.setAuthenticator(new ZenlatroCaldavAuthenticator());
        security.setLoginService(loginService);

        JettyCaldavRequestHandler caldavRequestHandler = new JettyCaldavRequestHandler();
        security.setHandler(caldavRequestHandler);
        JettyCaldavLogger.log("Jetty http server started");

        m_jetty_server.start();
    }


    /**
     * Sends LogHelper output to a dated file in the configured home directory.
     */
    public static void InitDebugLog() throws IOException {
        LogHelper.Log("Zenlatro Caldav Server : init");
        LogHelper.Init();
        LogHelper.LOG_DEBUG = true;
        // The short current date in the name gives one log file per day; a restart on the same day
        // reuses that day's file.
        String caldav_Log_file = Config.GetHomeDir() + "/Caldav_log_" + MyCalendar.currentDate().GetDatumKurz() + ".txt";
        System.out.println("CAldav Log File: " + caldav_Log_file);
        File caldav_log = new File(caldav_Log_file);
        // The file is created only if it is absent, so existing content is not truncated here.
        if (!caldav_log.exists()) caldav_log.createNewFile();
        LogHelper.SetOutFile(caldav_log);
    }

    public static void Stop() {
        if (m_jetty_server != null) {
            // Gives open connections up to 3000 ms to finish before the server is stopped.
            m_jetty_server.setStopTimeout(GRACEFUL_SHUTDOWN_PERIOD);
            m_jetty_server.setStopAtShutdown(true);
            try {
                m_jetty_server.stop();
            } catch (Exception e) {
                // A failed stop is only printed: the field is still cleared and the pool is still
                // stopped.
                e.printStackTrace();
            }
            m_jetty_server = null;
        }

        if (m_queued_threadPool != null) {
            m_queued_threadPool.setStopTimeout(GRACEFUL_SHUTDOWN_PERIOD);
            try {
                m_queued_threadPool.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            m_queued_threadPool = null;
        }
    }
}
