/*
 * Drives the app's shopping screens end to end under Robolectric and checks each outcome twice: on
 * screen, and in the mall store that Backend.state() holds. Every test first calls openMall, which
 * resets the static order flags in Constants, logs a fresh phone in and stores that user's mall
 * account in the account field, which the later helpers read. Robolectric does not run started
 * activities, so each test takes the recorded intent and builds the next activity itself. Screens
 * started for a result are handed back through receiveResult. Cart lines and addresses are written
 * straight into the account while holding the Backend.state() lock.
 */
package com.ixvario.jobs;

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
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.ui.activity.shopping.CarefullyProdectActivity;
import com.ixvario.ui.activity.shopping.CitySearchChangeActivity;
import com.ixvario.ui.activity.shopping.MoreShopListActivity;
import com.ixvario.ui.activity.shopping.NebirShopActivity;
import com.ixvario.ui.activity.shopping.BuyNowActivity;
import com.ixvario.ui.activity.shopping.ChoseAddressActivity;
import com.ixvario.ui.activity.shopping.ChoseCouponActivity;
import com.ixvario.ui.activity.shopping.MyOrderActivity;
import com.ixvario.ui.activity.shopping.EnterOrderActivity;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.wxapi.WXPayEntryActivity;
import com.ixvario.ui.activity.shopping.ProductDetailsActivity;
import com.ixvario.ui.activity.shopping.SearchActivity;
import com.ixvario.ui.activity.shopping.ShoppingHomeActivity;
import com.ixvario.ui.activity.shopping.StartShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.MallStore;

/**
 * The mall's jobs from MainActivity's 商城 button: home, search, product, cart, checkout and pay.
 * Robolectric's own TabHost shadow keeps tabs apart from the TabWidget; the mall's tab bar needs the
 * real TabHost, so an empty shadow stands in for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MallJobsTest.RealTabHost.class, MallJobsTest.RealTabSpec.class})
public class MallJobsTest {

	// The shadow has no methods, so every TabHost call runs the framework's own code, while the
	// ViewGroup handling comes from ShadowViewGroup.
	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	// Also has no methods, so the framework's TabSpec code runs for every call.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Null until openMall runs; savedAddress, inCart and every assertion on cart, orders, coupons
	// or balance read this account, so they must come after openMall.
	private MallStore.Account account;

	/** Launch, log a new phone in, tap 商城: the auto-login opens the mall. */
	private ShoppingHomeActivity openMall() throws Exception {
		// Must come before the field resets below and before any screen opens, since the launch
		// that follows depends on the state it sets up.
		AppDriver.prepare();
		// Constants keeps order and switch choices in static fields, which outlive a single test,
		// so each test restores the same starting values before the mall reads them.
		Constants.orderChoseVoluter = "";
		Constants.orderChoseVoluterJson = "";
		Constants.orderFlag = "0";
		Constants.isSwitch = "0";
		// A new phone per test gives each test its own backend user, so carts, orders, coupons and
		// the couponsShown flag never carry over between tests.
		String phone = AppDriver.newPhone();
		final MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		// Clears whatever login and launch have started, so the peek below sees only the activity
		// the 商城 tap starts.
		drain(main);
		main.findViewById(R.id.btn_tgmall).performClick();
		AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ShoppingHomeActivity home = AppDriver.next(main, ShoppingHomeActivity.class);
		// The activity can exist before its home tab's fragment is attached, so waiting for
		// layoutSearch keeps the first find from failing.
		AppDriver.waitFor(() -> home.findViewById(R.id.layoutSearch) != null); // the home tab's fragment
		// Looks the account up by the user's cloudUid rather than by phone, because the mall store
		// is keyed by that id.
		account = Backend.state().mall.account(Backend.state().userByPhone(phone).cloudUid);
		return home;
	}

	/** Forgets what the activity has started so far (already followed, or not part of the job). */
	private static void drain(Activity a) {
		// getNextStartedActivity removes the intent it returns, so the loop stops only once the
		// queue is empty; a later AppDriver.next or peek then sees just the newer starts.
		while (shadowOf(a).getNextStartedActivity() != null) {
			continue;
		}
	}

	/** The showing dialog that holds this view, or null. */
	private static Dialog dialogWith(int id) {
		// A dialog that was shown and later dismissed may still be listed, so isShowing filters it
		// out; the first showing dialog that holds the id wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	/** Taps the nearest clickable view holding this exact text. */
	private static void tap(View root, String text) {
		// Finds the first visible TextView with the text, then climbs its ancestors to the nearest
		// one with a click listener, e.g. the row around a label, and clicks that one.
		View v = find(root, text);
		assertNotNull("no view shows " + text, v);
		// The view must lie under a clickable ancestor; the climb casts each parent to View, so it
		// cannot go past the top of the view tree.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// Idles after the click so handlers posted by it have run before the caller asserts.
		AppDriver.idle();
	}

	// Depth-first search in child order that returns the first exact match of the whole text; a
	// view that is INVISIBLE or GONE hides its whole subtree, so hidden rows and tabs are never
	// matched.
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// Fills the search box and fires the keyboard's search action, which is what starts the query;
	// setting the text alone does not.
	private static void search(SearchActivity search, String keyword) {
		EditText et = (EditText) search.findViewById(R.id.etSearch);
		et.setText(keyword);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Taps the view with this id in the list row that shows this text. */
	private static void tapInRow(View root, String text, int id) {
		View v = find(root, text);
		assertNotNull("no view shows " + text, v);
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		v.findViewById(id).performClick();
		AppDriver.idle();
	}

	/** Puts goods into the user's cart as ProductDetailsActivity does (that job has its own test). */
	private void inCart(String goodsId, String ssdIds, int num, String delivery) throws Exception {
		synchronized (Backend.state()) {
			Backend.state().mall.addToCart(account, goodsId, ssdIds, num, delivery);
		}
	}

	// Switches to tab index 2, the one these tests read the cart from, and returns the decor view
	// for find, tap and tapInRow to search from.
	private static View cartTab(ShoppingHomeActivity home) {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AppDriver.idle();
		return home.getWindow().getDecorView();
	}

	private static void waitForText(final Activity a, final String text) throws Exception {
		// Polls until any visible text in the activity's window equals the given text exactly.
		AppDriver.waitFor(() -> AppDriver.texts(a.getWindow().getDecorView()).contains(text));
	}

	@Test
	public void homeShowsRegionShopsGoodsAndFirstCoupons() throws Exception {
		final ShoppingHomeActivity home = openMall();
		// The shop name arrives asynchronously, so the test waits for it before reading the other
		// home fields.
		AppDriver.waitFor(() -> text(home, R.id.tvStar2).length() > 0);
		waitForText(home, "智利车厘子");
		assertEquals("选择城市", text(home, R.id.cityName)); // located in 深圳, no city chosen yet
		assertEquals("鲜果坊", text(home, R.id.tvStar2));
		// Only the total part of the shop counter is checked: "/2" means the region's shop list
		// holds two entries.
		assertEquals("/2", text(home, R.id.tvTotalNum));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutLTV).getVisibility());
		// the first view offers the new-user coupons; closing the pop-up marks them seen
		AppDriver.waitFor(() -> dialogWith(R.id.layoutRetract) != null);
		Dialog coupons = dialogWith(R.id.layoutRetract);
		coupons.findViewById(R.id.layoutRetract).performClick();
		AppDriver.idle();
		assertTrue(AppDriver.texts(coupons.getWindow().getDecorView()).contains("满30.00元可用"));
		coupons.findViewById(R.id.layoutClose).performClick();
		// Closing only starts an update to the store, so the flag is polled rather than read once.
		AppDriver.waitFor(() -> account.couponsShown);

		home.findViewById(R.id.layoutStarShop).performClick();
		waitForText(AppDriver.next(home, StartShopActivity.class), "水果 鲜榨果汁");
		home.findViewById(R.id.imgStar).performClick();
		CarefullyProdectActivity shop = AppDriver.next(home, CarefullyProdectActivity.class);
		waitForText(shop, "鲜榨橙汁");
		assertFalse(AppDriver.texts(shop.getWindow().getDecorView()).contains("原味薯片"));
		home.findViewById(R.id.layoutTuiJian).performClick();
		waitForText(AppDriver.next(home, MoreShopListActivity.class), "柠檬茶");
		home.findViewById(R.id.layoutNebirSmallShop).performClick();
		waitForText(AppDriver.next(home, NebirShopActivity.class), "好味零食铺");

		// another city: no shop of the mall there
		home.findViewById(R.id.layoutTitle).performClick();
		// Takes the intent the title tap started for a result, builds the city picker from it, and
		// hands its result intent back to home with RESULT_OK.
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		CitySearchChangeActivity cities = Robolectric.buildActivity(CitySearchChangeActivity.class, asked.intent).setup().get();
		final android.widget.ListView list = (android.widget.ListView) cities.findViewById(R.id.lvCity);
		AppDriver.waitFor(() -> list.getAdapter().getCount() > 1);
		((TextView) cities.findViewById(R.id.etCitySearch)).setText("shang");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent result = shadowOf(cities).getResultIntent();
		assertEquals("310100", result.getBundleExtra("data").getString("SELECTED_CITY_ID"));
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, result);
		// The star shop block hides once the reload for the new city finishes, and only then is
		// the city name checked.
		AppDriver.waitFor(() -> home.findViewById(R.id.layoutStarShopAll).getVisibility() == View.GONE);
		assertEquals("上海市", text(home, R.id.cityName));

		// 精选
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		waitForText(home, "原味薯片");
	}
	@Test
	public void searchFindsGoodsAndShopsAndKeepsHistory() throws Exception {
		ShoppingHomeActivity home = openMall();
		home.findViewById(R.id.layoutSearch).performClick();
		SearchActivity search = AppDriver.next(home, SearchActivity.class);
		// The hot words are shared by the whole run, so the test waits only for a word it knows is
		// there.
		waitForText(search, "苹果"); // the hot words (the words searched by the tests in this JVM come first)
		// An empty keyword still runs a search and gets the empty-result toast.
		search(search, "");
		AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("没有搜索到商品"));
		// Searches w1 to w9; with 苹果 and 零食 after them, eleven keywords are entered, which pushes
		// w1 out of a ten-entry history.
		for (int i = 1; i <= 9; i++) {
			search(search, "w" + i);
		}
		search(search, "苹果");
		waitForText(search, "红富士苹果");
		assertFalse(AppDriver.texts(search.getWindow().getDecorView()).contains("原味薯片"));
		// After this tap the same box finds shops: 零食 returns 好味零食铺 and not 鲜果坊.
		search.findViewById(R.id.layoutRight).performClick();
		search(search, "零食");
		waitForText(search, "好味零食铺");
		assertFalse(AppDriver.texts(search.getWindow().getDecorView()).contains("鲜果坊"));

		home.findViewById(R.id.layoutSearch).performClick();
		SearchActivity again = AppDriver.next(home, SearchActivity.class);
		waitForText(again, "零食");
		// eleven keywords: the ten newest stay
		android.widget.Adapter history = ((android.widget.ListView) again.findViewById(R.id.searchRecordList)).getAdapter();
		// Newest first: 零食 at index 0, 苹果 at 1, w9 to w2 after them, so w2 is last at index 9.
		assertEquals(10, history.getCount());
		assertEquals("w2", history.getItem(9));
		// Tapping a history entry runs that search again, without typing.
		tap(again.getWindow().getDecorView(), "苹果");
		waitForText(again, "红富士苹果");
	}

	/**
	 * Adds a saved address of the user's (the address book is the 我的 tab's job): 张三's near shop 101,
	 * or 李四's in 福田, out of its town range; the first one saved is the default.
	 */
	private MallStore.Address savedAddress(boolean near) {
		// The id is "a" plus the list's size, so the first address saved is "a0" and the second
		// "a1".
		MallStore.Address ad = new MallStore.Address();
		ad.id = "a" + account.addresses.size();
		ad.consignee = near ? "张三" : "李四";
		ad.mobile = account.user.phone;
		ad.cityName = "深圳市";
		ad.address = near ? "科技园南路10号" : "深南大道2001号";
		ad.building = "2栋301";
		// 张三's point lies near the stubbed location used by the product test and inside town
		// range; 李四's lies east of it, in 福田, out of range.
		ad.lat = near ? 22.5410 : 22.5431;
		ad.lng = near ? 113.9350 : 114.0579;
		// Locks Backend.state() while the list changes, the same lock inCart takes.
		synchronized (Backend.state()) {
			account.addresses.add(ad);
		}
		return ad;
	}

	/** Taps the screen's address row and picks the saved address of this consignee. */
	private static void chooseAddress(Activity a, String name) throws Exception {
		a.findViewById(R.id.layoutChoseAddress).performClick();
		// Builds the address picker from the intent started for a result, taps the consignee's
		// row, then hands the picker's result intent to the calling screen.
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		ChoseAddressActivity chose = Robolectric.buildActivity(ChoseAddressActivity.class, asked.intent).setup().get();
		waitForText(chose, name);
		tap(chose.getWindow().getDecorView(), name);
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(chose).getResultIntent());
		// Clears the picker start and any others, so a later AppDriver.next on this screen sees
		// only what checkout starts.
		drain(a);
	}

	private static Dialog specDialog() throws Exception {
		// The spec sheet shows as a dialog after the tap; it is found by its layoutStandaradType
		// view.
		AppDriver.waitFor(() -> dialogWith(R.id.layoutStandaradType) != null);
		return dialogWith(R.id.layoutStandaradType);
	}

	@Test
	public void productSpecPriceCartAndBuyNowWithAddressAndCoupon() throws Exception {
		// Puts the device near 张三's saved address, so that address counts as in town for same-city
		// delivery.
		com.baidu.location.LocationClient.setStubLocation(22.5420, 113.9360, "深圳市", "科技园");
		ShoppingHomeActivity home = openMall();
		// 李四 is saved first and so becomes the default, which is why checkout is refused until 张三
		// is chosen.
		savedAddress(false);
		MallStore.Address address = savedAddress(true);
		waitForText(home, "鲜榨橙汁");
		tap(home.getWindow().getDecorView(), "鲜榨橙汁");
		final ProductDetailsActivity detail = AppDriver.next(home, ProductDetailsActivity.class);
		AppDriver.waitFor(() -> text(detail, R.id.tvYouHuiPrice).length() > 0);
		assertEquals("¥15.00", text(detail, R.id.tvYouHuiPrice));

		// the spec's price, then into the cart
		detail.findViewById(R.id.tvJoinCart).performClick();
		Dialog spec = specDialog();
		View view = spec.getWindow().getDecorView();
		tap(view, "大杯");
		tap(view, "加冰");
		final TextView price = (TextView) spec.findViewById(R.id.tvYPrivce);
		// Choosing 大杯 and 加冰 changes the sheet's price from the product's ¥15.00 to the spec price
		// ¥19.00.
		AppDriver.waitFor(() -> price.getText().toString().equals("¥19.00"));
		tap(view, "快递配送");
		spec.findViewById(R.id.tvJoinCar).performClick();
		AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("加入购物车成功"));
		assertEquals(1, account.cart.size());
		// The cart line keeps the two chosen spec ids joined by a comma.
		assertEquals("122,132", account.cart.get(0).sku.ssdIds);

		// buy two now, delivered in town
		detail.findViewById(R.id.tvBuyNow).performClick();
		spec = specDialog();
		view = spec.getWindow().getDecorView();
		tap(view, "大杯");
		tap(view, "加冰");
		// Raises the count from 1 to 2 before the delivery choice, so the order below is for two
		// cups.
		spec.findViewById(R.id.layout_add).performClick();
		tap(view, "同城配送");
		final TextView where = (TextView) spec.findViewById(R.id.tvCurrentCity);
		AppDriver.waitFor(() -> where.getText().toString().endsWith("支持同城配送"));
		spec.findViewById(R.id.enter).performClick();
		final BuyNowActivity buy = AppDriver.next(detail, BuyNowActivity.class);
		AppDriver.waitFor(() -> text(buy, R.id.tvGoodsName).equals("鲜榨橙汁"));
		// Two cups at ¥19.00 give ¥38.00; with ¥3.00 town delivery, ¥41.00 is due.
		assertEquals("¥38.00", text(buy, R.id.shopMoney));
		assertEquals("¥3.00", text(buy, R.id.tvYUnFei));
		assertEquals("¥41.00", text(buy, R.id.tvShouldTotalMoney));

		// settling the coupon picker with none chosen adds none: checkout below still goes through
		buy.findViewById(R.id.layoutCoupon).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult skip = shadowOf(buy).getNextStartedActivityForResult();
		ChoseCouponActivity none = Robolectric.buildActivity(ChoseCouponActivity.class, skip.intent).setup().get();
		waitForText(none, "5.00元优惠券");
		none.findViewById(R.id.tv_jiesuan).performClick();
		shadowOf(buy).receiveResult(skip.intent, Activity.RESULT_OK, shadowOf(none).getResultIntent());
		// Taken right after the result is handed back, this is the loading dialog of the reload,
		// and the total is read once it has closed.
		Dialog loading = ShadowDialog.getLatestDialog(); // the order info reloads
		AppDriver.waitFor(() -> !loading.isShowing());
		assertEquals("¥41.00", text(buy, R.id.tvShouldTotalMoney));

		buy.findViewById(R.id.layoutCoupon).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(buy).getNextStartedActivityForResult();
		ChoseCouponActivity coupons = Robolectric.buildActivity(ChoseCouponActivity.class, asked.intent).setup().get();
		waitForText(coupons, "5.00元优惠券");
		coupons.findViewById(R.id.layoutSelect).performClick();
		coupons.findViewById(R.id.tv_jiesuan).performClick();
		shadowOf(buy).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		// Choosing the ¥5.00 coupon takes ¥41.00 to ¥36.00.
		AppDriver.waitFor(() -> text(buy, R.id.tvShouldTotalMoney).equals("¥36.00"));

		// the default address is out of town: refused; with 张三's, Alipay answers unpaid and the order waits for payment
		buy.findViewById(R.id.layoutSelect1).performClick();
		buy.findViewById(R.id.tv_jiesuan).performClick();
		AppDriver.waitFor(() -> "收货地址不在同城配送范围内".equals(toast()));
		chooseAddress(buy, "张三");
		assertEquals("深圳市科技园南路10号2栋301", text(buy, R.id.tvAddress));
		buy.findViewById(R.id.tv_jiesuan).performClick();
		AppDriver.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
		assertEquals("0", AppDriver.next(buy, MyOrderActivity.class).getIntent().getStringExtra("type"));
		MallStore.Order order = account.orders.get(0);
		assertEquals(1, order.status);
		// Bill totals are kept in hundredths, so ¥36.00 is 3600.
		assertEquals(3600, order.bill.total());
		// The order keeps the saved address object that was chosen, not the default one.
		assertEquals(address, order.address);
		assertEquals(2, order.bill.coupon.status);
		assertEquals(8, order.bill.lines.get(0).sku.stock);
	}
	@Test
	public void cartListsChangesSelectsDeletesAndTotals() throws Exception {
		final ShoppingHomeActivity home = openMall();
		// Two apples at ¥23.90 and three teas, both in the cart before the cart tab first loads.
		inCart("1001", "112", 2, "1");
		inCart("2002", "", 3, "1");
		View cart = cartTab(home);
		waitForText(home, "柠檬茶");
		home.findViewById(R.id.layout_img_select_all).performClick();
		// Selecting all gives 2 × 23.90 = 47.80 for the apples plus 15.00 for the teas, ¥62.80.
		assertEquals("¥62.80", text(home, R.id.tv_total_sale));
		// another app sending the cart's action changes nothing
		home.sendBroadcast(new android.content.Intent("msgNotice").putExtra("type", "1").putExtra("position", "0"));
		AppDriver.idle();
		assertEquals("¥62.80", text(home, R.id.tv_total_sale));
		// paused and resumed under a screen that doesn't cover it: each tap still counts once
		AppDriver.pauseAndResume(home);

		// one more apple, saved when editing ends
		tap(cart, "编辑");
		tapInRow(cart, "¥23.90", R.id.layout_add);
		// One more apple adds 23.90: 62.80 + 23.90 = ¥86.70, shown before anything is saved.
		assertEquals("¥86.70", text(home, R.id.tv_total_sale));
		tap(cart, "完成");
		// The new count reaches the store only after 完成; the wait polls for it.
		AppDriver.waitFor(() -> account.cart.get(0).num == 3);
		// the list comes back from the stand-in with nothing selected
		AppDriver.waitFor(() -> "¥0.00".equals(text(home, R.id.tv_total_sale)));
		waitForText(home, "X3");

		// delete the tea
		tap(cart, "编辑");
		tapInRow(cart, "柠檬茶", R.id.layoutSelect);
		// In edit mode the checkout button turns into delete as soon as a row is selected.
		assertEquals("删除", text(home, R.id.tv_jiesuan));
		home.findViewById(R.id.tv_jiesuan).performClick();
		AppDriver.waitFor(() -> account.cart.size() == 1);
		assertEquals("1001", account.cart.get(0).sku.goodsId());

		// the apple's spec editor asked for, and the mall left before the goods come: no crash
		AppDriver.waitFor(() -> !AppDriver.texts(cart).contains("柠檬茶") && AppDriver.texts(cart).contains("红富士苹果"));
		tap(cart, "编辑");
		// Holding the Backend.state() lock across the tap and the destroy keeps any code that
		// takes the same lock waiting until the activity is gone.
		synchronized (Backend.state()) {
			tapInRow(cart, "¥23.90", R.id.layoutDelete);
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
		}
		// Gives the delayed reply time to arrive after the destroy and lets the looper run it; the
		// test passes if nothing throws.
		Thread.sleep(500);
		AppDriver.idle();
	}

	@Test
	public void checkoutWithAddressAndCouponLeavesOrdersAwaitingPaymentAfterWeChat() throws Exception {
		final ShoppingHomeActivity home = openMall();
		savedAddress(false);
		savedAddress(true);
		inCart("1001", "112", 2, "2");
		inCart("2002", "", 3, "1");
		cartTab(home);
		waitForText(home, "柠檬茶");
		home.findViewById(R.id.layout_img_select_all).performClick();
		// The cart tab and select-all may have started activities; clearing them lets
		// AppDriver.next find EnterOrderActivity.
		drain(home);
		home.findViewById(R.id.tv_jiesuan).performClick();
		final EnterOrderActivity enter = AppDriver.next(home, EnterOrderActivity.class);
		// The ¥62.80 of goods plus both shops' delivery gives ¥73.80, the first total, with the
		// default 李四 address shown.
		AppDriver.waitFor(() -> text(enter, R.id.tvTotalPrice).equals("¥73.80"));
		assertEquals("李四", text(enter, R.id.tvName));

		// the coupon for 鲜果坊 (goods 47.80 + in town 3.00)
		enter.findViewById(R.id.layoutCoupon).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(enter).getNextStartedActivityForResult();
		ChoseCouponActivity coupons = Robolectric.buildActivity(ChoseCouponActivity.class, asked.intent).setup().get();
		waitForText(coupons, "5.00元优惠券");
		coupons.findViewById(R.id.layoutSelect).performClick();
		coupons.findViewById(R.id.tv_jiesuan).performClick();
		shadowOf(enter).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		// The ¥5.00 coupon for 鲜果坊 brings ¥73.80 to ¥68.80.
		AppDriver.waitFor(() -> text(enter, R.id.tvTotalPrice).equals("¥68.80"));

		// the default address is out of town: refused; with 张三's, WeChat answers cancelled and both shops' orders wait for payment
		enter.findViewById(R.id.layoutSelect).performClick();
		enter.findViewById(R.id.tv_jiesuan).performClick();
		AppDriver.waitFor(() -> "收货地址不在同城配送范围内".equals(toast()));
		chooseAddress(enter, "张三");
		enter.findViewById(R.id.tv_jiesuan).performClick();
		AppDriver.waitFor(() -> shadowOf(enter).peekNextStartedActivity() != null);
		// Checkout opens the WeChat pay screen first, and its answer then opens the order list.
		WXPayEntryActivity wx = AppDriver.next(enter, WXPayEntryActivity.class);
		MyOrderActivity orders = AppDriver.next(wx, MyOrderActivity.class);
		assertEquals("1", orders.getIntent().getStringExtra("type"));
		waitForText(orders, "好味零食铺");
		assertEquals(2, account.orders.size());
		assertEquals(1, account.orders.get(0).status);
		assertEquals(1, account.orders.get(1).status);
		// One order per shop: 鲜果坊's 50.80 less the coupon is 4580, the other is 2300, together
		// 6880, i.e. ¥68.80.
		assertEquals(4580 + 2300, account.orders.get(0).bill.total() + account.orders.get(1).bill.total());
		// Checking out removes both lines from the cart, even though the orders are still unpaid.
		assertTrue(account.cart.isEmpty());
	}

	@Test
	public void emptyCartAndSoldOutSpecAreRefused() throws Exception {
		final ShoppingHomeActivity home = openMall();
		cartTab(home);
		AppDriver.waitFor(() -> home.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.tv_jiesuan).performClick();
		// The empty-cart refusal shows its toast at once, without a wait.
		assertEquals("请选择您要购买的商品", toast());

		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		waitForText(home, "智利车厘子");
		// Clears the tab switch starts, so next() opens the product tapped below.
		drain(home);
		tap(home.getWindow().getDecorView(), "智利车厘子");
		final ProductDetailsActivity detail = AppDriver.next(home, ProductDetailsActivity.class);
		AppDriver.waitFor(() -> text(detail, R.id.tvYouHuiPrice).length() > 0);
		detail.findViewById(R.id.tvJoinCart).performClick();
		Dialog spec = specDialog();
		tap(spec.getWindow().getDecorView(), "500克");
		tap(spec.getWindow().getDecorView(), "快递配送");
		spec.findViewById(R.id.tvJoinCar).performClick();
		// The 500克 spec cannot cover the count, so the refusal names the goods and spec and the
		// cart stays empty.
		AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null && toast().endsWith("库存不足"));
		assertEquals("智利车厘子(500克)库存不足", toast());
		assertTrue(account.cart.isEmpty());
	}

	@Test
	public void goodsWithoutSpecsGoInTheCartAndBuyNowCountWaitsForAnAddress() throws Exception {
		ShoppingHomeActivity home = openMall();
		home.findViewById(R.id.layoutSearch).performClick();
		SearchActivity search = AppDriver.next(home, SearchActivity.class);
		search(search, "香蕉");
		waitForText(search, "海南香蕉");
		tap(search.getWindow().getDecorView(), "海南香蕉");
		final ProductDetailsActivity detail = AppDriver.next(search, ProductDetailsActivity.class);
		AppDriver.waitFor(() -> text(detail, R.id.tvYouHuiPrice).length() > 0);
		detail.findViewById(R.id.tvJoinCart).performClick();
		Dialog spec = specDialog();
		// Goods without specs only need a delivery choice before they go in the cart.
		tap(spec.getWindow().getDecorView(), "快递配送");
		spec.findViewById(R.id.tvJoinCar).performClick();
		AppDriver.waitFor(() -> "加入购物车成功".equals(toast()));
		assertEquals("1002", account.cart.get(0).sku.goodsId());

		// + before an address is chosen is refused: the order takes the number shown
		account.balance = 100000; // the balance covers the order, so it is offered and preselected
		detail.findViewById(R.id.tvBuyNow).performClick();
		spec = specDialog();
		tap(spec.getWindow().getDecorView(), "快递配送");
		spec.findViewById(R.id.enter).performClick();
		final BuyNowActivity buy = AppDriver.next(detail, BuyNowActivity.class);
		AppDriver.waitFor(() -> text(buy, R.id.tvGoodsName).equals("海南香蕉"));
		// With no address chosen, + is refused and the count stays at 1.
		buy.findViewById(R.id.layout_add).performClick();
		AppDriver.waitFor(() -> "请先选择您的收货地址".equals(toast()));
		savedAddress(true);
		chooseAddress(buy, "张三");
		buy.findViewById(R.id.layoutSelect1).performClick();
		// a change of number keeps Alipay chosen over the balance
		buy.findViewById(R.id.layout_add).performClick();
		// One banana is ¥8.90; + makes ¥17.80 and − takes it back to ¥8.90, so the order is for
		// one.
		AppDriver.waitFor(() -> text(buy, R.id.shopMoney).equals("¥17.80"));
		buy.findViewById(R.id.layout_reduce).performClick();
		AppDriver.waitFor(() -> text(buy, R.id.shopMoney).equals("¥8.90"));
		buy.findViewById(R.id.tv_jiesuan).performClick();
		AppDriver.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null); // Alipay's unpaid answer is handled
		// Other activities may have started first, so the test waits for the order itself, not
		// just for any start.
		AppDriver.waitFor(() -> !account.orders.isEmpty()); // MainActivity's later permission request may have come first
		assertEquals("1", text(buy, R.id.tv_shop_num));
		assertEquals(1, account.orders.get(0).bill.lines.get(0).num);
		// The payment value is compared exactly as the store records it.
		assertEquals("5", account.orders.get(0).payment);
	}
}
