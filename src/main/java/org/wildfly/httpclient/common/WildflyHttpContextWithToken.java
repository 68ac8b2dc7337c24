/*
 * Wraps an existing WildflyHttpContext and routes target lookups to it. The Field lookup is done
 * once, in the constructor, and the resulting consumer runs on each getTargetContext call after
 * the delegate has answered. Every pool it touches gets the same
 * PoolAuthenticationContextWithToken instance, which is built from the one handler.
 */
package org.wildfly.httpclient.common;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wildfly.httpclient.token.ClientTokenCookieHandler;

public class WildflyHttpContextWithToken extends WildflyHttpContext {

    private static final Logger log = LoggerFactory.getLogger(WildflyHttpContextWithToken.class);

    private final WildflyHttpContext delegate;

    private final PoolAuthenticationContextWithToken poolAuthenticationContextWithToken;

    private final Consumer<HttpConnectionPool> poolTransform;

    /*
     * Delegates to the configured context and, through reflection, replaces the
     * authentication context of each connection pool it hands out, so that every
     * request carries the token cookie.
     */

    WildflyHttpContextWithToken(WildflyHttpContext context, ClientTokenCookieHandler tokenHandler) throws CannotReplaceWildflyHttpContextException {
        // The superclass is built with null, zero and false arguments; only getTargetContext is
        // overridden to use the delegate, so other inherited methods see those values.
        super(null, 0, 0, 0L, false, null, null, false);
        this.delegate = context;
        this.poolAuthenticationContextWithToken = new PoolAuthenticationContextWithToken(tokenHandler);
        // A missing poolAuthenticationContext field is reported here, at construction, rather than
        // on the first request.
        this.poolTransform = getPoolTransformWithReflection();
    }

    private Consumer<HttpConnectionPool> getPoolTransformWithReflection() throws CannotReplaceWildflyHttpContextException {
        try {
            Field contextField = HttpConnectionPool.class.getDeclaredField("poolAuthenticationContext");
            contextField.setAccessible(true);
            return pool -> {
                try {
                    // This runs on every lookup, so a pool already set is overwritten again with
                    // the same instance. On failure the error is only logged, and the request goes
                    // ahead with the pool's existing context.
                    contextField.set(pool, poolAuthenticationContextWithToken);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    log.error("Cannot replace pool authentication context in Wildfly http client", e);
                }
            };
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException e) {
            throw new CannotReplaceWildflyHttpContextException(e);
        }
    }

    @Override
    public HttpTargetContext getTargetContext(URI uri) {
        HttpTargetContext context = delegate.getTargetContext(uri);
        // The pool is changed before the context is returned, so requests made through it add the
        // cookie.
        this.poolTransform.accept(context.getConnectionPool());
        return context;
    }
}
