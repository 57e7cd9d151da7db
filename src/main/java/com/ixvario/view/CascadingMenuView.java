/*
 * A vertical layout holding one full-size ListView of province names; the provinces constructor
 * copies each AddressModel into a model list and its name into the adapter's list, and a tap hands
 * the model at the tapped position to the select listener in a map under "province".
 */
package com.ixvario.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvario.bean.AddressModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of provinces for CascadingMenuPopWindow; a tap reports the chosen one under the key
 * "province".
 */
public class CascadingMenuView extends LinearLayout {

	/**
	 * mProvinces and mNames stay index-aligned: row i shows mNames[i] and a tap on it reports
	 * mProvinces[i].
	 */
	private final List<AddressModel> mProvinces = new ArrayList<AddressModel>();
	private final List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private CascadingMenuPopWindow.CascadingMenuViewOnSelectListener mListener;

	public CascadingMenuView(Context context) {
		this(context, (AttributeSet) null);
	}

	public CascadingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		ListView listView = new ListView(context);
		// The adapter wraps mNames itself, so adding to that list and then calling
		// notifyDataSetChanged updates the rows.
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mNames);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps before a listener is set are ignored.
				if (mListener != null) {
					Map<String, AddressModel> result = new HashMap<String, AddressModel>();
					result.put("province", mProvinces.get(position));
					mListener.getValue(result);
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public CascadingMenuView(Context context, ArrayList<AddressModel> provinces) {
		this(context, (AttributeSet) null);
		if (provinces != null) {
			for (AddressModel model : provinces) {
				mProvinces.add(model);
				mNames.add(model.name);
			}
			// A null provinces list leaves the menu empty.
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setCascadingMenuViewOnSelectListener(CascadingMenuPopWindow.CascadingMenuViewOnSelectListener listener) {
		mListener = listener;
	}
}
