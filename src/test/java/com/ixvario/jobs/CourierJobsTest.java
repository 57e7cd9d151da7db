/*
 * End-to-end Robolectric tests of a courier's work. Each test logs a new phone number in through
 * AppDriver, sets the COURIER bit on that account in Backend's state and starts the app again. It
 * then drives the receive-order list, the to-do list, the new-order popups, the pick-up and
 * delivery screens and the page bridge, and checks the ErrandOrder and User records that Backend
 * keeps. The tests and Backend's reply threads share Backend.state(), so changes to orders here
 * are made while holding its lock. The static await and tick helpers move the main looper's clock
 * in 50 ms steps, and setUp resets the static state that tests would otherwise pass on to each
 * other.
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
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.TGWelcomeActivity;
import com.ixvario.adapter.ReceiveOrderAdapter;
import com.ixvario.service.BaiduLocationService;
import com.ixvario.bean.LatLngBean;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.ixvario.ui.activity.me.ApplyBeIxvaRioActivity;
import com.ixvario.ui.activity.me.ApplyInfoActivity;
import com.ixvario.ui.activity.me.CheckApplyInfoActivity;
import com.ixvario.ui.activity.me.MyLookupMapActivity;
import com.ixvario.ui.activity.me.WebViewActivity;
import com.ixvario.widget.NewOrderPopupWindow;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.ui.activity.order.TakeOrderActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.WheelViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Backend;
import backend.CourierFixture;
import backend.ErrandOrder;
import backend.User;

/** The courier's jobs, from the app's start by a logged-in courier, against the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourierJobsTest {

	/** the courier's position: the location stand-in's default (福田区政府) */
	private static final double LAT = 22.5431, LNG = 114.0579;

	/**
	 * The number this test logs in with. newPhone gives each test its own account, so courier()
	 * stays null until logInAsCourier has run.
	 */
	private String phone;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// hosts is static, so without this the activities of earlier tests would stay in it and
		// every tick would keep walking their view trees.
		hosts.clear();
		AppDriver.prepare();
		// Reports to the app that it may draw overlays.
		ShadowSettings.setCanDrawOverlays(true);
		// The statuses are changed while holding the state's lock, as every other change to orders
		// in these tests is. Only orders still waiting for a courier are touched.
		synchronized (Backend.state()) { // earlier tests' open orders would show in this one's lists
			for (ErrandOrder o : Backend.state().errandOrders.values()) {
				if (o.status == ErrandOrder.NEED_RESPONSE) {
					o.status = ErrandOrder.CANCELLED;
				}
			}
		}
		// a popup that earlier tests' chat listeners showed again after their test had closed it
		NewOrderPopupWindow.isShown = com.ixvario.widget.NewPaiDuiOrderPopupWindow.isShown = false;
		// popup() and newOrderMessagePopsUpAndIsAccepted wait for one of these static flags to
		// turn true. A flag left true by an earlier test could end that wait at once, on a stale
		// view.
		com.ixvario.widget.NewExpressOrderPopupWindow.isShown = com.ixvario.widget.NewDriverOrderPopupWindow.isShown = false;
		// A fresh number makes courier() null, which is how startAsCourier and taken tell that the
		// login is still to be done.
		phone = AppDriver.newPhone();
	}

	/**
	 * Looks the account up by phone on every call, so it returns null before login and the live
	 * User record afterwards.
	 */
	private User courier() {
		return Backend.state().userByPhone(phone);
	}

	/** Logs in, makes the account a courier in the stand-in, and starts the app again: it reads user_type at start. */
	private MainActivity startAsCourier() throws Exception {
		// Tests that called taken() or logInAsCourier earlier already have the account, so only
		// the relaunch is left to do.
		if (courier() == null) {
			logInAsCourier();
		}
		// The courier bit was set after this login, so the running app hasn't seen it yet. A new
		// start lets the app read it.
		main = relaunch();
		// The receive-order button becomes visible only once the relaunched app shows its courier
		// screens, so later lookups of its fragments don't race the start.
		await(() -> main.findViewById(R.id.btn_receive_order).getVisibility() == View.VISIBLE);
		return main;
	}

	private void logInAsCourier() throws Exception {
		AppDriver.logIn(AppDriver.launchToMain(), phone);
		// Ors the bit in, so other type bits of the account are kept. This changes only Backend's
		// record; the app learns it on its next start.
		courier().userType |= User.COURIER;
	}

	/** the screens whose pull-to-refresh animations are turned off while waiting */
	private static final java.util.List<Activity> hosts = new ArrayList<>();

	/**
	 * Runs the main looper and its clock on until the condition holds (the lists refresh after a delay).
	 * Animations are off, as on a test device: the pull-to-refresh scroller re-posts itself at the
	 * same instant until its time has passed, which a paused looper's clock never does while it idles.
	 */
	static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// A wall-clock limit: the looper's clock jumps ahead by 50 ms per round, but the replies
		// from Backend take real time.
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before any tick, so one that already holds returns without
		// moving the clock.
		while (!condition.call()) {
			assertTrue("condition not reached in 15 s", System.currentTimeMillis() < end);
			// Each round moves the looper's clock 50 ms and then sleeps 20 ms of real time, so
			// that Backend's reply threads can post their results.
			tick();
			Thread.sleep(20);
		}
	}

	private static void tick() {
		// The walk is repeated on every tick, because lists refresh and rebuild their views, and a
		// PtrFrameLayout that appears later must also get zero durations.
		for (Activity a : hosts) {
			noAnimations(a.getWindow().getDecorView());
		}
		// 50 ms per tick: 20 ticks make one second of the app's clock.
		AppDriver.advance(50);
	}

	private static void noAnimations(View v) {
		// Only the closing durations are set to zero; other settings the app gave the layout are
		// left as they are.
		if (v instanceof PtrFrameLayout) {
			((PtrFrameLayout) v).setDurationToClose(0);
			((PtrFrameLayout) v).setDurationToCloseHeader(0);
		}
		// Depth-first through every child, so frames nested in fragments and list rows are reached
		// as well.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				noAnimations(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** The launcher again, past the splash, with the session kept (permission requests skipped). */
	private static MainActivity relaunch() throws Exception {
		// A new launcher activity. The session is kept in the app's stored preferences, so no
		// login screen appears again.
		final TGWelcomeActivity welcome = Robolectric.buildActivity(TGWelcomeActivity.class).setup().get();
		// 20 ticks, or 1000 ms of clock, before checking: the same first second that
		// AppDriver.launchToMain advances.
		for (int i = 0; i < 20; i++) {
			tick();
		}
		// Ends once the launcher has started the next screen, or once its skip view shows that the
		// countdown is running.
		await(() -> OrderJobsTest.started(welcome) != null
				|| welcome.findViewById(R.id.ll_ignore).getVisibility() == View.VISIBLE);
		// At most 80 more ticks (4000 ms of clock), stopping early once something was started:
		// this covers the rest of the splash countdown.
		for (int i = 0; i < 80 && OrderJobsTest.started(welcome) == null; i++) {
			tick();
		}
		await(() -> OrderJobsTest.started(welcome) != null);
		// next consumes the started intent and asserts that it is MainActivity, so a guide or
		// login screen here fails the test.
		MainActivity m = AppDriver.next(welcome, MainActivity.class);
		// Registered so that tick turns off the pull-to-refresh animations in this activity's
		// views too.
		hosts.add(m);
		return m;
	}

	private Fragment fragment(String tag) throws Exception {
		// Fragments are added after a delay or after a reply, so the lookup is retried with the
		// clock moving.
		await(() -> main.getFragmentManager().findFragmentByTag(tag) != null);
		return main.getFragmentManager().findFragmentByTag(tag);
	}

	/** The adapter behind a list with header and load-more footer, once the list has loaded. */
	private static ListAdapter loaded(final ListView list) throws Exception {
		// The list gets its adapter only once its first load has come back.
		await(() -> list.getAdapter() != null);
		ListAdapter a = list.getAdapter();
		// A list with a header or footer wraps the app's adapter. Unwrapping it makes positions
		// count only the app's rows and lets the caller cast to ReceiveOrderAdapter. For example,
		// item 0 of the wrapper is the spacer above the rows, while item 0 of the wrapped adapter
		// is the first order.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The dialog on screen whose content reads {@code content}, or null. */
	private static Dialog shown(String content) {
		// Every dialog ever shown is scanned, so the isShowing check is what skips those already
		// closed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View v = d.findViewById(R.id.tv_content);
			// A dialog without a tv_content view gives null, and null fails the instanceof test,
			// so such dialogs are skipped rather than failing.
			if (d.isShowing() && v instanceof TextView && content.equals(((TextView) v).getText().toString())) {
				return d;
			}
		}
		// null lets callers use this as an await condition while the reply that opens the dialog
		// is still on its way.
		return null;
	}

	/** An express order (一箱书 from 科技园A座 by 顺丰速运, picked up at once) as BangBanApi keeps what LookForExpressActivity sends. */
	private static JsonObject parcel() {
		// A new object on each call, so a test that adds sender coordinates doesn't change the
		// parcel used by other tests.
		JsonObject parcel = new JsonObject();
		parcel.addProperty("sender_address", "科技园|A座");
		parcel.addProperty("item_name", "一箱书");
		parcel.addProperty("ec_id", 1);
		parcel.addProperty("ec_title", "顺丰速运");
		parcel.addProperty("booking_time", "0000-00-00 00:00:00"); // 立即
		return parcel;
	}

	@Test
	public void receiveOrdersNearbyShowsMapAndAccepts() throws Exception {
		// About 0.06 and 0.07 degrees of latitude north of the courier, so this order is listed
		// after the nearer one.
		ErrandOrder far = CourierFixture.paidDelivery(AppDriver.newPhone(), "远单", LAT + 0.06, LNG, LAT + 0.07, LNG, 2000, 0);
		// The amounts are in hundredths: 2700 shows as 27.00 in the row and 5000 as 50.00 in the
		// accept reminder.
		ErrandOrder near = CourierFixture.paidDelivery(AppDriver.newPhone(), "文件", 22.5492, 114.0661, 22.5405, 113.9811, 2700, 5000);
		// Hundreds of kilometres away, far enough that the list must leave it out.
		ErrandOrder away = CourierFixture.paidDelivery(AppDriver.newPhone(), "外地", 34.26, 108.94, 34.27, 108.95, 2000, 0);
		JsonObject queue = new JsonObject(); // BangBan orders as BangBanApi keeps what their forms send
		queue.addProperty("receiver_address", "市民中心|办事大厅");
		// 0.07 degrees south of the courier.
		queue.addProperty("receiver_lat", LAT - 0.07);
		queue.addProperty("receiver_lng", LNG);
		queue.addProperty("start_time", "2030-05-12 09:00:00");
		queue.addProperty("end_time", "2030-05-12 11:00:00");
		queue.addProperty("st_id", 3);
		queue.addProperty("st_title", "办事排队");
		CourierFixture.paidBangBan(AppDriver.newPhone(), ErrandOrder.PAIDUI, 3000, queue);
		JsonObject home = new JsonObject();
		home.addProperty("receiver_address", "梅林一村|3栋");
		// 0.08 degrees north, farther than the queue order.
		home.addProperty("receiver_lat", LAT + 0.08);
		home.addProperty("receiver_lng", LNG);
		home.addProperty("item_name", "明天上午九点");
		home.addProperty("h_id", 4);
		home.addProperty("h_title", "搬家");
		CourierFixture.paidBangBan(AppDriver.newPhone(), ErrandOrder.HOMEMAKING, 0, home);
		JsonObject parcel = parcel();
		// 0.085 degrees south, the farthest of the three BangBan orders.
		parcel.addProperty("sender_lat", LAT - 0.085);
		parcel.addProperty("sender_lng", LNG);
		CourierFixture.paidBangBan(AppDriver.newPhone(), ErrandOrder.EXPRESS, 1500, parcel);
		startAsCourier();
		View content = fragment("ReceiveOrderFragment").getView();
		ListView list = (ListView) content.findViewById(R.id.lv_order_list);
		ReceiveOrderAdapter adapter = (ReceiveOrderAdapter) loaded(list);
		// At least five rows: setUp cancelled the open orders of earlier tests, so only this
		// test's orders can fill the list.
		await(() -> adapter.getCount() >= 5);
		// The expected order is the nearer delivery, then the farther one, then the BangBan orders
		// by distance: queue (0.07), homemaking (0.08) and express (0.085).
		assertEquals(near.id, adapter.getItem(0).order_id);
		assertEquals(far.id, adapter.getItem(1).order_id);
		assertEquals("办事排队", text(adapter.getView(2, null, list), R.id.tv_service_type));
		assertEquals("搬家", text(adapter.getView(3, null, list), R.id.tv_service_type));
		assertEquals("顺丰速运", text(adapter.getView(4, null, list), R.id.tv_express_company));
		// The distant order must be on no row of the list.
		for (int i = 0; i < adapter.getCount(); i++) {
			assertTrue(!away.id.equals(adapter.getItem(i).order_id));
		}
		// getView with a null convertView builds a fresh row, and its buttons run the adapter's
		// own listeners.
		View row = adapter.getView(0, null, list);
		assertEquals("配送工具不限", text(row, R.id.tv_sendway_remark));
		// 2700 hundredths gives 27.00.
		assertEquals("27.00", text(row, R.id.tv_shipfee));
		assertEquals("预估配送时间", text(row, R.id.tv_time_desc));

		row.findViewById(R.id.ll_lookmap).performClick();
		// Peeking doesn't consume the intent, so next() below can still open the map screen from
		// it.
		Intent toMap = shadowOf(main).peekNextStartedActivity();
		ArrayList<LatLngBean> points = toMap.getExtras().getParcelableArrayList("orderLatLng");
		// Three points go to the map. The second is the near order's pickup point, which has
		// latitude 22.5492.
		assertEquals(3, points.size());
		assertEquals(22.5492, points.get(1).getLat(), 1e-9);
		// next consumes the map intent, so the later check only sees what acceptance starts.
		assertNotNull(AppDriver.next(main, MyLookupMapActivity.class));

		row.findViewById(R.id.btn_receive_order).performClick();
		// The latest dialog is the accept reminder that the row's button has just opened.
		Dialog confirm = ShadowDialog.getLatestDialog();
		String reminder = text(confirm.getWindow().getDecorView(), R.id.tv_content);
		assertTrue(reminder, reminder.contains("本单冻结信用额度【50.00元】") && reminder.contains("本单需在【15分钟】内上门取件"));
		// The right button confirms, which sends the acceptance to Backend.
		confirm.findViewById(R.id.btn_right).performClick();
		// Backend's request thread changes the status, so the test waits for it instead of
		// asserting it at once.
		await(() -> near.status == ErrandOrder.NEED_TAKE);
		assertEquals(courier().uid, near.shipperUid);
		await(() -> OrderJobsTest.started(main) != null);
		assertEquals(MyOrderDetailActivity.class.getName(), OrderJobsTest.started(main).getComponent().getClassName());
	}

	@Test
	public void onDutyCourierReportsItsPosition() throws Exception {
		startAsCourier();
		main = relaunch(); // user_type is stored now: an on-duty courier's start runs the location service
		// An on-duty courier's start asks for the location service. Robolectric only records that
		// the service was started and doesn't run it.
		Intent service = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(BaiduLocationService.class.getName(), service.getComponent().getClassName());
		// Builds the service from the recorded intent and runs its start command, as the system
		// would.
		Robolectric.buildService(BaiduLocationService.class, service).create().startCommand(0, 1);
		// positionTime turns positive once Backend has received a report. The coordinates must be
		// the location default that LAT and LNG hold.
		await(() -> courier().positionTime > 0);
		assertEquals(LAT, courier().lat, 1e-9);
		assertEquals(LNG, courier().lng, 1e-9);
	}

	@Test
	public void dutyRulesAndRefusedStateChanges() throws Exception {
		ErrandOrder order = CourierFixture.paidDelivery(AppDriver.newPhone(), "文件", 22.5492, 114.0661, 22.5405, 113.9811, 2700, 0);
		startAsCourier();
		fragment("ReceiveOrderFragment");
		// going off duty works while nothing is carried, and on duty again from the start-work screen
		main.findViewById(R.id.tv_stop_work).performClick();
		// shippingStatus 1 is the off-duty state that Backend records, and 0 is on duty, as the
		// waits here expect.
		await(() -> courier().shippingStatus == 1);
		View content = fragment("ReceiveOrderFragment").getView();
		// When off duty, the fragment shows its start-work panel in place of the list.
		await(() -> content.findViewById(R.id.rsl_startwork).getVisibility() == View.VISIBLE);
		content.findViewById(R.id.btn_start_work).performClick();
		await(() -> courier().shippingStatus == 0);
		// Back on duty, the list's pull-to-refresh frame shows again.
		await(() -> content.findViewById(R.id.ptr_load_more_frame_layout).getVisibility() == View.VISIBLE);

		// with an order taken, going off duty is refused and the dialog leads to the to-do list
		synchronized (Backend.state()) {
			// The order is given to this courier directly in Backend, without going through the
			// accept flow.
			order.shipperUid = courier().uid;
			order.status = ErrandOrder.NEED_TAKE;
		}
		main.findViewById(R.id.tv_stop_work).performClick();
		// The refusal comes back in a reply, so the test waits for the dialog with that exact
		// text.
		await(() -> shown("你还有未完成的订单,赶快处理吧。") != null);
		Dialog refused = shown("你还有未完成的订单,赶快处理吧。");
		// Being refused leaves the courier on duty.
		assertEquals(0, courier().shippingStatus);
		refused.findViewById(R.id.btn_right).performClick();
		// The refusal dialog's right button switches to the to-do list fragment.
		assertNotNull(fragment("NotCompletedOrderFragment"));
	}

	@Test
	public void refusedPickUpAndDelivery() throws Exception {
		ErrandOrder cancelled = taken("文件");
		ErrandOrder order = taken(2, 2700, CourierFixture.paidDelivery(AppDriver.newPhone(), "鲜花", 22.5492, 114.0661,
				22.5405, 113.9811, 2700, 0).info); // a child order of a combined one
		startAsCourier();
		synchronized (Backend.state()) {
			cancelled.status = ErrandOrder.CANCELLED; // the customer cancelled after the list loaded
		}
		// Rows carry stat "3" while an order waits for pick-up and "4" after it, matching the
		// NEED_TAKE and NEED_RECEIVE states set in Backend.
		View row = todoRow("3"); // the cancelled order is no longer listed
		// Exactly one row: the cancelled order was dropped on refresh.
		assertEquals(1, loaded((ListView) fragment("NotCompletedOrderFragment").getView().findViewById(R.id.lv_order_list)).getCount());
		synchronized (Backend.state()) {
			// Cancelled after its row was loaded, so the pick-up screen opens and only the submit
			// is refused.
			order.status = ErrandOrder.CANCELLED;
		}
		TakeOrderActivity pick = takeOrderScreen(row, R.id.btn_third);
		pick.findViewById(R.id.btn_submit).performClick();
		await(() -> ShadowToast.getLatestToast() != null && "订单已取消".equals(toast()));
		synchronized (Backend.state()) {
			order.status = ErrandOrder.NEED_TAKE;
			// The order is open again but carries another courier's uid, so the refusal tested now
			// is about ownership.
			order.shipperUid = "someone-else";
		}
		pick.findViewById(R.id.btn_submit).performClick();
		await(() -> "这不是您接的订单".equals(toast()));
		// A refused pick-up leaves the status as it was.
		assertEquals(ErrandOrder.NEED_TAKE, order.status);

		synchronized (Backend.state()) {
			order.shipperUid = courier().uid;
			order.status = ErrandOrder.NEED_RECEIVE;
			// The confirmation code the delivery screen checks. The test types a different one
			// below.
			order.info.addProperty("receive_code", "4321");
		}
		// Hands MainActivity an OK result for TakeOrderActivity, as the app would get when that
		// screen finishes after a pick-up.
		shadowOf(main).receiveResult(new Intent(main, TakeOrderActivity.class), Activity.RESULT_OK, null);
		TakeOrderActivity send = takeOrderScreen(todoRow("4"), R.id.btn_fourth);
		// The header text of a child order tells the courier how combined orders are delivered.
		assertTrue(text(send, R.id.tv_order_titleinfo).contains("所有子单完成派件后"));
		((EditText) send.findViewById(R.id.et_confirm_code)).setText("1234");
		send.findViewById(R.id.btn_submit).performClick();
		await(() -> "确认码错误".equals(toast()));
		assertEquals(ErrandOrder.NEED_RECEIVE, order.status);
		// A wrong code keeps the delivery screen open, so the courier can type the code again.
		assertTrue(!send.isFinishing());
	}

	/** An order of another customer that this courier has taken. */
	private ErrandOrder taken(String item) throws Exception {
		// Logs in first if needed, because takenBy needs the courier's uid.
		if (courier() == null) {
			logInAsCourier();
		}
		return takenBy(CourierFixture.paidDelivery(AppDriver.newPhone(), item, 22.5492, 114.0661, 22.5405, 113.9811, 2700, 0));
	}

	/** Another customer's order of the given kind, taken by this (logged-in) courier. */
	private ErrandOrder taken(int kind, int amount, JsonObject info) throws Exception {
		return takenBy(CourierFixture.paidBangBan(AppDriver.newPhone(), kind, amount, info));
	}

	private ErrandOrder takenBy(ErrandOrder o) {
		// Under the state's lock, as Backend's threads read these orders.
		synchronized (Backend.state()) {
			o.shipperUid = courier().uid;
			o.status = ErrandOrder.NEED_TAKE;
		}
		// Returns the same object that Backend keeps, so tests can watch its status change when
		// the app's requests come in.
		return o;
	}

	/**
	 * The to-do tab's first row, once the list shows an order in the given state and its delayed
	 * auto refresh has come back: a reply that comes later could bring back an older state.
	 */
	private View todoRow(final String stat) throws Exception {
		// Tapped on every call, which also reloads the to-do tab after a pick-up or delivery.
		main.findViewById(R.id.btn_not_completed_order).performClick();
		View content = fragment("NotCompletedOrderFragment").getView();
		final ListView list = (ListView) content.findViewById(R.id.lv_order_list);
		final PtrFrameLayout ptr = (PtrFrameLayout) content.findViewById(R.id.ptr_load_more_frame_layout);
		// Four ticks, 200 ms of clock, pass before the wait starts.
		for (int i = 0; i < 4; i++) {
			tick();
		}
		// Rows are accepted only when no refresh is running and the first row has the expected
		// stat, so an earlier load can't end the wait.
		await(() -> !ptr.isRefreshing() && list.getAdapter() != null && loaded(list).getCount() > 0
				&& stat.equals(((com.ixvario.bean.Order) loaded(list).getItem(0)).stat));
		// A fresh row view whose buttons act on the current first order.
		return loaded(list).getView(0, null, list);
	}

	/** Taps a row button, passes the reminder, fills TakeOrderActivity and submits it; returns the screen. */
	private TakeOrderActivity takeOrderScreen(View row, int button) throws Exception {
		row.findViewById(button).performClick();
		Dialog reminder = ShadowDialog.getLatestDialog();
		// Only some kinds of order show a reminder with an image-confirm button. Without it, the
		// row's button opens the screen directly.
		if (reminder != null && reminder.isShowing() && reminder.findViewById(R.id.ll_image_confirm) != null) {
			reminder.findViewById(R.id.ll_image_confirm).performClick();
		}
		// Waits for the started intent, which may come after a reply from Backend.
		await(() -> OrderJobsTest.started(main) != null);
		return AppDriver.next(main, TakeOrderActivity.class);
	}

	/** The text of the item that a wheel shows as chosen. */
	static String shown(WheelView wheel) throws Exception {
		// The item's text is shown only by the view that the wheel's private adapter builds, so
		// the field is read by reflection.
		java.lang.reflect.Field adapter = WheelView.class.getDeclaredField("adapter");
		adapter.setAccessible(true);
		// Builds the view for the current index with no view to reuse, using the wheel's parent as
		// the container.
		View item = ((WheelViewAdapter) adapter.get(wheel)).getItem(wheel.getCurrentItem(), null, (ViewGroup) wheel.getParent());
		return ((TextView) item).getText().toString();
	}

	@Test
	public void workTakenOrderFromPickUpToDelivered() throws Exception {
		ErrandOrder order = taken("文件");
		startAsCourier();
		View row = todoRow("3");
		// A delivery order waiting for pick-up shows its pick-up button on the third slot.
		assertEquals("确认取件", text(row, R.id.btn_third));
		final TakeOrderActivity pick = takeOrderScreen(row, R.id.btn_third);
		((EditText) pick.findViewById(R.id.et_order_content)).setText("已取件");
		pick.findViewById(R.id.tav_order_take_date).performClick(); // DateTimePickerDialog: tomorrow, same time
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView day = (WheelView) picker.findViewById(R.id.w_date_day);
		WheelView hour = (WheelView) picker.findViewById(R.id.w_date_hour);
		WheelView minute = (WheelView) picker.findViewById(R.id.w_date_minute);
		// Lets the picker dialog finish laying out its wheels before they are turned.
		AppDriver.idle();
		hour.setCurrentItem(1, true); // the next hour (all minutes), its last minute, then this hour again (fewer minutes)
		AppDriver.advance(1000);
		minute.setCurrentItem(59);
		hour.setCurrentItem(0, true);
		AppDriver.advance(1000);
		day.setCurrentItem(1);
		// 86400000 ms is 24 hours, so this is the same time tomorrow, which the day wheel's item 1
		// must show.
		java.util.Date next = new java.util.Date(System.currentTimeMillis() + 86400000L);
		// The day wheel's label begins with the date in M月d日 form, and the rest after the space is
		// ignored.
		assertEquals(new java.text.SimpleDateFormat("M月d日").format(next), shown(day).split(" ")[0]);
		// Rebuilds the chosen time from the wheels. For example, items reading 14时 and 59分 give
		// 14:59.
		String time = shown(hour).replace("时", ":") + shown(minute).replace("分", "");
		picker.findViewById(R.id.btn_confirm).performClick();
		String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(next);
		String picked = ((com.ixvario.view.TextArrawView) pick.findViewById(R.id.tav_order_take_date)).getRightText();
		// The field shows tomorrow in yyyy-MM-dd form, then a space, then that time.
		assertEquals(tomorrow + " " + time, picked);
		pick.findViewById(R.id.btn_submit).performClick();
		// The screen finishes only after Backend has accepted the pick-up.
		await(pick::isFinishing);
		assertEquals(ErrandOrder.NEED_RECEIVE, order.status);
		assertEquals("已取件", order.str("pick_content"));
		// Backend keeps the picked time exactly as the field showed it.
		assertEquals(picked, order.str("pick_time"));
		// The OK result carries the order id this time, as the pick-up screen's own result would.
		shadowOf(main).receiveResult(new Intent(main, TakeOrderActivity.class).putExtra("orderid", order.id), Activity.RESULT_OK, null);

		row = todoRow("4");
		assertEquals("确认派件", text(row, R.id.btn_fourth));
		final TakeOrderActivity send = takeOrderScreen(row, R.id.btn_fourth);
		((EditText) send.findViewById(R.id.et_confirm_code)).setText(order.str("receive_code"));
		send.findViewById(R.id.btn_submit).performClick();
		await(send::isFinishing);
		assertEquals(ErrandOrder.NEED_CONFIRM, order.status);
		// A completed delivery raises the courier's count from 0 to 1.
		assertEquals(1, courier().completedNum);
	}

	@Test
	public void buyOrderShoppedWithItsPriceThenDelivered() throws Exception {
		// The account must exist before taken(kind, amount, info), which doesn't log in by itself.
		logInAsCourier();
		JsonObject buy = new JsonObject();
		buy.addProperty("sender_address", "沃尔玛|福田店");
		buy.addProperty("receiver_address", "世界之窗|8楼");
		buy.addProperty("item_name", "两袋大米");
		ErrandOrder order = taken(ErrandOrder.BUY, 1200, buy);
		startAsCourier();
		View row = todoRow("3");
		assertEquals("确认购物", text(row, R.id.btn_third));
		row.findViewById(R.id.btn_third).performClick();
		final com.ixvario.ui.activity.order.ShoppingConfirmActivity shop =
				AppDriver.next(main, com.ixvario.ui.activity.order.ShoppingConfirmActivity.class);
		shop.findViewById(R.id.btn_submit).performClick();
		// An empty amount is refused on the spot, so the toast is checked without waiting.
		assertEquals("请输入购物金额", toast());
		((EditText) shop.findViewById(R.id.et_shopping_fee)).setText("58.5");
		shop.findViewById(R.id.btn_submit).performClick();
		await(shop::isFinishing);
		assertEquals(ErrandOrder.NEED_RECEIVE, order.status);
		// 58.5 entered becomes 5850: Backend keeps the goods price in hundredths.
		assertEquals(5850, order.info.get("goods_price").getAsInt());
		shadowOf(main).receiveResult(new Intent(main, com.ixvario.ui.activity.order.ShoppingConfirmActivity.class), Activity.RESULT_OK, null);

		row = todoRow("4");
		assertEquals("确认送达", text(row, R.id.btn_fourth));
		row.findViewById(R.id.btn_fourth).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick(); // 当面确认货物
		await(() -> order.status == ErrandOrder.NEED_CONFIRM && "确认送达成功".equals(toast()));
	}

	@Test
	public void driverOrderPickedUpNavigatedAndDelivered() throws Exception {
		logInAsCourier();
		JsonObject drive = new JsonObject();
		drive.addProperty("receiver_address", "海岸城|南门");
		drive.addProperty("receiver_lat", 22.5170);
		drive.addProperty("receiver_lng", 113.9360);
		drive.addProperty("item_name", "代驾回家");
		ErrandOrder order = taken(ErrandOrder.DRIVER, 8000, drive);
		startAsCourier();
		View row = todoRow("3");
		assertEquals("确认接客", text(row, R.id.btn_third));
		row.findViewById(R.id.btn_third).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_image_confirm).performClick();
		// For a driver order, the pick-up button confirms with one reply and opens no screen.
		await(() -> order.status == ErrandOrder.NEED_RECEIVE && "确认接客成功".equals(toast()));

		// the order's detail leads to NavigationActivity, which plans a route from here to the destination
		ListView list = (ListView) fragment("NotCompletedOrderFragment").getView().findViewById(R.id.lv_order_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the spacer above the rows
		// The spacer row starts nothing.
		assertNull(OrderJobsTest.started(main));
		// Position 1 is the first order row, because the spacer takes position 0.
		list.performItemClick(todoRow("4"), 1, 0);
		final com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity detail =
				AppDriver.next(main, com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity.class);
		// The navigation icon appears only once the detail reply has loaded and its view is shown.
		await(() -> detail.findViewById(R.id.iv_driver_navigation) != null
				&& detail.findViewById(R.id.iv_driver_navigation).isShown());
		detail.findViewById(R.id.iv_driver_navigation).performClick();
		final com.ixvario.ui.activity.order.NavigationActivity nav =
				AppDriver.next(detail, com.ixvario.ui.activity.order.NavigationActivity.class);
		final com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) nav.findViewById(R.id.bmapView)).getMap();
		// The map's centre moves between the destination (latitude 22.5170) and the courier (LAT).
		await(() -> map.getMapStatus().target.latitude < LAT && map.getMapStatus().target.latitude > 22.5170);
		nav.findViewById(R.id.tv_select_nav_app).performClick();
		// No navigation app is installed under Robolectric, so the app answers with a toast.
		assertEquals("您未安装百度导航或高德导航软件!", toast());

		row = todoRow("4");
		assertEquals("确认送达", text(row, R.id.btn_fourth));
		row.findViewById(R.id.btn_fourth).performClick();
		await(() -> order.status == ErrandOrder.NEED_CONFIRM && "确认送达成功".equals(toast()));
	}

	@Test
	public void performanceCountsDeliveredOrders() throws Exception {
		ErrandOrder a = taken("文件");
		ErrandOrder b = taken("鲜花");
		taken("蛋糕");
		synchronized (Backend.state()) {
			// Delivered today: its reach time is now, which counts toward today's number.
			a.status = ErrandOrder.NEED_CONFIRM;
			a.info.addProperty("reach_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			b.status = ErrandOrder.COMPLETED;
			// Delivered on an earlier day, so it counts in history only. The third order is still
			// only taken and counts nowhere.
			b.info.addProperty("reach_time", "2025-01-02 10:00:00");
		}
		startAsCourier();
		main.findViewById(R.id.btn_shipper_performance).performClick();
		final View content = fragment("ShipperPerformanceFragment").getView();
		await(() -> text(content, R.id.tv_history_num).equals("2单"));
		// Only one order was reached today.
		assertEquals("1单", text(content, R.id.tv_today_num));
		// Income is two orders of 2700 hundredths each: 5400 gives 54.00. The currency sign is
		// stripped, in either width.
		assertEquals("54.00", text(content, R.id.tv_income_amount).replace("¥", "").replace("￥", ""));
	}

	@Test
	public void newOrderMessagePopsUpAndIsAccepted() throws Exception {
		startAsCourier();
		fragment("ReceiveOrderFragment");
		ErrandOrder order = CourierFixture.paidDelivery(AppDriver.newPhone(), "鲜花", 22.5492, 114.0661, 22.5405, 113.9811, 2700, 0);
		// A text message with the attributes that the app's chat listener reads for a new order of
		// kind 0.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom("admin");
		message.setAttribute("type", 9);
		message.setAttribute("voice", 2);
		message.setAttribute("kind", 0);
		message.setAttribute("orderid", order.id);
		EMClient.getInstance().chatManager().receiveMessage(message);
		// The popup keeps its view in a private static field, so the test reads it by reflection.
		java.lang.reflect.Field field = NewOrderPopupWindow.class.getDeclaredField("mView");
		field.setAccessible(true);
		await(() -> NewOrderPopupWindow.isShown && field.get(null) != null);
		View popup = (View) field.get(null);
		String shown = AppDriver.texts(popup);
		// 2700 shows as ¥27.00, and the text must hold no missing field printed as null.
		assertTrue(shown, shown.contains("¥27.00") && shown.contains("世界之窗8楼") && !shown.contains("null"));
		ErrandOrder second = CourierFixture.paidDelivery(AppDriver.newPhone(), "蛋糕", 22.5492, 114.0661, 22.5405, 113.9811, 2700, 0);
		newOrderMessage(second); // arrives while the first popup is up: the popup keeps the first order
		await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("OrderId =" + second.id))); // fetched, popup asked for

		popup.findViewById(R.id.btn_accept_order).performClick();
		// Accepting clears the popup's flag at once, before any reply comes back.
		assertTrue(!NewOrderPopupWindow.isShown);
		// The image-confirm reminder sends the acceptance.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_image_confirm).performClick();
		await(() -> order.status == ErrandOrder.NEED_TAKE);
		assertEquals(courier().uid, order.shipperUid);
		// The second order stays unaccepted.
		assertEquals(ErrandOrder.NEED_RESPONSE, second.status);
		await(() -> OrderJobsTest.started(main.getApplication()) != null); // past the start's permission request
		Intent detail = OrderJobsTest.started(main.getApplication());
		assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(order.id, detail.getStringExtra("id"));
		if (NewOrderPopupWindow.isShown) { // earlier tests' chat listeners hand the second order on again once the popup is free
			popup(NewOrderPopupWindow.class).findViewById(R.id.btn_close).performClick();
		}
	}

	@Test
	public void applyThroughThePageBridgeAndCheckWhatWasSent() throws Exception {
		// Only logged in, not made a courier: the apply flow is for accounts that aren't couriers
		// yet.
		main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		main.findViewById(R.id.btn_apply_ixvario).performClick();
		final WebViewActivity web = AppDriver.next(main, WebViewActivity.class);
		final WebView view = (WebView) web.findViewById(R.id.webView);
		// The page URL is set only after the activity has worked out where to go.
		await(() -> shadowOf(view).getLastLoadedUrl() != null);
		// the page's button runs its script: WebViewJavascriptBridge.callHandler('onPageAction', {...})
		String page = get(shadowOf(view).getLastLoadedUrl());
		assertTrue(page, page.contains("pageAction('上传资料', 'UploadInfo')"));
		// Sends the message the page's button would send, here to open the upload form.
		pageCalls(view, "上传资料", "UploadInfo");
		await(() -> shadowOf(web).peekNextStartedActivity() != null);
		final ApplyInfoActivity form = AppDriver.next(web, ApplyInfoActivity.class);
		await(() -> text(form.getWindow().getDecorView(), R.id.tv_sendway).equals("电动车")); // the record (none yet) has loaded
		((EditText) form.findViewById(R.id.et_realname)).setText("张三");
		((EditText) form.findViewById(R.id.et_idcardnum)).setText("44030119900101123X");
		((EditText) form.findViewById(R.id.et_contact)).setText("李四");
		((EditText) form.findViewById(R.id.et_phonenum)).setText("13800000002");
		form.findViewById(R.id.btn_submit).performClick();
		// Submitting with no ID photos is refused at once with a toast.
		assertEquals("需上传身份证照片.", toast());
		photo(form, R.id.iv_idcard_front, "front");
		photo(form, R.id.iv_idcard_back, "back");
		form.findViewById(R.id.btn_submit).performClick();
		await(form::isFinishing);
		// Backend keeps the latest submitted application on the user.
		JsonObject sent = courier().application;
		assertEquals("张三", sent.get("realname").getAsString());
		// A new application is stored with status "1".
		assertEquals("1", sent.get("status").getAsString());
		// The stored front photo is a URL that Backend serves with some content.
		assertTrue(get(sent.get("idcard_front").getAsString()).length() > 0);

		pageCalls(view, "查看资料", "ViewUploadInfo");
		await(() -> OrderJobsTest.started(web) != null);
		final CheckApplyInfoActivity check = AppDriver.next(web, CheckApplyInfoActivity.class);
		await(() -> text(check.getWindow().getDecorView(), R.id.et_realname).startsWith("张三"));
		assertTrue(text(check.getWindow().getDecorView(), R.id.et_idcardnum).startsWith("44030119900101123X"));

		// resubmitting with the photos already on the server: unchanged is refused, a changed contact is sent
		pageCalls(view, "修改资料", "UpdateUploadInfo");
		final ApplyInfoActivity again = AppDriver.next(web, ApplyInfoActivity.class);
		// The form is filled from the stored application before the unchanged submit is tried.
		await(() -> text(again, R.id.et_realname).equals("张三"));
		again.findViewById(R.id.btn_submit).performClick();
		// Nothing changed, so the form refuses to submit.
		assertEquals("信息更改后再提交", toast());
		((EditText) again.findViewById(R.id.et_contact)).setText("王五");
		again.findViewById(R.id.btn_submit).performClick();
		await(again::isFinishing);
		assertEquals("王五", courier().application.get("contact").getAsString());
		// The photo reference stays as it was when only the contact changes.
		assertEquals(sent.get("idcard_front"), courier().application.get("idcard_front"));

		// a page of another site, reached in the same view, can't call the app
		view.loadUrl("https://elsewhere.test/apply.html");
		// The bridge's dispatch checks the view's current URL with isOwnPage. This host is neither
		// app server, so no handler runs and nothing starts.
		pageCalls(view, "上传资料", "UploadInfo");
		assertNull(OrderJobsTest.started(web));

		ApplyBeIxvaRioActivity intro = Robolectric.buildActivity(ApplyBeIxvaRioActivity.class).setup().get();
		// With the application on record, the intro screen hides its apply button.
		await(() -> intro.findViewById(R.id.btn_apply_ixvario).getVisibility() == View.GONE);
	}

	/** What the page's script sends through the bridge when its button is tapped. */
	private static void pageCalls(WebView view, String title, String target) throws Exception {
		// The object registered under WVJBInterface: WVJBWebView's private BridgeInterface.
		Object bridge = shadowOf(view).getJavascriptInterface("WVJBInterface");
		java.lang.reflect.Method notice = bridge.getClass().getMethod("notice", String.class);
		// The method is public but its class is private, so reflection needs access turned on to
		// call it.
		notice.setAccessible(true);
		// The same JSON shape that BRIDGE_JS posts, with handlerName, data and callbackId.
		notice.invoke(bridge, "{\"handlerName\":\"onPageAction\",\"data\":{\"title\":\"" + title
				+ "\",\"action\":\"open\",\"target\":\"" + target + "\"},\"callbackId\":\"cb_1\"}");
		// notice only posts dispatch to the main looper, so idling runs the handler.
		AppDriver.idle();
	}

	private static String get(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		// Any status other than 200 fails the test here.
		assertEquals(200, c.getResponseCode());
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Taps a photo slot and answers the camera with a picture written where the form asked for it. */
	private static void photo(Activity form, int slot, String name) throws Exception {
		// The form saves camera pictures only to mounted external storage.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		form.findViewById(slot).performClick();
		// Consumes the camera request, so the next photo() call sees its own request.
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		java.io.File dir = android.os.Environment.getExternalStorageDirectory();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The picture is written to external storage, named by the last segment of the output URI,
		// which is where the form will read it.
		java.io.File file = new java.io.File(dir, out.getLastPathSegment());
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(file)) {
			// A small 40 by 30 JPEG, enough for the form to load and upload.
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Answers the camera request with OK, as the camera app would after saving the picture.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** A new-order message of the given kind from the Hyphenate stand-in. */
	private static void newOrderMessage(ErrandOrder order) {
		// The same attributes as the message in newOrderMessagePopsUpAndIsAccepted, but with the
		// order's own kind, which selects the popup class.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom("admin");
		message.setAttribute("type", 9);
		message.setAttribute("voice", 2);
		message.setAttribute("kind", order.kind);
		message.setAttribute("orderid", order.id);
		EMClient.getInstance().chatManager().receiveMessage(message);
	}

	/** The popup window class's view once it shows. */
	private static View popup(Class<?> window) throws Exception {
		java.lang.reflect.Field view = window.getDeclaredField("mView");
		java.lang.reflect.Field shown = window.getDeclaredField("isShown");
		view.setAccessible(true);
		// Both fields are static: the flag must be true and the view set before the view is
		// returned.
		await(() -> (Boolean) shown.get(null) && view.get(null) != null);
		return (View) view.get(null);
	}

	@Test
	public void mallBuyPopupStopsItsVoiceNoteWhenClosed() throws Exception {
		startAsCourier();
		fragment("ReceiveOrderFragment");
		JsonObject buy = new JsonObject();
		buy.addProperty("sender_address", "华强北|赛格广场");
		buy.addProperty("receiver_address", "世界之窗|8楼");
		buy.addProperty("voice", "http://appapi.example/upload/voice/5a1c0e.amr");
		buy.addProperty("voice_length", 4);
		java.nio.file.Files.write(new java.io.File(com.hyphenate.util.PathUtil.getInstance().getVoicePath(), "5a1c0e.amr").toPath(),
				new byte[64]); // the clip as an earlier popup downloaded it
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0)); // the host plays any sound file
		newOrderMessage(CourierFixture.paidBangBan(AppDriver.newPhone(), ErrandOrder.MALL_BUY, 3500, buy));
		View view = popup(NewOrderPopupWindow.class);
		// A one-element array, because the lambda can only write to the array, not to a local
		// variable.
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Set just before the tap, so the player captured is the one the voice view creates.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow); // the voice note's player
		view.findViewById(R.id.play_voice_view).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		view.findViewById(R.id.btn_close).performClick();
		// END means the player was released when the popup closed, not just paused.
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}

	@Test
	public void queueExpressAndDriverMessagesPopUp() throws Exception {
		startAsCourier();
		fragment("ReceiveOrderFragment");
		JsonObject queue = new JsonObject();
		// The part after the newline is what the navigation screen is given as its destination
		// name.
		queue.addProperty("receiver_address", "市民中心\n福田区福中三路");
		queue.addProperty("receiver_lat", 22.5431);
		queue.addProperty("receiver_lng", 114.0579);
		queue.addProperty("start_time", "2030-05-12 09:00:00");
		queue.addProperty("end_time", "2030-05-12 11:00:00");
		queue.addProperty("st_id", 3); // the queue service as the form sends it and BangBanApi keeps it, with its title
		queue.addProperty("st_title", "办事排队");
		ErrandOrder paidui = CourierFixture.paidBangBan(AppDriver.newPhone(), ErrandOrder.PAIDUI, 3000, queue);
		newOrderMessage(paidui);
		View view = popup(com.ixvario.widget.NewPaiDuiOrderPopupWindow.class);
		String shown = AppDriver.texts(view);
		// 3000 hundredths shows as 30.00, next to the service title and the time span.
		assertTrue(shown, shown.contains("办事排队") && shown.contains("2030-05-12 09:00-11:00") && shown.contains("30.00"));
		view.findViewById(R.id.btn_accept_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_image_confirm).performClick();
		await(() -> paidui.status == ErrandOrder.NEED_TAKE);
		assertEquals(courier().uid, paidui.shipperUid);
		await(() -> OrderJobsTest.started(main.getApplication()) != null); // past the start's permission request
		Intent detail = OrderJobsTest.started(main.getApplication());
		assertEquals(com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(paidui.id, detail.getStringExtra("id"));
		// Builds the detail screen from the recorded intent, as the system would.
		Activity queueDetail = Robolectric.buildActivity(com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity.class, detail).setup().get();
		await(() -> queueDetail.findViewById(R.id.iv_paidui_navigation) != null
				&& queueDetail.findViewById(R.id.iv_paidui_navigation).isShown());
		queueDetail.findViewById(R.id.iv_paidui_navigation).performClick();
		// The destination name is the address's second line.
		assertEquals("福田区福中三路", shadowOf(queueDetail).getNextStartedActivity().getStringExtra("END_NAME"));

		// A parcel with no coordinates is enough for the popup.
		newOrderMessage(CourierFixture.paidBangBan(AppDriver.newPhone(), ErrandOrder.EXPRESS, 1500, parcel()));
		view = popup(com.ixvario.widget.NewExpressOrderPopupWindow.class);
		shown = AppDriver.texts(view);
		assertTrue(shown, shown.contains("一箱书") && shown.contains("科技园A座") && shown.contains("顺丰速运") && shown.contains("立即"));
		view.findViewById(R.id.btn_close).performClick();
		// Closing clears the flag, so the driver popup that follows isn't held back.
		assertTrue(!com.ixvario.widget.NewExpressOrderPopupWindow.isShown);
		JsonObject drive = new JsonObject();
		drive.addProperty("receiver_address", "海岸城|南门");
		drive.addProperty("item_name", "代驾回家");
		newOrderMessage(CourierFixture.paidBangBan(AppDriver.newPhone(), ErrandOrder.DRIVER, 8000, drive));
		view = popup(com.ixvario.widget.NewDriverOrderPopupWindow.class);
		shown = AppDriver.texts(view);
		assertTrue(shown, shown.contains("代驾回家") && shown.contains("海岸城"));
		view.findViewById(R.id.btn_close).performClick();
	}

	@Test
	public void expressOrderPickedUpWithTheCustomersCode() throws Exception {
		startAsCourier();
		ErrandOrder order = CourierFixture.paidBangBan(AppDriver.newPhone(), ErrandOrder.EXPRESS, 1500, parcel());
		newOrderMessage(order);
		popup(com.ixvario.widget.NewExpressOrderPopupWindow.class).findViewById(R.id.btn_accept_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_image_confirm).performClick();
		await(() -> order.status == ErrandOrder.NEED_TAKE);
		// Consumes the detail intent that acceptance starts, so it doesn't stay queued for later
		// checks.
		await(() -> shadowOf(main.getApplication()).getNextStartedActivity() != null); // the order's detail

		View row = todoRow("3");
		assertEquals("确认取件", text(row, R.id.btn_third));
		row.findViewById(R.id.btn_third).performClick();
		final com.ixvario.ui.activity.order.ExpressPickupOrderActivity pick =
				AppDriver.next(main, com.ixvario.ui.activity.order.ExpressPickupOrderActivity.class);
		EditText code = (EditText) pick.findViewById(R.id.et_confirm_code);
		// The leading x makes the code wrong for sure.
		code.setText("x" + order.str("receive_code"));
		pick.findViewById(R.id.btn_submit).performClick();
		await(() -> "确认码错误".equals(toast()));
		// A wrong code leaves the express order waiting for pick-up.
		assertEquals(ErrandOrder.NEED_TAKE, order.status);
		code.setText(order.str("receive_code"));
		pick.findViewById(R.id.btn_submit).performClick();
		await(pick::isFinishing);
		// For an express order, the right code moves it straight to NEED_CONFIRM, with no separate
		// delivery step.
		assertEquals(ErrandOrder.NEED_CONFIRM, order.status);
		assertEquals(1, courier().completedNum);
	}

	@Test
	public void queueOrderConfirmedThenFinishedWithTheCode() throws Exception {
		logInAsCourier();
		JsonObject queue = new JsonObject();
		queue.addProperty("receiver_address", "市民中心|办事大厅");
		queue.addProperty("start_time", "2030-05-12 09:00:00");
		queue.addProperty("end_time", "2030-05-12 11:00:00");
		queue.addProperty("st_id", 3); // the queue service as the form sends it and BangBanApi keeps it, with its title
		queue.addProperty("st_title", "办事排队");
		// deepCopy, so the two orders don't share and change one info object.
		taken(ErrandOrder.PAIDUI, 3000, queue.deepCopy()); // an older one, listed second
		ErrandOrder order = taken(ErrandOrder.PAIDUI, 3000, queue);
		startAsCourier();
		View row = todoRow("3");
		assertEquals("办事排队", text(row, R.id.tv_service_type));
		assertEquals("确认排队", text(row, R.id.btn_third));
		row.findViewById(R.id.btn_third).performClick();
		ListView list = (ListView) fragment("NotCompletedOrderFragment").getView().findViewById(R.id.lv_order_list);
		loaded(list).getView(1, null, list).findViewById(R.id.btn_fourth).performClick(); // 取消接单 on the other row before the reply
		await(() -> order.status == ErrandOrder.NEED_RECEIVE && "确认排队成功".equals(toast()));
		// The confirmed order's row now shows the finish button.
		assertEquals("完成排队", text(loaded(list).getView(0, null, list), R.id.btn_fourth));
		// The other row still waits for its own confirmation.
		assertEquals("确认排队", text(loaded(list).getView(1, null, list), R.id.btn_third));
		main.findViewById(R.id.btn_my_order).performClick();
		Activity entrance = AppDriver.next(main, com.ixvario.ui.activity.me.MyOrderEntranceActivity.class);
		entrance.findViewById(R.id.fl_bangban_order).performClick();
		Activity mine = AppDriver.next(entrance, com.ixvario.ui.activity.me.MyBangBanOrderActivity.class);
		// My orders lists the queue order with its time span.
		await(() -> AppDriver.texts(mine.getWindow().getDecorView()).contains("排队时间:2030-05-12 09:00-11:00"));

		row = todoRow("4");
		assertEquals("完成排队", text(row, R.id.btn_fourth));
		row.findViewById(R.id.btn_fourth).performClick();
		final com.ixvario.ui.activity.order.PaiDuiFinishActivity finish =
				AppDriver.next(main, com.ixvario.ui.activity.order.PaiDuiFinishActivity.class);
		((EditText) finish.findViewById(R.id.et_confirm_code)).setText(order.str("receive_code"));
		finish.findViewById(R.id.btn_submit).performClick();
		await(finish::isFinishing);
		assertEquals(ErrandOrder.NEED_CONFIRM, order.status);
		// Finishing the queue raises the courier's completed count from 0 to 1.
		assertEquals(1, courier().completedNum);
	}
}
