package com.ixvario.jobs;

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
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.ui.activity.shopping.CarefullyProdectActivity;
import com.ixvario.ui.activity.shopping.CitySearchChangeActivity;
import com.ixvario.ui.activity.shopping.MoreShopListActivity;
import com.ixvario.ui.activity.shopping.NebirShopActivity;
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

	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private MallStore.Account account;

	/** Launch, log a new phone in, tap 商城: the auto-login opens the mall. */
	private ShoppingHomeActivity openMall() throws Exception {
		AppDriver.prepare();
		String phone = AppDriver.newPhone();
		final MainActivity main = AppDriver.logIn(AppDriver.launchToMain(), phone);
		main.findViewById(R.id.btn_tgmall).performClick();
		AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ShoppingHomeActivity home = AppDriver.next(main, ShoppingHomeActivity.class);
		account = Backend.state().mall.account(Backend.state().userByPhone(phone).cloudUid);
		return home;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The showing dialog that holds this view, or null. */
	private static Dialog dialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	private static void waitForText(final Activity a, final String text) throws Exception {
		AppDriver.waitFor(() -> AppDriver.texts(a.getWindow().getDecorView()).contains(text));
	}

	@Test
	public void homeShowsRegionShopsGoodsAndFirstCoupons() throws Exception {
		final ShoppingHomeActivity home = openMall();
		AppDriver.waitFor(() -> text(home, R.id.tvStar2).length() > 0);
		waitForText(home, "智利车厘子");
		assertEquals("鲜果坊", text(home, R.id.tvStar2));
		assertEquals("/2", text(home, R.id.tvTotalNum));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutLTV).getVisibility());
		// the first view offers the new-user coupons; closing the pop-up marks them seen
		AppDriver.waitFor(() -> dialogWith(R.id.layoutRetract) != null);
		Dialog coupons = dialogWith(R.id.layoutRetract);
		coupons.findViewById(R.id.layoutRetract).performClick();
		AppDriver.idle();
		assertTrue(AppDriver.texts(coupons.getWindow().getDecorView()).contains("满30.00元可用"));
		coupons.findViewById(R.id.layoutClose).performClick();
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
		AppDriver.waitFor(() -> home.findViewById(R.id.layoutStarShopAll).getVisibility() == View.GONE);
		assertEquals("上海市", text(home, R.id.cityName));

		// 精选
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		waitForText(home, "原味薯片");
	}
}
