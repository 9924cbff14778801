/*
 * Answers a request with a 401 status. The constructor stores the request and response, and
 * respondUnAuthorized sets the status, content type, server, connection and Basic realm challenge
 * headers. It then writes a short plain-text body, closes the output stream and logs that it is
 * done.
 */
package de.zenlatro.caldav.jetty.method;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpStatus;

public class JettyCaldavUnAuthorized {

	/**
	 * Jetty Response and request objects to access servlet.
	 */
	public HttpServletResponse httpServletResponse;
	public HttpServletRequest httpServletRequest;

	private static final String UTF_8 = "UTF-8";

	/**
	 * 
	 * @param pRequest
	 * @param pResponse
	 * @throws Exception
	 */
	public JettyCaldavUnAuthorized(HttpServletRequest pRequest,
			HttpServletResponse pResponse) throws Exception {
		httpServletRequest = pRequest;
		httpServletResponse = pResponse;
	}

	/**
	 * Sends a 401 response with a basic authentication challenge and a plain
	 * text body.
	 */
	public void respondUnAuthorized() {

		String responseBody = "Access to the requested resource is forbidden";

		final String PROTOCOL = httpServletRequest.getProtocol();
		final int STATUS = HttpStatus.SC_UNAUTHORIZED;
		final String REASON = HttpStatus.getStatusText(STATUS);
		// The content length is the char count of the body, 45, which matches the UTF-8 bytes
		// written below only while the body stays ASCII.
		final int BUFFERSIZE = responseBody.length();

		httpServletResponse.setHeader(PROTOCOL, STATUS + " " + REASON);
		httpServletResponse.setStatus(STATUS);
		httpServletResponse.setContentType("text/plain; charset=\"UTF-8\"");
		httpServletResponse.setHeader("Server", "zenlatro-caldav-server");
		httpServletResponse.setHeader("Connection", " keep-alive");
		httpServletResponse.setHeader("WWW-Authenticate",
				"Basic realm=\"AdvoCAL - Password Required\"");

		httpServletResponse.setContentLength(BUFFERSIZE);

		// Headers and length are set above because the servlet ignores them once the body is
		// committed.
		try (OutputStream out = httpServletResponse.getOutputStream();) {
			out.write(responseBody.getBytes(StandardCharsets.UTF_8));
			out.flush();
			out.close();
		} catch (Exception e) {
			// A failed write is printed, not thrown, so the log line below still runs.
			e.printStackTrace();
		}

		JettyCaldavLogger.log("sendUnAuthorized Done!!");

	}

}
