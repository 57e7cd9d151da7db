/*
 * Wraps a RecyclerView built in code inside a SwipeRefreshLayout; a pull calls the listener's
 * onRefresh, and scrolling down to the end calls onLoadMore. mLoadingMore blocks repeats until
 * setloadMoreComplete, mNoMoreData blocks load-more altogether, and none starts during a refresh.
 */
package com.ixvario.ui.activity.shopping.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * RecyclerView with pull-down refresh and load-more at the end. onLoadMore fires once when the
 * list is scrolled to its last item, until setloadMoreComplete(); setNoMoreData(true) stops it.
 */
public class PullToRefreshRecycleView extends SwipeRefreshLayout {

	private final RecyclerView mRecyclerView;
	private OnRefreshAndLoadMoreListener mListener;
	/**
	 * False until setLoadMoreEnabled(true), so load-more is off by default.
	 */
	private boolean mLoadMoreEnabled;
	private boolean mLoadingMore;
	private boolean mNoMoreData;

	public PullToRefreshRecycleView(Context context) {
		this(context, null);
	}

	public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRecyclerView = new RecyclerView(context);
		addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mListener != null) {
					mListener.onRefresh();
				} else {
					// With no listener nothing would end the refresh, so the spinner is stopped at
					// once.
					setRefreshing(false);
				}
			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Only downward scrolls count; canScrollVertically(1) turns false once the last
				// item is fully shown, so a list too short to scroll never triggers load-more.
				if (dy > 0 && !recyclerView.canScrollVertically(1)) {
					loadMore();
				}
			}
		});
	}

	private void loadMore() {
		if (mLoadMoreEnabled && !mLoadingMore && !mNoMoreData && !isRefreshing() && mListener != null) {
			// Set before calling out, so further scroll events are ignored until
			// setloadMoreComplete, even if onLoadMore returns before the data arrives.
			mLoadingMore = true;
			mListener.onLoadMore();
		}
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		mRecyclerView.setAdapter(adapter);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		mRecyclerView.setLayoutManager(layoutManager);
	}

	public void setItemAnimator(RecyclerView.ItemAnimator animator) {
		mRecyclerView.setItemAnimator(animator);
	}

	public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
		mRecyclerView.addItemDecoration(decoration);
	}

	public void setRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener listener) {
		mListener = listener;
	}

	public void setReFreshEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	public void setLoadMoreEnabled(boolean enabled) {
		mLoadMoreEnabled = enabled;
	}

	public void setNoMoreData(boolean noMoreData) {
		mNoMoreData = noMoreData;
	}

	public void setReFreshComplete() {
		setRefreshing(false);
	}

	public void setloadMoreComplete() {
		mLoadingMore = false;
	}

	public interface OnRefreshAndLoadMoreListener {
		void onRefresh();

		void onLoadMore();
	}
}
