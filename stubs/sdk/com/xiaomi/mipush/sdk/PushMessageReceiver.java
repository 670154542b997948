/*
 * Stand-in for the Xiaomi push SDK's receiver (com.xiaomi.mipush.sdk.PushMessageReceiver, a vendor
 * jar no registry serves). It hands a push broadcast to the callback its action names:
 * - ACTION_RECEIVE_MESSAGE with EXTRA_COMMAND: a command result -> onCommandResult (and, for
 *   "register", onReceiveRegisterResult too); EXTRA_COMMAND_ARGUMENTS (String ArrayList),
 *   EXTRA_RESULT_CODE (long, default 0).
 * - ACTION_RECEIVE_MESSAGE without it: a message -> onNotificationMessageClicked when
 *   EXTRA_NOTIFIED is true (its notification was tapped), else onReceivePassThroughMessage;
 *   EXTRA_CONTENT, EXTRA_TOPIC, EXTRA_ALIAS (Strings).
 * - ACTION_MESSAGE_ARRIVED: a notification message was shown -> onNotificationMessageArrived.
 * - ACTION_ERROR: a failed command -> onCommandResult, EXTRA_RESULT_CODE default -1.
 * The callbacks do nothing here; subclasses override them.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_NOTIFIED = "notified";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_COMMAND_ARGUMENTS = "command_arguments";
    public static final String EXTRA_RESULT_CODE = "result_code";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_ERROR.equals(action)) {
            onCommandResult(context, commandOf(intent, -1));
        } else if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, messageOf(intent));
        } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            if (intent.hasExtra(EXTRA_COMMAND)) {
                MiPushCommandMessage command = commandOf(intent, 0);
                onCommandResult(context, command);
                if ("register".equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
            } else if (intent.getBooleanExtra(EXTRA_NOTIFIED, false)) {
                onNotificationMessageClicked(context, messageOf(intent));
            } else {
                onReceivePassThroughMessage(context, messageOf(intent));
            }
        }
    }

    private static MiPushMessage messageOf(Intent intent) {
        return new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_TOPIC), intent.getStringExtra(EXTRA_ALIAS));
    }

    private static MiPushCommandMessage commandOf(Intent intent, long defaultResultCode) {
        return new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
                intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS),
                intent.getLongExtra(EXTRA_RESULT_CODE, defaultResultCode));
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
