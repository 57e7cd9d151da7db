/*
 * Robolectric tests that drive the app's drawer screens as a user would, clicking real views, and
 * then check both what the screens show and what the Backend state holds. Every test gets a phone
 * number in setUp, logs in through AppDriver, and moves from one activity to the next with next(),
 * which takes the activity the current one started. Results travel back to a caller only through
 * returnResult, which then idles so the caller can react. The helpers at the end supply the rest:
 * register and logOut walk the login and settings screens, pageCalls plays the part of a page
 * script on the JS bridge, picture and Gallery put one image in the MediaStore, and get fetches a
 * URL and asserts HTTP 200. Gallery.path is static state that picture sets and Gallery.query
 * reads, so picture has to run before the picture selector queries the gallery.
 */
package com.ixvario.jobs;

import static com.ixvario.AppDriver.idle;
import static com.ixvario.AppDriver.next;
import static com.ixvario.AppDriver.waitFor;
import static com.ixvario.AppDriver.text;
import static com.ixvario.AppDriver.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.applib.model.HXSDKModel;
import com.ixvario.ui.activity.me.AboutActivity;
import com.ixvario.ui.activity.me.InviteRelationActivity;
import com.ixvario.ui.activity.me.MeLevelActivity;
import com.ixvario.ui.activity.me.MePersonalActivity;
import com.ixvario.ui.activity.me.MePersonalUpdateActivity;
import com.ixvario.ui.activity.me.MyInviteActivity;
import com.ixvario.ui.activity.me.MySettingsActivity;
import com.ixvario.ui.activity.me.NewMessageSettingActivity;
import com.ixvario.ui.activity.me.TGMallActivity;
import com.ixvario.ui.activity.shopping.IM.KeFuChatActivity;
import com.ixvario.ui.activity.shopping.IM.KeFuLoginActivity;
import com.ixvario.ui.activity.shopping.IM.servicer.DemoHelper;
import com.ixvario.ui.activity.shopping.MyQRCodeActivity;
import com.ixvario.ui.activity.shopping.ProductDetailsActivity;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.tools.CameraCropActivity;
import com.ixvario.ui.fragement.PlaceOrderFragment;
import com.ixvario.ui.image.MultiImageSelectorActivity;
import com.ixvario.ui.login.LoginActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.StubWeChat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import backend.User;
import kankan.wheel.widget.WheelView;

/** The drawer's jobs: profile and level, invite, settings, my QR code, customer-service chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerJobsTest {

	/**
	 * The phone number of the user each test logs in as; setUp fills it from AppDriver.newPhone
	 * before every test.
	 */
	private String phone;

	@Before
	public void setUp() {
		// AppDriver.prepare runs first, and only then is a number drawn for this test.
		AppDriver.prepare();
		phone = AppDriver.newPhone();
	}

	// ---- 1. profile and level ----

	@Test
	public void profileChangesNameSexAndUploadsAvatar() throws Exception {
		final MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		AppDriver.waitFor(() -> phone.equals(PreferencesUtils.getString(main, Constant.PrefrencesPt.USER_MOBILEPHONE)));
		main.findViewById(R.id.tv_me_nickname).performClick();
		MePersonalActivity personal = next(main, MePersonalActivity.class);
		assertEquals(phone, text(personal, R.id.tv_me_personal_phone));

		personal.findViewById(R.id.ll_me_personal_name).performClick();
		MePersonalUpdateActivity update = next(personal, MePersonalUpdateActivity.class);
		((EditText) update.findViewById(R.id.et_text)).setText("张三");
		update.findViewById(R.id.tv_title_right).performClick();
		// Saving finishes the update screen asynchronously, and returnResult asserts isFinishing,
		// so the test waits for that first.
		waitFor(() -> update.isFinishing());
		returnResult(personal, update);
		assertEquals("张三", text(personal, R.id.tv_me_personal_name));

		personal.findViewById(R.id.ll_me_personal_sex).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.w_content)).setCurrentItem(2);
		wheel.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "女".equals(text(personal, R.id.tv_me_personal_sex)));

		// The red 300x200 picture has to be in the gallery before the header is clicked, because
		// the selector lists the gallery once it opens.
		picture(Color.rgb(200, 40, 40));
		personal.findViewById(R.id.rl_me_personal_header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
		// The 1009 request is answered by hand with a grant, since nothing in the test would
		// deliver that answer otherwise.
		assertEquals(1009, shadowOf(personal).getLastRequestedPermission().requestCode);
		personal.onRequestPermissionsResult(1009, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		MultiImageSelectorActivity selector = next(personal, MultiImageSelectorActivity.class);
		GridView grid = (GridView) selector.findViewById(R.id.gv_image_selector);
		// Clicks grid position 1 with id 1; the selector must then start the system crop intent,
		// which is asserted next.
		grid.performItemClick(null, 1, 1);
		Intent systemCrop = shadowOf(selector).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", systemCrop.getAction());
		// The system crop answers with a 120x120 bitmap in the data extra.
		shadowOf(selector).receiveResult(systemCrop, Activity.RESULT_OK, new Intent().putExtra("data",
				Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		returnResult(personal, selector);
		CameraCropActivity crop = next(personal, CameraCropActivity.class);
		crop.findViewById(R.id.btnCropSure).performClick();
		// The path comes from the crop screen's imgUrl result, and it is read before returnResult
		// hands that result to the profile.
		File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("imgUrl"));
		returnResult(personal, crop);
		// The upload is done once the stored logo has become an http URL.
		waitFor(() -> PreferencesUtils.getString(personal, Constant.PrefrencesPt.USER_LOGO, "").startsWith("http"));

		User user = Backend.state().userByPhone(phone);
		assertEquals("张三", user.name);
		assertEquals(2, user.sex);
		String avatar = PreferencesUtils.getString(personal, Constant.PrefrencesPt.USER_LOGO);
		assertEquals(user.avator, avatar);
		// The bytes the backend serves at the avatar URL must equal the cropped file byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), get(avatar));

		// back from the profile before the user info has come (no network): no crash
		Runnable online = OrderJobsTest.offline();
		try {
			MainActivity waiting = Robolectric.buildActivity(MainActivity.class).setup().get();
			waiting.findViewById(R.id.tv_me_nickname).performClick();
			// Returns RESULT_OK with no data to the activity that MainActivity started; the check
			// passes as long as nothing throws.
			shadowOf(waiting).receiveResult(OrderJobsTest.started(waiting), Activity.RESULT_OK, null);
		} finally {
			online.run();
		}
	}

	@Test
	public void levelFollowsCompletedOrders() throws Exception {
		MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		// The count is set on the backend user before the drawer is opened, so the level the app
		// fetches reflects 60 completed orders.
		Backend.state().userByPhone(phone).completedNum = 60;
		main.findViewById(R.id.iv_me).performClick();
		// With 60 completed orders the drawer must show the level 白银跑腿.
		waitFor(() -> "白银跑腿".equals(text(main, R.id.tv_me_level)));
		main.findViewById(R.id.ll_me_level).performClick();
		MeLevelActivity level = next(main, MeLevelActivity.class);
		assertEquals("白银跑腿", text(level, R.id.tv_user_level_title));
		assertTrue(text(level, R.id.tv_completed_order).startsWith("60/"));
	}

	@Test
	public void profileRefusesEmptyNicknameAndSameGender() throws Exception {
		final MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		AppDriver.waitFor(() -> phone.equals(PreferencesUtils.getString(main, Constant.PrefrencesPt.USER_MOBILEPHONE)));
		main.findViewById(R.id.tv_me_nickname).performClick();
		MePersonalActivity personal = next(main, MePersonalActivity.class);
		personal.findViewById(R.id.ll_me_personal_nickname).performClick();
		MePersonalUpdateActivity update = next(personal, MePersonalUpdateActivity.class);
		((EditText) update.findViewById(R.id.et_text)).setText("  ");
		update.findViewById(R.id.tv_title_right).performClick();
		waitFor(() -> "昵称不能为空".equals(toast()));
		assertFalse(update.isFinishing());
		assertEquals("用户" + phone.substring(7), Backend.state().userByPhone(phone).nick);

		ShadowToast.reset();
		personal.findViewById(R.id.ll_me_personal_sex).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		// The wheel opens on item 0, the user's current gender, and confirming it unchanged must
		// show nothing.
		assertEquals(0, ((WheelView) wheel.findViewById(R.id.w_content)).getCurrentItem());
		wheel.findViewById(R.id.btn_ok).performClick();
		// The sleep and the idle give any request a chance to run and raise a toast before the
		// null check.
		Thread.sleep(300);
		idle();
		assertNull(toast());
	}

	// ---- 4. invite ----

	@Test
	public void inviteSharesLinkAndRemindsInvitedFriend() throws Exception {
		String friend = AppDriver.newPhone();
		// The friend registers with this test's phone as inviter; after that the session is
		// switched to the inviter.
		MainActivity main = register(AppDriver.launchToMain(), friend, phone);
		main = AppDriver.logIn(logOut(main), phone);

		main.findViewById(R.id.btn_my_invited).performClick();
		TGMallActivity mall = next(main, TGMallActivity.class);
		assertTrue(shadowOf((WebView) mall.findViewById(R.id.webView)).getLastLoadedUrl().contains("/invite/index?uid="));
		mall.findViewById(R.id.tv_title_right).performClick();
		MyInviteActivity invite = next(mall, MyInviteActivity.class);
		WebView page = (WebView) invite.findViewById(R.id.webView);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// Fetches the invite page's own HTML and pulls the object assigned to var SHARE, which is
		// the data the page script would send.
		Matcher share = Pattern.compile("var SHARE = (\\{.*\\});").matcher(new String(get(shadowOf(page).getLastLoadedUrl()), "UTF-8"));
		assertTrue(share.find());
		// Hands that object to the app as the onShareAppMessage call a loaded page would make.
		pageCalls(page, "onShareAppMessage", new JSONObject(share.group(1)));
		waitFor(() -> invite.mWxShareDlg != null && invite.mWxShareDlg.isShowing());
		invite.mWxShareDlg.findViewById(R.id.wexin_message).performClick();
		SendMessageToWX.Req req = StubWeChat.lastShareReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The shared link carries the inviter's phone as recommend.
		assertEquals("http://new-pro-appapi.example/invite/register?recommend=" + phone,
				((WXWebpageObject) req.message.mediaObject).webpageUrl);

		// An onPageAction call with target InviteList opens the list of people this user invited.
		pageCalls(page, "onPageAction", new JSONObject().put("target", "InviteList"));
		idle();
		InviteRelationActivity relations = next(invite, InviteRelationActivity.class);
		ListView list = (ListView) relations.findViewById(R.id.lv_listview);
		// The friend's row shows the phone from index 7 on, the status 未完成 and the amount 5.00元.
		waitFor(() -> AppDriver.texts(list).contains(friend.substring(7)));
		assertTrue(AppDriver.texts(list).contains("未完成"));
		assertTrue(AppDriver.texts(list).contains("5.00元"));
		// Position getHeaderViewsCount() is the first data row below any header views.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Dialog remind = ShadowDialog.getLatestDialog();
		assertEquals("提醒充值", ((TextView) remind.findViewById(R.id.tv_title)).getText().toString());
		remind.findViewById(R.id.wexin_message).performClick();
		assertEquals("提醒充值", StubWeChat.lastShareReq().message.title);
	}

	// ---- 6. settings ----

	@Test
	public void settingsKeepSoundCallAndLogOut() throws Exception {
		MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		main.findViewById(R.id.btn_my_settings).performClick();
		MySettingsActivity settings = next(main, MySettingsActivity.class);
		// The sound and voice-mode settings are put into a known state before the screen reads
		// them.
		HXSDKModel model = DemoHelper.getInstance().getModel();
		model.setSettingMsgSound(true);
		model.setSettingNotificationVoiceMode(0);

		java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
		// Every player the app creates is switched to EMULATE, so a call made in the wrong state
		// throws as it would on a device, and each shadow is kept so that playing() can count
		// them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> { // a call in a wrong state throws, as on a device
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		// MediaInfo(1500, 0) gives every source a 1500 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0)); // the host plays any sound file
		settings.findViewById(R.id.rl_settings_new_message).performClick();
		ActivityController<NewMessageSettingActivity> screen = Robolectric.buildActivity(NewMessageSettingActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		NewMessageSettingActivity message = screen.get();
		message.findViewById(R.id.tgb_voice_switch).performClick();
		assertFalse(model.getSettingMsgSound());
		message.findViewById(R.id.btn_voice_mode).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.w_content)).setCurrentItem(1);
		// Choosing item 1 on the wheel plays its sample, so exactly one player is started.
		assertEquals(1, playing(players)); // the female sample
		wheel.findViewById(R.id.btn_ok).performClick();
		assertEquals(1, model.getSettingNotificationVoiceMode());
		assertEquals("女声", text(message, R.id.tv_voice_mode));
		// Confirming stops the sample, so no player is left started.
		assertEquals(0, playing(players));
		screen.pause().stop().restart().start().resume(); // away and back: the male sample plays too
		message.findViewById(R.id.btn_voice_mode).performClick();
		((WheelView) wheel.findViewById(R.id.w_content)).setCurrentItem(0);
		assertEquals(1, playing(players));
		wheel.findViewById(R.id.btn_ok).performClick();

		settings.findViewById(R.id.rl_settings_about).performClick();
		next(settings, AboutActivity.class);
		settings.findViewById(R.id.rl_settings_phone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_call_phonenum).performClick();
		Intent call = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent dials the number shown on the settings screen, prefixed with tel:.
		assertEquals("tel:" + text(settings, R.id.tv_settings_phone), call.getDataString());

		MainActivity out = logOut(main);
		// The default is true here, so false means logout stored false.
		assertFalse(PreferencesUtils.getBoolean(out, "login_status", true));
		Fragment content = out.getFragmentManager().findFragmentById(R.id.id_content);
		// Logged out, the main screen shows the order-placing fragment, hides the receive-order
		// button, and sends the wallet button to LoginActivity.
		assertTrue(content instanceof PlaceOrderFragment);
		assertEquals(View.GONE, out.findViewById(R.id.btn_receive_order).getVisibility());
		out.findViewById(R.id.btn_my_wallet).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Counts the players whose state is STARTED; for example, three players of which one is
	 * started and two are stopped give 1.
	 */
	private static int playing(java.util.List<ShadowMediaPlayer> players) {
		int n = 0;
		for (ShadowMediaPlayer p : players) {
			n += p.getState() == ShadowMediaPlayer.State.STARTED ? 1 : 0;
		}
		return n;
	}

	@Test
	public void logoutCancelledKeepsSession() throws Exception {
		MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		main.findViewById(R.id.btn_my_settings).performClick();
		MySettingsActivity settings = next(main, MySettingsActivity.class);
		settings.findViewById(R.id.btn_logout).performClick();
		// btn_left cancels the logout dialog; logOut uses btn_right to confirm it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertFalse(settings.isFinishing());
		// The default is false here, so true means the login flag is still stored; the goods_token
		// is also still there.
		assertTrue(PreferencesUtils.getBoolean(settings, "login_status", false));
		assertNotNull(PreferencesUtils.getString(settings, "goods_token"));
	}

	// ---- 7. my QR code ----

	@Test
	public void qrCodeShowsTheUsersCode() throws Exception {
		MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		main.findViewById(R.id.btn_my_usual_qrcode).performClick();
		MyQRCodeActivity qr = next(main, MyQRCodeActivity.class);
		ImageView image = (ImageView) qr.findViewById(R.id.imgQRCode);
		// Each poll moves the clock on by 300 ms so that delayed work loading the QR image can
		// run, and polling stops once the image holds a bitmap.
		waitFor(() -> {
			AppDriver.advance(300);
			return image.getDrawable() instanceof BitmapDrawable;
		});
		assertEquals(qr.getString(R.string.mall_qrcode_tip), text(qr, R.id.tvQRCodeTip));
		String ticket = Backend.state().userByPhone(phone).qrTicket;
		assertNotNull(ticket);
		// Fetches the PNG the backend serves for the user's ticket; the shown bitmap must match it
		// in width and pixel for pixel.
		byte[] png = get("http://appapi.example/qrcode/" + ticket + ".png");
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		Bitmap served = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(served.getWidth(), shown.getWidth());
		assertTrue(shown.sameAs(served));
	}

	// ---- 8. customer-service chat ----

	@Test
	public void customerServiceChatSendsAndShowsReplies() throws Exception {
		MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		// Opens product 1 directly with an intent made from the logged-in main screen.
		ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class,
				new Intent(main, ProductDetailsActivity.class).putExtra("id", "1")).setup().get();
		product.findViewById(R.id.layoutKeFu).performClick();
		KeFuLoginActivity login = next(product, KeFuLoginActivity.class);
		KeFuChatActivity chat = next(login, KeFuChatActivity.class);
		// After the IM login, the current IM user must be the username stored as gcm_username.
		assertEquals(PreferencesUtils.getString(main, "gcm_username"), EMClient.getInstance().getCurrentUser());

		chat.findViewById(R.id.btnSend).performClick();
		// Sending with an empty field only shows a toast, so the list later holds exactly two
		// messages.
		assertEquals(chat.getString(R.string.mall_kefu_input_empty), toast());
		((EditText) chat.findViewById(R.id.etMessage)).setText("我的订单什么时候到？");
		chat.findViewById(R.id.btnSend).performClick();
		// Builds a text message from the default customer-service account and feeds it to the chat
		// manager as if it had arrived.
		EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		reply.setFrom(Constants.DEFAULT_CUSTOMER_ACCOUNT);
		reply.addBody(new EMTextMessageBody("您好，正在为您查询"));
		EMClient.getInstance().chatManager().receiveMessage(reply);
		ListView messages = (ListView) chat.findViewById(R.id.lvMessages);
		waitFor(() -> messages.getAdapter().getCount() == 2);
		String shown = AppDriver.texts(messages);
		// The sent question must come before the reply in the list's text.
		assertTrue(shown, shown.indexOf("我的订单什么时候到？") < shown.indexOf("您好，正在为您查询"));
		// Receiving the reply while the chat is open leaves no unread messages.
		assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
	}

	// ---- helpers ----

	/** Registers a phone in LoginActivity's register mode with an inviter's phone. */
	private static MainActivity register(MainActivity main, String phone, String inviter) throws Exception {
		// While logged out, the me icon opens LoginActivity.
		main.findViewById(R.id.iv_me).performClick();
		idle();
		LoginActivity login = next(main, LoginActivity.class);
		// Registering starts only after a non-empty goods_perm has been stored.
		waitFor(() -> !PreferencesUtils.getString(login, "goods_perm", "").isEmpty());
		login.findViewById(R.id.btn_register).performClick();
		login.findViewById(R.id.imgChecked).performClick();
		((EditText) login.findViewById(R.id.et_mobile)).setText(phone);
		((EditText) login.findViewById(R.id.et_invite_phone)).setText(inviter);
		login.findViewById(R.id.tv_get_verify_code).performClick();
		// The backend records the captcha it sent for the phone, and the test types that same
		// code.
		waitFor(() -> Backend.captcha(phone) != null);
		((EditText) login.findViewById(R.id.et_code)).setText(Backend.captcha(phone));
		AppDriver.advance(1100);
		login.findViewById(R.id.btn_submit).performClick();
		// Intents with no component are taken off the queue and skipped, until an explicit one
		// appears, which next() then expects to be MainActivity.
		waitFor(() -> {
			Intent started = shadowOf(login).peekNextStartedActivity();
			if (started != null && started.getComponent() == null) {
				shadowOf(login).getNextStartedActivity();
			}
			return started != null && started.getComponent() != null;
		});
		MainActivity loggedIn = next(login, MainActivity.class);
		idle();
		return loggedIn;
	}

	/** Logs out through the drawer's 设置 and hands MainActivity the settings' result. */
	private static MainActivity logOut(MainActivity main) {
		main.findViewById(R.id.btn_my_settings).performClick();
		MySettingsActivity settings = next(main, MySettingsActivity.class);
		settings.findViewById(R.id.btn_logout).performClick();
		// btn_right confirms the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// MainActivity receives the settings result and redraws itself as logged out during the
		// idle.
		returnResult(main, settings);
		idle();
		return main;
	}

	/** Hands the finished activity's result to the activity that started it. */
	private static void returnResult(Activity caller, Activity finished) {
		// Only a finished activity has a final result to hand back.
		assertTrue(finished.isFinishing());
		// The finished activity's own intent is passed as the request, which lets the caller's
		// shadow find the request it belongs to.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** What the loaded page's script does: a call through the page side of the JS bridge. */
	private static void pageCalls(WebView page, String handler, JSONObject data) throws Exception {
		// Looks up the bridge object that the app registered under WVJBInterface.
		Object bridge = shadowOf(page).getJavascriptInterface("WVJBInterface");
		Method notice = bridge.getClass().getMethod("notice", String.class);
		// notice is called by reflection because the bridge's class is not known here;
		// setAccessible allows the call even if that class is not public.
		notice.setAccessible(true);
		// The message holds the handler name, its data, and an empty callbackId.
		notice.invoke(bridge, new JSONObject().put("handlerName", handler).put("data", data)
				.put("callbackId", "").toString());
		idle();
	}

	/** A picture in the device's gallery (the MediaStore), as the picture selector lists it. */
	private static File picture(int color) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// The result of mkdirs is ignored; the directory may exist already.
		dir.mkdirs();
		File file = new File(dir, "gallery.png");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Gallery.query returns this path, so it has to be set before the provider answers.
		Gallery.path = file.getAbsolutePath();
		// Registers Gallery under MediaStore.AUTHORITY, so queries on media URIs reach it.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		return file;
	}

	/** The gallery's MediaStore: one picture. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, because the instance Robolectric builds is not kept, so the test can only reach
		 * it through the class.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores every argument and returns a single row whose DATA column holds path.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[]{path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Writes are not stored: insert returns null, and delete and update report 0 rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Fails the test on any status other than 200 before reading the body.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads 8 KB at a time until read reports the end of the stream, then returns every
			// byte read.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
