package com.telnenix.android.school.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a day, starting at today, and hands it to the {@link TimeSetListener} as yyyy-MM-dd.
 */
public class DateTimePickerDialog {

    public interface TimeSetListener {
        void setTime(String createdTime);
    }

    private final Activity mActivity;

    public DateTimePickerDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param layout the row holding the date text
     * @param dateView the view showing the date
     * @param type 1: a day
     */
    public void dateTimePicKDialog(LinearLayout layout, TextView dateView, int type,
            final TimeSetListener listener) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar c = Calendar.getInstance();
                c.set(year, month, day);
                listener.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime()));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
