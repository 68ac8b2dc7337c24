// The library's one short example: a client that hands its tokens to Security, then calls a server
// through wildfly-http-client. Usage: TokenCookieExample <server URL> <token> [<token> ...]
import io.undertow.client.ClientRequest;
import io.undertow.util.Methods;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.wildfly.httpclient.common.ContentType;
import org.wildfly.httpclient.common.ReplaceWildflyHttpContextManager;
import org.wildfly.httpclient.common.WildflyHttpContext;
import org.wildfly.httpclient.token.ClientTokenCookieHandler;
import org.wildfly.httpclient.token.UnableToRetrieveTokenException;

/**
 * Runs a command-line client that installs a token cookie handler fed from the command-line
 * tokens, then sends one GET to the server root per token and prints each plain-text reply. The
 * handler's token field holds the current token, and the main loop advances it through reloadToken
 * before every request after the first, so request n carries token n.
 */
public class TokenCookieExample {

    public static void main(String[] args) throws Exception {
        URI uri = new URI(args[0]);
        Iterator<String> tokens = Arrays.asList(args).subList(1, args.length).iterator();
        ClientTokenCookieHandler handler = new ClientTokenCookieHandler() {
            // Takes the first token when the handler is built, so at least one token argument is
            // required.
            private String token = tokens.next();

            @Override
            public String getToken() {
                return token;
            }

            @Override
            public void reloadToken() throws UnableToRetrieveTokenException {
                if (!tokens.hasNext()) {
                    throw new UnableToRetrieveTokenException("no more tokens");
                }
                token = tokens.next();
            }
        };
        ReplaceWildflyHttpContextManager.perform(handler);
        // With arguments URL a b, the first pass sends a, and the second reloads to b before
        // sending, so reloadToken never runs out of tokens here.
        for (int i = 1; i < args.length; i++) {
            if (i > 1) {
                handler.reloadToken();
            }
            CompletableFuture<String> answer = new CompletableFuture<>();
            WildflyHttpContext.getCurrent().getTargetContext(uri).sendRequest(new ClientRequest().setMethod(Methods.GET).setPath("/"),
                    null, null, null, (in, response, done) -> {
                        // Closes done whether reading the body succeeds or fails.
                        try (done) {
                            answer.complete(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        } catch (IOException e) {
                            answer.completeExceptionally(e);
                        }
                    }, answer::completeExceptionally, new ContentType("text/plain", 1), null);
            // Waits at most ten seconds; a transport failure passed to the failure callback
            // surfaces here as an ExecutionException.
            System.out.println("server answered: " + answer.get(10, TimeUnit.SECONDS));
        }
    }
}
