/*
 * Lists Baidu map PoiInfo address suggestions and narrows them to the ones matching a typed
 * string. mList holds the rows being shown, while mUnfilteredData holds the full set that each
 * filter pass searches. The filter builds a new list on Filter's worker pass, and publishResults
 * swaps that list into mList. If no full set was given through updatedata or setmUnfilteredData,
 * the first filter pass copies the current mList and uses it as the full set.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.ixvario.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestAddressAdapter extends BaseAdapter implements Filterable {

	private List<PoiInfo> mList;
	private Context context;
	/**
	 * The source for filtering; the rows shown may be a subset of it.
	 */
	private ArrayList<PoiInfo> mUnfilteredData;
	private ArrayFilter mFilter;
	public List<PoiInfo> getmList() {
		return mList;
	}
	public void setmList(List<PoiInfo> mList) {
		this.mList = mList;
	}
	public ArrayList<PoiInfo> getmUnfilteredData() {
		return mUnfilteredData;
	}
	public void setmUnfilteredData(ArrayList<PoiInfo> mUnfilteredData) {
		this.mUnfilteredData = mUnfilteredData;
	}
	public SuggestAddressAdapter(Context context,List<PoiInfo> list) {
		super();
		this.mList = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mList == null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads from the filtered list, not from the full set.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/***
	 * 数据更新
	 * @param originalValues
	 */
	public void updatedata(ArrayList<PoiInfo> originalValues){
		// Replaces only the filter source; the rows do not change until the filter runs again.
		this.mUnfilteredData = originalValues;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_suggestaddress, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_image);
			holder.tv_address = (TextView)convertView.findViewById(R.id.item_text);
			holder.iv_address_icon = (ImageView)convertView.findViewById(R.id.iv_address_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PoiInfo poiInfo = mList.get(position);
		
		// The entry whose name equals this fixed label string gets the blue title color and a
		// different icon; both branches set the color and the icon so a recycled row does not keep
		// the other style.
		if(poiInfo.name.equals("当前位置")){
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.blue_title));
			holder.iv_address_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.current_position_icon));
		}else {
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
			holder.iv_address_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.suggestaddress_icon));
		}
		holder.tv_name.setText(poiInfo.name); 
		holder.tv_address.setText(poiInfo.address);
		return convertView;
	}
	@Override
    public Filter getFilter() {
        // A single filter instance is created on first use and then reused.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }
	private class ArrayFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// The first pass copies mList so that later passes keep searching the full set even
			// after mList has been replaced by results.
			if (mUnfilteredData == null) {
				mUnfilteredData = new ArrayList<PoiInfo>(mList);
			}
			// A null or empty constraint returns the full-set list object itself, so every entry
			// shows again.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<PoiInfo> Names = mUnfilteredData;
				results.values = Names;
				results.count = Names.size();
			} else {
				// The query is lowercased and matched as a substring of the name or the address,
				// and entries with a null name are skipped.
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<PoiInfo> Names= mUnfilteredData;
				final int count = Names.size();
				final ArrayList<PoiInfo> newValues = new ArrayList<PoiInfo>(count);

				for (int i = 0; i < count; i++) {
					final PoiInfo poiInfo = Names.get(i);
					if (poiInfo != null) {
						if (poiInfo.name!=null&&(poiInfo.name.contains(prefixString) || poiInfo.address.contains(prefixString))) {
							// Entries equal to one already added are dropped, so each match
							// appears once.
							if (!newValues.contains(poiInfo)) {
								newValues.add(poiInfo);
							}
						}
					}
				}
				
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// noinspection unchecked
			mList = (List<PoiInfo>) results.values;
			// A result of zero entries invalidates the data set instead of notifying a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_address;
		public ImageView iv_address_icon;
	}

}
