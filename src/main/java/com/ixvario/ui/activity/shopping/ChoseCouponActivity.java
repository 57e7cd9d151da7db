/*
 * Lets the user pick one coupon for a single shop's goods and records that choice in shared order
 * strings. On start it posts the user ID and the shop's goods details from the launching intent to
 * a voucher endpoint. The response text is stored in a field and handed to the UI thread through
 * the handler, which parses it into the list behind the adapter and switches between the list and
 * the empty view. Tapping a coupon goes through setMapInfo, which leaves at most the tapped coupon
 * selected and tracks its ID and code. The settle button then adds, replaces or removes this
 * shop's entry in the two static strings on Constants, and finishes with RESULT_OK.
 */
package com.ixvario.ui.activity.shopping;

import android.app.Activity;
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
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.ChoseCouponAdapter;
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择优惠券页面
 */
public class ChoseCouponActivity extends BaseFragmentActivity implements View.OnClickListener{
    private RelativeLayout layout_back;
    private TextView tv_jiesuan;
    private LinearLayout layoutDescription, layoutEmpty;
    private PullToRefreshRecycleView pulltoRefreshCoupon;

    private UserService user;
    /**
     * Raw response body, written on the OkHttp callback thread and read by the handler after
     * message 0x11 arrives.
     */
    private String choseCouponInfo;

    private List<CouponInfo> couponInfo;
    private ChoseCouponAdapter couponAdapter;
    private TextView tvTotalPrice;

    private String shopId;
    private String comparisionType;
    /**
     * ID and code of the chosen coupon, set while parsing or by setMapInfo and emptied on
     * deselection; the settle step treats an empty ID as no coupon chosen.
     */
    private String voluterId;
    private String voluterCode = "";

    /**
     * Runs on the thread that created the activity, so the network callback can pass parsing and
     * view changes back to the UI thread; returning false also lets the Handler's own
     * handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x11:
                    System.out.println("获取到的选择优惠券的信息是" + choseCouponInfo);
                    try {
                        JSONObject jsonObject = new JSONObject(choseCouponInfo);
                        if (jsonObject.optString("code").equals(Constants.successCode)) {
                            JSONArray couponJsonArray = jsonObject.optJSONArray("data");
                            // Cleared before refilling so a repeat response does not duplicate
                            // entries; the adapter holds this same list instance.
                            couponInfo.clear();
                            if (couponJsonArray != null) {
                                for (int i = 0; i < couponJsonArray.length(); i++) {
                                    CouponInfo info = new CouponInfo();
                                    info.parseData(couponJsonArray.optJSONObject(i));
                                    // The server type is mapped to the local selection flag: "1"
                                    // becomes unselected "0", and "2" becomes selected "1" and
                                    // records that coupon's ID and code, so the last type "2" item
                                    // wins. Other values leave type as parseData set it.
                                    if(couponJsonArray.optJSONObject(i).optString("type").equals("1")){
                                        info.type = "0";
                                    }else if(couponJsonArray.optJSONObject(i).optString("type").equals("2")){
                                        info.type = "1";
                                        voluterId = info.uv_id;
                                        voluterCode = info.code;
                                    }

                                    couponInfo.add(info);
                                }
                            }
                            couponAdapter.setList(couponInfo);
                            // An empty list shows the empty layout and hides both the list and the
                            // description link.
                            if (couponInfo.size() == 0) {
                                layoutEmpty.setVisibility(View.VISIBLE);
                                pulltoRefreshCoupon.setVisibility(View.GONE);
                                layoutDescription.setVisibility(View.GONE);
                            } else {
                                layoutEmpty.setVisibility(View.GONE);
                                pulltoRefreshCoupon.setVisibility(View.VISIBLE);
                                layoutDescription.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-success code shows the server's msg text and leaves the
                            // current list untouched, since the clear happens only on success.
                            CommonUtil.toast(jsonObject.optString("msg"), ChoseCouponActivity.this);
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
        setContentView(R.layout.act_chose_coupon_view);
        init();
    }

    /**
     * Views must be found before listeners are attached, and the adapter and list must exist
     * before the request, because the handler writes the response into couponInfo.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }


    private void initView() {
        user = UserService.getInstance(this);
        tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutDescription = (LinearLayout) findViewById(R.id.layoutDescription);
        layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
        pulltoRefreshCoupon = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshCoupon);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutDescription.setOnClickListener(this);
        tv_jiesuan.setOnClickListener(this);
    }


    private void initData() {
        pulltoRefreshCoupon.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshCoupon.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshCoupon.setRefreshAndLoadMoreListener(refreshListener);

        // Only pull-to-refresh is enabled; load more stays off.
        pulltoRefreshCoupon.setReFreshEnabled(true);
        pulltoRefreshCoupon.setLoadMoreEnabled(false);

        // The adapter is built on this list, so later clear and add calls change what it shows
        // once setList is called.
        couponInfo = new ArrayList<>();
        couponAdapter = new ChoseCouponAdapter(this, couponInfo);
        pulltoRefreshCoupon.setAdapter(couponAdapter);

        shopId = getIntent().getStringExtra("shopId");
        getChoseCouponInfo();
    }

    //刷新，加载
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // A refresh only ends the spinner after 100 ms; it does not request the coupons again.
            pulltoRefreshCoupon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshCoupon.setReFreshComplete();
                }
            }, 100);

        }

        @Override
        public void onLoadMore() {
            pulltoRefreshCoupon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshCoupon.setloadMoreComplete();
                }
            }, 100);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;

            case R.id.layoutDescription:
                startActivity(new Intent(this, CouponDescriptionActivity.class));
                break;

            case R.id.tv_jiesuan: //结算
                comparisionType = getIntent().getStringExtra("comparisionType");
                // A non-empty comparisionType means this shop already has an entry in the shared
                // strings, so it is replaced or removed; otherwise a new entry may be appended.
                if (!CommonUtil.isEmpty(comparisionType)) {
                    String[] fin = comparisionType.split("-");
                    String[] giveString = fin[0].split(",");
                    // Example: comparisionType "s1,v9-" gives fin[0] "s1,v9", and with the
                    // intent's code "c3" get becomes "s1,v9,c3-", the matching record in
                    // orderChoseVoluter. Reading giveString[1] needs at least one comma before the
                    // first dash.
                    String get = giveString[0] + "," + giveString[1] + "," + getIntent().getStringExtra("code")+"-";
                    if (CommonUtil.isEmpty(voluterId)) {
                        // With no coupon chosen, the shop's records are deleted from both strings.
                        // replaceAll treats its first argument as a regular expression, so the
                        // records are matched as patterns.
                        Constants.orderChoseVoluterJson =  Constants.orderChoseVoluterJson.replaceAll(comparisionType, "");
                        Constants.orderChoseVoluter =  Constants.orderChoseVoluter.replaceAll(get, "");
                    } else {
                        // Otherwise both records are rewritten with shop_id and the new coupon ID,
                        // and orderChoseVoluter also gets the coupon code.
                        Constants.orderChoseVoluterJson =  Constants.orderChoseVoluterJson.replaceAll(comparisionType, getIntent().getStringExtra("shop_id")+","+ voluterId+"-");
                        Constants.orderChoseVoluter =  Constants.orderChoseVoluter.replaceAll(get, getIntent().getStringExtra("shop_id")+","+ voluterId+","+voluterCode+"-");
                    }
                }else{
                    // Appends only when a coupon is chosen and the same shop and coupon pair is
                    // not already in the JSON string, so settling twice adds no duplicate.
                    if(!CommonUtil.isEmpty(voluterId) && !Constants.orderChoseVoluterJson.contains(getIntent().getStringExtra("shop_id")+","+voluterId+"-")){
                        Constants.orderChoseVoluterJson = Constants.orderChoseVoluterJson+getIntent().getStringExtra("shop_id")+","+voluterId+"-";
                        Constants.orderChoseVoluter = Constants.orderChoseVoluter+getIntent().getStringExtra("shop_id")+","+voluterId+","+voluterCode+"-";
                    }
                }
                // The result intent carries no data; the choice travels only through the Constants
                // strings.
                setResult(Activity.RESULT_OK, new Intent());
                this.finish();
               break;
        }
    }

    private void getChoseCouponInfo() {
//        goods_count//店铺内本商品数量
//        use_vouchers//店铺内本选中商品信息（购物车ID，数量）
//        shop_id//本店ID
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // goods_count, use_vouchers and shop_id are passed through unchanged from the launching
        // intent.
        formBodyBuilder.add("userId", user.getUserId());
        formBodyBuilder.add("type", "3");
        formBodyBuilder.add("goods_count", getIntent().getStringExtra("goods_count"));
        formBodyBuilder.add("use_vouchers", getIntent().getStringExtra("use_vouchers"));
        formBodyBuilder.add("shop_id", getIntent().getStringExtra("shop_id"));


        System.out.println("获取到的传入优惠券的参数是" + user.getUserId());
        System.out.println("获取到的传入优惠券的参数是" + getIntent().getStringExtra("goods_count"));
        System.out.println("获取到的传入优惠券的参数是" + getIntent().getStringExtra("use_vouchers"));
        System.out.println("获取到的传入优惠券的参数是" + getIntent().getStringExtra("shop_id"));


        ToastUtils.showLoadingDialog(ChoseCouponActivity.this);
        // The loading dialog is shown first and cancelled in both callbacks, which OkHttp runs off
        // the UI thread.
        HttpUtil.getInstance().post("http://api.example/index.php?m=api&c=user&a=getMyVoucher", formBodyBuilder, new Callback() {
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
                    // The body is read here, on the callback thread, because it can be consumed
                    // only once; all UI work waits for the handler.
                    choseCouponInfo = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(0x11);
                }
            }
        });
    }

    /**
     * Toggles the coupon at position and clears every other one. Example: three coupons with types
     * 0,1,0 and position 0 become 1,0,0, show the first coupon's voucher_value as the total and
     * store its ID and code; calling again with 0 gives 0,0,0, hides the total and empties the ID
     * and code.
     */
    public void setMapInfo(int position) {
        //点了这个优惠之后，他的type在0和1之间切换，其余的几个变为0
        for (int i = 0; i < couponInfo.size(); i++) {
            if (i == position) {
                if (couponInfo.get(i).type.equals("0")) {
                    couponInfo.get(i).type = "1";
                    tvTotalPrice.setText("¥" + couponInfo.get(position).voucher_value);
                    tvTotalPrice.setVisibility(View.VISIBLE);
                    voluterId = couponInfo.get(position).uv_id;
                    voluterCode = couponInfo.get(position).code;

                } else {
                    couponInfo.get(i).type = "0";
                    tvTotalPrice.setVisibility(View.GONE);
                    voluterId = "";
                    voluterCode = "";
                }
            } else {
                // Clearing the other items leaves voluterId alone, since only the tapped item
                // decides it.
                couponInfo.get(i).type = "0";
            }
        }


        // Passes the same list again so the adapter redraws the changed flags.
        couponAdapter.setList(couponInfo);
    }

}
