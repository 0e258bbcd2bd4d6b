/*
 * A CustomerTextDialog.Base builder whose tapped row fills a text view with the item's "name"
 * value and then calls back with the whole item.
 */
package com.ralsarex.mobile72.gx.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/** A list to choose from; the chosen name is written into a text view. */
public class CustomerListDialog {

    public static class Builder extends CustomerTextDialog.Base<Builder> {

        public interface OnItemClickAfter {
            void onItemClickAfter(HashMap item);
        }

        private final OnItemClickAfter onItemClickAfter;
        private TextView target;

        public Builder(Context context, OnItemClickAfter onItemClickAfter) {
            super(context);
            this.onItemClickAfter = onItemClickAfter;
        }

        public void setDataAdapter(List<HashMap> items, TextView target) {
            // The target is kept for later taps; without one, a tap only reaches the callback.
            this.target = target;
            list(items);
        }

        @Override
        void onItem(HashMap item) {
            if (target != null) {
                // String.valueOf writes "null" when the item has no "name" entry.
                target.setText(String.valueOf(item.get("name")));
            }
            if (onItemClickAfter != null) {
                onItemClickAfter.onItemClickAfter(item);
            }
        }
    }
}
