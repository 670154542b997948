/*
 * Full-width date picker dialog anchored at the bottom that reports the chosen year, month and day
 * to an OnDateSetListener when the sureTv view is tapped. The dialog is built once in the
 * constructor and kept across show and dismiss. setDate can preset the picker at any time after
 * construction.
 */
package com.beldatec.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.beldatec.R;

public class DatePickerDialog {

    private Context context;
    private Dialog dialog;

    private DatePicker datePicker;
    private TextView sureView;

    private OnDateSetListener listener;

    public DatePickerDialog(Context context, OnDateSetListener listener) {
        this.context = context;
        this.listener = listener;

        createDialog();
    }

    private void createDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.DialogUnify);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_select, null);
            datePicker = (DatePicker) view.findViewById(R.id.datePicker);
            // Blocking descendant focus keeps the picker's inner text fields from taking focus, so
            // the date changes only through the picker's own controls.
            datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            sureView = (TextView) view.findViewById(R.id.sureTv);
            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // DatePicker months run from 0 to 11, and adding 1 reports them as 1 to
                        // 12, so March arrives as 3. The tap does not close the dialog; the
                        // listener must call dismiss if it should.
                        listener.onDateSet(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                    }
                }
            });

            dialog.setContentView(view);

            // Needs an Activity context. The window spans the display width and slides in from the
            // bottom.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Window window = dialog.getWindow();
            window.getAttributes().width = display.getWidth();
            window.setAttributes(window.getAttributes());
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_bottom_to_up_style);
        }
    }

    public void setDate(int year, int month, int dayOfMonth) {
        // Unlike onDateSet, month is passed straight to the picker and is 0-based here: setDate(y,
        // 2, d) selects March.
        datePicker.init(year, month, dayOfMonth, null);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int dayOfMonth);
    }
}
