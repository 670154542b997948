/*
 * Two-button confirmation dialog with a message and left and right labels. Each tap is reported to
 * an OnConfirmListener and then closes the dialog. The dialog is built once in the constructor and
 * kept after dismiss, so the same instance can be shown again.
 */
package com.beldatec.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beldatec.R;

public class ConfirmDialog {

    private Context context;
    private Dialog dialog;

    private TextView messageView;
    private TextView leftView;
    private TextView rightView;

    private String message;
    private String leftText;
    private String rightText;

    /**
     * Must be non-null, because both click handlers call it without a check.
     */
    private OnConfirmListener listener;

    public ConfirmDialog(Context context, String message, String leftText,
                         String rightText, OnConfirmListener listener) {

        this.context = context;

        this.message = message;
        this.leftText = leftText;
        this.rightText = rightText;

        this.listener = listener;

        createDialog();
    }

    private void createDialog() {
        if (dialog == null) {
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_unify, null);
            messageView = (TextView) root.findViewById(R.id.messageTv);
            leftView = (TextView) root.findViewById(R.id.leftTv);
            rightView = (TextView) root.findViewById(R.id.rightTv);

            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it is called while the dialog is still
                    // showing.
                    listener.onLeftClick();
                    dialog.dismiss();
                }
            });

            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRightClick();
                    dialog.dismiss();
                }
            });

            dialog = new Dialog(context, R.style.DialogUnify);
            dialog.setContentView(root);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            // The window is centered, and the decor view gets 20 pixels of padding on the left and
            // right and none on the top or bottom.
            window.getDecorView().setPadding(20, 0, 20, 0);
        }

        // Null and empty texts are both shown as an empty string.
        messageView.setText(TextUtils.isEmpty(message) ? "" : message);
        leftView.setText(TextUtils.isEmpty(leftText) ? "" : leftText);
        rightView.setText(TextUtils.isEmpty(rightText) ? "" : rightText);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Unlike ApplyFreeDialog, the dialog field is kept, so show works again after this.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnConfirmListener {
        void onLeftClick();
        void onRightClick();
    }
}
