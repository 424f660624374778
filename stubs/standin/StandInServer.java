/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: keeps its state in memory and computes every answer from what it is sent. This class is the program: it listens for HTTP where the setting points, routes each request by its path to the area that registered it, and serves stored uploads. */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The HTTP side speaks HTTP/1.1 itself over a ServerSocket (JDK only) rather than through
 * com.sun.net.httpserver: the app does not URL-encode GET values, the JVM's HttpURLConnection then sends
 * raw UTF-8 bytes in the request line, and com.sun.net.httpserver refuses such a line with 400 before any
 * handler sees it.
 */
public final class StandInServer {
    /** The setting: "host:port" of this server; the app's addresses are rewritten to point here. */
    public static final String PROPERTY = "wormim.server";
    public static final String DEFAULT_ADDRESS = "127.0.0.1:18080";

    private static boolean started;
    private static StandInServer instance;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Route> prefixRoutes = new ConcurrentHashMap<>();
    private final ServerSocket listener;
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(0, 64, 30, TimeUnit.SECONDS,
            new SynchronousQueue<>(), r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            });

    private StandInServer(ServerSocket listener) {
        this.listener = listener;
    }

    /** Each area of the server registers its routes here. */
    private static void registerAreas(StandInServer s) {
        Accounts.register(s);
        Profile.register(s);
        Home.register(s);
        Weather.register(s);
        VoipAccounts.register(s);
        Shop.register(s);
        Topics.register(s);
        Chat.register(s);
        Orders.register(s);
        Friends.register(s);
        PhoneArea.register(s);
        ImSocket.start(s.listener.getInetAddress().getHostAddress());
    }

    /**
     * Starts the server on the address the setting names and returns; later calls in the same JVM do nothing.
     * If the port is taken, another stand-in server is taken to run there and nothing is started.
     */
    public static synchronized void start() {
        if (started) return;
        String address = address();
        int colon = address.lastIndexOf(':');
        if (colon < 0) throw new IllegalArgumentException(PROPERTY + " must be host:port, not " + address);
        String host = address.substring(0, colon);
        int port = Integer.parseInt(address.substring(colon + 1));
        ServerSocket listener = null;
        try {
            listener = new ServerSocket();
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(host, port), 50);
        } catch (BindException e) {
            close(listener);
            started = true;
            return;
        } catch (IOException e) {
            close(listener);
            throw new UncheckedIOException("cannot listen on " + address, e);
        }
        StandInServer s = new StandInServer(listener);
        registerAreas(s);
        Thread accept = new Thread(s::acceptLoop, "standin-http-accept");
        accept.setDaemon(true);
        accept.start();
        instance = s;
        started = true;
    }

    /** This JVM's server; null before start() or when start() found another server on the port. */
    public static synchronized StandInServer get() {
        return instance;
    }

    /** "host:port" from the setting. */
    public static String address() {
        String a = System.getProperty(PROPERTY, DEFAULT_ADDRESS).trim();
        if (a.startsWith("http://")) a = a.substring("http://".length());
        while (a.endsWith("/")) a = a.substring(0, a.length() - 1);
        return a.isEmpty() ? DEFAULT_ADDRESS : a;
    }

    /** "http://host:port", without a trailing slash. */
    public static String baseUrl() {
        return "http://" + address();
    }

    /** A stored path ("upload/3.jpg" or "/upload/3.jpg") as an absolute URL here; "" for none; an absolute URL stays. */
    public static String url(String path) {
        if (path == null || path.isEmpty()) return "";
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        while (path.startsWith("/")) path = path.substring(1);
        return baseUrl() + "/" + path;
    }

    /** Answers requests for exactly this path, e.g. "/service/login.php". */
    public void route(String path, Route handler) {
        routes.put(path, handler);
    }

    /** Answers requests for every path starting with this prefix, e.g. "/2013-12-26/Accounts/" (the longest prefix wins; exact routes first). */
    public void routePrefix(String prefix, Route handler) {
        prefixRoutes.put(prefix, handler);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (get() == null) {
            System.out.println("Something already listens on " + address() + "; no second stand-in server started.");
            return;
        }
        System.out.println("WormIM stand-in server: serving " + baseUrl() + "/ (set " + PROPERTY + " to move it)");
        Thread.currentThread().join();
    }

    // ---- routing ----

    Reply dispatch(Request req) {
        Route route = routes.get(req.path());
        if (route == null) {
            String best = null;
            for (String prefix : prefixRoutes.keySet()) {
                if (req.path().startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            if (best != null) route = prefixRoutes.get(best);
        }
        try {
            Object result;
            if (route != null) {
                result = route.handle(req);
            } else {
                byte[] stored = State.file(req.path());
                result = stored == null ? null : Reply.bytes(Reply.typeOf(req.path()), stored);
            }
            if (result == null) return Reply.error(404, "no such path: " + req.path());
            if (result instanceof Reply) return (Reply) result;
            if (result instanceof byte[]) return Reply.bytes("application/octet-stream", (byte[]) result);
            return Reply.json(200, result);
        } catch (Exception e) {
            System.err.println("[standin] " + req + " failed:");
            e.printStackTrace();
            return Reply.error(500, "server error: " + e);
        }
    }

    // ---- HTTP/1.1 over the socket ----

    private void acceptLoop() {
        while (!listener.isClosed()) {
            Socket socket;
            try {
                socket = listener.accept();
            } catch (IOException e) {
                if (listener.isClosed()) return;
                continue;
            }
            try {
                pool.execute(() -> connection(socket));
            } catch (RejectedExecutionException e) {
                close(socket);
            }
        }
    }

    private void connection(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue; // a stray CRLF between requests
                int sp1 = line.indexOf(' '), sp2 = line.lastIndexOf(' ');
                if (sp1 < 0) {
                    write(out, Reply.error(400, "bad request line"), false);
                    return;
                }
                String method = line.substring(0, sp1);
                String version = "HTTP/1.0", target;
                if (sp2 > sp1 && line.startsWith("HTTP/", sp2 + 1)) {
                    version = line.substring(sp2 + 1);
                    target = line.substring(sp1 + 1, sp2); // may hold raw spaces: the app does not encode
                } else {
                    target = line.substring(sp1 + 1);
                }
                Map<String, String> headers = readHeaders(in);
                if (headers == null) return;
                String connection = headers.getOrDefault("connection", "").toLowerCase(Locale.ROOT);
                boolean keepAlive = version.equals("HTTP/1.1") ? !connection.contains("close") : connection.contains("keep-alive");
                String length = headers.get("content-length");
                byte[] body = readFully(in, length == null ? 0 : Integer.parseInt(length.trim()));
                if (body == null) return;
                write(out, dispatch(new Request(method, target, headers, body)), keepAlive);
                if (!keepAlive) return;
            }
        } catch (IOException | RuntimeException e) {
            // an idle keep-alive connection timed out, the client went away, or it sent no HTTP
        }
    }

    private static void write(OutputStream out, Reply reply, boolean keepAlive) throws IOException {
        String header = "HTTP/1.1 " + reply.status + " " + reason(reply.status) + "\r\n"
                + "Content-Type: " + reply.contentType + "\r\n"
                + "Content-Length: " + reply.body.length + "\r\n"
                + "Cache-Control: no-cache\r\n"
                + "Connection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n";
        out.write(header.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            default: return "Status";
        }
    }

    /** One line without its CR LF, each byte one char (ISO-8859-1); null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(128);
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        String s = line.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** Header names in lower case; repeated headers joined with ", "; null at the end of the stream. */
    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        while (true) {
            String line = readLine(in);
            if (line == null) return null;
            if (line.isEmpty()) return headers;
            int colon = line.indexOf(':');
            if (colon <= 0) continue;
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            headers.merge(name, value, (a, b) -> a + ", " + b);
        }
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] body = in.readNBytes(size);
        return body.length == size ? body : null;
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
