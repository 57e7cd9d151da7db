/*
 * Shows map search points of interest in a list, one text line per point: its address when it has
 * one, otherwise its name. The count and the rows come straight from the list passed in.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;

import java.util.List;

public class PoiListAdapter extends ArrayAdapter<PoiInfo> {

	private List<PoiInfo> poiList;
	private Context mcontext;
	private LayoutInflater inflate;

	public PoiListAdapter(Context context, List<PoiInfo> objects) {
		// Layout resource 0 is passed because getView inflates its own row layout.
		super(context, 0, objects);
		this.poiList = objects;
		inflate = LayoutInflater.from(context);
		this.mcontext = context;
	}

	@Override
	public int getCount() {
		return poiList.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		// A position past the end returns null instead of throwing.
		if (position < poiList.size()) {
			return poiList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.tg_poilist_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PoiInfo entity = poiList.get(position);

		// A null or empty address falls back to the point's name.
		if (entity.address != null && entity.address.length() > 0) {
			holder.dt_poi_name.setText(entity.address + "");
		} else {
			holder.dt_poi_name.setText(entity.name + "");
		}

		return convertView;
	}
	
	public final class ViewHolder {
		@ViewInject(R.id.dt_poi_name) private TextView dt_poi_name;
	}
}
