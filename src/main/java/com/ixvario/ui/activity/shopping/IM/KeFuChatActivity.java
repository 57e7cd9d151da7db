/*
 * Runs a one-to-one customer-service chat on the Hyphenate helpdesk ChatClient. The target
 * account, title and nickname flag come from IntentBuilder extras, and an optional "data" bundle
 * shows a product card that can be sent as a single text message. The messages list is the only
 * data source for MessageAdapter. refreshMessages rebuilds it from the SDK conversation on resume,
 * after each send, and when the listener sees a message from the target account. The listener
 * lives from onResume to onStop, and the static instance field points at this screen from onCreate
 * until its own onDestroy.
 */
package com.ixvario.ui.activity.shopping.IM;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.ixvario.R;
import com.ixvario.ui.activity.shopping.BaseActivity;
import com.ixvario.ui.activity.shopping.IM.servicer.DemoHelper;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 客服聊天：显示与客服号（extra im_number）的会话消息，发送文字消息；
 * 从商品详情进入时（extra "data"）顶部显示商品，可一键发送商品信息
 */
public class KeFuChatActivity extends BaseActivity {

	/** 当前打开的聊天页，账号在别处登录时由 MainActivity 关闭 */
	public static KeFuChatActivity instance;

	private RelativeLayout layout_back;
	private TextView tvTitle;
	private LinearLayout layoutShopCard;
	private ImageView imgShop;
	private TextView tvShopName, tvShopPrice;
	private Button btnSendShop;
	private ListView lvMessages;
	private EditText etMessage;
	private Button btnSend;

	/**
	 * This is the service-desk account. When it is empty, sending does nothing and the message
	 * list stays empty.
	 */
	private String imNumber;
	private boolean showUserNick;
	/**
	 * Holds the product bundle from the caller, or null when the screen was not opened from a
	 * product.
	 */
	private Bundle shopData;
	/**
	 * This backing list is shared with MessageAdapter and is only changed on the UI thread,
	 * through refreshMessages.
	 */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter messageAdapter;

	/**
	 * SDK callbacks may arrive off the UI thread, so the refresh is posted with runOnUiThread.
	 */
	private ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {
		@Override
		public void onMessage(List<Message> msgs) {
			for (Message message : msgs) {
				// One matching sender is enough, because a single refresh reloads the whole
				// conversation; the loop stops at the first message from imNumber.
				if (imNumber != null && imNumber.equals(message.from())) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshMessages();
						}
					});
					return;
				}
			}
		}

		@Override
		public void onCmdMessage(List<Message> msgs) {
		}

		@Override
		public void onMessageSent() {
		}

		@Override
		public void onMessageStatusUpdate() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.act_kefu_chat_view);
		init();
	}

	@Override
	protected void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layoutShopCard = (LinearLayout) findViewById(R.id.layoutShopCard);
		imgShop = (ImageView) findViewById(R.id.imgShop);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopPrice = (TextView) findViewById(R.id.tvShopPrice);
		btnSendShop = (Button) findViewById(R.id.btnSendShop);
		lvMessages = (ListView) findViewById(R.id.lvMessages);
		etMessage = (EditText) findViewById(R.id.etMessage);
		btnSend = (Button) findViewById(R.id.btnSend);
		messageAdapter = new MessageAdapter(this);
		lvMessages.setAdapter(messageAdapter);
	}

	@Override
	protected void initListener() {
		layout_back.setOnClickListener(this);
		btnSendShop.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		imNumber = getIntent().getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER);
		showUserNick = getIntent().getBooleanExtra(IntentBuilder.EXTRA_SHOW_USER_NICK, false);
		String title = getIntent().getStringExtra(IntentBuilder.EXTRA_TITLE_NAME);
		tvTitle.setText(CommonUtil.isEmpty(title) ? getString(R.string.mall_kefu_title) : title);
		shopData = getIntent().getBundleExtra("data");
		// The card is shown only for product launches, which keeps btnSendShop out of reach while
		// shopData is null.
		if (shopData != null) {
			layoutShopCard.setVisibility(View.VISIBLE);
			tvShopName.setText(shopData.getString("shopName"));
			tvShopPrice.setText(shopData.getString("shopPrice"));
			if (!CommonUtil.isEmpty(shopData.getString("shopUrl"))) {
				CommonUtil.displayImgByPicasso(this, shopData.getString("shopUrl"), imgShop, false);
			}
		} else {
			layoutShopCard.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pushActivity and addMessageListener here are undone by popActivity and
		// removeMessageListener in onStop.
		DemoHelper.getInstance().pushActivity(this);
		ChatClient.getInstance().chatManager().addMessageListener(messageListener);
		// Reloads on every resume, so messages received while the screen was hidden appear and are
		// marked read.
		refreshMessages();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ChatClient.getInstance().chatManager().removeMessageListener(messageListener);
		DemoHelper.getInstance().popActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if no newer chat screen has replaced it.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.btnSend:
				// The trimmed text is checked, so whitespace-only input shows the empty-input
				// toast and is not sent.
				String text = etMessage.getText().toString().trim();
				if (CommonUtil.isEmpty(text)) {
					CommonUtil.toast(getString(R.string.mall_kefu_input_empty), this);
					return;
				}
				sendText(text);
				etMessage.setText("");
				break;
			case R.id.btnSendShop:
				// Sends the name, price and detail URL as three lines of one text message, then
				// hides the card so the product cannot be sent again from this screen.
				sendText(shopData.getString("shopName") + "\n" + shopData.getString("shopPrice")
						+ "\n" + shopData.getString("shopDetailUrl"));
				layoutShopCard.setVisibility(View.GONE);
				break;
		}
	}

	private void sendText(String text) {
		if (CommonUtil.isEmpty(imNumber)) {
			return;
		}
		Message message = Message.createTxtSendMessage(text, imNumber);
		ChatClient.getInstance().chatManager().sendMessage(message);
		// Refreshes right after handing the message to the chat manager. onMessageSent and
		// onMessageStatusUpdate are empty, so later status changes only show on the next refresh.
		refreshMessages();
	}

	/** 重新读取会话消息并标为已读 */
	private void refreshMessages() {
		// Clears the list first, so it mirrors the conversation exactly instead of collecting
		// duplicates.
		messages.clear();
		Conversation conversation = CommonUtil.isEmpty(imNumber) ? null
				: ChatClient.getInstance().chatManager().getConversation(imNumber);
		if (conversation != null) {
			messages.addAll(conversation.getAllMessages());
			// Because messages are marked read here, opening or refreshing the screen clears the
			// conversation's unread count.
			conversation.markAllMessagesAsRead();
		}
		messageAdapter.notifyDataSetChanged();
		// Scrolls to the newest message; this is skipped for an empty list, where size - 1 would
		// be -1.
		if (!messages.isEmpty()) {
			lvMessages.setSelection(messages.size() - 1);
		}
	}

	/**
	 * The adapter reads the outer messages list directly, so it must be notified after every
	 * change to that list.
	 */
	private class MessageAdapter extends BaseAdapter {
		private final Context mContext;
		private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		MessageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Uses the holder pattern: each inflated row looks up its views once and reuses them
			// through the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kefu_chat_row_item, parent, false);
				holder = new ViewHolder();
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.layoutReceive = (LinearLayout) convertView.findViewById(R.id.layoutReceive);
				holder.imgAvatarLeft = (ImageView) convertView.findViewById(R.id.imgAvatarLeft);
				holder.tvNickLeft = (TextView) convertView.findViewById(R.id.tvNickLeft);
				holder.tvContentLeft = (TextView) convertView.findViewById(R.id.tvContentLeft);
				holder.layoutSend = (LinearLayout) convertView.findViewById(R.id.layoutSend);
				holder.imgAvatarRight = (ImageView) convertView.findViewById(R.id.imgAvatarRight);
				holder.tvContentRight = (TextView) convertView.findViewById(R.id.tvContentRight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Message message = (Message) messages.get(position);
			holder.tvTime.setText(timeFormat.format(new Date(message.getMsgTime())));
			String content = CommonUtils.getMessageDigest(message, mContext);
			UIProvider.UserProfileProvider profileProvider = UIProvider.getInstance().getUserProfileProvider();
			// Direction picks the side of the row: received messages use the left views and sent
			// ones the right views. The other side is hidden because rows are recycled.
			boolean received = message.direct() == EMMessage.Direct.RECEIVE;
			holder.layoutReceive.setVisibility(received ? View.VISIBLE : View.GONE);
			holder.layoutSend.setVisibility(received ? View.GONE : View.VISIBLE);
			if (received) {
				holder.tvContentLeft.setText(content);
				// The nick text is first set to the sender id. The profile provider, when
				// registered, then gets the avatar view, plus the nick view only when nicks are
				// shown.
				holder.tvNickLeft.setVisibility(showUserNick ? View.VISIBLE : View.GONE);
				holder.tvNickLeft.setText(message.from());
				if (profileProvider != null) {
					profileProvider.setNickAndAvatar(mContext, message, holder.imgAvatarLeft,
							showUserNick ? holder.tvNickLeft : null);
				}
			} else {
				holder.tvContentRight.setText(content);
				if (profileProvider != null) {
					profileProvider.setNickAndAvatar(mContext, message, holder.imgAvatarRight, null);
				}
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tvTime;
		LinearLayout layoutReceive;
		ImageView imgAvatarLeft;
		TextView tvNickLeft;
		TextView tvContentLeft;
		LinearLayout layoutSend;
		ImageView imgAvatarRight;
		TextView tvContentRight;
	}
}
