/*
 * Dispatches JPush broadcasts by action. Registration IDs, custom messages and connection changes
 * are only printed. A received notification posts message 17 to a Handler, which plays a voice
 * prompt and vibrates. An opened notification starts MainActivity with the push extras. The
 * context from the latest onReceive is kept in mContext for the handler callback and for
 * playSampleSound. The sound depends on the HXSDKModel settings from DemoHelper.
 */
package com.ixvario.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.ixvario.MainActivity;
import com.ixvario.applib.model.HXSDKModel;
import com.ixvario.ui.activity.shopping.IM.servicer.DemoHelper;

import java.io.FileDescriptor;

public class MyReceiver extends BroadcastReceiver {

    private MediaPlayer mediaPlayer = null;//用于播放声音
    private Context mContext;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this receiver. Only
     * message 17 is handled, and returning false lets Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 17:
                    playSampleSound();
                    Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    // The 1000 ms vibration runs after playSampleSound returns. It also runs when
                    // the sound was skipped or failed inside its try block.
                    mVibrator.vibrate(1000);
                    break;
            }
            return false;
        }
    });

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is stored before any branch because the handler callback reads it later,
        // outside onReceive.
        mContext = context;
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            System.out.println("JPush===[MyReceiver] 接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            System.out.println("JPush===[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            // The sound and vibration are posted rather than run inline, so they happen on the
            // handler's thread after this branch continues.
            handler.sendEmptyMessage(17);
            System.out.println("JPush===[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            String notificationTitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            String notificationContent = bundle.getString("cn.jpush.android.ALERT");
            String content = bundle.getString("cn.jpush.android.EXTRA");
            System.out.println(notificationContent + "获取到的推送消息是" + content);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            String content = bundle.getString("cn.jpush.android.ALERT");
            System.out.println("JPush===[MyReceiver] 接收到推送下来的内容: " + content);
            // A receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed.
            // CLEAR_TOP reuses an existing MainActivity by removing the activities above it. The
            // copied bundle lets MainActivity read the push fields.
            Intent i = new Intent(context, MainActivity.class);
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            System.out.println("JPush===[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            System.out.println("JPush===[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }


    /**
     * Nothing plays when message notification is disabled in the model.
     */
    private void playSampleSound() {
        HXSDKModel hxModel = DemoHelper.getInstance().getModel();
        // only play when message notification is enabled
        if (!hxModel.getSettingMsgNotification()) {
            return;
        }

        // Voice mode 0 selects the male prompt, and any other value selects the female one.
        final String voiceAsset = hxModel.getSettingNotificationVoiceMode() == 0 ? "male_neworder.mp3" : "female_neworder.mp3";


        try {
            // One MediaPlayer is kept per receiver instance. Calling reset returns it to the idle
            // state so setDataSource can be called again on each notification.
            if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            AssetFileDescriptor afd = mContext.getAssets().openFd(voiceAsset);
            FileDescriptor fileDescriptor = afd.getFileDescriptor();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The offset and length are needed because the asset descriptor can point inside a
            // larger file, such as the packaged APK.
            mediaPlayer.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
            // prepare is synchronous, so it blocks the handler thread until the asset is ready to
            // play.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
