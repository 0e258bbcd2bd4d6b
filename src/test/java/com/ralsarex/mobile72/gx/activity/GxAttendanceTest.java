/*
 * Exercises the gx attendance screens under Robolectric against a stub server that is started for
 * the class and reset before each test, so each test begins from the server's seeded data. Each
 * test logs in through the app's start screens, builds a real activity from an intent, clicks its
 * views, then builds the same screen again to check that the change is read back rather than only
 * kept in the first screen's state. The private helpers lay out list rows, count rows without
 * headers and footers, find the showing dialog that holds a view, and find a calendar day cell and
 * its background colour. classDay builds the intent that every day-sheet test opens for class 101
 * on today's date.
 */
package com.ralsarex.mobile72.gx.activity;

import static com.telnenix.android.school.activity.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.gx.widget.calendar.CalendarPickerView;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.AppHost;
import com.telnenix.android.school.widget.PullToRefreshListView;
import com.telnenix.android.school.widget.WidgetsTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** The gx attendance jobs, driven through the real screens against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class GxAttendanceTest {

    /**
     * Formatted once when the class loads with the default locale; it is both the Date extra of
     * the day sheet and the text typed into the leave form, so both name the same device day.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    /**
     * Runs once for the whole class, while the reset below runs before every test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.startOnce();
    }

    @Before
    public void resetServer() {
        // Each test checks stored state by reopening screens, so marks, times and leaves saved by
        // one test must not be visible in the next.
        StubServer.reset();
    }

    /** Logs in from the app's start (guide, login screen), as a user does before any gx screen. */
    private static void login(String user) {
        // Both users used in this class log in with the same password.
        AppHost.logIn(AppHost.startToLogin(), user, "123456");
        // The test goes on only once the account manager holds an account, so the screens built
        // next see a logged-in user.
        waitFor("login of " + user, () -> SchoolApp.getInstance().getAccountManager().getAccount() != null);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the activity is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list's rows as laid out on the screen (headers left out). */
    private static View row(ListView list, int position) {
        // A ListView has no child rows until it is measured and laid out, so this is done by hand
        // at 480 by 4000 pixels; the tall height makes every row of these short lists a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children are indexed from the first visible position and include header views: adapter
        // position 0 with one header and first visible position 0 is child 1.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static int rows(ListView list) {
        // The adapter count includes header and footer views, so one header, three pupils and no
        // footer gives 4 - 1 - 0 = 3; with no adapter set yet the list counts as 0 and a waiting
        // condition is simply false instead of throwing.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The last shown dialog still showing that holds the view id. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards and skips dialogs no longer showing, so an
        // earlier closed dialog with the same view is never returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog showing view " + id);
    }

    /**
     * The same extras serve every day-sheet test; each caller adds the target screen with
     * setClass.
     */
    private static Intent classDay() {
        return new Intent().putExtra("classid", "101").putExtra("className", "一年级(1)班")
                .putExtra("schoolName", "实验小学").putExtra("schoolid", "1").putExtra("Date", TODAY)
                .putExtra("displayKqCount", 3);
    }

    @Test
    public void teacherMarksPupilsPresentAndLateAndTheMarksAreStored() {
        login("teacher");
        NewAttenDetailActivity day = open(NewAttenDetailActivity.class,
                classDay().setClass(SchoolApp.getInstance(), NewAttenDetailActivity.class));
        ListView list = day.findViewById(R.id.list);
        // The seeded class has three pupils; nothing is counted or clicked before the list holds
        // them.
        waitFor("the class's pupils", () -> rows(list) == 3);
        // one pupil is on leave today, the others have not arrived
        assertEquals("3", text(day, R.id.end_2_weidaoxiao));

        // With no pupil selected, the present button only answers with a toast.
        day.findViewById(R.id.btQD).performClick();
        assertEquals("请选择要更新状态的学生", ShadowToast.getTextOfLatestToast());

        // findViewById on the activity returns the first view with this id in the tree, not a
        // row's own box; the next step expects all three pupils present, so this box acts on every
        // row.
        day.findViewById(R.id.checkbox).performClick();
        day.findViewById(R.id.btQD).performClick();
        // The toast is read only after the present count has changed, so it is the one shown for
        // this update.
        waitFor("all present", () -> "3".equals(text(day, R.id.end_1_daoxiao)));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // The first row's name is kept to check that the reopened sheet shows the same pupil.
        View first = row(list, 0);
        String name = ((TextView) first.findViewById(R.id.tvName)).getText().toString();
        // Only this row's box is ticked before the late button, so one pupil moves: late becomes 1
        // and present drops from 3 to 2.
        first.findViewById(R.id.checkbox).performClick();
        day.findViewById(R.id.btCD).performClick();
        waitFor("one late", () -> "1".equals(text(day, R.id.end_3_cidao)));
        assertEquals("2", text(day, R.id.end_1_daoxiao));

        // A new activity loads the sheet again, so the late mark seen here must come from the
        // stored data.
        NewAttenDetailActivity again = open(NewAttenDetailActivity.class,
                classDay().setClass(SchoolApp.getInstance(), NewAttenDetailActivity.class));
        ListView stored = again.findViewById(R.id.list);
        waitFor("the stored marks", () -> "1".equals(text(again, R.id.end_3_cidao)));
        // The late pupil is expected in the first row of the reloaded list.
        View late = row(stored, 0);
        assertEquals(name, ((TextView) late.findViewById(R.id.tvName)).getText().toString());
        assertEquals("迟到", ((TextView) late.findViewById(R.id.tvQueqing)).getText().toString());
    }

    @Test
    public void teacherSetsTheSchoolArrivalTime() {
        login("teacher");
        NewAttenDetailActivity day = open(NewAttenDetailActivity.class,
                classDay().setClass(SchoolApp.getInstance(), NewAttenDetailActivity.class));
        // Robolectric only records the started intent, so the test takes it and builds the time
        // screen itself.
        day.findViewById(R.id.set).performClick();
        Intent next = shadowOf(day).getNextStartedActivity();
        assertEquals(NewAttenSetSchoolTimeActivity.class.getName(), next.getComponent().getClassName());

        NewAttenSetSchoolTimeActivity set = open(NewAttenSetSchoolTimeActivity.class, next);
        // The picker is set only once the progress container is gone, after the server's times
        // have loaded.
        waitFor("the server's times", () -> set.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        TimePicker picker = set.findViewById(R.id.tpPicker);
        // Setting hour 7 and minute 50 must update the shown time to 07:50 at once, before
        // anything is saved.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(50);
        assertEquals("07:50", text(set, R.id.tvGoTime));
        set.findViewById(R.id.btnOk).performClick();
        // The screen finishes itself after saving; the toast is read only after that.
        waitFor("saved", set::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // Built again from the same intent, the picker must end at 7:50 from the stored value.
        NewAttenSetSchoolTimeActivity again = open(NewAttenSetSchoolTimeActivity.class, next);
        TimePicker stored = again.findViewById(R.id.tpPicker);
        waitFor("the stored time", () -> stored.getCurrentHour() == 7 && stored.getCurrentMinute() == 50);
        assertEquals("07:50", text(again, R.id.tvGoTime));
    }

    @Test
    public void teacherAgreesOneLeaveThenAll() {
        login("teacher");
        NewAttenMangActivity leaves = open(NewAttenMangActivity.class,
                new Intent(SchoolApp.getInstance(), NewAttenMangActivity.class));
        ListView list = ((PullToRefreshListView) leaves.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Three leave requests are seeded; the first two rows start with the agree button visible.
        waitFor("the leave requests", () -> rows(list) == 3);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btnOk).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btnOk).getVisibility());
        // After dragging the pull-to-refresh list, the row count must stay 3, so the drag adds no
        // rows.
        WidgetsTest.drag((PullToRefreshListView) leaves.findViewById(R.id.pullToRefreshListView), 400, 20);
        AppHost.toast(AppHost.string(R.string.no_more_leaveinfos));
        assertEquals(3, rows(list));

        // Agreeing the first row shows its agreed mark while the second row keeps its agree
        // button.
        row(list, 0).findViewById(R.id.btnOk).performClick();
        waitFor("one agreed", () -> row(list, 0).findViewById(R.id.btnOked).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btnOk).getVisibility());

        // A fresh screen must show the first request agreed and the second still open, as stored.
        NewAttenMangActivity stored = open(NewAttenMangActivity.class,
                new Intent(SchoolApp.getInstance(), NewAttenMangActivity.class));
        ListView storedList = ((PullToRefreshListView) stored.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitFor("the stored requests", () -> rows(storedList) == 3);
        assertEquals(View.VISIBLE, row(storedList, 0).findViewById(R.id.btnOked).getVisibility());
        assertEquals(View.VISIBLE, row(storedList, 1).findViewById(R.id.btnOk).getVisibility());

        // Agree-all is pressed on the reloaded screen; the second row turning to agreed shows the
        // call went through.
        stored.findViewById(R.id.btnOkall).performClick();
        waitFor("all agreed", () -> row(storedList, 1).findViewById(R.id.btnOked).getVisibility() == View.VISIBLE);
        NewAttenMangActivity all = open(NewAttenMangActivity.class,
                new Intent(SchoolApp.getInstance(), NewAttenMangActivity.class));
        ListView allList = ((PullToRefreshListView) all.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitFor("all stored", () -> rows(allList) == 3);
        // All three rows, including the one agreed earlier, must show as agreed on a new screen.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, row(allList, i).findViewById(R.id.btnOked).getVisibility());
        }
    }

    /** The calendar cell of a day of the shown month. */
    private static TextView cell(CalendarPickerView calendar, int dayOfMonth) {
        // Child 0 of the calendar is skipped, and only enabled cells are matched, so a disabled
        // cell with the same number is never returned.
        for (int r = 1; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                if (cell.isEnabled() && cell.getText().toString().equals(String.valueOf(dayOfMonth))) return cell;
            }
        }
        throw new AssertionError("no day " + dayOfMonth);
    }

    private static int color(View v) {
        // The cell must have a plain ColorDrawable background; any other drawable fails the cast.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void parentSeesTheMonthAndCancelsTomorrowsLeave() {
        login("parent");
        NewAttenParentActivity month = open(NewAttenParentActivity.class,
                new Intent(SchoolApp.getInstance(), NewAttenParentActivity.class));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // When tomorrow lies in the next month (on 31 January tomorrow is 1 February), the
        // calendar is moved one month on before the day is looked up.
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            month.findViewById(R.id.btn_right).performClick();
        }
        CalendarPickerView calendar = month.findViewById(R.id.calendar_view);
        int leaveColor = month.getResources().getColor(R.color.kaoqin_leave);
        int day = tomorrow.get(Calendar.DAY_OF_MONTH);
        // The cell takes the leave colour once the seeded leave for tomorrow has loaded.
        waitFor("the leave in the calendar", () -> color(cell(calendar, day)) == leaveColor);

        cell(calendar, day).performClick();
        // Tapping the day shows a detail dialog holding the cancel view; cancelling then asks for
        // a confirmation in a second dialog.
        Dialog detail = dialogWith(R.id.tv_cancle);
        assertEquals("感冒发烧，去医院", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        detail.findViewById(R.id.tv_cancle).performClick();
        dialogWith(R.id.dialog_positive).findViewById(R.id.dialog_positive).performClick();
        waitFor("cancelled", () -> "您已取消当天请假".equals(ShadowToast.getTextOfLatestToast()));
        // The colour check waits as well, since the toast alone does not show the calendar was
        // redrawn.
        waitFor("the calendar without the leave", () -> color(cell(calendar, day)) != leaveColor);

        NewAttenParentActivity again = open(NewAttenParentActivity.class,
                new Intent(SchoolApp.getInstance(), NewAttenParentActivity.class));
        // The same month step as above, since a new screen starts on the current month again.
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            again.findViewById(R.id.btn_right).performClick();
        }
        CalendarPickerView stored = again.findViewById(R.id.calendar_view);
        // The reopened month is taken as loaded once the shared progress dialog is null or hidden;
        // the colour is then asserted once, without waiting.
        waitFor("the month loaded", () -> ProgressDialogUtils.proDialog == null
                || !ProgressDialogUtils.proDialog.isShowing());
        assertTrue(color(cell(stored, day)) != leaveColor);
    }

    @Test
    public void teacherConfirmsALeaveFromTheDaySheet() {
        login("teacher");
        NewAttenDetailActivity day = open(NewAttenDetailActivity.class,
                classDay().setClass(SchoolApp.getInstance(), NewAttenDetailActivity.class));
        ListView list = day.findViewById(R.id.list);
        waitFor("the class's pupils", () -> rows(list) == 3);
        // rows on leave come first; their reason opens the leave
        row(list, 0).findViewById(R.id.tvQJ).performClick();
        Dialog leave = dialogWith(R.id.tvReason);
        assertEquals("家中有事", ((TextView) leave.findViewById(R.id.tvReason)).getText().toString());
        // Before confirming, the dialog's button carries the confirm string; after reopening it
        // must carry the confirmed string.
        assertEquals(day.getString(R.string.att_confirm), ((TextView) leave.findViewById(R.id.dialog_button_ok)).getText().toString());
        leave.findViewById(R.id.dialog_button_ok).performClick();
        waitFor("confirmed", () -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));

        NewAttenDetailActivity again = open(NewAttenDetailActivity.class,
                classDay().setClass(SchoolApp.getInstance(), NewAttenDetailActivity.class));
        ListView stored = again.findViewById(R.id.list);
        waitFor("the class's pupils", () -> rows(stored) == 3);
        // The same first row is opened again on the reloaded sheet to read the confirmed state.
        row(stored, 0).findViewById(R.id.tvQJ).performClick();
        Dialog confirmed = dialogWith(R.id.tvReason);
        assertEquals(day.getString(R.string.att_confirmed), ((TextView) confirmed.findViewById(R.id.dialog_button_ok)).getText().toString());
    }

    @Test
    public void parentAsksForLeaveTodayAndMayNoLongerCancelIt() {
        login("parent");
        // The controller is kept so the month screen can be paused and resumed after the form
        // finishes, as when returning to it.
        ActivityController<NewAttenParentActivity> controller =
                Robolectric.buildActivity(NewAttenParentActivity.class,
                        new Intent(SchoolApp.getInstance(), NewAttenParentActivity.class)).setup();
        NewAttenParentActivity month = controller.get();
        month.findViewById(R.id.parent_qinjia).performClick();
        // The leave button starts the form for a result; the form is built from that recorded
        // intent.
        Intent ask = shadowOf(month).getNextStartedActivityForResult().intent;
        NewAttenParentAskForLeaveActivity form = open(NewAttenParentAskForLeaveActivity.class, ask);
        // An empty reason gives the prompt toast and does not submit.
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("请填写请假事由", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.etFrom)).setText(TODAY);
        ((TextView) form.findViewById(R.id.etTo)).setText(TODAY);
        ((TextView) form.findViewById(R.id.etReason)).setText("发烧");
        form.findViewById(R.id.btnOk).performClick();
        waitFor("asked", form::isFinishing);

        // No new activity is built: the test relies on pause and resume to bring the new leave
        // into the calendar.
        controller.pause().resume();
        CalendarPickerView calendar = month.findViewById(R.id.calendar_view);
        int leaveColor = month.getResources().getColor(R.color.kaoqin_leave);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        waitFor("today's leave", () -> color(cell(calendar, today)) == leaveColor);
        cell(calendar, today).performClick();
        dialogWith(R.id.tv_cancle).findViewById(R.id.tv_cancle).performClick();
        // Cancel on a leave starting today only yields the too-late toast, where tomorrow's leave
        // in the earlier test could be cancelled.
        assertEquals("已经超过可以撤销请假的时间！", ShadowToast.getTextOfLatestToast());
    }
}
