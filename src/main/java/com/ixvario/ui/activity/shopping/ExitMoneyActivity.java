/*
 * Lists the user's orders fetched with the refund flag set, ten per page, in a pull-to-refresh
 * RecyclerView, and lets a refund be cancelled. getMyOrderInfo posts a paged form request, and its
 * OkHttp callback stores the raw body in orderStr and sends message 17 to handler. The handler
 * parses the body on the main thread and either replaces or appends to orderInfoList according to
 * isLoadings. exitMoney takes the same path with cancelExitStr and message 18, and on success
 * reloads page one. The refresh listener drives paging: pull-down restarts at page one and pull-up
 * asks for the next page.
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
import com.ixvario.ui.activity.shopping.adapter.ExitMoneyCustomerServiceAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.OrderInfo;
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
 * 退款售后界面
 */
public class ExitMoneyActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private PullToRefreshRecycleView pulltoRefreshExit;
    private LinearLayout layoutEmpty;
    private ExitMoneyCustomerServiceAdapter exitAdapter;
    /**
     * Backing list shared by reference with exitAdapter; the handler clears or appends to it in
     * place and then hands it back to the adapter.
     */
    private List<OrderInfo> orderInfoList;
    private UserService user;
    /**
     * One-based number of the most recently requested page. It moves forward before a load-more
     * request and is rolled back only if that request fails.
     */
    private int pageNo = 1;
    /**
     * Set from the latest request's load-more flag and read by the handler to decide whether new
     * rows replace or extend the list.
     */
    private boolean isLoadings;
    /**
     * Raw response body handed from the OkHttp callback thread to the main-thread handler; always
     * paired with message 17.
     */
    private String orderStr;
    /**
     * Same handoff for the cancel-refund response, paired with message 18.
     */
    private String cancelExitStr;
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exit_money_view);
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
        pulltoRefreshExit = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshExit);
        pulltoRefreshExit.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshExit.setItemAnimator(new DefaultItemAnimator());
        //设置监听事件
        pulltoRefreshExit.setRefreshAndLoadMoreListener(refreshListener);
        //默认设置开启下拉刷新
        pulltoRefreshExit.setReFreshEnabled(true);
        //默认设置开启上拉加载更多
        pulltoRefreshExit.setLoadMoreEnabled(true);
        orderInfoList = new ArrayList<OrderInfo>();
        exitAdapter = new ExitMoneyCustomerServiceAdapter(this, orderInfoList);
        pulltoRefreshExit.setAdapter(exitAdapter);
        layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
    }


    private void initData() {
        // First load: page one, rows replaced, with the loading dialog shown.
        getMyOrderInfo(true, false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * 获取退款售后订单列表
     *
     * @param isPushDownFresh 是否显示加载框
     * @param isPullUpFresh   是否为上拉加载更多
     */
    private void getMyOrderInfo(boolean isPushDownFresh, final boolean isPullUpFresh) {

        // Pull-up asks for the page after the last one requested; anything else restarts at page
        // one. After three pages a refresh sends p=1, and the handler clears the list.
        if (isPullUpFresh) {
            pageNo++;

        } else {
            pageNo = 1;
        }
        isLoadings = isPullUpFresh;
        // Captured so the failure callback can tell whether pageNo has moved on since this request
        // started.
        final int requestPage = pageNo;
        FormBody.Builder param = new FormBody.Builder();
        param.add("userId", user.getUserId());
        param.add("pageSize", "10");
        param.add("p", pageNo + "");
        param.add("refund", "true");
        // Only the first load and the reload after a cancelled refund pass true; both pull
        // gestures pass false.
        if (isPushDownFresh) {
            ToastUtils.showLoadingDialog(this);
        }
        HttpUtil.getInstance().post("https://shop-api.example/index.php?m=api&c=MyOrder&a=getMyOrderList", param, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (isPullUpFresh) {
                    // The rollback is posted to the handler so it runs on the same thread as every
                    // other write to pageNo.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Undo the increment only if no newer request changed pageNo. With
                            // pageNo 2, a load-more makes it 3 and a failure puts it back to 2, so
                            // the next pull-up asks for page 3 again. If a refresh reset it to 1
                            // in the meantime, it stays 1.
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
                    // The body is read here on the OkHttp thread, while parsing and view updates
                    // are left to the handler.
                    orderStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    /**
     * Created in a field initializer without a Looper, so it binds to the thread that constructs
     * the activity, the main thread. Returning false lets Handler also run its own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (message.what == 17) {
                System.out.println("获取到的订单退款售后数据是" + orderStr);

                JSONObject obj = null;
                try {
                    obj = new JSONObject(orderStr);
                    if (obj.optString("code").equals(Constants.successCode)) {
                        // If "list" is missing or not an array, the rows and the empty state stay
                        // as they were.
                        jsonArray = obj.optJSONArray("list");
                        if (jsonArray != null) {
                            // Refresh and first load replace the rows; load-more appends the new
                            // page to the rows already shown.
                            if (!isLoadings) {
                                orderInfoList.clear();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                OrderInfo info = new OrderInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                orderInfoList.add(info);
                            }
                            exitAdapter.setList(orderInfoList);
                            // A refresh that returns no rows swaps in the empty layout. A
                            // load-more that returns an empty page keeps the existing rows
                            // visible.
                            if (orderInfoList.size() == 0) {
                                layoutEmpty.setVisibility(View.VISIBLE);
                                pulltoRefreshExit.setVisibility(View.GONE);
                            } else {
                                layoutEmpty.setVisibility(View.GONE);
                                pulltoRefreshExit.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        // Non-success code: the server's msg is shown and the list is left
                        // unchanged.
                        CommonUtil.toast(obj.optString("msg"), ExitMoneyActivity.this);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (message.what == 18) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(cancelExitStr);
                    if (obj.optString("code").equals(Constants.successCode)) {
                        CommonUtil.toast(obj.optString("msg"), ExitMoneyActivity.this);

                        // A successful cancel reloads from page one with the dialog, replacing the
                        // whole list so the changed order is read again.
                        getMyOrderInfo(true, false);
                    } else {
                        CommonUtil.toast(obj.optString("msg"), ExitMoneyActivity.this);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("获取到的申请取消退款的数据" + cancelExitStr);
            }
            return false;
        }

    });


    /**
     * 取消退款
     *
     * @param id
     */
    public void exitMoney(String id) {
        // Sends the user id and the given id as rl_id; the result returns through cancelExitStr
        // and message 18.
        FormBody.Builder param = new FormBody.Builder();
        param.add("userId", user.getUserId());
        param.add("rl_id", id);
        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post("https://shop-api.example/index.php?m=api&c=refund&a=cancelRefund", param, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    cancelExitStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(18);
                }
            }
        });
    }


    /**
     * 刷新监听事件
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // The request starts after a 100 ms delay. The refresh indicator is marked complete as
            // soon as the request is sent, not when its response arrives.
            pulltoRefreshExit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMyOrderInfo(false, false);
                    pulltoRefreshExit.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {

            pulltoRefreshExit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Next page without the dialog; the load-more footer is released right after
                    // the request is queued.
                    getMyOrderInfo(false, true);
                    pulltoRefreshExit.setloadMoreComplete();
                }
            }, 100);
        }
    };


}
