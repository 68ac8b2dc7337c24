/*
 * Extends the pool authentication context so that, after the parent has prepared a request, a
 * cookie is added to the request headers. The cookie's name is the handler's token constant and
 * its value is the handler's current token.
 */
package org.wildfly.httpclient.common;

import io.undertow.client.ClientRequest;
import io.undertow.util.Headers;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wildfly.httpclient.token.ClientTokenCookieHandler;
import org.wildfly.security.auth.client.AuthenticationConfiguration;

public class PoolAuthenticationContextWithToken extends PoolAuthenticationContext {

    private static final Logger log = LoggerFactory.getLogger(PoolAuthenticationContextWithToken.class);

    private final ClientTokenCookieHandler tokenHandler;

    public PoolAuthenticationContextWithToken(ClientTokenCookieHandler tokenHandler) {
        this.tokenHandler = tokenHandler;
    }

    @Override
    boolean prepareRequest(URI uri, ClientRequest request, AuthenticationConfiguration authenticationConfiguration) {
        // The parent's preparation runs first and its result is returned unchanged; the cookie is
        // added whether that result is true or false.
        boolean prepared = super.prepareRequest(uri, request, authenticationConfiguration);
        addTokenCookie(request);
        return prepared;
    }

    private void addTokenCookie(ClientRequest request) {
        log.trace("Adding cookie with name {} to the request", ClientTokenCookieHandler.TOKEN_COOKIE);
        // The token is fetched from the handler for each request rather than held here. Undertow's
        // add appends a value, so a Cookie header set earlier is kept alongside it.
        request.getRequestHeaders().add(Headers.COOKIE, ClientTokenCookieHandler.TOKEN_COOKIE + "=" + tokenHandler.getToken());
    }

}
