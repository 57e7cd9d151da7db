/*
 * Wires the subclass's layout, title bar and pull-to-refresh list in onCreate, then lets the
 * subclass start loading in onListCreate. Pull-to-refresh and load-more events go to the
 * subclass's RefreshBeginHandler and OnLoadMoreHandler, which call loadData with their request
 * map. loadData posts the map, merges the reply into mDatas and tells the load-more container
 * whether another page may follow. mBaseAdapter is still null while onListCreate runs, because
 * setAdapter is called after it.
 */
package com.ixvario.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.TGLoadMoreDefaultFooterView;
import com.ixvario.view.TGPtrFrameLayout;
import com.lidroid.xutils.ViewUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity twin of PtrListViewFragment: one ListView with pull-to-refresh and load-more, filled
 * page by page from setRequestUrl() into mDatas. The subclass layout holds the title bar
 * (iv_title_left, tv_title_center) and the list (tgptr_framelayout > load_more_list_view_container
 * > lv_listview). The list carries one header row, so list positions are one ahead of mDatas;
 * the load-more footer shows the empty texts.
 */
public abstract class PtrListViewActivity<T> extends BaseActivity {

	/**
	 * Rows of the list; loadData clears it on a refresh and appends each page to it.
	 */
	protected ArrayList<T> mDatas = new ArrayList<T>();
	protected BaseAdapter mBaseAdapter;
	protected ListView lv_listview;
	protected TGPtrFrameLayout tgptr_framelayout;
	protected LoadMoreListViewContainer load_more_list_view_container;
	/**
	 * Read once in onCreate; when it is empty, loadData sends nothing.
	 */
	private String requestUrl;
	/**
	 * Class name from setBeanName(); loadData makes an instance of it by reflection and passes it
	 * along with each request.
	 */
	private String beanName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setContentViewId());
		// Injection runs after setContentView, so the layout's views already exist.
		ViewUtils.inject(this);
		requestUrl = setRequestUrl();
		beanName = setBeanName();
		findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list widgets are set up before onListCreate, so a subclass can call loadData there,
		// which uses tgptr_framelayout and load_more_list_view_container.
		initListView();
		onListCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(setActivityTitle());
		// The adapter is attached only after onListCreate and the title have been set.
		mBaseAdapter = setAdapter();
		lv_listview.setAdapter(mBaseAdapter);
		lv_listview.setOnItemClickListener(setOnItemClickListener());
		lv_listview.setOnItemLongClickListener(setOnItemLongClickListener());
	}

	private void initListView() {
		lv_listview = (ListView) findViewById(R.id.lv_listview);
		// Empty header that cannot be selected; in the item listeners, position 1 is
		// mDatas.get(0). On older ListView versions a header has to be added before setAdapter.
		lv_listview.addHeaderView(new View(this), null, false);
		tgptr_framelayout = (TGPtrFrameLayout) findViewById(R.id.tgptr_framelayout);
		load_more_list_view_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

		TGLoadMoreDefaultFooterView footerView = new TGLoadMoreDefaultFooterView(this);
		footerView.setStrFootViewEmpty1(getFooterViewEmpty1());
		footerView.setStrFootViewEmpty2(getFooterViewEmpty2());
		footerView.setIntIconResId(getFootViewIconResId());
		footerView.setOnFooterClickListener(setOnFooterViewClickListener());
		footerView.setVisibility(View.GONE);
		// Auto load-more calls OnLoadMoreHandler when the list reaches its end, and the loading
		// footer is shown for the first page too.
		load_more_list_view_container.setAutoLoadMore(true);
		load_more_list_view_container.setShowLoadingForFirstPage(true);
		load_more_list_view_container.setLoadMoreView(footerView);
		load_more_list_view_container.setLoadMoreUIHandler(footerView);
		load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				OnLoadMoreHandler();
			}
		});

		// The refresh header stays visible for at least 10 ms.
		tgptr_framelayout.setLoadingMinTime(10);
		tgptr_framelayout.setPullToRefresh(true);
		tgptr_framelayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				RefreshBeginHandler();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when lv_listview is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_listview, header);
			}
		});
	}

	/**
	 * Posts map to the request URL and parses the reply as a list of setBeanName(). A refresh
	 * replaces mDatas and a load-more appends to it; a page of fewer than 10 rows is the last.
	 */
	@SuppressWarnings("unchecked")
	protected void loadData(final boolean isRefresh, Map<String, Object> map) {
		if (TextUtils.isEmpty(requestUrl)) {
			return;
		}
		try {
			// A wrong class name, or a class without a public no-argument constructor, lands in
			// the catch below and shows server_http_error.
			T bean = (T) Class.forName(beanName).newInstance();
			RequestApi.postCommon_List(this, requestUrl, map, new SimpleResultListener<List<T>>() {

				@Override
				public void onSuccess(List<T> list) {
					// Every reply path ends the pull-to-refresh animation first.
					tgptr_framelayout.refreshComplete();
					// A null list leaves mDatas, the footer and the adapter unchanged.
					if (list == null) {
						return;
					}
					if (isRefresh) {
						mDatas.clear();
					}
					mDatas.addAll(list);
					// An empty first page calls loadMoreFinish(true, false): the list is marked
					// empty, so the footer can show the empty texts.
					if (isRefresh && list.size() == 0) {
						load_more_list_view_container.loadMoreFinish(true, false);
					} else {
						// hasMore is list.size() >= 10: a page of 10 rows allows another load,
						// while a page of 9 ends paging.
						load_more_list_view_container.loadMoreFinish(false, list.size() >= 10);
					}
					setDataStatus();
					mBaseAdapter.notifyDataSetChanged();
				}

				@Override
				public void onSuccess(int code, String msg) {
					tgptr_framelayout.refreshComplete();
					// Only a load-more resets the footer here, with hasMore true, so the same page
					// can be asked for again.
					if (!isRefresh) {
						load_more_list_view_container.loadMoreFinish(false, true);
					}
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(PtrListViewActivity.this, msg);
					}
				}

				@Override
				public void onFailure(String error) {
					tgptr_framelayout.refreshComplete();
					if (!isRefresh) {
						load_more_list_view_container.loadMoreFinish(false, true);
					}
					ToastUtils.showTextToast(PtrListViewActivity.this, error);
				}

				@Override
				public void onException(String exception) {
					tgptr_framelayout.refreshComplete();
					if (!isRefresh) {
						load_more_list_view_container.loadMoreFinish(false, true);
					}
					ToastUtils.showTextToast(PtrListViewActivity.this, exception);
				}
			}, bean);
		} catch (Exception e) {
			// Any exception while building the request, including the reflective lookup, shows the
			// generic server error text.
			ToastUtils.showTextToast(this, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	protected abstract int setContentViewId();

	protected abstract String setActivityTitle();

	protected abstract String setRequestUrl();

	protected abstract String setBeanName();

	/** Runs after the views are set up and before the adapter is made; the first loadData goes here. */
	protected abstract void onListCreate(Bundle savedInstanceState);

	/** Called after every page has been put into mDatas, before the list redraws. */
	protected abstract void setDataStatus();

	/**
	 * Called when the user pulls down to refresh; loadData(true, map) replaces the rows.
	 */
	protected abstract void RefreshBeginHandler();

	/**
	 * Called by the load-more container at the end of the list; loadData(false, map) appends the
	 * next page.
	 */
	protected abstract void OnLoadMoreHandler();

	protected abstract BaseAdapter setAdapter();

	protected abstract int getFootViewIconResId();

	protected abstract String getFooterViewEmpty1();

	protected abstract String getFooterViewEmpty2();

	protected abstract View.OnClickListener setOnFooterViewClickListener();

	protected abstract AdapterView.OnItemClickListener setOnItemClickListener();

	protected abstract AdapterView.OnItemLongClickListener setOnItemLongClickListener();
}
