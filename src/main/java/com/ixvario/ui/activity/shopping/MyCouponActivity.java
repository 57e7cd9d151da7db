/*
 * Shows the user's coupons in a single-column list loaded by one form-encoded POST, with an
 * empty-state view when none come back. getMyCouponInfo sends the user id, and the OkHttp callback
 * stores the raw body in couponStr and signals the handler. The handler parses the body, replaces
 * the list shared with MyCouponAdapter and switches between the list with its description entry
 * and the empty layout. Pull-to-refresh is enabled, but its listener only closes the indicator,
 * and load-more is turned off.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.MyCouponAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.CouponInfo;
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
 * 我的优惠券页面
 */
public class MyCouponActivity extends BaseFragmentActivity implements View.OnClickListener{

    private RelativeLayout layout_back;
    private PullToRefreshRecycleView pulltoRefreshCoupon;
    private MyCouponAdapter couponAdapter;
    /**
     * Backing list given to MyCouponAdapter; each successful response clears and refills this same
     * instance.
     */
    private List<CouponInfo> list;
    /**
     * Raw response body written by the callback and parsed by the handler when message 0x11
     * arrives.
     */
    private String couponStr;
    private JSONArray jsonArray;
    private UserService user;
    /**
     * layoutDescription opens the coupon description page; layoutEmpty is shown instead of the
     * list when no coupons come back.
     */
    private LinearLayout layoutDescription, layoutEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_coupon_view);
        init();
    }

    /**
     * Views must be found before listeners are attached and before initData sets up the list and
     * sends the request.
     */
    private void init(){
        initView();
        initListener();
        initData();
    }

    private void initView(){
        user = UserService.getInstance(this);
        layout_back = (RelativeLayout)findViewById(R.id.layout_back);
        pulltoRefreshCoupon = (PullToRefreshRecycleView)findViewById(R.id.pulltoRefreshCoupon);
        layoutDescription = (LinearLayout)findViewById(R.id.layoutDescription);
        layoutEmpty = (LinearLayout)findViewById(R.id.layoutEmpty);
    }

    private void initListener(){
        layout_back.setOnClickListener(this);
        layoutDescription.setOnClickListener(this);
    }

    private void initData(){
        pulltoRefreshCoupon.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshCoupon.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshCoupon.setRefreshAndLoadMoreListener(refreshListener);  //刷新和加载触发的监听
        pulltoRefreshCoupon.setReFreshEnabled(true); //是否允许刷新
        // The request sends no page parameter and all coupons come in one response, so the
        // load-more footer is disabled.
        pulltoRefreshCoupon.setLoadMoreEnabled(false); //是否允许加载更多
        list = new ArrayList<>();
        couponAdapter = new MyCouponAdapter(this, list);
        pulltoRefreshCoupon.setAdapter(couponAdapter);
        // The only request on this page, sent once from onCreate with the loading dialog shown.
        getMyCouponInfo(true); //获取我的优惠券列表
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layoutDescription:
                Intent intent = new Intent(this, CouponDescriptionActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取我的优惠券
     * @param loading true为显示加载转圈
     */
    private void getMyCouponInfo(boolean loading){
        // Only the user id and a fixed type value are sent; nothing here pages the results.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId",user.getUserId()); //userId
        builder.add("type","2"); //type
        if (loading){
            ToastUtils.showLoadingDialog(this);
        }
        // The callback only cancels the dialog and stores the body; parsing and view changes
        // happen in the handler.
        HttpUtil.getInstance().post("http://appapi.shop.example/index.php?m=api&c=user&a=getMyVoucher", builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)){
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                // The body is read as UTF-8 into couponStr before the message is sent, so the
                // handler parses this response.
                if (!CommonUtil.isEmpty(response)){
                    couponStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(0x11);
                }
            }
        });
    }

    /**
     * Built when the activity is constructed, so handleMessage runs on the main thread and can
     * change the adapter and view visibility.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x11) { //刷新优惠券列表信息
                try {
                    JSONObject jsonObject = new JSONObject(couponStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)){
                        jsonArray = jsonObject.optJSONArray("data");
                        // A null data array leaves the list and all visibility states as they
                        // were.
                        if (jsonArray != null){
                            // Every successful response replaces the whole list rather than
                            // appending to it.
                            list.clear();
                            for (int i=0; i < jsonArray.length(); i++){
                                CouponInfo couponInfo = new CouponInfo();
                                couponInfo.parseData(jsonArray.optJSONObject(i));
                                list.add(couponInfo);
                            }
                            couponAdapter.setList(list);
                            // An empty data array hides both the list and the description entry
                            // and shows layoutEmpty; one or more coupons reverses all three.
                            if (list.size() == 0){
                                layoutEmpty.setVisibility(View.VISIBLE);
                                pulltoRefreshCoupon.setVisibility(View.GONE);
                                layoutDescription.setVisibility(View.GONE);
                            }else{
                                layoutEmpty.setVisibility(View.GONE);
                                pulltoRefreshCoupon.setVisibility(View.VISIBLE);
                                layoutDescription.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        // A non-success code shows the server's msg and keeps the current list and
                        // layout.
                        CommonUtil.toast(jsonObject.optString("msg"), MyCouponActivity.this);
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
            // Refresh does not call getMyCouponInfo; after 100 ms it only closes the indicator, so
            // the coupons shown stay the same.
            pulltoRefreshCoupon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshCoupon.setReFreshComplete();
                }
            }, 100);
        }

        @Override
        public void onLoadMore() {
            // Only closes the load-more footer after 100 ms; no request is sent.
            pulltoRefreshCoupon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshCoupon.setloadMoreComplete();
                }
            }, 100);
        }
    };

}
