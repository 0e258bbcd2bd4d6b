/*
 * Turns grid item clicks into face clicks: setOnFaceClickListener installs an item-click listener
 * that takes the adapter item at the clicked position as a FaceUtils.Face and passes it on.
 */
package com.ralsarex.mobile72.gx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralsarex.mobile72.gx.utils.FaceUtils;

/**
 * The grid of faces to insert into a message; a click hands the face to the listener.
 */
public class FacePanelView extends GridView {

    public interface OnFaceClickListener {
        void onFaceClick(FaceUtils.Face face);
    }

    public FacePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFaceClickListener(final OnFaceClickListener listener) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items must be FaceUtils.Face objects, or this cast throws on
                // click.
                listener.onFaceClick((FaceUtils.Face) parent.getItemAtPosition(position));
            }
        });
    }
}
