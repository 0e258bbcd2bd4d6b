/*
 * Builds a loading dialog in the Dialog style that ignores touches outside it. The Builder keeps
 * the context and a message, and create inflates the round loading layout, puts the message in its
 * text view and makes that the content. setTitle must come before create, because the text is read
 * only there.
 */
package com.ralsarex.mobile72.gx.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

/** A loading dialog with a message. */
public class CustomerLoadingDialog extends Dialog {

    public CustomerLoadingDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public CustomerLoadingDialog create() {
            CustomerLoadingDialog dialog = new CustomerLoadingDialog(context);
            // Back presses still cancel the dialog; only touches outside its window are ignored.
            dialog.setCanceledOnTouchOutside(false);
            View layout = LayoutInflater.from(context).inflate(R.layout.customer_dialog_layout_round_loading, null);
            ((TextView) layout.findViewById(R.id.tvMsg)).setText(title);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
