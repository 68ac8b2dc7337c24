/*
 * Supplies the token sent in the cookie and reloads it, reporting failure through a checked
 * exception.
 */
package org.wildfly.httpclient.token;

public interface ClientTokenCookieHandler {

    String TOKEN_COOKIE = "client-token";

    String getToken();

    void reloadToken() throws UnableToRetrieveTokenException;

}
