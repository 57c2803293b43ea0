/*
 * Presents a bottom-anchored dialog with one wheel over the given texts, opened at the given
 * position. The done button hands the texts and the chosen position to the listener, then the
 * dialog closes.
 */
package com.jaldano.qianzibaixiu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvovio.ble.utils.UIUtil;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.view.TosGallery;
import com.jaldano.qianzibaixiu.ui.view.WheelTextView;
import com.jaldano.qianzibaixiu.ui.view.WheelView;

public class WheelViewDialog extends Dialog {
    private final String title;
    private final String[] list;
    private final int position;
    private final OnWheelSelectedDialogListener listener;

    /**
     * Renders each text as a centred white WheelTextView row, 40 dp tall.
     */
    class WheelTextAdapter extends BaseAdapter {
        private final int mHeight = UIUtil.dip2px(getContext(), 40);

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public String getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WheelTextView textView = (WheelTextView) convertView;
            if (textView == null) {
                textView = new WheelTextView(getContext());
                textView.setLayoutParams(new TosGallery.LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
                textView.setTextSize(15);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
            }
            textView.setText(list[position]);
            return textView;
        }
    }

    public WheelViewDialog(Context context, String title, String[] list, int position,
                           OnWheelSelectedDialogListener listener) {
        super(context, R.style.dialog);
        this.title = title;
        this.list = list;
        this.position = position;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        final WheelView wheel = (WheelView) findViewById(R.id.wheel1);
        wheel.setAdapter(new WheelTextAdapter());
        // A position outside the list opens on its nearest end.
        wheel.setSelection(position);
        wheel.setUnselectedAlpha(0.5f);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDone(list, wheel.getSelectedItemPosition());
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Full width, content height, pinned to the bottom, like WheelViewDateDialog.
        Window window = getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_menu);
    }

    /**
     * Receives the texts the dialog showed and the position chosen among them.
     */
    public interface OnWheelSelectedDialogListener {
        void onDone(String[] list, int position);
    }
}
