/*
 * Shows the user's balance history, ten entries per page, in a pull-to-refresh RecyclerView.
 * myBanlanceInfo posts uid, pageSize and the page number, and the OkHttp callback stores the body
 * in banlanceStr and sends message 17 to handler. On the main thread the handler replaces or
 * appends rows according to IsLoading, then compares the row count with the server's total to set
 * the list's no-more-data state. Pull-down reloads page one, pull-up requests the next page, and a
 * failed pull-up rolls the page number back.
 */
package com.ixvario.ui.activity.shopping;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.MoneyHistoryAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.MoneyBanlanceInfo;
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
 * 余额明细界面
 */

public class MoneyHistoryActivity extends BaseFragmentActivity implements View.OnClickListener {
    private PullToRefreshRecycleView pulltoRefreshMoneyHistory;
    private RelativeLayout layout_back;
    private LinearLayout layoutEmpty;
    private MoneyHistoryAdapter historyAdapter;
    private List<MoneyBanlanceInfo> list;
    private UserService user;
    private JSONArray jsonArray;
    private String banlanceStr;
    /**
     * pageNo is the one-based page last requested. pageSize is sent as the page length and sets
     * how many rows a full page adds.
     */
    private int pageNo = 1, pageSize = 10;
    /**
     * Append-or-replace flag of the latest request, read by the handler.
     */
    private boolean IsLoading;
    /**
     * Total row count the server reported in the last successful response.
     */
    private int listCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_money_history_mx_view);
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
        layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
        pulltoRefreshMoneyHistory = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshMoneyHistory);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
    }

    private void initData() {
        pulltoRefreshMoneyHistory.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshMoneyHistory.setItemAnimator(new DefaultItemAnimator());
        //设置监听事件
        pulltoRefreshMoneyHistory.setRefreshAndLoadMoreListener(refreshListener);
        //默认设置开启下拉刷新
        pulltoRefreshMoneyHistory.setReFreshEnabled(true);
        //默认设置开启上拉加载更多
        pulltoRefreshMoneyHistory.setLoadMoreEnabled(true);
        list = new ArrayList<MoneyBanlanceInfo>();
        historyAdapter = new MoneyHistoryAdapter(this, list);
        // The adapter is attached before the first request so the handler's rows have a view to
        // land in.
        pulltoRefreshMoneyHistory.setAdapter(historyAdapter);
        // Arguments are (isLoading, isShow): page one, rows replaced, with the loading dialog
        // shown.
        myBanlanceInfo(false, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;

        }
    }

    private void myBanlanceInfo(final boolean isLoading, boolean isShow) {

        // Load-more moves to the next page; otherwise the request goes back to page one.
        if (isLoading) {
            pageNo++;

        } else {
            pageNo = 1;

        }
        IsLoading = isLoading;
        // Captured for the failure rollback below.
        final int requestPage = pageNo;
        FormBody.Builder param = new FormBody.Builder();
        param.add("uid", user.getUserId());
        param.add("pageSize", pageSize + "");
        param.add("p", pageNo + "");
        if (isShow) {
            ToastUtils.showLoadingDialog(this);
        }
        HttpUtil.getInstance().post("https://shop-api.example/index.php?m=api&c=user&a=Mybalance", param, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (isLoading) {
                    // The rollback runs on the main thread and applies only if pageNo is
                    // unchanged. After page 2 has loaded, a pull-up sets 3 and a failure restores
                    // 2, so the next pull-up retries page 3.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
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
                    banlanceStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    /**
     * Main-thread handler for message 17; returning false lets Handler run its own handleMessage
     * as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (message.what == 17) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(banlanceStr);
                    if (obj.optString("code").equals(Constants.successCode)) {
                        jsonArray = obj.optJSONArray("data");
                        if (jsonArray != null) {
                            // Replace rows on refresh or first load; append them on load-more.
                            if (!IsLoading) {
                                list.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MoneyBanlanceInfo info = new MoneyBanlanceInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                list.add(info);
                            }
                            historyAdapter.setList(list);
                            // "count" is read as a string and parsed as a decimal int.
                            listCount = Integer.parseInt(obj.optString("count"));
                            // No-more-data is set only when rows loaded equal the total and at
                            // least one row exists. With count 23, pages of ten give 10 and 20
                            // (more to load) and then 23, which sets it. An empty result leaves
                            // load-more enabled.
                            if (list.size() != 0 && list.size() == listCount) {
                                pulltoRefreshMoneyHistory.setNoMoreData(true);
                            } else {
                                pulltoRefreshMoneyHistory.setNoMoreData(false);
                            }
                            // The empty layout replaces the list whenever no rows are loaded.
                            if (list.size() == 0) {
                                layoutEmpty.setVisibility(View.VISIBLE);
                                pulltoRefreshMoneyHistory.setVisibility(View.GONE);
                            } else {
                                layoutEmpty.setVisibility(View.GONE);
                                pulltoRefreshMoneyHistory.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        CommonUtil.toast(obj.optString("msg"), MoneyHistoryActivity.this);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

    });
    /**
     * 刷新监听事件
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // After 100 ms reload page one without the dialog. The refresh indicator is cleared as
            // soon as the request is sent.
            pulltoRefreshMoneyHistory.postDelayed(new Runnable() {
                @Override
                public void run() {
                    myBanlanceInfo(false, false);
                    pulltoRefreshMoneyHistory.setReFreshComplete();

                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshMoneyHistory.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Next page without the dialog; the footer is released right after the request
                    // is queued.
                    myBanlanceInfo(true, false);
                    pulltoRefreshMoneyHistory.setloadMoreComplete();
                }
            }, 100);

        }
    };
}
