/*
 * Lists nearby shops for the user's region and current coordinates in a pull-to-refresh
 * RecyclerView, ten per page. getNearShopInfo resets the shared pageNo to 1 or advances it by one,
 * then posts the form. The OkHttp callback stores the raw body in nearStr and signals the
 * main-thread handler. The handler clears or appends to list, refreshes the adapter and toggles
 * the empty view. The isLoadings field tells the handler which mode to use, so replace-or-append
 * follows the most recent call.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.ui.activity.shopping.adapter.NebirShopIntroAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.NebiorInfo;
import com.ixvario.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的小店：按当前位置分页列出本区域的店铺，下拉刷新第1页，上拉加载下一页（每页10条）
 */
public class NebirShopActivity extends BaseActivity {
	private static final int PAGE_SIZE = 10;

	private RelativeLayout layout_back, layoutSearch;
	private LinearLayout layoutEmpty;
	private PullToRefreshRecycleView pulltoRefreshShop;
	private NebirShopIntroAdapter nebirAdapter;
	private List<NebiorInfo> list;
	private UserService user;
	private String nearStr;
	/**
	 * This is the page last requested, starting at 1. It advances before the request is sent and
	 * is stepped back if a load-more fails.
	 */
	private int pageNo = 1;
	/**
	 * Holds the mode of the latest request, which the handler reads: false clears the list before
	 * adding, true appends.
	 */
	private boolean isLoadings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nebir_shop_view);
		init();
	}

	@Override
	protected void initView() {
		user = UserService.getInstance(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
		pulltoRefreshShop = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShop);
		pulltoRefreshShop.setLayoutManager(new LinearLayoutManager(this));
		pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
		pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
		pulltoRefreshShop.setReFreshEnabled(true);
		pulltoRefreshShop.setLoadMoreEnabled(true);
		list = new ArrayList<NebiorInfo>();
		nebirAdapter = new NebirShopIntroAdapter(this, list);
		pulltoRefreshShop.setAdapter(nebirAdapter);
	}

	@Override
	protected void initListener() {
		layout_back.setOnClickListener(this);
		layoutSearch.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		getNearShopInfo(true, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.layoutSearch:
				startActivity(new Intent(this, SearchActivity.class));
				break;
		}
	}

	private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
		@Override
		public void onRefresh() {
			// Refresh reloads page 1 without the dialog after a 100 ms delay. The pull indicator
			// ends right away, not when the response arrives.
			pulltoRefreshShop.postDelayed(new Runnable() {
				@Override
				public void run() {
					getNearShopInfo(false, false);
					pulltoRefreshShop.setReFreshComplete();
				}
			}, 100);
		}

		@Override
		public void onLoadMore() {
			pulltoRefreshShop.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Load-more asks for the next page; its footer is likewise marked complete
					// before the response comes back.
					getNearShopInfo(false, true);
					pulltoRefreshShop.setloadMoreComplete();
				}
			}, 100);
		}
	};

	/**
	 * 获取附近的小店
	 *
	 * @param isDialog   是否显示加载框
	 * @param isLoadings true 加载下一页，false 重新加载第1页
	 */
	private void getNearShopInfo(boolean isDialog, boolean isLoadings) {
		if (isLoadings) {
			pageNo += 1;
		} else {
			pageNo = 1;
		}
		this.isLoadings = isLoadings;
		// The callback captures these copies so it can tell which request it belongs to, even if a
		// later call changes the fields.
		final boolean loadMore = isLoadings;
		final int requestPage = pageNo;
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("region_id", user.getRegionId());
		builder.add("userId", user.getUserId());
		// Sends the page just computed; for example, the second load-more after a refresh asks for
		// page 3.
		builder.add("p", pageNo + "");
		builder.add("pageSize", PAGE_SIZE + "");
		builder.add("lat", TGApplication.getInstance().getLatitude() + "");
		builder.add("lng", TGApplication.getInstance().getLongitude() + "");
		if (isDialog) {
			ToastUtils.showLoadingDialog(this);
		}
		HttpUtil.getInstance().post("http://api.store.example/index.php?m=api&c=index&a=nearShop", builder, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// This runs on the OkHttp thread, so the page rollback is posted to the
				// main-thread handler, the only place pageNo is changed.
				ToastUtils.cancelLoadingDialog();
				if (loadMore) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Rolls back only if no newer request has moved pageNo. For example, a
							// failed load of page 3 resets pageNo to 2, so the next load-more asks
							// for page 3 again.
							if (pageNo == requestPage) {
								pageNo = requestPage - 1;
							}
						}
					});
				}
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					// The body travels through nearStr because the list and views must be updated
					// on the main thread.
					nearStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(17);
				}
			}
		});
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 17) {
				try {
					JSONObject object = new JSONObject(nearStr);
					if (object.optString("code").equals(Constants.successCode)) {
						JSONArray array = object.optJSONArray("data");
						// Refresh and the first load replace the list; load-more appends to it.
						if (!isLoadings) {
							list.clear();
						}
						// A missing data array counts as zero results, which also marks that there
						// is no more data.
						int count = array == null ? 0 : array.length();
						for (int i = 0; i < count; i++) {
							NebiorInfo info = new NebiorInfo();
							info.parseData(array.optJSONObject(i));
							list.add(info);
						}
						nebirAdapter.setList(list);
						// 一页不满即已到最后一页
						pulltoRefreshShop.setNoMoreData(count < PAGE_SIZE);
						// The empty view and the list swap visibility, so a refresh that returns
						// nothing shows the empty state.
						layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
						pulltoRefreshShop.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
					} else {
						// Any other code shows the server's msg as a toast and leaves the list
						// unchanged; pageNo keeps the value set for this request.
						CommonUtil.toast(object.optString("msg"), NebirShopActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});
}
