package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Pharos pull-print web server: a small server on localhost that answers
 * the page request on the DALP's URL (port 0 takes a free port).
 */
public class PullPrintServer {
    private final HttpServer server;
    private final String path;

    public PullPrintServer(final String baseUrl) throws IOException {
        URL url = new URL(baseUrl);
        path = url.getPath();
        server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(path, exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] page = ("<html><body>Pull print jobs for " + (query == null ? "nobody" : query.replace("<", "&lt;"))
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
    }

    /** The URL that the server answers on */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
