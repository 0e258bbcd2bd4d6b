package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

/** A handler that answers JSON, working on the store under its lock. */
abstract class JsonHandler implements HttpHandler {
    abstract JsonObject answer(Store db, Req r) throws Exception;

    void mount(HttpServer s, String... paths) {
        for (String path : paths) s.createContext(path, this);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        Store db = StubServer.db();
        JsonObject out;
        synchronized (db) {
            try {
                out = answer(db, r);
            } catch (Exception e) {
                e.printStackTrace();
                out = Terminal.result(0, "服务器错误: " + e);
            }
        }
        Req.json(ex, out);
    }
}
