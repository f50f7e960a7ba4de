/*
 * Stand-in for Google Sheets and for the SMS gateway, which can't be reached here: one JDK
 * HttpsServer on this machine, on the port of GOOGLE_CLOUD_UNIVERSE_DOMAIN (localhost:<port>),
 * with the self-signed key that the clients trust (javax.net.ssl.trustStore).
 * - Sheets API v4: POST /v4/spreadsheets/{id}/values/{range}:append stores the body's "values"
 *   rows under the spreadsheet id; GET /v4/spreadsheets/{id}/values:batchGet answers each range
 *   with no values. It is also the licence server, and as such it always refuses.
 * - SMS gateway: GET /sms?... records the request's parameters (e.g. the mobile and the message).
 */
package standin;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();
    private final Map<String, List<List<Object>>> sheets = new LinkedHashMap<>();
    private final List<Map<String, String>> sms = new ArrayList<>();
    private final HttpsServer server;

    private StandInServer(int port) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v4/spreadsheets/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sheets(exchange);
            }
        });
        server.createContext("/sms", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (StandInServer.this) {
                    sms.add(query(exchange));
                }
                answer(exchange, 200, "OK");
            }
        });
        server.start();
    }

    /** Starts the stand-ins on the port named by GOOGLE_CLOUD_UNIVERSE_DOMAIN (localhost:<port>). */
    public static StandInServer start() throws Exception {
        return new StandInServer(port());
    }

    public static int port() {
        String domain = System.getenv("GOOGLE_CLOUD_UNIVERSE_DOMAIN");
        return Integer.parseInt(domain.substring(domain.indexOf(':') + 1));
    }

    public void stop() {
        server.stop(0);
    }

    /** The rows a spreadsheet holds, in the order they were appended. */
    public synchronized List<List<Object>> rows(String spreadsheetId) {
        List<List<Object>> rows = sheets.get(spreadsheetId);
        return rows == null ? new ArrayList<List<Object>>() : new ArrayList<>(rows);
    }

    /** The parameters of each SMS gateway request received, in order. */
    public synchronized List<Map<String, String>> sms() {
        return new ArrayList<>(sms);
    }

    private void sheets(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/v4/spreadsheets/".length()).split("/", 2);
        String id = path[0];
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("spreadsheetId", id);
        if (!id.isEmpty() && path.length > 1 && path[1].startsWith("values/") && path[1].endsWith(":append")
                && exchange.getRequestMethod().equals("POST")) {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            Map<?, ?> body = JSON.fromInputStream(in, StandardCharsets.UTF_8, Map.class);
            @SuppressWarnings("unchecked")
            List<List<Object>> values = (List<List<Object>>) body.get("values");
            int cells = 0;
            synchronized (this) {
                if (!sheets.containsKey(id)) {
                    sheets.put(id, new ArrayList<List<Object>>());
                }
                for (List<Object> row : values) {
                    sheets.get(id).add(new ArrayList<>(row));
                    cells += row.size();
                }
            }
            Map<String, Object> updates = new LinkedHashMap<>();
            updates.put("spreadsheetId", id);
            updates.put("updatedRange", path[1].substring("values/".length(), path[1].length() - ":append".length()));
            updates.put("updatedRows", values.size());
            updates.put("updatedCells", cells);
            response.put("updates", updates);
        } else if (!id.isEmpty() && path.length > 1 && path[1].equals("values:batchGet")) {
            // No range holds values: no licence row is ever served, so every licence check refuses
            List<Map<String, Object>> valueRanges = new ArrayList<>();
            String ranges = query(exchange).get("ranges");
            for (String range : ranges == null ? new String[0] : ranges.split("\n")) {
                Map<String, Object> valueRange = new LinkedHashMap<>();
                valueRange.put("range", range);
                valueRange.put("majorDimension", "ROWS");
                valueRanges.add(valueRange);
            }
            response.put("valueRanges", valueRanges);
        } else {
            answer(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
            return;
        }
        answer(exchange, 200, JSON.toString(response));
    }

    /** The query's parameters, decoded; a repeated name keeps its values joined by new lines. */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            String name = URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8);
            String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
            parameters.put(name, parameters.containsKey(name) ? parameters.get(name) + "\n" + value : value);
        }
        return parameters;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{")
                ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
