/*
 * Shows a fixed list of five shipping options in a pull-to-refresh list and keeps at most one of
 * them marked as chosen. initData builds a map from each option's index, as a string, to a small
 * map holding its label under "name" and its state under "type", where "0" means not chosen and
 * "1" means chosen. chgStatus flips the entry at a given position, resets every other entry to "0"
 * and hands the whole map back to the adapter. Refresh only dismisses its indicator, since the
 * options are built in code.
 */
package com.ixvario.ui.activity.shopping;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.ShippingMethodsAdapter;
import com.ixvario.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;

import java.util.HashMap;
import java.util.List;

public class ShippingMethodsActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private PullToRefreshRecycleView pulltoRefreshShippingMethods;
    private List<String> shippingList;
    private String[] strings = {"快递", "捎货", "自提", "堂食", "送货上门"};
    private ShippingMethodsAdapter shippingMethodsAdapter;
    private HashMap<String, HashMap<String, String>> map;
    /**
     * Neither callback reloads anything: each waits 100 ms and then only ends the refresh or
     * load-more indicator, and load-more is switched off in initData anyway.
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            pulltoRefreshShippingMethods.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshShippingMethods.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshShippingMethods.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshShippingMethods.setloadMoreComplete();
                }
            }, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shipping_methods_view);
        init();
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        pulltoRefreshShippingMethods = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShippingMethods);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
    }

    private void initData() {
        pulltoRefreshShippingMethods.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshShippingMethods.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShippingMethods.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShippingMethods.setReFreshEnabled(true);
        pulltoRefreshShippingMethods.setLoadMoreEnabled(false);
        map = new HashMap<>();
        // Keys are the index as text ("0" to "4") so that chgStatus can look an entry up with
        // position + "", and every option starts as "0", not chosen.
        for (int i = 0; i < strings.length; i++) {
            HashMap<String, String> mapChild = new HashMap<>();
            mapChild.put("name", strings[i]);
            mapChild.put("type", "0");
            map.put(i + "", mapChild);

        }
        shippingMethodsAdapter = new ShippingMethodsAdapter(this, map);
        pulltoRefreshShippingMethods.setAdapter(shippingMethodsAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back://返回
                finish();
                break;
        }
    }

    /**
     * Works as a single choice that can be undone: with every type at "0", chgStatus(2) sets entry
     * "2" to "1", and a second chgStatus(2) sets it back to "0". A position outside 0 to
     * map.size() - 1 matches no entry, so every option ends up "0".
     */
    public void chgStatus(int position) {
        for (int i = 0; i < map.size(); i++) {
            if (i == position) {
                if (map.get(position + "").get("type").equals("0")) {//选中
                    map.get(position + "").put("type", "1");
                } else {//没有选中
                    map.get(position + "").put("type", "0");
                }
            } else {
                map.get(i + "").put("type", "0");
            }
        }
        shippingMethodsAdapter.setList(map);
    }
}
