/*
 * Stand-in of the IM file server (files.example:21), which can't be had: checkUpload by md5 (200 when the
 * whole file is held, 206 with the count of bytes held, "0" for a new file), the multipart upload with the
 * client's headers (a resumed upload appends), and download of a stored file by its md5 with Range. Files
 * live in memory; the XMPP stand-in reads their name, size and seconds for the messages that name them.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class FileServer {

    public static final int PORT = 21;
    private static final Map<String, Stored> FILES = new ConcurrentHashMap<>();
    private static final String STOP_KEY = "standin.web.FileServer.stop";
    private static Runnable stopper;

    /** One file: its bytes so far, and what the upload headers said. */
    public static final class Stored {
        public String name;
        public long size;
        public int seconds;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    public static Stored meta(String md5) {
        return FILES.get(md5);
    }

    /**
     * Starts the server once per class loader. A start from another class loader (a new Robolectric sandbox)
     * stops the server that the earlier one started and serves afresh, so that {@link #meta} reads the files
     * of the server that serves (a displaced one starts afresh on its next start()).
     */
    public static synchronized void start() throws IOException {
        if (stopper != null && System.getProperties().get(STOP_KEY) == stopper) return;
        Object earlier = System.getProperties().get(STOP_KEY);
        if (earlier instanceof Runnable) ((Runnable) earlier).run();
        FILES.clear();
        try {
            HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
            h.createContext("/", FileServer::serve);
            h.setExecutor(Executors.newCachedThreadPool());
            h.start();
            stopper = () -> h.stop(0);
        } catch (BindException alreadyRunning) {
            // another process serves the port
            stopper = () -> { };
        }
        System.getProperties().put(STOP_KEY, stopper);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("file server stand-in on port " + PORT);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            WebServer.Request r = new WebServer.Request(ex);
            String path = r.path;
            if (path.startsWith("/file-web/rest/file/checkUpload/")) {
                Stored f = FILES.get(path.substring(path.lastIndexOf('/') + 1));
                if (f != null && f.bytes.size() == f.size) WebServer.Reply.status(200, "").send(ex, r);
                else WebServer.Reply.status(206, String.valueOf(f == null ? 0 : f.bytes.size())).send(ex, r);
            } else if (path.startsWith("/file-web/rest/file/upload")) {
                String md5 = r.header("md5");
                byte[] part = r.files.get("file");
                if (md5 == null || part == null) {
                    WebServer.Reply.status(400, "no file").send(ex, r);
                    return;
                }
                Stored f = FILES.computeIfAbsent(md5, k -> new Stored());
                synchronized (f) {
                    f.name = URLDecoder.decode(String.valueOf(r.header("fileName")), StandardCharsets.UTF_8);
                    f.size = Long.parseLong(r.header("fileSize"));
                    String secs = r.header("seconds");
                    f.seconds = secs == null || secs.isEmpty() ? 0 : (int) Double.parseDouble(secs);
                    f.bytes.write(part);
                }
                WebServer.Reply.status(200, "ok").send(ex, r);
            } else {
                String key = path.substring(path.lastIndexOf('/') + 1).replace("_middle", "").replace("_thumbnail", "");
                int dot = key.indexOf('.');
                Stored f = FILES.get(dot < 0 ? key : key.substring(0, dot));
                if (f == null) WebServer.Reply.status(404, "no such file").send(ex, r);
                else WebServer.Reply.of(f.bytes.toByteArray()).send(ex, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WebServer.Reply.status(500, String.valueOf(e)).send(ex, null);
        } finally {
            ex.close();
        }
    }
}
