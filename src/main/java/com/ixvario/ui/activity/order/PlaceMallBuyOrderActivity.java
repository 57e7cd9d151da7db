/*
 * Screen for placing a "buy for me" order for the goods in one shop's cart. onCreate takes the
 * cart list and shop details from the intent, starts a one-shot location request, and fills the
 * view: the shop is the sender and the goods total is the sum of price times quantity. The
 * receiver comes from either the location fix or the address picker result. Either path copies the
 * receiver into the shared mPlaceBuyOrder bean and asks the server for a freight quote, which
 * updates the fee and total texts. Submit builds a parameter map from the bean, adds the cart
 * items as JSON, posts the order, and on success opens the payment screen.
 */
package com.ixvario.ui.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.adapter.ShopCartGoodsInDetailAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.Address;
import com.ixvario.bean.BuyShopDetailBean;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.OrderFeeEstimate;
import com.ixvario.bean.PlaceBuyOrderBean;
import com.ixvario.bean.PlaceOrderGoodsAttributesBean;
import com.ixvario.bean.PlaceOrderGoodsInfoBean;
import com.ixvario.bean.ShopCartGoodsInfo;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.OrderAddressItemView;
import com.ixvario.widget.TipFeeDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 商城下单页
 */
public class PlaceMallBuyOrderActivity extends BaseActivity {
    /**
     * Shows every cart entry through ShopCartGoodsInDetailAdapter, filled in initView.
     */
    @ViewInject(R.id.lv_goods_attributes)
    private ListView lv_goods_attributes;
    private Context mContext;
    /**
     * Order state shared by initView, the location callback, onActivityResult, onClick and submit;
     * each of the first four writes some fields, and submit reads them all into the request.
     */
    private PlaceBuyOrderBean mPlaceBuyOrder = new PlaceBuyOrderBean();

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    @ViewInject(R.id.oaiv_receiver)
    private OrderAddressItemView oaiv_receiver;

    @ViewInject(R.id.tv_goods_name)
    private TextView tv_goods_name;

    @ViewInject(R.id.et_goods_remark)
    private EditText et_goods_remark;

    @ViewInject(R.id.tv_estimate_minutes_distance)
    private TextView tv_estimate_minutes_distance;

    @ViewInject(R.id.tv_shipfee)
    private TextView tv_shipfee;


    @ViewInject(R.id.tv_order_fee_remark)
    private TextView tv_order_fee_remark;

    @ViewInject(R.id.tv_order_fee)
    private TextView tv_order_fee;

    @ViewInject(R.id.ll_order_fee_clickable)
    private LinearLayout ll_order_fee_clickable;

    @ViewInject(R.id.tv_sender_address)
    private TextView tv_sender_address;
    @ViewInject(R.id.tv_goods_total_cost)
    private TextView tv_goods_total_cost;
    @ViewInject(R.id.tv_submit)
    private TextView tv_submit;

    /**
     * Built in initView from the shop's info; calculateOrderFee reads its lng, lat and region.
     */
    private Address senderAddress;
    /**
     * 小费默认值
     */
    private int tip_default;

    /**
     * 小费最大值
     */
    private int tip_max;


    private File[] fileImages;


    private TipFeeDialog mTipFeeDialog;


    private BDLocationListener mListener2;
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;
    private String mStrDefaultCity = "";
    private String mLocaleCity = "";

    private boolean cb_agree_ischecked = true;


    private Bundle mBundle;
    /**
     * Replaced in onCreate by the list passed under "shopcartlist"; the initial empty list is not
     * used after that.
     */
    private ArrayList<ShopCartGoodsInfo> mShopCartGoodsInfoList = new ArrayList<ShopCartGoodsInfo>();
    private BuyShopDetailBean mShopDetail;
    private ShopCartGoodsInDetailAdapter mShopCartGoodsInDetailAdapter;
    /**
     * Sum of goods_price times num over the cart, in the same units Utils.fen2yuanpre formats;
     * added to the freight amount for the order total.
     */
    private int intGoodsTotalPrice;
    /**
     * Filled by the location callback and then used as receiverAddress itself, so both fields
     * point at one object until the picker returns another.
     */
    private Address locationAddress = new Address();
    private Address receiverAddress;
    private int intShipFee;


    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_mall_buy_order);
        ViewUtils.inject(this);
        mContext = this;
        mBundle = getIntent().getExtras();
        // The caller must supply "shopcartlist" and "shopinfo"; initView reads the first list
        // entry and shop_info.
        mShopCartGoodsInfoList = mBundle.getParcelableArrayList("shopcartlist");
        mShopDetail = mBundle.getParcelable("shopinfo");
        // Views are injected before location starts, so the asynchronous fix can fill
        // oaiv_receiver; initView runs right after, and the fix is delivered later through the
        // listener.
        initLocationService();
        initView();
    }


    /**
     * Bound to four views, but only the back arrow and submit have cases; once a quote arrives,
     * setBuyOrderFeeText puts its own listener on ll_order_fee_clickable.
     */
    @OnClick({R.id.iv_title_left, R.id.tv_submit, R.id.ll_tip, R.id.ll_order_fee_clickable})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left://返回
                finish();
                break;
            case R.id.tv_submit://提交订单
                // The remark is copied only when non-empty; otherwise content keeps its earlier
                // value, and submit sends "" if that is empty.
                if (!TextUtils.isEmpty(et_goods_remark.getText().toString())) {
                    mPlaceBuyOrder.content = et_goods_remark.getText().toString();
                }
                // This is the only place booking_time is set, just before submit sends it; quotes
                // requested earlier send whatever value the bean held before.
                mPlaceBuyOrder.booking_time = "0000-00-00 00:00:00";

                submit();
                break;
        }
    }


    private void initView() {
        try {
            mStrDefaultCity = PreferencesUtils.getString(mContext,
                    "DefaultCity", "");

            tv_title_center.setText("帮我买下单");

            // Passes this activity and REQ_ORDER_RECEIVER, the request code that onActivityResult
            // matches to take the picked receiver.
            oaiv_receiver.setOnClick(this, OrderAddressItemView.REQ_ORDER_RECEIVER);

            // The preference value, or 10000 if none is stored, is applied only while the bean's
            // insure_value is still 0.
            int insureDefault = PreferencesUtils.getInt(mContext, "common_const_insure_default", 10000);
            if (mPlaceBuyOrder.insure_value == 0) {
                mPlaceBuyOrder.insure_value = insureDefault;
            }

            // The order's item name is the first cart entry's name; an empty cart throws here, and
            // the catch below skips the rest of the setup.
            mPlaceBuyOrder.item_name = mShopCartGoodsInfoList.get(0).goods_name;
            tv_goods_name.setText(mPlaceBuyOrder.item_name);

            // The shop is the sender, so its address and coordinates go into both senderAddress
            // and the order bean.
            senderAddress = new Address();
            senderAddress.addr = mShopDetail.shop_info.address;
            senderAddress.lat = mShopDetail.shop_info.lat;
            senderAddress.lng = mShopDetail.shop_info.lng;
            mPlaceBuyOrder.sender_address = senderAddress.addr;
            mPlaceBuyOrder.sender_lng = senderAddress.lng;
            mPlaceBuyOrder.sender_lat = senderAddress.lat;
            tv_sender_address.setText(senderAddress.addr);

            mShopCartGoodsInDetailAdapter = new ShopCartGoodsInDetailAdapter(mContext, mShopCartGoodsInfoList);
            lv_goods_attributes.setAdapter(mShopCartGoodsInDetailAdapter);

            // Reset, then accumulate; for example, items priced 1500 × 2 and 800 × 1 give 3800.
            intGoodsTotalPrice = 0;
            for (ShopCartGoodsInfo goodsInfo : mShopCartGoodsInfoList) {
                intGoodsTotalPrice += goodsInfo.goods_price * goodsInfo.num;
            }
            tv_goods_total_cost.setText(Utils.fen2yuanpre(intGoodsTotalPrice));
            //加入表情过滤器
            et_goods_remark.setFilters(EditTextUtils.emojiFilters);
        } catch (Exception e) {
            // Any exception stops the remaining setup and is only printed, leaving later views
            // unfilled.
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the receiver request code is handled; other results go
        // straight to super.
        if (requestCode == OrderAddressItemView.REQ_ORDER_RECEIVER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // With no data, the earlier receiver, such as the one from the location fix, is
                // kept.
                receiverAddress = data.getParcelableExtra("order_address");
            }
            mPlaceBuyOrder.receiver_address = receiverAddress.addr;
            mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
            mPlaceBuyOrder.receiver_realname = receiverAddress.name;
            mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
            mPlaceBuyOrder.receiver_lat = receiverAddress.lat;

            oaiv_receiver.fillData(receiverAddress);
            // Requotes freight for the newly chosen receiver.
            calculateOrderFee();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 计算订单费用
     */
    private void calculateOrderFee() {
        Map<String, Object> params = new HashMap<String, Object>();
        // No quote can be made until a receiver exists, from either the location fix or the
        // picker.
        if (receiverAddress == null) {
            return;
        }
        params.put("sender_lng", senderAddress.lng);
        params.put("sender_lat", senderAddress.lat);
        params.put("sender_region_id", senderAddress.region);
        params.put("receiver_lng", receiverAddress.lng);
        params.put("receiver_lat", receiverAddress.lat);
        params.put("receiver_region_id", receiverAddress.region);
        params.put("insure_value", mPlaceBuyOrder.insure_value);
        params.put("booking_time", mPlaceBuyOrder.booking_time);
        try {
            // The request is asynchronous. A parsed estimate updates the fee texts, a code/message
            // reply shows the message as a toast, and failures and exceptions are silent, leaving
            // the earlier fee text in place.
            RequestApi.postCommon(this, Constant.URL.GOODS_BUY_ORDER_QUERYFREIGHT, params, new SimpleResultListener<OrderFeeEstimate>() {
                @Override
                public void onSuccess(OrderFeeEstimate estimate) {
                    if (estimate != null) {
                        setBuyOrderFeeText(estimate);
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onException(String message) {

                }
            }, new OrderFeeEstimate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBuyOrderFeeText(final OrderFeeEstimate orderFeeEstimate) {
        // Shows the freight amount from the quote.
        tv_shipfee.setText(Utils.fen2yuanpre(orderFeeEstimate.amount));
        //送货时间/距离
        String estimateText = "(" + DateUtils.second2hourFormat(orderFeeEstimate.estimate_minute) + "内送达,";
        estimateText += "距离" + Utils.distanceFormat(String.valueOf(orderFeeEstimate.distance)) + "km";
        estimateText += ")";
        tv_estimate_minutes_distance.setText(estimateText);
        LogUtils.e(orderFeeEstimate.toString());
        // Total = goods total + freight; for example, 3800 + 600 shows the formatted value of
        // 4400.
        tv_order_fee.setText(Utils.fen2yuanpre(intGoodsTotalPrice + orderFeeEstimate.amount));
        tv_order_fee_remark.setVisibility(View.VISIBLE);
        // Set on the same object that the fee-detail screen receives below.
        orderFeeEstimate.sendway_id = 0;

        //运费详情
        ll_order_fee_clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, OrderFeeEstimateDetailActivity.class);
                intent.putExtra("estimate_detail", orderFeeEstimate);
                intent.putExtra("goods_price", intGoodsTotalPrice);
                startActivity(intent);
            }
        });
    }


    /*
     * 提交订单
	 */
    private void submit() {
        // All four request callbacks and the outer catch cancel this dialog.
        ToastUtils.showLoadingDialog(this);
        Map<String, Object> params = new HashMap<String, Object>();
        // Every value comes from mPlaceBuyOrder, so the sender fields from initView and the
        // receiver fields from the location fix or picker must be set before this runs.
        params.put("sender_lng", mPlaceBuyOrder.sender_lng);
        params.put("sender_lat", mPlaceBuyOrder.sender_lat);
        params.put("receiver_lng", mPlaceBuyOrder.receiver_lng);
        params.put("receiver_lat", mPlaceBuyOrder.receiver_lat);
        params.put("sender_address", mPlaceBuyOrder.sender_address);
        params.put("receiver_realname", mPlaceBuyOrder.receiver_realname);
        params.put("receiver_telephone", mPlaceBuyOrder.receiver_telephone);
        params.put("receiver_address", mPlaceBuyOrder.receiver_address);
        // An empty or null item name is sent as "".
        if (!TextUtils.isEmpty(mPlaceBuyOrder.item_name)) {
            params.put("item_name", mPlaceBuyOrder.item_name);
        } else {
            params.put("item_name", "");
        }
        params.put("item_weight", mPlaceBuyOrder.item_weight);
        params.put("insure_value", mPlaceBuyOrder.insure_value);
        params.put("tip_fee", mPlaceBuyOrder.tip_fee);
        params.put("booking_time", mPlaceBuyOrder.booking_time);
        // The voice file and its duration are attached only when a voice path is present.
        if (!TextUtils.isEmpty(mPlaceBuyOrder.voice)) {
            params.put("voice_duration", mPlaceBuyOrder.voice_duration);
            params.put("upload_1", new File(mPlaceBuyOrder.voice));
        }
        if (!TextUtils.isEmpty(mPlaceBuyOrder.content)) {
            params.put("content", mPlaceBuyOrder.content);
        } else {
            params.put("content", "");
        }
        //商城增加的字段
        params.put("shop_id", mShopDetail.shop_info.shop_id);
        params.put("shop_name", mShopDetail.shop_info.shop_name);

        // Each cart entry becomes an id and count, plus its spec pairs; Integer.parseInt throws
        // NumberFormatException on a non-numeric id, and nothing in this method catches it.
        ArrayList<PlaceOrderGoodsInfoBean> mPlaceOrderGoodsInfoBeanList = new ArrayList<PlaceOrderGoodsInfoBean>();
        for (ShopCartGoodsInfo temp : mShopCartGoodsInfoList) {
            final PlaceOrderGoodsInfoBean placeOrderGoodsInfoBean = new PlaceOrderGoodsInfoBean();
            placeOrderGoodsInfoBean.id = Integer.parseInt(temp.id);
            placeOrderGoodsInfoBean.number = temp.num;
            // Entries without a standard array leave the bean's standard unset.
            if (temp.standard != null) {
                PlaceOrderGoodsAttributesBean[] standardArr = new PlaceOrderGoodsAttributesBean[temp.standard.length];
                for (int i = 0; i < temp.standard.length; i++) {
                    standardArr[i] = new PlaceOrderGoodsAttributesBean();
                    standardArr[i].gs_id = Integer.parseInt((temp.standard[i].gs_id));
                    standardArr[i].gsd_id = Integer.parseInt(temp.standard[i].gsd_id);
                }
                // clone gives a new array that refers to the same attribute objects.
                placeOrderGoodsInfoBean.standard = standardArr.clone();
            }
            mPlaceOrderGoodsInfoBeanList.add(placeOrderGoodsInfoBean);
        }

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // The list becomes a JSON string sent as goods_info; if writing fails, the error is
            // printed and the order is posted without goods_info.
            String strGoodsInfo = objectMapper.writeValueAsString(mPlaceOrderGoodsInfoBeanList);
            params.put("goods_info", strGoodsInfo);
            LogUtils.e("goods_info=" + strGoodsInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            // On success the order reply opens the payment screen; a null reply only closes the
            // dialog and keeps this screen open.
            RequestApi.postCommon(this, Constant.URL.GOODS_BUY_ORDER_CREATE, params, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit goodsInit) {
                    ToastUtils.cancelLoadingDialog();
                    if (goodsInit != null) {
                        Intent intent = new Intent(mContext, OrderPayActivity.class);
                        intent.putExtra("amount", goodsInit.amount);
                        intent.putExtra("order_id", goodsInit.id);
                        intent.putExtra("balance", goodsInit.balance);
                        intent.putExtra("count", goodsInit.count);
                        // Fixed order_kind value passed along with the order to OrderPayActivity.
                        intent.putExtra("order_kind", 9);
                        startActivity(intent);
                        // Asks the application to finish the mall list, shop detail and goods
                        // detail screens, then finishes this one, so going back skips the pages
                        // the order came from.
                        TGApplication.getInstance().finishActivity(MallShopListActivity.class);
                        TGApplication.getInstance().finishActivity(ShopDetailActivity.class);
                        TGApplication.getInstance().finishActivity(ShopGoodsDetailActivity.class);
                        finish();
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    ToastUtils.cancelLoadingDialog();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, message);
                }

                @Override
                public void onException(String message) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, message);
                }


            }, new GoodsInit());

        } catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 设置定位参数
     */
    private void initLocationService() {
        // The client and listener are created once; a later call only restarts the existing
        // client.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mListener2 = new BDLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation loc) {
                    // A null fix or any failed location result leaves the receiver unset, so no
                    // fee is quoted until the user picks an address.
                    if (loc == null) {
                        return;
                    }
                    if (!Utils.isLocated(loc)) {
                        return;
                    }
                    // Kept in mLocaleCity.
                    mLocaleCity = loc.getCity();
                    // The street number is appended only when present, e.g. street plus "12".
                    if (!TextUtils.isEmpty(loc.getStreetNumber())) {
                        locationAddress.addr = loc.getStreet() + loc.getStreetNumber();
                    } else {
                        locationAddress.addr = loc.getStreet();
                    }
                    locationAddress.area = loc.getCity() + loc.getDistrict();
                    // phone and name are read from preferences, but name is set to "" again below,
                    // so the bean's receiver_realname ends up empty after a fix.
                    String phone_num = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ACCOUNT, "");
                    String user_name = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NAME, "");
                    locationAddress.phone = phone_num;
                    locationAddress.name = user_name;
                    locationAddress.lat = loc.getLatitude();
                    locationAddress.lng = loc.getLongitude();
                    locationAddress.name = "";
                    // Region is "0" for a located address; calculateOrderFee sends it as
                    // receiver_region_id.
                    locationAddress.region = "0";
                    locationAddress.id = "";
                    locationAddress.open_city_name = loc.getCity();

                    // Stores the fix app-wide.
                    TGApplication.getInstance().setLatitude(loc.getLatitude());
                    TGApplication.getInstance().setLongitude(loc.getLongitude());
                    // The located address becomes the receiver until the picker returns another.
                    receiverAddress = locationAddress;
                    oaiv_receiver.fillData(locationAddress);
                    //计算运费
                    calculateOrderFee();
                    // Filled after the quote request; calculateOrderFee reads receiverAddress
                    // directly, so this order of steps does not change the quote.
                    mPlaceBuyOrder.receiver_address = receiverAddress.addr;
                    mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
                    mPlaceBuyOrder.receiver_realname = receiverAddress.name;
                    mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
                    mPlaceBuyOrder.receiver_lat = receiverAddress.lat;

                    // Stops after the first usable fix; failed fixes return early above without
                    // stopping the client.
                    mLocationClient.stop();
                }
            };
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        } else {
            mLocationClient.start();
        }
    }

    /**
     * 设置默认定位参数
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached in the field, so later calls return the same options.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Coordinates come back in bd09ll and are sent as-is as receiver_lng and receiver_lat.
            mLocationClientOption.setCoorType("bd09ll");
            // A scan span of 0 asks for a single location rather than periodic updates.
            mLocationClientOption.setScanSpan(0);
            // Address results are needed for getCity, getStreet and getDistrict in the callback.
            mLocationClientOption.setIsNeedAddress(true);
            mLocationClientOption.setIsNeedLocationDescribe(true);
            mLocationClientOption.setNeedDeviceDirect(false);
            mLocationClientOption.setLocationNotify(false);
            mLocationClientOption.setIgnoreKillProcess(true);
            mLocationClientOption.setIsNeedLocationDescribe(true);
            mLocationClientOption.setIsNeedLocationPoiList(true);
            mLocationClientOption.SetIgnoreCacheException(false);
            mLocationClientOption.setOpenGps(true);
            mLocationClientOption.setProdName("shaohuo");
        }
        return mLocationClientOption;
    }

    /*
   * 获取当前焦点EditText
   * 如果点击的区域不是当前焦点的EditText，那么清除当前焦点，隐藏输入法
   */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down event can hide the keyboard; the event is still dispatched normally
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v cannot be null here, because isShouldHideInput returns true only for an
                    // EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                //清除焦点
                et_goods_remark.clearFocus();
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // When no view in the window consumes the event, it goes to the activity's own
        // onTouchEvent.
        return onTouchEvent(ev);
    }

    /**
     * 判断当前点击区域是否在EditText上
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false (keep the keyboard) when nothing is focused or the focused view is not an
        // EditText.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            // Example: a box at left 40, top 300, width 600 and height 100 spans x 40–640 and y
            // 300–400.
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict bounds: a touch at (100, 350) is inside and gives false, while (100, 450), or
            // one exactly on an edge, gives true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
