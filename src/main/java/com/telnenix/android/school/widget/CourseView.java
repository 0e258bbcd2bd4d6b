/*
 * A schedule row layout whose index, time and name labels and three divider lines are looked up
 * once inflation finishes; callers then fill the labels and show or hide the dividers.
 */
package com.telnenix.android.school.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

public class CourseView extends LinearLayout {
    private TextView mIndexView;
    private TextView mTimeView;
    private TextView mNameView;
    private View mTopDivView;
    private View mBottomDivView;
    private View mCourseDivView;

    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTopDivView = findViewById(R.id.course_top_diver_image);
        mBottomDivView = findViewById(R.id.course_bottom_diver_image);
        mCourseDivView = findViewById(R.id.course_h_diver_image);
        mIndexView = (TextView)findViewById(R.id.course_index_text);
        mTimeView = (TextView)findViewById(R.id.course_time_text);
        mNameView = (TextView)findViewById(R.id.course_name_text);
    }

    public void showTopDivier(boolean show){
        // GONE rather than INVISIBLE, so a hidden divider takes up no space in the row.
        int visibility = show ? View.VISIBLE : View.GONE;
        mTopDivView.setVisibility(visibility);
    }

    public void showBottomDiver(boolean show){
        int visibility = show ? View.VISIBLE : View.GONE;
        mBottomDivView.setVisibility(visibility);
    }

    public void showCourseViver(boolean show){
        int visibility = show ? View.VISIBLE : View.GONE;
        mCourseDivView.setVisibility(visibility);
    }
    public void setIndex(String index){
        mIndexView.setText(index);
    }

    public void setTime(String time){
        mTimeView.setText(time);
    }

    public void setName(String name){
        mNameView.setText(name);
    }
}
