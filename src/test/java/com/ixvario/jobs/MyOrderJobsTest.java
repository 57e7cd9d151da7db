/*
 * Tests the customer's errand-order screens: the delivery and buy list, the BangBan list, search,
 * details, fees, trace and courier map, all reached from a logged-in main screen. Orders reach the
 * backend in two ways. place and payByBalance send the same requests the placing screens send
 * through the app's RequestApi. stateOrder, courier and carried write orders and couriers into the
 * backend State by reflection and set the fields a courier's progress would leave. Tests then open
 * a list with openOrders, wait for a row count with rows, bind rows with row and press their
 * buttons with tap, then check both the screen and the ErrandOrder.
 */
package com.ixvario.jobs;

import static com.ixvario.AppDriver.text;
import static com.ixvario.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.bean.GoodsInit;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.MyLookupShipperPositionActivity;
import com.ixvario.ui.activity.me.MyOrderActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.ui.activity.me.MyOrderEntranceActivity;
import com.ixvario.ui.activity.me.MyOrderFeeDetailActivity;
import com.ixvario.ui.activity.me.MyOrderSearchActivity;
import com.ixvario.ui.activity.order.OrderTraceActivity;
import com.ixvario.utils.Constant;
import com.ixvario.widget.dropdownmenu.DropdownItemObject;
import com.ixvario.widget.dropdownmenu.DropdownListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.ErrandOrder;
import backend.State;
import backend.User;

/** The jobs of a customer's own orders, from the app's start by a logged-in customer who has placed orders. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderJobsTest {

	/**
	 * Fresh phone per test; setUp logs it in, and user() finds the backend user by it.
	 */
	private String phone;
	/**
	 * The main screen after login; RequestApi calls use it as their context, and the order
	 * entrance is opened from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppDriver.prepare();
		phone = AppDriver.newPhone();
		main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		// Lets start-up work settle: a short real sleep for background threads, an idle for queued
		// main-thread work, then 1500 ms of clock time for timed work such as location requests.
		Thread.sleep(300);
		AppDriver.idle();
		AppDriver.advance(1500);
	}

	private User user() {
		return Backend.state().userByPhone(phone);
	}

	private static ErrandOrder order(String id) {
		return Backend.state().errandOrders.get(id);
	}

	/** Places a delivery order the way PlaceOrderFragment does, through the app's RequestApi and order/create. */
	private String placeDelivery(String receiver, String receiverPhone, double lat, double lng) throws Exception {
		// Sender fields are fixed. Addresses use the 'place|detail' form with a bar, and the
		// receiver's name is always 李四 whatever receiver is passed.
		Map<String, Object> p = new HashMap<>();
		p.put("sender_realname", "我");
		p.put("sender_telephone", phone);
		p.put("sender_region_id", "440300");
		p.put("sender_address", "深圳北站|东广场");
		p.put("sender_lat", 22.6094);
		p.put("sender_lng", 114.0291);
		p.put("receiver_realname", "李四");
		p.put("receiver_telephone", receiverPhone);
		p.put("receiver_region_id", "440300");
		p.put("receiver_address", receiver);
		p.put("receiver_lat", lat);
		p.put("receiver_lng", lng);
		p.put("item_name", "文件");
		p.put("item_weight", 1);
		p.put("sendway_id", 1);
		p.put("tip_fee", 0);
		p.put("channel", 2);
		p.put("content", "");
		return place(Constant.URL.GOODS_ORDER_CREATE, p);
	}

	/** Sends an order's create request as its placing screen does, through the app's RequestApi; its id. */
	private String place(String url, Map<String, Object> p) throws Exception {
		// A one-element array, so the anonymous listener can store the id; the wait ends only
		// after onSuccess has set it.
		final String[] id = new String[1];
		RequestApi.postCommon(main, url, p, new SimpleResultListener<GoodsInit>() {
			@Override
			public void onSuccess(GoodsInit g) {
				id[0] = g.id;
			}
		}, new GoodsInit());
		AppDriver.waitFor(() -> id[0] != null);
		return id[0];
	}

	/** Pays an order from the balance through pay/do, as OrderPayActivity does. */
	private void payByBalance(String id) throws Exception {
		// The order's amount is added first so that the balance payment goes through; once paid,
		// the balance is back where it started.
		user().balance += order(id).amount;
		Map<String, Object> p = new HashMap<>();
		p.put("orderid", id);
		p.put("balance", "ON");
		p.put("payment", "1");
		p.put("card", "");
		// The listener overrides nothing; the result is read from the state instead, by waiting
		// for status NEED_RESPONSE.
		RequestApi.postCommon(main, Constant.URL.GOODS_PAY_DO, p, new SimpleResultListener<com.ixvario.bean.Pay>() {
		}, new com.ixvario.bean.Pay());
		AppDriver.waitFor(() -> order(id).status == ErrandOrder.NEED_RESPONSE);
	}

	/**
	 * Test helper: puts an order of a kind whose placing is another job's test straight into the stand-in's
	 * state (ErrandOrder's constructor is the stand-in's own), with the fields the placing screens send.
	 */
	static ErrandOrder stateOrder(User u, int kind, int status, int amount, JsonObject info) throws Exception {
		// The constructor is not public, so it is opened by reflection; its arguments are id,
		// owner uid, kind, created seconds, status, amount in cents and info.
		Constructor<ErrandOrder> c = ErrandOrder.class.getDeclaredConstructor(String.class, String.class, int.class,
				long.class, int.class, int.class, JsonObject.class);
		c.setAccessible(true);
		State s = Backend.state();
		// The id is 9 followed by the number of orders plus one, padded to 11 digits: with 3
		// orders present it is 900000000004. created is set ten minutes before now.
		String id = "9" + String.format("%011d", s.errandOrders.size() + 1);
		ErrandOrder o = c.newInstance(id, u.uid, kind, System.currentTimeMillis() / 1000 - 600, status, amount, info);
		s.errandOrders.put(id, o);
		return o;
	}

	/** Test helper: registers a courier in the stand-in, at a position. */
	static User courier(String name, double lat, double lng) throws Exception {
		// register is private to State; each call makes a new user with a fresh phone.
		Method m = State.class.getDeclaredMethod("register", String.class);
		m.setAccessible(true);
		User u = (User) m.invoke(Backend.state(), AppDriver.newPhone());
		// Both role flags are OR-ed together, so the courier is also a customer.
		u.userType = User.CUSTOMER | User.COURIER;
		u.name = name;
		u.lat = lat;
		u.lng = lng;
		return u;
	}

	/** What the courier's endpoints leave on an order it has taken, picked up and maybe delivered. */
	static void carried(ErrandOrder o, User courier, int status) {
		// Times count back from now in seconds. With now = 10000, accept_time is 9500 and
		// pick_time 9600, and reach_time 9900 is added only for a status at or above NEED_CONFIRM.
		o.shipperUid = courier.uid;
		o.status = status;
		long now = System.currentTimeMillis() / 1000;
		o.info.addProperty("accept_time", time(now - 500));
		o.info.addProperty("pick_time", time(now - 400));
		if (status >= ErrandOrder.NEED_CONFIRM) {
			o.info.addProperty("reach_time", time(now - 100));
		}
	}

	static String time(long seconds) {
		// Formats in the JVM's default time zone; seconds are turned into milliseconds for Date.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000));
	}

	static String shown(Activity a) {
		// The activity window's texts as one string, used for substring checks.
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	/** The drawer's 我的订单, then the entrance's button {@code entry}. */
	private Activity openOrders(int entry, Class<? extends Activity> list) {
		// btn_my_order is clicked on the main screen. entry picks which list the entrance opens,
		// and the activity of type list is then built from the started intent.
		main.findViewById(R.id.btn_my_order).performClick();
		MyOrderEntranceActivity entrance = AppDriver.next(main, MyOrderEntranceActivity.class);
		entrance.findViewById(entry).performClick();
		return AppDriver.next(entrance, list);
	}

	/** The list's rows, once {@code count} are shown. */
	static ListView rows(Activity a, int count) throws Exception {
		// Counts only data rows, which is the adapter count less the header and footer views. The
		// list is then measured and laid out at 1080×5000 so its rows can be bound and clicked
		// without a real window.
		ListView lv = (ListView) a.findViewById(R.id.lv_listview);
		AppDriver.waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == count);
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 5000);
		return lv;
	}

	/** The row view of data position {@code i}. */
	static View row(ListView lv, int i) {
		// Adds the header count to turn a data index into an adapter position. It passes a null
		// convertView, so each call binds a fresh row view.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** Taps the row button labelled {@code label}. */
	static void tap(View row, String label) {
		// Looks at the four row buttons in order and clicks the first visible one whose text
		// equals label; all four ids must exist in the row. If none matches, the failure message
		// lists the row's texts.
		for (int id : new int[]{R.id.btn_first, R.id.btn_second, R.id.btn_third, R.id.btn_fourth}) {
			TextView b = (TextView) row.findViewById(id);
			if (b.getVisibility() == View.VISIBLE && label.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + AppDriver.texts(row));
	}

	/** Picks the item with this id in a drop-down list of the filter bar. */
	static void pick(Activity a, int list, int id) {
		DropdownListView lv = (DropdownListView) a.findViewById(list);
		// Items are the linearLayout's children tagged with a DropdownItemObject; these tests pick
		// id 0 to drop a filter and get the full list back.
		for (int i = 0; i < lv.linearLayout.getChildCount(); i++) {
			View item = lv.linearLayout.getChildAt(i);
			if (item.getTag() instanceof DropdownItemObject && ((DropdownItemObject) item.getTag()).id == id) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no item " + id);
	}

	/** Opens a detail screen and waits for its order to load (after its own location fix). */
	static <T extends Activity> T detail(Activity from, Class<T> type, int statusView, String status) throws Exception {
		T d = AppDriver.next(from, type);
		// 1500 ms lets the screen's location request answer or fail first; the wait then ends when
		// the status view shows status.
		AppDriver.advance(1500);
		AppDriver.waitFor(() -> status.equals(text(d, statusView)));
		return d;
	}

	// ---- 1. delivery and buy orders ----

	@Test
	public void listFilterSearchAndDetailShowTheOrders() throws Exception {
		// unpaid stays NEED_PAY, and waiting is paid and awaits a courier. bought is a buy order
		// written straight into the state with amount 1200 and distance 3200, then carried to
		// NEED_RECEIVE.
		String unpaid = placeDelivery("世界之窗|8楼", "13800000001", 22.5364, 113.9736);
		String waiting = placeDelivery("华强北|赛格广场", "13800000002", 22.5431, 114.0880);
		payByBalance(waiting);
		User carrier = courier("王师傅", 22.56, 114.05);
		JsonObject buy = new JsonObject();
		buy.addProperty("item_name", "两瓶水");
		buy.addProperty("receiver_realname", "我");
		buy.addProperty("receiver_telephone", phone);
		buy.addProperty("receiver_address", "莲花山公园|北门");
		buy.addProperty("receiver_lat", 22.5550);
		buy.addProperty("receiver_lng", 114.0590);
		buy.addProperty("distance", 3200);
		ErrandOrder bought = stateOrder(user(), ErrandOrder.BUY, ErrandOrder.NEED_PAY, 1200, buy);
		carried(bought, carrier, ErrandOrder.NEED_RECEIVE);

		MyOrderActivity list = (MyOrderActivity) openOrders(R.id.fl_songmai_order, MyOrderActivity.class);
		// Three rows: first the buy order with its courier's name and phone, then the paid order
		// awaiting an answer, then the unpaid one offering 去支付.
		ListView lv = rows(list, 3);
		assertTrue(AppDriver.texts(row(lv, 0)), AppDriver.texts(row(lv, 0)).contains("王师傅(" + carrier.phone + ")正在派件中"));
		assertTrue(AppDriver.texts(row(lv, 1)).contains("待应答"));
		assertTrue(AppDriver.texts(row(lv, 2)).contains("去支付"));

		// Filtering on NEED_PAY leaves only the unpaid order, and 0 brings all three back. Kind 2
		// leaves only the buy order.
		pick(list, R.id.dropdownLVOrderStatus, ErrandOrder.NEED_PAY);
		lv = rows(list, 1);
		assertTrue(AppDriver.texts(row(lv, 0)).contains(unpaid));
		pick(list, R.id.dropdownLVOrderStatus, 0);
		rows(list, 3);
		pick(list, R.id.dropdownLVOrderKind, 2);
		lv = rows(list, 1);
		assertTrue(AppDriver.texts(row(lv, 0)).contains("两瓶水"));
		pick(list, R.id.dropdownLVOrderKind, 0);
		lv = rows(list, 3);

		list.findViewById(R.id.iv_title_right).performClick();
		MyOrderSearchActivity search = AppDriver.next(list, MyOrderSearchActivity.class);
		((EditText) search.findViewById(R.id.et_order_search)).setText("13800000002");
		// Searching for the receiver phone 13800000002 finds the one paid order, and clicking it
		// opens its detail.
		search.findViewById(R.id.tv_order_search).performClick();
		ListView found = (ListView) search.findViewById(R.id.lv_order_search);
		AppDriver.waitFor(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		MyOrderDetailActivity fromSearch = detail(search, MyOrderDetailActivity.class, R.id.tv_order_status, "待应答");
		assertEquals(waiting, text(fromSearch, R.id.tv_order_number));
		// no location fix (permission denied): the order still loads
		com.baidu.location.LocationClient.setStubLocType(com.baidu.location.BDLocation.TypeServerError);
		try {
			found.performItemClick(null, 0, 0);
			detail(search, MyOrderDetailActivity.class, R.id.tv_order_status, "待应答");
		} finally {
			com.baidu.location.LocationClient.setStubLocType(com.baidu.location.BDLocation.TypeNetWorkLocation);
		}

		// In these clicks adapter position 1 is data row 0, and so on one past the data index.
		lv.performItemClick(row(lv, 0), 1, 0);
		MyOrderDetailActivity detail = detail(list, MyOrderDetailActivity.class, R.id.tv_order_status, "待收件");
		// Amount 1200 cents shows as ¥12.00; the courier's position row and phone are shown while
		// the order is being carried.
		assertEquals("¥12.00", text(detail, R.id.tv_order_fee));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_shipper_position).getVisibility());
		assertEquals(carrier.phone, text(detail, R.id.tv_shipper_phone));

		detail.findViewById(R.id.ll_order_fee).performClick();
		MyOrderFeeDetailActivity fees = AppDriver.next(detail, MyOrderFeeDetailActivity.class);
		// The fee line turns the distance of 3200 m into 3.2km and shows the amount as 12.00元.
		AppDriver.waitFor(() -> shown(fees).contains("配送费（3.2km）\n12.00元"));

		detail.findViewById(R.id.tv_title_right).performClick();
		OrderTraceActivity trace = AppDriver.next(detail, OrderTraceActivity.class);
		ListView steps = (ListView) trace.findViewById(R.id.pull_refresh_list);
		// Three trace steps; the first, for this buy order, says the courier has finished
		// shopping.
		AppDriver.waitFor(() -> steps.getAdapter().getCount() == 3);
		assertTrue(shown(trace), AppDriver.texts(steps.getAdapter().getView(0, null, steps)).contains("王师傅(" + carrier.phone + ")已完成购物"));

		// The courier is moved before the map opens; the test checks only that the map screen
		// receives the courier's uid.
		carrier.lat = 22.5601;
		carrier.lng = 114.0702;
		detail.findViewById(R.id.ll_shipper_position).performClick();
		MyLookupShipperPositionActivity map = AppDriver.next(detail, MyLookupShipperPositionActivity.class);
		assertTrue(map.getIntent().getExtras().getString("shipper_uid").equals(carrier.uid));
	}

	@Test
	public void operationsChangeTheOrderInListAndDetail() throws Exception {
		// Three orders: unpaid, delivered (paid, then carried to NEED_CONFIRM), and waiting (paid,
		// with its paid time moved ten minutes back). The balance is then set to 1000 cents for
		// the tip.
		String unpaid = placeDelivery("世界之窗|8楼", "13800000001", 22.5364, 113.9736);
		String delivered = placeDelivery("华强北|赛格广场", "13800000002", 22.5431, 114.0880);
		payByBalance(delivered);
		User carrier = courier("王师傅", 22.56, 114.05);
		carried(order(delivered), carrier, ErrandOrder.NEED_CONFIRM);
		String waiting = placeDelivery("莲花山公园|北门", "13800000003", 22.5550, 114.0590);
		payByBalance(waiting);
		order(waiting).paidTime -= 600;
		user().balance = 1000;

		MyOrderActivity list = (MyOrderActivity) openOrders(R.id.fl_songmai_order, MyOrderActivity.class);
		ListView lv = rows(list, 3);
		// Row 2 is the unpaid order. Confirming with btn_right cancels it, and the row bound again
		// shows 已取消.
		tap(row(lv, 2), "取消订单");
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		AppDriver.waitFor(() -> "取消订单成功".equals(toast()));
		assertEquals(ErrandOrder.CANCELLED, order(unpaid).status);
		assertTrue(AppDriver.texts(row(lv, 2)), AppDriver.texts(row(lv, 2)).contains("已取消"));

		// Row 0 is waiting. Wheel item 3 gives a ¥3.00 tip paid from the balance, so tipFee is 300
		// and 1000 − 300 = 700 is left.
		tap(row(lv, 0), "加感谢费");
		android.app.Dialog tipDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((kankan.wheel.widget.WheelView) tipDialog.findViewById(R.id.wv_tipfee_list)).setCurrentItem(3);
		tipDialog.findViewById(R.id.btn_confirm).performClick();
		com.ixvario.ui.activity.order.TipFeePayActivity tipPay =
				AppDriver.next(list, com.ixvario.ui.activity.order.TipFeePayActivity.class);
		AppDriver.waitFor(() -> "¥3.00".equals(((com.ixvario.view.TextArrawView) tipPay.findViewById(R.id.tav_tip_fee)).getRightText()));
		tipPay.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> "支付成功".equals(toast()));
		assertEquals(300, order(waiting).tipFee);
		assertEquals(700, user().balance);

		// Row 1 is delivered, which waits for the customer's confirmation; the complaint button
		// shows in that state.
		lv.performItemClick(row(lv, 1), 2, 0);
		MyOrderDetailActivity detail = detail(list, MyOrderDetailActivity.class, R.id.tv_order_status, "待确认");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_complain).getVisibility());
		detail.findViewById(R.id.btn_complain).performClick();
		com.ixvario.ui.activity.order.TakeOrderActivity complain =
				AppDriver.next(detail, com.ixvario.ui.activity.order.TakeOrderActivity.class);
		// Complaint wheel item 3 is 速度太慢, saved as complain_type "04".
		complain.findViewById(R.id.tav_order_sendway).performClick();
		android.app.Dialog types = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((kankan.wheel.widget.WheelView) types.findViewById(R.id.wv_complain_type)).setCurrentItem(3);
		types.findViewById(R.id.btn_confirm).performClick();
		assertEquals("速度太慢", ((com.ixvario.view.TextArrawView) complain.findViewById(R.id.tav_order_sendway)).getRightText());
		complain.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(complain::isFinishing);
		assertEquals("04", order(delivered).str("complain_type"));

		// Confirming completes the order, after which carrier.balance equals the order's amount.
		detail.findViewById(R.id.btn_get_confirm).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		AppDriver.waitFor(() -> "已完成".equals(text(detail, R.id.tv_order_status)));
		assertEquals(ErrandOrder.COMPLETED, order(delivered).status);
		assertEquals(order(delivered).amount, carrier.balance);

		// A 4-star rating is saved in info.stars and hides the rating button.
		detail.findViewById(R.id.btn_pingjia).performClick();
		android.app.Dialog rate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.RatingBar) rate.findViewById(R.id.comment_ratingBar)).setRating(4);
		((EditText) rate.findViewById(R.id.et_pingjia)).setText("送得很快");
		rate.findViewById(R.id.btn_right).performClick();
		AppDriver.waitFor(() -> detail.findViewById(R.id.btn_pingjia).getVisibility() == View.GONE);
		assertEquals(4, order(delivered).info.get("stars").getAsInt());

		// Deleting finishes the detail. The list's result is delivered by hand with RESULT_OK, and
		// the list then reloads without the deleted order, leaving two rows.
		detail.findViewById(R.id.btn_delete).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		AppDriver.waitFor(() -> detail.isFinishing());
		shadowOf(list).receiveResult(new Intent(list, MyOrderDetailActivity.class), Activity.RESULT_OK, null);
		lv = rows(list, 2);
		assertTrue(!AppDriver.texts(row(lv, 0)).contains(delivered) && !AppDriver.texts(row(lv, 1)).contains(delivered));

		// Row 1 is the cancelled order. 再次下单 closes the list and fills the main screen with that
		// order's receiver address and phone.
		tap(row(lv, 1), "再次下单");
		assertTrue(list.isFinishing());
		AppDriver.waitFor(() -> shown(main).contains("世界之窗"));
		assertTrue(shown(main), shown(main).contains("13800000001"));
	}

	// ---- 2. BangBan orders ----

	@Test
	public void bangbanOrdersListFilterDetailAndOperations() throws Exception {
		// Four BangBan orders of different kinds: a queue order placed and paid, express and
		// driver orders written straight into the state and carried, and a homemaking order placed
		// but not paid.
		User carrier = courier("赵师傅", 22.54, 114.06);
		Map<String, Object> queue = new HashMap<>(); // as PlacePaiDuiOrderActivity sends it
		queue.put("receiver_realname", "我");
		queue.put("receiver_telephone", phone);
		queue.put("receiver_address", "市民中心|办事大厅");
		queue.put("receiver_lat", 22.5431);
		queue.put("receiver_lng", 114.0579);
		queue.put("st_id", 2);
		// substring(0, 11) keeps 'yyyy-MM-dd ' with its trailing space, so appending 09:00:00
		// gives a full timestamp for tomorrow.
		String day = time(System.currentTimeMillis() / 1000 + 86400).substring(0, 11);
		queue.put("start_time", day + "09:00:00");
		queue.put("end_time", day + "10:00:00");
		queue.put("content", "");
		ErrandOrder paidui = order(place(Constant.URL.GOODS_HELPDO_PAIDUI_ORDER_CREATE, queue));
		payByBalance(paidui.id);
		JsonObject parcel = new JsonObject();
		parcel.addProperty("sender_realname", "我");
		parcel.addProperty("sender_telephone", phone);
		parcel.addProperty("sender_address", "科技园|A座");
		parcel.addProperty("sender_lat", 22.5405);
		parcel.addProperty("sender_lng", 113.9530);
		parcel.addProperty("item_name", "一箱书");
		parcel.addProperty("express_company", "顺丰速运");
		ErrandOrder express = stateOrder(user(), ErrandOrder.EXPRESS, ErrandOrder.NEED_PAY, 1500, parcel);
		// Paid 30 seconds after it was created, then carried to NEED_CONFIRM.
		express.paidTime = express.created + 30;
		carried(express, carrier, ErrandOrder.NEED_CONFIRM);
		JsonObject drive = new JsonObject();
		drive.addProperty("receiver_address", "海岸城|南门");
		drive.addProperty("item_name", "代驾回家");
		ErrandOrder driver = stateOrder(user(), ErrandOrder.DRIVER, ErrandOrder.NEED_PAY, 8000, drive);
		carried(driver, carrier, ErrandOrder.COMPLETED);
		Map<String, Object> home = new HashMap<>(); // as LookForServiceActivity sends it
		home.put("receiver_address", "梅林一村|3栋");
		home.put("receiver_lat", 22.5700);
		home.put("receiver_lng", 114.0600);
		home.put("receiver_realname", "我");
		home.put("receiver_telephone", phone);
		home.put("item_name", "明天上午九点");
		home.put("h_id", 4);
		ErrandOrder homemaking = order(place(Constant.URL.GOODS_HELPDO_HOMEMAKING_CREATE, home));

		com.ixvario.ui.activity.me.MyBangBanOrderActivity list = (com.ixvario.ui.activity.me.MyBangBanOrderActivity)
				openOrders(R.id.fl_bangban_order, com.ixvario.ui.activity.me.MyBangBanOrderActivity.class);
		// Four rows with homemaking first; the queue order is labelled 餐厅排队 from its st_id 2.
		ListView lv = rows(list, 4);
		assertTrue(AppDriver.texts(row(lv, 0)).contains(homemaking.id));
		String[] asked = {"明天上午九点", "代驾回家", "一箱书", "餐厅排队"}; // what each row names, as placed
		for (int i = 0; i < asked.length; i++) {
			assertTrue(AppDriver.texts(row(lv, i)), AppDriver.texts(row(lv, i)).contains(asked[i]));
		}
		// Kind EXPRESS leaves only the express order, which offers 确认完成, and kind 0 brings all
		// four back. Status NEED_RESPONSE leaves two rows, with the queue order second.
		pick(list, R.id.dropdownLVOrderKind, ErrandOrder.EXPRESS);
		lv = rows(list, 1);
		assertTrue(AppDriver.texts(row(lv, 0)).contains("确认完成"));
		pick(list, R.id.dropdownLVOrderKind, 0);
		rows(list, 4);
		pick(list, R.id.dropdownLVOrderStatus, ErrandOrder.NEED_RESPONSE);
		lv = rows(list, 2);
		assertTrue(AppDriver.texts(row(lv, 1)).contains(paidui.id));

		lv.performItemClick(row(lv, 1), 2, 0);
		com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity queueDetail = detail(list,
				com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity.class, R.id.tv_order_status, "待应答");
		assertEquals("餐厅排队", text(queueDetail, R.id.tv_service_type));
		// Cancelling the paid queue order puts its price back, and the balance then reads 2000.
		queueDetail.findViewById(R.id.btn_cancel_order).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		AppDriver.waitFor(() -> "已取消".equals(text(queueDetail, R.id.tv_order_status)));
		assertEquals(ErrandOrder.CANCELLED, paidui.status);
		assertEquals(2000, user().balance);
		// The detail stacks its operation footers in operation_dialog, and the last child is the
		// one on top, holding the visible delete button. The delete is then declined with
		// btn_left, so the order stays.
		ViewGroup footers = (ViewGroup) queueDetail.findViewById(R.id.operation_dialog);
		View deleteButton = footers.getChildAt(footers.getChildCount() - 1).findViewById(R.id.btn_delete); // the footer on top
		assertEquals("删除订单 shown", View.VISIBLE, deleteButton.getVisibility());
		deleteButton.performClick();
		android.app.Dialog deleting = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(deleting.isShowing() && "确定要删除订单吗?".equals(text(deleting.getWindow().getDecorView(), R.id.tv_content)));
		deleting.findViewById(R.id.btn_left).performClick(); // 放弃

		pick(list, R.id.dropdownLVOrderStatus, 0);
		lv = rows(list, 4);
		// With all four rows back, adapter position 3 is the express order, which awaits
		// confirmation and has five trace steps.
		lv.performItemClick(row(lv, 2), 3, 0);
		com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity parcelDetail = detail(list,
				com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity.class, R.id.tv_order_status, "待确认");
		ListView steps = (ListView) parcelDetail.findViewById(R.id.pull_refresh_list);
		AppDriver.waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 5);
		AppDriver.waitFor(() -> shown(parcelDetail).contains("一箱书"));
		// Confirming completes it and pays the courier its 1500 amount.
		parcelDetail.findViewById(R.id.btn_get_confirm).performClick();
		AppDriver.waitFor(() -> "已完成".equals(text(parcelDetail, R.id.tv_order_status)));
		assertEquals(ErrandOrder.COMPLETED, express.status);
		assertEquals(1500, carrier.balance);

		// Position 2 is the completed driver order; a 5-star rating hides its rating button.
		lv.performItemClick(row(lv, 1), 2, 0);
		com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity driveDetail = detail(list,
				com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity.class, R.id.tv_order_status, "已完成");
		driveDetail.findViewById(R.id.btn_pingjia).performClick();
		android.app.Dialog rate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.RatingBar) rate.findViewById(R.id.comment_ratingBar)).setRating(5);
		rate.findViewById(R.id.btn_right).performClick();
		AppDriver.waitFor(() -> driveDetail.findViewById(R.id.btn_pingjia).getVisibility() == View.GONE);
		assertEquals(5, driver.info.get("stars").getAsInt());

		// Position 1 is the homemaking order, and h_id 4 shows as 搬家.
		lv.performItemClick(row(lv, 0), 1, 0);
		com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity homeDetail = detail(list,
				com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity.class, R.id.tv_order_status, "待应答");
		assertEquals("搬家", text(homeDetail, R.id.tv_service_order_type));

		tap(row(lv, 3), "删除"); // the cancelled queue order
		row(lv, 1); // the list binds another row before 确定删除
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		AppDriver.waitFor(() -> "删除成功".equals(toast()));
		// The message gives both flags. Only the queue order may be marked user_deleted, so the
		// confirm acts on the row tapped and not on the row bound last.
		assertTrue("queue deleted: " + paidui.info.has("user_deleted") + ", drive deleted: " + driver.info.has("user_deleted"),
				paidui.info.has("user_deleted") && !driver.info.has("user_deleted"));
	}

	// ---- rules and error paths ----

	@Test
	public void emptyListAndOperationsTheOrderNoLongerAllows() throws Exception {
		// With no orders the list has zero data rows and shows its empty message.
		Activity empty = openOrders(R.id.fl_songmai_order, MyOrderActivity.class);
		rows(empty, 0);
		AppDriver.waitFor(() -> shown(empty).contains("你还没有相关订单"));
		empty.finish();

		String waiting = placeDelivery("世界之窗|8楼", "13800000001", 22.5364, 113.9736);
		payByBalance(waiting);
		// done is carried all the way to COMPLETED.
		order(waiting).paidTime -= 600;
		String done = placeDelivery("华强北|赛格广场", "13800000002", 22.5431, 114.0880);
		payByBalance(done);
		User carrier = courier("王师傅", 22.56, 114.05);
		carried(order(done), carrier, ErrandOrder.COMPLETED);
		MyOrderActivity list = (MyOrderActivity) openOrders(R.id.fl_songmai_order, MyOrderActivity.class);
		ListView lv = rows(list, 2);

		// The order is changed in the state after the list has loaded, so its row still offers
		// cancel and tip. The server refuses both, and the order keeps its status and a tip of 0.
		carried(order(waiting), carrier, ErrandOrder.NEED_RECEIVE);
		tap(row(lv, 1), "取消订单");
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		AppDriver.waitFor(() -> "订单已在配送中，不能取消".equals(toast()));
		assertEquals(ErrandOrder.NEED_RECEIVE, order(waiting).status);

		tap(row(lv, 1), "加感谢费");
		android.app.Dialog tipDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		tipDialog.findViewById(R.id.btn_confirm).performClick();
		AppDriver.next(list, com.ixvario.ui.activity.order.TipFeePayActivity.class);
		AppDriver.waitFor(() -> "捎货人已接单，不能再加感谢费".equals(toast()));
		assertEquals(0, order(waiting).tipFee);

		// The completed order is rated 3 from the list while its detail is open. The detail's
		// second rating of 5 is refused, so stars stays 3.
		lv.performItemClick(row(lv, 0), 1, 0);
		MyOrderDetailActivity detail = detail(list, MyOrderDetailActivity.class, R.id.tv_order_status, "已完成");
		tap(row(lv, 0), "评价");
		android.app.Dialog rateInList = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.RatingBar) rateInList.findViewById(R.id.comment_ratingBar)).setRating(3);
		rateInList.findViewById(R.id.btn_right).performClick();
		AppDriver.waitFor(() -> "评价成功".equals(toast()));
		detail.findViewById(R.id.btn_pingjia).performClick();
		android.app.Dialog rateAgain = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.RatingBar) rateAgain.findViewById(R.id.comment_ratingBar)).setRating(5);
		rateAgain.findViewById(R.id.btn_right).performClick();
		AppDriver.waitFor(() -> "您已评价过该订单".equals(toast()));
		assertEquals(3, order(done).info.get("stars").getAsInt());

		JsonObject info = new JsonObject(); // an order this user carried, whose sender gave no name
		info.addProperty("sender_telephone", "13912345678");
		info.addProperty("receiver_realname", "李四");
		// Another courier owns this order and carried() makes this user its courier, so the list
		// shows three rows with this one first.
		ErrandOrder carriedByMe = stateOrder(courier("客户", 22.5, 114.0), ErrandOrder.DELIVERY, ErrandOrder.NEED_PAY, 1200, info);
		carried(carriedByMe, user(), ErrandOrder.COMPLETED);
		lv = rows(openOrders(R.id.fl_songmai_order, MyOrderActivity.class), 3);
		row(lv, 1); // the user's own order (寄) is bound just before
		// With no sender name, the sender's phone is shown masked, keeping the first 3 and last 4
		// digits: 13912345678 becomes 139****5678.
		assertEquals("139****5678", text(row(lv, 0), R.id.tv_address_user));
	}
}
