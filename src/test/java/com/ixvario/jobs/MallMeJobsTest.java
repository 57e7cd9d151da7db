/*
 * Drives the mall's personal-tab screens end to end under Robolectric. Each test logs in a fresh
 * phone and opens the mall from the main screen. It then seeds orders, addresses or balance,
 * either straight into the backend's MallStore or through a real makeOrder HTTP post, taps views,
 * and checks both the screen text and the MallStore records they change. The helpers share the
 * per-test fields set by openMall, so openMall must run before order, address or myTab. UI steps
 * follow a tap-then-wait pattern: a view is clicked, the looper is idled, and waitFor polls until
 * background replies have landed.
 */
package com.ixvario.jobs;

import static com.ixvario.AppDriver.idle;
import static com.ixvario.AppDriver.next;
import static com.ixvario.AppDriver.waitFor;
import static com.ixvario.AppDriver.text;
import static com.ixvario.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.ui.activity.shopping.AddAddressByBaiduMapActivity;
import com.ixvario.ui.activity.shopping.AddEditAddressActivity;
import com.ixvario.ui.activity.shopping.AppliForDrawBackActivity;
import com.ixvario.ui.activity.shopping.ChoseAddressActivity;
import com.ixvario.ui.activity.shopping.CouponDescriptionActivity;
import com.ixvario.ui.activity.shopping.CouponSingelDescriptionActivity;
import com.ixvario.ui.activity.shopping.ExitMoneyActivity;
import com.ixvario.ui.activity.shopping.ExitMoneySingleActivity;
import com.ixvario.ui.activity.shopping.MoneyHistoryActivity;
import com.ixvario.ui.activity.shopping.MyCouponActivity;
import com.ixvario.ui.activity.shopping.MyOrderActivity;
import com.ixvario.ui.activity.shopping.MyWalletActivity;
import com.ixvario.ui.activity.shopping.OrderDeatailActivity;
import com.ixvario.ui.activity.shopping.PayOrderActivity;
import com.ixvario.ui.activity.shopping.PersonInfoActivity;
import com.ixvario.ui.activity.shopping.RechargeActivity;
import com.ixvario.ui.activity.shopping.ShippingMethodsActivity;
import com.ixvario.ui.activity.shopping.ShoppingHomeActivity;
import com.ixvario.ui.activity.shopping.StoreUpdateUserNameActivity;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.tencent.mm.sdk.openapi.StubWeChat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import backend.Backend;
import backend.MallStore;

/**
 * The jobs of the mall's 我的 tab (MyFragment): orders, refunds, addresses, coupons, wallet, profile and
 * the delivery-method picker. Orders are made by checkout (MallJobsTest); here {@link #order} makes them
 * through the stand-in's makeOrder endpoint, as checkout sends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MallJobsTest.RealTabHost.class, MallJobsTest.RealTabSpec.class})
public class MallMeJobsTest {

	// Fresh number per test from AppDriver.newPhone, used both to log in and to look the user up
	// in the backend state.
	private String phone;
	// Both set by openMall from the backend state; account is this user's mall record, looked up
	// by the cloudUid the login put on the user.
	private MallStore mall;
	private MallStore.Account account;
	// The mall's home screen; tab switches and the 我的 entries are clicked on it, and screens it
	// starts are taken with next(home, ...).
	private ShoppingHomeActivity home;

	@Before
	public void setUp() {
		AppDriver.prepare();
		phone = AppDriver.newPhone();
		// Both payment stubs remember their last request and ShadowToast its last toast; clearing
		// them keeps an earlier test's values from satisfying lastPayReq, lastOrderInfo or
		// waitForToast.
		StubWeChat.reset();
		PayTask.reset();
		ShadowToast.reset();
	}

	/** Launch, log in, 商城 (the mall's auto-login): the account the mall made, the 我的 tab not yet opened. */
	private void openMall() throws Exception {
		final MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		// getNextStartedActivity pops one queued intent per call, so the empty loop drains
		// everything the main screen started before; afterwards peekNextStartedActivity can only
		// see the mall's launch.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what MainActivity opened before (not the mall)
		}
		main.findViewById(R.id.btn_tgmall).performClick();
		// Polled until an activity start is queued, then next() builds that ShoppingHomeActivity
		// from it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		home = next(main, ShoppingHomeActivity.class);
		mall = Backend.state().mall;
		// The account is found through the cloudUid the login left on the user record, so it can
		// only be read after the mall has opened.
		account = mall.account(Backend.state().userByPhone(phone).cloudUid);
	}

	/** The 我的 tab, once its info has come (LoginActivity already stored the mobile). */
	private void myTab() throws Exception {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Index 3 is the 我的 tab. The wait ends when the nickname saved in the loginInfo
		// preferences matches the backend's nick, so tests open the tab's entries only after its
		// data has loaded.
		waitFor(() -> account.user.nick.equals(home.getSharedPreferences(Constants.loginInfo, 0).getString("nickname", "")));
	}

	/** A saved address near shop 101. */
	private MallStore.Address address(String name) {
		MallStore.Address ad = new MallStore.Address();
		// nanoTime keeps ids distinct when a test makes several addresses, such as the 张三 one from
		// order() and another added later.
		ad.id = "t" + System.nanoTime();
		ad.consignee = name;
		ad.mobile = phone;
		ad.cityName = "深圳市";
		ad.address = "科技园南路10号";
		ad.building = "2栋301";
		ad.lat = 22.5410;
		ad.lng = 113.9350;
		// Held on the shared state object so the isEmpty check and the add happen together; the
		// first address saved gets isDefault true and every later one false.
		synchronized (Backend.state()) {
			ad.isDefault = account.addresses.isEmpty();
			account.addresses.add(ad);
		}
		return ad;
	}

	/**
	 * Test helper: an order as checkout makes it (buy now, express delivery) through makeOrder;
	 * payment 5 (Alipay) leaves it unpaid, 6 pays it from the balance; a coupon is for shop 101's goods.
	 */
	private MallStore.Order order(String goodsId, String ssdIds, int num, String payment, String couponId) throws Exception {
		// Reuses the first saved address and makes one for 张三 only when the account has none, so
		// repeated orders in one test share one ua_id.
		MallStore.Address ad = account.addresses.isEmpty() ? address("张三") : account.addresses.get(0);
		// The quantity goes as text. couponInfo is a one-element JSON array binding the coupon's
		// uv_id to shop 101, or an empty string when couponId is null.
		JSONObject r = post("order", "makeOrder", "userId", account.user.cloudUid, "from", "details", "goods_ids", goodsId,
				"ssd_ids", ssdIds, "nums", String.valueOf(num), "delivery_ways", "1", "ua_id", ad.id, "payment", payment,
				"remarks", "", "couponInfo", couponId == null ? ""
						: "[{\"shop_id\":\"101\",\"uv_id\":\"" + couponId + "\"}]");
		// The whole JSON reply is the failure message, so a rejected order shows the server's code
		// and text; callers treat index 0 of account.orders as the order just made.
		assertEquals(r.toString(), "200", r.getString("code"));
		return account.orders.get(0);
	}

	// Posts a url-encoded form to the mall API, with the controller in c and the action in a, and
	// parses the reply as JSON. fields alternates names and values, so its length must be even:
	// ("a","1","b","x y") becomes a=1&b=x+y, since URLEncoder turns a space into a plus sign.
	private static JSONObject post(String c, String a, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		// A non-2xx reply makes getInputStream throw IOException, and a body that is not JSON
		// makes the JSONObject constructor throw.
		HttpURLConnection x = (HttpURLConnection) new URL("http://appapi.example/index.php?m=api&c=" + c + "&a=" + a).openConnection();
		x.setDoOutput(true);
		x.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = x.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = x.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream. The loop collects every chunk first and
			// decodes the bytes once, so a UTF-8 character split across two chunks is still
			// decoded whole.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		}
	}

	// Waits until the latest toast equals text, then clears it. Without the reset, two checks in a
	// row for the same message, as with 充值金额不能为0, would both pass on a single toast.
	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
		ShadowToast.reset();
	}

	private static void waitForText(Activity a, String text) throws Exception {
		// A substring check on the window's joined texts, so a longer string that contains text
		// also satisfies it.
		waitFor(() -> AppDriver.texts(a.getWindow().getDecorView()).contains(text));
	}

	/** Taps the nearest clickable view around the first shown view with this exact text. */
	private static void tap(View root, String text) {
		// Climbs from the matching label to the first ancestor with a click listener, since labels
		// often sit inside a clickable layout; it then clicks and idles so the handler's
		// main-thread work runs.
		View v = find(root, text);
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	// Depth-first search in child order that returns the first TextView whose whole text equals
	// text. A view that is INVISIBLE or GONE is skipped along with all its children, so hidden
	// buttons with the same label never match.
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void submitDialog() {
		// Takes the most recently created dialog, asserts it is on screen and presses its
		// R.id.submit button, the id shared by the confirm dialogs used here.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.submit).performClick();
		idle();
	}

	/** A picture in the gallery; the dialog's album choice returns it. */
	private static Uri galleryPicture(int color) throws Exception {
		// Writes a 300×200 PNG of one colour to DCIM/gallery.png, overwriting any earlier one. It
		// then points the DrawerJobsTest gallery provider at that file, registers the provider
		// under MediaStore's authority, and returns the URI of media id 1 there.
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, "gallery.png");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		DrawerJobsTest.Gallery.path = file.getAbsolutePath();
		Robolectric.buildContentProvider(DrawerJobsTest.Gallery.class).create(MediaStore.AUTHORITY);
		return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/1");
	}

	/** The photo dialog's album choice, answered with the gallery's picture. */
	private static void pickFromAlbum(Activity a, Uri picture) {
		// btn_second is the dialog's album choice. The started intent must be ACTION_PICK, and the
		// result is delivered by hand with RESULT_OK and the picture URI, because Robolectric does
		// not run the picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
		idle();
	}

	// ---- 1. my orders ----

	@Test
	public void ordersPayLaterCancelAndConfirmReceipt() throws Exception {
		openMall();
		// Two bananas (1002), unpaid: 23.80 with 6.00 shipping, so 17.80 for the goods. Three teas
		// (2002) are also unpaid until the status is forced below.
		MallStore.Order banana = order("1002", "", 2, "5", null);
		MallStore.Order tea = order("2002", "", 3, "5", null);
		synchronized (Backend.state()) {
			tea.status = 3; // paid and shipped by the shop
		}
		myTab();
		// With one unpaid order and one shipped order, both counters read 1.
		waitFor(() -> "1".equals(text(home, R.id.tvWaitNum)) && "1".equals(text(home, R.id.tvReceiveNum)));

		home.findViewById(R.id.layoutWaitPay).performClick();
		MyOrderActivity unpaid = next(home, MyOrderActivity.class);
		waitForText(unpaid, "合计：¥23.80（含运费¥6.00）");
		// The unpaid list must not include the shipped tea order.
		assertFalse(AppDriver.texts(unpaid.getWindow().getDecorView()).contains("柠檬茶"));
		((AdapterView<?>) unpaid.findViewById(R.id.childListView)).performItemClick(null, 0, 0);
		OrderDeatailActivity detail = next(unpaid, OrderDeatailActivity.class);
		// The detail loads asynchronously; waiting for the order number confirms that it shows
		// banana's sn.
		waitFor(() -> text(detail, R.id.tvOrderNum).equals("订单编号：" + banana.sn));
		assertEquals("¥23.80", text(detail, R.id.tvTotalPrice));
		assertEquals("配送方式：快递", text(detail, R.id.tvSendType));

		// pay later: Alipay answers unpaid
		detail.findViewById(R.id.tvEnterShop).performClick();
		PayOrderActivity pay = next(detail, PayOrderActivity.class);
		waitFor(() -> text(pay, R.id.tvShouldTotalMoney).equals("¥23.80"));
		// layoutSelect1 picks the method that goes through PayTask, which answers with a failure
		// here. The order info it received carries the amount with two decimals, and the order
		// keeps status 1.
		pay.findViewById(R.id.layoutSelect1).performClick();
		pay.findViewById(R.id.tv_jiesuan).performClick();
		waitForToast("支付失败");
		assertTrue(PayTask.lastOrderInfo().contains("total_amount=23.80"));
		assertEquals(1, banana.status);

		// cancel: the stock comes back
		int stock = mall.stock("1002");
		// The unpaid list is still open under the detail and pay screens. Its 取消订单 asks for
		// confirmation, after which status becomes 5 and the 2 bananas go back: the stock read
		// just above plus 2.
		tap(unpaid.getWindow().getDecorView(), "取消订单");
		submitDialog();
		waitFor(() -> banana.status == 5);
		assertEquals(stock + 2, mall.stock("1002"));
		// The all-orders list is checked by first waiting for the tea's shipped label, then
		// confirming that the banana is absent.
		home.findViewById(R.id.layoutMyOrder).performClick();
		MyOrderActivity all = next(home, MyOrderActivity.class);
		waitForText(all, "商家已发货");
		assertFalse(AppDriver.texts(all.getWindow().getDecorView()).contains("海南香蕉")); // 全部订单 leaves it out

		home.findViewById(R.id.layoutWaitReceive).performClick();
		MyOrderActivity shipped = next(home, MyOrderActivity.class);
		waitForText(shipped, "商家已发货");
		// Confirming receipt on the shipped list moves the tea order from status 3 to 4.
		tap(shipped.getWindow().getDecorView(), "确认收货");
		submitDialog();
		waitForToast("确认收货成功");
		assertEquals(4, tea.status);
	}

	// ---- 2. refund ----

	@Test
	public void refundIsRequestedWithPhotoAndCancelled() throws Exception {
		openMall();
		synchronized (Backend.state()) {
			// 5000 is in cents, a 50.00 balance, enough for the 23.80 order paid with payment 6.
			mall.balance(account, "1", "充值", 5000);
		}
		MallStore.Order order = order("1002", "", 2, "6", null);
		myTab();
		// An order paid from the balance shows in the wait-to-send list as 买家已付款.
		home.findViewById(R.id.layoutWaitSend).performClick();
		MyOrderActivity paid = next(home, MyOrderActivity.class);
		waitForText(paid, "买家已付款");
		tap(paid.getWindow().getDecorView(), "退款");
		ExitMoneySingleActivity single = next(paid, ExitMoneySingleActivity.class);
		// One line of 2 units counts as 共1件商品; the total of 23.80 includes 6.00 shipping.
		waitFor(() -> text(single, R.id.tvShouldTotalMoney).equals("共1件商品 合计：¥23.80（含运费¥6.00）"));
		single.findViewById(R.id.tvCancelMoney).performClick();
		AppliForDrawBackActivity apply = next(single, AppliForDrawBackActivity.class);
		waitFor(() -> text(apply, R.id.tvShopName).equals("鲜果坊"));

		// Submitting without a reason is refused before anything is posted.
		apply.findViewById(R.id.tvEnter).performClick();
		waitForToast("请选择你的退款理由");
		apply.findViewById(R.id.layoutChoseType).performClick();
		// listReason is private and is read by reflection; item 1 is 未按时发货.
		AdapterView<?> reasons = (AdapterView<?>) field(apply, "listReason");
		reasons.performItemClick(null, 1, 1);
		assertEquals("未按时发货", text(apply, R.id.tvChose));
		((EditText) apply.findViewById(R.id.etFadBack)).setText("等了一周");
		idle();
		// The counter shows the characters left out of 500: 等了一周 is 4 characters, so 500 − 4 =
		// 496.
		assertEquals("496/500", ((TextView) field(apply, "tvNum")).getText().toString());
		apply.findViewById(R.id.layoutAddPZ).performClick();
		pickFromAlbum(apply, galleryPicture(Color.rgb(30, 120, 200)));
		// The picked picture is shown as the proof image before submitting.
		assertEquals(View.VISIBLE, apply.findViewById(R.id.imgSelect).getVisibility());
		apply.findViewById(R.id.tvEnter).performClick();
		// The request is posted in the background; supportStatus reaching 1 shows that the store
		// has the refund.
		waitFor(() -> order.supportStatus == 1);
		MallStore.Refund refund = mall.refundOf(order);
		assertEquals("未按时发货", refund.reason);
		assertEquals("等了一周", refund.remark);
		// The stored photo bytes must decode as an image with ImageIO, so a real picture was
		// uploaded.
		assertNotNull(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(refund.photo)));

		// After submitting, the screen opens the refund list and finishes the two screens that led
		// to it.
		waitFor(() -> shadowOf(apply).peekNextStartedActivity() != null);
		ExitMoneyActivity refunds = next(apply, ExitMoneyActivity.class);
		assertTrue(single.isFinishing() && paid.isFinishing());
		waitForText(refunds, "退款申请中");
		// Cancelling asks for confirmation. Afterwards supportStatus is 4, the row shows the
		// closed label and the cancel button is hidden.
		refunds.findViewById(R.id.tvCancelMoney).performClick();
		submitDialog();
		waitForToast("已取消退款申请");
		assertEquals(4, order.supportStatus);
		waitForText(refunds, "关闭退款申请");
		assertEquals(View.GONE, refunds.findViewById(R.id.tvCancelMoney).getVisibility());
	}

	// ---- 3. addresses ----

	@Test
	public void addressIsAddedEditedMadeDefaultAndDeleted() throws Exception {
		// Set before the mall opens, so that the map screen later gets this point as the current
		// position.
		com.baidu.location.LocationClient.setStubLocation(22.5410, 113.9350, "深圳市", "科技园南路");
		openMall();
		myTab();
		home.findViewById(R.id.layoutAddress).performClick();
		ChoseAddressActivity book = next(home, ChoseAddressActivity.class);
		// A new account has no addresses, so the empty view shows.
		waitFor(() -> book.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
		book.findViewById(R.id.layoutAddAddress).performClick();
		AddEditAddressActivity add = next(book, AddEditAddressActivity.class);
		// Saving checks the fields in order: name, phone, city, detail address, door number. Each
		// toast below names the first one missing; a 7-digit phone is refused and an 11-digit one
		// passes.
		add.findViewById(R.id.tvSave).performClick();
		waitForToast("请输入收货人的姓名");
		((EditText) add.findViewById(R.id.etName)).setText("李四");
		((EditText) add.findViewById(R.id.etPhone)).setText("1380013");
		add.findViewById(R.id.tvSave).performClick();
		waitForToast("请输入正确的手机号码");
		((EditText) add.findViewById(R.id.etPhone)).setText("13800138000");
		// Opening the map needs a city first.
		add.findViewById(R.id.tvDetailAdress).performClick();
		waitForToast("请选择所在城市");

		add.findViewById(R.id.layoutChoseCity).performClick();
		Dialog city = ShadowDialog.getLatestDialog();
		((kankan.wheel.widget.WheelView) city.findViewById(R.id.w_province)).setCurrentItem(4);
		((kankan.wheel.widget.WheelView) city.findViewById(R.id.w_city)).setCurrentItem(1);
		((kankan.wheel.widget.WheelView) city.findViewById(R.id.w_area)).setCurrentItem(2);
		// Wheel items 4, 1 and 2 give 广东省深圳市南山区, which is saved with district code 440305.
		city.findViewById(R.id.btn_confirm).performClick();
		assertEquals("广东省深圳市南山区", text(add, R.id.tvCity));
		add.findViewById(R.id.tvSave).performClick();
		waitForToast("请输入详细地址");

		add.findViewById(R.id.tvDetailAdress).performClick();
		// Robolectric does not start the map screen, so it is built from the captured intent and
		// given 1500 ms for its location. Its result is then handed back to the add screen by
		// hand.
		ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
		AddAddressByBaiduMapActivity map = Robolectric.buildActivity(AddAddressByBaiduMapActivity.class, asked.intent).setup().get();
		AppDriver.advance(1500);
		waitFor(() -> map.findViewById(R.id.ll_current_position).getVisibility() == View.VISIBLE);
		map.findViewById(R.id.ll_current_position).performClick();
		shadowOf(add).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		String street = text(add, R.id.tvDetailAdress);
		assertFalse(street.isEmpty());
		add.findViewById(R.id.tvSave).performClick();
		waitForToast("请输入门牌号码或者楼号");
		((EditText) add.findViewById(R.id.etDoorNum)).setText("5栋602");
		add.findViewById(R.id.tvSave).performClick();
		waitFor(add::isFinishing);
		// As the account's first address it is made the default.
		MallStore.Address saved = account.addresses.get(0);
		assertEquals("李四", saved.consignee);
		assertEquals(street, saved.address);
		assertEquals("440305", saved.district);
		assertTrue(saved.isDefault);

		// edit it, then another address becomes the default and the first is deleted
		MallStore.Address other = address("王五");
		// 王五 is added straight to the store and, as the second address, is not the default; the
		// list is reopened to load both.
		home.findViewById(R.id.layoutAddress).performClick();
		ChoseAddressActivity again = next(home, ChoseAddressActivity.class);
		waitForText(again, "王五");
		waitForText(again, "广东省深圳市南山区" + street);
		// findViewById returns the first row's edit button, which is 李四's address, as the city
		// check on the edit screen shows.
		again.findViewById(R.id.layoutEdit).performClick();
		AddEditAddressActivity edit = next(again, AddEditAddressActivity.class);
		assertEquals("编辑地址", text(edit, R.id.tvTtitle));
		assertEquals("广东省深圳市南山区", text(edit, R.id.tvCity));
		((EditText) edit.findViewById(R.id.etDoorNum)).setText("5栋603");
		edit.findViewById(R.id.tvSave).performClick();
		waitFor(edit::isFinishing);
		assertEquals("5栋603", saved.building);
		// Editing changes the record in place: there are still two addresses, and the door number
		// is new on the same object.
		assertEquals(2, account.addresses.size());

		((ViewGroup) again.findViewById(R.id.addressList)).getChildAt(1).findViewById(R.id.layoutSetDefault).performClick();
		// Row 1 (王五) was made the default; the flags swap in the store, and the list then puts the
		// default first.
		waitFor(() -> other.isDefault && !saved.isDefault);
		waitFor(() -> "王五".equals(((TextView) ((ViewGroup) again.findViewById(R.id.addressList)).getChildAt(0)
				.findViewById(R.id.tvName)).getText().toString()));
		((ViewGroup) again.findViewById(R.id.addressList)).getChildAt(1).findViewById(R.id.layoutDelete).performClick();
		// Row 1 is now 李四's address; once deletion is confirmed only 王五 is left.
		submitDialog();
		waitFor(() -> account.addresses.size() == 1);
		assertEquals(other, account.addresses.get(0));
		waitFor(() -> ((ViewGroup) again.findViewById(R.id.addressList)).getChildCount() == 1);
		// Tapping a row in the chooser returns that address: RESULT_OK with its id under ua_id in
		// the data bundle.
		tap(again.getWindow().getDecorView(), "王五");
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals(other.id, shadowOf(again).getResultIntent().getBundleExtra("data").getString("ua_id"));
	}

	// ---- 4. coupons ----

	@Test
	public void couponsListedWithTheUsedOneAndDescribed() throws Exception {
		openMall();
		// The account's first coupon is used on three of goods 1001 with spec 111, from shop 101.
		MallStore.Coupon five = account.coupons.get(0);
		order("1001", "111", 3, "5", five.id);
		myTab();
		home.findViewById(R.id.layoutCoupon).performClick();
		MyCouponActivity coupons = next(home, MyCouponActivity.class);
		waitForText(coupons, "10.00元优惠券");
		// Both the 10.00 coupon and the used 5.00 coupon are listed.
		assertTrue(AppDriver.texts(coupons.getWindow().getDecorView()).contains("5.00元优惠券"));
		tap(coupons.getWindow().getDecorView(), "查看详情");
		CouponSingelDescriptionActivity one = next(coupons, CouponSingelDescriptionActivity.class);
		// The single view starts at the first of two coupons and shows the used coupon's code with
		// 已使用.
		assertEquals("1/2", text(one, R.id.tvCurrentNum));
		waitForText(one, five.code);
		assertTrue(AppDriver.texts(one.getWindow().getDecorView()).contains("已使用"));
		coupons.findViewById(R.id.layoutDescription).performClick();
		next(coupons, CouponDescriptionActivity.class);
	}

	// ---- 5. wallet ----

	@Test
	public void walletRechargeStaysUnpaidAndHistoryShowsPayments() throws Exception {
		openMall();
		myTab();
		home.findViewById(R.id.layoutMyWallet).performClick();
		MyWalletActivity wallet = next(home, MyWalletActivity.class);
		// A new account starts at 0.00.
		waitFor(() -> text(wallet, R.id.tvBalance).equals("0.00"));

		wallet.findViewById(R.id.layoutRecharge).performClick();
		RechargeActivity recharge = next(wallet, RechargeActivity.class);
		// Recharge checks in order that a payment method is chosen, that an amount is entered and
		// that it is not zero; both 0 and a lone dot count as zero.
		recharge.findViewById(R.id.tvVip).performClick();
		waitForToast("请选择您的支付方式");
		recharge.findViewById(R.id.layoutSelect).performClick();
		recharge.findViewById(R.id.tvVip).performClick();
		waitForToast("请输入您的充值金额");
		EditText money = (EditText) recharge.findViewById(R.id.etMoney);
		money.setText("0");
		recharge.findViewById(R.id.tvVip).performClick();
		waitForToast("充值金额不能为0");
		money.setText(".");
		recharge.findViewById(R.id.tvVip).performClick();
		waitForToast("充值金额不能为0");
		// The amount field keeps at most two decimals, so 50.005 is cut to 50.00 as soon as it is
		// set.
		money.setText("50.005");
		assertEquals("50.00", money.getText().toString());
		// The layoutSelect method shows 正在调起支付 and records a pay request. layoutSelect1 goes
		// through PayTask, which fails after being given total_amount=50.00, so the balance stays
		// 0.
		recharge.findViewById(R.id.tvVip).performClick();
		waitForToast("正在调起支付");
		assertNotNull(StubWeChat.lastPayReq());
		recharge.findViewById(R.id.layoutSelect1).performClick();
		recharge.findViewById(R.id.tvVip).performClick();
		waitForToast("支付失败");
		assertTrue(PayTask.lastOrderInfo().contains("total_amount=50.00"));
		assertEquals(0, account.balance);

		// money that came in (a paid recharge) and an order paid from it
		synchronized (Backend.state()) {
			// 50.00 is credited and then 23.80 is paid from it, so the history shows +50.00 and
			// -23.80.
			mall.balance(account, "1", "充值", 5000);
		}
		order("1002", "", 2, "6", null);
		wallet.findViewById(R.id.layoutMoneyHistory).performClick();
		MoneyHistoryActivity history = next(wallet, MoneyHistoryActivity.class);
		waitForText(history, "-23.80");
		assertTrue(AppDriver.texts(history.getWindow().getDecorView()).contains("+50.00"));
		// A newly built wallet screen reads the balance again: 50.00 − 23.80 = 26.20.
		MyWalletActivity again = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		waitFor(() -> text(again, R.id.tvBalance).equals("26.20"));
	}

	// ---- 6. profile ----

	@Test
	public void profileChangesMallNicknameAndAvatar() throws Exception {
		openMall();
		myTab();
		home.findViewById(R.id.iv_portrait).performClick();
		PersonInfoActivity person = next(home, PersonInfoActivity.class);
		// The profile shows the mall nickname that myTab waited for.
		assertEquals(account.user.nick, text(person, R.id.tvUserName));

		person.findViewById(R.id.layoutUserName).performClick();
		StoreUpdateUserNameActivity name = next(person, StoreUpdateUserNameActivity.class);
		EditText et = (EditText) name.findViewById(R.id.et_name);
		// Whitespace alone counts as an empty name.
		et.setText("   ");
		name.findViewById(R.id.tv_confirm).performClick();
		waitForToast("请输入要修改的名称");
		et.setText("小王");
		name.findViewById(R.id.tv_confirm).performClick();
		waitFor(name::isFinishing);
		// The new name reaches the mall's own record.
		assertEquals("小王", mall.me(account).nickname);
		// Clears the rename's toasts so that the avatar's 修改成功 has to be a new one.
		ShadowToast.reset();

		person.findViewById(R.id.layoutImg).performClick();
		pickFromAlbum(person, galleryPicture(Color.rgb(200, 40, 40)));
		waitForToast("修改成功");
		String head = mall.me(account).headimgurl;
		// The uploaded avatar becomes an http URL that is kept both in the mall record and in the
		// loginInfo preferences, next to the new nickname.
		assertTrue(head.startsWith("http"));
		assertEquals(head, person.getSharedPreferences(Constants.loginInfo, 0).getString("headimgurl", ""));
		assertEquals("小王", person.getSharedPreferences(Constants.loginInfo, 0).getString("nickname", ""));

		// the mall left before its info comes back: no crash
		synchronized (Backend.state()) {
			// The shared state's lock is held while the mall is paused, resumed and destroyed, so
			// backend work that takes the same lock has to wait until the screen is gone. The
			// sleep and idle then let those late replies reach a destroyed screen, and the test
			// fails if any of them throws.
			AppDriver.pauseAndResume(home);
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
		}
		Thread.sleep(500);
		AppDriver.idle();
	}

	// ---- 7. delivery method ----

	@Test
	public void shippingMethodsListAndSelectOne() throws Exception {
		// Built on its own, with no login and no mall.
		ShippingMethodsActivity methods = Robolectric.buildActivity(ShippingMethodsActivity.class).setup().get();
		idle();
		View root = methods.getWindow().getDecorView();
		for (String m : new String[]{"快递", "捎货", "自提", "堂食", "送货上门"}) {
			assertNotNull(m, find(root, m));
		}
		// map is private and is read by reflection. Keys are positions written as strings, and
		// type 1 marks the chosen method.
		java.util.Map<String, java.util.Map<String, String>> map = (java.util.Map) field(methods, "map");
		// Choosing 自提 marks key 2, and choosing 快递 moves the mark to key 0 and clears key 2.
		// Tapping 快递 a second time clears it again.
		tap(root, "自提");
		assertEquals("1", map.get("2").get("type"));
		tap(root, "快递");
		assertEquals("0", map.get("2").get("type"));
		assertEquals("1", map.get("0").get("type"));
		tap(root, "快递");
		assertEquals("0", map.get("0").get("type"));
	}

	// Reads a private field declared on the object's own class; getDeclaredField does not search
	// superclasses, so a field declared in a parent throws NoSuchFieldException.
	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
