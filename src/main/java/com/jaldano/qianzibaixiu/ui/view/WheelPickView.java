/*
 * Turns a WheelPickAdapter into styled WheelTextView rows for the underlying gallery, tracks the
 * selected index and draws an optional label to the right of the centred text column. Selection
 * changes reach changed() by two paths: the gallery's item-selected callback and setCurrentItem.
 * changed() compares the selection with currentItem, so a second call for the same selection tells
 * no listener. The label is drawn only after setAdapter has run, because its position depends on
 * the adapter's maximum text length.
 */
package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvovio.ble.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of the texts of a WheelPickAdapter, its label drawn beside the widest text. When a drag
 * settles on another item, or setCurrentItem picks one, the changing listeners get the old and the
 * new index.
 */
public class WheelPickView extends WheelView {
    private static final int TEXT_SIZE_SP = 20;
    private static final int TEXT_COLOR = 0xFF333333;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private WheelPickAdapter adapter;
    private String label;
    /** The index the listeners were last told of. */
    private int currentItem;

    public WheelPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed row height in pixels, given to every row's layout params in getView.
        itemHeight = UIUtil.dip2px(context, 40);
        labelPaint.setColor(TEXT_COLOR);
        // Paint takes raw pixels, so 20sp is converted here; TextView.setTextSize reads the same
        // number as sp, which keeps label and rows the same size.
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                // Route for a drag that settles on an item; changed() reports only when the index
                // really differs.
                changed();
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
            }
        });
    }

    /**
     * Keeps the current index, moved onto the last item when the new list is shorter; the
     * listeners are not told of that move.
     */
    public void setAdapter(final WheelPickAdapter adapter) {
        this.adapter = adapter;
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemsCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only a null convertView builds and styles a new row; the cast holds because
                // every recycled row comes from this getView.
                WheelTextView textView = (WheelTextView) convertView;
                if (textView == null) {
                    textView = new WheelTextView(getContext());
                    textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
                    textView.setTextSize(TEXT_SIZE_SP);
                    textView.setTextColor(TEXT_COLOR);
                    textView.setGravity(Gravity.CENTER);
                }
                // The text is set on every call because a recycled row may still show another
                // position's text.
                textView.setText(adapter.getItem(position));
                return textView;
            }
        });
        // Takes the position the gallery holds after the swap as the new baseline, so the next
        // changed() compares against it and the swap itself is not reported.
        currentItem = getSelectedItemPosition();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        setScrollCycle(cyclic);
    }

    public void setCurrentItem(int index) {
        setSelection(index);
        // If setSelection already led to changed() through the selection callback, this call finds
        // no difference and tells no one again.
        changed();
    }

    public int getCurrentItem() {
        return getSelectedItemPosition();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void changed() {
        int oldValue = currentItem;
        currentItem = getSelectedItemPosition();
        if (oldValue != currentItem) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, oldValue, currentItem);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (label != null && adapter != null) {
            // The widest text is estimated as the width of "0" times the maximum length; for
            // example, 4 characters with "0" 11px wide gives 44px.
            float textWidth = labelPaint.measureText("0") * adapter.getMaximumLength();
            Paint.FontMetrics metrics = labelPaint.getFontMetrics();
            // x is the right edge of the centred column plus one space width; y centres the glyphs
            // because ascent is negative. For example, height 200, ascent -20 and descent 5 give a
            // baseline of 100 + 7.5 = 107.5.
            canvas.drawText(label, (getWidth() + textWidth) / 2 + labelPaint.measureText(" "),
                    getHeight() / 2f - (metrics.ascent + metrics.descent) / 2, labelPaint);
        }
    }
}
