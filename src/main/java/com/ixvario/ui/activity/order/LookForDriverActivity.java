/*
 * Lets a user build and submit a request for a hired driver: a destination entered as text of at
 * most 20 characters or as a recorded voice note, a receiver address, and an optional booking
 * time. Every input path writes into one shared PlaceDriverOrder: text composing, the voice
 * recorder callback, the time dialog, the address screen result and a one-shot location fix.
 * setSubmitStatus recolours the submit button after most of these writes. onCreate wires the time
 * dialog, starts location and then builds the views. submitOrder validates the order, posts it
 * with the voice file attached when present, and opens the result screen on success.
 */
package com.ixvario.ui.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.ClearEditText;
import com.ixvario.widget.DateSelectDialog;
import com.ixvario.widget.EaseVoiceRecorderView;
import com.ixvario.widget.OrderAddressItemView;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends the app's BaseActivity; xUtils injects the annotated view fields in onCreate, so they
 * are null before ViewUtils.inject runs.
 */
public class LookForDriverActivity extends BaseActivity {
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;


    @ViewInject(R.id.oaiv_receiver)
    private OrderAddressItemView oaiv_receiver;

    @ViewInject(R.id.et_destination)
    private ClearEditText et_destination;
    @ViewInject(R.id.btn_voice_input)
    private Button btn_voice_input;
    @ViewInject(R.id.ll_yaoqiu_voice)
    private LinearLayout ll_yaoqiu_voice;
    @ViewInject(R.id.iv_delete_voice)
    private ImageView iv_delete_voice;
    @ViewInject(R.id.play_voice_view)
    private PlayVoiceView play_voice_view;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @ViewInject(R.id.rl_booking_time)
    private RelativeLayout rl_booking_time;
    @ViewInject(R.id.tv_booking_time)
    private TextView tv_booking_time;

    /**
     * A new timer is created on every press of the voice button; it caps one recording.
     */
    private SafeCountTimer safeCountTimer;
    private DateSelectDialog dateTimePickDialog;

    private Context mContext;

    /**
     * Mutable form state; its field names match the request parameter keys that submitOrder sends.
     */
    private class PlaceDriverOrder {
        public String item_name = "";
        public String voice = "";
        public int voice_length = 0;
        public String receiver_address = "";
        public String receiver_realname = "";
        public String receiver_telephone = "";
        public double receiver_lat = 0;
        public double receiver_lng = 0;
        /**
         * This all-zero timestamp marks an immediate order: the time dialog shows it as "立即", and
         * it is sent as-is when no time was picked.
         */
        public String booking_time = "0000-00-00 00:00:00";
    }

    /**
     * The single order record shared by the UI callbacks, the location listener and submitOrder.
     */
    private PlaceDriverOrder placeDriverOrder = new PlaceDriverOrder();
    private Address receiverAddress;
    /**
     * Created eagerly so the location listener can fill it in place; once adopted as
     * receiverAddress, both fields refer to this same object.
     */
    private Address locationAddress=new Address();
    @ViewInject(R.id.voice_recorder_view)
    private EaseVoiceRecorderView voice_recorder_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookfor_driver);
        // Must run before anything touches an @ViewInject field, including initView and the dialog
        // callback below.
        ViewUtils.inject(this);
        mContext = this;
        // Reads the cached default city name and id from preferences, using empty strings as the
        // field defaults.
        mStrDefaultCity = PreferencesUtils.getString(
                this, "DefaultCity");
        mStrDefaultCityId = PreferencesUtils.getString(
                mContext, "DefaultCityId");

        dateTimePickDialog = new DateSelectDialog(mContext, "选择预约时间");//时间选择器
        // When a time is chosen, the raw string is stored as booking_time and the label is
        // updated, showing "立即" for the immediate sentinel.
        dateTimePickDialog.setSelectValue(new DateSelectDialog.SelectDateInterface() {

            @Override
            public void onClick(String select) {
                placeDriverOrder.booking_time = select;
                if ("0000-00-00 00:00:00".equals(select)) {
                    tv_booking_time.setText("立即");
                } else
                    tv_booking_time.setText(select);
            }
        });

        // Location starts before initView. The listener's fix can only arrive later through a
        // callback, and by then the injected views already exist.
        initLocationService();
        initView();

    }

    private void initView() {
        tv_title_center.setText("找代驾");
        // Strips emoji from typed or pasted destination text before the length check below sees
        // it.
        InputFilter[] inputFilters = new InputFilter[]{EditTextUtils.emojiFilter};
        et_destination.setFilters(inputFilters);
        et_destination.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 判断长度
                if (s.length() > 20) {
                    // Trimming inside afterTextChanged fires the watcher again, but the length is
                    // then exactly 20, so it stops. Pasting 25 characters keeps the first 20 and
                    // shows the toast once.
                    s.delete(20, s.length());
                    ToastUtils.showTextToast(mContext, "字数已达上限，试试语音吧!");
                }
            }
        });
        et_destination.setOnFinishComposingListener(new ClearEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing(){
                // item_name is synced only when IME composing finishes, not on every keystroke;
                // submitOrder rereads the field anyway.
                placeDriverOrder.item_name = et_destination.getText().toString();
                setSubmitStatus();
            }
        });

        try {
            // Press-and-hold recording: ACTION_DOWN vibrates for 100 ms and starts a 61000 ms
            // guard timer. ACTION_UP cancels that timer, and every other action passes straight to
            // the recorder view.
            btn_voice_input.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            safeCountTimer = new SafeCountTimer(61000, 1000);
                            safeCountTimer.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            safeCountTimer.cancel();
                            // If the timer already stopped the recording at 61 s, the release is
                            // consumed here rather than forwarded, so the recorder does not try to
                            // stop it a second time.
                            if (!voice_recorder_view.isRecording()) {
                                return false;
                            }
                            break;
                    }
                    // The recorder view decides whether the touch is handled and reports a
                    // finished clip through easeVoiceRecorderCallback.
                    return voice_recorder_view.onPressToSpeakBtnTouch(v, event, easeVoiceRecorderCallback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Greys out and disables the submit button when item_name is empty and either the voice path
     * or a coordinate is missing; otherwise it shows the main colour and makes the button
     * clickable.
     */
    private void setSubmitStatus() {
        LogUtils.e("in setSubmitStaus");
        if (TextUtils.isEmpty(placeDriverOrder.item_name) && (TextUtils.isEmpty(placeDriverOrder.voice)
                || placeDriverOrder.receiver_lat == 0 || placeDriverOrder.receiver_lng == 0)) {
            btn_submit.setBackgroundColor(getResources().getColor(R.color.next_step_bg));
            btn_submit.setClickable(false);
        } else {
            btn_submit.setBackgroundColor(getResources().getColor(R.color.main_color));
            btn_submit.setClickable(true);
        }
    }
    // 录音倒计时
    public class SafeCountTimer extends CountDownTimer {
        /**
         * A CountDownTimer with a one-second tick, though onTick does nothing; only onFinish acts.
         */
        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Fires when the user is still holding after the full 61 s. It stops the recorder and
            // hands over the clip just as a normal release would.
            if (voice_recorder_view.isRecording()) {
                try {
                    int length = voice_recorder_view.stopRecoding();
                    // stopRecoding returns the clip length; a length of zero or less is dropped
                    // without notifying the callback.
                    if (length > 0) {
                        if (easeVoiceRecorderCallback != null) {
                            easeVoiceRecorderCallback.onVoiceRecordComplete(
                                    voice_recorder_view.getVoiceFilePath(),
                                    length);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
    /**
     * Shared by the recorder view and SafeCountTimer. It stores the clip path and length in the
     * order and then swaps the text input for the playback row.
     */
    public EaseVoiceRecorderView.EaseVoiceRecorderCallback easeVoiceRecorderCallback = new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
        @Override
        public void onVoiceRecordComplete(String voiceFilePath,
                                          int voiceTimeLength) {
                LogUtils.e("voiceFilePath=" + voiceFilePath);
                LogUtils.e("voiceTimeLength=" + voiceTimeLength);
                placeDriverOrder.voice = voiceFilePath;
                placeDriverOrder.voice_length = voiceTimeLength;
                voice_recorder_view.setPressed(false);
                voice_recorder_view.setOnTouchListener(null);
                et_destination.setVisibility(View.GONE);
                ll_yaoqiu_voice.setVisibility(View.VISIBLE);
                btn_voice_input.setVisibility(View.GONE);
                // Points the player at the stored clip; the activity is passed by casting
                // mContext, which is this activity.
                play_voice_view.setVoicePathAndLength(placeDriverOrder.voice, placeDriverOrder.voice_length, (Activity) mContext);
                setSubmitStatus();
                // Clears the typed text, so a voice note replaces any earlier text destination on
                // screen.
                et_destination.setText("");
        }
    };
    /**
     * xUtils routes clicks on the listed view ids to this method, and the switch dispatches by id.
     * Any id without a case does nothing.
     */
    @OnClick( {2131296783, 2131296948, 2131296960, 2131296703, 2131297114, 2131297210, 2131296406})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                LookForDriverActivity.this.finish();
                break;
            case R.id.oaiv_receiver:
                Intent receiverAddressIntent = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
                Bundle bundleReceiver = new Bundle();
                // Passes the current address to the detail screen so it opens pre-filled, and
                // marks the receiver name as required.
                bundleReceiver.putParcelable("ORDER_ADDRESS", oaiv_receiver.getAddress());
                bundleReceiver.putInt("ADDRESS_TYPE", 15);
                bundleReceiver.putBoolean("name_required", true);
                receiverAddressIntent.putExtras(bundleReceiver);
                // Request code 15 must match the check in onActivityResult, or the picked address
                // is ignored.
                startActivityForResult(receiverAddressIntent, 15);
                break;

            case R.id.btn_submit:
                submitOrder();
                break;
            case R.id.iv_delete_voice:
                // Resets the voice fields and shows the text input and voice button again;
                // submitOrder then treats the order as having no voice note.
                placeDriverOrder.voice = "";
                placeDriverOrder.voice_length = 0;
                ll_yaoqiu_voice.setVisibility(View.GONE);
                et_destination.setVisibility(View.VISIBLE);
                btn_voice_input.setVisibility(View.VISIBLE);
                break;
        case R.id.rl_booking_time:
                // Pre-selects the stored booking time and opens the dialog only if it is not
                // already showing, which prevents stacked dialogs on double taps.
                if (dateTimePickDialog != null && !dateTimePickDialog.isShowing()) {
                    dateTimePickDialog.setSelect(placeDriverOrder.booking_time);
                    dateTimePickDialog.show();
                }
                break;
        }
    }

    /**
     * 发布找代驾订单
     */
    private void submitOrder() {
        LogUtils.e("submitOrder");
        // Rereads the field here, because finishComposing may not have fired for the last edit.
        placeDriverOrder.item_name = et_destination.getText().toString();
        // Submission needs either typed text or a voice note with a path and a non-zero length.
        // The voice check reads placeDriverOrder, which is cleared when the voice is deleted.
        if (TextUtils.isEmpty(et_destination.getText().toString()) && (TextUtils.isEmpty(placeDriverOrder.voice) || placeDriverOrder.voice_length == 0)) {
            ToastUtils.showTextToast(mContext, "请语音或文字输入目的地");
            return;
        }

        // A zero latitude or longitude counts as "no address", whether it comes from the picker or
        // the location fix.
        if (placeDriverOrder.receiver_lat == 0 || placeDriverOrder.receiver_lng == 0) {
            ToastUtils.showTextToast(mContext, "请填写地址");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("receiver_lng",placeDriverOrder.receiver_lng);
        params.put("receiver_lat",placeDriverOrder.receiver_lat);
        params.put("receiver_realname",placeDriverOrder.receiver_realname);
        params.put("receiver_telephone",placeDriverOrder.receiver_telephone);
        params.put("receiver_address",placeDriverOrder.receiver_address);
        // The file is attached as upload_1 together with voice_length only when both a path and a
        // positive length exist. A path with length 0 sends neither.
        if (!TextUtils.isEmpty(placeDriverOrder.voice) && placeDriverOrder.voice_length > 0 ) {
            if (!TextUtils.isEmpty(placeDriverOrder.voice)) {
                params.put("voice_length", placeDriverOrder.voice_length);
                File file = new File(placeDriverOrder.voice);
                params.put("upload_1", file);
            }
        }
        // item_name is omitted rather than sent empty, so a voice-only order carries no text key.
        if (!TextUtils.isEmpty(placeDriverOrder.item_name))
            params.put("item_name",placeDriverOrder.item_name);
        // Always sent; it holds the immediate sentinel unless a time was picked.
        params.put("booking_time",placeDriverOrder.booking_time);
        ToastUtils.showLoadingDialog(mContext);
        try {
            // Every callback path below cancels the loading dialog that was shown just before this
            // call.
            RequestApi.postCommon(mContext, Constant.URL.GOODS_HELPDO_DRIVER_CREATE, params,
                    new SimpleResultListener<GoodsInit>() {
                        @Override
                        public void onSuccess(GoodsInit goodsInit) {
                            ToastUtils.cancelLoadingDialog();
                            // Only a non-null parsed GoodsInit opens the result screen, passing
                            // the new order id and kind 12, and then closes this screen. A null
                            // result leaves the user here with the dialog dismissed.
                            if (goodsInit != null) {
                                Intent intent = new Intent(mContext, PlaceDriverOrderResultActivity.class);
                                intent.putExtra("order_id", goodsInit.id);
                                intent.putExtra("order_kind", 12);
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                            if (!TextUtils.isEmpty(msg))
                                ToastUtils.showTextToast(mContext, msg);
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, msg);
                        }

                        @Override
                        public void onException(String msg) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, msg);
                        }

                    }, new GoodsInit());
        } catch (Exception e) {
            // Covers exceptions thrown synchronously while building or sending the request, as
            // opposed to failures reported through the listener.
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.e("LookForExpressActivity  OnActivityResult");
        // Handles only the address screen's result with RESULT_OK and a non-null intent;
        // cancellation leaves the previous address untouched.
        if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    // Once receiverAddress is non-null, a later location fix no longer overwrites
                    // the user's choice.
                    receiverAddress = (Address) intent.getParcelableExtra("order_address");
                    LogUtils.e(receiverAddress.toString());
                    placeDriverOrder.receiver_telephone = receiverAddress.phone;
                    placeDriverOrder.receiver_realname = receiverAddress.name;
                    placeDriverOrder.receiver_address = receiverAddress.addr;
                    placeDriverOrder.receiver_lng = receiverAddress.lng;
                    placeDriverOrder.receiver_lat = receiverAddress.lat;
                    oaiv_receiver.fillData(receiverAddress);
                    LogUtils.e(receiverAddress.toString());
                    // Coordinates may have changed from zero, so the button state is recomputed.
                    setSubmitStatus();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops any playing voice note before the screen is torn down.
        play_voice_view.stopVoice();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Playback also stops whenever the screen leaves the foreground.
        play_voice_view.stopVoice();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private String mStrDefaultCity = "";
    private String mStrDefaultCityId = "";
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;

    /**
     * Creates and configures the client once; a later call only restarts it with the same listener
     * and options.
     */
    private void initLocationService() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        } else {
            mLocationClient.start();
        }
    }

    /**
     * 获取默认的定位参数配置。
     *
     * @return 默认配置的定位参数实例。
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built lazily and cached in mLocationClientOption, so repeated calls return the same
        // configured instance.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            /**
             *  设置定位模式为高精度模式， Battery_Saving 为低功耗模式，Device_Sensors 是仅用设备定位模式。
             */
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            /**
             * 设置返回的定位结果坐标系类型，如果配合百度地图使用，建议设置为bd09ll,默认为gcj02
             */
            mLocationClientOption.setCoorType("bd09ll");
            /**
             * 设置发起定位请求的间隔时间为0
             */
            mLocationClientOption.setScanSpan(0);
            /**
             * 可选，设置是否需要地址信息，默认不需要
             */
            mLocationClientOption.setIsNeedAddress(true);
            /**
             * 可选，设置定位描述信息
             */
            mLocationClientOption.setIsNeedLocationDescribe(true);
            /**
             * 可选，设置是否需要设备方向
             */
            mLocationClientOption.setNeedDeviceDirect(false);
            /**
             * 可选，设置是否当gps有效时按照1S/1次频率输出GPS结果，默认false
             */
            mLocationClientOption.setLocationNotify(false);
            /**
             * 可选，定位SDK内部是一个service，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
             */
            mLocationClientOption.setIgnoreKillProcess(true);
            /**
             * 可选，设置定位描述信息
             */
            mLocationClientOption.setIsNeedLocationDescribe(true);
            /**
             * 可选，设置是否需要POI列表
             */
            mLocationClientOption.setIsNeedLocationPoiList(true);
            /**
             * 可选，设置是否忽略缓存异常
             */
            mLocationClientOption.SetIgnoreCacheException(false);
            /**
             * 可选，设置是否使用gps
             */
            mLocationClientOption.setOpenGps(true);

            mLocationClientOption.setProdName("shaohuo");
        }
        return mLocationClientOption;
    }

    /**
     * Handles a location fix. It builds locationAddress from the street, city and district plus
     * the stored user name and phone, and publishes the coordinates to the application.
     */
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            LogUtils.e("OnReceiveLoctaion ");
            // A null result or a failed fix returns early without stopping the client.
            if (!Utils.isLocated(bdLocation))
                return;

            // Appends the street number only when present, so the address reads as the bare street
            // otherwise.
            if (!TextUtils.isEmpty(bdLocation.getStreetNumber()))
                locationAddress.addr = bdLocation.getStreet() + bdLocation.getStreetNumber();
            else
                locationAddress.addr=bdLocation.getStreet();
            locationAddress.area = bdLocation.getCity() + bdLocation.getDistrict();
            String userPhone=PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ACCOUNT,"");
            locationAddress.phone = userPhone;
            locationAddress.lat = bdLocation.getLatitude();
            locationAddress.lng= bdLocation.getLongitude();
            locationAddress.name = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NAME, "");
            locationAddress.region = "0";
            locationAddress.id = "";
            locationAddress.open_city_name = bdLocation.getCity();
            // Shares the latest coordinates app-wide through the TGApplication singleton, whether
            // or not they are used as the receiver.
            TGApplication.getInstance().setLatitude(bdLocation.getLatitude());
            TGApplication.getInstance().setLongitude(bdLocation.getLongitude());
            // Pre-fills the receiver from the fix only if the user has not already picked an
            // address.
            if (receiverAddress == null) {
                receiverAddress = locationAddress;
                placeDriverOrder.receiver_telephone = receiverAddress.phone;
                placeDriverOrder.receiver_realname = receiverAddress.name;
                placeDriverOrder.receiver_address = receiverAddress.addr;
                placeDriverOrder.receiver_lng = receiverAddress.lng;
                placeDriverOrder.receiver_lat = receiverAddress.lat;
                oaiv_receiver.fillData(receiverAddress);
            }
            // Stopping after the first usable fix makes this a one-shot lookup, so no later
            // callbacks change the form.
            mLocationClient.stop();
        }
    };

}
