/*
 * BackendStub: a stand-in for the app's PHP backend, which can't be had.
 *
 * One small JDK-only HTTP server (com.sun.net.httpserver) for every address the app calls
 * (backend.example, mugshop.example, printshop.example, api.example, uploads.example). It is reached
 * as an HTTP proxy: clients set http.proxyHost=127.0.0.1 and http.proxyPort=<port>, so each request
 * arrives with its whole http://host/path?query URI and its Host header; it answers by host + path,
 * written from the app's callers. It does the real work on the data files shipped in
 * stubs/backend/data (tab-separated tables with a header line, plus plain placeholder images):
 * searches really filter, uploads are really stored, status changes really change the stored order.
 * At start the data folder (system property backend.data, default stubs/backend/data) is copied to
 * a temporary folder for the run; all writes go there. Anything else answers 404.
 *
 * Run alone: javac -d /tmp/bs stubs/backend/java/stubs/backend/BackendStub.java
 *            java -cp /tmp/bs stubs.backend.BackendStub [port]   (from the repo root; prints the port)
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class BackendStub {

    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Path dir;
    private final AtomicLong uploadCount = new AtomicLong();

    /** One answer: HTTP status, content type and body. */
    private record Reply(int status, String type, byte[] body) {
        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One part of a multipart body: its file name (null for a plain field) and its bytes. */
    private record Part(String filename, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8).replaceAll("[\t\r\n]", " ");
        }
    }

    private BackendStub(int port, Path dir) throws IOException {
        this.dir = dir;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Copies the data folder to a new temporary folder and serves it on 127.0.0.1:port (0 = any free port). */
    public static BackendStub start(int port) throws IOException {
        Path src = Paths.get(System.getProperty("backend.data", "stubs/backend/data")).toAbsolutePath();
        Path dir = Files.createTempDirectory("backendstub");
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = dir.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        BackendStub stub = new BackendStub(port, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::deleteRunFolder));
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        deleteRunFolder();
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.port());
        Thread.currentThread().join();
    }

    private synchronized void deleteRunFolder() {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = route(host.toLowerCase(Locale.ROOT) + uri.getPath(), uri.getQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (RuntimeException | IOException e) {
            reply = Reply.text(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        exchange.getResponseBody().write(reply.body());
        exchange.close();
    }

    /** Dispatches on host + path. */
    private Reply route(String where, String query, String contentType, byte[] body) throws IOException {
        boolean multipart = contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/");
        Map<String, String> form = multipart ? Map.of() : form(body);
        String search = form.getOrDefault("search", "");
        boolean apiUpload = "apicall=upload".equals(query);
        Matcher m;
        switch (where) {
            case "backend.example/app/affiliatelogin.php":
                return login(form, "affiliate");
            case "backend.example/app/selfservicelogin.php":
                return login(form, "selfservice");
            case "mugshop.example/mugimages/mugstore.php":
                return Reply.json(json(search(table("mugs.tsv"), search, "", "name"), "id", "name", "image"));
            case "mugshop.example/work/admin/checklatestversion/fetch.php":
                return Reply.json(json(search(table("versions.tsv"), search, "", "version"), "id", "version"));
            case "api.example/work/admin/mugaffiliaterate.php":
                return Reply.json(json(search(table("rates.tsv"), search, "", "salesquantity Payouteachmug"),
                        "id", "salesquantity", "Payouteachmug"));
            case "mugshop.example/site/mugimages/templatelist.php":
                return Reply.json(json(search(table("templates.tsv"), search, "category count", "name"),
                        "id", "name", "count", "category", "image"));
            case "mugshop.example/site/work/admin/library/fetch.php":
                return Reply.json(json(search(table("library.tsv"), search, "category", "library"), "id", "library"));
            case "mugshop.example/site/work/admin/library/post/Api.php":
                return apiUpload ? upload("library.tsv", "library", "library", Arrays.asList("category"), contentType, body)
                        : notFound();
            case "printshop.example/site/work/admin/statuschange.php":
                return changeStatus(form);
            default:
                break;
        }
        if ((m = match("mugshop\\.example/mugimages/images/([^/]+)", where)) != null) {
            return file("mugimages", m.group(1));
        }
        if ((m = match("mugshop\\.example/site/mugimages/(templateicon|templateimages)/([^/]+)", where)) != null) {
            return file(m.group(1), m.group(2));
        }
        if ((m = match("mugshop\\.example/site/work/admin/library/post/uploads/([^/]+)", where)) != null) {
            return file("library", m.group(1));
        }
        if ((m = match("mugshop\\.example/site/work/(\\w+)/postnewimage__PHP/Api\\.php", where)) != null
                && apiUpload && isFolder(m.group(1))) {
            return upload(orders(m.group(1)), "orders/" + m.group(1) + "/uploads", "template_image_url",
                    Arrays.asList("order_id", "order_date", "submitted_by", "status"), contentType, body);
        }
        if ((m = match("printshop\\.example/site/work/(\\w+)/fetchimage_PHP/fetch\\.php", where)) != null
                && isFolder(m.group(1))) {
            return Reply.json(json(search(table(orders(m.group(1))), search, "order_id submitted_by status", ""),
                    "id", "template_image_url", "order_id", "order_date", "submitted_by", "status"));
        }
        if ((m = match("uploads\\.example/work/(\\w+)/postnewimage__PHP/uploads/([^/]+)", where)) != null) {
            return file("orders/" + m.group(1) + "/uploads", m.group(2));
        }
        return notFound();
    }

    private static Matcher match(String regex, String where) {
        Matcher m = Pattern.compile(regex).matcher(where);
        return m.matches() ? m : null;
    }

    private static Reply notFound() {
        return Reply.text(404, "Not Found");
    }

    // ---------------------------------------------------------------- endpoints

    private Reply login(Map<String, String> form, String kind) throws IOException {
        String userId = form.getOrDefault("user_id", "");
        for (Map<String, String> user : table("users.tsv")) {
            if (user.get("user_id").equals(userId) && user.get("kind").equals(kind)) {
                return Reply.text(200, user.get("password").equals(form.get("password")) ? "Data Matched" : "Wrong password");
            }
        }
        return Reply.text(200, "No such user");
    }

    private synchronized Reply changeStatus(Map<String, String> form) throws IOException {
        String id = form.get("id");
        String status = form.get("status");
        if (!"update".equals(form.get("key")) || id == null || status == null) {
            return Reply.text(400, "Bad request");
        }
        String orders = orders("admin");
        List<Map<String, String>> rows = table(orders);
        for (Map<String, String> row : rows) {
            if (row.get("id").equals(id)) {
                row.put("status", status.replaceAll("[\t\r\n]", " "));
                writeTable(orders, rows);
                return Reply.json("{\"value\":\"1\",\"message\":\"Success\"}");
            }
        }
        return Reply.json("{\"value\":\"0\",\"message\":\"No such order\"}");
    }

    /**
     * Stores the file part named fileField under sub/ and adds a row to the table: a new id, the
     * stored file name in column fileField, and each of the other fields. Missing parts: HTTP 400.
     */
    private synchronized Reply upload(String tableName, String sub, String fileField, List<String> fields,
                                      String contentType, byte[] body) throws IOException {
        Map<String, Part> parts = multipart(contentType, body);
        if (parts == null || !parts.containsKey(fileField) || parts.get(fileField).filename() == null
                || parts.get(fileField).data().length == 0 || !parts.keySet().containsAll(fields)) {
            return Reply.text(400, "Bad request");
        }
        String stored = store(sub, parts.get(fileField));
        List<Map<String, String>> rows = table(tableName);
        Map<String, String> row = new HashMap<>();
        row.put("id", nextId(rows));
        row.put(fileField, stored);
        for (String field : fields) {
            row.put(field, parts.get(field).text());
        }
        rows.add(row);
        writeTable(tableName, rows);
        return Reply.json("{\"success\":true,\"message\":\"Uploaded\",\"file\":\"" + esc(stored) + "\"}");
    }

    /** Saves an uploaded file under a unique name (keeping its extension) and returns that name. */
    private String store(String sub, Part file) throws IOException {
        String ext = file.filename().matches(".*\\.\\w+$") ? file.filename().replaceAll(".*(\\.\\w+)$", "$1") : ".jpg";
        String name = "upload_" + System.currentTimeMillis() + "_" + uploadCount.incrementAndGet() + ext;
        Path folder = dir.resolve(sub);
        Files.createDirectories(folder);
        Files.write(folder.resolve(name), file.data());
        return name;
    }

    private Reply file(String sub, String name) throws IOException {
        Path p = dir.resolve(sub).resolve(name);
        if (!Files.isRegularFile(p)) {
            return notFound();
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(p));
    }

    // ---------------------------------------------------------------- tables

    private static String orders(String folder) {
        return "orders/" + folder + "/orders.tsv";
    }

    private boolean isFolder(String folder) {
        return Files.isRegularFile(dir.resolve(orders(folder)));
    }

    /** Reads a tab-separated table whose first line names the columns. */
    private synchronized List<Map<String, String>> table(String name) throws IOException {
        List<String> lines = Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private synchronized void writeTable(String name, List<Map<String, String>> rows) throws IOException {
        List<String> head = Arrays.asList(Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8).get(0).split("\t"));
        List<String> lines = new ArrayList<>();
        lines.add(String.join("\t", head));
        for (Map<String, String> row : rows) {
            lines.add(head.stream().map(row::get).collect(Collectors.joining("\t")));
        }
        Files.write(dir.resolve(name), lines, StandardCharsets.UTF_8);
    }

    private static String nextId(List<Map<String, String>> rows) {
        int max = 0;
        for (Map<String, String> row : rows) {
            max = Math.max(max, Integer.parseInt(row.get("id")));
        }
        return String.valueOf(max + 1);
    }

    /**
     * Keeps the rows where the search text equals (ignoring case) one of the exact columns or is
     * contained (ignoring case) in one of the "like" columns; an empty search keeps all rows.
     */
    private static List<Map<String, String>> search(List<Map<String, String>> rows, String q, String exact, String like) {
        if (q.isEmpty()) {
            return rows;
        }
        String lower = q.toLowerCase(Locale.ROOT);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows) {
            boolean hit = false;
            for (String col : exact.split(" ")) {
                hit |= !col.isEmpty() && row.get(col).equalsIgnoreCase(q);
            }
            for (String col : like.split(" ")) {
                hit |= !col.isEmpty() && row.get(col).toLowerCase(Locale.ROOT).contains(lower);
            }
            if (hit) {
                found.add(row);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- formats

    /** The rows as a JSON array of objects with the given columns; "id" is a number, the rest strings. */
    private static String json(List<Map<String, String>> rows, String... cols) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            sb.append(sb.length() > 1 ? ",{" : "{");
            for (int i = 0; i < cols.length; i++) {
                String v = row.get(cols[i]);
                sb.append(i > 0 ? "," : "").append('"').append(cols[i]).append("\":");
                sb.append(cols[i].equals("id") ? v : "\"" + esc(v) + "\"");
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Parses an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
        return form;
    }

    /** Parses a multipart/form-data body into its parts by name; null when it is not one. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        String type = contentType == null ? "" : contentType;
        Matcher b = BOUNDARY.matcher(type);
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !b.find()) {
            return null;
        }
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = PART_NAME.matcher(head);
            Matcher file = PART_FILENAME.matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null,
                        Arrays.copyOfRange(data, headEnd + 4, next)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
