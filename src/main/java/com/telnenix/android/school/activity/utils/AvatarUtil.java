package com.telnenix.android.school.activity.utils;

import com.ralsarex.mobile72.gx.R;

/**
 * The pictures shown for a discussion's author.
 */
public class AvatarUtil {

    public static final int[] discussavatars = { R.drawable.discuss_avatar };
}
