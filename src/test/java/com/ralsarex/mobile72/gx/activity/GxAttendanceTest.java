package com.ralsarex.mobile72.gx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.gx.widget.calendar.CalendarPickerView;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.LoginResult;
import com.telnenix.android.school.widget.PullToRefreshListView;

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
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The gx attendance jobs, driven through the real screens against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class GxAttendanceTest {

    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.startOnce();
    }

    @Before
    public void resetServer() {
        StubServer.reset();
    }

    private static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting: " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in through the app's own login request and keeps the account as the login screen does
     * (the default account, with a parent's children).
     */
    private static void login(String user) {
        SchoolApp app = SchoolApp.getInstance();
        LoginResult[] result = new LoginResult[1];
        app.getTaskManager().registerDataListener((type, data, ok) -> {
            if (type == 1 && ok) result[0] = (LoginResult) data;
        });
        app.getTaskManager().login(user, "123456", 0, "robolectric", "35", "0", "", "0");
        waitUntil("login of " + user, () -> result[0] != null);
        LoginResult r = result[0];
        ContentValues cv = new ContentValues();
        cv.put("account_name", user);
        cv.put("user_id", r.getId());
        cv.put("user_name", r.getName());
        cv.put("user_type", r.getType());
        cv.put("xxt_access_token", r.getAccessToken());
        cv.put("flag_is_default", 1);
        cv.put("current_class_id", r.getClassId());
        if (r.getType() == 3) app.getDataSource().insertParentClass(user, r.getParentClassList());
        app.getDataSource().clearDefaultAccount();
        app.getDataSource().addAccount(cv);
        app.getAccountManager().sync(false);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list's rows as laid out on the screen (headers left out). */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The showing dialog that holds the view id. */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        throw new AssertionError("no dialog showing view " + id);
    }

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
        ListView list = (ListView) day.findViewById(R.id.list);
        waitUntil("the class's pupils", () -> rows(list) == 3);
        // one pupil is on leave today, the others have not arrived
        assertEquals("3", text(day, R.id.end_2_weidaoxiao));

        day.findViewById(R.id.btQD).performClick();
        assertEquals("请选择要更新状态的学生", ShadowToast.getTextOfLatestToast());

        day.findViewById(R.id.checkbox).performClick();
        day.findViewById(R.id.btQD).performClick();
        waitUntil("all present", () -> "3".equals(text(day, R.id.end_1_daoxiao)));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        View first = row(list, 0);
        String name = ((TextView) first.findViewById(R.id.tvName)).getText().toString();
        first.findViewById(R.id.checkbox).performClick();
        day.findViewById(R.id.btCD).performClick();
        waitUntil("one late", () -> "1".equals(text(day, R.id.end_3_cidao)));
        assertEquals("2", text(day, R.id.end_1_daoxiao));

        NewAttenDetailActivity again = open(NewAttenDetailActivity.class,
                classDay().setClass(SchoolApp.getInstance(), NewAttenDetailActivity.class));
        ListView stored = (ListView) again.findViewById(R.id.list);
        waitUntil("the stored marks", () -> "1".equals(text(again, R.id.end_3_cidao)));
        View late = row(stored, 0);
        assertEquals(name, ((TextView) late.findViewById(R.id.tvName)).getText().toString());
        assertEquals("迟到", ((TextView) late.findViewById(R.id.tvQueqing)).getText().toString());
    }

    @Test
    public void teacherSetsTheSchoolArrivalTime() {
        login("teacher");
        NewAttenDetailActivity day = open(NewAttenDetailActivity.class,
                classDay().setClass(SchoolApp.getInstance(), NewAttenDetailActivity.class));
        day.findViewById(R.id.set).performClick();
        Intent next = shadowOf(day).getNextStartedActivity();
        assertEquals(NewAttenSetSchoolTimeActivity.class.getName(), next.getComponent().getClassName());

        NewAttenSetSchoolTimeActivity set = open(NewAttenSetSchoolTimeActivity.class, next);
        waitUntil("the server's times", () -> set.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        TimePicker picker = (TimePicker) set.findViewById(R.id.tpPicker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(50);
        assertEquals("07:50", text(set, R.id.tvGoTime));
        set.findViewById(R.id.btnOk).performClick();
        waitUntil("saved", set::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        NewAttenSetSchoolTimeActivity again = open(NewAttenSetSchoolTimeActivity.class, next);
        TimePicker stored = (TimePicker) again.findViewById(R.id.tpPicker);
        waitUntil("the stored time", () -> stored.getCurrentHour() == 7 && stored.getCurrentMinute() == 50);
        assertEquals("07:50", text(again, R.id.tvGoTime));
    }

    @Test
    public void teacherAgreesOneLeaveThenAll() {
        login("teacher");
        NewAttenMangActivity leaves = open(NewAttenMangActivity.class,
                new Intent(SchoolApp.getInstance(), NewAttenMangActivity.class));
        ListView list = ((PullToRefreshListView) leaves.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitUntil("the leave requests", () -> rows(list) == 3);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btnOk).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btnOk).getVisibility());

        row(list, 0).findViewById(R.id.btnOk).performClick();
        waitUntil("one agreed", () -> row(list, 0).findViewById(R.id.btnOked).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btnOk).getVisibility());

        NewAttenMangActivity stored = open(NewAttenMangActivity.class,
                new Intent(SchoolApp.getInstance(), NewAttenMangActivity.class));
        ListView storedList = ((PullToRefreshListView) stored.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitUntil("the stored requests", () -> rows(storedList) == 3);
        assertEquals(View.VISIBLE, row(storedList, 0).findViewById(R.id.btnOked).getVisibility());
        assertEquals(View.VISIBLE, row(storedList, 1).findViewById(R.id.btnOk).getVisibility());

        stored.findViewById(R.id.btnOkall).performClick();
        waitUntil("all agreed", () -> row(storedList, 1).findViewById(R.id.btnOked).getVisibility() == View.VISIBLE);
        NewAttenMangActivity all = open(NewAttenMangActivity.class,
                new Intent(SchoolApp.getInstance(), NewAttenMangActivity.class));
        ListView allList = ((PullToRefreshListView) all.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitUntil("all stored", () -> rows(allList) == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, row(allList, i).findViewById(R.id.btnOked).getVisibility());
        }
    }

    /** The calendar cell of a day of the shown month. */
    private static TextView cell(CalendarPickerView calendar, int dayOfMonth) {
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
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void parentSeesTheMonthAndCancelsTomorrowsLeave() {
        login("parent");
        NewAttenParentActivity month = open(NewAttenParentActivity.class,
                new Intent(SchoolApp.getInstance(), NewAttenParentActivity.class));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            month.findViewById(R.id.btn_right).performClick();
        }
        CalendarPickerView calendar = (CalendarPickerView) month.findViewById(R.id.calendar_view);
        int leaveColor = month.getResources().getColor(R.color.kaoqin_leave);
        int day = tomorrow.get(Calendar.DAY_OF_MONTH);
        waitUntil("the leave in the calendar", () -> color(cell(calendar, day)) == leaveColor);

        cell(calendar, day).performClick();
        Dialog detail = dialogWith(R.id.tv_cancle);
        assertEquals("感冒发烧，去医院", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        detail.findViewById(R.id.tv_cancle).performClick();
        dialogWith(R.id.dialog_positive).findViewById(R.id.dialog_positive).performClick();
        waitUntil("cancelled", () -> "您已取消当天请假".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the calendar without the leave", () -> color(cell(calendar, day)) != leaveColor);

        NewAttenParentActivity again = open(NewAttenParentActivity.class,
                new Intent(SchoolApp.getInstance(), NewAttenParentActivity.class));
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            again.findViewById(R.id.btn_right).performClick();
        }
        CalendarPickerView stored = (CalendarPickerView) again.findViewById(R.id.calendar_view);
        waitUntil("the month loaded", () -> ProgressDialogUtils.proDialog == null
                || !ProgressDialogUtils.proDialog.isShowing());
        assertTrue(color(cell(stored, day)) != leaveColor);
    }

    @Test
    public void teacherConfirmsALeaveFromTheDaySheet() {
        login("teacher");
        NewAttenDetailActivity day = open(NewAttenDetailActivity.class,
                classDay().setClass(SchoolApp.getInstance(), NewAttenDetailActivity.class));
        ListView list = (ListView) day.findViewById(R.id.list);
        waitUntil("the class's pupils", () -> rows(list) == 3);
        // rows on leave come first; their reason opens the leave
        row(list, 0).findViewById(R.id.tvQJ).performClick();
        Dialog leave = dialogWith(R.id.tvReason);
        assertEquals("家中有事", ((TextView) leave.findViewById(R.id.tvReason)).getText().toString());
        assertEquals(day.getString(R.string.att_confirm), ((TextView) leave.findViewById(R.id.dialog_button_ok)).getText().toString());
        leave.findViewById(R.id.dialog_button_ok).performClick();
        waitUntil("confirmed", () -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));

        NewAttenDetailActivity again = open(NewAttenDetailActivity.class,
                classDay().setClass(SchoolApp.getInstance(), NewAttenDetailActivity.class));
        ListView stored = (ListView) again.findViewById(R.id.list);
        waitUntil("the class's pupils", () -> rows(stored) == 3);
        row(stored, 0).findViewById(R.id.tvQJ).performClick();
        Dialog confirmed = dialogWith(R.id.tvReason);
        assertEquals(day.getString(R.string.att_confirmed), ((TextView) confirmed.findViewById(R.id.dialog_button_ok)).getText().toString());
    }

    @Test
    public void parentAsksForLeaveTodayAndMayNoLongerCancelIt() {
        login("parent");
        ActivityController<NewAttenParentActivity> controller =
                Robolectric.buildActivity(NewAttenParentActivity.class,
                        new Intent(SchoolApp.getInstance(), NewAttenParentActivity.class)).setup();
        NewAttenParentActivity month = controller.get();
        month.findViewById(R.id.parent_qinjia).performClick();
        Intent ask = shadowOf(month).getNextStartedActivityForResult().intent;
        NewAttenParentAskForLeaveActivity form = open(NewAttenParentAskForLeaveActivity.class, ask);
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("请填写请假事由", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.etFrom)).setText(TODAY);
        ((TextView) form.findViewById(R.id.etTo)).setText(TODAY);
        ((TextView) form.findViewById(R.id.etReason)).setText("发烧");
        form.findViewById(R.id.btnOk).performClick();
        waitUntil("asked", form::isFinishing);

        controller.pause().resume();
        CalendarPickerView calendar = (CalendarPickerView) month.findViewById(R.id.calendar_view);
        int leaveColor = month.getResources().getColor(R.color.kaoqin_leave);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        waitUntil("today's leave", () -> color(cell(calendar, today)) == leaveColor);
        cell(calendar, today).performClick();
        dialogWith(R.id.tv_cancle).findViewById(R.id.tv_cancle).performClick();
        assertEquals("已经超过可以撤销请假的时间！", ShadowToast.getTextOfLatestToast());
    }
}
