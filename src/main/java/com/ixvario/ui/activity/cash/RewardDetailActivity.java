/*
 * Lists the user's reward records in a pull-to-refresh list by handing PtrListViewActivity its
 * URL, bean class name, layout, title, adapter and empty-state text. Paging uses one shared
 * parameter map. The first load and each pull-to-refresh request 10 rows from 0 and pass true to
 * loadData. Load-more sends the id of the last loaded row as the from cursor and passes false.
 */
package com.ixvario.ui.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ixvario.R;
import com.ixvario.adapter.RewardDetailAdapter;
import com.ixvario.base.PtrListViewActivity;
import com.ixvario.bean.RewardDetail;
import com.ixvario.utils.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 奖励记录
 * </p>
 */
public class RewardDetailActivity extends PtrListViewActivity<RewardDetail> {
	private String requestUrl = Constant.URL.GOODS_MYBAG_REWARDLIST;
	/**
	 * Fully qualified class name handed to the base class as a string, so it must match
	 * RewardDetail's package and name.
	 */
	private String beanName = "com.ixvario.bean.RewardDetail";
	private int layoutId = R.layout.activity_common_ptr_listview;
	private String strActivityTitle = "奖励记录";
	/**
	 * One map is reused for every request; each handler rewrites all three keys before loading, so
	 * no cursor from an earlier page is sent.
	 */
	private Map<String, Object> paramMap = new HashMap<String, Object>();
	private RewardDetailAdapter rewardDetailAdapter;
	
	@Override
	protected int setContentViewId() {
		return layoutId;
	}

	@Override
	protected String setActivityTitle() {
		return strActivityTitle;
	}

	@Override
	protected String setRequestUrl() {
		return requestUrl;
	}

	@Override
	protected void setDataStatus() {}

	@Override
	protected String setBeanName() {
		return beanName;
	}

	@Override
	protected void onListCreate(Bundle savedInstanceState) {
		paramMap.put("from", 0);
		paramMap.put("last", 0);
		paramMap.put("size", 10);
		loadData(true, paramMap);
	}

	@Override
	protected void RefreshBeginHandler() {
		paramMap.put("from", 0);
		paramMap.put("last", 0);
		paramMap.put("size", 10);
		loadData(true, paramMap);
	}

	@Override
	protected void OnLoadMoreHandler() {
		// If the last loaded row has id 41, the next request sends from=41, last=0, size=10; at
		// least one row must already be loaded for this lookup.
		paramMap.put("from", mDatas.get(mDatas.size() - 1).id);
		paramMap.put("size",10);
		paramMap.put("last", 0);
		loadData(false, paramMap);
	}

	@Override
	protected BaseAdapter setAdapter() {
		rewardDetailAdapter = new RewardDetailAdapter(this, mDatas);
		return rewardDetailAdapter;
	}

	@Override
	protected int getFootViewIconResId() {
		return R.drawable.icon_translate_empty;
	}

	@Override
	protected String getFooterViewEmpty1() {
		return "暂无奖励记录";
	}

	@Override
	protected String getFooterViewEmpty2() {
		return "";
	}

	@Override
	protected View.OnClickListener setOnFooterViewClickListener() {
		// Footer clicks, item clicks and long clicks get no handling here; all three listener
		// hooks return null.
		return null;
	}

	@Override
	protected AdapterView.OnItemClickListener setOnItemClickListener() {
		return null;
	}

	@Override
	protected AdapterView.OnItemLongClickListener setOnItemLongClickListener() {
		return null;
	}
}
