/*
 * Sets up the customer-service chat client once for the app and reacts to incoming chat messages
 * with notifications, event broadcasts and alert sounds. init() configures the chat SDK, and only
 * if that succeeds does it install the avatar/nickname provider, the notification text and
 * launch-intent provider, and the global message listener. Each received message flows through
 * onMessage: the SDK notifier alerts first, ticket-related notification events are forwarded to
 * ListenerManager, and alertNewMessage then applies the user's vibrate and sound settings. Sound
 * playback either uses a bundled asset clip at raised media volume, restoring the previous volume
 * afterwards, or falls back to the system notification ringtone.
 */
package com.ixvario.ui.activity.shopping.IM.servicer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.Notifier;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.AgentInfo;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.MessageHelper;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.hyphenate.helpdesk.util.Log;
import com.hyphenate.util.EMLog;
import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.applib.model.DefaultHXSDKModel;
import com.ixvario.applib.model.HXSDKModel;
import com.ixvario.ui.activity.shopping.IM.KeFuChatActivity;
import com.ixvario.ui.activity.shopping.IM.ListenerManager;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;

import java.io.FileDescriptor;
import java.util.List;

import org.json.JSONObject;

public class DemoHelper {
    private static final String TAG = "DemoHelper";
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object and
     * never creates another.
     */
    public static DemoHelper instance = new DemoHelper();
    protected AudioManager audioManager;
    /**
     * 消息监听
     */
    protected ChatManager.MessageListener messageListener = null;
    /**
     * HuanXin SDK Model
     */
    protected HXSDKModel hxModel = null;
    /**
     * video calling state
     */
    public boolean isVideoCalling;
    /**
     * Time in milliseconds of the last alert that passed the one-second throttle in
     * alertNewMessage.
     */
    protected long lastNotifiyTime;
    protected Vibrator vibrator;
    /**
     * Created on first use and reused for every later clip, with reset() between clips.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Cached after the first successful lookup of the default notification ringtone; stays null
     * and is looked up again while no ringtone is found.
     */
    Ringtone ringtone = null;
    private CallReceiver callReceiver;
    private Context appContext;
    private ChatClient.ConnectionListener connectionListener;
    private UIProvider _uiProvider;
    /** Media volume saved before a clip raised it, or -1 when nothing is to be restored. */
    private int savedMusicVolume = -1;

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {

        return instance;
    }

    /**
     * Must be called before pushActivity, popActivity or getNotifier, because _uiProvider is
     * assigned only when the chat client initialises successfully. hxModel is created only on the
     * first call, so repeated calls keep the same settings model.
     */
    public void init(Context context) {
        appContext = context;

        ChatClient.Options options = new ChatClient.Options();
        options.setAppkey("YOUR_APP_KEY");
        options.setTenantId("YOUR_TENANT_ID");
        //设置显示坐席输入状态以及排队信息
        options.showAgentInputState().showVisitorWaitCount();
        //适配小米推送
        options.setMipushConfig("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        options.setConsoleLog(true);
        if (hxModel == null) {
            hxModel = new DefaultHXSDKModel(appContext);
        }

        // The audio and vibrator services are fetched before ChatClient init so alertNewMessage
        // can use them once the listener is registered.
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The UI provider, notification providers and listeners are wired up only when SDK
        // initialisation succeeds; on failure none of them are installed.
        if (ChatClient.getInstance().init(appContext, options)) {
            _uiProvider = UIProvider.getInstance();
            _uiProvider.init(appContext);
            setEaseUIProvider(appContext);
            setGlobalListeners();
        }

    }

    /**
     * The nickname falls back to the "gcm_username" preference when empty, and the user name falls
     * back to the resulting nickname, so both end up empty only when all three preferences are
     * empty. The phone comes from UserService and becomes "" when empty; the other visitor fields
     * are fixed values.
     */
    private VisitorInfo createVisitorInfo(Context context) {
        VisitorInfo visitorInfo = ContentFactory.createVisitorInfo(null);
        UserService userService = UserService.getInstance(context);
        String nick_name = PreferencesUtils.getString(context, Constant.PrefrencesPt.USER_NICKNAME);
        if (CommonUtil.isEmpty(nick_name)) {
            nick_name = PreferencesUtils.getString(context, "gcm_username");
        }
        String user_name = PreferencesUtils.getString(context, Constant.PrefrencesPt.USER_NAME);
        if (CommonUtil.isEmpty(user_name)) {
            user_name = nick_name;
        }
        visitorInfo.nickName(nick_name).name(user_name).qq("10000").phone(CommonUtil.isEmpty(userService.getMobile()) ? "" : userService.getMobile()).companyName("easemob").description("")
                .email("abc@123.com");
        return visitorInfo;
    }

    private void setEaseUIProvider(final Context context) {
        _uiProvider.setUserProfileProvider(new UIProvider.UserProfileProvider() {
            @Override
            public void setNickAndAvatar(Context context, Message message, ImageView userAvatarView, TextView usernickView) {
                // For received messages the sender id is shown first and then replaced by the
                // agent's nickname when one exists. The avatar is likewise reset to the default
                // before any agent avatar loads, so a reused view never keeps a previous image.
                if (message.direct() == Message.Direct.RECEIVE) {
                    AgentInfo agentInfo = MessageHelper.getAgentInfo(message);
                    if (usernickView != null) {
                        usernickView.setText(message.from());
                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getNickname())) {
                            usernickView.setText(agentInfo.getNickname());
                        }
                    }
                    if (userAvatarView != null) {
                        userAvatarView.setImageResource(R.drawable.hd_default_avatar);
                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getAvatar())) {
                            String imgUrl = agentInfo.getAvatar();
                            if (!TextUtils.isEmpty(imgUrl)) {
                                imgUrl = imgUrl.startsWith("http") ? imgUrl : "http:" + imgUrl;
                                CommonUtil.displayImg(context, imgUrl, userAvatarView, false);
                            }
                        }

                    }
                } else if (userAvatarView != null) {
                    userAvatarView.setImageResource(R.drawable.hd_default_avatar);
                }
            }
            //将某个用户默认的头像设为url的图片
        });
        _uiProvider.getNotifier().setNotificationInfoProvider(new Notifier.NotificationInfoProvider() {
            @Override
            public String getTitle(Message message) {
                return "货运通";
            }

            @Override
            public int getSmallIcon(Message message) {
                return R.mipmap.ic_launcher;
            }

            @Override
            public String getDisplayedText(Message message) {
                String ticker = CommonUtils.getMessageDigest(message, context);
                if (message.getType() == Message.Type.TXT) {
                    // Bracketed tokens of two or three characters in text messages are replaced
                    // with a fixed label, e.g. "hi[ab]" becomes "hi[表情]"; other message types keep
                    // the SDK digest unchanged.
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                System.out.println("获取到的信息是" + message.from() + ": " + ticker);
                return message.from() + ": " + ticker;
            }

            @Override
            public String getLatestText(Message message, int fromUsersNum, int messageNum) {
                System.out.println("收到了一条消息");
                return "您有一条货运通发来的消息";
            }

            @Override
            public Intent getLaunchIntent(Message message) {
                Intent intent;
                //设置跳转页面以及传递数据
                if (isVideoCalling) {
                    intent = new Intent(context, KeFuChatActivity.class);
                } else {
                    // This shared static flag is set before the chat screen opens, so any reader
                    // of Constants.isIMDetail sees "2" from this point on.
                    Constants.isIMDetail = "2";
                    Conversation conversation = ChatClient.getInstance().chatManager().getConversation(message.from());
                    String title = null;
                    if (conversation.officialAccount() != null) {
                        title = conversation.officialAccount().getName();
                    }
                    intent = new IntentBuilder(context)
                            .setTargetClass(KeFuChatActivity.class)
                            .setServiceIMNumber(conversation.conversationId())
                            .setVisitorInfo(createVisitorInfo(context))
                            .setTitleName(title)
                            //设置用户头像和昵称展示位置
                            .setShowUserNick(true).build();
                }
                return intent;
            }
        });
    }

    /**
     * set global listener
     */
    private void setGlobalListeners() {
        // The connection listener is added before the message listener is registered.
        ChatClient.getInstance().addConnectionListener(connectionListener);
        registerEventListener();
    }

    /**
     * 全局事件监听
     */
    protected void registerEventListener() {
        //消息监听
        messageListener = new ChatManager.MessageListener() {

            @Override
            public void onMessage(List<Message> messages) {
                for (Message message : messages) {
                    Log.d(TAG, "onMessageReceived id : " + message.messageId());
                    // Every message goes through the SDK notifier's own vibrate and tone first.
                    // alertNewMessage() may then add the app's own vibration and sound.
                    UIProvider.getInstance().getNotifier();
                    UIProvider.getInstance().getNotifier().viberateAndPlayTone(message);
                    // Only notification messages whose weichat.event.eventName is one of the two
                    // ticket events are broadcast. The ticket object is taken from
                    // weichat.event.ticket; if any level is missing, the exception is swallowed
                    // and the broadcast still goes out with a null ticket.
                    if (MessageHelper.isNotificationMessage(message)) {
                        String eventName = getEventNameByNotification(message);
                        if (!TextUtils.isEmpty(eventName) && (eventName.equals("TicketStatusChangedEvent") || eventName.equals("CommentCreatedEvent"))) {
                            JSONObject ticketJson = null;
                            try {
                                ticketJson = message.getJSONObjectAttribute("weichat").getJSONObject("event").getJSONObject("ticket");
                            } catch (Exception e) {
                            }
                            ListenerManager.getInstance().sendBroadCast(eventName, ticketJson);
                        }
                    }
                    // alertNewMessage runs for every message, including notification messages,
                    // after the SDK notifier's own alert.
                    alertNewMessage(message);
                }
            }

            @Override
            public void onCmdMessage(List<Message> cmdMessages) {
                // Command messages are only logged with their custom action; nothing else is done
                // with them.
                for (Message message : cmdMessages) {
                    //收到了透传消息
                    Log.d(TAG, "收到透传消息");
                    //获取消息body
                    EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.body();
                    String action = cmdMsgBody.action();//获取自定义action
                    String result = String.format("透传消息: action:%s,message:%s", action, message.toString());
                    Log.d(TAG, result);
                }
            }

            @Override
            public void onMessageSent() {
            }

            @Override
            public void onMessageStatusUpdate() {
            }
        };
        ChatClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public HXSDKModel getModel() {
        return hxModel;
    }

    //新消息提醒（震动、声音）
    private void alertNewMessage(Message message) {
        // Returns with no alert when message notifications are disabled. Within one second of the
        // last alert, further messages are skipped: with alerts at t=0 ms and t=400 ms, only the
        // first sounds, and a message at t=1200 ms alerts again.
        HXSDKModel model = getInstance().getModel();
        if (!model.getSettingMsgNotification()) {
            return;
        }
        if (System.currentTimeMillis() - lastNotifiyTime < 1000) {
            // received messages in 1 second, notify only once
            return;
        }
        // refresh statusbar notification time
        lastNotifiyTime = System.currentTimeMillis();

        // in slient mode now?
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            // Silent ringer mode is only logged; the vibrate and sound settings below are still
            // applied.
            EMLog.e(TAG, "in slient mode now");
        }
        //判断震动
        if (model.getSettingMsgVibrate()) {
            // The pattern waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms; repeat
            // index -1 plays it once.
            long[] pattern = new long[]{0, 180, 80, 120};
            vibrator.vibrate(pattern, -1);
        }
        //判断音乐
        if (model.getSettingMsgSound()) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
                // Restoring here returns the media volume saved by an interrupted previous clip
                // before a new one saves it, so the saved value is never the raised maximum.
                restoreMusicVolume();
            }
            String musicFile = "";
            try {
                AssetManager am = appContext.getAssets();
                String user_type = PreferencesUtils.getString(appContext, Constant.PrefrencesPt.USER_TYPE, "0");
                // A stored user type that is not an integer throws here; the catch below then ends
                // the alert without any sound.
                int user_types = Integer.parseInt(user_type);
                int intAttribute = message.getIntAttribute("voice", 0);
                int type_config = message.getIntAttribute("type", 0);
                // The voice mode chooses between the male and female clip sets. With message type
                // 9, a clip plays only when bit 1 of the stored user type is set and the voice
                // attribute is 2. With any other type, a clip plays only when the voice attribute
                // is 101. Every other combination leaves musicFile empty.
                if (model.getSettingNotificationVoiceMode() == 0) {
                    LogUtils.e("voice_mode" + "0");
                    //男声
                    if (type_config == 9) {
                        if (calBitValInPos(user_types, 1) == 1 && intAttribute == 2) {
                            musicFile = "male_neworder.mp3";
                        }
                    } else {
                        if (intAttribute == 101) {
                            musicFile = "male_hongbao.mp3";
                        }
                    }
                } else {
                    //女声
                    if (type_config == 9) {
                        if (calBitValInPos(user_types, 1) == 1 && intAttribute == 2) {
                            musicFile = "female_neworder.mp3";
                        }
                    } else {
                        if (intAttribute == 101) {
                            musicFile = "female_hongbao.mp3";
                        }
                    }
                }
                // With no matching asset clip, the system notification ringtone plays instead, and
                // the media volume is left untouched.
                if (TextUtils.isEmpty(musicFile)) {
                    //使用系统通知音乐
                    callSystemNotification();
                    return;
                }

                //保存系统媒体音量
                savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                // reset() puts the player back into the idle state that setDataSource requires.
                mediaPlayer.reset();
                LogUtils.e("voice_file" + musicFile);
                // The asset is played from its offset and length inside the APK file descriptor.
                AssetFileDescriptor afd = am.openFd(musicFile);
                FileDescriptor fileDescriptor = afd.getFileDescriptor();

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
                //设置屏幕一直开启
                mediaPlayer.setScreenOnWhilePlaying(true);
                //播放结束还原音量
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //还原播放前的媒体音量
                        restoreMusicVolume();
                    }
                });
                // If the player does not report playing after the first start(), start() is called
                // once more.
                if (!mediaPlayer.isPlaying()) {
                    String st = Build.MANUFACTURER;
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                restoreMusicVolume();
            }
        }
    }

    private void restoreMusicVolume() {
        // Restores only when a volume was saved, then sets the field back to -1 so a second call
        // does nothing.
        if (savedMusicVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            savedMusicVolume = -1;
        }
    }

    private void callSystemNotification() {
        // 设置声音
        if (ringtone == null) {
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ringtone = RingtoneManager.getRingtone(appContext, notificationUri);
            if (ringtone == null) {
                EMLog.d(TAG, "cant find ringtone at:" + notificationUri.getPath());
                return;
            }
        }

        // A ringtone that is still playing is not restarted. On devices whose manufacturer
        // contains "samsung", a background thread stops the ringtone after 3000 ms if it is still
        // playing.
        if (!ringtone.isPlaying()) {
            String vendor = Build.MANUFACTURER;

            ringtone.play();
            // on samsung devices, stop the ringtone after 3s if it is still playing
            if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                Thread ctlThread = new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            if (ringtone.isPlaying()) {
                                ringtone.stop();
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                ctlThread.start();
            }
        }
    }

    /**
     * 获取通知栏消息的eventName
     */
    public String getEventNameByNotification(Message msg) {
        // Reads weichat.event.eventName from the message attributes. Returns null when any level
        // is absent or the attribute cannot be parsed.
        try {
            JSONObject weichatObject = msg.getJSONObjectAttribute("weichat");
            if (weichatObject != null && weichatObject.has("event")) {
                JSONObject eventObj = weichatObject.getJSONObject("event");
                if (eventObj != null && eventObj.has("eventName")) {
                    return eventObj.getString("eventName");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delegates to the UI provider, which exists only after a successful init.
     */
    public void pushActivity(Activity activity) {
        _uiProvider.pushActivity(activity);
    }

    public void popActivity(Activity activity) {
        _uiProvider.popActivity(activity);
    }

    public Notifier getNotifier() {
        return _uiProvider.getNotifier();
    }

    /**根据位置取出对应的二进制位，0或者1*/
    private static int calBitValInPos(int num, int index) {
        // Shift binds tighter than &, so this is num & (1 << index). For example num=6 (binary
        // 110), index 1 gives 6 & 2 = 2, so 1 is returned; num=5 (101) gives 0, so 0 is returned.
        int i = num & 1 << index;
        return (i == 0) ? i : 1;
    }
}
