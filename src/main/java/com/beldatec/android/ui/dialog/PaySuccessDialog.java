/*
 * Payment-success dialog with two choices: the left view opens FreeDetailsActivity for the given
 * freeId, and the right view finishes the host activity. The dialog is built in the constructor
 * and show sizes it. dismiss drops it for good, so one instance can be shown only until its first
 * dismiss.
 */
package com.beldatec.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.activity.FreeDetailsActivity;

public class PaySuccessDialog {

    private Activity activity;
    private Dialog dialog;

    private TextView leftView;
    private TextView rightView;

    private String freeId;

    public PaySuccessDialog(Activity activity, String freeId) {
        this.activity = activity;
        this.freeId = freeId;

        createDialog();
    }

    private void createDialog() {
        if (dialog == null) {
            View root = LayoutInflater.from(activity).inflate(R.layout.dialog_free_pay_suc, null);
            leftView = (TextView) root.findViewById(R.id.leftTv);
            rightView = (TextView) root.findViewById(R.id.rightTv);

            dialog = new Dialog(activity, R.style.DialogUnify);
            dialog.setContentView(root);
        }

        // The listeners capture freeId and activity, so a tap uses the values passed to the
        // constructor.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the details screen starts.
                dismiss();

                Intent intent = new Intent();
                intent.putExtra("freeId", freeId);
                // Builds an explicit component from this package's name and the activity's class
                // name. The id travels as the "freeId" string extra.
                intent.setClassName(activity.getPackageName(), FreeDetailsActivity.class.getName());
                activity.startActivity(intent);
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();

            Display d = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Set after show(), so a 1080-pixel-wide display gives a 980-pixel dialog.
            layoutParams.width = d.getWidth() - 100;

            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();

            dialog = null;
        }
    }
}
