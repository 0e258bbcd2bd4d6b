/*
 * Runs feature flows reached from the main screen's grids against the stub server. These cover the
 * network disk with an upload, resources and video, password change, avatar upload, skins, cache
 * clearing and logout, the teacher's class switch, the community token and several refusals. Most
 * tests log in, build MainActivity and tap a grid entry by position through tapEntry, then follow
 * the started activity with next or nextIntent. Screens the app starts for a result are built by
 * hand, and their result is fed back with receiveResult. One test resets the server mid-way to
 * expire a token.
 */
package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.dialog;
import static com.telnenix.android.school.activity.AppHost.logIn;
import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.nextIntent;
import static com.telnenix.android.school.activity.AppHost.startToLogin;
import static com.telnenix.android.school.activity.AppHost.string;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.toast;
import static com.telnenix.android.school.activity.AppHost.type;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.ClassTitle;
import com.telnenix.android.school.data.shequ.DiskRet;
import com.telnenix.android.school.fragment.main.ClassSpaceFragment;
import com.telnenix.android.school.fragment.main.NewMineFragment;
import com.telnenix.android.school.fragment.main.PersonalSettingFragment;
import com.telnenix.android.school.fragment.main.StudySpaceFragment;
import com.telnenix.android.school.skin.SkinManager;
import com.telnenix.android.school.utils.AvatarUrlUtils;
import com.telnenix.android.school.widget.FileDialog;
import com.telnenix.android.school.widget.WidgetsTest;
import com.telnenix.android.school.widget.video.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Network disk, resources and video, settings, and the teacher's class switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void server() throws Exception {
        // Started once for the whole run and reset before each test, so a password, avatar, file
        // or class changed by one test does not carry into the next.
        StubServer.startOnce();
        StubServer.reset();
    }

    /** Logs in from the app's start and opens the role-based main screen. */
    private static ActivityController<MainActivity> main(String user) {
        // Logging in and reaching the advert screen comes first, and MainActivity is then built
        // directly. The controller is returned rather than the activity so a test can drive its
        // lifecycle, as the skin test does with pause and resume.
        logIn(startToLogin(), user, "123456");
        next(AdvertiseActivity.class);
        AppHost.signedIn();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps an entry of a main-screen tab's grid. */
    private static void tapEntry(FragmentActivity main, Class<? extends Fragment> tab, int position) {
        // Every fragment that is an instance of the given tab class is clicked. Its root view's
        // first child must be an AdapterView, and the position also serves as the row id.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                ((AdapterView<?>) ((ViewGroup) f.getView()).getChildAt(0)).performItemClick(null, position, position);
            }
        }
    }

    private static List<String> files(NetworkDiskListActivity folder) {
        // Rows come from the pull-to-refresh list's inner view; each adapter item must be a
        // DiskRet, and only its file name is kept, in adapter order.
        ListAdapter adapter = folder.getList().getRefreshableView().getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((DiskRet) adapter.getItem(i)).file_name);
        }
        return names;
    }

    private static List<String> texts(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so rows that are off screen are read
            // too; every row must contain android.R.id.text1.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return out;
    }

    private static byte[] fetch(String url) throws Exception {
        // Loads the whole response body into memory; try-with-resources closes the stream even
        // when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** No SDK sandbox on this host: the activity group's tabs start as plain activities. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /**
     * The shadow is needed because the disk screen hosts its folder tabs through
     * LocalActivityManager.
     */
    @Test
    @Config(shadows = NoSdkSandbox.class)
    public void networkDiskFoldersAndAnUploadedFile() throws Exception {
        MainActivity main = main("teacher").get();
        tapEntry(main, ClassSpaceFragment.class, 0);
        NetworkDiskActivity disk = next(NetworkDiskActivity.class);
        // Opening the disk screen must leave a "user" entry under the app's files directory.
        assertTrue(new File(main.getFilesDir(), "user").exists());
        // Tab activities are looked up by the ids the disk screen gives them; "0" is the all-files
        // list, which holds one file at first.
        NetworkDiskListActivity all = (NetworkDiskListActivity) disk.getLocalActivityManager().getActivity("0");
        waitFor("the root", () -> files(all).size() == 1);
        assertEquals("[教学计划.txt]", files(all).toString());
        tap(disk, R.id.disk_tab_2);
        // Tab "2" is read only after its tab button has been tapped. Its folder is empty, so the
        // list shows its empty view with the no-data text.
        NetworkDiskListActivity pictures = (NetworkDiskListActivity) disk.getLocalActivityManager().getActivity("2");
        TextView empty = pictures.findViewById(android.R.id.empty);
        waitFor("an empty folder", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.no_disk_data), empty.getText().toString());

        // The upload source is written to external storage first so the file picker built below
        // can list it.
        File upload = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(upload)) {
            out.write("week plan".getBytes("UTF-8"));
        }
        tap(disk, R.id.title_btn_right_text2);
        Intent pick = nextIntent();
        // Robolectric records started intents instead of launching them, so the picker is built by
        // hand from the captured intent.
        FileDialog files = Robolectric.buildActivity(FileDialog.class, pick).setup().get();
        ListView list = files.getListView();
        // The row is found by its text, so the click does not depend on the picker's ordering;
        // selecting it sets the picker's result intent.
        list.performItemClick(null, texts(list).indexOf("notes.txt"), 0);
        // The picker's result is passed back to the disk screen under the same intent, which
        // starts the upload.
        shadowOf(disk).receiveResult(pick, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        toast(string(R.string.disk_upload_done));

        tap(disk, R.id.disk_tab_0);
        // Back on the all-files tab, a drag on the list from 20 to 400 refreshes it. After that,
        // the uploaded file is listed first, ahead of the existing one.
        WidgetsTest.drag(all.getList(), 20, 400);
        waitFor("the new file", () -> files(all).size() == 2);
        assertEquals("[notes.txt, 教学计划.txt]", files(all).toString());
        DiskRet uploaded = (DiskRet) all.getList().getRefreshableView().getAdapter().getItem(0);
        // The URL returned for the uploaded entry must serve exactly the bytes written earlier,
        // compared as UTF-8 text.
        assertEquals("week plan", new String(fetch(uploaded.file_url), "UTF-8"));
    }

    @Test
    public void resourcesByKindAndSortTheirDetailAndAVideoPlays() {
        MainActivity main = main("teacher").get();
        tapEntry(main, StudySpaceFragment.class, 0);
        ResourceMainActivity resources = next(ResourceMainActivity.class);
        ListView rows = resources.getList().getRefreshableView();
        // The resource list loads two rows, and the default sort gives the order asserted next.
        waitFor("the question bank", () -> rows.getAdapter().getCount() == 2);
        assertEquals("[声母练习题, 拼音教学课件]", texts(rows).toString());
        // The hot sort reorders the same two rows so the most viewed one comes first.
        tap(resources, R.id.resource_sort_hot);
        waitFor("the most viewed first", () -> texts(rows).get(0).equals("拼音教学课件"));

        // The details load after the screen opens; a view count of 13 marks them as loaded before
        // the title and subject are checked.
        rows.performItemClick(null, 0, 0);
        ResourceInfoActivity info = next(ResourceInfoActivity.class);
        TextView views = info.findViewById(R.id.res_view);
        waitFor("the details", () -> views.getText().toString().equals("13"));
        assertEquals("拼音教学课件", ((TextView) info.findViewById(R.id.file_title)).getText().toString());
        assertEquals("语文", ((TextView) info.findViewById(R.id.res_subject)).getText().toString());

        // LearnActivity is built directly, not reached from the resources screen; its video list
        // has no adapter until the list loads.
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
        ListView videos = learn.findViewById(R.id.learn_video_list);
        waitFor("the videos", () -> videos.getAdapter() != null);
        videos.performItemClick(null, 1, 1);
        VideoView video = (VideoView) next(VideoPlayActivity.class).findViewById(R.id.videoview);
        // Row 1 opens the player, whose video view must carry the stub server's address for that
        // video and the video's title as its content description.
        assertEquals("http://127.0.0.1:4885/xyt/mp4/shuzi.mp4", shadowOf(video).getVideoURIString());
        assertEquals("一年级数学：认识数字", video.getContentDescription());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        MainActivity main = main("teacher").get();
        // Entry 0 of the settings grid opens password change; entry 1, used below, logs out after
        // a confirmation dialog.
        tapEntry(main, PersonalSettingFragment.class, 0);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        // A wrong old password is refused first. The new-password fields keep their text, so only
        // the old password is retyped.
        type(change, R.id.old_pwd, "111111");
        type(change, R.id.new_pwd, "654321");
        type(change, R.id.new_pwd_again, "654321");
        tap(change, R.id.change_pwd_submit);
        toast("原密码错误");
        type(change, R.id.old_pwd, "123456");
        tap(change, R.id.change_pwd_submit);
        toast(string(R.string.change_password_done));
        assertTrue(change.isFinishing());

        tapEntry(main, PersonalSettingFragment.class, 1);
        tap(dialog("log out"), R.id.dialog_positive);
        LoginActivity login = next(LoginActivity.class);
        logIn(login, "teacher", "123456");
        toast("密码错误");
        // The retry waits until the logging-in dialog fragment is gone, so the second attempt does
        // not start while the refused one is still on screen.
        waitFor("the login to end", () -> login.getSupportFragmentManager()
                .findFragmentByTag(LoginActivity.LoginingDialog.class.getSimpleName()) == null);
        logIn(login, "teacher", "654321");
        next(AdvertiseActivity.class);
    }

    @Test
    public void avatarChosenFromTheGalleryIsServedAtTheAvatarAddress() throws Exception {
        MainActivity main = main("parent").get();
        // The avatar address is fetched before the change; the test only requires the bytes served
        // afterwards to differ.
        String url = AvatarUrlUtils.getXXTMidAvatar("2");
        byte[] before = fetch(url);
        tapEntry(main, PersonalSettingFragment.class, 5);
        // Entry 5 shows a choice list. Item 1 starts an intent that must resolve to
        // SendPhotoActivity, which is then built from that intent.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent avatar = nextIntent();
        assertEquals(SendPhotoActivity.class.getName(),
                main.getPackageManager().resolveActivity(avatar, 0).activityInfo.name);
        SendPhotoActivity send = Robolectric.buildActivity(SendPhotoActivity.class, avatar).setup().get();
        // SendPhotoActivity in turn asks for a picture with ACTION_PICK; the test answers with a
        // 300 by 300 PNG written to the cache directory.
        Intent gallery = nextIntent();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = new File(main.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        tap(send, R.id.upload_button);
        toast("上传成功");
        assertFalse(Arrays.equals(before, fetch(url)));
    }

    @Test
    public void skinShowsOnTheMainScreenThenCacheClearedAndLoggedOut() {
        ActivityController<MainActivity> controller = main("parent");
        MainActivity main = controller.get();
        View pager = main.findViewById(R.id.pager);
        // The pager's background resource shows the active skin: the default before the change,
        // the orange one after it.
        assertEquals(R.drawable.app_page_bg, shadowOf(pager.getBackground()).getCreatedFromResId());
        tapEntry(main, PersonalSettingFragment.class, 7);
        SkinManageActivity skins = next(SkinManageActivity.class);
        ((AdapterView<?>) skins.findViewById(R.id.skin_gridview)).performItemClick(null, 1, 1);
        // Grid item 1 is applied with the change button, which makes theme 1 current.
        tap(skins, R.id.changtheme_btn);
        assertEquals(1, SkinManager.getCurrentTheme());
        // The pause and resume are what make the main screen show the new background on the same
        // pager view.
        controller.pause().resume();
        assertEquals(R.drawable.app_page_bg_orange, shadowOf(pager.getBackground()).getCreatedFromResId());

        SchoolApp app = SchoolApp.getInstance();
        // The parent's stored account holds one class before the cache is cleared through entry 6,
        // and none after, so clearing also empties that stored list.
        assertEquals(1, app.getAccountManager().getAccountFromdb().getParentClass().length);
        tapEntry(main, PersonalSettingFragment.class, 6);
        toast(string(R.string.clearcache_finished));
        assertEquals(0, app.getAccountManager().getAccountFromdb().getParentClass().length);

        tapEntry(main, PersonalSettingFragment.class, 1);
        tap(dialog("log out"), R.id.dialog_positive);
        next(LoginActivity.class);
        // After logout is confirmed, the account manager holds no account.
        assertNull(app.getAccountManager().getAccount());
    }

    /** Hosts the main screen's "mine" tab (the user card above the settings). */
    public static class MineHost extends SchoolActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The frame reuses the main screen's pager id, so the fragment is added into a
            // container with the same id it has there.
            frame.setId(R.id.pager);
            setContentView(frame);
            getSupportFragmentManager().beginTransaction().add(R.id.pager, new NewMineFragment()).commit();
        }
    }

    @Test
    public void teacherSwitchesTheCurrentClass() {
        logIn(startToLogin(), "teacher", "123456");
        next(AdvertiseActivity.class);
        // After the login, the host shows the mine tab without building MainActivity.
        MineHost mine = Robolectric.buildActivity(MineHost.class).setup().get();
        List<ClassTitle> titles = new ArrayList<ClassTitle>();
        // Collects only successful results with code 83; the class switch below must deliver at
        // least one such ClassTitle.
        SchoolApp.getInstance().getTaskManager().registerDataListener((what, data, ok) -> {
            if (what == 83 && ok) titles.add((ClassTitle) data);
        });
        TextView classes = mine.findViewById(R.id.user_classes);
        assertEquals("一年级(1)班", classes.getText().toString());
        // The teacher's classes load after the screen opens, so the label is clicked again on each
        // poll until a popup window has appeared.
        waitFor("the teacher's classes", () -> {
            classes.performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 of the two-row popup switches the current class: the account's class id becomes
        // 102 and the label shows the second class.
        list.performItemClick(null, 1, 1);

        assertEquals(102, SchoolApp.getInstance().getAccountManager().getAccount().getClassId());
        assertEquals("一年级(2)班", classes.getText().toString());
        waitFor("the new class's title", () -> !titles.isEmpty());
        // The new class's title arrives later through the listener and reports a user count of 1.
        assertEquals(1, titles.get(0).getClass_user_count());
    }

    @Test
    public void communityLogInOnceThenAnExpiredTokenLeadsBackToLogIn() throws Exception {
        MainActivity main = main("teacher").get();
        // Entry 1 of the study grid logs in to the community before opening resources; opening it
        // a second time must reuse the first token.
        tapEntry(main, StudySpaceFragment.class, 1);
        next(ResourceMainActivity.class).finish();
        String token = SchoolApp.getInstance().getSQAccessToken();
        tapEntry(main, StudySpaceFragment.class, 1);
        next(ResourceMainActivity.class).finish();
        assertEquals(token, SchoolApp.getInstance().getSQAccessToken());

        // Resetting the server drops the token it issued, so the app now holds one the server no
        // longer accepts.
        StubServer.reset();
        tapEntry(main, StudySpaceFragment.class, 1);
        Intent list = nextIntent();
        ActivityController<ResourceMainActivity> opened = Robolectric.buildActivity(ResourceMainActivity.class, list);
        // The flag is set on the unbuilt activity so it already holds while the screen is created
        // and meets the expired token.
        shadowOf(opened.get()).setIsTaskRoot(false);
        ResourceMainActivity resources = opened.setup().get();
        waitFor("the expired token", resources::isFinishing);
        // The finished screen's result code is handed back to the main screen, which then offers a
        // relogin whose confirmation leads to the login screen.
        shadowOf(main).receiveResult(list, shadowOf(resources).getResultCode(), null);
        tap(dialog("relogin"), R.id.dialog_positive);
        next(LoginActivity.class);
    }

    @Test
    public void passwordFormRefusalsReminderRateAndUpdateCheck() {
        MainActivity main = main("parent").get();
        tapEntry(main, PersonalSettingFragment.class, 0);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        // An empty form is refused with the empty-password message, and mismatched new passwords
        // with the not-same message; the screen stays open.
        tap(change, R.id.change_pwd_submit);
        toast(string(R.string.empty_password));
        type(change, R.id.old_pwd, "123456");
        type(change, R.id.new_pwd, "654321");
        type(change, R.id.new_pwd_again, "654322");
        tap(change, R.id.change_pwd_submit);
        toast(string(R.string.password_not_same));
        assertFalse(change.isFinishing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        tapEntry(main, PersonalSettingFragment.class, 2);
        Dialog rate = dialog("the reminder rates");
        // The rate dialog's content holds the choice list as its first child, and the checked
        // choice on opening is the one asserted first.
        ListView choices = (ListView) ((ViewGroup) rate.findViewById(R.id.dialog_content)).getChildAt(0);
        assertEquals("不提醒", choices.getItemAtPosition(choices.getCheckedItemPosition()));
        assertEquals("每30分钟提醒", choices.getItemAtPosition(1));
        choices.performItemClick(null, 1, 1);
        tap(rate, R.id.dialog_positive);
        // Picking item 1 and confirming schedules an alarm repeating every 30 minutes: 30 × 60 ×
        // 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());

        // With the stub server reporting version 1.1, entry 3's update check must open a dialog
        // titled with the update string.
        StubServer.setVersion("1.1", false);
        tapEntry(main, PersonalSettingFragment.class, 3);
        assertEquals(string(R.string.verisonupdate), AppHost.text(dialog("the update offer"), R.id.dialog_title));
    }

    @Test
    public void videoWithoutAddressClosesAndAPlaybackErrorIsToldThenCloses() {
        // An empty video address makes the player finish during creation.
        assertTrue(Robolectric.buildActivity(VideoPlayActivity.class,
                VideoPlayActivity.getIntent(RuntimeEnvironment.getApplication(), "", "t")).setup().get().isFinishing());
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class,
                VideoPlayActivity.getIntent(RuntimeEnvironment.getApplication(), "/video/none.flv", "t")).setup().get();
        VideoView video = play.findViewById(R.id.videoview);
        // Calling the video view's stored error listener with what 1 and extra 0 must show the
        // invalid-playback message and close the player.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        toast(string(R.string.videoview_error_text_invalid_progressive_playback));
        assertTrue(play.isFinishing());
    }
}
