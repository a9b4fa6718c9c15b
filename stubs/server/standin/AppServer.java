// Stand-in for the app's own server (request.php), which can't be had here. It keeps the accounts
// it registers (ID, password, push token) in memory and answers register, update and call in the
// reply form that Networking reads: one skipped character, the separator, then the fields.
// Run: java stubs/server/standin/AppServer.java [port]   (default 8080, on 127.0.0.1)
// Then point the app at http://127.0.0.1:<port>/request.php with the setting prefServerUrl.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
    static final String DELIMITER = "\r";

    private final HttpServer server;
    private final Map<String, String[]> accounts = new HashMap<>(); // id -> {password, token}

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/request.php", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String reply = answer(form.getOrDefault("v", ""), form.getOrDefault("d", ""), form.getOrDefault("vc", ""));
        String[] d = form.getOrDefault("d", "").split(DELIMITER, -1);
        System.out.println("AppServer: command=" + (d.length > 1 ? d[1] : "") + " id=" + (d.length > 2 ? d[2] : "") + " -> " + reply);

        byte[] body = ("<html><body>R," + reply + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * d is "D", command, id, password, then the token (register, update) or the called ID (call).
     */
    synchronized String answer(String version, String data, String verifyCode) {
        if (!version.equals("1"))
            return "Error,UpdateYourApp";
        String[] d = data.split(DELIMITER, -1);
        if (d.length < 5 || !d[0].equals("D"))
            return "Error,Error";
        String command = d[1], id = d[2], pwd = d[3], value = d[4];
        if (!verifyCode.equals(verifyCode(id)))
            return "Error,Error";

        String[] account = accounts.get(id);
        boolean owner = account != null && account[0].equals(pwd);
        switch (command) {
            case "register":
                if (id.isEmpty() || pwd.isEmpty() || value.isEmpty())
                    return "Error,RegisterFail";
                if (account != null && !owner)
                    return "Error,AlreadyRegistered";
                accounts.put(id, new String[] {pwd, value});
                return "Success," + value;
            case "update":
                if (!owner)
                    return "Error,UpdateFail";
                if (value.isEmpty())
                    return "Error,UpdateTokenFail";
                account[1] = value;
                return "Success," + value;
            case "call":
                if (!owner)
                    return "Error,UnknownCallingParty";
                String[] called = accounts.get(value);
                if (called == null)
                    return "Error,UnknownCalledParty";
                return "Success," + called[1];
            default:
                return "Error,UnknownCommand";
        }
    }

    /**
     * A third of the sum of the low bytes of the ID's characters, as the app works it out.
     */
    public static String verifyCode(String id) {
        int sum = 0;
        for (char c : id.toCharArray())
            sum += c & 0xff;
        return String.valueOf(sum / 3);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppServer: http://127.0.0.1:" + server.port() + "/request.php");
    }
}
