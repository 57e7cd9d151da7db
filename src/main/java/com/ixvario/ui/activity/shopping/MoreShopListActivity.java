/*
 * Shows a two-column grid of recommended goods, fetched page by page through a form-encoded POST.
 * Pull-to-refresh reloads page 1, and load-more asks for the next page. getCurrentShopListInfo
 * sets pageNo and isLoadings and sends the request through HttpUtil. The OkHttp callback stores
 * the raw body in shopStr and signals the handler. The handler parses that JSON, then either
 * clears or appends to the list shared with MoreShopAdapter, and updates the footer.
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
import android.widget.RelativeLayout;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.MoreShopAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.RecommendInfo;
import com.ixvario.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多商品列表页面
 */
public class MoreShopListActivity extends BaseFragmentActivity implements View.OnClickListener{

    private RelativeLayout layout_back, layoutSearch;
    private PullToRefreshRecycleView pulltoRefreshShop;
    private MoreShopAdapter moreShopAdapter;
    /**
     * Backing list given to MoreShopAdapter in initData; the handler clears or appends to this
     * same instance and passes it back through setList.
     */
    private List<RecommendInfo> list;
    /**
     * Raw response body written by the OkHttp callback and read by the handler for message 0x11;
     * each response overwrites it.
     */
    private String shopStr;
    private JSONArray jsonArray;
    private UserService user;
    /**
     * Total item count from the server's count field, compared with list.size() to decide whether
     * more pages remain.
     */
    private int listCount;
    /**
     * Page of the latest request, starting at 1: load-more increments it, refresh resets it, and a
     * failed load-more steps it back.
     */
    private int pageNo = 1; //页数
    /**
     * Mode of the latest request: true appends the next page, false replaces the list. The handler
     * reads this field when parsing.
     */
    private boolean isLoadings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more_shop_view);
        init();
    }

    /**
     * Views must be found before listeners are attached and before initData sets up the list and
     * sends the first request.
     */
    private void init(){
        initView();
        initListener();
        initData();
    }

    private void initView(){
        user = UserService.getInstance(this);
        layout_back = (RelativeLayout)findViewById(R.id.layout_back);
        layoutSearch = (RelativeLayout)findViewById(R.id.layoutSearch);
        pulltoRefreshShop = (PullToRefreshRecycleView)findViewById(R.id.pulltoRefreshShop);
    }

    private void initListener(){
        layout_back.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
    }

    private void initData(){
        // Two columns, so a page of 10 items fills five rows.
        pulltoRefreshShop.setLayoutManager(new GridLayoutManager(this, 2));
        pulltoRefreshShop.addItemDecoration(new SpaceItemDecoration(5)); //列表间的间隔
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);  //刷新和加载触发的监听
        pulltoRefreshShop.setReFreshEnabled(true); //是否允许刷新
        pulltoRefreshShop.setLoadMoreEnabled(true); //是否允许加载更多
        list = new ArrayList<>();
        moreShopAdapter = new MoreShopAdapter(this, list);
        pulltoRefreshShop.setAdapter(moreShopAdapter);
        // The first load shows the loading dialog and starts from page 1.
        getCurrentShopListInfo(true, false); //获取当前的商品列表信息
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layoutSearch:
                 Intent intent = new Intent(this, SearchActivity.class);
                 startActivity(intent);
                break;
        }
    }

    /**
     * 获取商品列表信息
     * @param loading 是否显示加载转圈标识
     * @param isLoad 是否为加载更多（true时请求下一页，false时从第一页重新请求）
     */
    private void getCurrentShopListInfo(boolean loading, boolean isLoad){
        // Example: after the first load pageNo is 1; a load-more makes it 2 and sends p=2, while a
        // refresh resets it to 1 and sends p=1.
        if (isLoad){
            pageNo = pageNo + 1; //这里加1时为了记录当前的第几页，这样就能根据分页请求加载的跟多数据了
        }else {
            pageNo = 1;
        }
        isLoadings = isLoad;
        // Copies captured by the callback, so failure handling knows which page this request asked
        // for even if pageNo has changed since.
        final boolean loadMore = isLoad;
        final int requestPage = pageNo;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("type","more"); //新品推荐
        builder.add("pageSize","10"); //每页条数
        builder.add("p",""+ pageNo); //第几页
        builder.add("region_id",user.getRegionId()); //当前的region_id
        builder.add("userId",user.getUserId()); //userId
        if (loading){
            ToastUtils.showLoadingDialog(this);
        }
        // The callback only cancels the dialog and stores the body; all list and view updates go
        // through the handler.
        HttpUtil.getInstance().post("http://appapi.shop.example/index.php?m=api&c=index&a=recommendGoods", builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (loadMore){
                    // The rollback runs through the handler and applies only if no later request
                    // has moved pageNo; e.g. a failed p=2 sets pageNo back to 1, so the next
                    // load-more asks for page 2 again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageNo == requestPage){
                                pageNo = requestPage - 1; //加载失败，回退页数
                            }
                        }
                    });
                }
                if (!CommonUtil.isEmpty(e)){
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                // The body is read as UTF-8 into the shared field before the message is sent, so
                // the handler parses this response's text.
                if (!CommonUtil.isEmpty(response)){
                    shopStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(0x11);
                }
            }
        });
    }

    /**
     * Built when the activity is constructed, so handleMessage runs on the main thread, where the
     * list, adapter and footer can be changed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x11) { //刷新商品列表信息
                System.out.println("获取到的当前所有商品列表数据是" + shopStr);
                try {
                    JSONObject jsonObject = new JSONObject(shopStr);
                    // A non-success code shows the server's msg and leaves the list unchanged.
                    if (jsonObject.optString("code").equals(Constants.successCode)){
                        jsonArray = jsonObject.optJSONArray("data");
                        // A missing data array also leaves the list and footer untouched.
                        if (jsonArray != null){
                                // A refresh drops the old items first; a load-more keeps them and
                                // appends the new page.
                                if(!isLoadings){
                                    list.clear();
                                }
                                for (int i=0; i < jsonArray.length(); i++){
                                    RecommendInfo recommendInfo = new RecommendInfo();
                                    recommendInfo.parseData(jsonArray.optJSONObject(i));
                                list.add(recommendInfo);
                            }
                            moreShopAdapter.setList(list);
                            listCount = Integer.parseInt(jsonObject.optString("count")); //获取当前总条数
                            // Example: count 25 with pages of 10 gives sizes 10, 20, 25, and only
                            // at 25 is the footer marked as having no more data. An empty list
                            // never sets it, even when count is 0.
                            if (list.size() != 0 && list.size() == listCount){
                                pulltoRefreshShop.setNoMoreData(true); //没有数据了，则将footer隐藏
                            }else {
                                pulltoRefreshShop.setNoMoreData(false); //显示footer
                            }
                        }
                     }else {
                        CommonUtil.toast(jsonObject.optString("msg"), MoreShopListActivity.this);
                    }
               }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            // Returning false lets Handler.handleMessage run as well.
            return false;
        }
    });

    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // After 100 ms it reloads page 1 without the dialog. The request is asynchronous, so
            // the refresh indicator closes before the new data arrives.
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCurrentShopListInfo(false, false); //获取当前的商品列表信息
                    pulltoRefreshShop.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            // After 100 ms it requests the next page without the dialog and closes the footer
            // right away; the new items are appended later by the handler.
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCurrentShopListInfo(false, true);
                      pulltoRefreshShop.setloadMoreComplete();
                }
            }, 100);
        }
    };

    /**
     * 商品之间的间距
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Spacing in pixels, converted once from the dp value given to the constructor.
         */
        int mSpace;

        public SpaceItemDecoration(int space) {
            mSpace = CommonUtil.dp2px(MoreShopListActivity.this, space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the same offset on all four sides, so neighbouring items end up 5 +
            // 5 = 10 dp apart while the outer edges get 5 dp.
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
            outRect.top = mSpace;
        }
    }

}
