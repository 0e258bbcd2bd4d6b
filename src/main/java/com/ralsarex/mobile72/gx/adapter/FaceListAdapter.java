/*
 * Adapts a list of FaceUtils.Face entries for an AdapterView and draws each one as an ImageView
 * showing the face's imageId resource.
 */
package com.ralsarex.mobile72.gx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralsarex.mobile72.gx.utils.FaceUtils;

import java.util.List;

/**
 * Shows each face by its picture.
 */
public class FaceListAdapter extends ArrayAdapter<FaceUtils.Face> {

    public FaceListAdapter(Context context, List<FaceUtils.Face> faces) {
        super(context, 0, faces);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is already an ImageView; null or any other view gets
        // a new one, so the resource id 0 passed to super is never inflated.
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView
                : new ImageView(getContext());
        image.setImageResource(getItem(position).imageId);
        return image;
    }
}
