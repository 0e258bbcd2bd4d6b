/*
 * A ProgressDialog with the platform defaults; the constructor only passes the context on.
 */
package com.telnenix.android.school.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A plain spinning progress dialog.
 */
public class SimpleProgressDialog extends ProgressDialog {

    public SimpleProgressDialog(Context context) {
        super(context);
    }
}
