/*
 * Robolectric tests that drive the app's wallet, errand-coupon and address-book screens by taps,
 * starting from MainActivity with a freshly logged-in user. Each test first writes server-side
 * state straight onto the backend's user record through user(), then clicks through the screens
 * and polls with waitFor until the UI has loaded it. Screens started for a result need their
 * intent peeked before next is called, so that returnResult can hand the finished screen's result
 * back to its caller, innermost screen first. Assertions check both what the UI shows (texts,
 * toasts, list rows) and what the backend record holds afterwards.
 */
package com.ixvario.jobs;

import static com.ixvario.AppDriver.next;
import static com.ixvario.AppDriver.waitFor;
import static com.ixvario.AppDriver.text;
import static com.ixvario.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.baidu.mapapi.search.core.PoiInfo;
import com.ixvario.bean.OpenCityModel;
import com.ixvario.ui.activity.cash.CouponActivity;
import com.ixvario.ui.activity.cash.CouponInfoActivity;
import com.ixvario.ui.activity.cash.RepayActivity;
import com.ixvario.ui.activity.cash.RepayResultActivity;
import com.ixvario.ui.activity.cash.TranslateDetailActivity;
import com.ixvario.ui.activity.me.AddAddressActivity;
import com.ixvario.ui.activity.me.AddAddressDetailActivity;
import com.ixvario.ui.activity.me.AddAddressHelpActivity;
import com.ixvario.ui.activity.me.AddressManageEditActivity;
import com.ixvario.ui.activity.me.MyWalletActivity;
import com.ixvario.ui.activity.me.MyWithdrawCashActivity;
import com.ixvario.ui.activity.me.MyWithdrawResultActivity;
import com.ixvario.ui.activity.me.SelectCityActivity;
import com.ixvario.ui.activity.me.WebActivity;
import com.ixvario.ui.activity.order.MyCreditActivity;
import com.ixvario.ui.activity.order.PlaceOrderAddressDetailActivity;
import com.ixvario.ui.fragement.cash.CouponFragment;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.StubWeChat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.ErrandCoupon;
import backend.User;

/** The drawer's wallet, errand coupons and address book, from the app's start by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	/**
	 * Number made by AppDriver.newPhone for this test; user() uses it to find the logged-in
	 * account in the backend state.
	 */
	private String phone;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Runs before newPhone and logIn, which both rely on what it prepares.
		AppDriver.prepare();
		phone = AppDriver.newPhone();
		main = AppDriver.logIn(AppDriver.launchToMain(), phone);
	}

	/**
	 * Tests set fields on this record to stage server data before opening a screen, and read it
	 * back afterwards to check what the app sent.
	 */
	private User user() {
		return Backend.state().userByPhone(phone);
	}

	/** Drops what MainActivity starts on its own (permission requests), so that the next started screen is the one tapped. */
	private static <T extends Activity> T open(Activity from, Class<T> expected) {
		// Drops queued intents whose component is null; the loop stops at the first intent that
		// names a screen, or when the queue is empty.
		while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
			shadowOf(from).getNextStartedActivity();
		}
		return next(from, expected);
	}

	/** The drawer's 我的钱包 once the balance has loaded. */
	private MyWalletActivity openWallet() throws Exception {
		main.findViewById(R.id.btn_my_wallet).performClick();
		MyWalletActivity wallet = open(main, MyWalletActivity.class);
		// The balance is held in cents, so 5000 becomes "50.00", the same two-decimal form the
		// wallet shows.
		String balance = String.format("%.2f", user().balance / 100.0);
		// The wallet fills the balance in after a server call, so the test polls until the shown
		// text matches rather than reading it at once.
		waitFor(() -> balance.equals(text(wallet, R.id.tv_wallet_balance)));
		return wallet;
	}

	/** Sets the user's Alipay account on the server; the drawer's profile reload saves it in the app. */
	private void alipayAccount(String account) throws Exception {
		user().alipay = account;
		main.findViewById(R.id.iv_me).performClick();
		// Returns only once the app's stored preference holds the new account, so the withdrawal
		// screen that opens later can see it.
		waitFor(() -> account.equals(PreferencesUtils.getString(main, Constant.PrefrencesPt.USER_ALIPAY)));
	}

	/** Hands the finished activity's result to the one that started it with {@code started}, as the system does. */
	private static void returnResult(Activity to, Intent started, Activity finished) {
		// A screen that did not finish would never return its result, so this fails the test
		// instead of delivering a result the system would not send.
		assertTrue(finished.isFinishing());
		// The started intent is what lets the receiver match this result to the request it made.
		shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** 常用地址 on the order's address screen, then the one saved address in the book. */
	private static void pickTheSavedAddress(PlaceOrderAddressDetailActivity detail) throws Exception {
		detail.findViewById(R.id.tv_usual_address).performClick();
		// Peeked rather than taken, so that the same intent can be handed back to returnResult
		// once the book closes.
		Intent toBook = shadowOf(detail).peekNextStartedActivity();
		AddressManageEditActivity book = next(detail, AddressManageEditActivity.class);
		ListView list = (ListView) book.findViewById(R.id.lv_address_manage);
		// The caller must have saved exactly one address; clicking row 0 before the list loads
		// would pick nothing.
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		returnResult(detail, toBook, book);
	}

	private static String rows(ListView list) {
		return AppDriver.texts(list);
	}

	// ---- 2. wallet ----

	@Test
	public void withdrawalLowersBalanceAndShowsInTransactions() throws Exception {
		// Cents again: 5000 is ¥50.00, which is also the withdrawal limit asserted below; a credit
		// of 20000 shows as "200.00".
		user().balance = 5000;
		user().credit = 20000;
		alipayAccount("pay@example.com");
		MyWalletActivity wallet = openWallet();
		assertEquals("¥50.00", text(wallet, R.id.tv_wallet_withdrawal_limit));

		wallet.findViewById(R.id.rl_wallet_withdraw).performClick();
		Intent toCash = shadowOf(wallet).peekNextStartedActivity();
		MyWithdrawCashActivity cash = next(wallet, MyWithdrawCashActivity.class);
		((EditText) cash.findViewById(R.id.et_withdraw_cash)).setText("12.5");
		cash.findViewById(R.id.iv_repay_alipay_check).performClick();
		cash.findViewById(R.id.btn_submit).performClick();
		// The submit opens a confirmation dialog; its right button sends the withdrawal request.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// The result screen starts only after the server has answered, so its appearance marks the
		// request as done.
		waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null);
		assertEquals("申请提现成功", toast());
		assertEquals(3750, user().balance);
		Intent toResult = shadowOf(cash).peekNextStartedActivity();
		MyWithdrawResultActivity result = next(cash, MyWithdrawResultActivity.class);
		result.findViewById(R.id.btn_submit).performClick();
		// Results go back innermost first: the result screen closes the cash screen, which then
		// returns to the wallet, where the balance reloads.
		returnResult(cash, toResult, result);
		returnResult(wallet, toCash, cash);
		waitFor(() -> "37.50".equals(text(wallet, R.id.tv_wallet_balance)));

		wallet.findViewById(R.id.rl_wallet_translate).performClick();
		TranslateDetailActivity detail = next(wallet, TranslateDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.lv_listview);
		// The withdrawal appears in the transaction list as a negative amount of the same value.
		waitFor(() -> rows(list).contains("-12.50"));
		assertTrue(rows(list).contains("提现"));

		wallet.findViewById(R.id.rl_wallet_credit).performClick();
		MyCreditActivity credit = next(wallet, MyCreditActivity.class);
		assertEquals("200.00", text(credit, R.id.tv_wallet_credit));
	}

	@Test
	public void topUpByAlipayOrWeChatStaysUnpaid() throws Exception {
		// Clears any state left by an earlier test, then reports WeChat as installed so that the
		// WeChat option can be used.
		StubWeChat.reset();
		StubWeChat.setAppInstalled(true);
		MyWalletActivity wallet = openWallet();
		wallet.findViewById(R.id.rl_wallet_repay).performClick();
		RepayActivity repay = next(wallet, RepayActivity.class);
		// Waiting for the reminder text ensures the screen has finished its server load before
		// input is typed.
		waitFor(() -> text(repay, R.id.tv_repay_remind).startsWith("充值金额仅用于支付订单"));
		((EditText) repay.findViewById(R.id.et_withdraw_cash)).setText("20");
		// With no method tapped, the first submit goes through the Alipay PayTask; the order info
		// carries the amount with two decimals, so "20" becomes total_fee "20.00".
		repay.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(repay).peekNextStartedActivity() != null);
		RepayResultActivity failed = next(repay, RepayResultActivity.class);
		assertEquals("很抱歉，充值失败,请稍候再试", text(failed, R.id.tv_repay_info));
		assertTrue(PayTask.lastOrderInfo().contains("total_fee=\"20.00\""));

		repay.findViewById(R.id.rl_repay_wechat).performClick();
		Thread.sleep(900); // the button ignores a second tap within 0.8 s
		// A second tap inside the guard window would be ignored, which is why the sleep before it
		// lasts 900 ms.
		repay.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(repay).peekNextStartedActivity() != null);
		WXPayEntryActivity wx = next(repay, WXPayEntryActivity.class);
		// The payment request handed to WeChat carries a prepay id taken from the server's order.
		assertTrue(StubWeChat.lastPayReq().prepayId.startsWith("wx"));
		waitFor(() -> shadowOf(wx).peekNextStartedActivity() != null);
		assertEquals("很抱歉，充值失败,请稍候再试", text(next(wx, RepayResultActivity.class), R.id.tv_repay_info));
		// Neither payment route credits the wallet: the balance stays 0 and the wallet log is
		// still empty.
		assertEquals(0, user().balance);
		assertTrue(user().walletLog.isEmpty());
	}

	@Test
	public void withdrawalRefusesEmptyAndOverTheLimit() throws Exception {
		user().balance = 5000;
		alipayAccount("pay@example.com");
		MyWalletActivity wallet = openWallet();
		wallet.findViewById(R.id.rl_wallet_withdraw).performClick();
		MyWithdrawCashActivity cash = next(wallet, MyWithdrawCashActivity.class);
		// Checks run in order: an empty amount is refused first, then a missing payout method, and
		// only after the dialog is confirmed is the amount checked against the limit.
		cash.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入您的提现金额", toast());
		((EditText) cash.findViewById(R.id.et_withdraw_cash)).setText("50.01");
		cash.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择您提现的到账方式", toast());

		cash.findViewById(R.id.iv_repay_alipay_check).performClick();
		cash.findViewById(R.id.btn_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// The limit check happens only after the dialog is confirmed, so the toast is polled for;
		// 50.01 exceeds the 50.00 limit by one cent.
		waitFor(() -> toast().startsWith("提现金额超出"));
		assertEquals("提现金额超出可提现金额50.00元", toast());
		assertEquals(5000, user().balance);
		// A refused withdrawal starts no result screen and leaves the balance untouched.
		assertEquals(null, shadowOf(cash).peekNextStartedActivity());
	}

	// ---- 3. errand coupons ----

	@Test
	public void couponsListedByStateWithTheirRules() throws Exception {
		// Coupon validity times are in seconds, hence the division of the millisecond clock.
		long now = System.currentTimeMillis() / 1000;
		// C001 and C002 are valid now, C003's window ended a minute ago, and M005 is valid but of
		// MALL type; the unused page is expected to list exactly two of these.
		user().coupons.add(new ErrandCoupon("1", "C001", 1000, ErrandCoupon.ERRAND, now - 60, now + 86400));
		user().coupons.add(new ErrandCoupon("2", "C002", 500, ErrandCoupon.ALL, now - 60, now + 86400));
		user().coupons.add(new ErrandCoupon("3", "C003", 300, ErrandCoupon.ERRAND, now - 86400, now - 60));
		user().coupons.add(new ErrandCoupon("5", "M005", 800, ErrandCoupon.MALL, now - 60, now + 86400));

		MyWalletActivity wallet = openWallet();
		wallet.findViewById(R.id.rl_wallet_coupon).performClick();
		CouponActivity coupons = next(wallet, CouponActivity.class);
		// The pager creates its pages lazily, so the test waits for at least two fragments and for
		// the first page's list before reading rows.
		waitFor(() -> coupons.getSupportFragmentManager().getFragments().size() >= 2
				&& page(coupons, 0).getCoupon().size() == 2);
		String unused = rows((ListView) page(coupons, 0).getView().findViewById(R.id.lv_listview));
		assertTrue(unused, unused.contains("C001") && unused.contains("捎货代金券") && unused.contains("仅限捎货订单"));
		assertTrue(unused, unused.contains("C002") && unused.contains("全场通用券"));
		// Tapping the third tab creates the third page, which should hold only the expired C003.
		coupons.findViewById(R.id.tv_tab_3).performClick();
		waitFor(() -> coupons.getSupportFragmentManager().getFragments().size() == 3 && page(coupons, 2).getCoupon().size() == 1);
		assertEquals("C003", page(coupons, 2).getCoupon().get(0).code);
		// 已使用 loaded empty; a coupon used since shows when the page is pulled to refresh
		ListView used = (ListView) page(coupons, 1).getView().findViewById(R.id.lv_listview);
		// The used page hides its list when it loads with no coupons.
		waitFor(() -> used.getVisibility() == View.GONE);
		ErrandCoupon c4 = new ErrandCoupon("4", "C004", 200, ErrandCoupon.ERRAND, now - 60, now + 86400);
		// Setting usedOrder is what places C004 on the used page.
		c4.usedOrder = "2026121300001";
		user().coupons.add(c4);
		// Called directly instead of through a pull gesture; it reloads the page from the server.
		page(coupons, 1).RefreshBeginHandler();
		waitFor(() -> rows(used).contains("C004"));

		coupons.findViewById(R.id.tv_title_right).performClick();
		WebActivity rules = next(coupons, WebActivity.class);
		assertEquals("http://appapi.example/h5/html/coupon.html",
				shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
		// Built on its own, outside the coupon flow, just to read its usage text.
		CouponInfoActivity info = Robolectric.buildActivity(CouponInfoActivity.class).setup().get();
		assertTrue(text(info, R.id.tv_coupon_use_info).contains("最多为订单费用的50%"));
	}

	/**
	 * Pages are located by their "stat" argument, which is one-based, rather than by position in
	 * the fragment list.
	 */
	private static CouponFragment page(CouponActivity coupons, int position) {
		for (Fragment f : coupons.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("stat") == position + 1) {
				return (CouponFragment) f;
			}
		}
		throw new AssertionError("no page " + position);
	}

	// ---- 5. address book ----

	private static int position(ListAdapter adapter, String text) {
		// Header-wrapped adapters return header items for low indices, so the inner adapter is
		// searched instead.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Matches a city model or a POI by its name; since && binds tighter than ||, each type
			// is checked only against its own name field. Returns the first match, or -1 when
			// nothing matches.
			if (item instanceof OpenCityModel && text.equals(((OpenCityModel) item).getName())
					|| item instanceof PoiInfo && text.equals(((PoiInfo) item).name)) {
				return i;
			}
		}
		return -1;
	}

	/** In AddAddressActivity: the city, then the place picked on AddAddressDetailActivity. */
	private static void pickPlace(AddAddressActivity add, String city, String place) throws Exception {
		add.findViewById(R.id.rl_select_city).performClick();
		Intent toCity = shadowOf(add).peekNextStartedActivity();
		SelectCityActivity cities = next(add, SelectCityActivity.class);
		ListView list = (ListView) cities.findViewById(R.id.lv_opencity);
		waitFor(() -> {
			// Each poll moves the clock 300 ms, giving the screen time to get its location and
			// fill the list.
			AppDriver.advance(300); // the screen lists the cities after its location fix
			return list.getAdapter() != null && position(list.getAdapter(), city) >= 0;
		});
		list.performItemClick(null, position(list.getAdapter(), city), 0);
		returnResult(add, toCity, cities);

		add.findViewById(R.id.ll_address_detail).performClick();
		Intent toDetail = shadowOf(add).peekNextStartedActivity();
		AddAddressDetailActivity detail = next(add, AddAddressDetailActivity.class);
		AutoCompleteTextView input = (AutoCompleteTextView) detail.findViewById(R.id.et_address_input);
		input.setText(place);
		waitFor(() -> {
			AppDriver.advance(300);
			return position(input.getAdapter(), place) >= 0;
		});
		// The suggestion listener is called directly with the found position; it is passed a null
		// parent and view.
		input.getOnItemClickListener().onItemClick(null, null, position(input.getAdapter(), place), 0);
		detail.findViewById(R.id.btn_confirm).performClick();
		returnResult(add, toDetail, detail);
	}

	@Test
	public void addressBookAddsEditsAndDeletes() throws Exception {
		main.findViewById(R.id.btn_my_usual_address).performClick();
		AddressManageEditActivity book = open(main, AddressManageEditActivity.class);
		ListView list = (ListView) book.findViewById(R.id.lv_address_manage);
		book.findViewById(R.id.btn_add_address).performClick();
		Intent toAdd = shadowOf(book).peekNextStartedActivity();
		AddAddressActivity add = next(book, AddAddressActivity.class);
		add.findViewById(R.id.iv_title_right).performClick();
		// The help screen is only checked to start; it is not returned from.
		next(add, AddAddressHelpActivity.class);
		pickPlace(add, "深圳市", "世界之窗");
		((EditText) add.findViewById(R.id.et_address_username)).setText("李四");
		((EditText) add.findViewById(R.id.et_address_userphone)).setText("13800000003");
		((EditText) add.findViewById(R.id.et_address_details_number)).setText("8楼");
		// Ticking the default box is what makes the saved record carry default_send "1".
		add.findViewById(R.id.cb_adddress_default).performClick();
		add.findViewById(R.id.btn_save).performClick();
		waitFor(add::isFinishing);
		returnResult(book, toAdd, add);
		waitFor(() -> list.getCount() == 1);
		assertTrue(rows(list), rows(list).contains("李四") && rows(list).contains("世界之窗 8楼"));
		JsonObject saved = user().addresses.get(0);
		// The place and the detail number are stored joined by '|', while the list row shows them
		// separated by a space.
		assertEquals("世界之窗|8楼", saved.get("addr").getAsString());
		// The stored latitude is the one of the picked place.
		assertEquals(22.5405, saved.get("lat").getAsDouble(), 1e-6);
		assertEquals("1", saved.get("default_send").getAsString());

		list.getChildAt(0).findViewById(R.id.tv_address_edit).performClick();
		Intent toEdit = shadowOf(book).peekNextStartedActivity();
		AddAddressActivity edit = next(book, AddAddressActivity.class);
		// The same add screen opens in edit mode, with its title changed and the default flag
		// already ticked.
		assertEquals("修改地址", text(edit, R.id.tv_title_center));
		assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.cb_adddress_default)).isChecked());
		((EditText) edit.findViewById(R.id.et_address_userphone)).setText("13800000004");
		((EditText) edit.findViewById(R.id.et_address_details_number)).setText("9楼");
		edit.findViewById(R.id.btn_save).performClick();
		waitFor(edit::isFinishing);
		returnResult(book, toEdit, edit);
		waitFor(() -> rows(list).contains("13800000004"));
		assertEquals("世界之窗|9楼", user().addresses.get(0).get("addr").getAsString());
		// Editing replaces the record in place instead of adding a second one.
		assertEquals(1, user().addresses.size());

		list.getChildAt(0).findViewById(R.id.tv_address_delete).performClick();
		// Deletion asks for confirmation; the right button sends the delete request.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor(() -> list.getCount() == 0);
		assertEquals("删除成功", toast());
		assertTrue(user().addresses.isEmpty());
	}

	@Test
	public void addressMissingPhoneOrPlaceIsRefused() throws Exception {
		main.findViewById(R.id.btn_my_usual_address).performClick();
		AddressManageEditActivity book = open(main, AddressManageEditActivity.class);
		book.findViewById(R.id.btn_add_address).performClick();
		AddAddressActivity add = next(book, AddAddressActivity.class);
		// With all fields empty, the phone is checked first; once it is filled the missing place
		// is refused, and the detail picker will not open until a city is chosen.
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("手机号码不能为空", toast());
		((EditText) add.findViewById(R.id.et_address_userphone)).setText("13800000003");
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("地址非法，请重新填写", toast());
		add.findViewById(R.id.ll_address_detail).performClick();
		assertEquals("请先选择城市", toast());
		assertFalse(add.isFinishing());
		assertTrue(user().addresses.isEmpty());
	}

	@Test
	public void placeOrderPicksASavedAddress() throws Exception {
		JsonObject a = new JsonObject();
		// The id is built from the user's uid followed by "001".
		a.addProperty("id", user().uid + "001");
		a.addProperty("name", "王五");
		a.addProperty("phone", "13800000005");
		a.addProperty("region", "440300");
		// Stored in the same "place|number" form the add screen writes, which the order screen
		// splits into two fields below.
		a.addProperty("addr", "世界之窗|1号");
		a.addProperty("lat", 22.5405);
		a.addProperty("lng", 113.9792);
		a.addProperty("open_city_name", "深圳市");
		user().addresses.add(a);
		Thread.sleep(300);
		// Moves the clock past the order form's location fix, so that its address row can be
		// tapped.
		AppDriver.advance(1500); // the order form's location fix
		main.findViewById(R.id.oaiv_receiver).findViewById(R.id.rl_address).performClick();
		PlaceOrderAddressDetailActivity detail = open(main, PlaceOrderAddressDetailActivity.class);
		pickTheSavedAddress(detail);
		assertEquals("世界之窗", text(detail, R.id.et_address_input));
		assertEquals("1号", text(detail, R.id.et_address_number));
		assertEquals("13800000005", text(detail, R.id.cet_phone));

		// picked again after the address field had focus: the picked point is confirmed
		detail.findViewById(R.id.et_address_input).requestFocus();
		pickTheSavedAddress(detail);
		detail.findViewById(R.id.btn_confirm).performClick();
		assertTrue(detail.isFinishing());
		// The result carries the chosen address under "order_address", with the saved record's
		// latitude.
		com.ixvario.bean.Address picked = shadowOf(detail).getResultIntent().getParcelableExtra("order_address");
		assertEquals(22.5405, picked.lat, 1e-9);
	}
}
