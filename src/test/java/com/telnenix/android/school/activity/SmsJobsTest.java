/*
 * Robolectric tests that drive the home–school SMS and homework screens end to end against a stub
 * server. The helpers share one static list of activity controllers. `start` builds each screen
 * and records it, `open` follows the intent the previous screen last started, `reap` destroys the
 * screens that have finished, and `await` runs the main looper while it polls a condition, because
 * server calls finish on other threads. Each test logs in first, which finishes every recorded
 * screen. It then opens a box, compose screen or picker and checks toasts, row text and the result
 * intents that `receiveResult` hands back.
 */
package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.Article;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.LocalSmsMeta;
import com.telnenix.android.school.data.Sms;
import com.telnenix.android.school.task.TaskManager;
import com.telnenix.android.school.topic.Html5Activity;
import com.telnenix.android.school.task.network.RequestUtils;
import com.telnenix.android.school.widget.PullToRefreshListView;
import com.telnenix.android.school.widget.WidgetsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.SmsSeed;
import stubserver.StubServer;

/** The home–school SMS jobs, from the main screen's shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {

    /**
     * Runs before each test. It drops the controllers an earlier test recorded, so that `login`
     * and `reap` only touch this test's screens, then starts the stub server and resets it.
     */
    @Before
    public void server() throws Exception {
        screens.clear();
        StubServer.startOnce();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds (server calls run on real threads). */
    static <T> T await(Callable<T> cond) throws Exception {
        // Polls at most 500 times with a 20 ms sleep, so it gives up after roughly ten seconds
        // plus the work of each pass. Each pass runs the posted main-thread work and destroys
        // finished screens before it checks the condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            reap();
            T v = cond.call();
            // Only null or Boolean.FALSE mean "not yet". Any other value is returned, so an
            // Integer position of 0 from `row` counts as found.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the local saves and reloads that follow a result finish. */
    static void settle() throws Exception {
        // Takes a fixed 15 passes of about 20 ms each with no condition. It is used where nothing
        // visible marks the end of the follow-up work.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Closes the open screens and logs in from the login screen (admin: school admin, agency:
     * agency admin); it stores the account and opens the ad screen. */
    static Intent login(String user) throws Exception {
        // Finishes every recorded screen, and `reap` then destroys them and drops them from the
        // list. The login screen is therefore the only one recorded when the form is filled.
        for (ActivityController<?> screen : screens) {
            screen.get().finish();
        }
        reap();
        final LoginActivity login = start(LoginActivity.class, new Intent(SchoolApp.getInstance(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.input_username)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText("123456");
        ((CheckBox) login.findViewById(user.equals("admin") ? R.id.checkbox_schooladmin
                : user.equals("agency") ? R.id.checkbox_agentadmin : R.id.checkbox_schoolnomal)).setChecked(true);
        // The role checkbox is picked from the user: "admin" gets the school admin box, "agency"
        // the agent admin box, and any other user the normal box. The password is always the same.
        // Login answers off the main thread, so `await` returns the first intent the login screen
        // starts.
        login.findViewById(R.id.login).performClick();
        return await(() -> shadowOf(login).getNextStartedActivity());
    }

    /** Logs in, skips the ad and taps a shortcut of the main screen's home tab. */
    static <A extends Activity> A shortcut(String user, int id, Class<A> c) throws Exception {
        // The intent that `login` returned is started directly, and the tiaoguo button then leads
        // on to the main screen.
        AdvertiseActivity ad = start(AdvertiseActivity.class, login(user));
        ad.findViewById(R.id.tiaoguo).performClick();
        NewMainActivity main = open(ad, NewMainActivity.class);
        // `instantiateItem` for page 0 gives the home tab's fragment. Its view is used at once, so
        // it must already exist once the main screen's setup has run.
        ViewPager pager = main.findViewById(R.id.pager);
        ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(id).performClick();
        return open(main, c);
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    static <A extends Activity> A start(Class<A> c, Intent i) {
        // `setup` drives the activity through create, start and resume, so its views and first
        // loads exist before the test touches them.
        ActivityController<A> screen = Robolectric.buildActivity(c, i).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Destroys the screens that finished, as the system does. */
    static void reap() {
        // Loops over a copy, because matching controllers are removed from the list during the
        // loop. Pause, stop and destroy run in lifecycle order.
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                screen.pause().stop().destroy();
            }
        }
    }

    /** The screen the activity started last, opened with the intent it built. */
    static <A extends Activity> A open(Activity from, Class<A> c) {
        // Takes the intent off the shadow's queue of started activities, so each start can be
        // opened once only. The class check fails at once if the tap led to another screen.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    /** The homework list as the home tab's homework shortcut opens it (1 parent, 2 teacher). */
    static JxHomeworkListActivity homework(int type) {
        // Sets the same extras the shortcut uses, so the list can be opened without going through
        // the main screen.
        Intent i = new Intent(SchoolApp.getInstance(), JxHomeworkListActivity.class);
        i.putExtra("smsmessagetype", JxHomeworkListActivity.SMSMESSAGETYPE_HOMEWORK);
        i.putExtra("type", type);
        return start(JxHomeworkListActivity.class, i);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void clickTitleButton(Activity a) {
        a.findViewById(R.id.title_btn_right_text).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return SchoolApp.getInstance().getString(id);
    }

    /**
     * The pull-to-refresh widget wraps the real ListView, which holds the adapter and the item
     * clicks.
     */
    static ListView boxList(BgSmsBoxActivity box) {
        return ((PullToRefreshListView) box.findViewById(R.id.base_pull_list)).getRefreshableView();
    }

    /** All the text a row shows. */
    static String textOf(View v) {
        // Walks the views depth first. A TextView gives its text, and a group gives each child's
        // text followed by '|'. A row with texts "A" and "B" yields "A|B|". Other leaf views add
        // nothing.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(textOf(((ViewGroup) v).getChildAt(i))).append('|');
        }
        return sb.toString();
    }

    /** Waits for a row showing text and returns its position. */
    static int row(final ListView list, final String text) throws Exception {
        return await(() -> {
            // Starts after the header views, so the position found matches what `performItemClick`
            // expects. Each row is built fresh with `getView(p, null, list)`, so this reads the
            // adapter's data, not the views on screen. A null adapter just means it keeps polling.
            for (int p = list.getHeaderViewsCount(); list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                if (textOf(list.getAdapter().getView(p, null, list)).contains(text)) return p;
            }
            return null;
        });
    }

    static void click(ListView list, int position) {
        // Passes the position as the item id as well, with a row view built fresh from the
        // adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the SMS detail of the row holding content. */
    static SmsDetailActivity detail(BgSmsBoxActivity box, String content) throws Exception {
        // Waits for the row and clicks it, then opens the detail screen the box started.
        ListView list = boxList(box);
        click(list, row(list, content));
        return open(box, SmsDetailActivity.class);
    }

    /** The contact picker as the compose screen opened it; waits for its contact list. */
    static NewSmsContactsActivity picker(Activity compose) throws Exception {
        // The receiver_plus button starts the picker for a result. `contacts` then waits until its
        // list has loaded.
        compose.findViewById(R.id.receiver_plus).performClick();
        NewSmsContactsActivity pick = open(compose, NewSmsContactsActivity.class);
        contacts(pick);
        return pick;
    }

    static ExpandableListAdapter contacts(final Activity pick) throws Exception {
        final ExpandableListView list = pick.findViewById(R.id.sms_contact_list);
        // Waits until the sync progress bar is gone and at least one group exists. `settle` then
        // lets the later local work finish before the adapter is read.
        await(() -> pick.findViewById(R.id.sync_progress_bar).getVisibility() == View.GONE
                && list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        settle();
        return list.getExpandableListAdapter();
    }

    /** Taps the contact named name in the picker's list. */
    static void choose(Activity pick, String name) throws Exception {
        ExpandableListView list = pick.findViewById(R.id.sms_contact_list);
        ExpandableListAdapter a = contacts(pick);
        // Checks every child of every group with a freshly built row view, and the first exact
        // name match wins. The click goes to the row view itself, so the selection depends on the
        // row's own click listener.
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View row = a.getChildView(g, c, false, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.contact_name)).getText().toString())) {
                    row.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no contact " + name);
    }

    /** Completes the picker and hands its result back to the compose screen. */
    static void complete(NewSmsContactsActivity pick, Activity compose) {
        // The picker's title button confirms the choice. It must finish the picker, or the next
        // step has no result to hand over.
        clickTitleButton(pick);
        assertTrue(pick.isFinishing());
        // Takes the compose screen's pending `startActivityForResult` intent. The picker's result
        // intent is then delivered by hand as RESULT_OK, as the system would do on finish.
        Intent asked = shadowOf(compose).getNextStartedActivityForResult().intent;
        shadowOf(compose).receiveResult(asked, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
    }

    static void send(final Activity compose) throws Exception {
        // Waits until the compose screen finishes, then expects the success toast. Only the latest
        // toast is read, so an earlier error toast would no longer show.
        clickTitleButton(compose);
        await(() -> compose.isFinishing());
        assertEquals(str(R.string.sms_send_succed), toast());
    }

    /** Teacher: the job SMS box → send office SMS → the picker's notice tab → a parent → send. */
    static void teacherSendsNotice(String content) throws Exception {
        // Needs the teacher account stored before the box opens. The box is opened with arguments
        // 1, 4, 1.
        login("teacher");
        BgSmsBoxActivity job = start(BgSmsBoxActivity.class, BgSmsBoxActivity.getIntent(SchoolApp.getInstance(), 1, 4, 1));
        clickTitleButton(job);
        NewWriteSmsActivity write = open(job, NewWriteSmsActivity.class);
        NewSmsContactsActivity pick = picker(write);
        // Switches the picker to its notice layout before the contact is chosen.
        pick.findViewById(R.id.send_notice_layout).performClick();
        choose(pick, "李小明家长");
        complete(pick, write);
        // Once the result is delivered, the compose screen shows the chosen contact's name as the
        // receiver.
        assertEquals("李小明家长", text(write, R.id.receiver));
        type(write, R.id.editText_sms_content, content);
        send(write);
    }

    /**
     * The same compose screen is checked twice before a real send. With no content it gives the
     * empty-content toast, and with content but no receiver the choose-contact toast, so content
     * is validated first.
     */
    @Test
    public void teacherSendsAnSmsTheParentReadsItAndTheTeacherFindsItInTheOutbox() throws Exception {
        BgSmsBoxActivity job = shortcut("teacher", R.id.sms_job_layout, BgSmsBoxActivity.class);
        clickTitleButton(job);
        NewWriteSmsActivity write = open(job, NewWriteSmsActivity.class);
        clickTitleButton(write);
        assertEquals(str(R.string.sms_content_null), toast());
        type(write, R.id.editText_sms_content, "明天春游，请带水壶");
        clickTitleButton(write);
        assertEquals(str(R.string.please_choose_contact), toast());
        teacherSendsNotice("明天春游，请带水壶");

        // The parent reaches the box through the tzgg layout of the homework list. The detail
        // shows the full content and the sender's name.
        JxHomeworkListActivity parentList = shortcut("parent", R.id.homework_layout, JxHomeworkListActivity.class);
        parentList.findViewById(R.id.layout_add_tzgg).performClick();
        BgSmsBoxActivity inbox = open(parentList, BgSmsBoxActivity.class);
        SmsDetailActivity detail = detail(inbox, "明天春游");
        assertEquals("明天春游，请带水壶", text(detail, R.id.sms_content));
        assertEquals("王老师", text(detail, R.id.sms_names));

        // In the teacher's copy the names label reads "receiver", and the reply button is hidden.
        login("teacher");
        JxHomeworkListActivity teacherList = homework(2);
        teacherList.findViewById(R.id.layout_add_tzgg).performClick();
        BgSmsBoxActivity outbox = open(teacherList, BgSmsBoxActivity.class);
        detail = detail(outbox, "明天春游");
        assertEquals(str(R.string.receiver), text(detail, R.id.sms_names_label));
        assertEquals(View.GONE, detail.findViewById(R.id.sms_reply_btn).getVisibility());
    }

    /**
     * Opens the search bar and fires the search action on the key field directly, so the box's
     * editor-action handling runs the query.
     */
    static void search(BgSmsBoxActivity box, String text) {
        box.findViewById(R.id.sms_search).performClick();
        EditText key = box.findViewById(R.id.sms_search_key);
        key.setText(text);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Searching box 1, 6, 1 shows the empty view until the message is favourited from the inbox
     * detail. A new box then finds it, and it is a new instance so that it loads afresh.
     */
    @Test
    public void searchingTheJobFavouritesFindsFavouritesOnly() throws Exception {
        login("teacher");
        // the staff meeting in the job inbox is no favourite yet
        final BgSmsBoxActivity favs = start(BgSmsBoxActivity.class, BgSmsBoxActivity.getIntent(SchoolApp.getInstance(), 1, 6, 1));
        search(favs, "例会");
        await(() -> favs.findViewById(R.id.sms_search_empty).getVisibility() == View.VISIBLE);
        BgSmsBoxActivity inbox = start(BgSmsBoxActivity.class, BgSmsBoxActivity.getIntent(SchoolApp.getInstance(), 1, 4, 1));
        detail(inbox, "周一上午教职工例会。").findViewById(R.id.sms_fav_btn).performClick();
        await(() -> str(R.string.favorite_succed).equals(toast()));
        BgSmsBoxActivity again = start(BgSmsBoxActivity.class, BgSmsBoxActivity.getIntent(SchoolApp.getInstance(), 1, 6, 1));
        search(again, "例会");
        row((ListView) again.findViewById(R.id.sms_search_list), "周一上午教职工例会。");
    }

    /**
     * Sends 26 messages through the task manager, each carrying a tips text. Between sends it
     * waits until the listener has counted one more successful update with code 10, so the sends
     * finish one at a time.
     */
    @Test
    public void parentBrowsesOlderMessagesSearchesFavouritesAndScoresATip() throws Exception {
        login("teacher");
        final int[] sent = {0};
        SchoolApp.getInstance().getTaskManager().registerDataListener(new TaskManager.DataUpdateListener() {
            @Override
            public void onUpdate(int what, BaseData data, boolean ok) {
                // Counts only updates that have code 10 and report success.
                if (what == 10 && ok) sent[0]++;
            }
        });
        for (int i = 1; i <= 26; i++) {
            RequestUtils.SendSmsBuilder b = new RequestUtils.SendSmsBuilder();
            b.setSmsType(2).setSenderId(1).setReceiverIds("1001").setReceivedClassIds("")
                    .setContent("通知第" + i + "条").setSendTime("");
            b.setMsgTips("带好课本");
            SchoolApp.getInstance().getTaskManager().sendSms(b.build());
            final int n = i;
            await(() -> sent[0] == n);
        }
        login("parent");
        // The parent's box starts out showing an adapter count of 25, so the oldest message is
        // still missing.
        final BgSmsBoxActivity inbox = start(BgSmsBoxActivity.class, BgSmsBoxActivity.getIntent(SchoolApp.getInstance(), 2, 1, 3));
        final ListView list = boxList(inbox);
        row(list, "通知第26条");
        settle();
        assertEquals(25, list.getAdapter().getCount());
        // Selects the last of the 25 positions, then drags the pull list with the arguments 400
        // and 50. Message 1 must appear afterwards.
        list.setSelection(24);
        settle();
        WidgetsTest.drag((PullToRefreshListView) inbox.findViewById(R.id.base_pull_list), 400, 50);
        row(list, "通知第1条");

        // The key is the text "第7条". It must match one row only: "第17条" does not contain it,
        // because "1" sits between "第" and "7".
        search(inbox, "第7条");
        ListView found = inbox.findViewById(R.id.sms_search_list);
        row(found, "通知第7条");
        assertEquals(1, found.getAdapter().getCount());

        // The back key leaves the search results, so `detail` can find the row in the box list
        // again.
        inbox.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        final SmsDetailActivity detail = detail(inbox, "通知第3条");
        detail.findViewById(R.id.sms_fav_btn).performClick();
        await(() -> str(R.string.favorite_succed).equals(toast()));

        // In this box, the detail's favourite button reads "cancel favourite". Cancelling and then
        // opening a fresh box must show the Android empty view.
        BgSmsBoxActivity fav = start(BgSmsBoxActivity.class, BgSmsBoxActivity.getIntent(SchoolApp.getInstance(), 3));
        SmsDetailActivity favDetail = detail(fav, "通知第3条");
        assertEquals(str(R.string.cancel_favorite), text(favDetail, R.id.sms_fav_btn));
        favDetail.findViewById(R.id.sms_fav_btn).performClick();
        await(() -> str(R.string.cancel_favorite_succed).equals(toast()));
        final BgSmsBoxActivity fav2 = start(BgSmsBoxActivity.class, BgSmsBoxActivity.getIntent(SchoolApp.getInstance(), 3));
        await(() -> fav2.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);

        // Reuses the Sms serialized under "extras_sms" in the first detail's intent. The tips
        // screen shows the tips text set when the message was sent.
        Sms sms = (Sms) detail.getIntent().getSerializableExtra("extras_sms");
        final BrowseHomeworkTipsActivity tips = start(BrowseHomeworkTipsActivity.class,
                BrowseHomeworkTipsActivity.getIntent(detail, sms));
        assertEquals("带好课本", text(tips, R.id.tips_content));
        ((RatingBar) tips.findViewById(R.id.tips_score)).setRating(4);
        // The rating of 4 is submitted with the title button. The screen must finish and show the
        // scoring toast.
        clickTitleButton(tips);
        await(() -> tips.isFinishing());
        assertEquals(str(R.string.score_tips_succed), toast());
        BgSmsBoxActivity again = start(BgSmsBoxActivity.class, BgSmsBoxActivity.getIntent(SchoolApp.getInstance(), 2, 1, 3));
        final ListView rows = boxList(again);
        final int p = row(rows, "通知第3条");
        // A fresh box must show the score as the string "4" on that row. The cast means the
        // adapter's items are LocalSmsMeta objects.
        await(() -> "4".equals(((LocalSmsMeta) rows.getAdapter().getItem(p)).getTipsScore()));
    }

    @Test
    public void parentRepliesFromTheDetailAndTheTeacherReadsTheReply() throws Exception {
        // The reply screen opened from the parent's detail is filled in with the sender as its
        // receiver.
        teacherSendsNotice("下周一交作业本");
        login("parent");
        BgSmsBoxActivity inbox = start(BgSmsBoxActivity.class, BgSmsBoxActivity.getIntent(SchoolApp.getInstance(), 2, 1, 3));
        SmsDetailActivity detail = detail(inbox, "下周一交作业本");
        detail.findViewById(R.id.sms_reply_btn).performClick();
        WriteSmsActivity reply = open(detail, WriteSmsActivity.class);
        assertEquals("王老师", text(reply, R.id.sms_receivers));
        type(reply, R.id.editText_sms_content, "收到，谢谢老师");
        send(reply);

        login("teacher");
        JxHomeworkListActivity list = homework(2);
        // The teacher finds the reply through the jzhf layout, and its detail shows the replying
        // parent's name.
        list.findViewById(R.id.layout_add_jzhf).performClick();
        BgSmsBoxActivity replies = open(list, BgSmsBoxActivity.class);
        SmsDetailActivity got = detail(replies, "收到，谢谢老师");
        assertEquals("李家长", text(got, R.id.sms_names));
    }

    @Test
    public void teacherWritesAHomeworkWithSubjectAndPictureAndTheParentSeesIt() throws Exception {
        JxHomeworkListActivity list = shortcut("teacher", R.id.homework_layout, JxHomeworkListActivity.class);
        clickTitleButton(list);
        NewWriteHomeWorkActivity write = open(list, NewWriteHomeWorkActivity.class);
        NewSmsContactsActivity pick = picker(write);
        choose(pick, "李小明家长");
        complete(pick, write);

        // The chosen subject comes back as a result delivered by hand, and the compose screen then
        // shows it on its subject field.
        write.findViewById(R.id.homework_subject).performClick();
        final SelectSubjectActivity subjects = open(write, SelectSubjectActivity.class);
        final ListView subjectList = ((PullToRefreshListView) subjects.findViewById(R.id.base_pull_list)).getRefreshableView();
        click(subjectList, row(subjectList, "语文"));
        Intent asked = shadowOf(write).getNextStartedActivityForResult().intent;
        shadowOf(write).receiveResult(asked, Activity.RESULT_OK, shadowOf(subjects).getResultIntent());
        assertEquals("语文", text(write, R.id.homework_subject));

        // Writes a real 8×8 JPEG to a temporary file. It is returned from the ACTION_GET_CONTENT
        // request as a file URI.
        File jpg = File.createTempFile("page", ".jpg");
        AppHost.writeJpeg(jpg, 8, 8);
        write.findViewById(R.id.homework_add_picture).performClick();
        asked = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(write).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        write.findViewById(R.id.homework_pictures).performClick();
        PictureReviewActivity review = open(write, PictureReviewActivity.class);
        // The review title counts pictures as "current / total", so one added picture reads "1 /
        // 1".
        assertEquals("1 / 1", text(review, R.id.title_name));
        // Going back from the review with key-up produces a result. That result is delivered to
        // the compose screen, whose picture field then shows the count string for 1.
        review.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(review).getResultIntent());
        assertEquals(write.getString(R.string.homework_picture_count, 1), text(write, R.id.homework_pictures));

        type(write, R.id.editText_sms_content, "背诵第三课");
        // The teacher's list gets the compose screen's own result code and intent. The list then
        // shows the content with the subject in brackets in front of it.
        send(write);
        // back on the teacher's list, which shows the homework sent
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        ListView sent = list.findViewById(R.id.swipelistview);
        row(sent, "【语文】背诵第三课");

        login("parent");
        JxHomeworkListActivity parentList = homework(1);
        ListView rows = parentList.findViewById(R.id.swipelistview);
        click(rows, row(rows, "【语文】背诵第三课"));
        JxHomeworkDetailActivity seen = open(parentList, JxHomeworkDetailActivity.class);
        assertEquals("【语文】背诵第三课", text(seen, R.id.sms_content));
        assertEquals("王老师", text(seen, R.id.sms_names));
        // the picture, served from its upload
        await(() -> ((ImageView) seen.findViewById(R.id.sms_picture)).getDrawable() != null);
        // An intrinsic width of 8 shows that the parent's detail decoded the same 8×8 image.
        assertEquals(8, ((ImageView) seen.findViewById(R.id.sms_picture)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void pushNewsListShowsTheUsersNewsAndOpensOne() throws Exception {
        login("parent");
        PushNewsListActivity news = start(PushNewsListActivity.class, new Intent(SchoolApp.getInstance(), PushNewsListActivity.class));
        ListView rows = news.findViewById(R.id.swipelistview);
        // Clicking a row starts the HTML page screen with the news title and an article. The
        // article's content ends with the news page's path.
        click(rows, row(rows, "寒假安全提示"));
        // Another news item must not appear anywhere in the list's text.
        assertEquals(-1, textOf(rows).indexOf("教师培训通知"));
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("新闻详情", page.getStringExtra("showtitle"));
        assertTrue(((Article) page.getSerializableExtra("article")).getContent().endsWith("/xxt/gx/news/1.html"));
    }

    /** Compose as an admin: the school admin's contacts, the agency admin's classes and schools. */
    @Test
    public void adminComposeScreenOffersContactsClassesAndSchools() throws Exception {
        login("admin");
        // The last argument selects contacts (0), classes (1) or schools (2), as the test's doc
        // comment lists. Each mode is checked by sending once.
        WriteSmsActivity write = start(WriteSmsActivity.class, WriteSmsActivity.getNewSmsIntent(SchoolApp.getInstance(), 2, null, 0));
        choose(write, "刘小红家长");
        type(write, R.id.editText_sms_content, "全校通知：周五停课");
        send(write);

        // Seeds the agency admin account before it can log in.
        SmsSeed.agencyAdmin("agency");
        login("agency");
        write = start(WriteSmsActivity.class, WriteSmsActivity.getNewSmsIntent(SchoolApp.getInstance(), 2, null, 1));
        choose(write, "一年级(1)班");
        type(write, R.id.editText_sms_content, "一年级(1)班家长会");
        send(write);

        final WriteSmsActivity schools = start(WriteSmsActivity.class, WriteSmsActivity.getNewSmsIntent(SchoolApp.getInstance(), 2, null, 2));
        ExpandableListView list = schools.findViewById(R.id.sms_contact_list);
        ExpandableListAdapter a = contacts(schools);
        // A group row's text begins with its name, so splitting on '|' and taking the first part
        // gives the school's name.
        assertEquals("实验小学", textOf(a.getGroupView(0, false, null, list)).split("\\|")[0]);
        // Ticking the group's check box chooses the whole school without opening its children.
        a.getGroupView(0, false, null, list).findViewById(R.id.check_box).performClick();
        type(schools, R.id.editText_sms_content, "实验小学全体家长：放假通知");
        send(schools);

        login("parent");
        ListView rows = boxList(start(BgSmsBoxActivity.class, BgSmsBoxActivity.getIntent(SchoolApp.getInstance(), 2, 1, 3)));
        row(rows, "一年级(1)班家长会");
        row(rows, "放假通知");
        // The first message went to a different single contact, so it must not reach this parent's
        // inbox.
        assertEquals(-1, textOf(rows).indexOf("周五停课"));
    }

    @Test
    public void homeworkComposeAndPickerRefuseWhatTheCodeRefuses() throws Exception {
        login("teacher");
        // Sets "mSmsType" to 10 and checks the compose screen's refusals in order: no content,
        // then no receiver. The picker itself refuses to finish with nothing chosen, and once a
        // receiver is set the compose screen refuses a missing subject and stays open.
        Intent i = new Intent(SchoolApp.getInstance(), NewWriteHomeWorkActivity.class).putExtra("mSmsType", 10);
        NewWriteHomeWorkActivity write = start(NewWriteHomeWorkActivity.class, i);
        clickTitleButton(write);
        assertEquals(str(R.string.sms_content_null), toast());
        type(write, R.id.editText_sms_content, "预习第四课");
        clickTitleButton(write);
        assertEquals(str(R.string.please_choose_contact), toast());
        NewSmsContactsActivity pick = picker(write);
        clickTitleButton(pick);
        assertEquals(str(R.string.please_choose_contact), toast());
        assertFalse(pick.isFinishing());
        choose(pick, "刘小红家长");
        complete(pick, write);
        clickTitleButton(write);
        assertEquals(str(R.string.please_choose_subject), toast());
        assertFalse(write.isFinishing());
    }

    @Test
    public void detailShowsTheNamesAndButtonsItsBoxAllows() throws Exception {
        login("parent");
        // Builds the message locally with no server involved. The same object is opened in boxes
        // 7, 3 and 1.
        LocalSmsMeta sms = new LocalSmsMeta();
        sms.setContent("平安到校");
        sms.setSender("王老师");
        sms.setReceiver("李小明");
        sms.setTimestamp("2026-12-17 08:00:00");
        SmsDetailActivity pingan = start(SmsDetailActivity.class, SmsDetailActivity.getIntent(SchoolApp.getInstance(), sms, 7));
        // Box 7 hides the names row and the reply button.
        assertEquals(View.GONE, pingan.findViewById(R.id.sms_names_layout).getVisibility());
        assertEquals(View.GONE, pingan.findViewById(R.id.sms_reply_btn).getVisibility());
        // Box 3 labels the names "receiver", shows the receiver's name and offers "cancel
        // favourite".
        SmsDetailActivity fav = start(SmsDetailActivity.class, SmsDetailActivity.getIntent(SchoolApp.getInstance(), sms, 3));
        assertEquals(str(R.string.receiver), text(fav, R.id.sms_names_label));
        assertEquals("李小明", text(fav, R.id.sms_names));
        assertEquals(str(R.string.cancel_favorite), text(fav, R.id.sms_fav_btn));
        // With a sender id set, box 1 shows the sender's name, a visible reply button and a plain
        // favourite button.
        sms.setSenderId(1);
        SmsDetailActivity inbox = start(SmsDetailActivity.class, SmsDetailActivity.getIntent(SchoolApp.getInstance(), sms, 1));
        assertEquals("王老师", text(inbox, R.id.sms_names));
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.sms_reply_btn).getVisibility());
        assertEquals(str(R.string.favorite), text(inbox, R.id.sms_fav_btn));
    }
}
