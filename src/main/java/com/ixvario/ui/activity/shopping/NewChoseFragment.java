/*
 * Shows recommended products in a two-column grid that loads one page at a time, with
 * pull-to-refresh, load-more, and a search entry that opens SearchActivity. onActivityCreated runs
 * init, which finds the views, wires listeners and adapter, then requests page 1. getShopChoseInfo
 * posts the page number and size. The network callback stores the raw body in shopChoseStr and
 * sends message 17, so the handler parses it and updates the list and views on its own looper.
 * pageNo and isLoadingMore are shared between the request, failure and parse paths, and each path
 * moves pageNo back when a load-more does not land.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.adapter.ChoseShopAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.ShopChose;
import com.ixvario.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChoseFragment extends Fragment implements View.OnClickListener{


    private PullToRefreshRecycleView pulltoRefreshShop;    //  拍季推荐
    private RelativeLayout layoutSearch;
    private LinearLayout layoutEmpty;

    /**
     * 1-based page that was last requested; raised before a load-more request and lowered again
     * when that page fails or lies past the end.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int totalCount;   //  产品总数
    private int totalPage;    //  总页数
    private List<ShopChose> list;     //  首页产品列表
    private ChoseShopAdapter choseShopAdapter;
    private String shopChoseStr;   //  首页产品接口的数据
    /**
     * Mode of the most recent request; the handler reads this field, not the request's own
     * parameter, to decide between replacing and appending.
     */
    private boolean isLoadingMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_new_chose_fragment_view,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init(){
        initView();
        initListener();
        initData();
    }

    private void initView(){
        // Views are looked up through the activity, so they must already be in its hierarchy when
        // onActivityCreated runs.
        pulltoRefreshShop = (PullToRefreshRecycleView) getActivity().findViewById(R.id.pulltoRefreshShop);

        layoutSearch = (RelativeLayout) getActivity().findViewById(R.id.layoutSearch);

        layoutEmpty = (LinearLayout) getActivity().findViewById(R.id.layoutEmpty);
    }

    private void initListener(){
        layoutSearch.setOnClickListener(this);
    }

    private void initData(){
        // Two columns; each cell also gets the padding from SpaceItemDecoration on all four sides.
        pulltoRefreshShop.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        pulltoRefreshShop.addItemDecoration(new SpaceItemDecoration(5));
        // 设置item动画
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShop.setReFreshEnabled(true);
        pulltoRefreshShop.setLoadMoreEnabled(true);

        list = new ArrayList<ShopChose>();
        choseShopAdapter = new ChoseShopAdapter(getActivity(), list);
        pulltoRefreshShop.setAdapter(choseShopAdapter);

        // Only this first load passes true, which is the one case that shows the loading dialog.
        getShopChoseInfo(true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.layoutSearch:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    // 拍季推荐下拉刷新
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // The completion call runs right after the asynchronous request is started, so the
            // refresh indicator stops before any data arrives.
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getShopChoseInfo(false, false);
                    pulltoRefreshShop.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getShopChoseInfo(false, true);
                    pulltoRefreshShop.setloadMoreComplete();
                }
            }, 100);
        }
    };

    // 首页产品推荐接口
    private void getShopChoseInfo(boolean isCancle, final boolean isLoadingMore){
        if(isCancle) ToastUtils.showLoadingDialog(getActivity());
        // The page number goes up before the request is made. A failed load-more, or a page past
        // the end, moves pageNo back again.
        if(isLoadingMore) pageNo ++; else pageNo = 1;
        // Captured so a late failure rolls back only if no newer request has changed pageNo since;
        // a refresh that reset it to 1 is left alone.
        final int requestPage = pageNo;
        this.isLoadingMore = isLoadingMore;
        FormBody.Builder params = new FormBody.Builder();
        params.add("p", pageNo+"");
        params.add("pageSize", pageSize+"");
        HttpUtil.getInstance().post("http://appapi.example/index.php?m=api&c=perfectGoods&a=goodsList", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if(isLoadingMore) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs through the handler so pageNo is changed on the same thread that
                        // parses responses.
                        if(pageNo == requestPage) pageNo = requestPage - 1;
                    }
                });
                if(!CommonUtil.isEmpty(e)) Log.e("error", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if(!CommonUtil.isEmpty(response)){
                    // The body is read on the network callback thread and handed over through this
                    // field; message 17 tells the handler to parse it.
                    shopChoseStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 17){
                try {
                    JSONObject object = new JSONObject(shopChoseStr);
                    System.out.println("获取到的捎货精选数据是" + shopChoseStr);
                    if(!CommonUtil.isEmpty(object.optString("count"))) {
                        totalCount = Integer.parseInt(object.optString("count"));
                        // Rounds up: a count of 25 gives 25 % 10 = 5, so totalPage = 2 + 1 = 3; a
                        // count of 30 gives exactly 3.
                        if(totalCount % pageSize == 0) totalPage = totalCount / pageSize; else totalPage = totalCount / pageSize + 1;
                        // With 3 pages, a load-more that asked for page 4 drops pageNo back to 3
                        // and shows the end-of-list toast. A count of 0 skips this branch so that
                        // the empty layout can be shown.
                        if(pageNo > totalPage && totalCount != 0) { pageNo --; CommonUtil.toast("已经到了最后了，亲！",getActivity()); } else {
                            if(object.optString("code").equals(Constants.successCode)){
                                JSONArray array = object.optJSONArray("data");
                                if(array != null){
                                    // A refresh replaces the list and a load-more appends to it;
                                    // the same list object is handed back to the adapter.
                                    if(!isLoadingMore) list.clear();
                                    for(int i = 0; i < array.length(); i++){
                                        ShopChose shopChose = new ShopChose();
                                        shopChose.parseData(array.optJSONObject(i));
                                        list.add(shopChose);
                                    }
                                    choseShopAdapter.setList(list);
                                    // Exactly one of the empty layout and the grid is visible,
                                    // depending on whether any item has been loaded.
                                    layoutEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                                    pulltoRefreshShop.setVisibility(list.size() != 0 ? View.VISIBLE : View.GONE);
                                }
                            }
                            else { if(isLoadingMore) pageNo --; CommonUtil.toast(object.optString("msg"),getActivity()); }
                        }
                    } else if(isLoadingMore) pageNo --;
                } catch (JSONException e) {
                    // Unparsable JSON also undoes the page step of a load-more, so the next scroll
                    // asks for the same page again.
                    if(isLoadingMore) pageNo --;
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    // 网格图片间距
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Applied to every side of every cell, so two neighbouring cells end up 2 × mSpace apart.
         */
        int mSpace;

        public SpaceItemDecoration(int space) {
            mSpace = CommonUtil.dp2px(getActivity(),space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
            outRect.top = mSpace;
        }
    }


}
