// Stand-in for Firebase Cloud Messaging's send service, which can't be had here. It issues push
// tokens (POST /token), takes sends in FCM's HTTP form {"to": token, "data": {...}} to tokens it
// issued (POST /fcm/send) and refuses others, and hands each token's queued messages to whoever
// plays Google Play services' part (GET /messages?token=...), who starts the app's messaging
// service with them.
// Run: java stubs/server/standin/FcmServer.java [port]   (default 8081, on 127.0.0.1)
// Then point the app at http://127.0.0.1:<port>/fcm/send with the setting prefFcmUrl.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FcmServer {
    private static final Pattern TO = Pattern.compile("\"to\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, List<String>> queues = new HashMap<>(); // token -> posted messages

    public FcmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token", this::token);
        server.createContext("/fcm/send", this::send);
        server.createContext("/messages", this::messages);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            queues.put(token, new ArrayList<>());
        }
        System.out.println("FcmServer: issued " + token);
        reply(exchange, 200, token);
    }

    private void send(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = TO.matcher(body);
        String to = matcher.find() ? matcher.group(1) : "";
        boolean known;
        synchronized (this) {
            List<String> queue = queues.get(to);
            known = queue != null;
            if (known)
                queue.add(body);
        }
        System.out.println("FcmServer: send to " + to + (known ? "" : " refused") + ": " + body);
        reply(exchange, 200, known ? "{\"success\":1,\"failure\":0}"
                : "{\"success\":0,\"failure\":1,\"results\":[{\"error\":\"NotRegistered\"}]}");
    }

    /**
     * The token's queued messages as a JSON array, oldest first; they are handed over once.
     */
    private void messages(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String token = (query != null && query.startsWith("token=")) ? query.substring(6) : "";
        List<String> messages;
        synchronized (this) {
            List<String> queue = queues.get(token);
            messages = queue == null ? new ArrayList<>() : new ArrayList<>(queue);
            if (queue != null)
                queue.clear();
        }
        reply(exchange, 200, "[" + String.join(",", messages) + "]");
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        FcmServer server = new FcmServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("FcmServer: http://127.0.0.1:" + server.port() + "/fcm/send");
    }
}
