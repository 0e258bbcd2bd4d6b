/*
 * Builds dialogs on one inflated layout. A Base builder makes the dialog and sets the layout as
 * its content when it is constructed, and each setter edits that layout in place, so create just
 * returns the finished dialog. A button click runs the beforeClick hook before the caller's
 * listener, and a list tap runs onItem and then dismisses. Base leaves both hooks empty; Builder
 * fills beforeClick to capture the edit box.
 */
package com.ralsarex.mobile72.gx.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The dialog the gx builders make: a title, a subtitle or an edit box or a list, two buttons. */
public class CustomerTextDialog extends Dialog {

    public CustomerTextDialog(Context context) {
        super(context, R.style.Dialog);
    }

    /** Shared by the text, list and command builders. */
    static class Base<B extends Base<B>> {
        final Context context;
        final View layout;
        final CustomerTextDialog dialog;

        /**
         * The dialog and its content exist from here on, so the setters may be called in any
         * order.
         */
        Base(Context context) {
            this.context = context;
            dialog = new CustomerTextDialog(context);
            layout = LayoutInflater.from(context).inflate(R.layout.customer_dialog_layout, null);
            dialog.setContentView(layout);
        }

        /**
         * The self type B lets chained calls keep the subclass type; the unchecked cast holds as
         * long as each subclass passes itself as B, as Builder does.
         */
        @SuppressWarnings("unchecked")
        public B setTitle(String title) {
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            button(R.id.dialog_button_cancel, text, listener, DialogInterface.BUTTON_NEGATIVE);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            button(R.id.dialog_button_ok, text, listener, DialogInterface.BUTTON_POSITIVE);
            return (B) this;
        }

        /**
         * Makes the button visible and wires it; which is the DialogInterface button constant, and
         * it is passed through both to the hook and to the listener.
         */
        void button(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) layout.findViewById(id);
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hook runs first, so Builder's message is already up to date when the
                    // listener reads it.
                    beforeClick(which);
                    listener.onClick(dialog, which);
                }
            });
        }

        void beforeClick(int which) {
        }

        /** Lists the maps' "name" values; a tap hands the chosen map to onItem. */
        void list(final List<HashMap> items) {
            // String.valueOf turns a missing name into the text "null" instead of failing; list
            // positions match positions in items.
            List<String> names = new ArrayList<String>();
            for (HashMap item : items) {
                names.add(String.valueOf(item.get("name")));
            }
            ListView list = (ListView) layout.findViewById(R.id.list);
            list.setVisibility(View.VISIBLE);
            list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // onItem receives the original map, and the dialog then closes whatever the
                    // hook did.
                    onItem(items.get(position));
                    dialog.dismiss();
                }
            });
        }

        void onItem(HashMap item) {
        }

        /**
         * Returns the same dialog on every call, not a new one.
         */
        public CustomerTextDialog create() {
            return dialog;
        }
    }

    public static class Builder extends Base<Builder> {

        /** Called after a button, with the text then in the edit box. */
        public interface OnClickAfter {
            void onClickAfter(String message);
        }

        /** The text in the edit box when a button was pressed. */
        public String message = "";
        /**
         * May be null, in which case beforeClick only records message.
         */
        private final OnClickAfter onClickAfter;

        public Builder(Context context, OnClickAfter onClickAfter) {
            super(context);
            this.onClickAfter = onClickAfter;
        }

        public Builder setSubTitle(String subTitle) {
            ((TextView) layout.findViewById(R.id.subtitle)).setText(subTitle);
            return this;
        }

        public Builder setIsEdit(boolean isEdit) {
            layout.findViewById(R.id.edit).setVisibility(isEdit ? View.VISIBLE : View.GONE);
            return this;
        }

        @Override
        void beforeClick(int which) {
            // Read even when setIsEdit(false) has hidden the box, so message then holds whatever
            // text the box has, possibly empty.
            message = ((EditText) layout.findViewById(R.id.edit)).getText().toString();
            if (onClickAfter != null) {
                onClickAfter.onClickAfter(message);
            }
        }
    }
}
