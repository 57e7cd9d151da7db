/*
 * Shows a list of strings as rows of one TextView each, reusing recycled rows; setList swaps the
 * backing list and redraws, and a null list yields no rows.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvario.R;

import java.util.List;

/**
 * Rows of past search words.
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private final Activity mContext;
	private List<String> mList;

	public SearchHistoryAdapter(Activity context, List<String> list) {
		mContext = context;
		mList = list;
	}

	/** Replaces the list reference and redraws. */
	public void setList(List<String> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows nothing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their inflated layout; only the text is rebound.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mList.get(position));
		return convertView;
	}
}
