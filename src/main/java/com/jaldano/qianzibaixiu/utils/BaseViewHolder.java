package com.jaldano.qianzibaixiu.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a row's child views once: get looks a child up by id the first time and keeps it in the
 * row's tag for the next calls on the same row.
 */
public class BaseViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
