/*
 * Bottom sheet with two WeChat targets that shares the given url as a web-page link and then
 * closes: the friend icon sends it to a chat and the circle icon to Moments. The constructor
 * builds the dialog, then creates and registers the WeChat API object that shareToWx needs.
 * dismiss throws the dialog away, so show does nothing after one share.
 */
package com.beldatec.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.beldatec.R;
import com.beldatec.android.util.CommonUtils;

public class ShareDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;

    private ImageView wxFriendView;
    private ImageView wxCircleView;

    private String url;

    /**
     * Set after createDialog in the constructor. Clicks reach it only once the dialog is shown,
     * and by then it exists.
     */
    private IWXAPI api;

    public ShareDialog(Context context, String url) {
        this.context = context;
        this.url = url;

        createDialog();

        api = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void createDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.DialogCustom);
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
            dialog.setContentView(root);

            wxFriendView = (ImageView) root.findViewById(R.id.wxFriendIv);
            wxCircleView = (ImageView) root.findViewById(R.id.wxCircleIv);

            setupWindow();
        }

        wxFriendView.setOnClickListener(this);
        wxCircleView.setOnClickListener(this);
    }

    private void setupWindow() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Window window = dialog.getWindow();
        // Needs an Activity context. The window is as wide as the display, aligned to the bottom
        // and animated in from below.
        window.getAttributes().width = display.getWidth();
        window.setAttributes(window.getAttributes());
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_to_up_style);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void shareToWx(int scene) {
        // Without WeChat installed only a toast appears, and onClick still closes the dialog
        // afterwards.
        if (!api.isWXAppInstalled()) {
            CommonUtils.showToast(context, "您还未安装微信客户端");
            return;
        }

        WXWebpageObject webpageObj = new WXWebpageObject();
        webpageObj.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObj);
        msg.title = "示例应用信息";
        msg.description = "查看详情";

        // The app logo becomes the thumbnail shown with the link.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_out_logo);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as text, tags each request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 picks WXSceneSession and any other value picks WXSceneTimeline; onClick passes 0 for
        // the friend icon and 1 for the circle icon.
        req.scene = (scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline) ;
        api.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wxFriendIv:  //分享微信好友
                shareToWx(0);
                dismiss();
                break;
            case R.id.wxCircleIv:  //分享到微信朋友圈
                shareToWx(1);
                dismiss();
                break;
        }
    }

    /**
     * Private, so callers cannot close the dialog through it; it runs after each share tap.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();

            dialog = null;
        }
    }
}
