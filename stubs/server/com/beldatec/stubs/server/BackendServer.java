/*
 * Stand-in for the app's backend server: a small JSON-over-HTTP server on 127.0.0.1.
 *   POST /api/<name>         every ApiEndpoints constant, lower-cased without _URL (LOGIN_URL -> /api/login);
 *                            body JSON, answer {res_code, res_msg, data} (res_code 200 = success)
 *   POST /upload/faceImgk    multipart uploads of FileUploader (parts upload0, upload1, ...),
 *   POST /upload/fileUpload  answered {data:{pics:[url, ...]}} in part order
 *   GET  /files/<name>       the uploaded files (and the banner art) served back
 * The state and logic live in State; tests reach them through state().
 */
package com.beldatec.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

    private final int port;
    private volatile State state = new State();
    private HttpServer http;

    /** port 0 picks a free port. */
    public BackendServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("beldatec.port", 8390);
        BackendServer server = new BackendServer(port).start();
        State.LOG.info("backend stand-in listening on " + server.url());
    }

    public synchronized BackendServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public synchronized int getPort() {
        return http == null ? port : http.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8390/" */
    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public State state() {
        return state;
    }

    /** Drops everything the server holds and starts again from the seed data. */
    public void reset() {
        state = new State();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5).replace("/", "").toLowerCase(Locale.US));
            } else if (path.startsWith("/upload/")) {
                upload(ex);
            } else if (path.startsWith("/files/")) {
                String name = path.substring(7);
                byte[] data;
                String type;
                synchronized (state) {
                    data = state.files.get(name);
                    type = state.fileTypes.get(name);
                }
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type, data);
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            State.LOG.log(Level.WARNING, "request failed", e);
            JsonObject env = new JsonObject();
            env.addProperty("res_code", 500);
            env.addProperty("res_msg", "服务器错误：" + e);
            send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        JsonObject q = new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                q = e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // not JSON: an empty request
        }
        JsonObject env = new JsonObject();
        try {
            Object data = state.call(name, q, base(ex));
            env.addProperty("res_code", 200);
            env.addProperty("res_msg", "成功");
            if (data instanceof State.Top) {
                for (Map.Entry<String, JsonElement> f : ((State.Top) data).fields.entrySet()) {
                    env.add(f.getKey(), f.getValue());
                }
            } else {
                env.add("data", (JsonElement) data);
            }
        } catch (State.Fail f) {
            env.addProperty("res_code", f.code);
            env.addProperty("res_msg", f.getMessage());
        }
        State.LOG.fine("/api/" + name + " " + q + " -> " + env);
        send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Stores each part of a multipart body and answers with the URLs that serve them back. */
    private void upload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonArray pics = new JsonArray();
        int b = ct.indexOf("boundary=");
        if (b >= 0) {
            String boundary = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                if (pos + delim.length + 2 > body.length || body[pos + delim.length] == '-') {
                    break; // "--" after the delimiter ends the body
                }
                int start = pos + delim.length + 2; // past the delimiter and its CRLF
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, blank, start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String fileName = match(FILENAME, head);
                fileName = (fileName.isEmpty() ? match(NAME, head) : fileName).replaceAll(".*[/\\\\]", "");
                String stored = state.nextId() + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                state.putFile(stored, data, type(stored, head));
                pics.add(base(ex) + "files/" + stored);
                pos = next;
            }
        }
        JsonObject data = new JsonObject();
        data.add("pics", pics);
        JsonObject env = new JsonObject();
        env.addProperty("res_code", 200);
        env.addProperty("res_msg", "上传成功");
        env.add("data", data);
        send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String match(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1) : "";
    }

    /** By the file's extension (the app labels every image part image/png), else the part's own type. */
    private static String type(String name, String head) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".webp")) {
            return "image/webp";
        } else if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        Matcher m = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
        return m.find() ? m.group(1) : "application/octet-stream";
    }

    /** The address the client used, so returned URLs work from where it stands. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? url() : "http://" + host + "/";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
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
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
