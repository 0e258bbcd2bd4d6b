package stubserver;

import com.google.gson.JsonObject;

/** Test data the seed lacks: an agency (district) admin, user type 5, password 123456. */
public final class SmsSeed {
    private SmsSeed() {
    }

    public static void agencyAdmin(String account) {
        Store db = StubServer.db();
        synchronized (db) {
            JsonObject u = db.user("admin").deepCopy();
            u.addProperty("account", account);
            u.addProperty("dn", "13800000009");
            u.addProperty("type", 5);
            db.insert("users", u);
        }
    }
}
