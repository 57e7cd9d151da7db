/*
 * Runs the "帮我买" order form: it collects goods as typed text or a recorded voice clip, a sender
 * address, a receiver address and a booking time into mPlaceBuyOrder, then posts the order and
 * opens OrderPayActivity. onCreate loads the bean from the intent, initView wires the widgets, and
 * initLocationService starts one location fix that fills in the receiver when the bean has no
 * receiver coordinates. Every change of sender, receiver or booking time calls calculateOrderFee,
 * which asks the server for a freight estimate. That call only runs once receiverAddress is
 * non-null. senderAddress, receiverAddress and mPlaceBuyOrder are the shared state that the
 * pickers, the location listener and submit all read and write.
 */
package com.ixvario.ui.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.Address;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.OrderFeeEstimate;
import com.ixvario.bean.PlaceBuyOrderBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.ClearEditText;
import com.ixvario.widget.DateSelectDialog;
import com.ixvario.widget.OrderAddressItemView;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.widget.TipFeeDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 帮我买下单页面
 */
public class PlaceBuyOrderActivity extends BaseActivity{
    /**发单信息*/
    private PlaceBuyOrderBean mPlaceBuyOrder = new PlaceBuyOrderBean();
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_order_fee)
    private TextView tv_order_fee;
    @ViewInject(R.id.oaiv_receiver)
    private OrderAddressItemView oaiv_receiver;
    @ViewInject(R.id.et_goods_name)
    private ClearEditText et_goods_name;
    @ViewInject(R.id.iv_delete_voice)
    private ImageView iv_delete_voice;
    @ViewInject(R.id.et_goods_remark)
    private ClearEditText et_goods_remark;
    @ViewInject(R.id.tv_booking_time)
    private TextView tv_booking_time;
    @ViewInject(R.id.ll_sender_address)
    private LinearLayout ll_sender_address;
    @ViewInject(R.id.ll_goods_item)
    private LinearLayout ll_goods_item;
    @ViewInject(R.id.ll_goods_item_voice)
    private LinearLayout ll_goods_item_voice;
    @ViewInject(R.id.tv_order_fee_remark)
    private TextView tv_order_fee_remark;
    /**
     * Plays the recorded goods clip set in setGoodsItem; onDestroy stops it before the activity
     * goes away.
     */
    @ViewInject(R.id.play_voice_view)
    private PlayVoiceView play_voice_view;
    @ViewInject(R.id.tv_sender_address)
    private TextView tv_sender_address;
     @ViewInject(R.id.rl_booking_time)
     private RelativeLayout rl_booking_time;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.ll_price_clickable)
    private LinearLayout ll_price_clickable;
    @ViewInject(R.id.rl_tip_fee)
    private RelativeLayout rl_tip_fee;
    @ViewInject(R.id.tv_tip_fee)
    private TextView tv_tip_fee;
    private Context mContext;
    private TipFeeDialog mTipFeeDialog;
    /**
     * First holds the launching intent's extras, then is replaced by the bundle sent to the
     * receiver address picker.
     */
    private Bundle mBundle;
    /**发货地址*/
    private Address senderAddress;
    /**收货地址*/
    private Address receiverAddress;
    /**
     * Built in initView's try block; the booking-time click dereferences it, so that block must
     * get as far as creating it.
     */
    private DateSelectDialog dateTimePicKDialog;
    private String mStrDefaultCity = "";
    /**
     * Created lazily by initLocationService and stopped by the listener after its first usable
     * fix.
     */
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;
    /**
     * A single reused object: when the listener adopts it as the receiver, receiverAddress and
     * this field point to the same Address.
     */
    private Address locationAddress = new Address();

    /**
     * 定位城市
     */
    private String mLocaleCity = "";

    /**
     * 用户协议是否同意  默认同意
     */
    private boolean cb_agree_ischecked = true;
    /**时间*/
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must come before initView, because initView reads and configures the injected
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_buy_order);
        ViewUtils.inject(this);
        mContext = this;
        mBundle = getIntent().getExtras();
        // The "PlaceBuyOrder" parcelable may already carry a voice clip and receiver data from the
        // previous screen; when it is absent, a fresh bean is used instead.
        mPlaceBuyOrder = mBundle.getParcelable("PlaceBuyOrder");
        if (mPlaceBuyOrder == null) {
            mPlaceBuyOrder = new PlaceBuyOrderBean();
        }
        // initView copies any receiver coordinates out of the bean before location starts, so the
        // listener's zero-coordinate check sees them.
        initView();
        initLocationService();
    }

    /**
     * Dispatches clicks for the view ids listed in the annotation.
     */
    @OnClick({R.id.iv_title_left, R.id.btn_submit, R.id.tv_receiver_address, R.id.rl_booking_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left: // 返回键
                this.finish();
                break;
            case R.id.tv_receiver_address: // 收件人地址
                // The picker gets the current receiver (possibly null) and the receiver request
                // code; its result comes back through onActivityResult under that same code.
                Intent intent = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
                mBundle = new Bundle();
                mBundle.putParcelable("ORDER_ADDRESS", receiverAddress);
                mBundle.putInt("ADDRESS_TYPE", OrderAddressItemView.REQ_ORDER_RECEIVER);
                intent.putExtras(mBundle);
                this.startActivityForResult(intent, OrderAddressItemView.REQ_ORDER_RECEIVER);
                break;
            case R.id.rl_booking_time: // 预约时间
                // Preselects the current booking_time so the dialog opens on what is already
                // chosen.
                if (!dateTimePicKDialog.isShowing()) {
                    dateTimePicKDialog.setSelect(mPlaceBuyOrder.booking_time);
                    dateTimePicKDialog.show();
                }
                break;
            case R.id.btn_submit: // 提交订单
                // Copies the field texts only when they are non-empty, so a voice-only order is
                // not given a blank item_name here; submit then validates the bean.
                if (!TextUtils.isEmpty(et_goods_name.getText().toString())) {
                    mPlaceBuyOrder.item_name = et_goods_name.getText().toString();
                }
                if (!TextUtils.isEmpty(et_goods_remark.getText().toString())) {
                    mPlaceBuyOrder.content = et_goods_remark.getText().toString();
                }
                submit();
                break;
            case R.id.iv_delete_voice: // 删除录音
                mPlaceBuyOrder.voice = "";
                mPlaceBuyOrder.voice_duration = 0;
                finish();
                break;
        }
    }

    /**
     * Prepares the form's view state, listeners and the booking dialog. On Android M and later,
     * initViewItems runs only if the microphone permission check passes; otherwise
     * onRequestPermissionsResult calls it once permission is granted. The remaining setup sits in
     * one try block, so an exception part-way leaves later steps, such as creating the date
     * dialog, undone.
     */
    private void initView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.checkMicPhonePermission(mContext)) {
                initViewItems();
            }
        }else{
            initViewItems();
        }

        try {
            mStrDefaultCity = PreferencesUtils.getString(mContext, "DefaultCity", "");
            tv_title_center.setText("帮我买");
            // 发货地址监听
            tv_sender_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens ShoppingAddressActivity with the current sender and REQ_ORDER_SEND;
                    // the chosen address returns under the "order_address" extra.
                    Intent intent = new Intent(mContext, ShoppingAddressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("ORDER_ADDRESS", senderAddress);
                    bundle.putInt("ADDRESS_TYPE", OrderAddressItemView.REQ_ORDER_SEND);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, OrderAddressItemView.REQ_ORDER_SEND);
                }
            });
            // 商品信息
            setGoodsItem();
            // Gives the receiver item view this activity and the receiver request code, so its
            // picker result also arrives in onActivityResult.
            oaiv_receiver.setOnClick(this, OrderAddressItemView.REQ_ORDER_RECEIVER);
            // The sender starts as a blank Address, so a fee request made before the user picks
            // one sends that object's default coordinates and region.
            senderAddress = new Address();
            mPlaceBuyOrder.sender_address = "";
            mPlaceBuyOrder.sender_lng = senderAddress.lng;
            mPlaceBuyOrder.sender_lat = senderAddress.lat;
            // The receiver is rebuilt from the bean only when both coordinates are non-zero; if
            // either is 0, receiverAddress stays null, the estimate below returns early, and the
            // location listener supplies the receiver later.
            if ((mPlaceBuyOrder.receiver_lat != 0 && mPlaceBuyOrder.receiver_lng != 0)) {
                receiverAddress = new Address();
                receiverAddress.phone = mPlaceBuyOrder.receiver_telephone;
                receiverAddress.name = mPlaceBuyOrder.receiver_realname;
                receiverAddress.addr = mPlaceBuyOrder.receiver_address;
                receiverAddress.lat = mPlaceBuyOrder.receiver_lat;
                receiverAddress.lng = mPlaceBuyOrder.receiver_lng;
            }

            if (receiverAddress != null) {
                oaiv_receiver.fillData(receiverAddress);
            }

            // Requests an estimate now only when a receiver was restored from the bean.
            calculateOrderFee();
                // Starts every order with the all-zero booking string, which the dialog callback
                // below displays as "立即".
                mPlaceBuyOrder.booking_time = "0000-00-00 00:00:00";

            dateTimePicKDialog = new DateSelectDialog(this, "选择预约时间");
            // Stores the picked time and shows "立即" for the all-zero string or the time itself
            // otherwise. It then re-queries the fee, since booking_time is one of the estimate's
            // parameters.
            dateTimePicKDialog.setSelectValue(new DateSelectDialog.SelectDateInterface() {
                @Override
                public void onClick(String booking_time) {
                    mPlaceBuyOrder.booking_time = booking_time;
                    if ("0000-00-00 00:00:00".equals(booking_time)) {
                        tv_booking_time.setText("立即");
                    } else {
                        tv_booking_time.setText(mPlaceBuyOrder.booking_time);
                    }
                    // 计算费用
                    calculateOrderFee();
                }
            });

            // The goods name is capped at 20 characters and passed through the emoji filter; the
            // remark gets only EditTextUtils.emojiFilters.
            et_goods_name.setFilters(new InputFilter[]{EditTextUtils.emojiFilter, new InputFilter.LengthFilter(20)});
            et_goods_remark.setFilters(EditTextUtils.emojiFilters);
            et_goods_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    mPlaceBuyOrder.item_name = editable.toString().trim();
                    setSubmitStatus();
                }
            });
            // Sets the initial button state, which is already enabled when the bean arrived with a
            // voice clip.
            setSubmitStatus();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewItems() {

    }

    /**
     * The button turns red and clickable when there is a goods name or a voice path, and uses the
     * next_step_bg color and is not clickable when both are empty.
     */
    private void setSubmitStatus() {
        if (!TextUtils.isEmpty(mPlaceBuyOrder.item_name) || !TextUtils.isEmpty(mPlaceBuyOrder.voice)) {
            btn_submit.setBackgroundColor(getResources().getColor(R.color.red));
            btn_submit.setClickable(true);
        } else {
            btn_submit.setBackgroundColor(getResources().getColor(R.color.next_step_bg));
            btn_submit.setClickable(false);
        }
    }

    private void setGoodsItem() {
        // A voice clip replaces the text goods row with the player, which receives the clip path,
        // its duration and this activity.
        if (!TextUtils.isEmpty(mPlaceBuyOrder.voice)) {
            ll_goods_item_voice.setVisibility(View.VISIBLE);
            ll_goods_item.setVisibility(View.GONE);
            play_voice_view.setVoicePathAndLength(mPlaceBuyOrder.voice, mPlaceBuyOrder.voice_duration, this);
        } else {
            ll_goods_item_voice.setVisibility(View.GONE);
            ll_goods_item.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("PlaceBuyOrderActivity  OnActivityResult");

        if (requestCode == OrderAddressItemView.REQ_ORDER_SEND && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                senderAddress = data.getParcelableExtra("order_address");
                LogUtils.e(senderAddress.toString());
            }

            mPlaceBuyOrder.sender_address = senderAddress.addr;
            mPlaceBuyOrder.sender_lng = senderAddress.lng;
            mPlaceBuyOrder.sender_lat = senderAddress.lat;
            if (!TextUtils.isEmpty(senderAddress.addr)) {


                // The display drops every "|" from the address, so "A|B" shows as "AB", while the
                // bean keeps the raw text.
                String str = senderAddress.addr.replaceAll("\\|", "");
                tv_sender_address.setText(str);
            } else
                tv_sender_address.setText(senderAddress.addr);
            LogUtils.e(senderAddress.toString());
            calculateOrderFee();
        }
        else if (requestCode == OrderAddressItemView.REQ_ORDER_RECEIVER && resultCode == Activity.RESULT_OK) {
            if (data != null) receiverAddress = data.getParcelableExtra("order_address");
            mPlaceBuyOrder.receiver_address = receiverAddress.addr;
            mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
            mPlaceBuyOrder.receiver_realname = receiverAddress.name;
            mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
            mPlaceBuyOrder.receiver_lat = receiverAddress.lat;
            // The bean fields are copied first, so submit sends the newly picked receiver even if
            // the fee request that follows fails.
            oaiv_receiver.fillData(receiverAddress);
            calculateOrderFee();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 购买物品时下单
     */
    private void submit() {
        // The receiver phone is checked before the goods, and a voice clip alone satisfies the
        // goods check. Only one message shows per tap.
        if (TextUtils.isEmpty(mPlaceBuyOrder.receiver_telephone)) {
            ToastUtils.showTextToast(mContext, "请输入收件人电话");
            return;
        }else if (TextUtils.isEmpty(mPlaceBuyOrder.item_name) && TextUtils.isEmpty(mPlaceBuyOrder.voice)) {
            ToastUtils.showTextToast(mContext, "请填写商品息");
            return;
        }
        // The loading dialog is shown here; each response callback and the catch below cancel it.
        ToastUtils.showLoadingDialog(mContext);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sender_lng", mPlaceBuyOrder.sender_lng);
        map.put("sender_lat", mPlaceBuyOrder.sender_lat);
        map.put("receiver_lng", mPlaceBuyOrder.receiver_lng);
        map.put("receiver_lat", mPlaceBuyOrder.receiver_lat);
        map.put("sender_address", mPlaceBuyOrder.sender_address);
        map.put("receiver_realname", mPlaceBuyOrder.receiver_realname);
        map.put("receiver_telephone", mPlaceBuyOrder.receiver_telephone);
        map.put("receiver_address", mPlaceBuyOrder.receiver_address);
        // item_name and content are always sent, as "" when empty. voice_duration and the clip
        // file under "upload_1" are added only when a voice path exists.
        if (!TextUtils.isEmpty(mPlaceBuyOrder.item_name)) {
            map.put("item_name", mPlaceBuyOrder.item_name);
        }else {
            map.put("item_name", "");
        }
        map.put("item_weight", mPlaceBuyOrder.item_weight);
        map.put("insure_value", mPlaceBuyOrder.insure_value);
        map.put("tip_fee", mPlaceBuyOrder.tip_fee);
        map.put("booking_time", mPlaceBuyOrder.booking_time);
        if (!TextUtils.isEmpty(mPlaceBuyOrder.voice)) {
            map.put("voice_duration", mPlaceBuyOrder.voice_duration);
            map.put("upload_1", new File(mPlaceBuyOrder.voice));
        }
        if (!TextUtils.isEmpty(mPlaceBuyOrder.content)) {
            map.put("content", mPlaceBuyOrder.content);
        }else {
            map.put("content", "");
        }
        try {
            // The trailing new GoodsInit() is passed along with the listener typed on GoodsInit.
            RequestApi.postCommon(mContext, Constant.URL.GOODS_BUY_ORDER_CREATE, map, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit data) {
                    ToastUtils.cancelLoadingDialog();
                    if (data != null) {
                        Intent intent = new Intent(mContext, OrderPayActivity.class);
                        intent.putExtra("amount", data.amount);
                        intent.putExtra("order_id", data.id);
                        intent.putExtra("balance", data.balance);
                        intent.putExtra("count", data.count);
                        intent.putExtra("order_kind", 7);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onSuccess(int status, String message) {
                    ToastUtils.cancelLoadingDialog();
                    if (!TextUtils.isEmpty(message))
                        ToastUtils.showTextToast(mContext, message);
                }

                @Override
                public void onFailure(String result) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, result);
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, exception);
                }
            }, new GoodsInit());
        } catch (Exception e) {
            // A synchronous throw from postCommon shows the generic server_http_error string
            // instead of a server message.
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Playback is stopped before super.onDestroy so the clip does not keep playing after the
        // screen closes.
        play_voice_view.stopVoice();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.e("onRequestPermissionResult");
        switch (requestCode){
            case PermissionUtils.PERMISSION_MICPHONE_REQ_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViewItems();
                } else {
                    ToastUtils.showTextToast(mContext,"你没有允许程序开启录音功能");
                }
                break;
        }
    }

    /**
     * @description 计算价格和显示
     */
    private void calculateOrderFee() {

        // Returns without a request until receiverAddress exists. The sender may still be the
        // blank Address. It posts both coordinates and region ids plus insure value, booking time
        // and tip. Failure and exception callbacks do nothing, so the previously shown fee stays
        // on screen.
        Map<String, Object> map = new HashMap<String, Object>();
        if (receiverAddress == null){
            return;
        }
        map.put("sender_lng", senderAddress.lng);
        map.put("sender_lat", senderAddress.lat);
        map.put("sender_region_id", senderAddress.region);
        map.put("receiver_lng", receiverAddress.lng);
        map.put("receiver_lat", receiverAddress.lat);
        map.put("receiver_region_id", receiverAddress.region);
        map.put("insure_value", mPlaceBuyOrder.insure_value);
        map.put("booking_time", mPlaceBuyOrder.booking_time);
        map.put("tip_fee", mPlaceBuyOrder.tip_fee);
        try {
            RequestApi.postCommon(mContext, Constant.URL.GOODS_BUY_ORDER_QUERYFREIGHT, map, new SimpleResultListener<OrderFeeEstimate>() {
                @Override
                public void onSuccess(OrderFeeEstimate data) {
                    // Only a non-null estimate updates the fee text.
                    if (data != null) setBuyOrderFeeText(data);
                }

                @Override
                public void onSuccess(int status, String message) {
                    if (!TextUtils.isEmpty(message))
                        ToastUtils.showTextToast(mContext, message);
                }

                @Override
                public void onFailure(String result) {
                }

                @Override
                public void onException(String exception) {
                }
            }, new OrderFeeEstimate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 设置购买帮买订单费用
     */
    private void setBuyOrderFeeText(final OrderFeeEstimate orderFeeEstimate) {
        // Shows the amount formatted by Utils.fen2yuanpre and reveals the remark line.
        tv_order_fee.setVisibility(View.VISIBLE);
        LogUtils.e(orderFeeEstimate.toString());
        tv_order_fee.setText(Utils.fen2yuanpre(orderFeeEstimate.amount));
        tv_order_fee_remark.setVisibility(View.VISIBLE);
        // sendway_id is set to 0 on the estimate before it is handed to the detail screen.
        orderFeeEstimate.sendway_id = 0;
        // The listener is replaced on every estimate, so the detail screen always opens on the
        // latest result.
        ll_price_clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, OrderFeeEstimateDetailActivity.class);
                intent.putExtra("estimate_detail", orderFeeEstimate);
                startActivity(intent);
            }
        });
    }

    /**
     * @description 初始定位服务
     */
    private void initLocationService() {
        // The client is built and given its listener and options only once; later calls just start
        // it again.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);//注册监听函数
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        } else {
            mLocationClient.start();
        }
    }

    /**
     * The option object is built on first use and cached in mLocationClientOption, so later calls
     * return the same instance. It requests address and location descriptions because the listener
     * reads the street, number, city and district.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mLocationClientOption.setCoorType("bd09ll");
            mLocationClientOption.setScanSpan(0);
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

    /**
     * 定位监听
     */
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // A null location or a failed fix leaves the receiver and fee untouched; only GPS,
            // network, offline and cached fixes update the address.
            if (!Utils.isLocated(location)) {
                return;
            }
            mLocaleCity = location.getCity();

            if (!TextUtils.isEmpty(location.getStreetNumber())) {
                locationAddress.addr = location.getStreet() + location.getStreetNumber();
            } else {
                locationAddress.addr = location.getStreet();
            }
            locationAddress.area = location.getCity() + location.getDistrict();
            // The login flag read from preferences decides whether the saved account fills the
            // phone; otherwise phone and name are set to empty strings.
            if (Boolean.valueOf(PreferencesUtils.getBoolean(mContext, "login_status"))) {
                String account = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ACCOUNT, "");
                String userName = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NAME, "");
                locationAddress.phone = account;
                locationAddress.name = userName;
            } else {
                locationAddress.phone = "";
                locationAddress.name = "";
            }
            locationAddress.lat = location.getLatitude();
            locationAddress.lng = location.getLongitude();
            locationAddress.name = "";
            locationAddress.region = "0";
            locationAddress.id = "";
            locationAddress.open_city_name = location.getCity();
            TGApplication.getInstance().setLatitude(location.getLatitude());
            TGApplication.getInstance().setLongitude(location.getLongitude());
            // The fix becomes the receiver only when the bean lacks a coordinate, so a receiver
            // passed in or already picked is not overwritten.
            if (mPlaceBuyOrder.receiver_lat == 0 || mPlaceBuyOrder.receiver_lng == 0) {
                receiverAddress = locationAddress;
                oaiv_receiver.fillData(receiverAddress);
                mPlaceBuyOrder.receiver_address = receiverAddress.addr;
                mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
                mPlaceBuyOrder.receiver_realname = receiverAddress.name;
                mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
                mPlaceBuyOrder.receiver_lat = receiverAddress.lat;
            }

            // The client is stopped after the first usable fix, so later fixes cannot change the
            // receiver; the fee is then re-queried with the new receiver.
            mLocationClient.stop();
            calculateOrderFee();
        }
    };
}
