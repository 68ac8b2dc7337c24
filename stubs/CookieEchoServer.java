// Stand-in for the WildFly server, which is a whole host program and is not rebuilt here: an Undertow
// server on 127.0.0.1 that answers each request with the Cookie header it received, and prints it.
import io.undertow.Undertow;
import io.undertow.util.Headers;

public class CookieEchoServer {

    public static void main(String[] args) {
        Undertow.builder().addHttpListener(Integer.parseInt(args[0]), "127.0.0.1").setHandler(exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst(Headers.COOKIE);
            System.out.println("received Cookie: " + cookie);
            exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "text/plain;version=1");
            exchange.getResponseSender().send(String.valueOf(cookie));
        }).build().start();
    }
}
