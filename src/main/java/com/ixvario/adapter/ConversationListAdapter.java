package com.ixvario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;

import java.util.Date;
import java.util.List;

/**
 * 会话列表适配器
 */
public class ConversationListAdapter extends ArrayAdapter<EMConversation> {
    private LayoutInflater inflate;
    private List<EMConversation> conversationList;
    private Context mcontext;

    public ConversationListAdapter(Context context, List<EMConversation> objects) {
        super(context, 0, objects);
        conversationList = objects;
        inflate = LayoutInflater.from(context);
        mcontext = context;
    }

    /**
     * The count comes from the list passed in, so changes to that list show up after
     * notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return this.conversationList.size();
    }

    /**
     * 根据索引值 从会话列表中获取出对话信息
     */
    @Override
    public EMConversation getItem(int index) {
        // An index past the end returns null instead of throwing, but getView dereferences the
        // result without checking.
        if (index < conversationList.size())
            return conversationList.get(index);

        return null;

    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.tg_msglist_item, null);
            viewholder = new ViewHolder();
            ViewUtils.inject(viewholder, convertView);
            convertView.setTag(viewholder);

        } else {

            viewholder = (ViewHolder) convertView.getTag();
        }
        EMConversation conversation = getItem(position);
        // conversationId is read but never used.
        String currentusername = conversation.conversationId();
        EMMessage message = conversation.getLastMessage();
        // The row's icon and title come from the last message's integer "type" attribute, which
        // defaults to 0; types 1, 2 and 10 count as system messages and 9 as an order notice.
        int type = message.getIntAttribute("type", 0);
        LogUtils.e("---type->"+type);
        // Other type values leave the icon and name untouched, so a recycled row can keep the
        // previous row's label.
        if (type == 2 || type == 1 || type == 10) {
            viewholder.dt_notice_user_photo.setImageResource(R.drawable.tg_msg_system);
            viewholder.dt_notice_name.setText("系统消息");
        } else if (type == 9) {
            viewholder.dt_notice_user_photo.setImageResource(R.drawable.tg_msg_order);
            viewholder.dt_notice_name.setText("订单通知");
        }
        LogUtils.e("---UnreadMsgCount->" + conversation.getUnreadMsgCount());
        // Unread rows show a dot; INVISIBLE rather than GONE keeps the row layout the same either
        // way.
        if (conversation.getUnreadMsgCount() != 0) {
            viewholder.img_unreadLabel.setVisibility(View.VISIBLE);
        } else {
            viewholder.img_unreadLabel.setVisibility(View.INVISIBLE);
        }
        // The last message body is cast to a text body, so a conversation whose last message is
        // not text will throw ClassCastException here.
        EMTextMessageBody lastBody = (EMTextMessageBody) conversation.getLastMessage().getBody();
        viewholder.dt_notice_content.setText("" + lastBody.getMessage());
        // The message timestamp is formatted with the chat SDK's relative date helper.
        String sendercontent_time = DateUtils.getTimestampString(new Date(conversation.getLastMessage().getMsgTime()));
        viewholder.dt_notice_time.setText(sendercontent_time);

        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(R.id.dt_notice_user_photo)
        private ImageView dt_notice_user_photo;
        @ViewInject(R.id.dt_notice_name)
        private TextView dt_notice_name;
        @ViewInject(R.id.dt_notice_content)
        private TextView dt_notice_content;
        @ViewInject(R.id.dt_notice_time)
        private TextView dt_notice_time;
        @ViewInject(R.id.img_unreadLabel)
        private ImageView img_unreadLabel;
    }

}
