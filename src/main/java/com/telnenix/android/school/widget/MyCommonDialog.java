package com.telnenix.android.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

/**
 * A question with a cancel button on the left and an OK button on the right; the listeners
 * given decide what each button does.
 */
public class MyCommonDialog extends Dialog {

    public MyCommonDialog(Context context, String title, String message, String cancelText,
            String okText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        show(R.id.dialog_title, title);
        show(R.id.dialog_message, message);
        show(R.id.dialog_negative, cancelText);
        show(R.id.dialog_positive, okText);
    }

    private void show(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    public void setOkListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_positive).setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_negative).setOnClickListener(listener);
    }
}
