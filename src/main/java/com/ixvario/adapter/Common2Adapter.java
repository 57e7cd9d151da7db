package com.ixvario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView adapter over a list of beans; subclasses only build the rows in getView.
 * width is the screen width in pixels, for rows that size their cells from it.
 */
public abstract class Common2Adapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected LayoutInflater mInflater;
	protected int width;

	public Common2Adapter(Context context, List<T> datas) {
		mContext = context;
		// A null list becomes an empty one so getCount is 0; a given list is used as is, so the
		// caller's later changes show after notifyDataSetChanged.
		mDatas = datas != null ? datas : new ArrayList<T>();
		mInflater = LayoutInflater.from(context);
		width = context.getResources().getDisplayMetrics().widthPixels;
	}

	/** itemLayoutId is not kept: each subclass inflates its own rows. */
	public Common2Adapter(Context context, List<T> datas, int itemLayoutId) {
		this(context, datas);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list does.
		return position;
	}

	/** Row view holder type for subclasses that keep no views of their own. */
	public static class ViewHolder {
	}
}
