package org.wildfly.httpclient.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.undertow.Undertow;
import io.undertow.client.ClientRequest;
import io.undertow.util.Headers;
import io.undertow.util.Methods;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.wildfly.httpclient.token.ClientTokenCookieHandler;

/**
 * Checks that installing a token cookie handler puts a WildflyHttpContextWithToken in place and
 * that each request reads the token afresh. A local Undertow server records the Cookie header it
 * receives, and changing the token between two requests must change the recorded cookie.
 */
public class ReplaceWildflyHttpContextManagerTest {

    /**
     * Filled by the server's handler and by the failure callback, and drained by the test thread.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    private String token = "first";

    @Test
    public void everyRequestCarriesTheCurrentToken() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the listener below.
        Undertow server = Undertow.builder().addHttpListener(0, "127.0.0.1")
                .setHandler(exchange -> received.add(String.valueOf(exchange.getRequestHeaders().getFirst(Headers.COOKIE))))
                .build();
        server.start();
        try {
            ReplaceWildflyHttpContextManager.perform(new ClientTokenCookieHandler() {
                @Override
                public String getToken() {
                    return token;
                }

                @Override
                public void reloadToken() {
                }
            });
            assertTrue(WildflyHttpContext.getCurrent() instanceof WildflyHttpContextWithToken);
            InetSocketAddress address = (InetSocketAddress) server.getListenerInfo().get(0).getAddress();
            URI uri = new URI("http://127.0.0.1:" + address.getPort());

            assertEquals("client-token=first", send(uri));
            // No reload is called, so the next request must still read this new value through
            // getToken.
            token = "second";
            assertEquals("client-token=second", send(uri));
        } finally {
            server.stop();
        }
    }

    private String send(URI uri) throws InterruptedException {
        WildflyHttpContext.getCurrent().getTargetContext(uri).sendRequest(new ClientRequest().setMethod(Methods.GET).setPath("/"),
                null, null, null, null, failure -> received.add(failure.toString()), null, null);
        return received.poll(10, TimeUnit.SECONDS);
    }
}
