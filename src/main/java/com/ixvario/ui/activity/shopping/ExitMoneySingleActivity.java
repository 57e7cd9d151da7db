/*
 * Shows one order's detail: posts the order_id intent extra with the user id and, on a success
 * code, fills the goods list and the shop name, total and shipping summary. As on the refund list
 * screen, the OkHttp callback stores the body in exitMoneyStr and sends message 17, so parsing and
 * view updates happen on the main thread. The request runs once, from onCreate. The cancel control
 * opens AppliForDrawBackActivity for the same order.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.OrderDeatilAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.OrderDetailInfo;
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
 * 退款详情界面
 */
public class ExitMoneySingleActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private MyListView orderDetailList;
    /**
     * Backing list of orderAdapter, cleared and refilled in place on each successful response.
     */
    private List<OrderDetailInfo> orderList;
    private OrderDeatilAdapter orderAdapter;
    private UserService user;
    private TextView tvCancelMoney, tvShopName, tvTotalMoney, tvShouldTotalMoney;
    private JSONArray jsonArray;
    /**
     * Raw response body handed from the OkHttp thread to the handler with message 17.
     */
    private String exitMoneyStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exit_single_money_view);
        init();
        CommonUtil.addActivity(this);
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        tvCancelMoney = (TextView) findViewById(R.id.tvCancelMoney);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        orderDetailList = (MyListView) findViewById(R.id.orderDetailList);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
        tvShouldTotalMoney = (TextView) findViewById(R.id.tvShouldTotalMoney);
        orderList = new ArrayList<OrderDetailInfo>();
        orderAdapter = new OrderDeatilAdapter(this, orderList);
        orderDetailList.setAdapter(orderAdapter);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        tvCancelMoney.setOnClickListener(this);
    }


    private void initData() {
        getExitOrderInfo();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            // Forwards the order_id extra this screen was started with unchanged, so the next
            // screen works on the same order.
            case R.id.tvCancelMoney:
                Intent intent = new Intent();
                intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
                intent.setClass(this, AppliForDrawBackActivity.class);
                startActivity(intent);
                break;
        }
    }


    private void getExitOrderInfo() {
        FormBody.Builder param = new FormBody.Builder();
        // The order_id extra is sent to the server under the name "id".
        param.add("id", getIntent().getStringExtra("order_id"));
        param.add("userId", user.getUserId());
        ToastUtils.showLoadingDialog(this);
        HttpUtil.getInstance().post("https://shop-api.example/index.php?m=api&c=MyOrder&a=getMyOrderDetailById", param, new okhttp3.Callback() {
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
                    exitMoneyStr = new String(response.body().bytes(), "utf-8");
                    // Message 17 tells the main-thread handler that exitMoneyStr now holds the
                    // body.
                    handler.sendEmptyMessage(17);
                }
            }
        });
    }

    /**
     * Bound to the thread that creates the activity, the main thread. Only message 17 is acted on,
     * and returning false lets Handler run its own handleMessage too.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (message.what == 17) {
                System.out.println("获取到的退款详情界面数据是" + exitMoneyStr);

                JSONObject obj = null;
                try {
                    obj = new JSONObject(exitMoneyStr);
                    if (obj.optString("code").equals(Constants.successCode)) {
                        // Goods rows come from "goods". The header fields below come from the
                        // "order" object and are read only when goods is an array.
                        jsonArray = obj.optJSONArray("goods");
                        if (jsonArray != null) {
                            // Cleared first so a repeated response does not duplicate rows.
                            orderList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OrderDetailInfo info = new OrderDetailInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                orderList.add(info);
                            }
                            orderAdapter.setList(orderList);
                            tvShopName.setText(obj.optJSONObject("order").optString("shop_name"));
                            tvTotalMoney.setText("合计：¥" + obj.optJSONObject("order").optString("amount"));
                            // The summary uses the parsed row count. Three goods with amount
                            // "58.00" and shipping_fee "8.00" give 共3件商品 合计：¥58.00（含运费¥8.00）.
                            tvShouldTotalMoney.setText("共" + orderList.size() + "件商品 合计：¥" + obj.optJSONObject("order").
                                    optString("amount") + "（含运费¥" + obj.optJSONObject("order").optString("shipping_fee") + "）");

                        }
                    } else {
                        // Non-success code: the server's msg is shown and the views are left
                        // untouched.
                        CommonUtil.toast(obj.optString("msg"), ExitMoneySingleActivity.this);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            return false;
        }

    });
}
