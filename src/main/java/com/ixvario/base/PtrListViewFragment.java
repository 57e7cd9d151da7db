/*
 * Base fragment for a paged list with pull-to-refresh and load-more. A subclass supplies the
 * layout id, the adapter, the item click listener and the handlers that run on a pull or when the
 * footer asks for more. loadData posts a parameter map to requestUrl. It then replaces mDatas on a
 * refresh or appends to it on load more, sets the footer state from the page size, handles the
 * empty view once and notifies the adapter. The view is inflated once and kept, so onDestroyView
 * detaches it for reuse.
 */
package com.ixvario.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.TGLoadMoreDefaultFooterView;
import com.ixvario.view.TGPtrFrameLayout;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PtrListViewFragment<T> extends Fragment {

	/**
	 * Default layout; setContentViewId may overwrite it, and it runs just before the inflate that
	 * reads this value.
	 */
	protected int layoutId = R.layout.fragement_common_ptr_listview;
	protected Context context;
	private View contentView;
	protected ListView pull_refresh_list;
	protected LoadMoreListViewContainer load_more_list_view_container;
	protected Handler mHandler;
	protected BaseAdapter mBaseAdapter;
	/**
	 * Rows on screen: cleared and refilled on a refresh, appended to on load more.
	 */
	protected ArrayList<T> mDatas = new ArrayList<T>();

	private TGLoadMoreDefaultFooterView mLoadMoreDefaultFootView;
	// 以下三个参数要在子类实例化，否则不用网络访问
	protected String beanName;
	protected String requestUrl;
	/**
	 * Request arguments; onActivityCreated seeds first, last and size here before the first load.
	 */
	protected Map<String, Object> paramMap = new HashMap<>();

	protected LinearLayout ll_listview_layer;
	protected TextView tv_listview_info1;
	protected TextView tv_listview_info2;
	protected ImageView iv_icon;
	/**
	 * Set false only by the first non-null page, so until then a re-created view repeats the
	 * seeding and first-load request.
	 */
	private boolean isFirstLoad = true;
	private ListView lv_listview;
	protected TGPtrFrameLayout tgptr_framelayout;
	protected View mContentView;

	public abstract void RefreshBeginHandler();

	public abstract void OnLoadMoreHandler();

	/**
	 * first and last start at 0 and size at 10, the same page size that loadData compares against.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isFirstLoad) {
			paramMap.put("first", 0);
			paramMap.put("last", 0);
			paramMap.put("size", 10);
			loadData(true, paramMap);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (mHandler == null) {
			mHandler = new Handler();
		}
		initData(savedInstanceState);
	}

	/**
	 * Only the first call builds the view; later calls return the cached one. Order matters:
	 * layoutId must be set before inflating, lookups need contentView, and initView and init need
	 * the widgets found here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (this.contentView == null) {
			// 设置布局文件
			this.setContentViewId();
			contentView = inflater.inflate(layoutId, container, false);
			// 找到listviewView相关控件
			ll_listview_layer = (LinearLayout) findViewById(R.id.ll_listview_layer);
			tv_listview_info1 = (TextView) findViewById(R.id.tv_listview_info1);
			tv_listview_info2 = (TextView) findViewById(R.id.tv_listview_info2);
			iv_icon = (ImageView) findViewById(R.id.iv_empty_icon);
			pull_refresh_list = (ListView) findViewById(R.id.lv_listview);
			mBaseAdapter = setAdapter();
			pull_refresh_list.setAdapter(mBaseAdapter);
			pull_refresh_list.setOnItemClickListener(setOnItemClickListener());
			// 自定义的ptr
			tgptr_framelayout = (TGPtrFrameLayout) findViewById(R.id.tgptr_framelayout);
			// Same id as pull_refresh_list, so both fields hold one ListView.
			lv_listview = (ListView) findViewById(R.id.lv_listview);
			load_more_list_view_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
			// 各个子类在initView中初始化自己的控件
			if (contentView != null) {
				initView(contentView);
			}
			// 初始化下拉刷新与加载更多
			this.init();
		}
		return contentView;
	}

	/**
	 * Searches the cached contentView, so calling it before onCreateView inflates throws a
	 * NullPointerException.
	 */
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	// 初始化下拉刷新与加载更多
	private void init() {
		// The footer starts hidden and also serves as the UI handler that shows the loading and
		// finished states.
		load_more_list_view_container.setAutoLoadMore(true);
		load_more_list_view_container.setShowLoadingForFirstPage(true);
		load_more_list_view_container.setVisibility(View.VISIBLE);
		mLoadMoreDefaultFootView = new TGLoadMoreDefaultFooterView(getActivity());
		mLoadMoreDefaultFootView.setVisibility(View.GONE);
		load_more_list_view_container.setLoadMoreView(mLoadMoreDefaultFootView);
		load_more_list_view_container
				.setLoadMoreUIHandler(mLoadMoreDefaultFootView);
		// The header stays visible for at least 10 milliseconds, and autoRefresh(true) asks the
		// frame to begin refreshing on its own.
		tgptr_framelayout.setLoadingMinTime(10);
		tgptr_framelayout.setPullToRefresh(true);
		tgptr_framelayout.autoRefresh(true);
		tgptr_framelayout.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 由子类实现
				RefreshBeginHandler();

			}
			
			// A pull is allowed only when the list is at its top; otherwise the gesture scrolls
			// the list.
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lv_listview, header);
			}
		});

		load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// 由子类实现
				OnLoadMoreHandler();
			}
		});

	}

	/**
	 * 在加载布局之前设置布局文件的ID;
	 */
	protected abstract void setContentViewId();

	public abstract void initView(View contentView);

	public abstract void initData(Bundle savedInstanceState);

	protected abstract BaseAdapter setAdapter();

	protected abstract AdapterView.OnItemClickListener setOnItemClickListener();

	public abstract void setDataDefaultStatus(List<T> datas);

	// 根据map参数进行网络请求
	protected void loadData(final boolean isRefresh, Map<String, Object> map) {
		try {
			// Without a requestUrl nothing is sent and beanName is never read.
			if (TextUtils.isEmpty(requestUrl)) {
				return;
			}
			// The class named by beanName is created by reflection and passed as the request's
			// last argument. A null or unknown name, or a class without a public no-argument
			// constructor, throws into the catch below, so no callback runs.
			final Object bean = Class.forName(beanName).newInstance();
			RequestApi.postCommon_List(getActivity(), requestUrl, map,
					new SimpleResultListener<List<T>>() {

						@Override
						public void onSuccess(List<T> pageList) {
							if (pageList != null) {
								if (isRefresh) {
									mDatas.clear();
									mDatas.addAll(pageList);
									// loadMoreFinish takes (emptyResult, hasMore). On a refresh, 0
									// rows gives (true, false). Seven rows is fewer than 10, so it
									// gives (false, false). Ten or more gives (false, true), and
									// the footer may ask for another page.
									if (pageList.size() == 0) {
										load_more_list_view_container
												.loadMoreFinish(true, false);
									} else if (pageList.size() < 10) {
										load_more_list_view_container
												.loadMoreFinish(false, false);
									} else {
										load_more_list_view_container
												.loadMoreFinish(false, true);
									}
								} else {
									// On load more only an empty page ends paging; a short page of
									// 3 rows still gives (false, true).
									if (pageList.size() == 0) {
										load_more_list_view_container
												.loadMoreFinish(false, false);
									} else {
										load_more_list_view_container
												.loadMoreFinish(false, true);
									}
									mDatas.addAll(pageList);

								}
								// 第一次获取数据后，将空列表页面去除
								if (isFirstLoad) {
									isFirstLoad = false;
									// When the first load is empty, the ListView itself is hidden
									// until a later load brings rows.
									if (mDatas.size() > 0) {
										// 当获取到的数据大于0,就显示listview
										tv_listview_info1
												.setVisibility(View.GONE);
										tv_listview_info2
												.setVisibility(View.GONE);
										iv_icon.setVisibility(View.GONE);
										ll_listview_layer
												.setVisibility(View.GONE);
									} else {
										// 当没有获取到数据时，隐藏列表
										ll_listview_layer
												.setVisibility(View.GONE);
										pull_refresh_list
												.setVisibility(View.GONE);
									}
								}
								// Brings the list back after an empty first load hid it;
								// setDataDefaultStatus then gets only the page just fetched, not
								// all of mDatas.
								if (mDatas.size() > 0) {
									pull_refresh_list.setVisibility(View.VISIBLE);
								}
								// 给子类一个每次请求过后数据状态的回调
								setDataDefaultStatus(pageList);
								// 刷新界面
								mBaseAdapter.notifyDataSetChanged();
								// Runs only when the list is non-null; the error and failure
								// callbacks complete the refresh themselves.
								tgptr_framelayout.refreshComplete();
							}
						}

						// Server-reported error: the description is shown only when non-empty. A
						// failed load more resets the footer with hasMore true so scrolling can
						// retry, and mDatas is left unchanged.
						@Override
						public void onSuccess(int errCode, String errDesc) {
							if(!TextUtils.isEmpty(errDesc)){
								ToastUtils.showTextToast(getActivity(), errDesc);
							}
							tgptr_framelayout.refreshComplete();
							if (!isRefresh) {
								load_more_list_view_container.loadMoreFinish(false, true);
							}

						}

						@Override
						public void onFailure(String error) {
							ToastUtils.showTextToast(getActivity(), error);
							tgptr_framelayout.refreshComplete();
							if (!isRefresh) {
								load_more_list_view_container.loadMoreFinish(false, true);
							}
						}

						@Override
						public void onException(String exception) {
							ToastUtils.showTextToast(getActivity(), exception);
							tgptr_framelayout.refreshComplete();
							if (!isRefresh) {
								load_more_list_view_container.loadMoreFinish(false, true);
							}
						}
					}, (T) bean);
		} catch (Exception e) {
			// Reached by reflection failures and anything else thrown while the request is being
			// built.
			ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	// 从父布局移除View以便复用
	@Override
	public void onDestroyView() {
		// The next onCreateView returns this same view, and a View may have only one parent, so it
		// must leave the old one first.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		super.onDestroyView();
	}
}
