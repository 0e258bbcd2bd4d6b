package com.telnenix.android.school.fragment.main;

import com.ralsarex.mobile72.gx.fragment.ActivityFragment;

/**
 * The main screen's "activities" tab: the gx activity list ("活动").
 */
public class NewActivityFragment extends ActivityFragment {
}
