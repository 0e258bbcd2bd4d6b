/*
 * A SchoolActivity subclass whose onCreate only delegates to the base class, setting no layout or
 * views of its own.
 */
package com.telnenix.android.school.activity;

import android.os.Bundle;

import com.telnenix.android.school.activity.base.SchoolActivity;

public class ImContactActivity extends SchoolActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
