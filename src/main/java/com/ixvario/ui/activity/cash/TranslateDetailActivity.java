/*
 * Shows the transaction history as a paged pull-to-refresh list. PtrListViewActivity drives
 * loading and display, and this subclass supplies only the endpoint, the TranslateDetail bean
 * name, the layout, the title, an adapter over mDatas and the empty-list message. The first load
 * and every refresh send from=0, last=0, size=10 with true. Load-more sends the last row's id as
 * from, with false.
 */
package com.ixvario.ui.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ixvario.R;
import com.ixvario.adapter.TranslateDetailAdapter;
import com.ixvario.base.PtrListViewActivity;
import com.ixvario.bean.TranslateDetail;
import com.ixvario.utils.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 交易明细
 * </p>
 */
public class TranslateDetailActivity extends PtrListViewActivity<TranslateDetail> {
	private String requestUrl = Constant.URL.GOODS_MYBAG_DETAIL;
	/**
	 * Class name as a string for the base class; it must track TranslateDetail's actual package
	 * and name.
	 */
	private String beanName = "com.ixvario.bean.TranslateDetail";
	private int layoutId = R.layout.activity_common_ptr_listview;
	private String strActivityTitle = "交易明细";
	/**
	 * Shared by all three loading handlers, each of which resets every key before calling
	 * loadData.
	 */
	private Map<String, Object> paramMap = new HashMap<String, Object>();
	private TranslateDetailAdapter translateDetailAdapter;
	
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
		// Cursor paging: if the last row in mDatas has id 120, this asks for from=120, size=10,
		// last=0; mDatas must not be empty here.
		paramMap.put("from", mDatas.get(mDatas.size() - 1).id);
		paramMap.put("size",10);
		paramMap.put("last", 0);
		loadData(false, paramMap);
	}

	@Override
	protected BaseAdapter setAdapter() {
		// The adapter is built over mDatas, the same list load-more reads its cursor from.
		translateDetailAdapter = new TranslateDetailAdapter(this, mDatas);
		return translateDetailAdapter;
	}

	@Override
	protected int getFootViewIconResId() {
		return R.drawable.icon_translate_empty;
	}

	@Override
	protected String getFooterViewEmpty1() {
		return "暂无交易明细记录";
	}

	@Override
	protected String getFooterViewEmpty2() {
		return "";
	}

	@Override
	protected View.OnClickListener setOnFooterViewClickListener() {
		// The footer, item and long-click listener hooks all return null, so list rows are
		// display-only.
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
