/*
 * Serves as the Jetty entry point for CalDAV and CardDAV traffic. Every request is marked handled,
 * then checked for a non-empty Authorization header. A request that passes is wrapped in a
 * CaldavJettyRequest and sent, by its upper-cased HTTP method, to a per-method class that writes
 * the whole reply. A request without the header goes to JettyCaldavUnAuthorized. Any exception
 * raised while doing this is printed and answered with a 500 when possible.
 */
package de.zenlatro.caldav.jetty.handler;

import de.zenlatro.caldav.jetty.method.JettyCaldavDeleteMethod;
import de.zenlatro.caldav.jetty.method.JettyCaldavGetMethod;
import de.zenlatro.caldav.jetty.method.JettyCaldavLogger;
import de.zenlatro.caldav.jetty.method.JettyCaldavOptionMethod;
import de.zenlatro.caldav.jetty.method.JettyCaldavPropfindMethod;
import de.zenlatro.caldav.jetty.method.JettyCaldavProppatchMethod;
import de.zenlatro.caldav.jetty.method.JettyCaldavPutMethod;
import de.zenlatro.caldav.jetty.method.JettyCaldavReportMethod;
import de.zenlatro.caldav.jetty.method.JettyCaldavUnAuthorized;
import de.zenlatro.caldav.jetty.method.JettyCaldavUndefinedMethod;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class JettyCaldavRequestHandler extends AbstractHandler {
	@Override
	public void handle(String path, Request request, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException, ServletException {
		// Answered here in every case, so Jetty does not add its own 404.
		request.setHandled(true);
		try {
			// Only the presence of the header decides this branch; its value is not examined in
			// this method.
			boolean authorized = isAuthorizedRequest(servletRequest);
			if (authorized) {
				// The wrapper is built only for authorized requests. Each method class then
				// receives it together with the raw servlet request and response.
				CaldavJettyRequest caldavRequest = new CaldavJettyRequest(servletRequest, servletResponse);
				// Upper-casing lets a lower-case method such as "propfind" reach the same branch
				// as "PROPFIND".
				String requestMethod = request.getMethod().toUpperCase();

				switch (requestMethod) {
				// Only PROPFIND logs request details at this level; GET logs inside its own class,
				// and the other branches log nothing here.
				case "PROPFIND":
					JettyCaldavLogger.printRequestDetails(servletRequest, caldavRequest);
					JettyCaldavPropfindMethod propfind = new JettyCaldavPropfindMethod(servletRequest, servletResponse, caldavRequest);
					propfind.propfindResponse();
					break;

				case "OPTIONS":
					JettyCaldavOptionMethod optionMethod = new JettyCaldavOptionMethod(servletRequest, servletResponse, caldavRequest);
					optionMethod.composeResponse();
					break;
				case "PROPPATCH":
					JettyCaldavProppatchMethod proppatchMethod = new JettyCaldavProppatchMethod(servletRequest, servletResponse, caldavRequest);
					proppatchMethod.composeResponse();
					break;

				case "PUT":
					JettyCaldavPutMethod putMethod = new JettyCaldavPutMethod(servletRequest, servletResponse, caldavRequest);
					putMethod.putItem();
					break;

				case "REPORT":
					JettyCaldavReportMethod reportMethod = new JettyCaldavReportMethod(servletRequest, servletResponse, caldavRequest);
					reportMethod.report();
					break;

				case "DELETE":
					JettyCaldavDeleteMethod deleteMethod = new JettyCaldavDeleteMethod(servletRequest, servletResponse, caldavRequest);
					deleteMethod.deleteUserItem();
					break;

				case "GET":
					JettyCaldavGetMethod getMethod = new JettyCaldavGetMethod(servletRequest, servletResponse, caldavRequest);
					getMethod.GetItem();
					break;

				// Every other method, for example HEAD or MKCALENDAR, goes to the undefined-method
				// responder.
				default:
					JettyCaldavUndefinedMethod undefinedResponse = new JettyCaldavUndefinedMethod(servletRequest, servletResponse, caldavRequest);
					undefinedResponse.HandleItem();
					break;
				}
			} else {
				JettyCaldavUnAuthorized unAuth = new JettyCaldavUnAuthorized(servletRequest, servletResponse);
				unAuth.respondUnAuthorized();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A request that failed before its reply was sent gets a server error.
			if (!servletResponse.isCommitted()) {
				servletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
	
	/**
	 * getHeader matches header names without regard to case, so "Authorization" is found too. For
	 * example, "Basic abc" gives true, while an empty value or a missing header gives false.
	 */
	private boolean isAuthorizedRequest(HttpServletRequest servletRequest) {
		boolean authorized = false;
		String authorizationValue = servletRequest.getHeader("authorization");
		if ((authorizationValue != null) && (!"".equals(authorizationValue))) {
			authorized = true;
		}
		return authorized;
	}
}
