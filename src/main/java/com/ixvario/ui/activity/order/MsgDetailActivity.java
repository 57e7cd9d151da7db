/*
 * Shows either system messages or order messages from a Hyphenate conversation held in the static
 * field MessageActivity.conversation. onCreate reads the requested type from the intent, then
 * walks every message and sorts each one by its integer attribute "type": 1, 2 and 10 go to the
 * system list, 9 to the order list. Each sorted message is marked read. The list that matches the
 * requested type is copied into conversationMsgList, and initView sets the title, binds the
 * adapter and scrolls to the end. MessageActivity.conversation must be set before this screen
 * starts.
 */
package com.ixvario.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.adapter.MsgListDetailAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.ui.activity.me.MessageActivity;

import java.util.ArrayList;
import java.util.List;

public class MsgDetailActivity extends BaseActivity {
    private MsgListDetailAdapter msgDetailListAdapter;
    private Activity activity;

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.pull_refresh_list)
    private ListView pull_refresh_list;

    /**
     * Taken from the "type" extra and 0 when absent. 0 selects neither list, so the screen stays
     * empty under the order-message title.
     */
    private int mIntMessageType;

    /**
     * 消息列表
     */
    protected List<EMMessage> conversationMsgList = new ArrayList<>();
    /**
     * 系统消息列表
     */
    List<EMMessage> mSystemMsgList = new ArrayList<>();
    /**
     * 订单消息列表
     */
    List<EMMessage> mOrderMsgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mIntMessageType = bundle.getInt("type");
        }
        // A static field that MessageActivity must already have filled.
        EMConversation conversation = MessageActivity.conversation;
        LogUtils.e("---getAllMessages--->" + conversation.getAllMessages().size());
        List<EMMessage> allMessageList = conversation.getAllMessages();
        for (EMMessage eMMessage : allMessageList) {
            try {
                // getIntAttribute throws HyphenateException when the attribute is missing. The
                // exception is caught for each message, so that message is skipped and the loop
                // goes on.
                int intType = eMMessage.getIntAttribute("type");
                if (intType == 2
                        || intType == 1
                        || intType == 10) {
                    // Both lists are filled whatever the requested type, so every system and order
                    // message is marked read, even though only one list is shown. Messages of any
                    // other type keep their unread state.
                    eMMessage.setUnread(false);
                    mSystemMsgList.add(eMMessage);
                } else if(intType == 9) {
                    eMMessage.setUnread(false);
                    mOrderMsgList.add(eMMessage);
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        // Types 1, 2 and 10 all show the same system list.
        if (mIntMessageType == 2
                || mIntMessageType == 1
                || mIntMessageType == 10) {
            conversationMsgList.addAll(mSystemMsgList);
        } else if(mIntMessageType == 9) {
            conversationMsgList.addAll(mOrderMsgList);
        }
        // Assigned before initView because the adapter constructor receives it.
        activity = this;
        initView();
    }

    public void initView() {
        iv_title_left.setVisibility(View.GONE);
        if (mIntMessageType == 2
                || mIntMessageType == 1
                || mIntMessageType == 10) {
            tv_title_center.setText(getResources().getString(R.string.system_message));
        } else {
            tv_title_center.setText(getResources().getString(R.string.order_message));
        }
        tv_title_center.setVisibility(View.VISIBLE);
        iv_title_left.setVisibility(View.VISIBLE);
        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        msgDetailListAdapter = new MsgListDetailAdapter(activity, conversationMsgList, mIntMessageType);
        pull_refresh_list.setAdapter(msgDetailListAdapter);
        // Selecting index size scrolls to the end, so the last message in conversation order is
        // visible.
        pull_refresh_list.setSelection(conversationMsgList.size());
    }
}
