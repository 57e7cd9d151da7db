/*
 * Binds a list of Hyphenate EMMessage objects into two row layouts, choosing the layout from each
 * message's integer "type" attribute through getItemViewType. getView marks each drawn message as
 * read and reuses or builds a view holder for that layout. It then fills the row and attaches a
 * click handler. Order-status rows open an order detail screen chosen by the "kind" attribute,
 * system rows with a "url" open WebViewActivity, and HongBao rows read a relog_id from the message
 * and pass it to getHongBaoInfo. getHongBaoInfo posts that id to the server and, depending on the
 * returned status, shows a TakeHongBaoDialog, opens HongBaoInfoActivity or shows a toast.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.bean.HongBaoBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.HongBaoInfoActivity;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.me.MyCombinedOrderDetailActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.ui.activity.me.WebViewActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.widget.TakeHongBaoDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgListDetailAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference; getCount and getItem read it directly, so changes the
     * caller makes appear after notifyDataSetChanged.
     */
    private List<EMMessage> conversationList;
    /**
     * Snapshot of the messages taken at construction; later changes to conversationList do not
     * reach this copy.
     */
    private List<EMMessage> copyConversationList;
    private LayoutInflater inflate;
    private Context mContext;
    private BitmapUtils mBitmapUtils;
    /**
     * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount() -
     * 1 because ListView uses them to pick its recycle bins.
     */
    private final static int ITEM_TYPE_MESSAGE = 0;
    private final static int ITEM_TYPE_HONGBAO = 1;
    /**
     * Holds the latest TakeHongBaoDialog created in getHongBaoInfo; each NOT_TAKE result replaces
     * it.
     */
    private  TakeHongBaoDialog mTakeHongBaoDilaog;
    /**
     * Value passed to the constructor; the local variables named type in getItemViewType and
     * getView shadow it and hold the message attribute instead.
     */
    int type;

    public MsgListDetailAdapter(Context context, List<EMMessage> objects,int type) {
        conversationList = objects;
        copyConversationList = new ArrayList<EMMessage>();
        copyConversationList.addAll(objects);
        mContext = context;
        inflate = LayoutInflater.from(context);
        mBitmapUtils = new BitmapUtils(context);
        this.type=type;
    }

    @Override
    public int getCount() {
        return conversationList.size();
    }

    @Override
    public EMMessage getItem(int arg0) {

        // An out-of-range position yields null instead of throwing.
        if (arg0 < conversationList.size()) {
            return conversationList.get(arg0);
        }
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct ITEM_TYPE_* values, so ListView only hands back a
        // recycled view built for the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // type字段: 1、2-系统消息，9-订单状态消息，10-红包，其余按普通消息处理

        int type = this.getItem(position).getIntAttribute("type", 0);
        // Only type 10 gets the HongBao layout; every other value, including a missing attribute
        // read as 0, uses the message layout. For example, type 9 returns ITEM_TYPE_MESSAGE and
        // type 10 returns ITEM_TYPE_HONGBAO.
        if (type == 0 || type == 3) {
            return ITEM_TYPE_MESSAGE;
        } else if (type == 1 ||type == 2 ||type == 9){
            return ITEM_TYPE_MESSAGE;
        } else if(type == 10){
            return ITEM_TYPE_HONGBAO;
        } else {
            return ITEM_TYPE_MESSAGE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 标记为已读
        final EMMessage message = getItem(position);
        // The message is marked read locally every time its row is bound, so scrolling it into
        // view is enough to clear its unread flag.
        message.setUnread(false);

        // Computed once and used both to pick the holder class and to pick the binding branch, so
        // the cast of convertView's tag matches the layout the view was built from.
        final int itemViewType = getItemViewType(position);

        int type = message.getIntAttribute("type", 0);


        MessageViewHolder messageHolder = null; // 系统消息时的视图组件
        HongBaoViewHolder hongbaoViewHolder = null;// 红包视图

        if (convertView == null) {
            if (itemViewType == ITEM_TYPE_MESSAGE) {
                // Inflated without a parent, so the layout_* attributes on the XML root are not
                // applied.
                convertView = inflate.inflate(R.layout.tg_msg_detail_item, null);
                messageHolder = new MessageViewHolder();
                messageHolder.tv_msg_notice = (TextView) convertView.findViewById(R.id.tv_msg_notice);
                messageHolder.tv_msg_notice_time = (TextView) convertView.findViewById(R.id.tv_msg_notice_time);
                messageHolder.tv_msg_notice_content = (TextView) convertView.findViewById(R.id.tv_msg_notice_content);
                messageHolder.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
                messageHolder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
                messageHolder.tv_order_username = (TextView) convertView.findViewById(R.id.tv_order_username);
                messageHolder.tv_msg_desc = (TextView) convertView.findViewById(R.id.tv_msg_desc);
                messageHolder.tv_msg_desc_bottom = (TextView) convertView.findViewById(R.id.tv_msg_desc_bottom);
                messageHolder.img_system_msg = (ImageView) convertView.findViewById(R.id.img_system_msg);
                messageHolder.order_detail_cusumer = (LinearLayout) convertView.findViewById(R.id.order_detail_cusumer);

                messageHolder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
                messageHolder.linear_msg_detail = (LinearLayout) convertView.findViewById(R.id.linear_msg_detail);
                messageHolder.ll_message_detail_bar = (LinearLayout) convertView.findViewById(R.id.ll_message_detail_bar);
                convertView.setTag(messageHolder);
            } else if (itemViewType == ITEM_TYPE_HONGBAO) {// 红包消息
                convertView = inflate.inflate(R.layout.hongbao_msg_detail_item, null);
                hongbaoViewHolder = new HongBaoViewHolder();
                hongbaoViewHolder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
                hongbaoViewHolder.linear_msg_detail = (LinearLayout) convertView.findViewById(R.id.linear_msg_detail);
                convertView.setTag(hongbaoViewHolder);
            }
        } else {
            // ListView only passes back a convertView from this view type's recycle bin, so the
            // tag here is the holder created for this layout.
            if (itemViewType == ITEM_TYPE_MESSAGE) {
                messageHolder = (MessageViewHolder) convertView.getTag();
            } else if (itemViewType == ITEM_TYPE_HONGBAO) {
                hongbaoViewHolder = (HongBaoViewHolder) convertView.getTag();
            }

        }


        // Types 9 and 1/2 each set the visibility of img_system_msg, order_detail_cusumer and
        // tv_msg_desc, because a recycled message row may come from the other branch. Message
        // types other than these are left as inflated or as last bound.
        if (itemViewType == ITEM_TYPE_MESSAGE) {

            if(type ==9){
                // 订单状态更新消息
                messageHolder.tv_msg_notice.setText("订单状态更新通知");
                messageHolder.img_system_msg.setVisibility(View.GONE);
                messageHolder.order_detail_cusumer.setVisibility(View.VISIBLE);
                messageHolder.tv_msg_desc.setVisibility(View.GONE);
                // Attributes read without a default throw HyphenateException when absent. The
                // catch below then skips the rest of this block, including the click listener.
                try {

                    String body = message.getStringAttribute("body");
                    String time=message.getStringAttribute("time");

                    final int voice = message.getIntAttribute("voice");

                    final String orderID=message.getStringAttribute("orderid");
                    final int orderKind = message.getIntAttribute("kind",0);

                    messageHolder.tv_msg_notice_content.setText(""+body);
                    // The list time comes from the message's own send time, while the notice time
                    // below comes from the "time" attribute.
                    messageHolder.tv_msg_time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));

                    // Only the part before the first space is shown: a time string "d t" shows
                    // "d", and a string with no space is shown whole.
                    String[] timeParts = time.split(" ");
                    String day = timeParts[0];

                    messageHolder.tv_msg_notice_time.setText(""+day);
                    // voice, orderID and orderKind are final locals captured by the listener, so
                    // each click uses the values of the message bound when the listener was set.
                    messageHolder.linear_msg_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int status = PreferencesUtils.getInt(mContext, Constant.PrefrencesPt.SHIPPER_STATUS, 0);
                            // When the SHIPPER_STATUS preference is 1 and the message's voice
                            // attribute is 2, only the toast is shown and no order screen opens.
                            // The preference is read on each click, not at bind time.
                            if(status == 1 && voice == 2){
                                ToastUtils.showTextToast(mContext, "当前处于休息状态，不能接单。请到个人中心切换为接单状态。");
                            }else{
                                // Kind 1 goes to MyCombinedOrderDetailActivity. Kinds 10 to 13 go
                                // to MyBangBanOrderDetailActivity with order_kind set to the same
                                // number, so kind 12 sends order_kind 12. Any other kind,
                                // including the default 0, goes to MyOrderDetailActivity.
                                if (orderKind == 1) {
                                    Intent combined_intent = new Intent(mContext, MyCombinedOrderDetailActivity.class);
                                    combined_intent.putExtra("id", orderID);
                                    // The intents carry no FLAG_ACTIVITY_NEW_TASK, so mContext
                                    // needs to be an Activity context for startActivity here.
                                    mContext.startActivity(combined_intent);
                                } else if (orderKind == 10) {
                                    Intent intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                                    intent.putExtra("id", orderID);
                                    intent.putExtra("order_kind", 10);
                                    mContext.startActivity(intent);
                                } else if (orderKind == 11) {
                                    Intent intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                                    intent.putExtra("id", orderID);
                                    intent.putExtra("order_kind", 11);
                                    mContext.startActivity(intent);
                                } else if (orderKind == 12) {
                                    Intent intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                                    intent.putExtra("id", orderID);
                                    intent.putExtra("order_kind", 12);
                                    mContext.startActivity(intent);
                                } else if(orderKind == 13){
                                    Intent intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                                    intent.putExtra("id", orderID);
                                    intent.putExtra("order_kind", 13);
                                    mContext.startActivity(intent);
                                }else {
                                    //普通取送物
                                    Intent intentNormalEvent = new Intent(mContext, MyOrderDetailActivity.class);
                                    intentNormalEvent.putExtra("id", orderID);
                                    mContext.startActivity(intentNormalEvent);
                                }
                            }
                        }
                    });


                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

            }else if (type == 2  || type == 1) {  // 系统消息，有url时点击跳转到WebViewActivity
                messageHolder.tv_msg_notice.setText("系统消息");
                messageHolder.img_system_msg.setVisibility(View.VISIBLE);
                messageHolder.order_detail_cusumer.setVisibility(View.GONE);
                messageHolder.tv_msg_desc.setVisibility(View.VISIBLE);
                messageHolder.tv_msg_time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));

                // 消息相关的内容
                String imgUrl = message.getStringAttribute("img", null);
                final String title = message.getStringAttribute("body", null);
                final String url = message.getStringAttribute("url", null);

                LogUtils.e("msg url="+url);

                final String date = message.getStringAttribute("date", null);

                // An empty or missing body hides the description line instead of showing empty
                // text.
                if(TextUtils.isEmpty(title)){
                    messageHolder.tv_msg_desc.setVisibility(View.GONE);
                }else {
                    messageHolder.tv_msg_desc.setVisibility(View.VISIBLE);
                    messageHolder.tv_msg_desc.setText(""+title);
                }

                LogUtils.e("msg img="+imgUrl);
                // mBitmapUtils loads the image into the view. Without an img attribute the image
                // view is hidden, which also resets the visibility left by a recycled row.
                if (imgUrl !=null && imgUrl.length() > 0){
                    mBitmapUtils.display(messageHolder.img_system_msg, imgUrl);
                    messageHolder.img_system_msg.setVisibility(View.VISIBLE);
                }else {
                    messageHolder.img_system_msg.setVisibility(View.GONE);
                }

                // The notice date line is hidden when the "date" attribute is empty or missing.
                if (TextUtils.isEmpty(date)){
                    messageHolder.tv_msg_notice_time.setVisibility(View.GONE);
                }else {
                    messageHolder.tv_msg_notice_time.setVisibility(View.VISIBLE);
                    messageHolder.tv_msg_notice_time.setText(""+date);
                }

                // The detail bar and click handler appear only when url is non-empty. Otherwise
                // the listener is cleared, so a recycled row cannot open the previous message's
                // page.
                if(url !=null && url.length() > 0){
                    messageHolder.ll_message_detail_bar.setVisibility(View.VISIBLE);
                    messageHolder.linear_msg_detail.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            if(url!= null && url.length() >= 0){
                                Intent intent = new Intent(mContext, WebViewActivity.class);
                                Bundle data = new Bundle();// 跳转传参
                                data.putString("webview_title", "文章详情");
                                data.putString("webview_url", url);
                                intent.putExtras(data);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }else {
                    messageHolder.ll_message_detail_bar.setVisibility(View.GONE);
                    messageHolder.linear_msg_detail.setOnClickListener(null);
                }

            }


        } else if (itemViewType == ITEM_TYPE_HONGBAO) {//红包
            // HongBao rows show only the send time; everything else is fetched when the row is
            // clicked.
            hongbaoViewHolder.tv_msg_time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            hongbaoViewHolder.linear_msg_detail.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    try {

                        // msgparams is URL-decoded before JSON parsing. A missing attribute raises
                        // HyphenateException and a body without relog_id raises JSONException;
                        // both are only printed, so the click then does nothing.
                        String msgParams = message.getStringAttribute("msgparams");
                        LogUtils.e("msgParams" + URLDecoder.decode(msgParams.toString()));
                        try {
                            JSONObject dataJson = new JSONObject(URLDecoder.decode(msgParams));
                            //{"relog_id":"2589"}
                            String relog_id = dataJson.getString("relog_id");
                            LogUtils.e("relog_id" + relog_id);
                            getHongBaoInfo(relog_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * 系统消息的ViewHolder
     */
    public static class MessageViewHolder {
        private TextView tv_msg_notice;
        private TextView tv_msg_notice_time;
        private TextView tv_msg_notice_content;
        private TextView tv_order_id;
        private TextView tv_order_status;
        private TextView tv_order_username;
        private TextView tv_msg_desc;
        private TextView tv_msg_desc_bottom;
        private ImageView img_system_msg;

        private LinearLayout order_detail_cusumer;

        private TextView tv_msg_time;
        private LinearLayout linear_msg_detail;
        private LinearLayout ll_message_detail_bar;
    }

    /**
     * 红包的ViewHolder
     */
    public static class HongBaoViewHolder {

        private TextView tv_msg_time;
        private LinearLayout linear_msg_detail;
    }


    /**
     * 获取抢红包信息
     *
     * @param relogId 红包记录id
     */
    private void getHongBaoInfo(final String relogId) {
        // Posts relog_id together with invite_type "1" to GOODS_INVITE_ENVELOPE; the outcome
        // arrives through the SimpleResultListener callbacks below.
        try {
            Map<String, Object> parames = new HashMap<String, Object>();
            parames.put("relog_id", relogId);
            parames.put("invite_type", "1");
            // The last argument is a fresh HongBaoBean created by reflection. If newInstance
            // throws, the outer catch prints the error and no request is sent, because arguments
            // are evaluated before the call.
            RequestApi.postCommon(mContext, Constant.URL.GOODS_INVITE_ENVELOPE, parames, new SimpleResultListener<HongBaoBean>() {
                @Override
                public void onSuccess(HongBaoBean hongBao) {
                    // Four statuses are handled; a null bean or any other status does nothing.
                    if (hongBao != null) {

                        if (hongBao.getStatus() == HongBaoBean.STATUS.NOT_TAKE) {   //可以抢红包，弹出抢红包的dialog
                            // Each NOT_TAKE result builds a new dialog from the bean and relogId
                            // and replaces the stored one.
                            mTakeHongBaoDilaog = new TakeHongBaoDialog(mContext, hongBao, relogId);
                            mTakeHongBaoDilaog.show();
                        } else if (hongBao.getStatus() == HongBaoBean.STATUS.TAKEN) { //跳转到红包详情
                            Intent intent = new Intent(mContext, HongBaoInfoActivity.class);
                            // The bean travels as an Intent extra, so HongBaoBean has to be a type
                            // putExtra accepts.
                            intent.putExtra("HONGBAOOBJ", hongBao);
                            mContext.startActivity(intent);
                        } else if (hongBao.getStatus() == HongBaoBean.STATUS.EXPIRED) { //红包已失效
                            ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.hongbao_expired));
                        } else if (hongBao.getStatus() == HongBaoBean.STATUS.NOT_EXIST) { //红包不存在
                            ToastUtils.showTextToast(mContext, mContext.getResources().getString(R.string.hongbao_not_exist));
                        }

                    }
                }

                // Failures and exceptions are silent: no toast and no retry.
                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onException(String ex) {
                }

                @Override
                public void onSuccess(int status, String message) {
                    // A server message is shown as a toast only when it is non-empty.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showTextToast(mContext, message);
                    }
                }
            }, HongBaoBean.class.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
