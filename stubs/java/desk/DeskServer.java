/*
 * Stand-in for the support desk server that Mobihelp's requests go to (not to be had here): a
 * small HTTP server on loopback with only the requests the app makes, GET and POST /api/tickets
 * for one app. The desk's admin can suspend the account or delete the app; the desk then refuses
 * the app's requests as the real one does.
 */
package desk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeskServer {

    private final HttpServer server;
    private final String appId;
    private final String appSecret;
    private final List<Map<String, String>> tickets = new ArrayList<Map<String, String>>();
    private volatile String refusal;

    public DeskServer(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/tickets", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The desk's address, the setting the app is pointed at. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void suspendAccount() {
        refusal = "account_suspended";
    }

    public void deleteApp() {
        refusal = "app_deleted";
    }

    public synchronized List<String> ticketDescriptions() {
        List<String> descriptions = new ArrayList<String>();
        for (Map<String, String> ticket : tickets) {
            descriptions.add(ticket.get("description"));
        }
        return descriptions;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String secret = exchange.getRequestHeaders().getFirst("X-App-Secret");
        if (!appId.equals(query.get("app_id")) || !appSecret.equals(secret)) {
            send(exchange, 403, "{\"error\":\"invalid_app_credentials\"}");
        } else if (refusal != null) {
            send(exchange, 403, "{\"error\":\"" + refusal + "\"}");
        } else if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> ticket = form(read(exchange.getRequestBody()));
            ticket.put("id", String.valueOf(1000 + tickets.size() + 1));
            tickets.add(ticket);
            send(exchange, 201, "{\"id\":\"" + ticket.get("id") + "\"}");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            StringBuilder list = new StringBuilder("[");
            for (Map<String, String> ticket : tickets) {
                list.append(list.length() > 1 ? "," : "").append("{\"id\":\"").append(ticket.get("id"))
                        .append("\",\"description\":\"").append(json(ticket.get("description")))
                        .append("\",\"created\":").append(Long.parseLong(ticket.get("created"))).append("}");
            }
            send(exchange, 200, list.append("]").toString());
        } else {
            send(exchange, 405, "{\"error\":\"method_not_allowed\"}");
        }
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] field = pair.split("=", 2);
                fields.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static String json(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
