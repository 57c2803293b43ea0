package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the wheel views: a view group over an adapter with one selected position, telling its
 * listener which item a scroll settled on.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {
    private OnItemSelectedListener mOnItemSelectedListener;

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract int getSelectedItemPosition();

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Tells the listener the current selection, or that there is none when the adapter is empty.
     */
    protected void fireSelected(View view) {
        if (mOnItemSelectedListener == null) {
            return;
        }
        T adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            mOnItemSelectedListener.onNothingSelected(this);
        } else {
            int position = getSelectedItemPosition();
            mOnItemSelectedListener.onItemSelected(this, view, position, adapter.getItemId(position));
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }
}
