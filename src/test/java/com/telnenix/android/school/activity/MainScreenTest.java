package com.telnenix.android.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.fragment.main.NewActivityFragment;
import com.telnenix.android.school.fragment.main.NewApplicationFragment;
import com.telnenix.android.school.fragment.main.NewCircleFragment;
import com.telnenix.android.school.fragment.main.NewMineFragment;
import com.telnenix.android.school.fragment.main.NewNewsFragment;
import com.telnenix.android.school.topic.Html5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void server() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds (server calls run on real threads). */
    static <T> T await(Callable<T> cond) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = cond.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Logs in from the login screen and skips the ad, as the program goes to the main screen. */
    static NewMainActivity login(String user) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        Intent ad = await(() -> shadowOf(login).getNextStartedActivity());
        AdvertiseActivity adv = Robolectric.buildActivity(AdvertiseActivity.class, ad).setup().get();
        adv.findViewById(R.id.tiaoguo).performClick();
        Intent main = shadowOf(adv).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
    }

    static Fragment page(NewMainActivity main, int i) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loginOpensTheMainScreenWhoseTabsShowTheirPages() throws Exception {
        NewMainActivity main = login("teacher");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_bar);
        assertEquals(5, tabs.getChildCount());
        Class<?>[] pages = {NewNewsFragment.class, NewCircleFragment.class,
                NewApplicationFragment.class, NewActivityFragment.class, NewMineFragment.class};
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(i).isSelected());
            Fragment f = page(main, i);
            assertEquals(pages[i], f.getClass());
            assertTrue(f.getView().isShown());
        }
        // the first login opens the points page
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), first.getComponent().getClassName());
        assertEquals("兑换积分", first.getStringExtra("showtitle"));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        NewMainActivity main = login("parent");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.hit_again_to_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
