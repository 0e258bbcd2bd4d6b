package info.emm.messenger;

import java.util.concurrent.LinkedBlockingQueue;

/** A thread that runs the posted tasks one after another, in the order they were posted. */
public class DispatchQueue extends Thread {
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public DispatchQueue(String name) {
        super(name);
        setDaemon(true);
        start();
    }

    public void postRunnable(Runnable runnable) {
        tasks.add(runnable);
    }

    @Override
    public void run() {
        try {
            while (true) {
                tasks.take().run();
            }
        } catch (InterruptedException e) {
            FileLog.e("emm", e);
        }
    }
}
