/*
 * Searches the user's orders by one keyword, such as a waybill number or a phone number, and lists
 * the matches. Opening a match shows its order detail. A search can start from the keyboard's
 * search action or from the search button. Both go through search(), which checks the input, posts
 * it, and refills the list that the adapter shares with the activity. A message about no results
 * appears only after a search has returned an empty list.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.adapter.OrderSearchResultAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.OrderSearchResult;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单搜索：按运单号或手机号/姓名查找我的订单，点选结果进入订单详情
 */
public class MyOrderSearchActivity extends BaseActivity {

	/** 订单搜索 */
	private static final String URL_ORDER_SEARCH = Constant.HOST + "order/search";

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.et_order_search)
	private EditText et_order_search;
	@ViewInject(R.id.lv_order_search)
	private ListView lv_order_search;
	@ViewInject(R.id.tv_order_search_empty)
	private TextView tv_order_search_empty;

	private Context mContext;
	/**
	 * The adapter holds this same instance; the list is refilled in place and then
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<OrderSearchResult> mResults = new ArrayList<OrderSearchResult>();
	private OrderSearchResultAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_search);
		ViewUtils.inject(this);
		mContext = this;

		mAdapter = new OrderSearchResultAdapter(mContext, mResults);
		lv_order_search.setAdapter(mAdapter);
		// Hidden at start and handled by hand rather than through setEmptyView, so "no results"
		// does not show before the first search.
		tv_order_search_empty.setVisibility(View.GONE);
		lv_order_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
				// The detail screen gets the order_id of the tapped result under the extra "id".
				intent.putExtra("id", mResults.get(position).order_id);
				startActivity(intent);
			}
		});
		et_order_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed; returning false for other actions leaves
				// them to their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	@OnClick({R.id.iv_title_left, R.id.tv_order_search})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.tv_order_search:
				search();
				break;
		}
	}

	private void search() {
		// The input is trimmed, so whitespace alone counts as empty and only shows a toast, with
		// no request sent.
		String keyword = et_order_search.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtils.showTextToast(mContext, "请输入运单号或手机号");
			return;
		}
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("keyword", keyword);
			RequestApi.postCommon_List(mContext, URL_ORDER_SEARCH, params,
					new SimpleResultListener<List<OrderSearchResult>>() {
						@Override
						public void onSuccess(List<OrderSearchResult> result) {
							// Old results are dropped first, so a null or empty answer leaves an
							// empty list and shows the empty text.
							mResults.clear();
							if (result != null) {
								mResults.addAll(result);
							}
							mAdapter.notifyDataSetChanged();
							tv_order_search_empty.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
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
					}, new OrderSearchResult());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
