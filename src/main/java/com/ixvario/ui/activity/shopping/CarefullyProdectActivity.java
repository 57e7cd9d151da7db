/*
 * Shows a two-column grid of one shop's goods, loaded page by page from the shop-detail endpoint.
 * getShopInfo posts the shop id, page number and a page size of 10. The response body is stored in
 * shopInfo and message 17 is sent to handler, which parses it on the thread that created the
 * activity. The handler then either replaces or appends to list and tells the pull-to-refresh view
 * whether more pages remain. Pull-down refresh restarts at page 1, load-more advances pageNo and a
 * failed load-more steps it back, while the "type" extra picks the title and whether the banner is
 * shown.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.CarefullyProductAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.CarefullyShopInfo;
import com.ixvario.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.ToastUtils;
import com.ixvario.widget.LooperTextView;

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

/**
 * 精选商品
 */
public class CarefullyProdectActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tvTitle;
    private RelativeLayout layout_back;
    /**
     * Page sent with the next request: reset to 1 on refresh, incremented before each load-more
     * and decremented again if that load-more fails.
     */
    private int pageNo = 1;
    private RelativeLayout layoutSearch;
    /**
     * 广播栏
     */
    private LinearLayout layoutBanner;
    private LooperTextView ltv;
    //广播的数据源
    private List<String> litTextList;
    //商品列表
    private List<CarefullyShopInfo> list;
    //adapter
    private CarefullyProductAdapter careAdapter;
    /**
     * Total number of goods reported by the server, compared with the loaded list size to decide
     * whether load-more stays enabled.
     */
    private int listCount;
    /**
     * 店铺id
     */
    private String shopId;
    /**
     * 判断类型
     * type = 0 推荐商品
     * type = 1 显示传入的标题和广播栏
     */
    private String type;
    /**
     * 获取到的商铺信息
     */
    private String shopInfo;
    /**
     * Cleared by the first successful response, so the banner text is filled only once and later
     * refreshes or pages leave it unchanged.
     */
    private boolean isFirstJoin = true;
    /**
     * 是否在加载更多
     */
    private boolean isLoad = false;
    private PullToRefreshRecycleView pulltoRefreshShop;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_carefully_product_view);
        init();
        CommonUtil.addActivity(this);
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
        pulltoRefreshShop = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShop);
        layoutBanner = (LinearLayout) findViewById(R.id.layoutBanner);

        ltv = (LooperTextView) findViewById(R.id.ltv);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
    }

    private void initData() {

        pulltoRefreshShop.setLayoutManager(new GridLayoutManager(this, 2));
        // Each item gets 5 dp on every side, so two neighbouring items end up 10 dp apart.
        pulltoRefreshShop.addItemDecoration(new SpaceItemDecoration(5));
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShop.setReFreshEnabled(true);
        pulltoRefreshShop.setLoadMoreEnabled(true);
        list = new ArrayList<>();
        careAdapter = new CarefullyProductAdapter(this,list,"1");
        pulltoRefreshShop.setAdapter(careAdapter);
        /**
         *  type = 0 推荐商品
         *  type = 1 显示传入的标题和广播栏
         * */
        type = getIntent().getStringExtra("type");
        // Any value other than "0" or "1" leaves the title and banner as the layout defines them.
        if (type.equals("0")) {
            tvTitle.setText("推荐商品");
            layoutBanner.setVisibility(View.GONE);
        } else if (type.equals("1")) {
            tvTitle.setText(getIntent().getStringExtra("title"));
            layoutBanner.setVisibility(View.VISIBLE);
        }
        litTextList = new ArrayList<>();
        shopId = getIntent().getStringExtra("id");
        // The first load shows the loading dialog and requests page 1; pull gestures later call
        // getShopInfo without the dialog.
        getShopInfo(true,false);

    }

    /**
     * 获取/刷新/加载 店铺信息
     *
     * @param isJoin 是否显示 loading
     */
    private void getShopInfo(boolean isJoin, final boolean isLoad) {
        if (isJoin) {
            ToastUtils.showLoadingDialog(this);
        }
        // Stored in the field because the handler parses the response later and uses it to choose
        // between replacing and appending.
        this.isLoad = isLoad;
        if (isLoad) {
            // The page is advanced before sending: after pages 1 and 2 are loaded, pageNo is 2, so
            // the next load-more sends p=3.
            pageNo++;
        } else {
            pageNo = 1;
        }
        // Snapshot of the page this request asks for, so the failure path can tell whether another
        // request has changed pageNo since.
        final int requestPage = pageNo;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("shop_id", shopId);
        builder.add("p", "" + pageNo);
        builder.add("pageSize", "10");

        HttpUtil.getInstance().post("http://appapi.example/index.php?m=api&c=shopDetail&a=detail", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (isLoad) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rolled back only if no later request moved pageNo; for example, a
                            // failed request for page 3 returns pageNo to 2, so the next load-more
                            // asks for page 3 again. It is posted to the handler so the change
                            // runs on the same thread as the other page updates.
                            if (pageNo == requestPage) {
                                pageNo = requestPage - 1;
                            }
                        }
                    });
                }
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    // The raw body is passed to the handler through this field, and all parsing
                    // happens in message 17.
                    shopInfo = new String(response.body().bytes(), "utf-8");
                    CarefullyProdectActivity.this.handler.sendEmptyMessage(17);
                }
            }
        });
    }

    /**
     * 异步任务处理
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 17:
                    try {
                        System.out.println("获取到的店铺详情数据是" + shopInfo);
                        // A malformed body throws JSONException, which is only printed, so the
                        // list and the no-more-data state stay as they were.
                        JSONObject object = new JSONObject(shopInfo);
                        if (object.optString("code").equals(Constants.successCode)) {
                            if (isFirstJoin) {
                                isFirstJoin = false;
                                /**
                                 * 广播框中显示的描述信息
                                 * */
                                litTextList.clear();
                                // An empty "describe" is replaced by a fixed line, so the looper
                                // text always has exactly one entry.
                                if (CommonUtil.isEmpty(object.optString("describe"))) {
                                    litTextList.add("不贿赂小编是不上来的哦！！");
                                } else {
                                    litTextList.add(object.optString("describe"));
                                }
                                ltv.setTipList(litTextList);
                            }
                            JSONArray array = object.optJSONArray("goods");
                            if(array!= null){
                                // A refresh replaces the whole list, while a load-more keeps the
                                // earlier pages and appends the new one.
                                if (!isLoad) {
                                    list.clear();
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    CarefullyShopInfo info = new CarefullyShopInfo();
                                    info.parseData(array.optJSONObject(i));
                                    list.add(info);
                                }
                                careAdapter.setList(list);
                                // "count" is the server's total for all pages, not for this page.
                                listCount = Integer.parseInt(object.optString("count"));
                                //是否加载更多的判断
                                if (list.size() != 0 && list.size() == listCount) {
                                    // Load-more stops once every item is present; for example,
                                    // count 23 is reached after pages of 10, 10 and 3. An empty
                                    // list never disables load-more.
                                    pulltoRefreshShop.setNoMoreData(true);
                                } else {
                                    pulltoRefreshShop.setNoMoreData(false);
                                }
                            }

                        } else {
                            CommonUtil.toast(object.optString("msg"), CarefullyProdectActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * 刷新 or 加载更多操作
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        /**
         * 刷新
         */
        @Override
        public void onRefresh() {
            //执行下拉刷新的逻辑
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The refresh indicator is closed right away, before the request is sent, so
                    // it does not wait for the network.
                    pulltoRefreshShop.setReFreshComplete();
                    //任务处理
                    getShopInfo(false, false);
                }
            }, 100);//延迟效果
        }

        /**
         * 加载更多
         */
        @Override
        public void onLoadMore() {
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The load-more indicator is closed before the next page is requested, and the
                    // network call reports its result through the handler.
                    pulltoRefreshShop.setloadMoreComplete();
                    /**
                     * 加载更多商品的数据
                     */
                    getShopInfo(false, true);
                }
            }, 100);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /** 返回*/
            case R.id.layout_back:
                finish();
                break;
            /** 搜索*/
            case R.id.layoutSearch:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
        }
    }

    /**
     * 设置item之间的间隔
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int mSpace;

        public SpaceItemDecoration(int space) {
            // The dp value is converted to pixels once here and reused for every item.
            this.mSpace = CommonUtil.dp2px(CarefullyProdectActivity.this, space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            // The same offset is applied on all four sides, so grid edges get mSpace and the gap
            // between items is twice mSpace.
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
            outRect.top = mSpace;
        }


    }
}
