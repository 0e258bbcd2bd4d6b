/*
 * Keeps, for each notification id, an ordered list of observers, shared across the process through
 * one instance and guarded by its lock. Posting copies the list under the lock and calls the
 * observers outside it, so an observer may add or remove itself during a call. Observers that are
 * not a NotificationCenterDelegate are skipped silently.
 */
package info.emm.messenger;

import java.util.ArrayList;
import java.util.HashMap;

/** Hands each posted notification id, with its arguments, to the observers added for that id. */
public class NotificationCenter {

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final NotificationCenter Instance = new NotificationCenter();
    private final HashMap<Integer, ArrayList<Object>> observers = new HashMap<>();

    public static NotificationCenter getInstance() {
        return Instance;
    }

    public synchronized void addObserver(Object observer, int id) {
        ArrayList<Object> list = observers.get(id);
        if (list == null) {
            observers.put(id, list = new ArrayList<>());
        }
        // An observer added twice for one id is kept once and called once.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(Object observer, int id) {
        ArrayList<Object> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
            // Empty lists are dropped, so the map holds only ids that have observers.
            if (list.isEmpty()) {
                observers.remove(id);
            }
        }
    }

    /** Called on the posting thread. */
    public void postNotificationName(int id, Object... args) {
        ArrayList<Object> list;
        synchronized (this) {
            list = observers.containsKey(id) ? new ArrayList<>(observers.get(id)) : new ArrayList<>();
        }
        for (Object observer : list) {
            if (observer instanceof NotificationCenterDelegate) {
                ((NotificationCenterDelegate) observer).didReceivedNotification(id, args);
            }
        }
    }
}
