package com.telnenix.android.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.im.service.ChatService;
import com.telnenix.android.school.task.TaskManager;

import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: plays the system's part for the app under Robolectric. It runs the main looper
 * (and its clock) while the app's requests go to the server, opens each screen the app starts,
 * swipes, types and taps.
 */
public final class AppHost {

    private static ServiceController<ChatService> chat;

    private AppHost() {
    }

    /**
     * Before the next test's app starts, the last test's app ends as its process would: the
     * results of its running requests are delivered to none of its screens, and its chat service
     * is destroyed once a heartbeat check it is running has ended.
     */
    public static final class EndLastApp implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            if (Looper.getMainLooper() == null) {
                return; // the first test here: nothing ran before it
            }
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long end = System.currentTimeMillis() + 5000;
            do {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (RuntimeException e) {
                    // a result reaching the last test's app, whose process is gone
                }
                pause(10);
            } while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end);
            try {
                Field listeners = TaskManager.class.getDeclaredField("mListeners");
                listeners.setAccessible(true);
                if (SchoolApp.getInstance() != null) {
                    List<?> list = (List<?>) listeners.get(SchoolApp.getInstance().getTaskManager());
                    synchronized (list) {
                        list.clear();
                    }
                }
                if (chat == null) {
                    return;
                }
                ChatService service = chat.get();
                service.onDestroy();
                Field worker = ChatService.class.getDeclaredField("mPoolExecutor");
                worker.setAccessible(true);
                ((ExecutorService) worker.get(service)).awaitTermination(5, TimeUnit.SECONDS);
                service.onDestroy();
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new AssertionError(e);
            }
            chat = null;
        }
    }

    /**
     * Makes the chat service, which the app's bindService (login screen, home tab, chat) then
     * reaches, as the system does.
     */
    public static ChatService chatService() {
        Application app = RuntimeEnvironment.getApplication();
        chat = Robolectric.buildService(ChatService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                chat.get().onBind(new Intent()));
        return chat.get();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The screens opened here in this test's application, so the finished ones can be destroyed. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static Application openedIn;

    private static <A extends Activity> A open(ActivityController<A> controller) {
        if (openedIn != RuntimeEnvironment.getApplication()) {
            opened.clear();
            openedIn = RuntimeEnvironment.getApplication();
        }
        opened.add(controller);
        return controller.setup().get();
    }

    /** Destroys the screens that have finished, as the system does, so they hear no more results. */
    public static void closeFinished() {
        for (ActivityController<?> c : opened) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.destroy();
            }
        }
    }

    /** Runs the main looper in 100 ms steps until done holds; fails after 15 s of real time. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause(10);
        }
    }

    /**
     * Starts the launcher screen as the system does. The chat service can be bound only where a
     * test made it with {@link #chatService()}.
     */
    public static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        if (chat == null) {
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, ChatService.class));
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        return open(Robolectric.buildActivity(SplashActivity.class, intent));
    }

    /** The next screen the app started, waited for, as its intent. */
    public static Intent nextIntent() {
        final Intent[] next = new Intent[1];
        waitFor("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the next screen the app started and checks it is of the given class. */
    public static <A extends Activity> A next(Class<A> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(type, intent));
    }

    /** The dialog with a title or message shown last (not a progress dialog), waited for. */
    public static Dialog dialog(String what) {
        waitFor(what, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing()
                    && (text(d, R.id.dialog_title) != null || text(d, R.id.dialog_message) != null);
        });
        return ShadowDialog.getLatestDialog();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /** Taps a CustomDialog button (R.id.dialog_positive or dialog_negative). */
    public static void tap(Dialog dialog, int button) {
        View view = dialog.findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for a toast with the given text. */
    public static void toast(String expected) {
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Writes a blank picture of the given size as a JPEG file, as a camera or gallery leaves one. */
    public static void writeJpeg(File file, int width, int height) throws java.io.IOException {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Drags a view from right to left over most of its width, as a finger does. */
    public static void swipeLeft(View view) {
        float w = view.getWidth(), y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = {w * 0.9f, w * 0.7f, w * 0.4f, w * 0.1f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** From the app's first start to the login screen: the guide's three pages, then its start button. */
    public static LoginActivity startToLogin() {
        launch();
        GuideActivity guide = next(GuideActivity.class);
        View pages = guide.findViewById(R.id.ScrollLayout);
        swipeLeft(pages);
        swipeLeft(pages);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.startBtn).getVisibility());
        tap(guide, R.id.startBtn);
        return next(LoginActivity.class);
    }

    /**
     * Waits for the log-in's community sign-in (its token and user file), which a user's first tap
     * on a community entry comes after.
     */
    public static void signedIn() {
        waitFor("the community sign-in", () -> SchoolApp.getInstance().getSQAccessToken() != null
                && new File(RuntimeEnvironment.getApplication().getFilesDir(), "user").exists());
    }

    /** Logs in from the login screen with a normal user's account. */
    public static void logIn(LoginActivity login, String user, String password) {
        closeFinished();
        type(login, R.id.input_username, user);
        type(login, R.id.input_password, password);
        tap(login, R.id.login);
    }
}
