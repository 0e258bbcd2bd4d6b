package com.telnenix.android.school.activity;

import com.telnenix.android.school.activity.base.SchoolActivity;

public class LearnActivity extends SchoolActivity {
}
