/*
 * Swaps WildflyHttpContext's static HTTP_CONTEXT_MANAGER field, through reflection, for a new
 * context manager whose global default supplier hands out the token-adding context. perform builds
 * the supplier before touching the field, so a failure in the wrapper's constructor leaves the
 * field as it was. Any reflection failure is rethrown as CannotReplaceWildflyHttpContextException.
 */
package org.wildfly.httpclient.common;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.wildfly.common.context.ContextManager;
import org.wildfly.httpclient.token.ClientTokenCookieHandler;

public class ReplaceWildflyHttpContextManager {

    private static final String HTTP_CONTEXT_MANAGER = "HTTP_CONTEXT_MANAGER";

    private ReplaceWildflyHttpContextManager() {
    }

    public static void perform(ClientTokenCookieHandler tokenHandler) throws CannotReplaceWildflyHttpContextException {
        ConfigurationHttpContextSupplierWithToken supplier = new ConfigurationHttpContextSupplierWithToken(tokenHandler);
        ContextManager<WildflyHttpContext> newContextManager = AccessController.doPrivileged(
                (PrivilegedAction<ContextManager<WildflyHttpContext>>) () -> {
                    ContextManager<WildflyHttpContext> contextManager = new ContextManager<>(WildflyHttpContext.class, "jboss-ejb-http-client.http-context");
                    // The lambda returns the supplier object itself, so the manager's default
                    // supplier yields the one wrapped context built above.
                    contextManager.setGlobalDefaultSupplierIfNotSet(() -> supplier);
                    return contextManager;
                });
        Field contextField = null;
        try {
            contextField = WildflyHttpContext.class.getDeclaredField(HTTP_CONTEXT_MANAGER);
            contextField.setAccessible(true);
            // The target is null because the field is static.
            contextField.set(null, newContextManager);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            throw new CannotReplaceWildflyHttpContextException(e);
        } finally {
            if (contextField != null) {
                // Accessibility is reset in finally, so it happens on failure as well as on
                // success.
                contextField.setAccessible(false);
            }
        }
    }

}
