/*
 * A CustomerTextDialog.Base builder that keeps one item id beside its list and passes both to the
 * callback when a row is tapped. The caller thus learns which command was picked for which item.
 */
package com.ralsarex.mobile72.gx.widget.dialog;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/** A list of commands about one item (id); a tap hands the chosen command and the id on. */
public class CustomerCommandDialog {

    public static class Builder extends CustomerTextDialog.Base<Builder> {

        public interface OnItemClickAfter {
            void onItemClickAfter(HashMap item, String id);
        }

        private final OnItemClickAfter onItemClickAfter;
        private String id;

        public Builder(Context context, OnItemClickAfter onItemClickAfter) {
            super(context);
            this.onItemClickAfter = onItemClickAfter;
        }

        public void setDataAdapter(List<HashMap> items, String id) {
            // The id is stored before the list goes to the base, so it is in place for any later
            // tap; a new call replaces both.
            this.id = id;
            list(items);
        }

        @Override
        void onItem(HashMap item) {
            if (onItemClickAfter != null) {
                onItemClickAfter.onItemClickAfter(item, id);
            }
        }
    }
}
