/*
 * Runs the account screens end to end under Robolectric: each test starts from AppDriver.prepare,
 * drives real activities by clicks and typed text, and checks the screens, the stored preferences
 * and the in-process Backend.state() records together. Server data is set up through AccountApi,
 * and the messages it holds are handed to the EMClient chat manager by deliver. Later results are
 * awaited with waitFor before anything is asserted. The helpers open conversation rows, count and
 * read the dialogs that are showing, and drop component-less permission intents, so that the next
 * started screen is the one that was tapped.
 */
package com.ixvario.jobs;

import static com.ixvario.AppDriver.waitFor;
import static com.ixvario.AppDriver.text;
import static com.ixvario.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.TGWelcomeActivity;
import com.ixvario.bean.OpenCityModel;
import com.ixvario.http.RequestApi;
import com.ixvario.ui.activity.me.HongBaoInfoActivity;
import com.ixvario.ui.activity.me.MyWalletActivity;
import com.ixvario.ui.activity.cash.RewardDetailActivity;
import com.ixvario.ui.activity.me.MessageActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.ui.activity.me.SelectCityActivity;
import com.ixvario.ui.activity.me.WebViewActivity;
import com.ixvario.ui.activity.order.ChangeCityActivity;
import com.ixvario.ui.activity.order.MsgDetailActivity;
import com.ixvario.ui.login.LoginActivity;
import com.ixvario.ui.login.RegisterActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.widget.AppUpdateDialog;
import com.ixvario.widget.ReloginDialog;
import com.ixvario.widget.TakeHongBaoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import backend.AccountApi;
import backend.Backend;
import backend.User;

/** The account's jobs: log in / register, session lost, service city, messages, red packets, promotions, update. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before the static flag is cleared, so each test starts with a prepared app and with
		// RequestApi able to report an error again.
		AppDriver.prepare();
		// The field is private and static, so it is reached by reflection and set with a null
		// target object.
		Field reported = RequestApi.class.getDeclaredField("mErrorHasReported");
		reported.setAccessible(true);
		reported.setBoolean(null, false);
	}

	@Test
	public void logInWithSmsCodeStoresTheSessionAndTheDrawerShowsThePhone() throws Exception {
		// A fresh phone number keeps this user apart from the users that other tests create in the
		// shared backend state.
		final String phone = AppDriver.newPhone();
		final MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		User user = Backend.state().userByPhone(phone);
		// The token, uid and Hyphenate credentials stored on the device must equal the backend's
		// record for the same phone; user type "1" is the value the login stores.
		assertEquals(user.token, PreferencesUtils.getString(main, "goods_token"));
		assertEquals(user.uid, PreferencesUtils.getString(main, "goods_uid"));
		assertEquals("1", PreferencesUtils.getString(main, Constant.PrefrencesPt.USER_TYPE));
		assertEquals(user.easemobUser, PreferencesUtils.getString(main, "gcm_username"));
		assertEquals(user.easemobPassword, PreferencesUtils.getString(main, "gcm_password"));
		main.findViewById(R.id.iv_me).performClick();
		// Opening the drawer makes the app load the user info later, so the test waits until the
		// mobile number shows; only then is the login link expected to be gone.
		waitFor(() -> phone.equals(text(main, R.id.tv_me_mobile)));
		assertEquals(View.GONE, main.findViewById(R.id.tv_login_register).getVisibility());
	}

	@Test
	public void loginRefusesMissingOrWrongInput() throws Exception {
		MainActivity main = AppDriver.launchToMain();
		main.findViewById(R.id.fl_message).performClick();
		final LoginActivity login = AppDriver.next(main, LoginActivity.class);
		login.findViewById(R.id.tv_get_verify_code).performClick();
		// The checks run in input order: empty phone, then "1380013800", which has ten digits and
		// so gives the 11-digit message, then an empty name on submit, then a missing code.
		assertEquals("请输入手机号码", toast());
		setText(login, R.id.et_mobile, "1380013800");
		login.findViewById(R.id.tv_get_verify_code).performClick();
		assertEquals("请输入11位手机号码", toast());
		setText(login, R.id.et_mobile, "");
		login.findViewById(R.id.btn_submit).performClick();
		assertEquals("用户名不能为空", toast());
		final String phone = AppDriver.newPhone();
		setText(login, R.id.et_mobile, phone);
		login.findViewById(R.id.btn_submit).performClick();
		assertEquals("验证码不能为空", toast());
		login.findViewById(R.id.tv_get_verify_code).performClick();
		waitFor(() -> Backend.captcha(phone) != null);
		// Picks a code that can never equal the real one: a captcha of "000000" gives "000001",
		// and any other captcha gives "000000".
		String wrong = Backend.captcha(phone).equals("000000") ? "000001" : "000000";
		setText(login, R.id.et_code, wrong);
		login.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "验证码错误或已过期".equals(toast()));
		// The default is false, so this passes only if the failed attempt left login_status unset
		// or false.
		assertFalse(PreferencesUtils.getBoolean(login, "login_status", false));

		login.findViewById(R.id.btn_register).performClick();
		setText(login, R.id.et_mobile, phone);
		setText(login, R.id.et_code, Backend.captcha(phone));
		login.findViewById(R.id.btn_submit).performClick();
		// Even with the correct captcha, the submit is refused with the agreement toast, and no
		// backend user is created for the phone.
		assertEquals("请点击同意协议", toast());
		assertNull(Backend.state().userByPhone(phone));
	}

	@Test
	public void registerActivityRegistersWithTheInviter() throws Exception {
		// The inviter registers with an empty recommender, so registered() gives no red packet for
		// it.
		User inviter = AccountApi.registerElsewhere(AppDriver.newPhone(), "");
		AppDriver.launchToMain();
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final String phone = AppDriver.newPhone();
		setText(register, R.id.et_mobile, phone);
		register.findViewById(R.id.btn_receiver_code).performClick();
		waitFor(() -> Backend.captcha(phone) != null);
		setText(register, R.id.et_code, Backend.captcha(phone));
		setText(register, R.id.et_inviter_mobile, inviter.phone);
		AppDriver.advance(1500);
		register.findViewById(R.id.btn_login_register).performClick();
		// The registration request answers later; the test waits until an activity start is
		// recorded before taking MainActivity.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		MainActivity main = AppDriver.next(register, MainActivity.class);
		User user = Backend.state().userByPhone(phone);
		// The inviter's phone typed into et_inviter_mobile must reach the backend user as its
		// recommend field.
		assertEquals(inviter.phone, user.recommend);
		assertEquals(user.token, PreferencesUtils.getString(main, "goods_token"));
		assertTrue(PreferencesUtils.getBoolean(main, "login_status", false));
	}

	@Test
	public void lostSessionShowsReloginDialogThatLeadsToLogin() throws Exception {
		String phone = AppDriver.newPhone();
		MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		// Changing the backend token makes the device's stored token stale, so the next member
		// request fails.
		Backend.state().userByPhone(phone).token = "logged-in-elsewhere";
		main.findViewById(R.id.iv_me).performClick();
		waitFor(() -> AppDriver.shownDialog(ReloginDialog.class) != null); // the start's own requests may get code 24 first, and other dialogs follow
		// The default here is true, so false shows that the failed request cleared login_status.
		assertFalse(PreferencesUtils.getBoolean(main, "login_status", true));
		Dialog dialog = AppDriver.shownDialog(ReloginDialog.class);
		((RadioButton) dialog.findViewById(R.id.rb_login)).setChecked(true);
		AppDriver.next(main, LoginActivity.class);
		assertFalse(dialog.isShowing());

		main = AppDriver.logIn(main, phone); // logged in again, the session is lost a second time
		Backend.state().userByPhone(phone).token = "logged-in-elsewhere-again";
		main.findViewById(R.id.iv_me).performClick(); // the drawer's user info gets code 24 again
		waitFor(() -> AppDriver.shownDialog(ReloginDialog.class) != null);
	}

	/**
	 * Runs the city picker over the open cities, then checks that SelectCityActivity shows the
	 * picked city as recent and the located city separately.
	 */
	@Test
	public void chooseCityFromTheOpenCitiesByPinyin() throws Exception {
		final MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), AppDriver.newPhone());
		main.findViewById(R.id.ll_select_city).performClick();
		final ChangeCityActivity change = AppDriver.next(main, ChangeCityActivity.class);
		while (text(change, R.id.tv_title_center).isEmpty()) { // task by task up to the located city: it sets the
			shadowOf(Looper.getMainLooper()).runOneTask();     // title and asks for the open cities, not yet in
		}
		View bar = change.findViewById(R.id.sb_indicator);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0)); // no crash
		final ListView list = (ListView) change.findViewById(R.id.lv_opencity);
		// Each poll moves the clock by 200 ms, so delayed work that fills the list can run.
		waitFor(() -> {
			AppDriver.advance(200);
			return list.getAdapter() != null;
		});
		ListAdapter adapter = list.getAdapter();
		StringBuilder names = new StringBuilder();
		// Each entry adds its name followed by its sort letter, so the order and the letters are
		// checked in one string.
		for (int i = 0; i < adapter.getCount(); i++) {
			names.append(((OpenCityModel) adapter.getItem(i)).getName()).append(((OpenCityModel) adapter.getItem(i)).getSortLetters());
		}
		assertEquals("北京市B成都市C广州市G杭州市H上海市S深圳市S武汉市W西安市X", names.toString());
		int xian = ((android.widget.SectionIndexer) adapter).getPositionForSection('X');
		// The eight cities run from 北京 to 西安; 'X' is the letter of the last one, at index 7.
		assertEquals(7, xian);
		list.performItemClick(adapter.getView(xian, null, list), xian, xian);
		assertTrue(change.isFinishing());
		// Permission requests show up as intents without a component, so they are skipped until
		// ChangeCityActivity's own start for result is found.
		Intent changeIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		while (changeIntent.getComponent() == null) {
			changeIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		}
		// The picker's result intent is handed to main by hand, and main then updates the city
		// name and DefaultCityId.
		shadowOf(main).receiveResult(changeIntent, Activity.RESULT_OK,
				shadowOf(change).getResultIntent());
		assertEquals("西安市", text(main, R.id.tv_city_name));
		assertEquals("610100", PreferencesUtils.getString(main, "DefaultCityId"));

		final SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		waitFor(() -> {
			AppDriver.advance(200);
			return ((ListView) select.findViewById(R.id.lv_opencity)).getAdapter() != null;
		});
		// The city just picked shows as the recent city, while the located city is still 深圳市,
		// whose id 440300 comes back as SELECTED_CITY.
		assertEquals("西安市", text(select, R.id.tv_recent_city1));
		assertEquals("深圳市", text(select, R.id.tv_located_city));
		select.findViewById(R.id.tv_located_city).performClick();
		OpenCityModel chosen = shadowOf(select).getResultIntent().getParcelableExtra("SELECTED_CITY");
		assertEquals("440300", chosen.getId());
	}

	@Test
	public void messagesListWithUnreadCountsAndOpenWhatTheyName() throws Exception {
		String phone = AppDriver.newPhone();
		MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		User user = Backend.state().userByPhone(phone);
		// An order status message (type 9) for order 900001 is held for the user, and deliver
		// hands every held message to the chat manager.
		AccountApi.orderMessage(user, "900001", 0, 3, "您的订单已送达");
		deliver(user);
		AppDriver.idle();
		assertEquals("2", text(main, R.id.tv_msg_count));
		// A system notice of type 2 with no url attribute is received directly, joining the system
		// conversation.
		EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		notice.setFrom("system");
		notice.setAttribute("type", 2);
		notice.setAttribute("body", "服务升级通知");
		notice.addBody(new EMTextMessageBody("服务升级通知"));
		EMClient.getInstance().chatManager().receiveMessage(notice);

		main.findViewById(R.id.fl_message).performClick();
		MessageActivity messages = AppDriver.next(main, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.pull_refresh_list);
		// The messages fall into two conversations, system and order, and both start unread.
		assertEquals(2, list.getAdapter().getCount());
		int system = -1;
		int order = -1;
		// The row order is not fixed, so each conversation's position is found by its title.
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.img_unreadLabel).getVisibility());
			String name = text(row, R.id.dt_notice_name);
			if (name.equals("系统消息")) {
				system = i;
			} else if (name.equals("订单通知")) {
				order = i;
			}
		}
		MsgDetailActivity detail = openConversation(messages, list, system);
		View row = detailRow(detail, 0);
		// Row 0 of the system conversation carries a url, and tapping it opens that page in
		// WebViewActivity.
		assertEquals("新用户专享：首单立减5元", text(row, R.id.tv_msg_desc));
		row.findViewById(R.id.linear_msg_detail).performClick();
		final WebViewActivity web = AppDriver.next(detail, WebViewActivity.class);
		waitFor(() -> shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl() != null);
		assertEquals("http://appapi.example/h5/html/promotion-newuser.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// Row 1 is built by reusing the row view from row 0 as convertView.
		View plain = ((ListView) detail.findViewById(R.id.pull_refresh_list)).getAdapter().getView(1, row, null);
		assertEquals("服务升级通知", text(plain, R.id.tv_msg_desc)); // no url: the recycled row opens nothing
		plain.findViewById(R.id.linear_msg_detail).performClick();
		assertNull(OrderJobsTest.started(detail)); // past a permission request

		detail = openConversation(messages, list, order);
		row = detailRow(detail, 0);
		assertEquals("您的订单已送达", text(row, R.id.tv_msg_notice_content));
		row.findViewById(R.id.linear_msg_detail).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyOrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("900001", intent.getStringExtra("id"));
		// With both conversations opened, no message is left unread.
		assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
	}

	@Test
	public void redPacketFromAnInvitedFriendOpensOnceWithItsAmount() throws Exception {
		String phone = AppDriver.newPhone();
		MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		// Two friends register naming this phone, so registered() makes two red packets, each sent
		// to the inviter as a type 10 system message.
		User friend = AccountApi.registerElsewhere(AppDriver.newPhone(), phone);
		User second = AccountApi.registerElsewhere(AppDriver.newPhone(), phone);
		deliver(Backend.state().userByPhone(phone));
		main.findViewById(R.id.fl_message).performClick();
		MessageActivity messages = AppDriver.next(main, MessageActivity.class);
		final MsgDetailActivity detail = openConversation(messages,
				(ListView) messages.findViewById(R.id.pull_refresh_list), 0);
		// Row 1 is the first friend's packet; it is the row tapped again below.
		View row = detailRow(detail, 1);
		row.findViewById(R.id.linear_msg_detail).performClick();
		waitFor(() -> AppDriver.shownDialog(TakeHongBaoDialog.class) != null); // another dialog may open after it
		Dialog dialog = AppDriver.shownDialog(TakeHongBaoDialog.class);
		assertEquals("您的好友" + friend.nick + "（" + friend.phone + "）已注册成功，送您一个红包", text(dialog.findViewById(android.R.id.content), R.id.tv_nick_name));
		dialog.findViewById(R.id.ll_take_hongbao).performClick();
		// Taking the packet starts HongBaoInfoActivity after any permission requests, and
		// skipPermissionRequests returns non-null once it is next in line.
		waitFor(() -> skipPermissionRequests(detail) != null);
		HongBaoInfoActivity info = AppDriver.next(detail, HongBaoInfoActivity.class);
		assertEquals("5.00", text(info, R.id.tv_reward_fee));
		assertEquals("有效期至：" + new java.text.SimpleDateFormat("yyyy-MM-dd").format( // the packet lasts 7 days
				new java.util.Date(System.currentTimeMillis() + 7 * 86400000L)), text(info, R.id.tv_last_time));
		assertFalse(dialog.isShowing());

		// A second tap on the packet already taken goes straight to its details without the take
		// dialog, and still shows 5.00.
		row.findViewById(R.id.linear_msg_detail).performClick();
		waitFor(() -> skipPermissionRequests(detail) != null);
		info = AppDriver.next(detail, HongBaoInfoActivity.class);
		assertEquals("5.00", text(info, R.id.tv_reward_fee));
		assertFalse(dialog.isShowing());

		detailRow(detail, 2).findViewById(R.id.linear_msg_detail).performClick(); // the second friend's packet
		waitFor(() -> AppDriver.shownDialog(TakeHongBaoDialog.class) != null);
		dialog = AppDriver.shownDialog(TakeHongBaoDialog.class);
		assertEquals("您的好友" + second.nick + "（" + second.phone + "）已注册成功，送您一个红包", text(dialog.findViewById(android.R.id.content), R.id.tv_nick_name));
		dialog.findViewById(R.id.ll_take_hongbao).performClick();
		waitFor(() -> skipPermissionRequests(detail) != null);
		AppDriver.next(detail, HongBaoInfoActivity.class);
		// Two packets of 500 each make a balance of 1000, which the wallet shows as "10.00".
		assertEquals(1000, Backend.state().userByPhone(phone).balance);
		main.findViewById(R.id.btn_my_wallet).performClick();
		skipPermissionRequests(main);
		MyWalletActivity wallet = AppDriver.next(main, MyWalletActivity.class);
		waitFor(() -> "10.00".equals(text(wallet, R.id.tv_wallet_balance)));
		wallet.findViewById(R.id.rl_wallet_reward).performClick();
		RewardDetailActivity rewards = AppDriver.next(wallet, RewardDetailActivity.class);
		ListView list = (ListView) rewards.findViewById(R.id.lv_listview);
		// The reward list shows the +5.00 entry, which names the friend in its text.
		waitFor(() -> AppDriver.texts(list).contains("+5.00"));
		assertTrue(AppDriver.texts(list).contains(friend.nick));
	}

	@Test
	public void splashAdAndPromotionsOpenTheirPages() throws Exception {
		MainActivity main = AppDriver.launchToMain();
		final TGWelcomeActivity welcome = Robolectric.buildActivity(TGWelcomeActivity.class).setup().get();
		AppDriver.advance(1000);
		// The skip control shows once the splash's ad is ready, and only then is the ad tapped.
		waitFor(() -> welcome.findViewById(R.id.ll_ignore).getVisibility() == View.VISIBLE);
		welcome.findViewById(R.id.iv_ad_img).performClick();
		WebViewActivity ad = AppDriver.next(welcome, WebViewActivity.class);
		assertEquals("优惠活动", text(ad, R.id.tv_title_center));
		assertLoads(ad, "http://appapi.example/h5/html/promotion-newuser.html");
		AppDriver.advance(5000);
		// After the ad page opens, 5 s more start no further screen from the splash.
		assertNull(shadowOf(welcome).getNextStartedActivity());

		main.findViewById(R.id.btn_promotions).performClick();
		WebViewActivity promotions = AppDriver.next(main, WebViewActivity.class);
		// The promotions URL carries the stored DefaultCityId, or an empty value when none is
		// stored.
		assertLoads(promotions, "http://appapi.example/h5/html/bigeye?current_city_id="
				+ PreferencesUtils.getString(main, "DefaultCityId", ""));

		// The server has no page under this name and answers with nothing, so the error view must
		// show and no URL is recorded as loaded.
		Intent missing = new Intent(main, WebViewActivity.class).putExtra("webview_url",
				"http://appapi.example/h5/html/no-such-page.html");
		final WebViewActivity error = Robolectric.buildActivity(WebViewActivity.class, missing).setup().get();
		waitFor(() -> error.findViewById(R.id.online_error).getVisibility() == View.VISIBLE);
		assertNull(shadowOf((WebView) error.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void updateIsOfferedOnlyForANewerVersion() throws Exception {
		// This JsonObject is changed in place; the finally block puts back version 1, "1.0" and no
		// forced update, so later launches see the original version.
		JsonObject version = Backend.state().androidVersion();
		try {
			version.addProperty("version_code", 2);
			version.addProperty("version_name", "2.0");
			version.addProperty("force_update", 1);
			AppDriver.launchToMain();
			// Waits until exactly one update dialog is showing and its title names version 2.0.
			waitFor(() -> dialogs(AppUpdateDialog.class) == 1 && texts().contains("发现新版本，2.0来啦！！！"));
			assertTrue(texts().contains("是否更新到2.0版本?"));
			AppUpdateDialog update = AppDriver.shownDialog(AppUpdateDialog.class);
			update.findViewById(R.id.btn_update_now).performClick();
			AppDriver.idle();
			// After Update now, the dialog switches to its downloading view.
			assertEquals(View.VISIBLE, update.findViewById(R.id.rl_downloading).getVisibility());
			assertEquals("正在下载…", text(update.findViewById(android.R.id.content), R.id.tv_download_info));
		} finally {
			version.addProperty("version_code", 1);
			version.addProperty("version_name", "1.0");
			version.addProperty("force_update", 0);
		}
		// Clears the recorded dialogs so that the count below sees only those of the second
		// launch.
		ShadowDialog.reset();
		AppDriver.launchToMain();
		AppDriver.advance(2000);
		// With the server back at version 1, the same launch offers no update dialog.
		assertEquals(0, dialogs(AppUpdateDialog.class));
		assertFalse(texts().contains("发现新版本"));
	}

	// ---- helpers ----

	/** The chat server hands the user's held messages to the Hyphenate stand-in, as they arrive on a device. */
	private static void deliver(User user) {
		// takeMessages hands each held message over only once, oldest first, so a second call gets
		// only newer ones.
		for (JsonObject m : AccountApi.takeMessages(user)) {
			EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.setFrom(m.get("from").getAsString());
			message.setTo(m.get("to").getAsString());
			message.addBody(new EMTextMessageBody(m.get("text").getAsString()));
			for (Map.Entry<String, JsonElement> a : m.getAsJsonObject("attrs").entrySet()) {
				// Numeric attributes such as type are set as ints and everything else as strings,
				// so the app reads type 9 or 10 as a number.
				if (a.getValue().getAsJsonPrimitive().isNumber()) {
					message.setAttribute(a.getKey(), a.getValue().getAsInt());
				} else {
					message.setAttribute(a.getKey(), a.getValue().getAsString());
				}
			}
			EMClient.getInstance().chatManager().receiveMessage(message);
		}
	}

	private static MsgDetailActivity openConversation(MessageActivity messages, ListView list, int position) {
		// The row is tapped through a freshly built view at the same position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return AppDriver.next(messages, MsgDetailActivity.class);
	}

	private static View detailRow(MsgDetailActivity detail, int position) {
		ListView list = (ListView) detail.findViewById(R.id.pull_refresh_list);
		// A new row view is built for the position, so its text and click reflect that message
		// alone.
		return list.getAdapter().getView(position, null, list);
	}

	private static void assertLoads(final WebViewActivity web, String url) throws Exception {
		final WebView view = (WebView) web.findViewById(R.id.webView);
		waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// A loaded page must also leave the error view hidden.
		assertEquals(View.GONE, web.findViewById(R.id.online_error).getVisibility());
	}

	private static int dialogs(Class<?> type) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs that were shown and later dismissed stay in the recorded list, so only those
			// still showing are counted.
			if (type.isInstance(d) && d.isShowing()) {
				n++;
			}
		}
		return n;
	}

	/** The texts of all showing dialogs. */
	private static String texts() {
		StringBuilder out = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				out.append(AppDriver.texts(d.getWindow().getDecorView()));
			}
		}
		return out.toString();
	}

	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Drops the permission requests that a screen makes on its own, so that the next started screen is the one tapped. */
	private static Intent skipPermissionRequests(Activity from) {
		// Component-less starts are taken off the queue; the first start with a component stays,
		// or null is returned when none is queued.
		while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
			shadowOf(from).getNextStartedActivity();
		}
		return shadowOf(from).peekNextStartedActivity();
	}
}
