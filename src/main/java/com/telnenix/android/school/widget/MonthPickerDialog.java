/*
 * Builds a CustomDialog with two NumberPickers taken from the month_picker layout: years from ten
 * before to ten after the current year, and months 1 to 12. With untilNow, both the years and the
 * months of the current year are capped at the present date. OK turns the picked values into a
 * Calendar and hands it to the watcher, if one is set; Cancel only closes the dialog.
 */
package com.telnenix.android.school.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.ralsarex.mobile72.gx.R;

import java.util.Calendar;

/**
 * Picks a year and a month, starting at the current one; OK hands the first day of that month
 * to the {@link DateWatcher}.
 */
public class MonthPickerDialog {

    public interface DateWatcher {
        void onDateChanged(Calendar c);
    }

    /**
     * The number of years offered on each side of the current year.
     */
    private static final int YEARS = 10;

    private final CustomDialog mDialog;
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private DateWatcher mWatcher;

    /**
     * @param untilNow true to offer no month after the current one
     */
    public MonthPickerDialog(Context context, final boolean untilNow) {
        // The current date is read once, so the caps stay tied to the moment the dialog was built.
        final Calendar now = Calendar.getInstance();
        final int thisYear = now.get(Calendar.YEAR);
        mDialog = new CustomDialog(context).setTitle(R.string.month_picker_title)
                .setCustomView(R.layout.month_picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mWatcher != null) {
                            Calendar c = Calendar.getInstance();
                            // clear() resets the time fields, so the result is midnight on the
                            // 1st. The picker's months 1 to 12 become Calendar's 0 to 11.
                            c.clear();
                            c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
                            mWatcher.onDateChanged(c);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null);
        // The pickers exist only after setCustomView has inflated month_picker into the dialog.
        mYear = (NumberPicker) mDialog.findViewById(R.id.picker_year);
        mMonth = (NumberPicker) mDialog.findViewById(R.id.picker_month);
        mYear.setMinValue(thisYear - YEARS);
        mYear.setMaxValue(untilNow ? thisYear : thisYear + YEARS);
        mYear.setValue(thisYear);
        mMonth.setMinValue(1);
        // With untilNow in April, months run from 1 to 4 for the current year.
        mMonth.setMaxValue(untilNow ? now.get(Calendar.MONTH) + 1 : 12);
        mMonth.setValue(now.get(Calendar.MONTH) + 1);
        mYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Moving to an earlier year lifts the month cap to 12; returning to the current
                // year restores it.
                mMonth.setMaxValue(untilNow && newVal == thisYear ? now.get(Calendar.MONTH) + 1 : 12);
            }
        });
    }

    public void setDateWatcher(DateWatcher watcher) {
        mWatcher = watcher;
    }

    public void show() {
        mDialog.show();
    }
}
