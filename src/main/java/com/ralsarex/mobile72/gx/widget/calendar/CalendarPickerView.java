/*
 * Builds a weekday header row and six rows of seven day cells once in the constructor, then fills
 * them for a month in init. cellDates holds the date behind each cell, or null outside the month.
 * Each cell's click handler reads cellDates by its index, so the two arrays must stay in step.
 * init, selectDate and setKaoQinData each store their state and call render, which repaints every
 * cell from the selection and attendance map, matching days as yyyy-MM-dd strings.
 */
package com.ralsarex.mobile72.gx.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A month calendar: the month of init's first date, one cell a day, each day coloured by its
 * attendance state. A tapped day inside [minDate, maxDate) is selected; any other day goes to the
 * OnInvalidDateSelectedListener.
 */
public class CalendarPickerView extends LinearLayout {

    /**
     * Only one mode exists.
     */
    public enum SelectionMode {
        SINGLE
    }

    public interface OnInvalidDateSelectedListener {
        void onInvalidDateSelected(Date date);
    }

    public class FluentInitializer {
        /**
         * Returns itself without storing the mode, so init(...).inMode(SINGLE) has the same effect
         * as init alone.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Six weeks of seven cells cover any month however its first day falls; a 31-day month
     * starting on a Saturday needs all 6 rows.
     */
    private final TextView[] cells = new TextView[42];
    private final Date[] cellDates = new Date[42];
    private Date minDate;
    private Date maxDate;
    private String selected;
    /**
     * Keys are yyyy-MM-dd strings in the form dayFormat produces.
     */
    private Map<String, Integer> kaoQinData = new HashMap<String, Integer>();
    private OnInvalidDateSelectedListener invalidListener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = newRow();
        for (String day : WEEK) {
            row.addView(newCell(day));
        }
        for (int i = 0; i < cells.length; i++) {
            // A new row starts every seven cells, so cell i sits at row i / 7 and column i % 7,
            // Sunday first to match WEEK.
            if (i % 7 == 0) {
                row = newRow();
            }
            // The listener reads cellDates at tap time, so it follows whatever the latest init
            // call stored for this index.
            final int index = i;
            cells[i] = newCell("");
            cells[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClicked(cellDates[index]);
                }
            });
            row.addView(cells[i]);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setTextColor(Color.BLACK);
        // Zero width with weight 1 makes the seven cells of a row share its width equally.
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    public FluentInitializer init(Date minDate, Date maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        // A new range clears both the selection and the attendance map.
        selected = null;
        kaoQinData = new HashMap<String, Integer>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(minDate);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int month = cal.get(Calendar.MONTH);
        // Steps back to the Sunday that opens the first week. DAY_OF_WEEK is 1 for Sunday, so a
        // month starting on a Wednesday (4) goes back 3 days.
        cal.add(Calendar.DAY_OF_MONTH, 1 - cal.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < cells.length; i++) {
            // Days of the neighbouring months are left blank, disabled and without a date.
            boolean inMonth = cal.get(Calendar.MONTH) == month;
            cellDates[i] = inMonth ? cal.getTime() : null;
            cells[i].setText(inMonth ? String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) : "");
            cells[i].setEnabled(inMonth);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        render();
        return new FluentInitializer();
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
        invalidListener = listener;
    }

    public void selectDate(Date date) {
        selected = dayFormat.format(date);
        render();
    }

    /** Attendance state by day (yyyy-MM-dd): 1 arrived, 2 leave, 3 absent, 4 late. */
    public void setKaoQinData(Map<String, Integer> data) {
        // The map is copied, so later changes to the caller's map do not show until the next call.
        kaoQinData = new HashMap<String, Integer>(data);
        render();
    }

    private void onDayClicked(Date date) {
        if (date == null) {
            return;
        }
        // minDate is allowed and maxDate is not. Cell dates keep the time of day that init's
        // minDate had, so minDate's own cell compares equal to it and passes.
        if (!date.before(minDate) && date.before(maxDate)) {
            selectDate(date);
        } else if (invalidListener != null) {
            invalidListener.onInvalidDateSelected(date);
        }
    }

    private void render() {
        for (int i = 0; i < cells.length; i++) {
            int color = Color.TRANSPARENT;
            if (cellDates[i] != null) {
                String day = dayFormat.format(cellDates[i]);
                Integer state = kaoQinData.get(day);
                // The selection colour wins over any attendance state.
                if (day.equals(selected)) {
                    color = getResources().getColor(R.color.kaoqin_selected);
                } else if (state != null && state == 1) {
                    color = getResources().getColor(R.color.kaoqin_normal);
                } else if (state != null && state == 2) {
                    color = getResources().getColor(R.color.kaoqin_leave);
                } else if (state != null) {
                    // Every other state, such as 3, 4 or any other number, gets the unnormal
                    // colour.
                    color = getResources().getColor(R.color.kaoqin_unnormal);
                }
            }
            cells[i].setBackgroundColor(color);
            // Colours are compared by value, so white text goes only on cells whose background
            // equals the arrived or unnormal colour; selected, leave and empty cells keep black
            // text unless their colour value matches one of those two.
            boolean dark = color == getResources().getColor(R.color.kaoqin_normal)
                    || color == getResources().getColor(R.color.kaoqin_unnormal);
            cells[i].setTextColor(dark ? Color.WHITE : Color.BLACK);
        }
    }
}
