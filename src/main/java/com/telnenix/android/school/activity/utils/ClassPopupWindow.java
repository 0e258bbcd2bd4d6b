/*
 * Turns a screen's title into a class switcher for teachers of two or more classes. The title then
 * shows the current class name, and a tap opens a modal list of the teacher's classes anchored to
 * it. Choosing a different class writes its id and name into the Account, updates the title and
 * calls the listener so the screen can reload. Choosing the class already current only closes the
 * list.
 */
package com.telnenix.android.school.activity.utils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.TeacherClass;
import com.telnenix.android.school.data.adapter.UserClassListAdapter;
import com.telnenix.android.school.widget.ListPopupWindow;

/**
 * Lets a teacher of several classes switch the current class from the screen's title: the title
 * shows the class and opens the list of the teacher's classes.
 */
public class ClassPopupWindow {

    public interface OnClassChangedListener {
        void onClassChanged();
    }

    /**
     * Call after setContentView, because the title view is looked up in the activity's content.
     */
    public static void install(SchoolActivity activity, final OnClassChangedListener listener) {
        final Account account = activity.getAccount();
        TeacherClass[] classes = account.getTeacherClass();
        final TextView title = (TextView) activity.findViewById(R.id.title_name);
        // With a null class array, a single class, or a layout without title_name, the title is
        // left untouched and gets no click handler.
        if (classes == null || classes.length < 2 || title == null) {
            return;
        }
        title.setText(account.getClassName());
        final UserClassListAdapter adapter = new UserClassListAdapter(activity);
        adapter.addData(classes);
        final ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setModal(true);
        popup.setAnchorView(title);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserClassListAdapter.UserClass chosen = adapter.getItem(position);
                popup.dismiss();
                // Comparing ids skips the listener call when the teacher picks the class that is
                // already current.
                if (chosen.id != account.getClassId()) {
                    account.setClassId(chosen.id);
                    account.setClassName(chosen.name);
                    title.setText(chosen.name);
                    listener.onClassChanged();
                }
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }
}
