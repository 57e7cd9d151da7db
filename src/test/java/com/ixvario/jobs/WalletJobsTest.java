package com.ixvario.jobs;

import static com.ixvario.AppDriver.next;
import static com.ixvario.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvario.AppDriver;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.bean.OpenCityModel;
import com.ixvario.ui.activity.cash.CouponActivity;
import com.ixvario.ui.activity.cash.CouponInfoActivity;
import com.ixvario.ui.activity.cash.RepayActivity;
import com.ixvario.ui.activity.cash.RepayResultActivity;
import com.ixvario.ui.activity.cash.RewardDetailActivity;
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
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.ErrandCoupon;
import backend.User;

/** The drawer's wallet, errand coupons and address book, from the app's start by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	private String phone;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppDriver.prepare();
		phone = AppDriver.newPhone();
		main = AppDriver.logIn(AppDriver.launchToMain(), phone);
	}

	private User user() {
		return Backend.state().userByPhone(phone);
	}

	/** Drops what MainActivity starts on its own (permission requests), so that the next started screen is the one tapped. */
	private static <T extends Activity> T open(Activity from, Class<T> expected) {
		while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
			shadowOf(from).getNextStartedActivity();
		}
		return next(from, expected);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The drawer's 我的钱包 once the balance has loaded. */
	private MyWalletActivity openWallet() throws Exception {
		main.findViewById(R.id.btn_my_wallet).performClick();
		MyWalletActivity wallet = open(main, MyWalletActivity.class);
		String balance = String.format("%.2f", user().balance / 100.0);
		waitFor(() -> balance.equals(text(wallet, R.id.tv_wallet_balance)));
		return wallet;
	}

	/** Sets the user's Alipay account on the server; the drawer's profile reload saves it in the app. */
	private void alipayAccount(String account) throws Exception {
		user().alipay = account;
		main.findViewById(R.id.iv_me).performClick();
		waitFor(() -> account.equals(PreferencesUtils.getString(main, Constant.PrefrencesPt.USER_ALIPAY)));
	}

	private Intent toCash;

	private MyWithdrawCashActivity withdraw(MyWalletActivity wallet, String yuan) {
		wallet.findViewById(R.id.rl_wallet_withdraw).performClick();
		toCash = shadowOf(wallet).peekNextStartedActivity();
		MyWithdrawCashActivity cash = next(wallet, MyWithdrawCashActivity.class);
		((EditText) cash.findViewById(R.id.et_withdraw_cash)).setText(yuan);
		cash.findViewById(R.id.iv_repay_alipay_check).performClick();
		cash.findViewById(R.id.btn_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		return cash;
	}

	/** Hands the finished activity's result to the one that started it with {@code started}, as the system does. */
	private static void returnResult(Activity to, Intent started, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static String rows(ListView list) {
		return AppDriver.texts(list);
	}

	// ---- 2. wallet ----

	@Test
	public void withdrawalLowersBalanceAndShowsInTransactions() throws Exception {
		user().balance = 5000;
		user().credit = 20000;
		alipayAccount("pay@example.com");
		MyWalletActivity wallet = openWallet();
		assertEquals("¥50.00", text(wallet, R.id.tv_wallet_withdrawal_limit));

		MyWithdrawCashActivity cash = withdraw(wallet, "12.5");
		waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null);
		assertEquals("申请提现成功", toast());
		assertEquals(3750, user().balance);
		Intent toResult = shadowOf(cash).peekNextStartedActivity();
		MyWithdrawResultActivity result = next(cash, MyWithdrawResultActivity.class);
		result.findViewById(R.id.btn_submit).performClick();
		returnResult(cash, toResult, result);
		assertTrue(cash.isFinishing());
		returnResult(wallet, toCash, cash);
		waitFor(() -> "37.50".equals(text(wallet, R.id.tv_wallet_balance)));

		wallet.findViewById(R.id.rl_wallet_translate).performClick();
		TranslateDetailActivity detail = next(wallet, TranslateDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.lv_listview);
		waitFor(() -> rows(list).contains("-12.50"));
		assertTrue(rows(list).contains("提现"));

		wallet.findViewById(R.id.rl_wallet_credit).performClick();
		MyCreditActivity credit = next(wallet, MyCreditActivity.class);
		assertEquals("200.00", text(credit, R.id.tv_wallet_credit));
	}
}
