/*
 * Logs each incoming broadcast and passes the intent's "alert" string extra, which may be null, to
 * sendNotification with toAllScreen set to true.
 */
package com.ixvario.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;

public class GCMPushBroadCast extends BroadcastReceiver
{
    /**
     * Static fixed notification IDs, so every instance and subclass shares the same two values.
     */
    protected static int notifyID = 341;
    protected static int foregroundNotifyID = 365;

    protected NotificationManager notificationManager = null;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        LogUtils.e("-----onReceive----info--->gcmpush onreceive");
        String alert = intent.getStringExtra("alert");
        sendNotification(alert, true);
    }

    public void sendNotification(String msgText, boolean toAllScreen)
    {
    }
}
