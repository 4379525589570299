/*
 * Stand-in for the app's web service (its PHP endpoints), which cannot be had. A small working
 * replacement on the JDK's HTTP server at localhost:8089: each table is a tab-separated file under
 * stubs/server/data (first line the column names); get… endpoints answer the rows whose columns equal
 * the request's parameters, add… endpoints store a row in memory, and /img/NAME serves the pictures and
 * the video in stubs/server/img.
 * Run alone with: java stubs/server/LapoServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LapoServer {
    public static final int PORT = 8089;
    static final Path DIR = Paths.get("stubs", "server");
    static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    static final Map<String, String[]> columns = new HashMap<>();
    static final Map<String, Endpoint> endpoints = new HashMap<>();
    static HttpServer server;

    /** A get… endpoint filters its table; an add… endpoint (required != null) stores a row in it. */
    static class Endpoint {
        String table;
        Map<String, String> aliases = new HashMap<>();
        String[] required;

        /** Each alias reads "param=column": the request's param stands for that column. */
        Endpoint alias(String... aliases) {
            for (String alias : aliases) {
                this.aliases.put(alias.split("=")[0], alias.split("=")[1]);
            }
            return this;
        }
    }

    static {
        get("getadvertisements.php", "advertisements");
        get("getcategory.php", "category", "id=parent");
        get("getbusinessdetails.php", "businessdetails");
        get("getemergencynumbers.php", "emergencynumbers");
        get("getmedicaldetails.php", "medicaldetails");
        get("getvehicles.php", "vehicles");
        get("getshopping.php", "shopping");
        get("gethospitals.php", "hospitals");
        get("getjobs.php", "jobs");
        get("getnews.php", "news");
        get("getnewsimagesvideos.php", "newsimagesvideos");
        get("getmla.php", "mla");
        get("getmlanews.php", "mlanews");
        get("getmladailyprograms.php", "mladailyprograms");
        get("getmladevelop.php", "mladevelop");
        get("getmlagalleryimage.php", "mlagalleryimage");
        get("getmlagalleryvideos.php", "mlagalleryvideos");
        get("gethistory.php", "history");
        get("get_mission.php", "mission");
        get("gethealthtips.php", "healthtips");
        get("get_vision.php", "vision");
        get("getkitchendetails.php", "kitchendetails");
        get("getbgrouplist.php", "donors");
        get("getbloodquote.php", "bloodquotes");
        get("getbusplacesfrom.php", "busplacesfrom");
        get("getbusplacesto.php", "busplacesto");
        get("getbustiming.php", "bustiming");
        get("gettrainplaces.php", "trainplaces");
        get("gettraintime.php", "traintime");
        get("getfeedbacks.php", "feedbacks");
        add("userlogin1.php", "users", "name", "mobile");
        add("addfeedbacks.php", "feedbacks", "fuser=feedback_username", "fcontent=feedback_content")
                .alias("status=feedback_status");
        add("adddonors.php", "donors", "dname", "dphone", "dplace", "bgroup", "appid");
        add("addmlaappointments.php", "mlaappointments", "applace", "appurpose", "apname", "apcontact", "mlaid");
        add("addmlasuggestions.php", "mlasuggestions", "sname", "smobile", "splace", "sdesc", "mlaid");
    }

    /** Registers a get… endpoint; each alias reads "param=column". */
    static Endpoint get(String path, String table, String... aliases) {
        Endpoint e = new Endpoint();
        e.table = table;
        endpoints.put(path, e);
        return e.alias(aliases);
    }

    /** Registers an add… endpoint whose required fields (each "param" or "param=column") must not be empty. */
    static Endpoint add(String path, String table, String... required) {
        Endpoint e = get(path, table);
        e.required = new String[required.length];
        for (int i = 0; i < required.length; i++) {
            e.required[i] = required[i].split("=")[0];
            if (required[i].contains("=")) {
                e.alias(required[i]);
            }
        }
        return e;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in web service on http://localhost:" + PORT + "/");
    }

    /** Starts the server once (later calls do nothing). */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try (var files = Files.newDirectoryStream(DIR.resolve("data"), "*.tsv")) {
            for (Path file : files) {
                List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
                String[] names = lines.get(0).split("\t", -1);
                List<Map<String, String>> rows = new ArrayList<>();
                for (String line : lines.subList(1, lines.size())) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    String[] cells = line.split("\t", -1);
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < names.length; i++) {
                        row.put(names[i], i < cells.length ? cells[i] : "");
                    }
                    rows.add(row);
                }
                String table = file.getFileName().toString().replace(".tsv", "");
                tables.put(table, rows);
                columns.put(table, names);
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", LapoServer::handle);
        server.start();
    }

    /** The rows of a table as they stand now, stored ones included. */
    public static synchronized List<Map<String, String>> rows(String table) {
        return new ArrayList<>(tables.get(table));
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath().substring(1);
        if (path.startsWith("img/")) {
            Path file = DIR.resolve("img").resolve(Paths.get(path.substring(4)).getFileName());
            if (Files.isRegularFile(file)) {
                send(exchange, 200, file.toString().endsWith(".mp4") ? "video/mp4" : "image/png", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        // Query strings and form bodies are both decoded as a PHP service decodes them ('+' is a space).
        parse(uri.getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Endpoint endpoint = endpoints.get(path);
        String answer;
        if (endpoint == null) {
            answer = "{\"success\":0,\"message\":\"Unknown endpoint\"}";
        } else if (endpoint.required != null) {
            answer = store(endpoint, params);
        } else {
            answer = find(endpoint, params);
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    static synchronized String find(Endpoint endpoint, Map<String, String> params) {
        StringBuilder data = new StringBuilder();
        for (Map<String, String> row : tables.get(endpoint.table)) {
            boolean match = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                String column = endpoint.aliases.getOrDefault(param.getKey(), param.getKey());
                if (row.containsKey(column) && !row.get(column).equals(param.getValue())) {
                    match = false;
                }
            }
            if (match) {
                data.append(data.length() == 0 ? "" : ",").append(json(row));
            }
        }
        if (data.length() == 0) {
            return "{\"success\":0,\"message\":\"No data found\"}";
        }
        return "{\"success\":1,\"data\":[" + data + "]}";
    }

    static synchronized String store(Endpoint endpoint, Map<String, String> params) {
        for (String field : endpoint.required) {
            if (params.getOrDefault(field, "").trim().isEmpty()) {
                return "{\"success\":0,\"message\":\"" + field + " is required\"}";
            }
        }
        List<Map<String, String>> rows = tables.get(endpoint.table);
        Map<String, String> row = new LinkedHashMap<>();
        for (String column : columns.get(endpoint.table)) {
            row.put(column, "");
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            String column = endpoint.aliases.getOrDefault(param.getKey(), param.getKey());
            if (row.containsKey(column)) {
                row.put(column, param.getValue());
            }
        }
        // The first column is the row's id; a date column left empty gets today's date.
        String id = row.keySet().iterator().next();
        int next = 1;
        for (Map<String, String> other : rows) {
            next = Math.max(next, Integer.parseInt(other.get(id)) + 1);
        }
        row.put(id, String.valueOf(next));
        for (String column : row.keySet()) {
            if (column.endsWith("date") && row.get(column).isEmpty()) {
                row.put(column, LocalDate.now().toString());
            }
        }
        rows.add(row);
        return "{\"success\":1,\"message\":\"Saved\"}";
    }

    static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static String json(Map<String, String> row) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> cell : row.entrySet()) {
            out.append(out.length() == 1 ? "" : ",").append(quote(cell.getKey())).append(':').append(quote(cell.getValue()));
        }
        return out.append('}').toString();
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
