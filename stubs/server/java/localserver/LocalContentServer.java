/*
 * Stand-in for the app's outside servers (the content CDN, the share-link service, the survey
 * service and the feedback post), which can't be reached here. It runs in-process on a free
 * localhost port with the JDK's HTTP server; the app is pointed at it with the system property
 * "app.server.url" (see App). It serves files, zips template sources on the fly, and answers the
 * share, survey and feedback posts from what was posted to it; nothing is fixed in advance.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Routes:
 * <ul>
 * <li>POST /mockup/api/design/file/upload (multipart: "info" JSON + "file" zip): stores the share
 * and answers {resultCode:100, data:{shareLink, shareKey}};</li>
 * <li>POST /mockup/api/design/q ({"shareKey"}): answers the stored share's ShareInfo;</li>
 * <li>GET /mockup/api/design/file/&lt;key&gt;.zip and .../&lt;key&gt;/&lt;entry&gt;: the uploaded zip
 * and a file inside it;</li>
 * <li>POST /ans/check, /ans/send, /ans/oc/m: the survey service;</li>
 * <li>POST /feedback...: stores the posted feedback; one with no content is refused;</li>
 * <li>GET /&lt;cdn name&gt;/&lt;path&gt;: the CDN. A ".zip" whose name is a directory under the
 * content dir is zipped from it; otherwise the file is taken from the content dir, then from the
 * app's assets. gzy/*.json and cdn2_test.json that exist nowhere answer {} (no versions, no other
 * address, no survey). Query strings (?v=) are ignored.</li>
 * </ul>
 */
public final class LocalContentServer {

    private static final String SHARE_PREFIX = "/mockup/api/design/";

    private final File assetsDir;
    private final File contentDir;
    private final Gson gson = new Gson();
    private final Map<String, SharedDesign> shares = new ConcurrentHashMap<>();
    private final Map<String, List<String>> posted = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private static final class SharedDesign {
        JsonObject info;
        byte[] zip;
    }

    /**
     * assetsDir is the app's src/main/assets; contentDir holds the sources that only the server
     * has (template and logo packages, survey JSON).
     */
    public LocalContentServer(File assetsDir, File contentDir) {
        this.assetsDir = assetsDir;
        this.contentDir = contentDir;
    }

    /**
     * Starts on a free port with the repository's directories, found from the working directory
     * (the repository root under Maven).
     */
    public static LocalContentServer start() throws IOException {
        File root = new File(System.getProperty("user.dir"));
        LocalContentServer server = new LocalContentServer(new File(root, "src/main/assets"), new File(root, "stubs/server/content"));
        server.start(0);
        return server;
    }

    /**
     * Binds to 127.0.0.1 on the given port; 0 picks a free one.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * "http://127.0.0.1:&lt;port&gt;/", the value for the app's "app.server.url" property.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Bodies posted to a path, e.g. "/ans/send" or "/feedback", oldest first.
     */
    public List<String> getPosted(String path) {
        List<String> list = posted.get(path);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] body = readAll(exchange.getRequestBody());
                handlePost(exchange, path, body);
            } else {
                handleGet(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void handlePost(HttpExchange exchange, String path, byte[] body) throws IOException {
        if (path.equals(SHARE_PREFIX + "file/upload")) {
            sendJson(exchange, upload(exchange, body));
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        posted.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(text);
        if (path.equals(SHARE_PREFIX + "q")) {
            sendJson(exchange, lookUp(exchange, text));
        } else if (path.equals("/ans/check")) {
            sendJson(exchange, checkSurvey(text));
        } else if (path.equals("/ans/send")) {
            sendJson(exchange, sendAnswers(text));
        } else if (path.equals("/ans/oc/m")) {
            int sid = JsonParser.parseString(text).getAsJsonObject().get("sid").getAsInt();
            sendJson(exchange, result(findSurvey(sid) != null ? 100 : 101, null));
        } else if (path.startsWith("/feedback")) {
            sendJson(exchange, feedback(text));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void handleGet(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith(SHARE_PREFIX + "file/")) {
            serveShared(exchange, path.substring((SHARE_PREFIX + "file/").length()));
            return;
        }
        if (path.startsWith("/share/")) {
            String key = path.substring("/share/".length());
            send(exchange, shares.containsKey(key) ? 200 : 404, "text/plain; charset=utf-8",
                    ("mockup_design_shareid:" + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // "/<cdn name>/<relative path>"
        int slash = path.indexOf('/', 1);
        if (slash < 0) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String relative = path.substring(slash + 1);
        if (relative.contains("..")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if (relative.endsWith(".zip")) {
            File dir = new File(contentDir, relative.substring(0, relative.length() - 4));
            if (dir.isDirectory()) {
                send(exchange, 200, "application/zip", zipDirectory(dir));
                return;
            }
        }
        for (File base : Arrays.asList(contentDir, assetsDir)) {
            File file = new File(base, relative);
            if (file.isFile()) {
                send(exchange, 200, contentType(relative), Files.readAllBytes(file.toPath()));
                return;
            }
        }
        if ((relative.startsWith("gzy/") && relative.endsWith(".json")) || relative.equals("cdn2_test.json")) {
            sendJson(exchange, new JsonObject());
            return;
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    // ---- share service

    private JsonObject upload(HttpExchange exchange, byte[] body) {
        Map<String, byte[]> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] info = parts.get("info");
        byte[] zip = parts.get("file");
        if (info == null || zip == null || zip.length == 0) {
            return result(101, "info and file are required");
        }
        SharedDesign design = new SharedDesign();
        design.info = JsonParser.parseString(new String(info, StandardCharsets.UTF_8)).getAsJsonObject();
        design.zip = zip;
        // An upload that names an existing key updates that share; otherwise a new key is made.
        String key = stringOf(design.info, "shareKey");
        if (key == null || key.isEmpty()) {
            key = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        }
        shares.put(key, design);
        posted.computeIfAbsent(SHARE_PREFIX + "file/upload", k -> Collections.synchronizedList(new ArrayList<>()))
                .add(design.info.toString());
        JsonObject data = new JsonObject();
        data.addProperty("shareLink", baseUrl(exchange) + "share/" + key);
        data.addProperty("shareKey", key);
        return result(100, data);
    }

    private JsonObject lookUp(HttpExchange exchange, String body) {
        String key = stringOf(JsonParser.parseString(body).getAsJsonObject(), "shareKey");
        SharedDesign design = key == null ? null : shares.get(key);
        if (design == null) {
            return result(102, "unknown share key");
        }
        String fileBase = baseUrl(exchange) + SHARE_PREFIX.substring(1) + "file/" + key;
        JsonObject designInfo = new JsonObject();
        designInfo.add("templateId", design.info.get("templateId"));
        designInfo.add("templateType", design.info.get("templateType"));
        String preview = stringOf(design.info, "previewImage");
        if (preview != null) {
            designInfo.addProperty("previewImage", fileBase + "/" + preview);
        }
        JsonObject data = new JsonObject();
        data.addProperty("urlExpired", false);
        data.addProperty("zipUrl", fileBase + ".zip");
        data.add("designInfo", designInfo);
        return result(100, data);
    }

    private void serveShared(HttpExchange exchange, String rest) throws IOException {
        if (rest.endsWith(".zip")) {
            SharedDesign design = shares.get(rest.substring(0, rest.length() - 4));
            if (design != null) {
                send(exchange, 200, "application/zip", design.zip);
                return;
            }
        } else {
            int slash = rest.indexOf('/');
            SharedDesign design = slash < 0 ? null : shares.get(rest.substring(0, slash));
            byte[] entry = design == null ? null : zipEntry(design.zip, rest.substring(slash + 1));
            if (entry != null) {
                send(exchange, 200, contentType(rest), entry);
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    // ---- survey service

    /**
     * Enabled when a survey JSON served here has the posted sid; the cid is its first content's.
     */
    private JsonObject checkSurvey(String body) {
        int sid = JsonParser.parseString(body).getAsJsonObject().get("sid").getAsInt();
        JsonObject survey = findSurvey(sid);
        JsonObject data = new JsonObject();
        data.addProperty("sid", sid);
        JsonArray contents = survey == null ? null : survey.getAsJsonArray("svContents");
        if (contents != null && contents.size() > 0) {
            data.addProperty("enabled", true);
            data.addProperty("cid", contents.get(0).getAsJsonObject().get("contentId").getAsInt());
        } else {
            data.addProperty("enabled", false);
            data.addProperty("cid", -1);
        }
        return result(100, data);
    }

    /**
     * data 1 when the answers name a survey served here and carry at least one answer.
     */
    private JsonObject sendAnswers(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonElement answers = request.get("answers");
        boolean ok = request.has("sid") && findSurvey(request.get("sid").getAsInt()) != null
                && answers != null && answers.isJsonArray() && answers.getAsJsonArray().size() > 0;
        JsonObject response = new JsonObject();
        response.addProperty("resultCode", 100);
        response.addProperty("data", ok ? 1 : 0);
        return response;
    }

    private JsonObject findSurvey(int sid) {
        File[] files = new File(contentDir, "gzy").listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            return null;
        }
        for (File file : files) {
            try {
                JsonElement json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                if (json.isJsonObject() && json.getAsJsonObject().has("sid")
                        && json.getAsJsonObject().get("sid").getAsInt() == sid) {
                    return json.getAsJsonObject();
                }
            } catch (IOException | RuntimeException e) {
                // Not a survey file.
            }
        }
        return null;
    }

    // ---- feedback service

    /**
     * resultCode 100 (stored) for a JSON object with a non-blank "content", else 101.
     */
    private static JsonObject feedback(String body) {
        String content = null;
        try {
            JsonElement json = JsonParser.parseString(body);
            content = json.isJsonObject() ? stringOf(json.getAsJsonObject(), "content") : null;
        } catch (RuntimeException e) {
            // Not JSON: refused below.
        }
        return content == null || content.trim().isEmpty() ? result(101, "content is required") : result(100, null);
    }

    // ---- helpers

    private static JsonObject result(int code, Object data) {
        JsonObject response = new JsonObject();
        response.addProperty("resultCode", code);
        if (data instanceof JsonElement) {
            response.add("data", (JsonElement) data);
        } else if (data != null) {
            response.addProperty("message", data.toString());
        }
        return response;
    }

    private static String stringOf(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String baseUrl(HttpExchange exchange) {
        return "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/";
    }

    /**
     * Files of dir as top-level entries, so the app unpacks them into a folder named after the zip.
     */
    private static byte[] zipDirectory(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = dir.listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] zipEntry(byte[] zipBytes, String name) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().equals(name)) {
                    return readAll(zip);
                }
            }
        }
        return null;
    }

    /**
     * The parts of a multipart/form-data body by field name.
     */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                // The part ends with the CRLF before the next delimiter.
                parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".ttf")) return "font/ttf";
        return "application/octet-stream";
    }

    private void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
