package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (their software can't be had): one process, one store seeded from
 * stubserver/seed.json, on 127.0.0.1 at every port the app names: 8081 terminal API and avatar
 * files, 6200 clazzwork API, 6201 chat WebSocket /im, 80 SheQu /api and web pages and files /xxt,
 * 4885 video, 2880 and 48086 web pages. Tests call startOnce(); main() runs it on its own.
 */
public final class StubServer {
    /** The address bound: 127.0.0.1, or the system property stubserver.bind for a second instance. */
    static final String BIND = System.getProperty("stubserver.bind", "127.0.0.1");
    private static volatile Store store;
    private static boolean started;
    private static ChatServer chat;
    private static FileLock lock;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("stubserver: listening on " + BIND + " ports 8081 6200 6201 80 4885 2880 48086");
        Thread.currentThread().join();
    }

    /** Starts the server in this JVM unless it already runs; waits while another run holds the ports. */
    public static synchronized void startOnce() throws IOException {
        if (started) return;
        // A test under another Robolectric sandbox loads these classes again: its store would not be the one served.
        Object loader = System.getProperties().putIfAbsent("stubserver.loader", StubServer.class.getClassLoader());
        if (loader != null && loader != StubServer.class.getClassLoader())
            throw new IllegalStateException("stubserver already runs in this JVM under another class loader");
        lockMachineWide();
        db();
        for (int port : new int[] {8081, 80, 4885, 2880, 48086}) {
            HttpServer s = bind(port);
            if (port == 80) SheQuApi.mount(s);
            new Terminal().mount(s, "/classSpace/module/terminal/terminal");
            s.createContext("/", new Files());
            ContentApi.mount(s);
            PointsApi.mount(s);
            s.start();
        }
        HttpServer clazzwork = bind(6200);
        clazzwork.createContext("/", new Files());
        ClazzWork.mount(clazzwork);
        clazzwork.start();
        waitFree(6201);
        chat = new ChatServer(6201);
        chat.start();
        started = true;
    }

    private static HttpServer bind(int port) throws IOException {
        waitFree(port);
        HttpServer s = HttpServer.create(new InetSocketAddress(BIND, port), 50);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-" + port);
            t.setDaemon(true);
            return t;
        }));
        return s;
    }

    /**
     * One server per address on the machine: a run takes a lock file first (waiting up to ten
     * minutes for another run to end), so two waiting runs never hold part of the ports each.
     */
    private static void lockMachineWide() throws IOException {
        FileChannel channel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "stubserver-" + BIND + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        for (int tries = 0; (lock = channel.tryLock()) == null; tries++) {
            if (tries >= 600) throw new IOException("another stubserver keeps running on " + BIND);
            if (tries % 30 == 0) System.err.println("stubserver: another server runs on " + BIND + ", waiting");
            pause();
        }
    }

    private static void pause() throws IOException {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException x) {
            throw new IOException(x);
        }
    }

    /** Waits (up to ten minutes) while another process holds the port. */
    private static void waitFree(int port) throws IOException {
        for (int tries = 0; ; tries++) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new InetSocketAddress(BIND, port));
                return;
            } catch (BindException e) {
                if (tries >= 600) throw new BindException("port " + port + " stays busy: " + e.getMessage());
                if (tries % 30 == 0) System.err.println("stubserver: port " + port + " busy, waiting");
                pause();
            }
        }
    }

    static Store db() {
        if (store == null) {
            synchronized (StubServer.class) {
                if (store == null) store = new Store();
            }
        }
        return store;
    }

    /** Test hook: forgets everything stored since the start and reloads the seed. */
    public static synchronized void reset() {
        store = new Store();
    }

    /** Test hook: the last verification code made for a user (account name or phone) or a phone, or null. */
    public static String lastCode(String user) {
        Store db = db();
        synchronized (db) {
            return db.lastCodes.get(AccountApi.who(db, user));
        }
    }

    /** Test hook: the version the server offers (like "9.0") and whether updating to it is forced. */
    public static void setVersion(String name, boolean force) {
        Store db = db();
        synchronized (db) {
            JsonObject v = db.settings.getAsJsonObject("version");
            v.addProperty("name", name);
            v.addProperty("force", force ? 1 : 0);
        }
    }

    /**
     * Test hook: sends a chat push (e.g. {"type":"train",…} or {"type":"1002",…}) to a user's open
     * chat connections, or keeps it for the user's next chat login.
     */
    public static void push(long userId, String json) {
        Store db = db();
        synchronized (db) {
            chat.deliver(db, userId, json);
        }
    }

    /** Test hook: closes a user's open chat connections, as a lost network would. */
    public static void dropChat(long userId) {
        chat.drop(userId);
    }

    /** Files stored by uploads, else the seed's pages and files under stubserver/www. */
    static final class Files implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Req.readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Store db = db();
            byte[] data;
            synchronized (db) {
                data = db.files.get(path);
            }
            if (data == null && !path.contains("..")) {
                try (InputStream in = StubServer.class.getResourceAsStream("www" + path)) {
                    if (in != null) data = Req.readAll(in);
                }
            }
            if (data == null) Req.send(ex, 404, "text/plain", "not found".getBytes());
            else Req.send(ex, 200, type(path), data);
        }

        private static String type(String path) {
            if (path.endsWith(".html")) return "text/html; charset=utf-8";
            if (path.endsWith(".jpg")) return "image/jpeg";
            if (path.endsWith(".png")) return "image/png";
            if (path.endsWith(".mp4")) return "video/mp4";
            if (path.endsWith(".amr")) return "audio/amr";
            if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
            return "application/octet-stream";
        }
    }
}
