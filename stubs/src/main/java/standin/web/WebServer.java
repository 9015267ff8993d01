/*
 * Stand-in of the school's web server, which can't be had: a small working replacement on this machine's
 * loopback (ports 9101 and 80) that the app reaches through the host names in stubs/hosts. Its store is
 * loaded at start from the data files in stubs/data/ and changed by the calls; each part of the server
 * contract is an Api class of this package, registered by name below.
 */
package standin.web;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class WebServer {

    /** One part of the server contract: registers its paths. */
    public interface Api {
        void register(WebServer server);
    }

    /** Answers one call: a JsonElement, a String, a byte[] or a {@link Reply}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final int[] PORTS = {9101, 80};
    private static final String[] APIS = {"standin.web.ShellApi", "standin.web.SettingsApi", "standin.web.NetDiskApi", "standin.web.ContentApi", "standin.web.FeedApi"};
    private static final String STOP_KEY = "standin.web.stop";
    private static WebServer running;
    private static Runnable stopper;

    /** The store: every top-level key of every stubs/data/*.json file. */
    public final JsonObject data = new JsonObject();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    /** The folder stubs/ (system property standin.dir, else found from the working directory). */
    public static File dir() {
        String d = System.getProperty("standin.dir");
        if (d != null) return new File(d);
        File f = new File("stubs").getAbsoluteFile();
        return f.isDirectory() ? f : new File("../stubs").getAbsoluteFile();
    }

    /**
     * Starts the server once per class loader. A start from another class loader (a new Robolectric sandbox)
     * stops the server that the earlier one started and serves a fresh store, so that the returned instance
     * is always the one that serves (a displaced one starts afresh on its next start()).
     */
    public static synchronized WebServer start() throws IOException {
        if (running != null && System.getProperties().get(STOP_KEY) == stopper) return running;
        Object earlier = System.getProperties().get(STOP_KEY);
        if (earlier instanceof Runnable) ((Runnable) earlier).run();
        WebServer s = new WebServer();
        try {
            for (int port : PORTS) {
                HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
                h.createContext("/", s::serve);
                h.setExecutor(Executors.newCachedThreadPool());
                h.start();
                s.servers.add(h);
            }
        } catch (BindException alreadyRunning) {
            s.stop();
        }
        running = s;
        stopper = s::stop;
        System.getProperties().put(STOP_KEY, stopper);
        return s;
    }

    /** The server that this class loader started last, or null. */
    static synchronized WebServer running() {
        return running;
    }

    public synchronized void stop() {
        for (HttpServer h : servers) h.stop(0);
        servers.clear();
    }

    WebServer() throws IOException {
        File[] files = new File(dir(), "data").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                JsonObject o = new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) data.add(e.getKey(), e.getValue());
            }
        }
        for (String name : APIS) {
            try {
                ((Api) Class.forName(name).getDeclaredConstructor().newInstance()).register(this);
            } catch (ClassNotFoundException notWrittenYet) {
                // that part of the contract is not served
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A stored file's bytes: its "base64" field decoded, else the UTF-8 bytes of its text under {@code textKey}. */
    static byte[] bytes(JsonObject file, String textKey) {
        if (file.has("base64")) return Base64.getDecoder().decode(file.get("base64").getAsString());
        JsonElement text = file.get(textKey);
        return (text == null || text.isJsonNull() ? "" : text.getAsString()).getBytes(StandardCharsets.UTF_8);
    }

    /** Serves {@code path} (such as "/EduSNS/login") on every host name. */
    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex);
            Handler h = routes.get(ex.getRequestURI().getPath());
            Reply reply;
            synchronized (data) { // handlers read and change the store one at a time; the reply is sent outside
                Object out = h == null ? Reply.status(404, "no such path") : h.handle(r);
                reply = out instanceof Reply ? (Reply) out : Reply.of(out);
            }
            reply.send(ex, r);
        } catch (Exception e) {
            e.printStackTrace();
            Reply.status(500, String.valueOf(e)).send(ex, null);
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("web server stand-in on ports " + Arrays.toString(PORTS));
    }

    /** One call: its query and form parameters, multipart parts, headers and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public final byte[] body;
        private final HttpExchange ex;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parseQuery(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = header("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0 && (type == null || type.contains("form-urlencoded"))) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        private void parseQuery(String q) {
            if (q == null) return;
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, sep, headEnd);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, content);
                        fileNames.put(name, fileName);
                    } else {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /** An answer: status, content type and bytes; byte answers honour a Range header. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        public static Reply of(Object o) {
            if (o instanceof byte[]) return new Reply(200, "application/octet-stream", (byte[]) o);
            String text = String.valueOf(o);
            boolean json = o instanceof JsonElement;
            return new Reply(200, json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        void send(HttpExchange ex, Request r) throws IOException {
            int code = status;
            byte[] out = bytes;
            String range = r == null ? null : r.header("Range");
            if (code == 200 && type.startsWith("application/octet") && range != null && range.startsWith("bytes=")) {
                String[] p = range.substring(6).split("-", -1);
                int from = Integer.parseInt(p[0].trim());
                int to = p.length > 1 && !p[1].trim().isEmpty() ? Math.min(Integer.parseInt(p[1].trim()), bytes.length - 1) : bytes.length - 1;
                out = Arrays.copyOfRange(bytes, Math.min(from, bytes.length), Math.max(from, to + 1));
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            for (Map.Entry<String, String> h : headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
