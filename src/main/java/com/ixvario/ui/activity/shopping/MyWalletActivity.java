/*
 * Shows the shop wallet balance, with links to the recharge screen and the balance history screen.
 * Each resume first shows the balance cached in UserService, then posts the user id to the
 * user-info endpoint. The OkHttp callback stores the raw body in myInfoStr and sends message 17 to
 * the main-thread handler. The handler parses the JSON, saves data.balance under "MyBanlance" in
 * the login-info preferences and shows it.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城我的钱包：显示余额，进入充值和余额明细
 */
public class MyWalletActivity extends BaseActivity {

	private RelativeLayout layout_back, layoutRecharge, layoutMoneyHistory;
	private TextView tvBalance;
	private UserService user;
	private String myInfoStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mall_my_wallet_view);
		init();
	}

	@Override
	protected void initView() {
		user = UserService.getInstance(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutRecharge = (RelativeLayout) findViewById(R.id.layoutRecharge);
		layoutMoneyHistory = (RelativeLayout) findViewById(R.id.layoutMoneyHistory);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
	}

	@Override
	protected void initListener() {
		layout_back.setOnClickListener(this);
		layoutRecharge.setOnClickListener(this);
		layoutMoneyHistory.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 先显示缓存的余额，再向服务器刷新（充值回来后也会更新）
		showBalance(user.getMyBanlance());
		getBalance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.layoutRecharge:
				startActivity(new Intent(this, RechargeActivity.class));
				break;
			case R.id.layoutMoneyHistory:
				startActivity(new Intent(this, MoneyHistoryActivity.class));
				break;
		}
	}

	private void showBalance(String balance) {
		// An empty or missing balance is shown as "0.00" rather than a blank field.
		tvBalance.setText(CommonUtil.isEmpty(balance) ? "0.00" : balance);
	}

	/**
	 * 我的信息接口中的余额（balance）
	 */
	private void getBalance() {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("userId", user.getUserId());
		HttpUtil.getInstance().post("http://appapi.example/index.php?m=api&c=user&a=index", builder, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Network failures are only logged, and the cached balance stays on screen.
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!CommonUtil.isEmpty(response)) {
					// The body is read on the OkHttp thread and handed over through myInfoStr,
					// because views may only be touched on the main thread.
					myInfoStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(17);
				}
			}
		});
	}

	/**
	 * The handler is created on the main thread along with the activity, so handleMessage runs
	 * there; 17 is the only message code it acts on.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 17) {
				try {
					JSONObject object = new JSONObject(myInfoStr);
					// Only the configured success code updates the balance; any other code shows
					// the server's msg as a toast.
					if (object.optString("code").equals(Constants.successCode)) {
						JSONObject obj = object.optJSONObject("data");
						if (obj != null) {
							String balance = obj.optString("balance");
							// commit writes synchronously, so the new balance is stored before it
							// is displayed.
							getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE).edit()
									.putString("MyBanlance", balance).commit();
							showBalance(balance);
						}
					} else {
						CommonUtil.toast(object.optString("msg"), MyWalletActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});
}
