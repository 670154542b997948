/*
 * Pairs an activity, which PayTask needs to show the Alipay screens, with a Handler that receives
 * the outcome. Each pay call starts its own thread, so two calls run two payments at once.
 */
package com.beldatec.android.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Runs an Alipay payment off the main thread and posts its raw result to the handler as
 * Message{what = SDK_PAY_FLAG, obj = result String}; AlipayResult reads it.
 */
public class AlipayHelper {

    /**
     * The what value the handler checks to tell a pay result from its other messages.
     */
    public static final int SDK_PAY_FLAG = 1;

    private Activity activity;
    private Handler handler;

    public AlipayHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * @param orderInfo the order string from OrderUtils.buildOrderParams
     */
    public void pay(final String orderInfo) {
        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs off the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The Handler delivers on its own looper's thread; one created on the main thread
                // lets the result update the screen.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
