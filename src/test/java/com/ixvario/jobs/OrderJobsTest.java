package com.ixvario.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.ui.activity.order.OrderFeeEstimateDetailActivity;
import com.ixvario.ui.activity.order.OrderPayActivity;
import com.ixvario.ui.activity.order.PlaceOrderAddressDetailActivity;
import com.ixvario.ui.activity.order.PlaceOrderGoodsInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.ErrandOrder;
import backend.User;
import kankan.wheel.widget.WheelView;

/** The jobs of placing and paying errand orders, from the app's start by a logged-in customer. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	private String phone;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppDriver.prepare();
		phone = AppDriver.newPhone();
		main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		Thread.sleep(300);
		AppDriver.idle();
		AppDriver.advance(1500);
	}

	private User user() {
		return Backend.state().userByPhone(phone);
	}

	private List<ErrandOrder> orders() {
		List<ErrandOrder> out = new ArrayList<>();
		for (ErrandOrder o : Backend.state().errandOrders.values()) {
			if (o.uid.equals(user().uid)) {
				out.add(o);
			}
		}
		return out;
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the suggestion named {@code place} for what is typed, then fills the house number and phone, and confirms. */
	static Intent pickAddress(final PlaceOrderAddressDetailActivity a, final String place, String number, String tel)
			throws Exception {
		AppDriver.advance(1500); // the screen's own location fix
		final EditText input = (EditText) a.findViewById(R.id.et_address_input);
		input.requestFocus();
		input.setText(place);
		AppDriver.waitFor(() -> position(input, place) >= 0);
		((AdapterView.OnItemClickListener) ((android.widget.AutoCompleteTextView) input).getOnItemClickListener())
				.onItemClick(null, null, position(input, place), 0);
		((EditText) a.findViewById(R.id.et_address_number)).setText(number);
		((EditText) a.findViewById(R.id.cet_phone)).setText(tel);
		a.findViewById(R.id.btn_confirm).performClick();
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultIntent();
	}

	private static int position(EditText input, String place) {
		ListAdapter adapter = ((android.widget.AutoCompleteTextView) input).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (place.equals(((PoiInfo) adapter.getItem(i)).name)) {
				return i;
			}
		}
		return -1;
	}

	/** The next screen {@code from} started, past the permission requests MainActivity makes on resume. */
	static Intent started(Activity from) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		while (i != null && i.getComponent() == null) {
			shadowOf(from).getNextStartedActivity();
			i = shadowOf(from).peekNextStartedActivity();
		}
		return i;
	}

	private Intent started() {
		return started(main);
	}

	@Test
	public void deliveryOrderIsQuotedCreatedAndOpensPay() throws Exception {
		View receiverRow = main.findViewById(R.id.oaiv_receiver).findViewById(R.id.rl_address);
		receiverRow.performClick();
		Intent toAddress = started();
		PlaceOrderAddressDetailActivity address = AppDriver.next(main, PlaceOrderAddressDetailActivity.class);
		Intent picked = pickAddress(address, "世界之窗", "8楼", "13800000001");
		shadowOf(main).receiveResult(toAddress, Activity.RESULT_OK, picked);

		main.findViewById(R.id.ll_set_goods_info).performClick();
		Intent toGoods = started();
		final PlaceOrderGoodsInfoActivity goods = AppDriver.next(main, PlaceOrderGoodsInfoActivity.class);
		final android.widget.GridView grid = (android.widget.GridView) goods.findViewById(R.id.gv_goods_item);
		AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 1, 0); // 食品
		goods.findViewById(R.id.tv_confirm).performClick();
		shadowOf(main).receiveResult(toGoods, Activity.RESULT_OK, shadowOf(goods).getResultIntent());

		main.findViewById(R.id.ll_take_date).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_now).performClick();
		assertEquals("立即", text(main, R.id.tv_take_date));
		main.findViewById(R.id.ll_set_tip_fee).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		((WheelView) tip.findViewById(R.id.wv_tipfee_list)).setCurrentItem(5);
		tip.findViewById(R.id.btn_confirm).performClick();
		main.findViewById(R.id.ll_set_remark).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.et_remark)).setText("轻拿轻放");
		remark.findViewById(R.id.btn_confirm).performClick();

		final TextView fee = (TextView) main.findViewById(R.id.tv_order_fee);
		AppDriver.waitFor(() -> fee.getText().toString().equals("27.00元"));
		// 8.1 km: 起步费 10.00 + 里程费 6 km x 2.00 + 小费 5.00
		main.findViewById(R.id.ll_price_clickable).performClick();
		OrderFeeEstimateDetailActivity detail = AppDriver.next(main, OrderFeeEstimateDetailActivity.class);
		AppDriver.idle();
		String shown = AppDriver.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("起步费\n10.00元") && shown.contains("里程费\n12.00元") && shown.contains("小费\n5.00元"));

		main.findViewById(R.id.btn_submit).performClick();
		AppDriver.waitFor(() -> started() != null);
		OrderPayActivity pay = AppDriver.next(main, OrderPayActivity.class);
		ErrandOrder order = orders().get(0);
		assertEquals(ErrandOrder.NEED_PAY, order.status);
		assertEquals(2700, order.amount);
		assertEquals("世界之窗|8楼", order.str("receiver_address"));
		assertEquals("13800000001", order.str("receiver_telephone"));
		assertEquals(phone, order.str("sender_telephone"));
		assertEquals("食品", order.str("item_name"));
		assertEquals("轻拿轻放", order.str("content"));
		assertEquals("订单号：" + order.id, text(pay, R.id.tv_order_pay_info));
	}
}
