/*
 * Shows a paged list of the user's orders with status "3,4" (the request sends stat "3,4" and type
 * "4"), with pull-to-refresh and scroll-to-bottom loading. Both gestures go through loadlist: a
 * refresh resets moffset and replaces orderList and the adapter, and load-more raises moffset by
 * 10 and appends. The from and moffset fields carry paging state between requests. A failed
 * load-more puts moffset back, so the next attempt asks for the same page. Tapping a row opens a
 * detail screen chosen by the order's kind, and returning from it reloads the first page.
 */
package com.ixvario.ui.fragement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.adapter.NotCompletedOrderAdapter;
import com.ixvario.base.BaseFragment;
import com.ixvario.bean.Order;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.me.MyCombinedOrderDetailActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.OrderLoadMoreDefaultFooterView;
import com.ixvario.view.TGPtrFrameLayout;
import com.ixvario.widget.TelephoneCallDialog;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotCompletedOrderFragment extends BaseFragment {

	@ViewInject(R.id.ptr_load_more_frame_layout)
	private TGPtrFrameLayout mPtrFrameLayout;
	@ViewInject(R.id.lv_order_list)
	private ListView mOrderListView;
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	private NotCompletedOrderAdapter mOrderAdapter;
	private OrderLoadMoreDefaultFooterView mLoadMoreDefaultFootView;

	private List<Order> orderList;
	/**
	 * Id of the last order currently held, parsed from Order.id after each successful load, or 0
	 * when the list is empty; load-more sends it as the request's from value.
	 */
	private int from = 0;
	private int last = 0;
	/**
	 * Offset of the next page in steps of the page size 10: reset to 0 on refresh, raised by 10
	 * before each load-more, and lowered by 10 when that load-more fails.
	 */
	private int moffset = 0;
	public TelephoneCallDialog mDlgCall;

	@Override
	public void initView(View view) {
		LogUtils.e("NotCompletedFragment initView");
		// Keeps the refresh header up for at least 1000 ms even when the response arrives sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPullToRefresh(true);
		// Starts a refresh 150 ms after setup, which triggers onRefreshBegin. initData also calls
		// loadlist, so both paths can request the first page.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(true);
			}
		}, 150);
		mDlgCall = new TelephoneCallDialog(getActivity());
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull only starts a refresh while the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mOrderListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				moffset = 0;
				loadlist(0, 0, true);
			}
		});

		// Adds a 20 dp spacer as list header 0, which shifts every order row's position up by one.
		View headerView = new View(mContext);
		headerView.setLayoutParams(
				new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						LocalDisplay.dp2px(20)));
		mOrderListView.addHeaderView(headerView);

		// load more container
		mLoadMoreListViewContainer.setAutoLoadMore(true);
		mLoadMoreListViewContainer.setVisibility(View.VISIBLE);
		mLoadMoreDefaultFootView = new OrderLoadMoreDefaultFooterView(mContext);
		mLoadMoreDefaultFootView.setStrFootViewEmpty1("暂时没有订单");
		mLoadMoreDefaultFootView.setStrFootViewEmpty2("");
		mLoadMoreDefaultFootView.setIntIconResId(R.drawable.icon_receiveorder_empty);
		mLoadMoreDefaultFootView.setVisibility(View.GONE);
		mLoadMoreListViewContainer.setLoadMoreView(mLoadMoreDefaultFootView);
		mLoadMoreListViewContainer.setLoadMoreUIHandler(mLoadMoreDefaultFootView);
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Example: after a first page of 10 orders with moffset 0 and from set to the
				// tenth order's id, reaching the bottom sends offset 10 and that id.
				moffset += 10;
				loadlist(from, 0, false);
			}
		});

		mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent;
				//下标按实际体验从1开始算
				int position = i-1;
				// Rejects a tap on the spacer header (position -1), or a position outside the
				// list, such as one left over after a refresh has shrunk it.
				if (orderList == null || position < 0 || position >= orderList.size()) {
					return;
				}
				int order_kind = orderList.get(position).kind;
				// Kind 1 opens the combined-order screen and kinds 10 to 13 open the BangBan
				// screen with the kind passed as order_kind. Every other kind opens the plain
				// detail screen. Kind 1 and the default also pass the order's type. Each uses
				// request code 20, which onActivityResult reloads on.
				if(order_kind == 1){
					intent = new Intent(mContext, MyCombinedOrderDetailActivity.class);
					intent.putExtra("id", orderList.get(position).id);
					intent.putExtra("type",orderList.get(position) .type);
					startActivityForResult(intent, 20);
				}else if(order_kind == 10){
					intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
					intent.putExtra("id", orderList.get(position).id);
					intent.putExtra("order_kind",10);
					startActivityForResult(intent, 20);
				}else if(order_kind == 11){
					intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
					intent.putExtra("id", orderList.get(position).id);
					intent.putExtra("order_kind",11);
					startActivityForResult(intent, 20);
				}else if(order_kind == 12){
					intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
					intent.putExtra("id", orderList.get(position).id);
					intent.putExtra("order_kind",12);
					startActivityForResult(intent, 20);
				}else if(order_kind == 13){
					intent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
					intent.putExtra("id", orderList.get(position).id);
					intent.putExtra("order_kind",13);
					startActivityForResult(intent, 20);
				}else{
					intent = new Intent(mContext, MyOrderDetailActivity.class);
					intent.putExtra("id", orderList.get(position).id);
					intent.putExtra("type",orderList.get(position) .type);
					startActivityForResult(intent, 20);
				}
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		moffset = 0;
		loadlist(0, 0, true);

	}

	@Override
	public View setContentView(LayoutInflater inflater) {
		LogUtils.e("NotCompletedFragment setContentView");
		View view = inflater.inflate(R.layout.fragment_not_completed_order, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("NotCompletedOrderFragment onActivityResult");
		// Code 20 reloads whatever the result. An OK result for 20 or 100 reloads as well, so an
		// OK return from a detail screen sends the first-page request twice.
		if (requestCode == 20) {
			moffset = 0;
			loadlist(0, 0, true);
		}
		if ((requestCode == 20 || requestCode == 100) && resultCode == Activity.RESULT_OK) {
			moffset = 0;
			loadlist(0, 0, true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The from parameter shadows the field of the same name, so the callback writes the field
	 * through NotCompletedOrderFragment.this. The request asks for pages of size 10, and the
	 * result is parsed into Order items.
	 */
	private void loadlist(int from, int last, final boolean isrefresh) {
		try {
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("stat", "3,4");
			parameters.put("type", "4");
			parameters.put("size", 10);
			parameters.put("from", from);
			parameters.put("last", last);
			parameters.put("offset", moffset);
			parameters.put("list_type",1);
			RequestApi.postCommon_List(mContext, Constant.URL.GOODS_ORDER_MINE, parameters, new SimpleResultListener<List<Order>>() {
				@Override
				public void onSuccess(List<Order> bean) {
					// On refresh the response replaces the list and a new adapter is set.
					// loadMoreFinish takes (empty, hasMore): an empty first page shows the
					// footer's empty-state text and icon, and a non-empty one keeps load-more
					// enabled.
					if (isrefresh) {
						orderList = bean;
						mOrderAdapter = new NotCompletedOrderAdapter(mContext, orderList);
						mOrderListView.setAdapter(mOrderAdapter);
						if (bean == null || bean.size() == 0) {
							mLoadMoreListViewContainer.loadMoreFinish(true, false);
						} else {
							mLoadMoreListViewContainer.loadMoreFinish(false, true);
						}
					} else {
						// An empty load-more page means (false, false), so no further load-more is
						// offered. Otherwise load-more stays enabled and the new orders are
						// appended to the existing list.
						if (bean == null || bean.size() == 0) {
							mLoadMoreListViewContainer.loadMoreFinish(false, false);
						} else {
							mLoadMoreListViewContainer.loadMoreFinish(false, true);
						}
						if (bean != null) {
							orderList.addAll(bean);
						}
					}
					mOrderAdapter.notifyDataSetChanged();
					mPtrFrameLayout.refreshComplete();
					if (orderList != null && orderList.size() > 0) {
						Order order = orderList.get(orderList.size() - 1);
						// Integer.valueOf throws NumberFormatException if the last order's id is
						// not a decimal integer.
						NotCompletedOrderFragment.this.from = Integer.valueOf(order.id);
					} else {
						NotCompletedOrderFragment.this.from = 0;
					}

				}

				@Override
				public void onSuccess(int code, String message) {
					ToastUtils.cancelLoadingDialog();
					mPtrFrameLayout.refreshComplete();
					if (!isrefresh) {
						moffset -= 10;
						mLoadMoreListViewContainer.loadMoreFinish(false, true);
					}
					if (!TextUtils.isEmpty(message)) {
						ToastUtils.showTextToast(mContext, message);
					}
				}

				@Override
				public void onFailure(String error) {
					// Same rollback as the message case. A failed refresh leaves the current list
					// and adapter as they were.
					mPtrFrameLayout.refreshComplete();
					if (!isrefresh) {
						moffset -= 10;
						mLoadMoreListViewContainer.loadMoreFinish(false, true);
					}
					ToastUtils.showTextToast(mContext, error);
				}

				@Override
				public void onException(String exception) {
					mPtrFrameLayout.refreshComplete();
					if (!isrefresh) {
						moffset -= 10;
						mLoadMoreListViewContainer.loadMoreFinish(false, true);
					}
					ToastUtils.showTextToast(mContext, exception);
				}

			}, new Order());
		} catch (Exception e) {
			// Only ends the refresh animation and shows a generic error. moffset is not rolled
			// back here.
			mPtrFrameLayout.refreshComplete();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	/**
	 * Lets other code reload the first page without pulling. It has the same effect as
	 * onRefreshBegin, minus the header animation.
	 */
	public void refresh() {
		moffset = 0;
		loadlist(0, 0, true);
	}
}
