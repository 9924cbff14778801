package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Class which handles request type which are undefined in the respective
 * implementation.
 */

public class JettyCaldavUndefinedMethod {

	private HttpServletRequest m_servletRequest = null;

	private HttpServletResponse m_servletResponse = null;

	private CaldavJettyRequest m_caldavRequest = null;

	/**
	 * 
	 * Constructor setting the input data nothing else.
	 */

	public JettyCaldavUndefinedMethod(HttpServletRequest servletRequest,
			HttpServletResponse servletResponse,
			CaldavJettyRequest caldavRequest) {

		m_servletRequest = servletRequest;
		m_servletResponse = servletResponse;
		m_caldavRequest = caldavRequest;
	}

	/**
	 * Undefined request means nothing to be done except that the request is
	 * printed along with the error message.
	 */
	public void HandleItem() {

		// Only logs the request. Nothing is written to the servlet response here.
		JettyCaldavLogger.printRequestDetails(m_servletRequest, m_caldavRequest);

		System.out.println("Caldav Project -> UndefinedResponse.java: None of the requested method matched");
	}
}
