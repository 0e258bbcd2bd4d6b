/*
 * Drives the attendance screens from login through the home tab's attendance shortcut, against
 * data seeded on the stub server. A teacher sees one day of a class, then switches the day or the
 * class. A parent sees a child's card records for a month, then switches the month or the child.
 * Logging in and reaching the home tab use MainScreenTest's helpers, while AppHost runs the looper
 * and taps. Tables are read back as text through rows, and expandable list rows through group and
 * child.
 */
package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.CardSeed;
import stubserver.StubServer;

/** Attendance: the teacher's day of the class, the parent's card records of a month. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Before
    public void server() throws Exception {
        // Before every test the server is started if needed and then reset, so seeding such as
        // CardSeed.parentOf applies to that test alone.
        StubServer.startOnce();
        StubServer.reset();
    }

    /** From the app's start as the user to the screen the home tab's attendance shortcut opens. */
    private static <A extends android.app.Activity> A open(String user, Class<A> screen) {
        NewMainActivity main = MainScreenTest.login(user);
        while (MainScreenTest.next() != null) {
            // the first-login page
        }
        // Any user name starting with "teacher" waits here. Without saved classes the screen would
        // open with no class to show.
        if (user.startsWith("teacher")) {
            // the mine tab saves the teacher's classes that the screen's class list shows
            AppHost.waitFor("the teacher's classes", () -> {
                com.telnenix.android.school.data.TeacherClass[] classes =
                        SchoolApp.getInstance().getAccountManager().getAccount().getTeacherClass();
                return classes != null && classes.length > 0;
            });
        }
        // Page 0 is the home tab; clicking its attendance item starts the screen, and AppHost.next
        // checks its class before opening it.
        MainScreenTest.page(main, 0).getView().findViewById(R.id.attendance_layout).performClick();
        return AppHost.next(screen);
    }

    /** The table's rows as text, cells joined by spaces. */
    private static String rows(GetAttendanceActivity a, int table) {
        TableLayout t = a.findViewById(table);
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < t.getChildCount(); r++) {
            TableRow row = (TableRow) t.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                sb.append(c == 0 ? (r == 0 ? "" : "|") : " ").append(((TextView) row.getChildAt(c)).getText());
            }
        }
        return sb.toString();
    }

    /**
     * Polls because the table fills in only after the server answers; the whole summary text must
     * match exactly.
     */
    private static void waitForTable(GetAttendanceActivity a, String counts) {
        AppHost.waitFor("the counts " + counts, () -> counts.equals(rows(a, R.id.table_attendanc)));
    }

    @Test
    public void teacherSeesTheClassDayAndPicksAnotherDay() {
        GetAttendanceActivity day = open("teacher", GetAttendanceActivity.class);
        // today: two pupils came in the morning and left in the afternoon
        waitForTable(day, "2 0 0 2 0 0");
        // The header shows today as MM-dd before any day is picked.
        assertEquals(new SimpleDateFormat("MM-dd").format(Calendar.getInstance().getTime()), text(day, R.id.sms_month));
        assertEquals("李小明 √ × × √ - -|刘小红 √ × × √ - -|周小刚 × × × × - -",
                rows(day, R.id.table_attendanc_detail));

        // three days ago only one pupil came
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -3);
        AppHost.tap(day, R.id.sms_month_layout);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to three days ago and confirms. That reloads the day, and the summary
        // changes to one pupil in the morning.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTable(day, "1 0 0 0 0 0");
        assertEquals(new SimpleDateFormat("MM-dd").format(c.getTime()), text(day, R.id.sms_month));
        assertEquals("李小明 × × × × - -|刘小红 × × × × - -|周小刚 √ × × × - -",
                rows(day, R.id.table_attendanc_detail));
    }

    @Test
    public void teacherSwitchesToAnotherClassWhoseDayHasNoSwipes() {
        GetAttendanceActivity day = open("teacher", GetAttendanceActivity.class);
        waitForTable(day, "2 0 0 2 0 0");
        AppHost.tap(day, R.id.school_name_layout);
        // Tapping the class name opens a popup list. Clicking position 1 picks the second class,
        // which the assertions below show is 一年级(2)班.
        ListView classes = shadowOf(day.getApplication()).getLatestListPopupWindow().getListView();
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        waitForTable(day, "0 0 0 0 0 0");
        assertEquals("一年级(2)班", text(day, R.id.school_name));
        assertEquals("吴小丽 × × × × - -", rows(day, R.id.table_attendanc_detail));
        // The pick is saved to the account, as its class id becomes 102.
        assertEquals(102, SchoolApp.getInstance().getAccountManager().getAccount().getClassId());
    }

    @Test
    public void parentSeesTheChildMonthAndPicksAnotherMonth() {
        NewCardRecordActivity records = open("parent", NewCardRecordActivity.class);
        assertEquals(View.GONE, records.findViewById(R.id.title_btn_right_text).getVisibility());
        ExpandableListView list = records.findViewById(R.id.cardRecordlist);
        Calendar now = Calendar.getInstance();
        AppHost.waitFor("this month's days", () -> list.getExpandableListAdapter() != null);
        // One group per seeded swipe day in this month, and group 0 is today, so the newest day
        // comes first.
        assertEquals(daysIn(now), list.getExpandableListAdapter().getGroupCount());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()), group(list, 0));
        // every day expanded: in at 07:40, out at 16:30
        assertEquals("07:40:00 " + AppHost.string(R.string.card_in), child(list, 0, 0));
        assertEquals("16:30:00 " + AppHost.string(R.string.card_out), child(list, 0, 1));

        // the same month a year ago: no swipes
        AppHost.tap(records, R.id.sms_month);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(now.get(Calendar.YEAR) - 1);
        AppHost.tap(picker, R.id.dialog_positive);
        now.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(now.getTime()), text(records, R.id.sms_month));
        AppHost.waitFor("no days", () -> list.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    public void parentOfTwoChildrenChoosesTheOtherChild() {
        // Seeded before login so the parent's account has a second child and the right title
        // button is shown.
        CardSeed.parentOf(1002, 2);
        NewCardRecordActivity records = open("parent", NewCardRecordActivity.class);
        ExpandableListView list = records.findViewById(R.id.cardRecordlist);
        AppHost.waitFor("the first child's days", () -> list.getExpandableListAdapter() != null);
        assertEquals("07:40:00 " + AppHost.string(R.string.card_in), child(list, 0, 0));
        AppHost.tap(records, R.id.title_btn_right_text);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the choice list is 刘小红. Picking it reloads the records, whose first time
        // becomes 08:20:00.
        assertEquals("刘小红", choose.getListView().getAdapter().getItem(1));
        shadowOf(choose).clickOnItem(1);
        AppHost.waitFor("the other child's days", () -> child(list, 0, 0).startsWith("08:20:00"));
    }

    /** Days of this month among today and the two days before, the child's seeded swipe days. */
    private static int daysIn(Calendar month) {
        // Counts which of today, yesterday and the day before fall in the given month and year. On
        // the 2nd of a month, the day two back lies in the previous month, so the count is 2.
        int n = 0;
        for (int back = 0; back < 3; back++) {
            Calendar d = Calendar.getInstance();
            d.add(Calendar.DAY_OF_MONTH, -back);
            if (d.get(Calendar.MONTH) == month.get(Calendar.MONTH) && d.get(Calendar.YEAR) == month.get(Calendar.YEAR)) n++;
        }
        return n;
    }

    private static String group(ExpandableListView list, int g) {
        // Builds the group view straight from the adapter, so it does not depend on the list
        // having laid out its rows.
        View v = list.getExpandableListAdapter().getGroupView(g, true, null, list);
        return ((TextView) v.findViewById(R.id.card_record_date)).getText().toString();
    }

    private static String child(ExpandableListView list, int g, int c) {
        // Reads a row as its time, a space and its in/out flag, matching strings like "07:40:00 "
        // plus R.string.card_in.
        View v = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
        return ((TextView) v.findViewById(R.id.card_record_time)).getText() + " "
                + ((TextView) v.findViewById(R.id.card_record_flag)).getText();
    }
}
