/*
 * Starts an embedded Jetty server that serves CalDAV over both plain HTTP and TLS, requires
 * authentication for every path, and passes authenticated requests to the CalDAV request handler.
 * StartJettyServer first copies the keystore settings into static fields, because getKeyStore
 * reads them from there. It then builds the thread pool, both connectors, the login service and
 * the security chain, and calls start last. The server and pool sit in static fields shared with
 * Stop, which stops them and clears the references.
 */
package de.zenlatro.caldav.jetty.server;

import de.zenlatro.caldav.jetty.handler.JettyCaldavRequestHandler;
import de.zenlatro.caldav.jetty.method.JettyCaldavLogger;
import de.zenlatro.caldav.jetty.utility.ZenlatroCaldavAuthenticator;
import de.zenlatro.caldav.jetty.utility.ZenlatroCaldavLoginService;
import de.zenlatro.config.local.LogHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class JettyCaldavHttpSSLServer
{
	private static Server m_jetty_server = null;
	private static QueuedThreadPool m_queued_threadPool = null;
	private static String m_keyStoreType = "";
	private static String m_certificatePass = "";
	private static String m_certificatePath = "";
	private static String m_KeyManagerPass = "";

	/**
	 * Returns once start() completes; any exception from building or starting the server
	 * propagates to the caller.
	 */
	public static void StartJettyServer(int http_port, int https_port, String certificatePath, String keyStoreType,
			String certificatePassword, String keyManagerPassword) throws Exception
	{
		// Must run before getKeyStore, which reads only the static fields set here.
		initParameters(certificatePath, keyStoreType, certificatePassword, keyManagerPassword);

		LogHelper.Init();

		m_queued_threadPool = new QueuedThreadPool();
		m_queued_threadPool.setMaxThreads(100);

		m_jetty_server = new Server(m_queued_threadPool);

		// Null when the certificate path is null or empty, or when loading failed; the null is
		// passed on to the SSL factory unchanged.
		KeyStore keyStore = getKeyStore();

		// SSL Context Factory for HTTPS
		SslContextFactory sslContextFactory = new SslContextFactory();
		sslContextFactory.setKeyStore(keyStore);
		sslContextFactory.setKeyStorePassword(m_certificatePass);
		sslContextFactory.setKeyManagerPassword(m_KeyManagerPass);

		// HTTP Configuration objects, extended ssl
		HttpConfiguration http_config = new HttpConfiguration();
		http_config.setSecureScheme("https");
		http_config.setSecurePort(https_port);
		// Response output buffer of 32768 bytes, also inherited by the HTTPS configuration below.
		http_config.setOutputBufferSize(32768);

		ServerConnector http = new ServerConnector(m_jetty_server, new HttpConnectionFactory(http_config));
		http.setPort(http_port);
		// Plain HTTP connections idle for 30000 ms (30 s) are closed; the HTTPS connector uses
		// 500000 ms (about 8.3 min).
		http.setIdleTimeout(30000);

		// Copies http_config, so HTTPS keeps the secure scheme, port and buffer size, and the
		// customizer is added to HTTPS only.
		HttpConfiguration https_config = new HttpConfiguration(http_config);
		SecureRequestCustomizer src = new SecureRequestCustomizer();
		// Strict-Transport-Security max-age is given in seconds, so 2000 is about 33 minutes.
		src.setStsMaxAge(2000);
		src.setStsIncludeSubDomains(true);
		https_config.addCustomizer(src);

		// SSL Connection Factory
		SslConnectionFactory ssl = new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString());

		// HTTPS Server Connector.
		ServerConnector https = new ServerConnector(m_jetty_server, ssl, new HttpConnectionFactory(https_config));
		https.setPort(https_port);
		https.setIdleTimeout(500000);

		// Set the connectors
		m_jetty_server.setConnectors(new Connector[] { http, https });

		// initialise hashlogin service with all caldav users
		ZenlatroCaldavLoginService loginService = ZenlatroCaldavLoginService.getInstance();
		// Users are loaded before the service is registered, so the store is already filled when
		// the server starts; getInstance returns the same singleton the plain HTTP server uses.
		loginService.loadCalDAVUsers();
		m_jetty_server.addBean(loginService);

		ConstraintSecurityHandler security = new ConstraintSecurityHandler();
		m_jetty_server.setHandler(security);

		Constraint constraint = new Constraint();
		constraint.setName("auth");
		constraint.setAuthenticate(true);
		// Users loaded by the login service get the role "user", which meets this constraint.
		constraint.setRoles(new String[] { "user", "admin" });

		ConstraintMapping mapping = new ConstraintMapping();
		mapping.setPathSpec("/*");
		mapping.setConstraint(constraint);

		Set<String> knownRoles = new HashSet<String>();
		knownRoles.add("user");
		knownRoles.add("admin");

		security.setConstraintMappings(Collections.singletonList(mapping), knownRoles);

		security.setAuthenticator(new ZenlatroCaldavAuthenticator());
		security.setLoginService(loginService);

		JettyCaldavRequestHandler caldavRequestHandler = new JettyCaldavRequestHandler();
		security.setHandler(caldavRequestHandler);

		// Both lines are logged before start() runs.
		JettyCaldavLogger.log("jetty http server started: " + http_port);
		JettyCaldavLogger.log("jetty https server started: " + https_port);

		m_jetty_server.start();
	}

	private static void initParameters(String certificatePath, String keyStoreType, String certificatePassword,
			String keyManagerPassword)
	{
		m_certificatePath = certificatePath;
		m_certificatePass = certificatePassword;
		m_keyStoreType = keyStoreType;
		m_KeyManagerPass = keyManagerPassword;
	}

	private static KeyStore getKeyStore()
	{
		// init key certificate store
		KeyStore keystore = null;
		FileInputStream keyStoreInputStream = null;
		// A missing path yields no keystore rather than an exception.
		if (m_certificatePath == null || m_certificatePath.length() == 0)
			return null;

		try
		{
			keyStoreInputStream = new FileInputStream(m_certificatePath);
			keystore = KeyStore.getInstance(m_keyStoreType);
			// A null password throws here inside the try and is handled like every other load
			// failure, leaving keystore null or unloaded.
			keystore.load(keyStoreInputStream, m_certificatePass.toCharArray());
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// The stream is closed in finally so the file handle is released on both success and
			// failure.
			if (keyStoreInputStream != null)
			{
				try
				{
					keyStoreInputStream.close();
				} catch (IOException exc)
				{
					JettyCaldavLogger.log("LOG_EXCEPTION_CLOSING_KEYSTORE_INPUT_STREAM");
				}
			}
		}
		return keystore;
	}

	/**
	 * The server is stopped before its pool; an exception skips the remaining steps and the log
	 * line, but finally clears both fields so a later start builds everything anew.
	 */
	public static void Stop()
	{
		try
		{
			if (m_jetty_server != null)
			{
				m_jetty_server.stop();
				m_jetty_server = null;
			}

			if (m_queued_threadPool != null)
			{
				m_queued_threadPool.stop();
				m_queued_threadPool = null;
			}
			LogHelper.Log("jetty http server stopped");
		} catch (Exception ex)
		{
			// failures while stopping are ignored
		} finally
		{
			m_jetty_server = null;
			m_queued_threadPool = null;
		}
	}
}
