/*
 * Centered 200-by-200-pixel loading popup over an anchor view. A back-key handler closes it and
 * notifies an optional OnCancelListener. The popup is built once in the constructor and kept, so
 * show and dismiss can be repeated.
 */
package com.beldatec.android.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.beldatec.R;

public class LoadingDialog {

    private View anchor;

    private PopupWindow popup;

    private Context context;
    private OnCancelListener listener;

    public LoadingDialog(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;

        createPopup();
    }

    private void createPopup() {
        if (popup == null) {
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progressBar1);
            // The progress bar takes focus so that its key listener, rather than the activity,
            // receives the back key while the popup is focusable.
            progressBar.setFocusable(true);
            progressBar.setFocusableInTouchMode(true);

            popup = new PopupWindow(root, 200, 200);
            popup.setFocusable(true);
            // A tap outside does not close the popup; the back-key handler below does.
            popup.setOutsideTouchable(false);

            progressBar.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    //拦截返回键
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                            // Returning true consumes the back key so it does not also reach the
                            // activity. Other keys return false and pass on.
                            return true;
                    }
                    return false;
                }
            });
        }
    }

    public void show() {
        if (popup != null) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Can be set after construction, because the back handler reads the field when the key
     * arrives.
     */
    public void setListener(OnCancelListener listener) {
        this.listener = listener;
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
