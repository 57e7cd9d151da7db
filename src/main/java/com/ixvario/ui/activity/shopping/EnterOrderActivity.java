/*
 * Runs the order confirmation screen. It posts cart or goods ids to a confirm endpoint and shows
 * the returned shops, address, total and balance. The user then picks a payment option and an
 * address, and the order is submitted to a make-order endpoint. Network replies arrive on OkHttp
 * threads, are stored in fields (orderStr, AliStr) and are passed to a main-thread Handler by
 * message code, which updates views or starts payment. Payment code "5" leads to an Alipay
 * PayTask, "4" to a WeChat PayReq and "6" to a result read straight from the server reply, while
 * coupon choices are read from static fields of Constants and cleared there.
 */
package com.ixvario.ui.activity.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.pay.alipay.PayResult;
import com.ixvario.ui.activity.shopping.adapter.EnterOrderAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.EnterOrderInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request code for the coupon picker; a RESULT_OK reply with it makes onActivityResult fetch
     * the order details again, so the total reflects the new coupon.
     */
    public static final int REQUEST_CHOSE_VOLUTER_CODE = 2;
    /**
     * Request code for ChoseAddressActivity; its reply carries the chosen address in a bundle
     * extra named data.
     */
    private static int REQUEST_SELECT_RESULT_CODE = 3;
    private UserService user;
    private String cart_ids;
    private String goods_ids;
    private MyListView shopList;
    /**
     * Backs orderAdapter and is rebuilt from the shopList array each time a confirm reply arrives.
     */
    private List<EnterOrderInfo> list;
    private EnterOrderAdapter orderAdapter;
    private LinearLayout layoutChoseAddress;

    private TextView tvName, tvPhone, tvAddress;
    private RelativeLayout layout_back;
    /**
     * Three payment option rows with their select images; row 3 is the balance option, which
     * showBanlanceUI shows or hides.
     */
    private ImageView imgSelect, imgSelect1,imgSelect3;
    private RelativeLayout layoutSelect, layoutSelect1,layoutSelect3;
    private TextView tvTotalPrice;
    private TextView tv_jiesuan;
    /**
     * Address id sent with the order. It stays empty until the confirm reply or the address picker
     * supplies one, and submission is refused while it is empty.
     */
    private String ua_id = "";
    private JSONArray jsonArray;
    /**
     * Raw UTF-8 response bodies: orderStr from the confirm request and AliStr from the make-order
     * request. Each is written on an OkHttp thread and read by the handler after the matching
     * message is posted.
     */
    private String orderStr, AliStr;
    /**
     * Both are comma-joined with a trailing comma, one entry per shop in reply order, and both are
     * rebuilt on each confirm reply.
     */
    private String delivery_ways = "";
    private String shop_ids = "";
    /**
     * Chosen option, "1", "2" or "3", or empty when none is chosen; it decides which payment code
     * the submit branch passes to payALi.
     */
    private String payType = "";
    /**
     * Per-shop notes joined with the @!@ separator; rebuilt on every submit.
     */
    private String remarks = "";
    private IWXAPI api;
    private TextView tvMoney, tvYENo;
    /**
     * Balance text from the confirm reply; when it is non-empty it is compared with the total in
     * showBanlanceUI.
     */
    private String banlanceMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_enter_order_view);
        init();
        //添加栈中
        CommonUtil.addActivity(this);

    }

    /**
     * Views must be bound before listeners are set and before initData, because the request
     * started there writes its reply into those views.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // Supplies userId and regionId for both requests.
        user = UserService.getInstance(this);
        shopList = findViewById(R.id.shopList);
        layout_back = findViewById(R.id.layout_back);
        layoutChoseAddress = findViewById(R.id.layoutChoseAddress);
        tvName = findViewById(R.id.tvName);
        tvPhone = findViewById(R.id.tvPhone);
        tvAddress = findViewById(R.id.tvAddress);
        imgSelect = findViewById(R.id.imgSelect);
        imgSelect1 = findViewById(R.id.imgSelect1);
        layoutSelect = findViewById(R.id.layoutSelect);
        layoutSelect1 = findViewById(R.id.layoutSelect1);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        tv_jiesuan = findViewById(R.id.tv_jiesuan);
        tvMoney = findViewById(R.id.tvMoney);
        tvYENo = findViewById(R.id.tvYENo);
        imgSelect3 = findViewById(R.id.imgSelect3);
        layoutSelect3 = findViewById(R.id.layoutSelect3);

    }

    private void initData() {
        // getStringExtra yields null when an extra is missing; both values are later sent
        // unchanged in the confirm request.
        cart_ids = getIntent().getStringExtra("cart_ids");
        goods_ids = getIntent().getStringExtra("goods_ids");
        list = new ArrayList<>();
        orderAdapter = new EnterOrderAdapter(this, list);
        // The adapter is attached to an empty list here, and the handler fills that list when the
        // confirm reply arrives.
        shopList.setAdapter(orderAdapter);
        //获取订单信息
        getOrderInfo();
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutChoseAddress.setOnClickListener(this);
        layoutSelect.setOnClickListener(this);
        layoutSelect1.setOnClickListener(this);
        tv_jiesuan.setOnClickListener(this);
        layoutSelect3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each payment row sets payType and shows the select image on its own row only, so one
        // option at a time appears chosen.
        switch (v.getId()) {
            case R.id.layoutSelect1:
                payType = "2";
                imgSelect1.setImageResource(R.drawable.shopping_select);
                imgSelect.setImageResource(R.drawable.shopping_unselect);
                imgSelect3.setImageResource(R.drawable.shopping_unselect);
                break;
            case R.id.layoutSelect:
                payType = "1";
                imgSelect.setImageResource(R.drawable.shopping_select);
                imgSelect1.setImageResource(R.drawable.shopping_unselect);
                imgSelect3.setImageResource(R.drawable.shopping_unselect);
                break;
            // Opens the address picker with empty shop_id and delivery_ways; its result is handled
            // in onActivityResult.
            case R.id.layoutChoseAddress:
                Intent intent1 = new Intent();
                intent1.putExtra("shop_id", "");
                intent1.putExtra("delivery_ways", "");
                intent1.setClass(this, ChoseAddressActivity.class);
                startActivityForResult(intent1, REQUEST_SELECT_RESULT_CODE);
                break;
            case R.id.layoutSelect3:
                payType = "3";
                imgSelect1.setImageResource(R.drawable.shopping_unselect);
                imgSelect.setImageResource(R.drawable.shopping_unselect);
                imgSelect3.setImageResource(R.drawable.shopping_select);
                break;
            case R.id.layout_back:
                this.finish();
                break;
            case R.id.tv_jiesuan:
                // Payment option is checked before address, and each failed check stops the submit
                // with a toast.
                if (CommonUtil.isEmpty(payType)) {
                    CommonUtil.toast("请选择支付方式", this);
                    return;
                }
                if (CommonUtil.isEmpty(ua_id)) {
                    CommonUtil.toast("请选择您的收货地址...", this);
                    return;
                }
                // Reset so a second submit does not append to the first one's notes. Each child of
                // shopList is cast to LinearLayout and read for its etLastWords field; two rows
                // holding "a" and "" give "a@!@@!@".
                remarks = "";
                for (int i = 0; i < shopList.getChildCount(); i++) {
                    LinearLayout layout = (LinearLayout) shopList.getChildAt(i);
                    EditText et = (EditText) layout.findViewById(R.id.etLastWords);
                    remarks = remarks + et.getText() + "@!@";
                }
                // Starts as the raw coupon string, which is sent unchanged when it is empty or
                // when building JSON throws. The raw form is dash-separated segments of
                // shop_id,uv_id,code, so "7,31,X1-9,40,Y2" becomes a two-element array of objects
                // with those three keys.
                String couponInfo = Constants.orderChoseVoluter;
                try {
                    if (!CommonUtil.isEmpty(Constants.orderChoseVoluter)) {
                        String voluter[] = Constants.orderChoseVoluter.split("-");
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < voluter.length; i++) {
                            JSONObject object = new JSONObject();
                            object.put("shop_id", voluter[i].split(",")[0]);
                            object.put("uv_id", voluter[i].split(",")[1]);
                            object.put("code", voluter[i].split(",")[2]);
                            array.put(i, object);
                        }
                        couponInfo = array.toString();
                    }
                } catch (JSONException e) {
                }
                //按支付方式生成订单
                if (payType.equals("1")) {
                    // payType "1" sends payment "4", "2" sends "5" and "3" sends "6"; payALi
                    // routes the reply by that code.
                    payALi("4", couponInfo);
                } else  if (payType.equals("2")) {
                    payALi("5", couponInfo);
                } else if(payType.equals("3")){
                    payALi("6", couponInfo);
                }
                break;
        }
    }

    //订单信息
    private void getOrderInfo() {
        // Posts the order source, user, ids, region and current coupon JSON; the reply is handled
        // under message 17. Called from initData and again after a coupon is chosen.
        FormBody.Builder body = new FormBody.Builder();
        body.add("from", "cart");
        body.add("userId", user.getUserId());
        body.add("goods_ids", goods_ids);//从商品中下单
        body.add("cart_ids", cart_ids);//从购物车中下单
        body.add("region_id", user.getRegionId());//地区id
        body.add("shop_voucher", Constants.orderChoseVoluterJson);//优惠卷
        System.out.println("请求参数" + goods_ids);
        System.out.println("请求参数" + cart_ids);
        System.out.println("请求参数" + user.getUserId());
        System.out.println("请求参数" + user.getRegionId());
        System.out.println("请求参数" + Constants.orderChoseVoluterJson);
        // The loading dialog is cancelled in both callbacks, so each request opens and closes it
        // once.
        ToastUtils.showLoadingDialog(EnterOrderActivity.this);
        HttpUtil.getInstance().post("https://shop-api.example/index.php?m=api&c=order&a=confirmOrder", body, new okhttp3.Callback() {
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
                    orderStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(17);
                }
            }

        });
    }

    //生成订单
    private void payALi(final String payment, String couponInfo) {
        // Sends every collected field to the make-order endpoint. payment is final so the callback
        // can choose the handler message: "5" posts 18, "4" posts 20, "6" posts 23, and any other
        // code stores the body but posts nothing.
        FormBody.Builder body = new FormBody.Builder();
        body.add("userId", user.getUserId());
        body.add("payment", payment);
        body.add("from", "cart");
        body.add("ua_id", ua_id);//地址id
        body.add("cart_ids", cart_ids);//购物车id
        body.add("remarks", remarks);//用户留言
        body.add("delivery_ways", delivery_ways);//配送方式
        body.add("shop_ids", shop_ids);
        body.add("couponInfo", couponInfo);
        System.out.println("获取请求的阿里支付参数userId=" + user.getUserId() );
        System.out.println("获取请求的阿里支付参数ua_id=" + ua_id );
        System.out.println("获取请求的阿里支付参数cart_ids=" + cart_ids );
        System.out.println("获取请求的阿里支付参数delivery_ways=" + delivery_ways );
        System.out.println("获取请求的阿里支付参数shop_ids=" + shop_ids );
        System.out.println("获取请求的阿里支付参数couponInfo=" + couponInfo );
        ToastUtils.showLoadingDialog(EnterOrderActivity.this);
        HttpUtil.getInstance().post("https://shop-api.example/index.php?m=api&c=order&a=makeOrder", body, new okhttp3.Callback() {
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
                    AliStr = new String(response.body().bytes(), "utf-8");
                    if (payment.equals("5")) {
                        handler.sendEmptyMessage(18);
                    } else if(payment.equals("4")){
                        handler.sendEmptyMessage(20);
                    }else if(payment.equals("6")){
                        handler.sendEmptyMessage(23);
                    }
                }
            }

        });
    }

    /**
     * Built during activity construction on the main thread with no explicit Looper, so it uses
     * that thread's Looper and every branch may touch views. Codes 17, 18, 20 and 23 read replies
     * stored in fields; 19 carries the Alipay result text in msg.obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //订单信息
            if (msg.what == 17) {
                System.out.println("获取到的订单数据是" + orderStr);
                try {
                    JSONObject object = new JSONObject(orderStr);
                    if (object.optString("code").equals(Constants.successCode)) {
                        //店铺及配送信息
                        jsonArray = object.optJSONArray("shopList");
                        if (jsonArray != null) {
                            // Cleared along with delivery_ways and shop_ids so a refetch after
                            // choosing a coupon replaces rather than appends; two shops with
                            // delivery "1" and "2" and ids "8" and "9" give "1,2," and "8,9,".
                            list.clear();
                            delivery_ways = "";
                            shop_ids = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                EnterOrderInfo info = new EnterOrderInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                list.add(info);
                                delivery_ways = delivery_ways + jsonArray.optJSONObject(i).optString("delivery") + ",";
                                shop_ids = shop_ids + jsonArray.optJSONObject(i).optString("shop_id") + ",";
                            }
                            orderAdapter.setList(list);
                        }
                        //收货地址
                        JSONObject address = object.optJSONObject("userAddress");
                        // A saved address in the reply fills the header and sets ua_id, which lets
                        // the user submit without opening the picker.
                        if (address != null) {
                            tvName.setText(address.optString("consignee"));
                            tvPhone.setText(address.optString("mobile"));
                            String adress = address.optString("province_name") + address.optString("city_name") + address.optString("district_name") + address.optString("address") + address.optString("building");
                            tvAddress.setText(adress);
                            ua_id = address.optString("ua_id");
                        }
                        //总价
                        tvTotalPrice.setText("¥" + object.optString("total"));
                        // optString gives an empty string for a missing balance, in which case the
                        // balance row keeps its layout state.
                        banlanceMoney = object.optString("balance");
                        if(!CommonUtil.isEmpty(banlanceMoney)){
                            showBanlanceUI(banlanceMoney,object.optString("total"));
                            
                        }
                    } else {
                        CommonUtil.toast(object.optString("msg"), EnterOrderActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 18) {
                System.out.println("获取到的阿里回调数据是" + AliStr);
                try {
                    JSONObject object = new JSONObject(AliStr);
                    if (object.optString("code").equals(Constants.successCode)) {
                        // 完整的符合支付宝参数规范的订单信息
                        final String payInfo = object.optString("sign");
                        // PayTask.pay blocks until its payment UI finishes, so it runs on a new
                        // thread, and the result string comes back to this handler as
                        // SDK_PAY_FLAG.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(EnterOrderActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(payInfo, true);
                                Message msg = new Message();
                                msg.what = 19;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        // 在子线程中调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        CommonUtil.toast(object.optString("msg"), EnterOrderActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 20) {
                try {
                    JSONObject object = new JSONObject(AliStr);
                    System.out.println("获取到的支付信息是"+AliStr);
                    if (object.optString("code").equals(Constants.successCode)) {
                        //调微信支付
                        api = WXAPIFactory.createWXAPI(EnterOrderActivity.this, object.optString("appid"));
                        PayReq request = new PayReq();
                        request.appId = object.optString("appid");
                        request.partnerId = object.optString("partnerid");
                        request.prepayId= object.optString("prepayid");
                        request.nonceStr= object.optString("noncestr");
                        request.timeStamp= object.optString("timestamp");
                        request.packageValue = object.optString("package");
                        request.sign= object.optString("sign");
                        request.extData= "app data"; // optional
                        api.sendReq(request);
                        Constants.orderFlag="1";

                        Toast.makeText(EnterOrderActivity.this,"正在调起支付",Toast.LENGTH_SHORT).show();

                    } else {
                        CommonUtil.toast(object.optString("msg"), EnterOrderActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (msg.what == SDK_PAY_FLAG) {
                // Only resultStatus decides the branch; memo and result are just logged.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();
                Log.e("TAG", payResult.getMemo());
                Log.e("TAG",resultInfo );
                String resultStatus = payResult.getResultStatus();
                Log.e("TAG",resultStatus );
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    CommonUtil.toast("支付成功", EnterOrderActivity.this);
                    Intent intent = new Intent();
                    intent.putExtra("type", "2");
                    intent.setClass(EnterOrderActivity.this, MyOrderActivity.class);
                    startActivity(intent);
                    // Each outcome sets isSwitch to "3" and calls CommonUtil.removeActivity after
                    // starting MyOrderActivity, which gets type "2" on success and "0" otherwise.
                    Constants.isSwitch = "3";
                    CommonUtil.removeActivity();
                } else {
                    // "8000"代表支付结果还在等待确认，其余视为支付失败
                    if (TextUtils.equals(resultStatus, "8000")) {
                        CommonUtil.toast("支付结果确认中", EnterOrderActivity.this);
                    } else {
                        CommonUtil.toast("支付失败", EnterOrderActivity.this);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("type", "0");
                    intent.setClass(EnterOrderActivity.this, MyOrderActivity.class);
                    startActivity(intent);
                    Constants.isSwitch = "3";
                    CommonUtil.removeActivity();
                }
            }else if(msg.what==23){
                // For payment "6" the make-order reply itself is the result, and its code picks
                // type "2" or "0" for MyOrderActivity. A reply that is not JSON leaves the screen
                // open, because the catch skips the isSwitch and removeActivity steps.
                try {
                    JSONObject object = new JSONObject(AliStr);
                    if (object.optString("code").equals(Constants.successCode)) {
                        CommonUtil.toast("支付成功", EnterOrderActivity.this);
                        Intent intent = new Intent();
                        intent.putExtra("type", "2");
                        intent.setClass(EnterOrderActivity.this, MyOrderActivity.class);
                        startActivity(intent);
                    }else{
                       CommonUtil.toast("支付失败",EnterOrderActivity.this);
                        Intent intent = new Intent();
                        intent.putExtra("type", "0");
                        intent.setClass(EnterOrderActivity.this, MyOrderActivity.class);
                        startActivity(intent);
                    }
                    Constants.isSwitch = "3";
                    CommonUtil.removeActivity();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            // Returning false lets Handler also call its own handleMessage, which is not
            // overridden, so nothing further happens.
            return false;
        }
    });

    /**
     * A static compile-time constant, so the handler above can use it even though it is declared
     * later.
     */
    private static final int SDK_PAY_FLAG = 19;

    /**
     * Thousands separators are removed before parsing, so "1,200.50" becomes 1200.50. A value that
     * still cannot be parsed throws NumberFormatException. When the balance covers the total,
     * balance payment is shown, and it is preselected as payType "3" only when no other method has
     * been chosen. Otherwise that option is hidden and deselected.
     */
    private void showBanlanceUI(String banlance, String total) {
        if(banlance.contains(",")){
            banlance=banlance.replaceAll("," ,"");
        }
        if(total.contains(",")){
            total=total.replaceAll(",","");
        }
        Double banlances=Double.parseDouble(banlance);
        Double totals=Double.parseDouble(total);
        // Compared as doubles: balance "50" against total "80.00" hides the balance row and clears
        // payType if it was "3", while "80" against "80.00" shows it, because an equal balance
        // counts as covering the total.
        if (banlances < totals) {
            tvMoney.setVisibility(View.GONE);
            tvYENo.setVisibility(View.VISIBLE);
            layoutSelect3.setVisibility(View.GONE);
            imgSelect3.setImageResource(R.drawable.shopping_unselect);
            if ("3".equals(payType)) {
                payType = "";
            }
        } else {
            tvMoney.setVisibility(View.VISIBLE);
            tvYENo.setVisibility(View.GONE);
            layoutSelect3.setVisibility(View.VISIBLE);
            // Shows the comma-free total as the amount taken from the balance.
            tvMoney.setText("-¥" + total);
            if (CommonUtil.isEmpty(payType) || payType.equals("3")) {
                imgSelect3.setImageResource(R.drawable.shopping_select);
                payType = "3";
            }
        }
    }

    private String voluterStr = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data and its bundle are read without null checks, so the address picker must return the
        // data extra whenever it answers RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_RESULT_CODE) {
            Bundle bundle = data.getBundleExtra("data");
            tvName.setText(bundle.getString("name"));
            tvPhone.setText(bundle.getString("phone"));
            tvAddress.setText(bundle.getString("address"));
            ua_id = bundle.getString("ua_id");
        }else if(resultCode==Activity.RESULT_OK && requestCode==REQUEST_CHOSE_VOLUTER_CODE) {
            //重新获取订单
            getOrderInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Coupon choices live in static fields of Constants, so they are emptied here so they do
        // not carry into the next confirmation screen.
        super.onDestroy();
        //优惠券
        Constants.orderChoseVoluterJson = "";
        Constants.orderChoseVoluter = "";
    }
}
