/*
 * Checks three gx view pieces against a bare host activity: the member grid and member list
 * adapters, the grouped app list adapter with its pinned-header state, and the auto-playing
 * picture carousel. Adapters are given hand-built models and asked for views with getView, without
 * any list view. Only the member test resets the server and logs in, because a grid cell opens the
 * member info screen, which loads a contact.
 */
package com.ralsarex.mobile72.gx.adapter;

import static com.telnenix.android.school.activity.AppHost.text;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.activity.PersonalInfoActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.AdvModel;
import com.ralsarex.mobile72.gx.data.MyAppModel;
import com.ralsarex.mobile72.gx.data.http.ClassMemberBean;
import com.ralsarex.mobile72.gx.widget.SlidingLocalDrawable;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The gx member grid, the grouped app list and the picture carousel. */
@RunWith(RobolectricTestRunner.class)
public class GxAdaptersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.startOnce();
    }

    @Test
    public void memberRowsShowTheTeacherTipAndACellOpensThatMembersInfo() {
        StubServer.reset();
        AppHost.logIn(AppHost.startToLogin(), "teacher", "123456");
        waitFor("login", () -> SchoolApp.getInstance().getAccountManager().getAccount() != null);
        // Gson reads this JSON leniently, with unquoted keys and single quotes; the third member
        // has no nickName, so that field stays null.
        List<ClassMemberBean> members = new Gson().fromJson(
                "[{userId:2,nickName:'李家长',userRole:0},{userId:4,nickName:'赵老师',userRole:1},{userId:5,userRole:0}]",
                new TypeToken<List<ClassMemberBean>>() { }.getType());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Position 1 has userRole 1 and shows the teacher tip; position 0 has userRole 0 and hides
        // it.
        GridImageAdapter grid = new GridImageAdapter(host, BaseApplication.getInstance().imageLoader, members, true, null);
        View teacher = grid.getView(1, null, null);
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.item_t_tip).getVisibility());
        View parent = grid.getView(0, null, null);
        assertEquals(View.GONE, parent.findViewById(R.id.item_t_tip).getVisibility());
        assertEquals("李家长", text(parent, R.id.item_nickname));

        ClassMemberAdapter list = new ClassMemberAdapter(host, members);
        assertEquals(View.VISIBLE, list.getView(1, null, null).findViewById(R.id.item_class_member_iv_tip).getVisibility());
        // The member with no nickname shows an empty name.
        View unnamed = list.getView(2, null, null);
        assertEquals(View.GONE, unnamed.findViewById(R.id.item_class_member_iv_tip).getVisibility());
        assertEquals("", text(unnamed, R.id.item_class_member_tv_name));

        // Clicking the teacher's cell starts the personal info screen, whose name and phone are
        // then loaded for that member.
        teacher.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), open.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class, open).setup().get();
        waitFor("contact", () -> text(info, R.id.personal_name).equals("赵老师"));
        assertEquals("13800000004", text(info, R.id.personal_tel));
    }

    private static MyAppModel app(String typeid, String typename) {
        MyAppModel model = new MyAppModel();
        model.typeid = typeid;
        model.typename = typename;
        return model;
    }

    @Test
    public void appsShowAGroupBarOnTheFirstRowOfEachTypeAndPinItAtTheLastRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Two apps of type 1 then one of type 2 make two groups.
        MyAppAdapter apps = new MyAppAdapter(host, new ArrayList<MyAppModel>(Arrays.asList(
                app("1", "学习"), app("1", "学习"), app("2", "游戏"))), BaseApplication.getInstance().imageLoader);
        View first = apps.getView(0, null, null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_bar_title).getVisibility());
        assertEquals("学习", text(first, R.id.bar_title));
        // a recycled row of the same type loses the bar
        assertEquals(View.GONE, apps.getView(1, first, null).findViewById(R.id.ll_bar_title).getVisibility());
        View third = apps.getView(2, null, null);
        assertEquals(View.VISIBLE, third.findViewById(R.id.ll_bar_title).getVisibility());
        assertEquals("游戏", text(third, R.id.bar_title));
        // Only row 1, the last of type 1 with another type after it, gives state 2; rows 0 and 2,
        // the last of the whole list, give 1.
        assertEquals(1, apps.getPinnedHeaderState(0));
        assertEquals(2, apps.getPinnedHeaderState(1));
        assertEquals(1, apps.getPinnedHeaderState(2));
    }

    @Test
    public void theCarouselAdvancesEachIntervalAndWrapsToTheFirstPicture() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        // The carousel is put in a frame set as the activity's content, so it is attached to the
        // window as on a real screen.
        SlidingLocalDrawable carousel = new SlidingLocalDrawable(host, null);
        frame.addView(carousel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        List<AdvModel> ads = new ArrayList<AdvModel>();
        for (int i = 0; i < 3; i++) {
            // Three empty models give the carousel three pages.
            ads.add(new AdvModel());
        }
        carousel.setImagesInfo(host, ads);
        carousel.setAutoPlayInterval(1000);
        ViewPager pager = carousel.findViewById(R.id.view_pager);
        // Each 1000 ms of idled main-looper time must move one page: 0 to 1, 1 to 2, then 2 back
        // to 0.
        int[] expected = {1, 2, 0};
        for (int page : expected) {
            shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(page, pager.getCurrentItem());
        }
    }
}
