package com.telnenix.android.school.widget;

import android.content.Context;

/**
 * The drop-down list shown under an anchor view (account, class and date pickers); the
 * framework's list popup does the work.
 */
public class ListPopupWindow extends android.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }
}
