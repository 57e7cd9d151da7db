/*
 * Drives the app under Robolectric as a newly logged-in customer and checks each errand order kind
 * end to end: buy, delivery, queue, express, driver, home-service and shop orders, and paying them
 * by balance with coupons, WeChat and Alipay. Each test starts on the main screen left by setUp,
 * moves between screens by clicking views, and hands result intents back with receiveResult. It
 * then reads what Backend stored for this user's uid. The package-visible static helpers
 * pickAddress, started and offline take any screen, and started skips intents with no component.
 * Tests that place an order read orders().get(0), the order just made.
 */
package com.ixvario.jobs;

import static com.ixvario.AppDriver.text;
import static com.ixvario.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.alipay.sdk.app.PayTask;
import com.ixvario.bean.Address;
import com.ixvario.ui.activity.cash.MyCouponActivity;
import com.ixvario.ui.activity.cash.RepayResultActivity;
import android.support.v7.widget.RecyclerView;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.order.AllCityAddressDetailActivity;
import com.ixvario.ui.activity.order.LookForDriverActivity;
import com.ixvario.ui.activity.order.PlaceDriverOrderResultActivity;
import com.ixvario.ui.activity.order.PlaceExpressOrderResultActivity;
import com.ixvario.ui.activity.order.PlaceHomeServiceOrderResultActivity;
import com.ixvario.widget.ExpressCompanyDialog;
import com.ixvario.widget.HomeServiceDialog;
import com.ixvario.ui.activity.order.LookForExpressActivity;
import com.ixvario.ui.activity.order.LookForServiceActivity;
import com.ixvario.ui.activity.order.OrderFeeEstimateDetailActivity;
import com.ixvario.ui.activity.order.PaiDuiActivity;
import com.ixvario.ui.activity.order.PaiDuiOrderFeeActivity;
import com.ixvario.ui.activity.order.PlacePaiDuiOrderActivity;
import com.ixvario.ui.fragement.cash.CouponFragment;
import com.ixvario.view.TextArrawView;
import com.ixvario.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.StubWeChat;
import com.ixvario.ui.activity.order.OrderPayActivity;
import com.ixvario.ui.activity.order.PlaceOrderAddressDetailActivity;
import com.ixvario.ui.activity.order.PlaceBuyOrderActivity;
import com.ixvario.ui.activity.order.PlaceOrderGoodsInfoActivity;
import com.ixvario.ui.activity.order.ShoppingAddressActivity;
import com.ixvario.ui.activity.order.MallShopListActivity;
import com.ixvario.ui.activity.order.PlaceMallBuyOrderActivity;
import com.ixvario.ui.activity.order.ShopDetailActivity;
import com.ixvario.ui.activity.order.ShopGoodsDetailActivity;
import com.ixvario.ui.fragement.PlaceBuyOrderFragmentV27;
import com.ixvario.widget.BuyGoodsAttributeDialog;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.ErrandCoupon;
import backend.ErrandOrder;
import backend.User;
import kankan.wheel.widget.WheelView;

/** The jobs of placing and paying errand orders, from the app's start by a logged-in customer. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Phone of the account made in setUp; user() and orders() find this test's user and orders by
	 * it.
	 */
	private String phone;
	/**
	 * Main screen after login; started() with no argument and most first taps go through it.
	 */
	private MainActivity main;

	/**
	 * Runs before each test: a fresh launch, a new phone number from AppDriver and a login, so
	 * each test works under its own account.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.prepare();
		phone = AppDriver.newPhone();
		main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		Thread.sleep(300);
		AppDriver.idle();
		// Moves the clock 1.5 s, the same step the address screens here use for their location
		// fix; placeDelivery relies on the main screen's located sender.
		AppDriver.advance(1500);
	}

	private User user() {
		// Looked up again on every call; tests change balance and coupons on the returned object,
		// and the pay screen's results are read back from it.
		return Backend.state().userByPhone(phone);
	}

	private List<ErrandOrder> orders() {
		// Filters every errand order in the backend state by this user's uid, in the map's
		// iteration order; tests that make one order read index 0.
		List<ErrandOrder> out = new ArrayList<>();
		for (ErrandOrder o : Backend.state().errandOrders.values()) {
			// user() is looked up again for each order, so the uid compared is always the current
			// user's.
			if (o.uid.equals(user().uid)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Picks the suggestion named {@code place} for what is typed, then fills the house number and phone, and confirms. */
	static Intent pickAddress(final Activity a, final String place, String number, String tel)
			throws Exception {
		AppDriver.advance(1500); // the screen's own location fix
		// The order below matters: suggestions come only after text is typed, and the click
		// handler needs a position that exists.
		final EditText input = (EditText) a.findViewById(R.id.et_address_input);
		input.requestFocus();
		input.setText(place);
		// Suggestions arrive asynchronously; until one whose PoiInfo name equals place is in the
		// adapter, position gives -1 and a click would pick nothing.
		AppDriver.waitFor(() -> position(input, place) >= 0);
		((AdapterView.OnItemClickListener) ((android.widget.AutoCompleteTextView) input).getOnItemClickListener())
				.onItemClick(null, null, position(input, place), 0);
		((EditText) a.findViewById(R.id.et_address_number)).setText(number);
		// A null tel leaves the phone field as the screen filled it.
		if (tel != null) {
			((EditText) a.findViewById(R.id.cet_phone)).setText(tel);
		}
		// Confirming must finish the screen; its result intent is what callers feed back to the
		// opening screen through receiveResult.
		a.findViewById(R.id.btn_confirm).performClick();
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultIntent();
	}

	private static int position(EditText input, String place) {
		// Linear search of the autocomplete's current suggestions, casting each item to PoiInfo
		// and comparing its name exactly; an empty adapter or no match gives -1.
		ListAdapter adapter = ((android.widget.AutoCompleteTextView) input).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (place.equals(((PoiInfo) adapter.getItem(i)).name)) {
				return i;
			}
		}
		return -1;
	}

	/** Drags the map by hand; the screen then takes its centre as the address point. */
	private static void drag(View map) {
		// A down at (300,300), a move to (380,360) 50 ms later and an up at 100 ms: an 80 by 60
		// pixel drag, not a tap in place.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 380, 360, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 380, 360, 0));
		// Runs the work the drag posted, so callers can wait on the address it looks up.
		AppDriver.idle();
	}

	/** The next screen {@code from} started, past the permission requests MainActivity makes on resume. */
	static Intent started(android.content.ContextWrapper from) {
		// Peeks instead of popping, so the same intent is still queued for AppDriver.next or
		// getNextStartedActivity afterwards.
		Intent i = shadowOf(from).peekNextStartedActivity();
		// Intents with no component, such as the permission requests, are popped and skipped; null
		// comes back when the queue holds no screen launch.
		while (i != null && i.getComponent() == null) {
			shadowOf(from).getNextStartedActivity();
			i = shadowOf(from).peekNextStartedActivity();
		}
		return i;
	}

	private Intent started() {
		// The same lookup for the main screen.
		return started(main);
	}

	/** Takes the device off the network (the app's requests then fail at once); returns what puts it back on. */
	static Runnable offline() {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active NetworkInfo is kept before it is cleared, so the returned runnable puts back
		// that very object and later requests go through again.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		return () -> shadowOf(net).setActiveNetworkInfo(online);
	}

	/** Sets the receiver as PlaceOrderAddressDetailActivity returns it. */
	private void receiver(String addr, double lat, double lng) {
		// Taps the receiver row but answers with a hand-built Address instead of driving the
		// address screen.
		main.findViewById(R.id.oaiv_receiver).findViewById(R.id.rl_address).performClick();
		Intent toAddress = started();
		// Pops the intent started() only peeked; left queued, later started() calls would keep
		// returning this address screen.
		shadowOf(main).getNextStartedActivity();
		Address a = new Address();
		// The addr text keeps the place|number form that the address screen's results carry.
		a.addr = addr;
		a.phone = "13800000002";
		a.name = "王五";
		a.lat = lat;
		a.lng = lng;
		// Returned as the extra order_address with RESULT_OK, the form the main screen reads the
		// address result in.
		shadowOf(main).receiveResult(toAddress, Activity.RESULT_OK, new Intent().putExtra("order_address", a));
	}

	/** A delivery order from the located sender to 世界之窗 with the default goods, up to its pay screen. */
	private OrderPayActivity placeDelivery() throws Exception {
		// The receiver near the located sender; the tests reading this order expect a fee of
		// 22.00元.
		receiver("世界之窗|1号", 22.5405, 113.9792);
		final TextView fee = (TextView) main.findViewById(R.id.tv_order_fee);
		// Submitting only after the fee shows, so the order is created from a finished quote.
		AppDriver.waitFor(() -> fee.getText().length() > 0);
		main.findViewById(R.id.btn_submit).performClick();
		// Order creation goes through a request; the pay screen starts after its reply, hence the
		// wait.
		AppDriver.waitFor(() -> started() != null);
		final OrderPayActivity pay = AppDriver.next(main, OrderPayActivity.class);
		// The balance total filling in marks the pay screen's own load as done, so callers can
		// choose a way to pay at once.
		AppDriver.waitFor(() -> ((TextView) pay.findViewById(R.id.tv_yue_total)).getText().length() > 0);
		return pay;
	}

	@Test
	public void buyOrderByKeyboardIsQuotedCreatedAndOpensPay() throws Exception {
		// The buy tab, then the keyboard icon, opens the form for goods typed by hand.
		main.findViewById(R.id.btn_place_order_buy).performClick();
		AppDriver.idle();
		main.findViewById(R.id.iv_keyboard_input_goods).performClick();
		final PlaceBuyOrderActivity buy = AppDriver.next(main, PlaceBuyOrderActivity.class);
		((EditText) buy.findViewById(R.id.et_goods_name)).setText("豆浆两杯");
		// The shop address: pickAddress drives ShoppingAddressActivity and its result is handed
		// back to the buy form.
		buy.findViewById(R.id.tv_sender_address).performClick();
		Intent toShop = started(buy);
		ShoppingAddressActivity shop = AppDriver.next(buy, ShoppingAddressActivity.class);
		// No house number and no phone are given, so the stored sender address ends in a bare bar,
		// as asserted below.
		shadowOf(buy).receiveResult(toShop, Activity.RESULT_OK, pickAddress(shop, "华强北步行街", "", null));
		assertEquals("福田区华强北路1008号", text(buy, R.id.tv_sender_address)); // the first suggestion gives its address

		// The receiver goes through the full address screen, with number 3楼 and a phone, unlike
		// the shop address.
		buy.findViewById(R.id.oaiv_receiver).findViewById(R.id.rl_address).performClick();
		Intent toReceiver = started(buy);
		PlaceOrderAddressDetailActivity receiver = AppDriver.next(buy, PlaceOrderAddressDetailActivity.class);
		shadowOf(buy).receiveResult(toReceiver, Activity.RESULT_OK,
				pickAddress(receiver, "深圳市民中心", "3楼", "13800000003"));
		final TextView fee = (TextView) buy.findViewById(R.id.tv_order_fee);
		AppDriver.waitFor(() -> fee.getText().toString().equals("¥8.00")); // 2.2 km: 起步价 8.00

		// Submitting stores the order and opens its pay screen.
		buy.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started(buy) != null);
		OrderPayActivity pay = AppDriver.next(buy, OrderPayActivity.class);
		// The only order of this test's user.
		ErrandOrder order = orders().get(0);
		assertEquals(ErrandOrder.BUY, order.kind);
		// Amounts are stored in cents: the ¥8.00 quote is 800.
		assertEquals(800, order.amount);
		assertEquals("豆浆两杯", order.str("item_name"));
		// Addresses are stored as place and number joined by |; the empty number leaves the
		// trailing bar.
		assertEquals("福田区华强北路1008号|", order.str("sender_address"));
		assertEquals("深圳市民中心|3楼", order.str("receiver_address"));
		// The pay screen names the order just stored.
		assertEquals("订单号：" + order.id, text(pay, R.id.tv_order_pay_info));
	}

	@Test
	public void bangBanPickerListsServicesAndOpensEach() throws Exception {
		main.findViewById(R.id.btn_bang_ban).performClick();
		AppDriver.idle();
		final RecyclerView recommend = (RecyclerView) main.findViewById(R.id.rv_recommend_bangban);
		// The recommended list fills asynchronously; its four entries match the screens array
		// below one to one.
		AppDriver.waitFor(() -> recommend.getAdapter().getItemCount() == 4);
		RecyclerView common = (RecyclerView) main.findViewById(R.id.rv_common_bangban);
		assertEquals(3, common.getAdapter().getItemCount());
		Class<?>[] screens = {PaiDuiActivity.class, LookForExpressActivity.class, LookForDriverActivity.class,
				LookForServiceActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// Measured and laid out by hand before every tap, at 2000 by 400 px, so the recycler
			// has bound view holders; with none, findViewHolderForAdapterPosition returns null.
			recommend.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			recommend.layout(0, 0, 2000, 400);
			recommend.findViewHolderForAdapterPosition(i).itemView.performClick();
			// Compared by class name, since the screen is only started, not built.
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
			// Pops the launch just checked so the next round's started() sees the next one.
			shadowOf(main).getNextStartedActivity();
		}
	}

	@Test
	public void deliveryFormRefusalsAndPlaceAgain() throws Exception {
		// With no receiver yet, submitting is refused by a toast.
		main.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入收件人电话", toast());
		// This receiver lies beyond the 50 km the toast below names, so the quote is refused.
		receiver("广州塔|1号", 23.1064, 113.3245);
		// The refusal comes from the quote's reply, so the toast is awaited rather than read at
		// once.
		AppDriver.waitFor(() -> toast().startsWith("距离超出"));
		assertEquals("距离超出50公里，暂不能配送", toast());

		// A valid order up to its pay screen; its id feeds the place-again broadcast.
		placeDelivery();
		ErrandOrder order = orders().get(0);
		final TextView fee = (TextView) main.findViewById(R.id.tv_order_fee);
		// Cleared so the wait below sees the fee written by the broadcast's reload, not the one
		// already shown.
		fee.setText("");
		// The place-again broadcast with an order id refills the form from that order: the same
		// receiver and again 22.00元.
		main.sendBroadcast(new Intent("com.ixvario.placeorderagain").putExtra("orderid", order.id));
		AppDriver.waitFor(() -> fee.getText().length() > 0);
		assertEquals("22.00元", fee.getText().toString());
		assertTrue(AppDriver.texts(main.findViewById(R.id.oaiv_receiver)).contains("世界之窗"));

		// a main screen listens once while it lives, stopped or not, and not after
		Intent again = new Intent("com.ixvario.placeorderagain");
		// Receivers already registered for this action, the test's own main screen among them.
		int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(again).size();
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
		// A full stop and restart must not register the second screen a second time.
		other.pause().stop().start().resume();
		assertEquals(listening + 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(again).size());
		// Destroying it unregisters, bringing the count back.
		other.pause().stop().destroy();
		assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(again).size());
	}

	@Test
	public void payByBalanceWithCouponMarksOrderPaid() throws Exception {
		User u = user();
		// Balance in cents: 50.00.
		u.balance = 5000;
		// Three errand coupons worth 10.00, 2.50 and 8.50, each with a last argument one day ahead
		// in epoch seconds.
		u.coupons.add(new ErrandCoupon("1", "C100", 1000, ErrandCoupon.ERRAND, 0, System.currentTimeMillis() / 1000 + 86400));
		u.coupons.add(new ErrandCoupon("2", "C250", 250, ErrandCoupon.ERRAND, 0, System.currentTimeMillis() / 1000 + 86400));
		u.coupons.add(new ErrandCoupon("3", "C850", 850, ErrandCoupon.ERRAND, 0, System.currentTimeMillis() / 1000 + 86400));
		final OrderPayActivity pay = placeDelivery();
		assertEquals("本单可用11.00元", text(pay, R.id.tv_canuse_coupon)); // half the order

		Runnable online = offline(); // the coupon list can't come
		pay.findViewById(R.id.rl_coupon).performClick();
		MyCouponActivity noList = AppDriver.next(pay, MyCouponActivity.class);
		// The list never loaded, so 确定 must not finish the screen with an empty choice.
		noList.findViewById(R.id.tv_title_right).performClick(); // 确定 with no list: ignored
		assertTrue(!noList.isFinishing());
		// Back out, then restore the network so the second visit can load its coupons.
		noList.findViewById(R.id.iv_title_left).performClick();
		online.run();

		pay.findViewById(R.id.rl_coupon).performClick();
		// Kept to pass the coupon screen's result back to the pay screen.
		Intent toCoupons = started(pay);
		final MyCouponActivity coupons = AppDriver.next(pay, MyCouponActivity.class);
		// The fragment list is empty until the screen attaches it, and its coupons come by
		// request; both are awaited before the list is read.
		AppDriver.waitFor(() -> coupons.getSupportFragmentManager().getFragments().size() > 0
				&& ((CouponFragment) coupons.getSupportFragmentManager().getFragments().get(0)).getCoupon().size() == 3);
		android.widget.ListView list = (android.widget.ListView) coupons.findViewById(R.id.lv_listview);
		String money = "";
		for (int i = 0; i < 3; i++) {
			// Row views are built from the adapter past the header rows, since list positions
			// count headers first.
			money += text(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list), R.id.tv_coupon_money) + " ";
		}
		assertEquals("10 2.5 8.5 ", money);
		// Taps 2.50, 8.50, then 10.00: the first two reach 11.00, the limit shown above, so the
		// 10.00 is refused.
		for (int i : new int[]{1, 2, 0}) {
			list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
		}
		assertEquals("本单优惠金额己达上限", toast()); // 2.50 + 8.50 reach the limit
		// The second taps take 2.50 and 8.50 off, and 10.00, refused before, now fits under the
		// limit, as couponPaid 1000 below shows.
		for (int i : new int[]{1, 2, 0}) { // 10.00 alone
			list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
		}
		// 确定 sets the chosen coupon as the screen's result, which is handed back to pay.
		coupons.findViewById(R.id.tv_title_right).performClick();
		shadowOf(pay).receiveResult(toCoupons, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		// 22.00 less the 10.00 coupon leaves 12.00 to pay.
		assertEquals("¥12.00", ((TextArrawView) pay.findViewById(R.id.tav_shifujine)).getRightText());

		// With the balance default, paying needs no outside app and ends on the result screen.
		pay.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started(pay) != null);
		RepayResultActivity result = AppDriver.next(pay, RepayResultActivity.class);
		ErrandOrder order = orders().get(0);
		// A paid order waits for a response.
		assertEquals(ErrandOrder.NEED_RESPONSE, order.status);
		// Balance 1200 and coupon 1000 add up to the 2200 order; 5000 − 1200 leaves the 3800
		// below.
		assertEquals(1200, order.balancePaid);
		assertEquals(1000, order.couponPaid);
		assertEquals(3800, u.balance);
		// The 10.00 coupon was added first, so index 0 is the one tied to this order.
		assertEquals(order.id, u.coupons.get(0).usedOrder);
		assertTrue(text(result, R.id.tv_repay_info).contains("支付成功"));
	}

	@Test
	public void weChatAndAlipayAnswerUnpaid() throws Exception {
		// Clears what the WeChat stub recorded in earlier tests and reports WeChat as installed,
		// so choosing it goes on to WXPayEntryActivity.
		StubWeChat.reset();
		StubWeChat.setAppInstalled(true);
		final OrderPayActivity pay = placeDelivery();
		pay.findViewById(R.id.rl_repay_wechat).performClick();
		pay.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started(pay) != null);
		final WXPayEntryActivity wx = AppDriver.next(pay, WXPayEntryActivity.class);
		// A pay request reached the stub.
		assertNotNull(StubWeChat.lastPayReq());
		// The WeChat entry screen then opens the result screen, which reports failure.
		AppDriver.waitFor(() -> started(wx) != null);
		RepayResultActivity failed = AppDriver.next(wx, RepayResultActivity.class);
		assertTrue(text(failed, R.id.tv_repay_info).contains("支付失败"));

		failed.findViewById(R.id.btn_left).performClick(); // 重新支付
		final OrderPayActivity again = AppDriver.next(failed, OrderPayActivity.class);
		AppDriver.waitFor(() -> ((TextView) again.findViewById(R.id.tv_yue_total)).getText().length() > 0);
		// Checking the box, not the row, must also select WeChat.
		again.findViewById(R.id.cb_repay_wechat_check).performClick(); // the box itself
		assertTrue(((CheckBox) again.findViewById(R.id.cb_repay_wechat_check)).isChecked());
		// Tapping the Alipay row afterwards moves the choice; the order goes to Alipay, as
		// lastOrderInfo shows below.
		again.findViewById(R.id.rl_repay_alipay).performClick();
		Thread.sleep(900); // the pay button ignores a second tap within 0.8 s
		again.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started(again) != null);
		RepayResultActivity failedToo = AppDriver.next(again, RepayResultActivity.class);
		assertTrue(text(failedToo, R.id.tv_repay_info).contains("支付失败"));
		// Alipay got the full 22.00, with no coupon taken.
		assertTrue(PayTask.lastOrderInfo().contains("total_fee=\"22.00\""));
		// Neither failure paid the order or touched the balance of zero.
		assertEquals(ErrandOrder.NEED_PAY, orders().get(0).status);
		assertEquals(0, user().balance);
	}

	@Test
	public void deliveryOrderIsQuotedCreatedAndOpensPay() throws Exception {
		// The receiver row, tapped three times below for three address screens.
		View receiverRow = main.findViewById(R.id.oaiv_receiver).findViewById(R.id.rl_address);
		// a city the map can't find, then a drag: the dragged point is taken
		String city = com.ixvario.utils.PreferencesUtils.getString(main, "DefaultCity", "");
		// The unknown city is set only while the address screen starts, then put back so later
		// quotes use the real city.
		com.ixvario.utils.PreferencesUtils.putString(main, "DefaultCity", "无此城");
		receiverRow.performClick();
		// Called only to pop intents with no component; the address screen's launch stays queued
		// for AppDriver.next.
		started();
		PlaceOrderAddressDetailActivity unknown = AppDriver.next(main, PlaceOrderAddressDetailActivity.class);
		com.ixvario.utils.PreferencesUtils.putString(main, "DefaultCity", city);
		// Lets the screen's location fix pass before the drag.
		AppDriver.advance(1500);
		drag(unknown.findViewById(R.id.baidu_mapview));
		final EditText unknownInput = (EditText) unknown.findViewById(R.id.et_address_input);
		// The dragged point's address fills the input, though the city could not be found.
		AppDriver.waitFor(() -> unknownInput.getText().length() > 0);

		receiverRow.performClick();
		Intent toAddress = started();
		PlaceOrderAddressDetailActivity address = AppDriver.next(main, PlaceOrderAddressDetailActivity.class);
		// The real pick: 世界之窗, 8楼 and a phone, handed back to the main screen.
		Intent picked = pickAddress(address, "世界之窗", "8楼", "13800000001");
		shadowOf(main).receiveResult(toAddress, Activity.RESULT_OK, picked);
		final TextView fee = (TextView) main.findViewById(R.id.tv_order_fee);
		AppDriver.waitFor(() -> fee.getText().toString().equals("22.00元")); // each quote in before the next change: replies may cross

		// the address field focused twice, then the map dragged: the dragged point is confirmed
		receiverRow.performClick();
		// Again only to skip intents with no component.
		started();
		PlaceOrderAddressDetailActivity dragged = AppDriver.next(main, PlaceOrderAddressDetailActivity.class);
		AppDriver.advance(1500);
		final EditText input = (EditText) dragged.findViewById(R.id.et_address_input);
		for (int i = 0; i < 2; i++) {
			input.requestFocus();
			dragged.findViewById(R.id.cet_phone).requestFocus();
		}
		AppDriver.idle();
		drag(dragged.findViewById(R.id.baidu_mapview));
		// The input leaves the earlier pick once the dragged point's address arrives.
		AppDriver.waitFor(() -> !"世界之窗".equals(input.getText().toString()));
		dragged.findViewById(R.id.btn_confirm).performClick();
		// Confirm is accepted, but its result is not handed back, so the form keeps 世界之窗|8楼, as
		// the asserts at the end show.
		assertTrue(dragged.isFinishing());

		main.findViewById(R.id.ll_set_goods_info).performClick();
		Intent toGoods = started();
		final PlaceOrderGoodsInfoActivity goods = AppDriver.next(main, PlaceOrderGoodsInfoActivity.class);
		final android.widget.GridView grid = (android.widget.GridView) goods.findViewById(R.id.gv_goods_item);
		// The goods grid fills by request; item 1 is chosen once it is there.
		AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 1, 0); // 食品
		// Declared value 12.50 yuan, stored below as 1250 cents in insure_value.
		goods.findViewById(R.id.tav_goods_insurance).performClick();
		Dialog insurance = ShadowDialog.getLatestDialog();
		((EditText) insurance.findViewById(R.id.et_saveprice_price)).setText("12.5");
		insurance.findViewById(R.id.btn_confirm).performClick();
		goods.findViewById(R.id.tv_confirm).performClick();
		// The goods screen's result goes back to the main form, which quotes again.
		shadowOf(main).receiveResult(toGoods, Activity.RESULT_OK, shadowOf(goods).getResultIntent());
		// 12.50 x 1% is 0.125, shown as 0.13 on top of 22.00.
		AppDriver.waitFor(() -> fee.getText().toString().equals("22.13元"));

		main.findViewById(R.id.ll_take_date).performClick();
		// 立即 in the time dialog sets an immediate pickup.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_now).performClick();
		assertEquals("立即", text(main, R.id.tv_take_date));
		// Tip wheel item 5 is the 5.00 tip in the fee below.
		main.findViewById(R.id.ll_set_tip_fee).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		((WheelView) tip.findViewById(R.id.wv_tipfee_list)).setCurrentItem(5);
		tip.findViewById(R.id.btn_confirm).performClick();
		// The remark is stored as content.
		main.findViewById(R.id.ll_set_remark).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.et_remark)).setText("轻拿轻放");
		remark.findViewById(R.id.btn_confirm).performClick();

		// 22.13 plus the 5.00 tip.
		AppDriver.waitFor(() -> fee.getText().toString().equals("27.13元"));
		// 8.1 km: 起步费 10.00 + 里程费 6 km x 2.00 + 小费 5.00 + 保价 12.50 x 1%
		main.findViewById(R.id.ll_price_clickable).performClick();
		OrderFeeEstimateDetailActivity detail = AppDriver.next(main, OrderFeeEstimateDetailActivity.class);
		AppDriver.idle();
		// All text under the detail screen's decor view, joined so each label sits on the line
		// before its amount; the assertion prints it on failure.
		String shown = AppDriver.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("起步费\n10.00元") && shown.contains("里程费\n12.00元") && shown.contains("小费\n5.00元"));

		main.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started() != null);
		OrderPayActivity pay = AppDriver.next(main, OrderPayActivity.class);
		ErrandOrder order = orders().get(0);
		assertEquals(ErrandOrder.NEED_PAY, order.status);
		// 27.13 yuan in cents.
		assertEquals(2713, order.amount);
		assertEquals("1250", order.str("insure_value"));
		assertEquals("世界之窗|8楼", order.str("receiver_address"));
		assertEquals("13800000001", order.str("receiver_telephone"));
		// The sender phone is the logged-in user's.
		assertEquals(phone, order.str("sender_telephone"));
		assertEquals("食品", order.str("item_name"));
		assertEquals("轻拿轻放", order.str("content"));
		assertEquals("订单号：" + order.id, text(pay, R.id.tv_order_pay_info));
	}

	// ---- BangBan services ----

	private static void tapItem(RecyclerView list, int position) {
		// Measures and lays out 2000 by 2000 px so every item has a view holder before it is
		// clicked; without layout the lookup gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 2000, 2000);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** BangBan tab, then the recommended service at {@code position} opens its screen. */
	private <T extends Activity> T openService(int position, Class<T> screen) throws Exception {
		// The BangBan tab, then the recommended item: 0 queue, 1 express, 2 driver, 3 home
		// service, as the picker test checks.
		main.findViewById(R.id.btn_bang_ban).performClick();
		AppDriver.idle();
		final RecyclerView recommend = (RecyclerView) main.findViewById(R.id.rv_recommend_bangban);
		AppDriver.waitFor(() -> recommend.getAdapter().getItemCount() == 4);
		tapItem(recommend, position);
		// Only pops intents with no component before the screen is built.
		started();
		return AppDriver.next(main, screen);
	}

	/** PaiDuiActivity, then the queue service at {@code position} opens its order form. */
	private PlacePaiDuiOrderActivity openQueueForm(int position) throws Exception {
		final PaiDuiActivity services = openService(0, PaiDuiActivity.class);
		final RecyclerView types = (RecyclerView) services.findViewById(R.id.rv_paidui_category);
		// Three queue kinds come by request; the caller's position picks one.
		AppDriver.waitFor(() -> types.getAdapter().getItemCount() == 3);
		tapItem(types, position);
		PlacePaiDuiOrderActivity form = AppDriver.next(services, PlacePaiDuiOrderActivity.class);
		// The history address adapter is in place once the form has loaded, and tests read it.
		AppDriver.waitFor(() -> ((ListView) form.findViewById(R.id.lv_history_address)).getAdapter() != null);
		return form;
	}

	/** Picks the suggestion named {@code place} for what is typed in the queue address. */
	private static void queueAddress(PlacePaiDuiOrderActivity form, final String place) throws Exception {
		// Same picking as pickAddress, but on the form's own autocomplete, with no confirm step.
		final android.widget.AutoCompleteTextView input =
				(android.widget.AutoCompleteTextView) form.findViewById(R.id.et_destination);
		input.requestFocus();
		input.setText(place);
		AppDriver.waitFor(() -> position(input, place) >= 0);
		input.getOnItemClickListener().onItemClick(null, null, position(input, place), 0);
	}

	/** Picks tomorrow from {@code startHalfHour} to {@code endHalfHour} (half hours of the day) in PaiDuiTimeSelectDialog. */
	private static String queueTime(PlacePaiDuiOrderActivity form, int startHalfHour, int endHalfHour) {
		form.findViewById(R.id.tv_paidui_time).performClick();
		// Start wheel item n is half hour n of the day, so 18 is 09:00; the end wheel begins one
		// half hour after the start, so its item is end − start − 1, 18 to 23 giving 4.
		Dialog d = ShadowDialog.getLatestDialog();
		// today is offered until 23:00
		((WheelView) d.findViewById(R.id.w_paidui_day)).setCurrentItem(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 23 ? 1 : 0);
		((WheelView) d.findViewById(R.id.w_paidui_start)).setCurrentItem(startHalfHour);
		((WheelView) d.findViewById(R.id.w_paidui_end)).setCurrentItem(endHalfHour - startHalfHour - 1);
		// The returned date is tomorrow's, in the yyyy-MM-dd form the form and order show, for
		// callers' expected times.
		d.findViewById(R.id.btn_confirm).performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
	}

	@Test
	public void queueOrderIsQuotedCreatedAndPaid() throws Exception {
		// 100.00 in cents.
		user().balance = 10000;
		final PlacePaiDuiOrderActivity form = openQueueForm(1); // 餐厅排队
		assertEquals("餐厅排队", text(form, R.id.tv_title_center));
		String day = queueTime(form, 18, 23); // 09:00-11:30, then the address
		queueAddress(form, "东门步行街");
		// The chosen time shows on the form once the address is picked too.
		assertEquals(day + " 09:00-11:30", text(form, R.id.tv_paidui_time));
		((EditText) form.findViewById(R.id.et_contact_name)).setText("张三");
		((EditText) form.findViewById(R.id.et_remark)).setText("4人桌");
		// Submit enables once a quote is in and the fields are filled.
		AppDriver.waitFor(() -> form.findViewById(R.id.btn_submit).isEnabled());
		assertEquals("¥50.00", text(form, R.id.tv_order_fee)); // 150 min x 10.00 per half hour

		form.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started(form) != null);
		final OrderPayActivity pay = AppDriver.next(form, OrderPayActivity.class);
		ErrandOrder order = orders().get(0);
		assertEquals(ErrandOrder.PAIDUI, order.kind);
		assertEquals(5000, order.amount);
		// Queue addresses store name and street joined by a newline, not by |.
		assertEquals("东门步行街\n罗湖区东门中路2046号", order.str("receiver_address"));
		// The start time is stored with seconds added.
		assertEquals(day + " 09:00:00", order.str("start_time"));
		assertEquals("4人桌", order.str("content"));
		AppDriver.waitFor(() -> ((TextView) pay.findViewById(R.id.tv_yue_total)).getText().length() > 0);
		// The balance default pays the 50.00.
		pay.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started(pay) != null);
		RepayResultActivity result = AppDriver.next(pay, RepayResultActivity.class);
		assertTrue(text(result, R.id.tv_repay_info).contains("支付成功"));
		// order was fetched before paying; it is the same object the backend updates, so it shows
		// the new status.
		assertEquals(ErrandOrder.NEED_RESPONSE, order.status);
		// 10000 − 5000.
		assertEquals(5000, user().balance);
	}

	@Test
	public void queueFeeByTimeSpanRequiredRemarkAndHistoryAddress() throws Exception {
		final PlacePaiDuiOrderActivity form = openQueueForm(0); // 医院挂号: remark required
		queueAddress(form, "深圳站");
		queueTime(form, 42, 46); // 21:00-23:00: one hour by day, one by night
		((EditText) form.findViewById(R.id.et_contact_name)).setText("李四");
		// The day and night halves of the span are priced apart.
		final TextView fee = (TextView) form.findViewById(R.id.tv_order_fee);
		// 60 min x 10.00 + 60 min x 15.00 per half hour
		AppDriver.waitFor(() -> "¥50.00".equals(fee.getText().toString()));
		// The remark is still empty: the button shows disabled, yet a tap still runs and gives the
		// toast.
		assertTrue(!form.findViewById(R.id.btn_submit).isEnabled());
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入重要备注信息", toast());

		form.findViewById(R.id.ll_price_clickable).performClick();
		PaiDuiOrderFeeActivity detail = AppDriver.next(form, PaiDuiOrderFeeActivity.class);
		// 20.00 by day plus 30.00 by night over 2 hours.
		assertEquals("50.00", text(detail, R.id.tv_total_fee));
		assertEquals("20.00元", text(detail, R.id.tv_common_fee));
		assertEquals("30.00元", text(detail, R.id.tv_night_fee));
		assertEquals("2小时", text(detail, R.id.tv_time));

		((EditText) form.findViewById(R.id.et_remark)).setText("儿科");
		form.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started(form) != null);
		assertEquals(OrderPayActivity.class.getName(), started(form).getComponent().getClassName());
		// The stored amount is the quoted 50.00.
		assertEquals(5000, orders().get(0).amount);

		// A second form, kind 2, lists the first order's address as history.
		final PlacePaiDuiOrderActivity again = openQueueForm(2);
		ListView history = (ListView) again.findViewById(R.id.lv_history_address);
		// One entry: the address used by the order just placed.
		assertEquals(1, history.getAdapter().getCount());
		queueTime(again, 20, 21); // 10:00-10:30, then the address
		history.performItemClick(null, 0, 0);
		assertEquals("深圳站\n罗湖区建设路1003号", text(again, R.id.et_destination));
		// One half hour at the day rate: 10.00.
		AppDriver.waitFor(() -> "¥10.00".equals(text(again, R.id.tv_order_fee)));
		((EditText) again.findViewById(R.id.et_contact_name)).setText("李四");
		// Picked from history, the address counts as quoted and submit enables.
		assertTrue(again.findViewById(R.id.btn_submit).isEnabled());
		EditText address = (EditText) again.findViewById(R.id.et_destination);
		address.requestFocus();
		address.append("1"); // typed after the quote: no longer the quoted place
		// Any edit after the quote disables submit again.
		assertTrue(!again.findViewById(R.id.btn_submit).isEnabled());
	}

	@Test
	public void expressParcelOrderIsCreatedAndShowsItsResult() throws Exception {
		final LookForExpressActivity express = openService(1, LookForExpressActivity.class);
		AppDriver.advance(1500); // the located sender, then the companies there
		AppDriver.waitFor(() -> {
			// the companies come after the located sender's reply; the row opens them once they are there
			express.findViewById(R.id.rl_express_company).performClick();
			return ShadowDialog.getLatestDialog() instanceof ExpressCompanyDialog && ShadowDialog.getLatestDialog().isShowing();
		});
		// Company wheel item 1 gives 中通快递.
		Dialog companies = ShadowDialog.getLatestDialog();
		((WheelView) companies.findViewById(R.id.wv_express_company)).setCurrentItem(1);
		companies.findViewById(R.id.btn_confirm).performClick();
		assertEquals("中通快递", text(express, R.id.tv_express_company));
		((EditText) express.findViewById(R.id.et_jijianyaoqiu_txt)).setText("两箱书");
		express.findViewById(R.id.rl_booking_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick(); // the first quarter hour ahead
		// Kept to compare with the stored booking_time.
		String booked = text(express, R.id.tv_booking_time);

		express.findViewById(R.id.ll_receiver_address).performClick();
		Intent toReceiver = started(express);
		AllCityAddressDetailActivity receiver = AppDriver.next(express, AllCityAddressDetailActivity.class);
		receiver.findViewById(R.id.tv_address_city).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		((WheelView) cities.findViewById(R.id.w_area)).setCurrentItem(2);
		cities.findViewById(R.id.btn_confirm).performClick();
		((EditText) receiver.findViewById(R.id.et_address_detail)).setText("建国路88号");
		receiver.findViewById(R.id.btn_confirm).performClick();
		// The receiver screen's result goes back to the express form.
		shadowOf(express).receiveResult(toReceiver, Activity.RESULT_OK, shadowOf(receiver).getResultIntent());
		assertEquals("北京市朝阳区 建国路88号", text(express, R.id.tv_receiver_address));

		// Express orders skip pay and go straight to a result screen.
		express.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started(express) != null);
		PlaceExpressOrderResultActivity result = AppDriver.next(express, PlaceExpressOrderResultActivity.class);
		ErrandOrder order = orders().get(0);
		assertEquals(ErrandOrder.EXPRESS, order.kind);
		// Placed orders wait for a response at once.
		assertEquals(ErrandOrder.NEED_RESPONSE, order.status);
		assertEquals("两箱书", order.str("item_name"));
		assertEquals("中通快递", order.str("ec_title"));
		assertEquals(booked, order.str("booking_time"));
		assertEquals("北京市朝阳区 建国路88号", order.str("receiver_address"));
		assertEquals(phone, order.str("sender_telephone"));
		assertTrue(text(result, R.id.tv_place_order_info).contains("下单成功"));
		result.findViewById(R.id.btn_check_detail).performClick();
		// The detail launch carries the order id and the order_kind extra the detail screen reads.
		Intent toDetail = started(result);
		assertEquals(MyBangBanOrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals(order.id, toDetail.getStringExtra("id"));
		assertEquals(11, toDetail.getIntExtra("order_kind", 0));
	}

	@Test
	public void driverOrderIsCreatedFromThePickedStart() throws Exception {
		LookForDriverActivity driver = openService(2, LookForDriverActivity.class);
		AppDriver.advance(1500);
		// No destination yet: refused.
		driver.findViewById(R.id.btn_submit).performClick();
		assertEquals("请语音或文字输入目的地", toast());
		View talk = driver.findViewById(R.id.btn_voice_input); // a 2 s voice note, then deleted
		// Down, 2 s on the clock, up: a recorded 2 s note.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppDriver.advance(2000);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		driver.findViewById(R.id.iv_delete_voice).performClick();
		// Clears toasts shown so far, so toast() gives only the next tap's toast, not the earlier
		// one with the same text.
		ShadowToast.reset();
		driver.findViewById(R.id.btn_submit).performClick();
		// With the note deleted the refusal comes again.
		assertEquals("请语音或文字输入目的地", toast());
		((EditText) driver.findViewById(R.id.et_destination)).setText("世界之窗");
		driver.findViewById(R.id.oaiv_receiver).performClick();
		Intent toStart = started(driver);
		PlaceOrderAddressDetailActivity start = AppDriver.next(driver, PlaceOrderAddressDetailActivity.class);
		((EditText) start.findViewById(R.id.cet_name)).setText("赵六");
		shadowOf(driver).receiveResult(toStart, Activity.RESULT_OK, pickAddress(start, "深圳大学", "南门", "13800000006"));
		driver.findViewById(R.id.rl_booking_time).performClick();
		// 立即 first, then the same dialog again for a later time.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_now).performClick();
		assertEquals("立即", text(driver, R.id.tv_booking_time));
		driver.findViewById(R.id.rl_booking_time).performClick();
		Dialog when = ShadowDialog.getLatestDialog();
		// back to today from a later hour of tomorrow: today's first hour offers only the quarters ahead
		WheelView day = (WheelView) when.findViewById(R.id.w_date_day);
		WheelView minute = (WheelView) when.findViewById(R.id.w_date_minute);
		// The minute wheel's text while today's first hour is shown.
		String firstQuarter = CourierJobsTest.shown(minute);
		day.setCurrentItem(1, true);
		// Each animated wheel move needs 1 s on the clock to settle.
		AppDriver.advance(1000);
		((WheelView) when.findViewById(R.id.w_date_hour)).setCurrentItem(3, true);
		AppDriver.advance(1000);
		day.setCurrentItem(0, true);
		AppDriver.advance(1000);
		assertEquals(firstQuarter, CourierJobsTest.shown(minute));
		((WheelView) when.findViewById(R.id.w_date_day)).setCurrentItem(1); // tomorrow
		when.findViewById(R.id.btn_confirm).performClick();
		// Kept to compare with the stored booking_time.
		String booked = text(driver, R.id.tv_booking_time);

		driver.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started(driver) != null);
		PlaceDriverOrderResultActivity result = AppDriver.next(driver, PlaceDriverOrderResultActivity.class);
		ErrandOrder order = orders().get(0);
		assertEquals(ErrandOrder.DRIVER, order.kind);
		// The typed destination is stored as item_name.
		assertEquals("世界之窗", order.str("item_name"));
		assertEquals("深圳大学|南门", order.str("receiver_address"));
		assertEquals("赵六", order.str("receiver_realname"));
		assertEquals(booked, order.str("booking_time"));
		assertTrue(text(result, R.id.tv_place_order_info).contains(order.id));
		assertEquals(1, orders().size()); // none from the deleted voice note
	}

	@Test
	public void homeServiceOrderIsCreatedWithTheChosenType() throws Exception {
		LookForServiceActivity service = openService(3, LookForServiceActivity.class);
		AppDriver.advance(1500); // the located address, then the service types there
		// 日常保洁 showing as the type marks the service types loaded.
		AppDriver.waitFor(() -> "日常保洁".equals(text(service, R.id.tv_service_type)));
		service.findViewById(R.id.btn_submit).performClick();
		// No time yet: refused.
		assertEquals("请语音或者文字输入预约时间", toast());
		((EditText) service.findViewById(R.id.et_date_time)).setText("明天上午九点");

		service.findViewById(R.id.oaiv_receiver).performClick();
		Intent toAddress = started(service);
		PlaceOrderAddressDetailActivity address = AppDriver.next(service, PlaceOrderAddressDetailActivity.class);
		((EditText) address.findViewById(R.id.cet_name)).setText("钱七");
		// A null tel keeps the screen's phone; the typed name becomes receiver_realname.
		shadowOf(service).receiveResult(toAddress, Activity.RESULT_OK, pickAddress(address, "深圳市民中心", "A座", null));
		AppDriver.idle();
		service.findViewById(R.id.rl_service_type).performClick();
		// The dialog comes after a request, so it is awaited and found by class.
		AppDriver.waitFor(() -> AppDriver.shownDialog(HomeServiceDialog.class) != null);
		Dialog types = AppDriver.shownDialog(HomeServiceDialog.class);
		((WheelView) types.findViewById(R.id.wv_home_service)).setCurrentItem(3);
		types.findViewById(R.id.btn_confirm).performClick();
		// Wheel item 3 gives 搬家.
		assertEquals("搬家", text(service, R.id.tv_service_type));

		service.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started(service) != null);
		PlaceHomeServiceOrderResultActivity result = AppDriver.next(service, PlaceHomeServiceOrderResultActivity.class);
		ErrandOrder order = orders().get(0);
		assertEquals(ErrandOrder.HOMEMAKING, order.kind);
		assertEquals("搬家", order.str("h_title"));
		// The typed time is stored as item_name.
		assertEquals("明天上午九点", order.str("item_name"));
		assertEquals("钱七", order.str("receiver_realname"));
		assertEquals("深圳市民中心|A座", order.str("receiver_address"));
		assertTrue(text(result, R.id.tv_place_order_info).contains("下单成功"));
	}

	// ---- the older shop-buy flow ----

	@Test
	public void shopBuyFromShopListThroughGoodsAttributeToMallBuyOrder() throws Exception {
		PlaceBuyOrderFragmentV27 v27 = new PlaceBuyOrderFragmentV27();
		// The fragment is put into the main screen's content by hand and committed at once, so its
		// views exist right away.
		main.getFragmentManager().beginTransaction().replace(R.id.id_content, v27).commitNow();
		final RecyclerView cates = (RecyclerView) v27.getView().findViewById(R.id.rv_goods_category);
		AppDriver.waitFor(() -> cates.getAdapter().getItemCount() == 3);
		tapItem(cates, 0); // 水果
		final MallShopListActivity list = AppDriver.next(main, MallShopListActivity.class);
		assertEquals("水果", text(list, R.id.tv_title_center));
		final ListView shops = (ListView) list.findViewById(R.id.lv_listview);
		// Rows counted without header and footer; the one shop is clicked at position 1, past the
		// header.
		AppDriver.waitFor(() -> shops.getAdapter().getCount() - shops.getHeaderViewsCount() - shops.getFooterViewsCount() == 1); // 鲜果坊
		shops.performItemClick(null, 1, 0);

		final ShopDetailActivity shop = AppDriver.next(list, ShopDetailActivity.class);
		AppDriver.waitFor(() -> text(shop, R.id.tv_shop_name).equals("鲜果坊"));
		final ListView goods = (ListView) shop.findViewById(R.id.lv_goods_list);
		// Three goods in the shop.
		assertEquals(3, goods.getAdapter().getCount());
		goods.performItemClick(null, 0, 0); // 红富士苹果, with the standard 规格

		final ShopGoodsDetailActivity detail = AppDriver.next(shop, ShopGoodsDetailActivity.class);
		AppDriver.waitFor(() -> text(detail, R.id.tv_goods_title).equals("红富士苹果"));
		detail.findViewById(R.id.iv_select_standard).performClick();
		BuyGoodsAttributeDialog dialog = (BuyGoodsAttributeDialog) ShadowDialog.getLatestDialog();
		// Confirming with no spec chosen is refused.
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请选商品规格", toast());
		ListView groups = (ListView) dialog.findViewById(R.id.lv_goods_attributes);
		// The first spec group's row is built from the adapter; grid item 0 in it is chosen.
		View group = groups.getAdapter().getView(0, null, groups);
		((GridView) group.findViewById(R.id.gv_attributes_item)).performItemClick(null, 0, 0); // 500克
		// The cart button adds one before confirming.
		dialog.findViewById(R.id.iv_addto_shopcart).performClick();
		dialog.findViewById(R.id.btn_confirm).performClick();
		// The cart count shows after a delay on the clock.
		AppDriver.advance(1000);
		assertEquals("1", text(detail, R.id.tv_shopcart_num));
		detail.findViewById(R.id.btn_submit).performClick();

		final PlaceMallBuyOrderActivity form = AppDriver.next(detail, PlaceMallBuyOrderActivity.class);
		// One 500克 apples at 12.90, stored as 1290.
		assertEquals("¥12.90", text(form, R.id.tv_goods_total_cost));
		final TextView fee = (TextView) form.findViewById(R.id.tv_shipfee);
		// The shipping fee needs the located receiver.
		AppDriver.advance(1500); // the located receiver
		AppDriver.waitFor(() -> fee.getText().length() > 0);
		form.findViewById(R.id.tv_submit).performClick();
		AppDriver.waitFor(() -> started(form) != null);
		OrderPayActivity pay = AppDriver.next(form, OrderPayActivity.class);
		ErrandOrder order = orders().get(0);
		assertEquals(ErrandOrder.MALL_BUY, order.kind);
		assertEquals("101", order.str("shop_id"));
		assertEquals("1290", order.str("goods_amount"));
		assertEquals("¥23.00", fee.getText().toString()); // shop to the located receiver 12.7 km: 8.00 + 10 km x 1.50
		// Goods 1290 plus shipping 2300 give 3590 cents, shown as 35.90.
		assertEquals(1290 + 2300, order.amount);
		assertEquals("¥35.90", text(form, R.id.tv_order_fee));
		assertEquals("订单号：" + order.id, text(pay, R.id.tv_order_pay_info));
	}

	@Test
	public void shopBuyRefusesAnEmptyCartAndNoAmount() throws Exception {
		// The shop list opened straight with its category extras, not through the category grid.
		Intent toList = new Intent(main, MallShopListActivity.class).putExtra("cate_id", "2").putExtra("cate_name", "零食");
		final MallShopListActivity list = org.robolectric.Robolectric.buildActivity(MallShopListActivity.class, toList).setup().get();
		final ListView shops = (ListView) list.findViewById(R.id.lv_listview);
		AppDriver.waitFor(() -> shops.getAdapter().getCount() - shops.getHeaderViewsCount() - shops.getFooterViewsCount() == 1);
		shops.performItemClick(null, 1, 0);
		final ShopDetailActivity shop = AppDriver.next(list, ShopDetailActivity.class);
		AppDriver.waitFor(() -> text(shop, R.id.tv_shop_name).equals("好味零食铺"));
		// An empty cart is refused with a toast and no screen starts.
		shop.findViewById(R.id.btn_submit).performClick();
		assertEquals("购物车是空的~", toast());
		assertNull(started(shop));

		Runnable online = offline(); // the goods detail can't load
		((ListView) shop.findViewById(R.id.lv_goods_list)).performItemClick(null, 0, 0);
		ShopGoodsDetailActivity failed = AppDriver.next(shop, ShopGoodsDetailActivity.class);
		// Back still finishes a goods screen whose detail never loaded.
		failed.onBackPressed();
		assertTrue(failed.isFinishing());
		// Back online for the next detail.
		online.run();

		((ListView) shop.findViewById(R.id.lv_goods_list)).performItemClick(null, 0, 0); // 原味薯片, 口味
		final ShopGoodsDetailActivity detail = AppDriver.next(shop, ShopGoodsDetailActivity.class);
		AppDriver.waitFor(() -> text(detail, R.id.tv_goods_title).equals("原味薯片"));
		detail.findViewById(R.id.iv_select_standard).performClick();
		BuyGoodsAttributeDialog dialog = (BuyGoodsAttributeDialog) ShadowDialog.getLatestDialog();
		ListView groups = (ListView) dialog.findViewById(R.id.lv_goods_attributes);
		((GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.gv_attributes_item)).performItemClick(null, 1, 0);
		// A spec but no quantity: refused, and the dialog stays open.
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals("选购买数量", toast());
		assertTrue(dialog.isShowing());
	}

	/** Opens the shop that the list started, and waits for its goods. */
	private static ActivityController<ShopDetailActivity> openShop(Activity list) throws Exception {
		// Pops the shop launch from the list and builds the shop screen from it with a controller,
		// so tests can pause and resume it.
		Intent intent = started(list);
		shadowOf(list).getNextStartedActivity();
		final ActivityController<ShopDetailActivity> shop = org.robolectric.Robolectric.buildActivity(ShopDetailActivity.class, intent).setup();
		// Always waits for 鲜果坊, so only that shop's list can use this.
		AppDriver.waitFor(() -> text(shop.get(), R.id.tv_shop_name).equals("鲜果坊"));
		return shop;
	}

	/** Chooses the options (one per spec group) and the number of the goods in this row, in the row's 选规格 dialog. */
	private static void pick(ShopDetailActivity shop, int row, int number, int... options) {
		ListView goods = (ListView) shop.findViewById(R.id.lv_goods_list);
		// The row's view is built fresh from the adapter; its 选规格 button opens the dialog.
		goods.getAdapter().getView(row, null, goods).findViewById(R.id.tv_select_standard).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView groups = (ListView) dialog.findViewById(R.id.lv_goods_attributes);
		// Option g picks that item in spec group g's grid.
		for (int g = 0; g < options.length; g++) {
			((GridView) groups.getAdapter().getView(g, null, groups).findViewById(R.id.gv_attributes_item)).performItemClick(null, options[g], 0);
		}
		dialog.findViewById(R.id.iv_addto_shopcart).performClick();
		// The cart button gives one and each increase one more, so number 3 means two taps.
		for (int i = 1; i < number; i++) {
			dialog.findViewById(R.id.btnIncrease).performClick();
		}
		dialog.findViewById(R.id.btn_confirm).performClick();
	}

	/** The number in the cart that the goods row shows. */
	private static String inCart(ShopDetailActivity shop, int row) {
		ListView goods = (ListView) shop.findViewById(R.id.lv_goods_list);
		// Read from a freshly built row view, so it reflects the cart as now held.
		return text(goods.getAdapter().getView(row, null, goods), R.id.tv_buy_num);
	}

	@Test
	public void shopCartCountsEachGoodsAcrossSpecsAndStaysEmptiedWhenLeft() throws Exception {
		Intent toList = new Intent(main, MallShopListActivity.class).putExtra("cate_id", "1").putExtra("cate_name", "水果");
		final MallShopListActivity list = org.robolectric.Robolectric.buildActivity(MallShopListActivity.class, toList).setup().get();
		final ListView shops = (ListView) list.findViewById(R.id.lv_listview);
		AppDriver.waitFor(() -> shops.getAdapter().getCount() - shops.getHeaderViewsCount() - shops.getFooterViewsCount() == 1);
		shops.performItemClick(null, 1, 0);
		ActivityController<ShopDetailActivity> shop = openShop(list);
		// Two specs of the same apples add up on row 0: 2 + 3 = 5.
		pick(shop.get(), 0, 2, 0); // 红富士苹果 500克 x2
		pick(shop.get(), 0, 3, 1); // and 1000克 x3
		pick(shop.get(), 2, 1, 0, 0); // 鲜榨橙汁 中杯 常温
		assertEquals("5", inCart(shop.get(), 0));
		assertEquals("1", inCart(shop.get(), 2));

		// back to the list and into the shop again; away (home) and back
		shop.get().findViewById(R.id.iv_title_left).performClick();
		// Back on the list, the shop is opened again as a new screen.
		shops.performItemClick(null, 1, 0);
		shop = openShop(list);
		// The new shop screen still shows 5, so the cart outlives the screen.
		assertEquals("5", inCart(shop.get(), 0));
		// Away and back keeps it too.
		shop.pause().resume();
		assertEquals("5", inCart(shop.get(), 0));

		// an emptied cart stays empty
		shop.get().findViewById(R.id.tv_clear_shopcart).performClick();
		// A resume after clearing does not bring the old cart back.
		shop.pause().resume();
		assertEquals("空空如也~", text(shop.get(), R.id.tv_goods_mark));
	}
}
