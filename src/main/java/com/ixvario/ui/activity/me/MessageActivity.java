/*
 * Shows the user's chat conversations from the Hyphenate SDK, newest first, and raises
 * notifications for incoming messages. onCreate calls initData, which logs in with credentials
 * stored in preferences. The conversation list and its adapter are built only after login
 * succeeds; refresh, onStart and NewMsgReceiver then reuse that adapter. loadConversationList
 * drops empty conversations and orders the rest with sortConversationByLastChatTime. Tapping a row
 * marks it read, keeps it in the static conversation field and opens MsgDetailActivity with the
 * last message's "type" attribute.
 */
package com.ixvario.ui.activity.me;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.adapter.ConversationListAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.ui.activity.order.MsgDetailActivity;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity {

    /**
     * Static, so it outlives this screen: it holds the conversation tapped last, set just before
     * MsgDetailActivity is started.
     */
    public static EMConversation conversation;
    /**
     * Serves as both the notification id and the PendingIntent request code, so each new
     * notification replaces the previous one instead of stacking.
     */
    protected static int notifyID = 341; // start notification id
    @ViewInject(R.id.ll_no_message)
    private LinearLayout ll_no_message;
    @ViewInject(R.id.pull_refresh_list)
    private ListView pull_refresh_list;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    /**
     * The login success path replaces this list with a fresh one before building the adapter on
     * it. After that, refresh and the receiver clear and refill the same list object in place
     * rather than assigning a new one.
     */
    protected List<EMConversation> mConversationList = new ArrayList<EMConversation>();
    protected NotificationManager notificationManager = null;
    private ConversationListAdapter mConversationListAdapter;
    private Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mContext = this;
        ViewUtils.inject(this);
        tv_title_center.setText("消息");
        tv_title_center.setVisibility(View.VISIBLE);
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                conversation = mConversationListAdapter.getItem(position);
                conversation.markAllMessagesAsRead();
                Intent intent = new Intent(mContext, MsgDetailActivity.class);
                // If the last message has no "type" attribute the SDK throws HyphenateException;
                // the error is printed and the detail screen opens without that extra.
                try {
                    intent.putExtra("type",conversation.getLastMessage().getIntAttribute("type"));
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                // Redraws the rows after their messages were marked read.
                mConversationListAdapter.notifyDataSetChanged();
            }
        });
    }



    /**
     * Logs in only when a non-empty username is stored; otherwise no adapter is ever created, and
     * refresh and onStart do nothing.
     */
    public void initData(){
        String username = PreferencesUtils.getString(mContext, "gcm_username");
        String password = PreferencesUtils.getString(mContext, "gcm_password");
        if(username!=null&&username.length()>0) {
            ToastUtils.showLoadingDialog(mContext);
            EMClient.getInstance().login(username,password, new EMCallBack() {

                @Override
                public void onSuccess() {
                    // Login results are applied through runOnUiThread so the dialog and views are
                    // touched on the main thread. loadAllConversations runs first so that
                    // getAllConversations inside loadConversationList sees the stored
                    // conversations.
                    MessageActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.cancelLoadingDialog();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            mConversationList = loadConversationList();
                            mConversationListAdapter = new ConversationListAdapter(mContext,mConversationList);
                            pull_refresh_list.setAdapter(mConversationListAdapter);
                            // Exactly one of the list and the empty-state layout is visible; the
                            // receiver and refresh repeat this toggle.
                            if(mConversationList.size() == 0){
                                pull_refresh_list.setVisibility(View.GONE);
                                ll_no_message.setVisibility(View.VISIBLE);
                            }else{
                                pull_refresh_list.setVisibility(View.VISIBLE);
                                ll_no_message.setVisibility(View.GONE);
                            }
                        }
                    });
                    Log.e("main", "登陆聊天服务器成功！");
                }

                @Override
                public void onProgress(int progress, String status) {
                    LogUtils.e("progress"+progress+"status"+status);
                }

                @Override
                public void onError(int code, String message) {
                    MessageActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext,"连接服务器失败,请检查网络或稍候再试");
                        }
                    });
                    Log.e("main", "登陆聊天服务器失败！");
                }
            });
        }
    }
    @Override
    public void onResume() {
        // Reloads the list each time the screen comes back to the front, such as on return from
        // the detail screen.
        refresh();
        super.onResume();
    }

    /**
     * A non-static inner receiver, so it reads and changes this activity's list and views
     * directly.
     */
    public class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Stops the broadcast from reaching lower-priority receivers when it arrives as an
            // ordered broadcast.
            abortBroadcast();
            String msgid = intent.getStringExtra("msgid");
            String msgFrom = intent.getStringExtra("from");
            EMMessage message = EMClient.getInstance().chatManager().getMessage(msgid);
            // When an adapter exists, the list is refilled only if it already has items. Without
            // an adapter, the list is filled and an adapter is built here, so a message can create
            // the list even if login has not finished.
            if (mConversationListAdapter != null) {
                if (mConversationList != null && mConversationList.size() > 0) {
                    mConversationList.clear();
                    mConversationList.addAll(loadConversationList());
                    mConversationListAdapter.notifyDataSetChanged();
                }
            }else{
                mConversationList.addAll(loadConversationList());
                mConversationListAdapter = new ConversationListAdapter(context, mConversationList);
                pull_refresh_list.setAdapter(mConversationListAdapter);
            }
            if(mConversationList.size() == 0){
                pull_refresh_list.setVisibility(View.GONE);
                ll_no_message.setVisibility(View.VISIBLE);
            }else{
                pull_refresh_list.setVisibility(View.VISIBLE);
                ll_no_message.setVisibility(View.GONE);
            }
            Intent mintent = new Intent();
            mintent.setAction("com.ixvario.broadcast.main");
            context.sendBroadcast(mintent);
            // Casts the message body to a text body, so the id in the "msgid" extra must resolve
            // to a text message; its string becomes the notification text.
            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            String digest = txtBody.getMessage();
            sendNotification(digest, true);
        }
    }

    /**
     * Static and built only from SDK state, so any caller can use it without an instance.
     */
    public static List<EMConversation> loadConversationList() {
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        // 过滤掉messages为空的conversation
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // Reads the values while holding a lock on the SDK's map. Conversations with no messages
        // are skipped, and each one kept is paired with its last message time.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    conversation.getAllMessages().size();
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));

                }
            }
        }
        // If sorting throws, the error is printed and the list keeps its map iteration order.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param conversationList
     */
    public static void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // Orders by time, newest first: for times 100 and 200, compare(100, 200) returns 1, which
        // puts 200 first. Equal times return 0, and Collections.sort is stable, so their order is
        // kept.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only redraws; it does not reload the conversations.
        if(mConversationListAdapter!=null){
            mConversationListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * send message notification
     *
     * @param msg
     * @param showNotify
     */
    public void sendNotification(String msg, boolean showNotify) {
        // The NotificationManager is looked up once and then reused.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        try {
            String packageName = mContext.getApplicationInfo().packageName;
            String appName = (String)mContext.getPackageManager().getApplicationLabel(mContext.getApplicationInfo());
            int appIconResId = mContext.getApplicationInfo().icon;
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            //创建一个Notification构造者
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(appIconResId)
                .setSound(defaultSoundUri)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

            // Tapping the notification opens the app's launch activity; FLAG_UPDATE_CURRENT
            // updates any pending intent that has the same request code.
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentTitle(appName);
            mBuilder.setTicker(msg);
            mBuilder.setContentText(msg);
            mBuilder.setContentIntent(contentIntent);
            Notification notification = mBuilder.build();
            notificationManager.notify(notifyID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void refresh() {
        // Does nothing until login success has built the adapter; after that it reloads the list
        // in place and toggles the empty-state view.
        if(this.mConversationListAdapter !=null &&this.mConversationList != null){
            this.mConversationList.clear();
            this.mConversationList.addAll(loadConversationList());
            this.mConversationListAdapter.notifyDataSetChanged();
            if(mConversationList.size() == 0){
                pull_refresh_list.setVisibility(View.GONE);
                ll_no_message.setVisibility(View.VISIBLE);
            }else{
                pull_refresh_list.setVisibility(View.VISIBLE);
                ll_no_message.setVisibility(View.GONE);
            }
        }
    }
}
