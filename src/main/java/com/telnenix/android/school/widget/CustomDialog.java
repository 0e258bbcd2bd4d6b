/*
 * Wraps a framework Dialog whose layout already holds a title, a message, two buttons and a
 * content area. The setters return this so calls can be chained, and each one fills in and reveals
 * one of those parts. The custom view, the choice list and the progress row all replace whatever
 * is in the content area, so the last of these calls decides what is shown. Dismissal happens
 * through a button click or dismiss(); cancel behaviour is passed straight to the wrapped dialog.
 */
package com.telnenix.android.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

/**
 * A dialog built step by step: title, message, a custom view, a single-choice list or a progress
 * message, and up to two buttons. A button calls its listener, then closes the dialog.
 */
public class CustomDialog {

    private final Context mContext;
    private final Dialog mDialog;
    private final ViewGroup mContent;
    /**
     * Set only by setSingleChoiceItems; while it is null, getSingleChoicePosition reports
     * ListView.INVALID_POSITION.
     */
    private ListView mChoiceList;

    public CustomDialog(Context context) {
        this(context, false);
    }

    /**
     * @param noFrame true for a dialog drawn by its own layout alone, without the window's frame
     */
    public CustomDialog(Context context, boolean noFrame) {
        mContext = context;
        // Theme_Panel gives a window with no frame around the layout. The no-title feature has to
        // be requested before setContentView, because the framework refuses window features once
        // content has been added.
        mDialog = noFrame ? new Dialog(context, android.R.style.Theme_Panel) : new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_dialog);
        // Filled only through setCustomView, setSingleChoiceItems or setProgressMessage; each of
        // these empties it first.
        mContent = (ViewGroup) mDialog.findViewById(R.id.dialog_content);
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * The layout is set in the constructor, so views from a custom layout can be looked up as soon
     * as setCustomView has returned.
     */
    public View findViewById(int id) {
        return mDialog.findViewById(id);
    }

    public CustomDialog setTitle(int title) {
        return setTitle(mContext.getString(title));
    }

    public CustomDialog setTitle(String title) {
        return showText(R.id.dialog_title, title);
    }

    public CustomDialog setMessage(int message) {
        return setMessage(mContext.getString(message));
    }

    public CustomDialog setMessage(CharSequence message) {
        return showText(R.id.dialog_message, message);
    }

    /**
     * Makes the view visible only when its text is set. Any part never set keeps the visibility it
     * has in the layout.
     */
    private CustomDialog showText(int id, CharSequence text) {
        TextView view = (TextView) mDialog.findViewById(id);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getString(text), listener);
    }

    public CustomDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        return setButton(R.id.dialog_positive, text, DialogInterface.BUTTON_POSITIVE, listener);
    }

    public CustomDialog setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getString(text), listener);
    }

    public CustomDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        return setButton(R.id.dialog_negative, text, DialogInterface.BUTTON_NEGATIVE, listener);
    }

    /**
     * Calling this again on the same button replaces the click handler. The listener receives the
     * wrapped dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE as which.
     */
    private CustomDialog setButton(int id, String text, final int which,
            final DialogInterface.OnClickListener listener) {
        Button button = (Button) mDialog.findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mDialog, which);
                }
                // Runs after the listener, so every button closes the dialog, including one with a
                // null listener.
                mDialog.dismiss();
            }
        });
        return this;
    }

    public CustomDialog setCustomView(int layout) {
        mContent.removeAllViews();
        // Attaching to mContent lets the inflated root take its layout parameters from the content
        // area.
        LayoutInflater.from(mContext).inflate(layout, mContent, true);
        return this;
    }

    /** Shows the items of a string array with one of them checked. */
    public CustomDialog setSingleChoiceItems(int items, int checkedItem,
            final DialogInterface.OnClickListener listener) {
        mChoiceList = new ListView(mContext);
        mChoiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mChoiceList.setAdapter(new ArrayAdapter<CharSequence>(mContext,
                android.R.layout.simple_list_item_single_choice,
                mContext.getResources().getTextArray(items)));
        // The checked row comes from ListView's choice state, and getSingleChoicePosition reads it
        // back later.
        mChoiceList.setItemChecked(checkedItem, true);
        if (listener != null) {
            mChoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The clicked position is passed as which, and the dialog stays open; only a
                    // button closes it.
                    listener.onClick(mDialog, position);
                }
            });
        }
        mContent.removeAllViews();
        mContent.addView(mChoiceList);
        return this;
    }

    public int getSingleChoicePosition() {
        return mChoiceList == null ? ListView.INVALID_POSITION
                : mChoiceList.getCheckedItemPosition();
    }

    /** Shows a spinning progress bar beside the message. */
    public CustomDialog setProgressMessage(String message) {
        LinearLayout row = new LinearLayout(mContext);
        row.addView(new ProgressBar(mContext));
        TextView text = new TextView(mContext);
        text.setText(message);
        // The padding is given in raw pixels, so the gap looks smaller on denser screens.
        text.setPadding(16, 0, 0, 0);
        row.addView(text);
        mContent.removeAllViews();
        mContent.addView(row);
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public CustomDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CustomDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
