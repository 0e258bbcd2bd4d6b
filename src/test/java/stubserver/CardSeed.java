package stubserver;

/** Test data the seed lacks: a parent with a second child. */
public final class CardSeed {
    private CardSeed() {
    }

    public static void parentOf(long pupil, long parent) {
        Store db = StubServer.db();
        synchronized (db) {
            db.byId("students", pupil).addProperty("parentid", parent);
        }
    }
}
