// STAND-IN for the feedback web service that FeedbackActivity posts its form to. This is not the
// real service; it is a small local receiver written only from what FeedbackActivity sends (an
// application/x-www-form-urlencoded POST with the fields platform, device, email and message).
// It keeps and prints each submission and answers 200; it forwards nothing anywhere.
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Local HTTP receiver for feedback forms, on the loopback address, path {@value #PATH}. */
public class FeedbackServer {

    public static final int PORT = 8765;
    public static final String PATH = "/feedback";

    /** Every submission received in this process, in arrival order. */
    private static final List<Map<String, String>> RECEIVED = new ArrayList<Map<String, String>>();

    private final HttpServer server;

    private FeedbackServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a receiver on localhost:port. */
    public static FeedbackServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new FeedbackHandler());
        server.start();
        return new FeedbackServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    /** The submissions received so far; each maps field name to value. */
    public static synchronized List<Map<String, String>> received() {
        return new ArrayList<Map<String, String>>(RECEIVED);
    }

    private static synchronized void record(Map<String, String> fields) {
        RECEIVED.add(fields);
    }

    private static class FeedbackHandler implements HttpHandler {
        public void handle(HttpExchange exchange) throws IOException {
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                // HttpClient's UrlEncodedFormEntity encodes in ISO-8859-1 unless told otherwise.
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                Map<String, String> fields = new LinkedHashMap<String, String>();
                for (String pair : body.split("&")) {
                    String[] nameAndValue = pair.split("=", 2);
                    fields.put(URLDecoder.decode(nameAndValue[0], "ISO-8859-1"),
                            nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "ISO-8859-1") : "");
                }
                record(fields);
                System.out.println("Feedback received: " + fields);
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        }
    }

    /** Runs a receiver on {@link #PORT} (or the port given as the first argument) until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Feedback receiver listening on http://localhost:" + port + PATH);
    }
}
