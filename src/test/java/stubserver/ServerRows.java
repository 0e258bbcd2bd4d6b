package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Test hook: what the server replacement holds in a table now. */
public final class ServerRows {
    private ServerRows() {
    }

    public static List<JsonObject> of(String table) {
        Store db = StubServer.db();
        synchronized (db) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : db.t(table)) rows.add(o.deepCopy());
            return rows;
        }
    }
}
