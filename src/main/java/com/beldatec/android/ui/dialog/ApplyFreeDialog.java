/*
 * Shows a dialog with an order amount. When the zfbTv view is tapped, it posts an ApplyFreeEvent
 * on the default EventBus, carrying the user's token and the freeId, for whichever subscriber
 * handles it. The constructor builds the view once, show sizes the window, and dismiss throws the
 * dialog away, so one instance can be shown only until its first dismiss.
 */
package com.beldatec.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.FreeListEvent;

import de.greenrobot.event.EventBus;

public class ApplyFreeDialog {

    private Context context;
    private Dialog dialog;

    private TextView moneyView;
    private TextView wxView;
    private TextView zfbView;
    private CheckBox checkBox;

    private String money;
    private String freeId;

    public ApplyFreeDialog(Context context, String money, String freeId) {
        this.context = context;
        this.money = money;
        this.freeId = freeId;

        createDialog();
    }

    private void createDialog() {
        if (dialog == null) {
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_free_apply, null);
            moneyView = (TextView) root.findViewById(R.id.moneyTv);
            checkBox = (CheckBox) root.findViewById(R.id.cb);
            wxView = (TextView) root.findViewById(R.id.wxTv);
            zfbView = (TextView) root.findViewById(R.id.zfbTv);

            dialog = new Dialog(context, R.style.DialogUnify);
            dialog.setContentView(root);
        }

        // The amount string is used as given, with no formatting: money "12.5" reads 此单金额为：12.5元.
        moneyView.setText("此单金额为：" + money + "元");
        zfbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeListEvent.ApplyFreeEvent event = new FreeListEvent.ApplyFreeEvent();
                event.token = AppHelper.getToken(context);
                event.frId = freeId;

                // The tap leaves the dialog open; the caller closes it with dismiss.
                EventBus.getDefault().post(event);
            }
        });
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();

            // The cast needs context to be an Activity. The width is set after show() on the live
            // window, so a 1080-pixel-wide display gives a 980-pixel dialog.
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = d.getWidth() - 100;

            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();

            // With dialog null, later show calls do nothing, and a new instance is needed to show
            // it again.
            dialog = null;
        }
    }
}
