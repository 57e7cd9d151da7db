/*
 * Shows a swipeable pager with one coupon detail page per CouponInfo in the serialized "list"
 * extra, opened at the index given by the "pos" string extra. initData builds every page view up
 * front through createPage and hands them to MyPagerAdapter. Both the page-change listener and
 * initData write the "current/total" counter, and both read the shared list field, which initData
 * sets before the adapter exists.
 */
package com.ixvario.ui.activity.shopping;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.adapter.MyPagerAdapter;
import com.ixvario.ui.activity.shopping.moudle.CouponInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单张优惠券详情：extra "list" 为优惠券列表，"pos" 为点中的那张（字符串），左右滑动可看其它券
 */
public class CouponSingelDescriptionActivity extends BaseActivity {

	private RelativeLayout layout_back;
	private ViewPager couponPager;
	private TextView tvCurrentNum;
	private List<CouponInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_coupon_single_description_view);
		init();
	}

	@Override
	protected void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		couponPager = (ViewPager) findViewById(R.id.couponPager);
		tvCurrentNum = (TextView) findViewById(R.id.tvCurrentNum);
	}

	@Override
	protected void initListener() {
		layout_back.setOnClickListener(this);
		couponPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tvCurrentNum.setText((position + 1) + "/" + list.size());
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		list = (List<CouponInfo>) getIntent().getSerializableExtra("list");
		// A missing extra becomes an empty list, so the size checks and the counter below never
		// see null.
		if (list == null) {
			list = new ArrayList<CouponInfo>();
		}
		int pos = 0;
		String strPos = getIntent().getStringExtra("pos");
		// Without a "pos" value the pager stays on page 0; a non-numeric string makes parseInt
		// throw.
		if (!CommonUtil.isEmpty(strPos)) {
			pos = Integer.parseInt(strPos);
		}
		List<View> pages = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (CouponInfo info : list) {
			pages.add(createPage(inflater, info));
		}
		couponPager.setAdapter(new MyPagerAdapter(pages));
		// Out-of-range positions are ignored; for example, pos 5 with 3 coupons leaves the first
		// page shown.
		if (pos >= 0 && pos < list.size()) {
			couponPager.setCurrentItem(pos);
		}
		// The counter is set here because staying on page 0 is not a page change, so
		// onPageSelected would not set it; with 3 coupons and pos 1 it reads "2/3", and it is
		// blank for an empty list.
		tvCurrentNum.setText(list.isEmpty() ? "" : (couponPager.getCurrentItem() + 1) + "/" + list.size());
	}

	private View createPage(LayoutInflater inflater, CouponInfo info) {
		View view = inflater.inflate(R.layout.act_coupon_single_page_item, null);
		((TextView) view.findViewById(R.id.tvPrivce)).setText(info.voucher_value);
		((TextView) view.findViewById(R.id.tv_description)).setText("满" + info.use_limit + "元可用");
		((TextView) view.findViewById(R.id.tvTime)).setText(dateOf(info.start_time) + "至" + dateOf(info.end_time));
		((TextView) view.findViewById(R.id.tvCouponCode)).setText(info.code);
		((TextView) view.findViewById(R.id.tvCouponStatus)).setText(statusOf(info.status));
		((TextView) view.findViewById(R.id.tvCouponCont)).setText(CommonUtil.isEmpty(info.cont)
				? getString(R.string.mall_coupon_cont_empty) : info.cont);
		return view;
	}

	private static String dateOf(String time) {
		// Keeps the part before the first space, so a date-time string is cut down to its date
		// part; null gives an empty string.
		return time == null ? "" : time.split(" ")[0];
	}

	/** status：1 未使用，2 已使用，3 已过期 */
	private String statusOf(String status) {
		if ("1".equals(status)) {
			return "未使用";
		} else if ("2".equals(status)) {
			return "已使用";
		} else if ("3".equals(status)) {
			return "已过期";
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
		}
	}
}
