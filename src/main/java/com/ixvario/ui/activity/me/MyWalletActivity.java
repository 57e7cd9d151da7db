/*
 * Wallet screen that shows the balance and the related amounts, and links to top-up, withdrawal,
 * transaction details, rewards, credit and coupons. The screen renders a default Wallet at once
 * and then fetches the current user's wallet. The fetched wallet replaces mWallet and the amounts
 * are redrawn. mWallet also supplies the extras for the withdrawal and credit screens. After a
 * top-up or withdrawal returns OK, the wallet is fetched again.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.Wallet;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.cash.CouponActivity;
import com.ixvario.ui.activity.cash.RepayActivity;
import com.ixvario.ui.activity.cash.RewardDetailActivity;
import com.ixvario.ui.activity.cash.TranslateDetailActivity;
import com.ixvario.ui.activity.order.MyCreditActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包：余额、充值、提现、交易明细、奖励记录、信用额度、优惠券
 */
public class MyWalletActivity extends BaseActivity {

	/**
	 * Separate codes for the two screens whose success should refresh the balance.
	 */
	private static final int REQ_REPAY = 1;
	private static final int REQ_WITHDRAW = 2;

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_wallet_balance)
	private TextView tv_wallet_balance;
	@ViewInject(R.id.tv_wallet_usable)
	private TextView tv_wallet_usable;
	@ViewInject(R.id.tv_wallet_frozen)
	private TextView tv_wallet_frozen;
	@ViewInject(R.id.tv_wallet_withdrawal_limit)
	private TextView tv_wallet_withdrawal_limit;
	@ViewInject(R.id.tv_wallet_credit)
	private TextView tv_wallet_credit;

	private Context mContext;
	/**
	 * Starts as a default instance, so showWallet and the click extras have an object to read
	 * before the request returns.
	 */
	private Wallet mWallet = new Wallet();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		ViewUtils.inject(this);
		mContext = this;
		tv_title_center.setText("我的钱包");
		// Rendered first from the default Wallet, then replaced when loadWallet succeeds.
		showWallet();
		loadWallet();
	}

	/**
	 * 加载钱包信息：不带订单号的GOODS_SHIPPER_AMOUNT返回当前用户的钱包
	 */
	private void loadWallet() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			RequestApi.postCommon(this, Constant.URL.GOODS_SHIPPER_AMOUNT, params, new SimpleResultListener<Wallet>() {
				@Override
				public void onSuccess(Wallet wallet) {
					// A null answer keeps the wallet that was last shown.
					if (wallet != null) {
						mWallet = wallet;
						showWallet();
					}
				}

				@Override
				public void onSuccess(int code, String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onFailure(String msg) {
					ToastUtils.showTextToast(mContext, msg);
				}
			}, new Wallet());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWallet() {
		// The balance uses Utils.fen2yuan, while the other four amounts use Utils.fen2yuanpre.
		tv_wallet_balance.setText(Utils.fen2yuan(mWallet.balance));
		tv_wallet_usable.setText(Utils.fen2yuanpre(mWallet.usable));
		tv_wallet_frozen.setText(Utils.fen2yuanpre(mWallet.frozen));
		tv_wallet_withdrawal_limit.setText(Utils.fen2yuanpre(mWallet.withdrawal_limit));
		tv_wallet_credit.setText(Utils.fen2yuanpre(mWallet.credit));
	}

	@OnClick({R.id.iv_title_left, R.id.rl_wallet_repay, R.id.rl_wallet_withdraw, R.id.rl_wallet_translate,
			R.id.rl_wallet_reward, R.id.rl_wallet_credit, R.id.rl_wallet_coupon})
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.rl_wallet_repay:
				startActivityForResult(new Intent(this, RepayActivity.class), REQ_REPAY);
				break;
			case R.id.rl_wallet_withdraw:
				intent = new Intent(this, MyWithdrawCashActivity.class);
				// The current values of mWallet are passed along; if the load has not returned
				// yet, these are the values from the default Wallet.
				intent.putExtra("money", mWallet.usable);
				intent.putExtra("withdrawal_limit", mWallet.withdrawal_limit);
				startActivityForResult(intent, REQ_WITHDRAW);
				break;
			case R.id.rl_wallet_translate:
				startActivityByCalss(TranslateDetailActivity.class);
				break;
			case R.id.rl_wallet_reward:
				startActivityByCalss(RewardDetailActivity.class);
				break;
			case R.id.rl_wallet_credit:
				intent = new Intent(this, MyCreditActivity.class);
				// The whole Wallet object is passed to MyCreditActivity as a single extra.
				intent.putExtra("wallet_credit", mWallet);
				startActivity(intent);
				break;
			case R.id.rl_wallet_coupon:
				startActivityByCalss(CouponActivity.class);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 充值、提现成功后刷新余额
		if ((requestCode == REQ_REPAY || requestCode == REQ_WITHDRAW) && resultCode == RESULT_OK) {
			loadWallet();
		}
	}
}
