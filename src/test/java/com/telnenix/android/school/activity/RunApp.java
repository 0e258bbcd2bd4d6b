package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.text;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, from the launcher against the running server
 * replacement, and prints each screen and dialog it reaches. It logs in with -Drun.user and
 * -Drun.password (teacher / 123456 by default), declines an optional update and stops at the main
 * screen, at a refusal or at a forced update (which it declines, ending the app). Not part of the
 * test run (its name matches no test pattern); start it with
 * mvn test -Dtest=RunApp [-Drun.user=parent -Drun.password=123456].
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private Dialog seen;
    private int toasts;

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    @Test
    public void run() {
        // as the system would: the chat service that the app binds (the home tab's chat log-in)
        AppHost.chatService();
        say("screen: SplashActivity");
        Activity screen = AppHost.launch();
        while (screen != null) {
            screen = act(screen);
        }
    }

    /** Does what a user does on the screen; returns the screen it leads to, null at the end. */
    private Activity act(Activity screen) {
        toasts = ShadowToast.shownToastCount();
        if (screen instanceof GuideActivity) {
            TextView count = screen.findViewById(R.id.guide_bottom_text);
            waitFor("the summary", () -> count.getVisibility() == View.VISIBLE);
            say("  " + count.getText());
            View pages = screen.findViewById(R.id.ScrollLayout);
            AppHost.swipeLeft(pages);
            say("  " + count.getText());
            AppHost.swipeLeft(pages);
            say("  " + count.getText() + "; tap " + ((TextView) screen.findViewById(R.id.startBtn)).getText());
            AppHost.tap(screen, R.id.startBtn);
        } else if (screen instanceof LoginActivity) {
            String user = System.getProperty("run.user", "teacher");
            say("  log in as " + user);
            AppHost.logIn((LoginActivity) screen, user, System.getProperty("run.password", "123456"));
        } else if (screen instanceof AdvertiseActivity) {
            say("  tap " + ((TextView) screen.findViewById(R.id.tiaoguo)).getText());
            AppHost.tap(screen, R.id.tiaoguo);
        } else if (!(screen instanceof SplashActivity)) {
            return null;
        }
        return follow(screen);
    }

    /** Waits for the next screen, answering dialogs on the way; null when the app ends or refuses. */
    private Activity follow(Activity from) {
        while (true) {
            waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null
                    || dialog() != null || from.isFinishing()
                    || ShadowToast.shownToastCount() > toasts);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return open(next);
            }
            Dialog dialog = dialog();
            if (dialog == null) {
                say(from.isFinishing() ? "app ended" : "toast: " + ShadowToast.getTextOfLatestToast());
                return null;
            }
            seen = dialog;
            say("dialog: " + text(dialog, R.id.dialog_title) + ": " + text(dialog, R.id.dialog_message));
            boolean update = dialog.findViewById(R.id.dialog_negative).getVisibility() == View.VISIBLE;
            int button = update ? R.id.dialog_negative : R.id.dialog_positive;
            say("  tap " + ((TextView) dialog.findViewById(button)).getText());
            AppHost.tap(dialog, button);
        }
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d != seen && d.isShowing() && text(d, R.id.dialog_title) != null ? d : null;
    }

    private Activity open(Intent intent) {
        if (intent.getComponent() == null) {
            say("opens " + intent.getAction() + " " + intent.getDataString());
            return null;
        }
        String name = intent.getComponent().getClassName();
        say("screen: " + name.substring(name.lastIndexOf('.') + 1));
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            say("  (not in the build yet)");
            return null;
        }
    }
}
