/*
 * Bottom-sheet picker with one or two WheelView columns of strings, depending on which constructor
 * runs. The sure button hands the selected string or strings to the matching listener, closes the
 * dialog and drops the arrays and wheels. The one-wheel constructor sets only listener and the
 * two-wheel one only twoListener, so each click handler uses the listener its own constructor set.
 * setSelection moves only the first wheel and must come before a confirm.
 */
package com.beldatec.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.view.WheelView;

import java.util.Arrays;

public class WheelPickerDialog {

    private Context context;
    private Dialog dialog;

    private TextView sureView = null;

    /**
     * items feeds wheelView1 in both forms, and items2 feeds wheelView2 only in the two-wheel
     * form.
     */
    private String[] items = null;
    private String[] items2 = null;
    private String[] items3 = null;

    private WheelView wheelView1 = null;
    private WheelView wheelView2 = null;
    private WheelView wheelView3 = null;

    /**
     * listener serves the one-wheel form and twoListener the two-wheel form; the other one stays
     * null.
     */
    private OnWheelSelectListener listener = null;
    private OnTwoWheelSelectListener twoListener = null;

    public WheelPickerDialog(Context context, String[] items, OnWheelSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        createOneWheelDialog();
    }

    public WheelPickerDialog(Context context, String[] items, String[] items2, OnTwoWheelSelectListener twoListener) {
        this.context = context;
        this.items = items;
        this.items2 = items2;
        this.twoListener = twoListener;

        createTwoWheelDialog();
    }

    private void createOneWheelDialog() {

        if (dialog == null) {
            dialog = new Dialog(context, R.style.DialogCustom);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_one_wheelview, null);
            dialog.setContentView(view);

            sureView = (TextView) view.findViewById(R.id.sureTv);

            wheelView1 = (WheelView) view.findViewById(R.id.wheelView);
            setupWheel(wheelView1, items);

            setupWindow();
        }

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelected(wheelView1.getSeletedItem());
                // As in the two-wheel form the dialog closes, also for a listener that leaves it
                // open. releaseFields nulls items and wheelView1, so setSelection must not be
                // called after a confirm.
                dismiss();
                releaseFields();
            }
        });
    }

    private void createTwoWheelDialog() {

        if (dialog == null) {
            dialog = new Dialog(context, R.style.DialogCustom);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_two_wheelview, null);
            dialog.setContentView(view);


            sureView = (TextView) view.findViewById(R.id.sureTv);

            wheelView1 = (WheelView) view.findViewById(R.id.wheelView1);
            wheelView2 = (WheelView) view.findViewById(R.id.wheelView2);

            setupWheel(wheelView1, items);
            setupWheel(wheelView2, items2);

            setupWindow();
        }

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read before dismiss and releaseFields clear the dialog and the
                // wheels.
                twoListener.onSelected(wheelView1.getSeletedItem(), wheelView2.getSeletedItem());
                dismiss();
                releaseFields();
            }
        });
    }

    private void setupWheel(WheelView wheel, String[] items) {
        // Every wheel gets the same offset and starts on index 3 until setSelection moves the
        // first one.
        wheel.setOffset(2);
        // Arrays.asList wraps the caller's array as a list without copying it.
        wheel.setItems(Arrays.asList(items));
        wheel.setSeletion(3);
    }

    public void setSelection(String selection) {
        if (!TextUtils.isEmpty(selection)) {
            // Takes the first exact match: for items {"A","B","C"} and "B" the loop stops at i =
            // 1. A value not in items leaves the wheel unchanged.
            for (int i = 0; i < items.length; i ++) {
                if (TextUtils.equals(selection, items[i])) {
                    wheelView1.setSeletion(i);
                    break;
                }
            }
        } else {
            // A null or empty selection selects the first entry.
            wheelView1.setSeletion(0);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Only a showing dialog is closed and dropped, and after that show does nothing. A dialog
        // closed another way, such as with the back key, is kept and can be shown again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

            dialog = null;
        }
    }

    private void releaseFields() {
        items = null;
        items2 = null;
        items3 = null;

        wheelView1 = null;
        wheelView2 = null;
        wheelView3 = null;
    }

    private void setupWindow() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Window window = dialog.getWindow();
        // Needs an Activity context. The window spans the full display width, sits at the bottom
        // and slides up into view.
        window.getAttributes().width = display.getWidth();
        window.setAttributes(window.getAttributes());
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_to_up_style);
    }

    public interface OnWheelSelectListener {
        void onSelected(String value);
    }

    public interface OnTwoWheelSelectListener {
        void onSelected(String value, String value2);
    }
}
