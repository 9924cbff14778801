package de.zenlatro.caldav.jetty.utility;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.security.authentication.DeferredAuthentication;
import org.eclipse.jetty.server.Authentication;

/**
 * Basic authentication against ZenlatroCaldavLoginService. A request without an Authorization
 * header is handed on unauthenticated, so that JettyCaldavRequestHandler answers it with
 * JettyCaldavUnAuthorized; a request with wrong credentials gets Jetty's 401.
 */
public class ZenlatroCaldavAuthenticator extends BasicAuthenticator {

    @Override
    public Authentication validateRequest(ServletRequest req, ServletResponse res, boolean mandatory)
            throws ServerAuthException {
        if (((HttpServletRequest) req).getHeader(HttpHeader.AUTHORIZATION.asString()) == null) {
            return new DeferredAuthentication(this);
        }
        return super.validateRequest(req, res, mandatory);
    }
}
