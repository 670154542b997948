/*
 * Caches the most recent push payload and command results in instance fields. The three message
 * callbacks copy the message content plus either its topic or its alias. The command callbacks
 * copy the first command argument, and for accept-time also the second, but only when the result
 * code is 0. Every override calls the superclass before touching its own state, and no shown
 * method reads these fields back.
 */
package com.beldatec.android.push;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class ZPushMessageReceiver extends PushMessageReceiver {
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mRegId;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        mMessage = message.getContent();
        // Topic wins over alias. When a message carries both, only mTopic changes and mAlias keeps
        // its earlier value. When it carries neither, both fields stay as they were.
        if(!TextUtils.isEmpty(message.getTopic())){
            mTopic = message.getTopic();
        }else if(!TextUtils.isEmpty(message.getAlias())){
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        mMessage = message.getContent();
        // Same caching as for pass-through messages, run when the user taps a notification.
        if(!TextUtils.isEmpty(message.getTopic())){
            mTopic = message.getTopic();
        }else if(!TextUtils.isEmpty(message.getAlias())){
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        mMessage = message.getContent();
        // Same caching again, run when a notification is shown rather than clicked.
        if(!TextUtils.isEmpty(message.getTopic())){
            mTopic = message.getTopic();
        }else if(!TextUtils.isEmpty(message.getAlias())){
            mAlias = message.getAlias();
        }
    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        super.onCommandResult(context, commandMessage);
        String command = commandMessage.getCommand();
        List<String> arguments = commandMessage.getCommandArguments();
        // The argument list may be null or shorter than expected, so each argument is read only if
        // its index exists and is otherwise null. For a register command with arguments ["abc"],
        // cmdArg1 is "abc" and cmdArg2 is null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Commands are matched by exact string, and unknown command names fall through without
        // changing anything. A non-zero result code leaves the cached value untouched.
        if ("register".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                // The two accept-time arguments are stored as the start and end of the window,
                // kept as strings.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        // Repeats the register branch of onCommandResult, so the registration id is cached
        // whichever callback delivers it.
        super.onReceiveRegisterResult(context, commandMessage);
        String command = commandMessage.getCommand();
        List<String> arguments = commandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        }
    }
}
