/*
 * Lets the user pick coupons and returns the choice to the calling activity through setResult.
 * onCreate reads an optional "fromOrderPay" bundle from the launching intent, starts the coupon
 * list request and wires the title bar buttons. When the request succeeds, the response's words
 * are handed to a CouponFragment added into fl_content, with the order bundle copied into its
 * arguments. The confirm button reads the fragment's coupon list, sums the selected values and
 * joins their codes, while a separate button returns an empty selection.
 */
package com.ixvario.ui.activity.cash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.bean.Coupon;
import com.ixvario.bean.CouponWords;
import com.ixvario.bean.GetCouponWordsBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.fragement.cash.CouponFragment;
import com.ixvario.utils.Constant;
import com.ixvario.utils.Utils;
import com.ixvario.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponActivity extends BaseFragmentActivity {

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;

	@ViewInject(R.id.fl_content)
	private FrameLayout fl_content;

	private Context mContext;
	/**
	 * Extra bundle from the launching intent; it stays null when the intent lacks it, and then the
	 * fragment gets no "fromOrderPay" argument.
	 */
	private Bundle bundleFromOrderPay;

	private ArrayList<CouponWords> mCouponWords = new ArrayList<>();
	private CouponFragment mCouponFragment;

	/**
	 * Running total of selected coupon values, added to only in the confirm handler and set back
	 * to zero by the unselect button.
	 */
	private Double money_coupon = 0.0;
	/**
	 * Selected coupon codes, each followed by a comma, so codes A and B give "A,B,"; an empty
	 * string means nothing was selected.
	 */
	private String ids = "";
	private TextView tv_unselect_couponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(getResources().getColor(R.color.transparent));
		ViewUtils.inject(this);
		// Looked up by hand because it carries no ViewInject annotation; this has to come after
		// setContentView.
		tv_unselect_couponse = (TextView) findViewById(R.id.tv_unselect_coupons);
		mContext = this;
		Intent intent = getIntent();
		if (intent != null) {
			this.bundleFromOrderPay = intent.getBundleExtra("fromOrderPay");
		}
		// The request is asynchronous, so the fragment is added only later, after init has already
		// wired the buttons.
		loadCouponWords();
		init();
	}

	private void init() {
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		tv_title_center.setText("选择优惠券");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText("确定");
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mCouponFragment is only assigned once the coupon list request succeeds, so a tap
				// before then is ignored.
				if (mCouponFragment == null) {
					return;
				}
				List<Coupon> coupons = mCouponFragment.getCoupon();

				// When the fragment's list is null or empty the tap does nothing and the screen
				// stays open.
				if (coupons != null && coupons.size() > 0) {
					for (Coupon coupon : coupons) {
						if (coupon.select) {
							// Each value goes through Utils.moneyFormat and is parsed back with
							// Double.valueOf before being added to the total.
							money_coupon = money_coupon
									+ (Double.valueOf(Utils
											.moneyFormat(coupon.value)));
							ids = ids + coupon.code + ",";
						}
					}
					// The codes and total are returned under "card" and "card_money" with
					// RESULT_OK only when at least one coupon was selected; otherwise the activity
					// finishes without setting a result.
					if (!TextUtils.isEmpty(ids)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("card", ids);
						bundle.putDouble("card_money", money_coupon);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						finish();
					}
				}
			}

		});
		tv_unselect_couponse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Both fields are cleared before packing, so the caller gets RESULT_OK with an
				// empty code list and a zero amount rather than no result at all.
				ids="";
				money_coupon=0.0;
				bundle.putString("card", ids);
				bundle.putDouble("card_money",	money_coupon);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
	}

	private void loadCouponWords() {
		String url = Constant.URL.GOODS_COUPON_LIST;
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("use", "1");
		RequestApi.postCommon(mContext, url, params,
				new SimpleResultListener<GetCouponWordsBean>() {
					@Override
					public void onSuccess(GetCouponWordsBean data) {
						if (data != null) {
							// The response's words replace the initial empty list; if they are
							// null only the log line is skipped and the fragment still receives
							// null.
							MyCouponActivity.this.mCouponWords = data.words;
							if (mCouponWords != null && !mCouponWords.isEmpty()) {
								LogUtils.e("mCouponWords"
										+ mCouponWords.get(0).id
										+ mCouponWords.get(0).title
										+ mCouponWords.get(0).description);
							}
							FragmentManager fm = getSupportFragmentManager();
							mCouponFragment = CouponFragment.newInstace(1,
									"没有未使用的优惠券", "多去关注官方活动吧",
									R.drawable.icon_coupon_empty, true,
									mCouponWords);
							// The arguments from newInstace are extended with the order bundle and
							// set again before the fragment is added, so the fragment can read
							// both.
							Bundle bundle = mCouponFragment.getArguments();
							if (bundleFromOrderPay != null) {
								bundle.putBundle("fromOrderPay",
										bundleFromOrderPay);
							}
							mCouponFragment.setArguments(bundle);
							fm.beginTransaction()
									.add(R.id.fl_content, mCouponFragment)
									.commit();
						} else {
							LogUtils.e("mCouponWords can't be got");
						}
					}

					@Override
					public void onException(String error) {
					}

					@Override
					public void onFailure(String error) {
					}

					@Override
					public void onSuccess(int code, String msg) {
					}
				}, new GetCouponWordsBean());
	}
}
