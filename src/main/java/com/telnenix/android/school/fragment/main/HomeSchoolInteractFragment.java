/*
 * Builds a role-specific grid of school messaging entries, opens the matching screen when an entry
 * is tapped, and puts per-entry count badges on the grid. onActivityCreated picks the PARENT,
 * TEACHER or ADMIN table of string and drawable pairs and loads it into the inherited grid
 * adapter. onItemClick maps each grid position to an Intent for the same role. Badge counts come
 * from the updateSmsCountdelta task, which runs on every resume and after each successful onUpdate
 * with what == 60.
 */
package com.telnenix.android.school.fragment.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.SchoolTimeTableActivity;
import com.telnenix.android.school.activity.BgSmsBoxActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.SmsCount;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.SmsCountUtils;

import java.util.Calendar;
import java.util.List;

public class HomeSchoolInteractFragment extends MainBaseFragment {

    /**
     * Each POS_ value is a row index into the table for its role; a table's order must match these
     * constants.
     */
    private static final int POS_NOTICE = 0;

    private static final int POS_HOMEWORK = 1;

    private static final int POS_EXAM_SCORES = 2;

    private static final int POS_STUDENT_COMMENT = 3;

    private static final int POS_FAVBOX = 4;

    private static final int POS_CONTACT_TEACHER = 5;

    private static final int POS_PINGAN_SMS = 6;

    /**
     * Shares the value 5 with POS_CONTACT_TEACHER, and POS_SCHOOL_TIME_TABLE shares 6 with
     * POS_PINGAN_SMS. Each role's switch uses only its own names, because Java rejects duplicate
     * case labels in one switch.
     */
    private static final int POS_PARENT_REPLY = 5;

    private static final int POS_SCHOOL_TIME_TABLE = 6;

    /**
     * Each row is {string resource, drawable resource} for one grid cell, in the order given by
     * the POS_ constants.
     */
    private static final int[][] PARENT = {
            {
                    R.string.notice, R.drawable.ic_notice
            }, {
                    R.string.homework, R.drawable.ic_homework
            }, {
                    R.string.exam_scores, R.drawable.ic_exam_score
            }, {
                    R.string.student_comment, R.drawable.ic_student_comment
            }, {
                    R.string.favbox, R.drawable.ic_favbox
            }, {
                    R.string.contact_teacher, R.drawable.ic_contact_teacher
            }, {
                    R.string.pingan_sms, R.drawable.ic_pingan_sms
            }
    };

    private static final int[][] TEACHER = {
            {
                    R.string.notice, R.drawable.ic_notice
            }, {
                    R.string.homework, R.drawable.ic_homework
            }, {
                    R.string.exam_scores, R.drawable.ic_exam_score
            }, {
                    R.string.student_comment, R.drawable.ic_student_comment
            }, {
                    R.string.favbox, R.drawable.ic_favbox
            }, {
                    R.string.parent_reply, R.drawable.ic_parent_reply
            }, {
                    R.string.school_time_table, R.drawable.ic_school_time_table
            }
    };

    /**
     * A single entry, so position 0 is the only one either admin branch of onItemClick handles.
     */
    private static final int[][] ADMIN = {
            {
                    R.string.notice, R.drawable.ic_notice
            }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When no role check matches, null is passed to loadItems.
        List<MainGridItem> itemList = null;
        if (isTeacher()) {
            itemList = toList(TEACHER);
        } else if (isParent()) {
            itemList = toList(PARENT);
        } else if (isAgentAdmin() || isSchoolAdmin()) {
            itemList = toList(ADMIN);
        }
        getAdapter().loadItems(itemList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Parent and teacher cases send the same first and third arguments for each item,
        // differing only in the second (1 for parent, 2 for teacher). Positions without a case do
        // nothing.
        if (isParent()) {
            switch (position) {
                case POS_NOTICE:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2,
                            1, 3));
                    break;
                case POS_HOMEWORK:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 10,
                            1, 6));
                    break;
                case POS_EXAM_SCORES:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 4,
                            1, 5));
                    break;
                case POS_STUDENT_COMMENT:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 3,
                            1, 4));
                    break;
                case POS_FAVBOX:
                    startActivity((BgSmsBoxActivity.getIntent(getSchoolActivity(), 3)));
                    break;
                case POS_CONTACT_TEACHER:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2));
                    break;
                case POS_PINGAN_SMS:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 7));
                    break;
            }
        } else if (isTeacher()) {
            switch (position) {
                case POS_NOTICE:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2,
                            2, 3));
                    break;
                case POS_HOMEWORK:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 10,
                            2, 6));
                    break;
                case POS_EXAM_SCORES:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 4,
                            2, 5));
                    break;
                case POS_STUDENT_COMMENT:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 3,
                            2, 4));
                    break;
                case POS_FAVBOX:
                    startActivity((BgSmsBoxActivity.getIntent(getSchoolActivity(), 3)));
                    break;
                case POS_PARENT_REPLY:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 1));
                    break;
                case POS_SCHOOL_TIME_TABLE:
                    startActivity(new Intent(getSchoolActivity(), SchoolTimeTableActivity.class));
                    break;
            }
        } else if (isAgentAdmin()) {
            switch (position) {
                case 0:
                    showSMStypeDialog();
                    break;
            }
        } else if (isSchoolAdmin()) {
            switch (position) {
                case 0:
                    startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2,
                            2, 3, 0));
                    break;
            }
        }
    }

    @Override
    public void onUpdate(int what, BaseData date, boolean successed) {
        // Only what 60 is handled; a success recomputes the badges.
        switch (what) {
            case 60:
                if (successed) {
                    updateSmsCountdelta();
                }
                break;
        }
    }

    /**
     * Holds the last started count task so that a second one does not start while it runs.
     */
    private updateSmsCountdelta task;

    @Override
    public void onResume() {
        super.onResume();
        updateSmsCountdelta();
    }

    void updateSmsCountdelta() {
        // A task that is PENDING or FINISHED is replaced. If onResume and a what-60 update both
        // arrive while one is RUNNING, the second call is skipped and its counts wait for the next
        // trigger.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new updateSmsCountdelta();
            task.execute();
        }
    }

    private class updateSmsCountdelta extends AsyncTask<Void, Void, SmsCount.SmsCountDelta> {

        @Override
        protected SmsCount.SmsCountDelta doInBackground(Void... params) {
            // Both counts are read for the current month's format and compared with
            // SmsCountUtils.compare. Any exception leaves delta null, which makes onPostExecute
            // change nothing.
            SmsCount.SmsCountDelta delta = null;
            try {
                SmsCount old = SmsCountUtils.getinstance(getApplicationContext()).getCountOld(getAccountName(),
                        DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
                SmsCount lasted = SmsCountUtils.getinstance(getApplicationContext()).getCountLasted(getAccountName(),
                        DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
                delta = SmsCountUtils.compare(old, lasted);
            } catch (Exception e) {
            }
            return delta;
        }

        @Override
        protected void onPostExecute(SmsCount.SmsCountDelta result) {
            super.onPostExecute(result);
            MainGridAdapter mAdapter = getAdapter();
            // The null check on the adapter lets a result that arrives without an adapter change
            // nothing.
            if (result != null && mAdapter != null) {
                if (isTeacher()) {
                    // The indexes are grid positions of PARENT and TEACHER.
                    mAdapter.setnum(POS_PARENT_REPLY, result.homemsg_delta);
                } else if (isParent()) {
                    // Parents get badges on five cells; the favbox and contact-teacher cells get
                    // none.
                    mAdapter.setnum(POS_NOTICE, result.notice_delta);
                    mAdapter.setnum(POS_HOMEWORK, result.homework_delta);
                    mAdapter.setnum(POS_EXAM_SCORES, result.score_delta);
                    mAdapter.setnum(POS_STUDENT_COMMENT, result.remark_delta);
                    mAdapter.setnum(POS_PINGAN_SMS, result.safemsg_delta);
                }
                // Redraws the grid so the new counts appear.
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Lists the options from R.array.manager_sendsms_type under a fixed title. The chosen index 0,
     * 1 or 2 becomes the last argument to getIntent, and any other index is ignored.
     */
    private void showSMStypeDialog() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSchoolActivity(),
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.manager_sendsms_type));
        new AlertDialog.Builder(getSchoolActivity()).setTitle("选择短信类型")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2,
                                        2, 3, 0));
                                break;
                            case 1:
                                startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2,
                                        2, 3, 1));
                                break;
                            case 2:
                                startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2,
                                        2, 3, 2));
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();

    }
}
