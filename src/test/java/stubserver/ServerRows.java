package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Test access to what the server replacement stored. */
public final class ServerRows {
    private ServerRows() {
    }

    public static List<String> rows(String table) {
        Store db = StubServer.db();
        synchronized (db) {
            List<String> out = new ArrayList<String>();
            for (JsonObject row : db.t(table)) out.add(row.toString());
            return out;
        }
    }
}
