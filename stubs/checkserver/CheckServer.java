// Stand-in for the app's purchase check server (WebService.url, path /check_iap/check_token):
// answers every GET of that path with 200 and {"data":1}, a refusal, since the app treats
// data == 0 as a confirmed purchase. Run with: java stubs/checkserver/CheckServer.java [port]
package checkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CheckServer {
    public static final String PATH = "/check_iap/check_token";
    public static final String REFUSAL_BODY = "{\"data\":1}";

    /** Raw query string of the last request to PATH (null if it had none or none came yet). */
    public static volatile String lastQuery;

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port; read it back with
     * getAddress().getPort()). Stop it with stop(0).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // The context matches by prefix; only the exact path is answered.
                    if (!PATH.equals(exchange.getRequestURI().getPath())) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                        exchange.sendResponseHeaders(405, -1);
                        return;
                    }
                    lastQuery = exchange.getRequestURI().getRawQuery();
                    byte[] body = REFUSAL_BODY.getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3001;
        HttpServer server = start(port);
        System.out.println("CheckServer listening on http://127.0.0.1:"
                + server.getAddress().getPort() + PATH);
    }
}
