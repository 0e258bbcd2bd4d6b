/*
 * Drives the class-space screens end to end under Robolectric against a stub server, logging in as
 * the seeded teacher or parent and tapping through real activities. Helpers reach a screen the way
 * a user would: mainScreen logs in and opens the role's main screen, entry taps a named cell in a
 * tab's grid, and next or nextIntent take the activity the tap started. Lists are checked by
 * polling adapter counts with waitFor, because loads finish asynchronously. The discussion-area
 * controller is kept in a field so a test can later drive that screen's lifecycle, and several
 * counts follow from the server's seeded rows.
 */
package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.text;
import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.nextIntent;
import static com.telnenix.android.school.activity.AppHost.startToLogin;
import static com.telnenix.android.school.activity.AppHost.string;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.toast;
import static com.telnenix.android.school.activity.AppHost.type;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.Discuss;
import com.telnenix.android.school.fragment.main.AddressBookFragment;
import com.telnenix.android.school.fragment.main.ClassSpaceFragment;
import com.telnenix.android.school.fragment.main.HomeSchoolInteractFragment;
import com.telnenix.android.school.fragment.main.JobSmsFragment;
import com.telnenix.android.school.fragment.main.PersonalSettingFragment;
import com.telnenix.android.school.fragment.main.StudySpaceFragment;
import com.telnenix.android.school.task.TaskManager;
import com.telnenix.android.school.widget.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Class space: discussions, albums, school news, timetable and contacts, as teacher and parent. */
@RunWith(RobolectricTestRunner.class)
public class ClassSpaceTest {

    /**
     * Set by discussionArea each time it opens the area; tests use it afterwards to pause, stop,
     * restart or destroy that same screen.
     */
    private ActivityController<DiscussAreaActivity> areaScreen;

    @Before
    public void server() throws Exception {
        // The stub server is started if needed and reset before every test, so posts, albums and
        // comments written by one test do not change the counts another test waits for.
        StubServer.startOnce();
        StubServer.reset();
    }

    /** From the app's start through the login and the ad screen; the account is then stored. */
    private static void logIn(String user) {
        // Every seeded account uses this password; signedIn completes the sign-in that follows the
        // ad screen before any main-screen tap.
        AppHost.logIn(startToLogin(), user, "123456");
        next(AdvertiseActivity.class);
        AppHost.signedIn();
    }

    private static void switchTo(Activity from, String user) {
        // Logging out from the given screen brings the login screen up again, which
        // next(LoginActivity) then takes.
        SchoolApp.getInstance().logout(from);
        AppHost.logIn(next(LoginActivity.class), user, "123456");
        next(AdvertiseActivity.class);
        AppHost.signedIn();
    }

    /** The role-based main screen, started as the chat service's train notification starts it. */
    private static MainActivity mainScreen(String user) {
        logIn(user);
        // open points the launcher intent, with its train_url extra and SINGLE_TOP flag, at
        // MainActivity and runs setup on it.
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("train_url", "http://127.0.0.1/xxt/gx/news/1.html").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Runs the work the main screen posted during start-up before a test looks at its tabs.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static List<Class<?>> tabs(MainActivity main) {
        List<Class<?>> tabs = new ArrayList<Class<?>>();
        // Kept in the fragment manager's order, which the role tests compare as a whole list: the
        // parent's list has AddressBookFragment where the teacher's has JobSmsFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tabs.add(f.getClass());
        }
        return tabs;
    }

    /** Taps the entry with the given name in a main tab's grid. */
    private static void entry(MainActivity main, Class<? extends Fragment> tab, int name) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                // The tab root's first child is taken as its grid, and the name is a string
                // resource resolved to text before matching.
                click((AdapterView<?>) ((ViewGroup) f.getView()).getChildAt(0), string(name));
                return;
            }
        }
        // Reached only when no fragment of that class is attached, for example when asking a
        // parent's main screen for JobSmsFragment.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        // setClass points whatever intent is passed at the requested activity, keeping its action,
        // extras and flags; setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static void drag(PullToRefreshBase<?> view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        // Four moves in equal steps, 10 ms apart: from 400 to 20 they land at 305, 210, 115 and
        // 20, an upward pull; from 20 to 400 at 115, 210, 305 and 400, a downward pull.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10,
                    fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    private static int count(AdapterView<?> list) {
        // No adapter counts as zero rows, so waitFor can poll a list before its first load has set
        // an adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Taps the row whose view shows the text; the row must be in the adapter. */
    private static void click(AdapterView<?> list, String text) {
        for (int i = 0; i < count(list); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows scrolled out
            // of sight can still be matched and clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                // The click gets the row's position and adapter id, and the idle afterwards lets
                // the screen's click handling run before the caller looks for the next screen.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // A substring test, so a short text such as "1" matches any row whose text contains
            // that digit.
            return ((TextView) view).getText().toString().contains(text);
        }
        // Groups are searched depth-first through all children; views that are neither text nor
        // groups never match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A small picture in a file, as a gallery would hand it over. */
    private static Uri picture() throws Exception {
        File file = File.createTempFile("pic", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // A 64 by 48 bitmap written as PNG gives the screens a real, decodable image file behind
        // the URI.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Answers the gallery pick the screen started with the picture. */
    private static void pickPicture(Activity screen) throws Exception {
        Intent pick = nextIntent();
        // The screen's latest activity start must be a pick; any other action fails here.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult feeds the OK result with the file URI into the screen's onActivityResult,
        // as a gallery's answer would arrive.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
    }

    /** The class space's discussion area (after the community log-in the entry makes). */
    private DiscussAreaActivity discussionArea(MainActivity main) {
        entry(main, ClassSpaceFragment.class, R.string.discuss_area);
        Intent intent = nextIntent();
        // The entry's started intent is checked for its target and then used to build the area
        // directly.
        assertEquals(DiscussAreaActivity.class.getName(), intent.getComponent().getClassName());
        areaScreen = Robolectric.buildActivity(DiscussAreaActivity.class, intent).setup();
        return areaScreen.get();
    }

    /** A discussion from the area; older posts come when the list is pulled up at its end. */
    private DiscussDetailActivity openDiscussion(MainActivity main, String title) {
        DiscussAreaActivity area = discussionArea(main);
        ListView list = area.getList().getRefreshableView();
        // The count must reach exactly 25, the first page, before the test scrolls.
        waitFor("the first page", () -> count(list) == 25);
        // Selecting the last of the 25 rows puts the list at its end, where an upward pull loads
        // the older posts.
        list.setSelection(24);
        shadowOf(Looper.getMainLooper()).idle();
        drag(area.getList(), 400, 20);
        // 27 is the first page plus the class's 2 seeded posts, which the 25 new posts pushed off
        // the first page.
        waitFor("the older posts", () -> count(list) == 27);
        click(list, title);
        return next(DiscussDetailActivity.class);
    }

    @Test
    public void commentAndPraiseOfADiscussionReachTheOtherAccount() {
        // Parent and teacher both belong to class 101, so posts written here also fill the
        // teacher's area later in the test.
        MainActivity main = mainScreen("parent");
        TaskManager tasks = SchoolApp.getInstance().getTaskManager();
        int[] posted = new int[1];
        // Counts callbacks whose what is 45 and whose ok flag is set; each loop pass waits for
        // this count to grow before writing again.
        tasks.registerDataListener((what, data, ok) -> posted[0] += what == 45 && ok ? 1 : 0);
        for (int i = 1; i <= 25; i++) {
            // Read before the write, so the wait ends on this post's callback and not on an
            // earlier one.
            int before = posted[0];
            tasks.writeDiscuss("话题" + i, "内容" + i, 101, null, 0, "parent");
            waitFor("post " + i, () -> posted[0] > before);
        }

        DiscussDetailActivity detail = openDiscussion(main, "春游活动照片");
        ListView comments = detail.getList().getRefreshableView();
        // The comment list and the detail text load separately, so the wait covers both.
        waitFor("the detail and its comment", () -> count(comments) == 1 && "孩子们玩得很开心！".equals(text(detail, R.id.content_text)));
        click(comments, "谢谢老师！"); // a reply to that comment
        // Sending with the input still empty is refused with a toast and adds no comment.
        tap(detail, R.id.affirm_btn);
        toast(string(R.string.comment_content_null));
        type(detail, R.id.input_comment, "谢谢分享");
        tap(detail, R.id.affirm_btn);
        toast(string(R.string.comment_succed));
        // The seeded comment plus the one just sent.
        waitFor("the new comment", () -> count(comments) == 2);
        tap(detail, R.id.praise_btn);
        // The button's label carries the praise count, which must read 1 after one praise.
        waitFor("the praise counted", () -> text(detail, R.id.praise_btn).equals("赞  (1)"));
        // A second praise by the same account is refused with a toast instead of counting again.
        tap(detail, R.id.praise_btn);
        toast("已经赞过了");

        switchTo(detail, "teacher");
        areaScreen.pause().stop().destroy(); // closed by the log-out
        // A plain intent this time, without train_url; the teacher sees the same 25 plus 2 posts
        // because both accounts share the class.
        DiscussDetailActivity seen = openDiscussion(open(MainActivity.class, new Intent()), "春游活动照片");
        ListView seenComments = seen.getList().getRefreshableView();
        waitFor("the parent's comment and praise", () -> count(seenComments) == 2
                && text(seen, R.id.praise_btn).equals("赞  (1)"));
        // Row 0 is the parent's new reply, shown as the replier's name, 回复, the replied-to name
        // and the text.
        assertTrue(shows(seenComments.getAdapter().getView(0, null, seenComments), "李家长 回复 李家长:谢谢分享"));
    }

    @Test
    public void aDiscussionWrittenWithAPictureAppearsInTheClassList() throws Exception {
        // The teacher's area starts from the class's 2 seeded posts.
        DiscussAreaActivity area = discussionArea(mainScreen("teacher"));
        ListView list = area.getList().getRefreshableView();
        waitFor("the class's posts", () -> count(list) == 2);
        tap(area, R.id.title_btn_right_text);
        WriteDiscussActivity write = next(WriteDiscussActivity.class);
        type(write, R.id.title_edit, "运动会");
        type(write, R.id.input_comment, "明天开运动会");
        // Tapping the image area starts a gallery pick, which pickPicture checks and answers.
        tap(write, R.id.content_image);
        pickPicture(write);
        tap(write, R.id.title_btn_right_text);
        toast(string(R.string.discuss_sent));
        assertTrue(write.isFinishing());

        // The same controller is walked through its lifecycle instead of building a new screen, so
        // list still belongs to the screen being refreshed.
        areaScreen.pause().stop().restart().start().resume(); // back from the write screen: refreshes
        waitFor("the new post on top", () -> count(list) == 3
                && "运动会".equals(((Discuss) list.getAdapter().getItem(0)).getTitle()));
        String image = ((Discuss) list.getAdapter().getItem(0)).getImageUrl();
        // The stored address must be a numbered .jpg under the stub server's discussion upload
        // path, showing the picked file was uploaded with the post.
        assertTrue(image, image.matches("http://127\\.0\\.0\\.1:8081/classSpace/upload/discuss/\\d+\\.jpg"));
    }

    @Test
    public void anAlbumIsCreatedAndAPhotoUploadedViewedLargeAndCommented() throws Exception {
        entry(mainScreen("teacher"), ClassSpaceFragment.class, R.string.album);
        AlbumActivity albums = next(AlbumActivity.class);
        GridView grid = albums.findViewById(R.id.album_grid);
        waitFor("the class's album", () -> count(grid) == 1);
        tap(albums, R.id.title_btn_right_text);
        // The right title button opens a create dialog; the latest dialog is taken from
        // Robolectric and filled in directly.
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) create.findViewById(R.id.album_name)).setText("毕业照");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(string(R.string.album_created));
        waitFor("the new album", () -> count(grid) == 2);
        tap(albums, R.id.title_btn_right_text);
        create = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) create.findViewById(R.id.album_name)).setText("毕业照");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second album with the same name is refused with this message.
        toast("相册已存在");

        // Opening an album starts another AlbumActivity, now listing that album's photos.
        click(grid, "毕业照");
        AlbumActivity album = next(AlbumActivity.class);
        GridView photos = album.findViewById(R.id.album_grid);
        tap(album, R.id.title_btn_right_text);
        Intent upload = nextIntent();
        assertEquals("毕业照", upload.getStringExtra("albumname"));
        // Robolectric only records started activities, so the upload screen is built by hand from
        // the captured intent.
        SendPhotoActivity send = open(SendPhotoActivity.class, upload);
        pickPicture(send);
        type(send, R.id.editText, "全班合影");
        tap(send, R.id.upload_button);
        toast("上传成功");
        // The album is handed the OK result of the upload screen directly; the wait then sees the
        // uploaded photo in its grid.
        shadowOf(album).receiveResult(upload, Activity.RESULT_OK, null);
        waitFor("the photo in the album", () -> count(photos) == 1);

        // The caption identifies the photo's cell; opening it starts AlbumActivity again, as the
        // photo's own view.
        click(photos, "全班合影");
        AlbumActivity photo = next(AlbumActivity.class);
        tap(photo, R.id.content_image);
        Intent big = nextIntent();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        // The big-image screen gets the photo's server address as its data; the intent is only
        // checked, not started.
        assertTrue(big.getDataString().matches("http://127\\.0\\.0\\.1:8081/classSpace/upload/photo/\\d+\\.jpg"));
        type(photo, R.id.input_comment, "真好看");
        tap(photo, R.id.send_btn);
        toast(string(R.string.comment_succed));
        ListView comments = photo.findViewById(R.id.comment_list);
        // A new photo has no comments, so one sent comment gives a count of 1.
        waitFor("the comment", () -> count(comments) == 1);
        assertTrue(shows(comments.getAdapter().getView(0, null, comments), "真好看"));
    }

    @Test
    public void thePhotoScreensAlbumChoiceOpensTheAlbumsAndHandsOneBack() {
        logIn("teacher");
        Intent choose = new Intent(AlbumActivity.ACTION_SELECT_ALBUM);
        // The action must resolve through the manifest to AlbumActivity, so other screens can
        // start the album choice by action alone.
        assertEquals(AlbumActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(choose, 0).activityInfo.name);
        // Opened with only that action, tapping an album returns it to the caller instead of
        // opening it.
        AlbumActivity albums = open(AlbumActivity.class, choose);
        GridView grid = albums.findViewById(R.id.album_grid);
        waitFor("the class's album", () -> count(grid) == 1);
        click(grid, "春游");
        assertTrue(albums.isFinishing());
        assertEquals("春游", ((com.telnenix.android.school.data.Album) shadowOf(albums).getResultIntent()
                .getSerializableExtra("album")).getName());
    }

    /** The comment and praise lists that nothing opens still work when started directly. */
    @Test
    public void commentAndPraiseListsStartedDirectly() {
        logIn("teacher");
        DiscussCommentsActivity comments = open(DiscussCommentsActivity.class,
                DiscussCommentsActivity.getIntent(RuntimeEnvironment.getApplication(), 1));
        ListView list = comments.getList().getRefreshableView();
        waitFor("the comment", () -> count(list) == 1);
        type(comments, R.id.input_comment, "收到");
        tap(comments, R.id.send_btn);
        // No toast is checked here; the list growing from 1 to 2 shows the comment was sent.
        waitFor("the new comment", () -> count(list) == 2);

        DiscussPraisesActivity praises = open(DiscussPraisesActivity.class,
                DiscussPraisesActivity.getIntent(RuntimeEnvironment.getApplication(), 1));
        ListView praised = praises.getList().getRefreshableView();
        // Praising from the praise list adds the logged-in teacher, whose name then shows in its
        // first row.
        tap(praises, R.id.praise_btn);
        toast(string(R.string.praise_succed));
        waitFor("the praise listed", () -> count(praised) == 1);
        assertTrue(shows(praised.getAdapter().getView(0, null, praised), "王老师"));
    }

    @Test
    public void schoolNewsListAndOneItemsDetail() {
        MainActivity main = mainScreen("parent");
        // The parent's five tabs in order; ClassSpaceFragment holds the news entry used next.
        assertEquals(Arrays.asList(HomeSchoolInteractFragment.class, ClassSpaceFragment.class, AddressBookFragment.class,
                StudySpaceFragment.class, PersonalSettingFragment.class), tabs(main));
        entry(main, ClassSpaceFragment.class, R.string.school_reporter_station);
        SchoolNewsActivity news = next(SchoolNewsActivity.class);
        ListView list = news.findViewById(R.id.news_list);
        waitFor("the news", () -> count(list) == 2);
        click(list, "学校运动会圆满结束");
        // The list and one item's detail both use SchoolNewsActivity.
        SchoolNewsActivity item = next(SchoolNewsActivity.class);
        waitFor("the item's text", () -> "全校师生参加了秋季运动会。".equals(text(item, R.id.content_text)));
        assertEquals("张校长", text(item, R.id.name_text));
    }

    @Test
    public void timetableShowsTheClassesCoursesOfAWeekday() {
        MainActivity main = mainScreen("teacher");
        // The teacher's tabs have JobSmsFragment second and no address-book tab.
        assertEquals(Arrays.asList(HomeSchoolInteractFragment.class, JobSmsFragment.class, ClassSpaceFragment.class,
                StudySpaceFragment.class, PersonalSettingFragment.class), tabs(main));
        entry(main, JobSmsFragment.class, R.string.job_sms_outbox);
        // The outbox entry's started intent carries 5 in its box extra; 0 would mean the extra was
        // missing.
        assertEquals(5, nextIntent().getIntExtra("extras_sms_box", 0));
        entry(main, HomeSchoolInteractFragment.class, R.string.school_time_table);
        SchoolTimeTableActivity table = next(SchoolTimeTableActivity.class);
        ViewGroup courses = table.findViewById(R.id.time_table);
        // Steps past a weekend: on a Saturday one tap reaches Sunday and a second reaches Monday,
        // where the loop stops; the bound of 3 keeps a date text that never changes from looping
        // forever.
        for (int i = 0; i < 3 && (text(table, R.id.date_text).contains("星期六") || text(table, R.id.date_text).contains("星期日")); i++) {
            tap(table, R.id.next_day);
        }
        // 7 rows for a weekday: a morning label at 0, rows 1 to 3, an afternoon label at 4, then
        // rows 5 and 6.
        waitFor("the day's courses", () -> courses.getChildCount() == 7);
        assertEquals("上午", ((TextView) courses.getChildAt(0)).getText().toString());
        assertTrue(shows(courses.getChildAt(1), "1"));
        assertEquals("下午", ((TextView) courses.getChildAt(4)).getText().toString());
    }

    @Test
    public void contactsComeFromTheServerAndHandTheNumberToTheSystem() {
        entry(mainScreen("teacher"), ClassSpaceFragment.class, R.string.address_book);
        ContactsActivity contacts = next(ContactsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshBase<?> pull = contacts.findViewById(R.id.base_pull_list);
        ExpandableListView list = (ExpandableListView) pull.getRefreshableView();
        // A downward pull from y 20 to 400 is the refresh that fetches the contacts.
        drag(pull, 20, 400);
        waitFor("the class groups", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == 2);
        // Group 0's first child is built straight from the adapter, a parent contact with its own
        // call and SMS buttons.
        View parent = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertTrue(shows(parent, "李小明家长"));
        parent.findViewById(R.id.call_photo_btn).performClick();
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button only fills the dialer with the number; ACTION_DIAL does not place the
        // call.
        assertEquals("tel:13800000002", dial.getDataString());
        parent.findViewById(R.id.write_sms_btn).performClick();
        Intent sms = nextIntent();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());
    }

    @Test
    public void theParentsAddressBookListsTheTeachersFromTheServer() {
        MainActivity main = mainScreen("parent");
        ListView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressBookFragment) {
                // The address-book tab's list is reached through its fragment, not through the
                // grid that entry uses.
                list = ((AddressBookFragment) f).getList().getRefreshableView();
            }
        }
        // Copied into a new local so the lambda can capture it; list is reassigned in the loop and
        // so is not effectively final.
        ListView teachers = list;
        waitFor("the class's teacher", () -> count(teachers) == 1);
        View row = teachers.getAdapter().getView(0, null, teachers);
        assertTrue(shows(row, "王老师"));
        row.findViewById(R.id.call_photo_btn).performClick();
        // The teacher's call button hands that teacher's number to the dialer.
        assertEquals("tel:13800000001", nextIntent().getDataString());
    }
}
