/*
 * Shows a wallet's credit limit and its usable amount, both passed as a Parcelable Wallet under
 * the extra "wallet_credit" and formatted through Utils.fen2yuan. The back icon closes the screen.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.Wallet;
import com.ixvario.utils.Utils;

/**
 * @Description: 我的信用额度页面
 */
public class MyCreditActivity extends BaseActivity {

	@ViewInject(R.id.tv_wallet_credit)
	private TextView tv_wallet_credit;
	@ViewInject(R.id.tv_wallet_credit_canuse)
	private TextView tv_wallet_credit_canuse;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;

	private Wallet mWallet;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credit);
		// Must follow setContentView so the @ViewInject fields and the @OnClick handler bind to
		// views in the inflated layout.
		ViewUtils.inject(this);
		mContext = this;
		tv_title_center.setText("信用额度");
		// The extra is required: mWallet is logged and read right away, with no null check.
		mWallet = (Wallet) getIntent().getParcelableExtra("wallet_credit");
		LogUtils.e(mWallet.toString());
		initView();
	}

	private void initView() {
		// Both values go through Utils.fen2yuan before display, so credit and usable are the raw
		// wallet amounts.
		tv_wallet_credit.setText(Utils.fen2yuan(mWallet.credit));
		tv_wallet_credit_canuse.setText(Utils.fen2yuan(mWallet.usable));
	}

	/**
	 * Bound through ViewUtils.inject. Only the back icon is routed here, and it closes the screen.
	 */
	@OnClick({ R.id.iv_title_left })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

}
