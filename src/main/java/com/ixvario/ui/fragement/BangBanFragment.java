/*
 * Shows two lists of service entries that come from one request: a horizontal list of recommended
 * entries and a grid of common ones. setContentView inflates the layout and injects the two
 * RecyclerViews. initView gives each view an empty backing list, a layout manager and an adapter,
 * and initData calls loadBangBanItems, which puts the server's recommend and common arrays into
 * those adapters. A tap on a recommended entry turns its id into one of the BANGBAN_TYPE codes and
 * starts the matching screen, while a tap on a common entry is only logged.
 */
package com.ixvario.ui.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.adapter.CommonBangBanAdapter;
import com.ixvario.adapter.RecommendBangBanAdapter;
import com.ixvario.base.BaseFragment;
import com.ixvario.base.BaseRecyclerAdapter;
import com.ixvario.bean.BangBanBean;
import com.ixvario.bean.BangBanItemBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.order.LookForDriverActivity;
import com.ixvario.ui.activity.order.LookForExpressActivity;
import com.ixvario.ui.activity.order.LookForServiceActivity;
import com.ixvario.ui.activity.order.PaiDuiActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.Utils;
import com.ixvario.view.FullyGridLayoutManager;
import com.ixvario.view.SpaceItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BangBanFragment extends BaseFragment {
	/**
	 * Integer codes that the click handler compares with the parsed id of a recommended item. A
	 * code with no case in that switch, such as BANG_JIEHAIZI, opens nothing.
	 */
	public static class BANGBAN_TYPE{
		public static final int BANG_PAIDUI = 1;
		public static final int BANG_KUAIDI = 2;
		public static final int BANG_DAIJIA = 3;
		public static final int BANG_JIEHAIZI = 4;
		public static final int BANG_JIAZHENG = 5;
	}
	@ViewInject(R.id.rv_recommend_bangban)
	private RecyclerView rv_recommend_bangban;
	@ViewInject(R.id.rv_common_bangban)
	private RecyclerView rv_common_bangban;
	RecommendBangBanAdapter mRecommendBangBanAdapter;
	List<BangBanItemBean> mRecommendBangBanList;
	CommonBangBanAdapter mCommonBangBanAdapter;
	List<BangBanItemBean> mCommonBangBanList;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
	public BangBanFragment(){
        super();
    }
	@Override
	public void initView(View view) {
		//推荐服务
		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_recommend_bangban.setLayoutManager(manager);
		// Converts 25 dp to pixels for the current screen density, so the gap between horizontal
		// items keeps the same physical size on every device.
		int space = Utils.dp2px(mContext, 25);
		rv_recommend_bangban.addItemDecoration(new SpaceItemDecoration(space));
		mRecommendBangBanList = new ArrayList<>();
		// The adapter starts over an empty list, and entries only appear after loadBangBanItems
		// succeeds.
		mRecommendBangBanAdapter = new RecommendBangBanAdapter(mContext, mRecommendBangBanList);
		mRecommendBangBanAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){

			@Override
			public void onItemClickListener(View view, int position) {
				LogUtils.e("onItemClickListener");
                // The item id is a string, and Integer.parseInt throws NumberFormatException
                // unless it is a plain decimal number. For example, "3" gives BANG_DAIJIA and
                // opens LookForDriverActivity.
                int type=Integer.parseInt(mRecommendBangBanAdapter.getItem(position).id);
                switch (type){
                    case BANGBAN_TYPE.BANG_PAIDUI:{
                        Intent intent2 = new Intent(mContext, PaiDuiActivity.class);
                        mContext.startActivity(intent2);
                    }break;
                    case BANGBAN_TYPE.BANG_KUAIDI:{
                        Intent intent = new Intent(mContext,LookForExpressActivity.class );
                        mContext.startActivity(intent);
                    }break;
                    case BANGBAN_TYPE.BANG_DAIJIA:{
                        Intent intent = new Intent(mContext,LookForDriverActivity.class );
                        mContext.startActivity(intent);
                    }break;
                    case BANGBAN_TYPE.BANG_JIAZHENG:{
                        Intent intent = new Intent(mContext,LookForServiceActivity.class );
                        mContext.startActivity(intent);
                    }break;

                }
			}
			
		});
		rv_recommend_bangban.setAdapter(mRecommendBangBanAdapter);
		//常用服务
		FullyGridLayoutManager rv_common_gridLayoutManager = new FullyGridLayoutManager(mContext, 4);
		rv_common_bangban.setLayoutManager(rv_common_gridLayoutManager);
		mCommonBangBanList = new ArrayList<>();
		mCommonBangBanAdapter = new CommonBangBanAdapter(mContext, mCommonBangBanList);
		mCommonBangBanAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){

			@Override
			public void onItemClickListener(View view, int position) {
				LogUtils.e("onItemClickListener");
			}
			
		});
		rv_common_bangban.setAdapter(mCommonBangBanAdapter);
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		loadBangBanItems();
	}
	public void loadBangBanItems(){
		HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            // Sends an empty parameter map. Only the BangBanBean success callback changes the UI,
            // and the other callbacks leave both lists as they were.
            RequestApi.postCommon(getActivity(), Constant.URL.GOODS_COMMON_GET_HELPDOCATES,  params, new SimpleResultListener<BangBanBean>() {

                @Override
                public void onSuccess(BangBanBean response) {
					if(response!=null) {
                        // Each adapter is cleared before it is refilled, so a repeated load
                        // replaces the entries instead of adding duplicates.
                        mRecommendBangBanAdapter.clear();
                        List<BangBanItemBean> tmp =new ArrayList<>();
                        // The response holds arrays, so Collections.addAll copies them into lists
                        // before they go to the adapter's addAll.
                        Collections.addAll(tmp,response.recommend);
                        mRecommendBangBanAdapter.addAll(tmp);
                        mCommonBangBanAdapter.clear();
                        List<BangBanItemBean>tmp1=new ArrayList<>();
                        Collections.addAll(tmp1,response.common);
                        mCommonBangBanAdapter.addAll(tmp1);
					}
                }

                @Override
                public void onSuccess(int code, String successMsg) {
                }

				@Override
				public void onFailure(String errorEvent) {

				}

				@Override
				public void onException(String exceptionMsg) {

				}

            }, new BangBanBean());
        } catch (Exception e) {

            // An exception raised while sending the request is only printed, and both lists stay
            // as they were.
            e.printStackTrace();
        }
	}
	@Override
	public View setContentView(LayoutInflater paramLayoutInflater) {
		 // Inflated with no parent view. ViewUtils.inject then assigns the @ViewInject fields that
		 // initView later works on.
		 View view = (View) paramLayoutInflater.inflate(R.layout.fragment_bangban,null);
	     ViewUtils.inject(this, view);
		return view;
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
    @Override
    public void onResume() {
        super.onResume();
    }


	
}
