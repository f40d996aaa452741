// Stand-in for a Discord webhook: an HTTP server on 127.0.0.1 that prints each request's path and
// body on one line and answers 204. It keeps nothing and posts nothing anywhere.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StandInWebhook {
    private StandInWebhook() {
    }

    /** Argument: the port to listen on. */
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            // This is always 204, while Discord answers 200 with the message when ?wait=true is
            // set.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
