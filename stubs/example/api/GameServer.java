// Stand-in for the game's server at https://api.example/channel/google/ (not rebuilt here): a local
// HTTP server that checks purchases against the billing stand-in's store and keeps error reports.
// start() also routes https://api.example/... to it over http; any other https host is unknown here.
package example.api;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    private static final String PORT_PROPERTY = "example.api.port";
    private static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, String>> errors = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean verifying = true;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        requests.clear();
        errors.clear();
        verifying = true;
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/channel/google/pay", GameServer::pay);
        server.createContext("/channel/google/record", GameServer::record);
        server.start();
        boolean first = System.getProperty(PORT_PROPERTY) == null;
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        if (first) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        }
    }

    public static List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    public static List<Map<String, String>> errors() {
        return new ArrayList<>(errors);
    }

    public static void setVerifying(boolean on) {
        verifying = on;
    }

    private static void pay(HttpExchange exchange) throws IOException {
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        requests.add(p);
        String reply;
        try {
            JSONObject receipt = BillingClient.receipt(p.get("purchaseToken"), p.get("productId"));
            if (p.get("gameOrderId") == null || p.get("gameOrderId").isEmpty()) {
                reply = new JSONObject().put("pay", "0").put("msg", "no game order " + p.get("gameOrderId")).toString();
            } else if (verifying && receipt != null) {
                reply = receipt.put("ret", "1").toString();
            } else {
                reply = new JSONObject().put("ret", "0").put("purchaseToken", p.get("purchaseToken")).toString();
            }
        } catch (Exception e) {
            reply = "{\"ret\":\"0\",\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        answer(exchange, reply);
    }

    private static void record(HttpExchange exchange) throws IOException {
        errors.add(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        answer(exchange, "{\"ret\":\"1\"}");
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends https://api.example/... to the local server over http; no other https host is reachable. */
    private static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, null);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            if (!"api.example".equals(url.getHost())) {
                throw new UnknownHostException(url.getHost());
            }
            URL local = new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT_PROPERTY)), url.getFile());
            return proxy == null ? local.openConnection() : local.openConnection(proxy);
        }
    }
}
