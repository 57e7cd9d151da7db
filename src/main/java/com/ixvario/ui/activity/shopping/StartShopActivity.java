/*
 * Fetches a paged list of star shops from the shop API and shows it in a pull-to-refresh list.
 * getStarShopInfo asks for page pageNo with ten items per page; the network callback stores the
 * raw body in starShopStr and sends message 17, and the handler then parses it and updates
 * starList and the adapter. A resume or a pull-to-refresh starts again from page 1 and replaces
 * the list, while load-more asks for the next page and appends to it. The fields pageNo,
 * isLoadings and starShopStr carry state from the request to the handler, so the last request sent
 * decides how a parsed response is applied.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.StartShopInfoAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.StarShopInfo;
import com.ixvario.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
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

public class StartShopActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private PullToRefreshRecycleView pulltoRefreshShop;
    private StartShopInfoAdapter startAdapter;
    private List<StarShopInfo> starList;
    private JSONArray jsonArray;
    private RelativeLayout layoutSearch;
    private int pageNo = 1;
    private UserService user;
    private String starShopStr;
    /**
     * A Handler built without a Looper in a field initializer is bound to the thread that creates
     * the activity, which is the main thread, so parsing and adapter updates run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    System.out.println("获取到的明星店铺的数据是" + starShopStr);
                    try {
                        JSONObject object = new JSONObject(starShopStr);
                        // Only a code equal to Constants.successCode is applied; any other code
                        // shows the server's msg text and leaves the list as it was.
                        if (object.optString("code").equals(Constants.successCode)) {
                            jsonArray = object.optJSONArray("data");
                            // A missing or non-array data field leaves the list untouched.
                            if (jsonArray != null) {
                                // isLoadings holds the value set by the latest getStarShopInfo
                                // call: a refresh clears the old rows first, while a load-more
                                // appends after them.
                                if (!isLoadings) {
                                    starList.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    StarShopInfo starShopInfo = new StarShopInfo();
                                    starShopInfo.parseData(jsonArray.optJSONObject(i));
                                    starList.add(starShopInfo);
                                }
                                startAdapter.setList(starList);
                            }
                        } else {
                            CommonUtil.toast(object.optString("msg"), StartShopActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start_shop_intro_view);
        init();
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
        pulltoRefreshShop = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShop);
        pulltoRefreshShop.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShop.setReFreshEnabled(true);
        pulltoRefreshShop.setLoadMoreEnabled(true);
        starList = new ArrayList<>();
        startAdapter = new StartShopInfoAdapter(this, starList, "0");
        pulltoRefreshShop.setAdapter(startAdapter);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getStarShopInfo(true, false);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back://返回
                finish();
                break;
            case R.id.layoutSearch:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    /**
     * Both callbacks wait 100 ms, start the request and end the indicator right away, without
     * waiting for the response; refresh asks for page 1 with no loading dialog, and load-more asks
     * for the next page.
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStarShopInfo(false, false);
                    pulltoRefreshShop.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStarShopInfo(false, true);
                    pulltoRefreshShop.setloadMoreComplete();
                }
            }, 100);
        }
    };

    /**
     * 获取明星店铺的数据
     */
    private void getStarShopInfo(boolean isDialog, boolean isLoadings) {
        // Load-more bumps pageNo before the request is sent. A failed load-more moves it back,
        // unless a refresh or a later load-more has changed it since.
        if (isLoadings) {
            pageNo += 1;
        } else {
            pageNo = 1;
        }
        // Stored so the handler knows whether to clear starList; requestPage is kept so that a
        // failed load-more can tell whether pageNo has moved since.
        this.isLoadings = isLoadings;
        final boolean loadMore = isLoadings;
        final int requestPage = pageNo;
        FormBody.Builder builder = new FormBody.Builder();
        // The form sends a page size of 10, the page number as p, and the region and user ids from
        // UserService.
        builder.add("pageSize", "10");
        builder.add("p", pageNo + "");
        builder.add("region_id", user.getRegionId());
        builder.add("userId", user.getUserId());
        // Only the resume fetch passes isDialog, so pull gestures rely on their own indicator
        // instead of the dialog.
        if (isDialog) {
            ToastUtils.showLoadingDialog(this);
        }
        HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=shopList&a=starshop", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (loadMore) {
                    // The rollback is posted to the handler so that it reads and writes pageNo on
                    // the main thread, in step with the code that changes it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: with pageNo at 3, a load-more sends p=4; if it fails while
                            // pageNo is still 4, pageNo returns to 3, but if a refresh has set it
                            // to 1 in the meantime, the check fails and 1 stays.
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
                    // The body is decoded as UTF-8 and left in starShopStr for the handler;
                    // message 17 is what gets it parsed and shown.
                    starShopStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    private boolean isLoadings;
}
