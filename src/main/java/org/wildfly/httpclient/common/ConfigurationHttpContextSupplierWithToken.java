/*
 * Supplies one fixed context, the configured WildFly HTTP context wrapped so that it adds the
 * token cookie, and returns that same instance on every get call.
 */
package org.wildfly.httpclient.common;

import java.util.function.Supplier;

import org.wildfly.httpclient.token.ClientTokenCookieHandler;

public class ConfigurationHttpContextSupplierWithToken implements Supplier<WildflyHttpContext>{

    private final WildflyHttpContext context;

    public ConfigurationHttpContextSupplierWithToken(ClientTokenCookieHandler tokenHandler) throws CannotReplaceWildflyHttpContextException {
        // Wrapping in the constructor means a reflection failure reaches the caller here, not at
        // each get.
        context = new WildflyHttpContextWithToken(new ConfigurationHttpContextSupplier().get(), tokenHandler);
    }

    @Override
    public WildflyHttpContext get() {
        return context;
    }
}
