/*
 * Collects a request for a courier to pick up a parcel and posts it to the server as one form. The
 * form holds a short text or a recorded voice note about the item, a sender address, an optional
 * receiver address, a booking time and an express company. Every input is written into one
 * PlaceExpressOrder instance by dialogs, activity results, the voice callback or the location
 * listener, and submitOrder reads that instance. On creation a single location request starts, and
 * its first good fix fills the sender if none is set yet. Each new sender address reloads the
 * express companies for its coordinates.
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
import com.ixvario.bean.ExpressCompanyBean;
import com.ixvario.bean.GoodsInit;
import com.ixvario.http.RequestApi;
import com.ixvario.http.ResultListener;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.ClearEditText;
import com.ixvario.widget.DateSelectDialog;
import com.ixvario.widget.EaseVoiceRecorderView;
import com.ixvario.widget.ExpressCompanyDialog;
import com.ixvario.widget.OrderAddressItemView;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找快递的页面
 */
public class LookForExpressActivity extends BaseActivity {
    /**
     * Set in onCreate to this activity; the listeners and dialogs use it as their context, and the
     * voice callback casts it back to Activity.
     */
    private Context mContext;
    private String mStrDefaultCity = "";
    private String mStrDefaultCityId = "";
    /**
     * Single mutable form state shared by every listener in this class. Its defaults act as "not
     * set" markers: coordinates of 0 fail the address checks, and the booking time placeholder is
     * shown as 立即.
     */
    private PlaceExpressOrder placeExpressOrder = new PlaceExpressOrder();
    @ViewInject(R.id.et_jijianyaoqiu_txt)
    private ClearEditText et_jijianyaoqiu_text;
    @ViewInject(R.id.play_voice_view)
    private PlayVoiceView play_voice_view;
    @ViewInject(R.id.iv_delete_voice)
    private ImageView iv_delete_voice;
    @ViewInject(R.id.ll_jijianyaoqiu_voice)
    private LinearLayout ll_jijianyaoqiu_voice;
    @ViewInject(R.id.btn_voice_input)
    private Button btn_voice_input;
    @ViewInject(R.id.voice_recorder_view)
    private EaseVoiceRecorderView voice_recorder_view;
    @ViewInject(R.id.oaiv_sender)
    private OrderAddressItemView oaiv_sender;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.rl_booking_time)
    private RelativeLayout rl_booking_time;
    @ViewInject(R.id.rl_express_company)
    private RelativeLayout rl_express_company;
    @ViewInject(R.id.tv_booking_time)
    private TextView tv_booking_time;
    @ViewInject(R.id.tv_express_company)
    private TextView tv_express_company;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.ll_receiver_address)
    private LinearLayout ll_receiver_address;
    @ViewInject(R.id.tv_receiver_address)
    private TextView tv_receiver_addresss;

    /**
     * Rebuilt on each press of the voice button, so at most the latest timer is referenced.
     * ACTION_UP cancels it.
     */
    private SafeCountTimer safeCountTimer;
    private DateSelectDialog dateTimePickDialog;
    /**
     * Null until the user picks a sender or the first location fix arrives. The location listener
     * fills the form only while it is still null, so a chosen address is never overwritten by a
     * later fix.
     */
    private Address senderAddress;
    /**
     * Stays null until loadExpressCompany succeeds, and is reset to null on a server-side
     * rejection. The click handlers check for null, so tapping the company row before then does
     * nothing.
     */
    private ExpressCompanyDialog mExpressCompanyDialog;
    private ArrayList<ExpressCompanyBean> mExpressCompanyList = new ArrayList<ExpressCompanyBean>();
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;
    /**
     * Reused for every location fix. After the first fix senderAddress may point to this same
     * object.
     */
    private Address locationAddress = new Address();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject must run after setContentView and before any field annotated with
        // ViewInject is used. initView and the dialog callback depend on those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookfor_express);
        ViewUtils.inject(this);
        mContext = this;
        mStrDefaultCity = PreferencesUtils.getString(this,
                "DefaultCity");
        mStrDefaultCityId = PreferencesUtils.getString(mContext,
                "DefaultCityId");

        // The selection callback stores the raw string in the form. The placeholder value that
        // matches the form's default is displayed as 立即 instead of a timestamp.
        dateTimePickDialog = new DateSelectDialog(mContext, "选择预约时间");
        dateTimePickDialog
                .setSelectValue(new DateSelectDialog.SelectDateInterface() {

                    @Override
                    public void onClick(String result) {
                        placeExpressOrder.booking_time = result;
                        if ("0000-00-00 00:00:00".equals(result)) {
                            tv_booking_time.setText("立即");
                        } else {
                            tv_booking_time.setText(result);
                        }
                    }
                });
        // Location starts before initView. The result arrives asynchronously, so the views are
        // already bound by the time the listener writes into oaiv_sender.
        initLocationService();
        initView();

    }

    /**
     * Posts the sender coordinates and builds the company picker from the returned list. A new
     * dialog replaces the old one on each call, so the picker always matches the most recent
     * sender address.
     */
    private void loadExpressCompany(double lat, double lng) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lng", lng);
        map.put("lat", lat);

        RequestApi.postCommon_List(mContext,
                Constant.URL.GOODS_COMMON_GET_EXPRESS_COMPANIES, map,
                new ResultListener<List<ExpressCompanyBean>>() {

                    @Override
                    public void onSuccess(
                            List<ExpressCompanyBean> expressCompanyDialogs) {

                        // The list reference is replaced, not merged, so companies from an earlier
                        // address do not carry over.
                        mExpressCompanyList = (ArrayList<ExpressCompanyBean>) expressCompanyDialogs;

                        mExpressCompanyDialog = new ExpressCompanyDialog(
                                mContext, mExpressCompanyList);

                        mExpressCompanyDialog
                                .setOnDialogListener(new OnDialogListener() {

                                    @Override
                                    public void dialog(Bundle bundle) {
                                        // The picked company is read from the bundle under the key
                                        // "result". Its id goes into the form, so submitOrder
                                        // sends it instead of the default "0".
                                        final ExpressCompanyBean expressCompanyBean = (ExpressCompanyBean) bundle
                                                .getParcelable("result");
                                        tv_express_company
                                                .setText(expressCompanyBean.ec_title);
                                        placeExpressOrder.ec_id = expressCompanyBean.ec_id;
                                    }

                                    @Override
                                    public void cancel(String cancel) {

                                    }
                                });
                        // Also sets a view listener on the company row. It guards against null and
                        // an already showing dialog, the same way the company case in onClick
                        // does.
                        rl_express_company
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (mExpressCompanyDialog != null
                                                && !mExpressCompanyDialog
                                                .isShowing()) {
                                            mExpressCompanyDialog.show();
                                        }

                                    }
                                });
                    }

                    @Override
                    public void onSuccess(int statusCode, String result) {
                        ToastUtils.showTextToast(mContext, result);
                        mExpressCompanyList.clear();
                        mExpressCompanyDialog = null;
                    }

                    @Override
                    public void onFailure(String strMsg) {

                    }

                    @Override
                    public void onException(String strMsg) {

                    }
                }, new ExpressCompanyBean());
    }

    private void initView() {
        tv_title_center.setText("找快递");

        // Emoji input is filtered out before the length limit below is applied.
        InputFilter[] filters = {EditTextUtils.emojiFilter};
        et_jijianyaoqiu_text.setFilters(filters);
        et_jijianyaoqiu_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed in place. For example, pasting 25 characters deletes positions
                // 20 to 25 and leaves 20. The deletion fires this watcher again, but the length is
                // then 20 and nothing more is removed.
                int wordLimit = 20;
                if (s.length() > wordLimit) {
                    s.delete(wordLimit, s.length());
                    ToastUtils.showTextToast(mContext, "字数已达上限，试试语音吧!");
                }
            }

        });
        et_jijianyaoqiu_text
                .setOnFinishComposingListener(new ClearEditText.OnFinishComposingListener() {

                    @Override
                    public void finishComposing() {
                        // item_name is copied only when composing finishes, so between edits it
                        // can lag behind the box. submitOrder reads the box again for that reason.
                        placeExpressOrder.item_name = et_jijianyaoqiu_text.getText()
                                .toString();

                        setSubmitStatus();
                    }

                });
        try {
            btn_voice_input.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A short 100 ms vibration marks the start of a press before recording
                            // begins.
                            Vibrator vibrator = (Vibrator) mContext
                                    .getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            // 开始安全倒计时
                            safeCountTimer = new SafeCountTimer(60 * 1000 + 1000, 1000);
                            safeCountTimer.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing the button cancels the timer, so onFinish cannot also stop
                            // the recording.
                            safeCountTimer.cancel();
                            if (voice_recorder_view.isRecording()) {
                            } else {
                                // If recording already ended (for example, the timer fired), the
                                // release is not passed to the recorder view, and false reports
                                // the event as unhandled.
                                return false;
                            }
                            break;
                    }
                    // Down events and releases during recording are forwarded. The recorder view
                    // decides whether to record and calls easeVoiceRecorderCallback when it
                    // finishes.
                    return voice_recorder_view.onPressToSpeakBtnTouch(v, event,
                            easeVoiceRecorderCallback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置提交按钮状态
     */
    private void setSubmitStatus() {
        LogUtils.e("in setSubmitStaus");
        // Disables the button only when item_name is empty and at least one of these holds: no
        // voice path, latitude 0, or longitude 0. For example, empty text with a voice but
        // latitude 0 disables it, while any non-empty item_name enables it whatever the address.
        if (TextUtils.isEmpty(placeExpressOrder.item_name) && (TextUtils.isEmpty(placeExpressOrder.voice) || placeExpressOrder.sender_lat == 0 ||
                placeExpressOrder.sender_lng == 0)) {
            btn_submit.setBackgroundColor(getResources().getColor(R.color.next_step_bg));
            btn_submit.setClickable(false);
        } else {
            btn_submit.setBackgroundColor(getResources().getColor(R.color.main_color));
            btn_submit.setClickable(true);
        }

    }

    /**
     * Timeout for press-to-talk. Only onFinish does work, and the ticks are ignored.
     */
    public class SafeCountTimer extends CountDownTimer {
        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Acts only if the recorder is still running. A recording that is stopped with a
            // length of 0 is dropped without calling the callback.
            if (voice_recorder_view.isRecording()) {
                int voiceTimeLength = 0;
                try {
                    voiceTimeLength = voice_recorder_view.stopRecoding();
                    if (voiceTimeLength > 0) {
                        if (easeVoiceRecorderCallback != null) {
                            easeVoiceRecorderCallback.onVoiceRecordComplete(
                                    voice_recorder_view.getVoiceFilePath(),
                                    voiceTimeLength);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * xUtils binds these view ids to this method after ViewUtils.inject. Each case either opens a
     * screen, shows a dialog or resets form fields.
     */
    @OnClick({R.id.iv_title_left, R.id.oaiv_sender,
            R.id.rl_booking_time, R.id.rl_express_company, R.id.btn_submit, R.id.iv_delete_voice, R.id.ll_receiver_address})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.oaiv_sender:
                // Opens the address editor with the current sender and asks for the name as
                // required. The result returns to onActivityResult under REQ_ORDER_SEND.
                Intent intent = new Intent(mContext,
                        PlaceOrderAddressDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("ORDER_ADDRESS",
                        oaiv_sender.getAddress());
                bundle.putInt("ADDRESS_TYPE",
                        OrderAddressItemView.REQ_ORDER_SEND);
                bundle.putBoolean("name_required", true);
                intent.putExtras(bundle);
                startActivityForResult(intent,
                        OrderAddressItemView.REQ_ORDER_SEND);
                break;
            case R.id.iv_delete_voice:
                // Clears the voice fields and restores the text input and voice button, reversing
                // the view changes made by the recording callback.
                placeExpressOrder.voice = "";
                placeExpressOrder.voice_length = 0;
                ll_jijianyaoqiu_voice.setVisibility(View.GONE);
                et_jijianyaoqiu_text.setVisibility(View.VISIBLE);
                btn_voice_input.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_booking_time:
                if (dateTimePickDialog != null
                        && !dateTimePickDialog.isShowing()) {
                    // The picker is preset to the stored booking time, so reopening it shows the
                    // last choice or the default placeholder.
                    dateTimePickDialog.setSelect(placeExpressOrder.booking_time);
                    dateTimePickDialog.show();
                }
                break;
            case R.id.btn_submit:
                submitOrder();
                break;
            case R.id.rl_express_company:
                if (mExpressCompanyDialog != null
                        && !mExpressCompanyDialog.isShowing()) {
                    mExpressCompanyDialog.show();
                }
                break;
            case R.id.ll_receiver_address:
                // Passes the current receiver string so the picker can show it. The reply returns
                // under REQ_ORDER_RECEIVER.
                Intent intent1 = new Intent(mContext, AllCityAddressDetailActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("receiver_address", placeExpressOrder.receiver_address);
                intent1.putExtras(bundle1);
                startActivityForResult(intent1, OrderAddressItemView.REQ_ORDER_RECEIVER);
                break;
            default:
                break;
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        LogUtils.e("submitOrder");
        // Refreshed from the box here because the finishing-composing listener may not have fired
        // for the latest edit.
        placeExpressOrder.item_name = et_jijianyaoqiu_text.getText().toString();
        // The text check reads the edit box and the voice check reads placeExpressOrder, so a
        // cleared voice (voice set to "") no longer counts as a requirement.
        if (TextUtils.isEmpty(et_jijianyaoqiu_text.getText().toString()) && (TextUtils.isEmpty(placeExpressOrder.voice) || placeExpressOrder.voice_length == 0)) {
            ToastUtils.showTextToast(mContext, "请填写寄件要求");
            return;
        }

        // A coordinate of exactly 0 is treated as no sender address. This blocks sending until a
        // location fix or a picked address sets both values.
        if (placeExpressOrder.sender_lat == 0 || placeExpressOrder.sender_lng == 0) {
            ToastUtils.showTextToast(mContext, "请填写寄件地址");
            return;
        }

        // The coordinates and the sender and receiver strings are always sent, possibly as empty
        // strings. The voice and item_name fields are added only when present.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sender_lng", placeExpressOrder.sender_lng);
        map.put("sender_lat", placeExpressOrder.sender_lat);
        map.put("sender_realname", placeExpressOrder.sender_realname);
        map.put("sender_telephone", placeExpressOrder.sender_telephone);
        map.put("sender_address", placeExpressOrder.sender_address);
        map.put("receiver_address", placeExpressOrder.receiver_address);

        // The voice is attached as a File under "upload_1" together with its length, and only when
        // both the path and a positive length are set.
        if (!TextUtils.isEmpty(placeExpressOrder.voice)
                && (placeExpressOrder.voice_length > 0)) {
            if (!TextUtils.isEmpty(placeExpressOrder.voice)) {
                map.put("voice_length", placeExpressOrder.voice_length);
                File file = new File(placeExpressOrder.voice);
                map.put("upload_1", file);
            }
        }

        if (!TextUtils.isEmpty(placeExpressOrder.item_name)) {
            map.put("item_name", placeExpressOrder.item_name);
        }

        // ec_id stays "0" and booking_time stays the placeholder unless the user picked them, and
        // both are always sent.
        map.put("ec_id", placeExpressOrder.ec_id);
        map.put("booking_time", placeExpressOrder.booking_time);

        // Every callback branch below, and the catch block, closes this dialog, so it never stays
        // on screen after a reply or an error.
        ToastUtils.showLoadingDialog(mContext);
        try {
            RequestApi.postCommon(mContext,
                    Constant.URL.GOODS_HELPDO_EXPRESS_CREATE, map,
                    new SimpleResultListener<GoodsInit>() {

                        @Override
                        public void onSuccess(GoodsInit goodsInit) {
                            ToastUtils.cancelLoadingDialog();
                            // A null result leaves the user on this screen with the form intact.
                            // Otherwise this screen closes after opening the result page with the
                            // new order id and the fixed kind value 11.
                            if (goodsInit != null) {
                                Intent intent = new Intent(mContext,
                                        PlaceExpressOrderResultActivity.class);
                                intent.putExtra("order_id",
                                        goodsInit.id);
                                intent.putExtra("order_kind",
                                        11);
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, String result) {
                            ToastUtils.cancelLoadingDialog();

                            if (!TextUtils.isEmpty(result)) {
                                ToastUtils.showTextToast(mContext, result);
                            }
                        }

                        @Override
                        public void onFailure(String strMsg) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, strMsg);
                        }

                        @Override
                        public void onException(String strMsg) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, strMsg);
                        }
                    }, new GoodsInit());
        } catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }

    }

    /**
     * Plain holder whose field names match the request keys used in submitOrder. sender_region_id
     * is filled but not sent.
     */
    private class PlaceExpressOrder {
        public String item_name = "";
        public String voice = "";
        public int voice_length = 0;
        public String sender_address = "";
        public String sender_realname = "";
        public String sender_telephone = "";
        public String sender_region_id = "";
        public double sender_lat = 0.0;
        public double sender_lng = 0.0;
        public String booking_time = "0000-00-00 00:00:00";
        public String ec_id = "0";
        public String receiver_address = "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("LookForExpressActivity  OnActivityResult");
        // Both branches require RESULT_OK and non-null data, so a cancelled picker leaves the form
        // unchanged.
        if (requestCode == OrderAddressItemView.REQ_ORDER_SEND
                && resultCode == RESULT_OK && data != null) {
            // The chosen address replaces any located one. Because senderAddress is then non-null,
            // later location fixes no longer touch the sender.
            this.senderAddress = data
                    .getParcelableExtra("order_address");
            LogUtils.e(senderAddress.toString());
            placeExpressOrder.sender_telephone = senderAddress.phone;
            placeExpressOrder.sender_realname = senderAddress.name;
            placeExpressOrder.sender_address = senderAddress.addr;
            placeExpressOrder.sender_region_id = senderAddress.region;
            placeExpressOrder.sender_lng = senderAddress.lng;
            placeExpressOrder.sender_lat = senderAddress.lat;

            // Each new sender reloads the companies for its coordinates, and the new dialog
            // replaces the old one.
            loadExpressCompany(placeExpressOrder.sender_lat, placeExpressOrder.sender_lng);

            oaiv_sender.fillData(senderAddress);

            LogUtils.e(senderAddress.toString());
            setSubmitStatus();

        }
        if (requestCode == OrderAddressItemView.REQ_ORDER_RECEIVER && resultCode == RESULT_OK && data != null) {
            // The receiver is stored as a free-text string and is not checked before sending.
            placeExpressOrder.receiver_address = data.getStringExtra("receiver_address");
            tv_receiver_addresss.setText(placeExpressOrder.receiver_address);
            setSubmitStatus();
        }

    }

    @Override
    public void onDestroy() {
        // Playback is stopped before the activity is destroyed and also in onPause, so audio does
        // not continue after the screen is left.
        play_voice_view.stopVoice();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        play_voice_view.stopVoice();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called by the recorder view on release, or by SafeCountTimer when the recording is stopped
     * at timeout.
     */
    public EaseVoiceRecorderView.EaseVoiceRecorderCallback easeVoiceRecorderCallback = new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
        @Override
        public void onVoiceRecordComplete(String voiceFilePath,
                                          int voiceTimeLength) {
            LogUtils.e("voiceFilePath=" + voiceFilePath);
            LogUtils.e("voiceTimeLength=" + voiceTimeLength);

            placeExpressOrder.voice = voiceFilePath;
            placeExpressOrder.voice_length = voiceTimeLength;
            voice_recorder_view.setPressed(false);
            // The recorder view's own touch listener is removed. New recordings start only from
            // btn_voice_input, which is hidden below until the voice is deleted.
            voice_recorder_view.setOnTouchListener(null);
            et_jijianyaoqiu_text.setVisibility(View.GONE);
            ll_jijianyaoqiu_voice.setVisibility(View.VISIBLE);
            btn_voice_input.setVisibility(View.GONE);
            // The player gets the stored path and length so the recorded note can be played back
            // in place of the text box.
            play_voice_view.setVoicePathAndLength(placeExpressOrder.voice,placeExpressOrder.voice_length, (Activity) mContext);
            setSubmitStatus();

            // Clears the text so submitOrder, which reads the box, sends the voice note without a
            // stale item_name.
            et_jijianyaoqiu_text.setText("");
        }
    };

    /**
     * Runs once per location result. It builds locationAddress from the fix and saved account
     * preferences, and publishes the coordinates to TGApplication.
     */
    private BDLocationListener mListener2 = new BDLocationListener() {  //定义一个百度定位监听器

        @Override
        //异步函数，如果定位请求发起至成功，或者失败才会被调用onReceiveLocation
        public void onReceiveLocation(BDLocation location) {
            LogUtils.e("OnReceiveLoctaion ");
            if (location == null) {   //如果目前位置为空

                return;
            }
            // Only successful fix types fill the form; failures such as 167 (server-side location
            // failure) leave the form untouched.
            if (!Utils.isLocated(location)) { //167: 服务端定位失败
                return;
            }
            // The street number is appended only if present. Otherwise the street alone is used.
            if (!TextUtils.isEmpty(location.getStreetNumber())) {
                locationAddress.addr = location.getStreet() + location.getStreetNumber();
            } else {
                locationAddress.addr = location.getStreet();
            }
            locationAddress.area = location.getCity() + location.getDistrict();
            // Name and phone come from the stored account, not from the fix, so the located sender
            // is filled as the current user.
            String phone = PreferencesUtils.getString(mContext,Constant.PrefrencesPt.USER_ACCOUNT,"");
            locationAddress.phone = phone;
            locationAddress.lat = location.getLatitude();
            locationAddress.lng = location.getLongitude();
            locationAddress.name = PreferencesUtils.getString(mContext,Constant.PrefrencesPt.USER_NAME,"");
            // A located address has no region id or address id, so fixed placeholders are used.
            locationAddress.region = "0";
            locationAddress.id = "";
            locationAddress.open_city_name = location.getCity();
            TGApplication.getInstance().setLatitude(location.getLatitude());
            TGApplication.getInstance().setLongitude(location.getLongitude());

            // Fills the sender and loads companies only while the user has not chosen an address.
            if (senderAddress == null) {
                senderAddress = locationAddress;
                placeExpressOrder.sender_telephone = senderAddress.phone;
                placeExpressOrder.sender_realname = senderAddress.name;
                placeExpressOrder.sender_address = senderAddress.addr;
                placeExpressOrder.sender_region_id = senderAddress.region;
                placeExpressOrder.sender_lng = senderAddress.lng;
                placeExpressOrder.sender_lat = senderAddress.lat;

                oaiv_sender.fillData(senderAddress);
                loadExpressCompany(placeExpressOrder.sender_lat, placeExpressOrder.sender_lng);
            }
            // Stopped only after a usable fix. A null or failed result returns earlier and leaves
            // the client running.
            mLocationClient.stop();
        }
    };

    /**
     * The client is created, configured and registered only once. Later calls just restart it,
     * which keeps the listener from being registered twice.
     */
    private void initLocationService() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);  //实例化百度定位客户端
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);  //绑定百度定位监听器
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        } else {
            mLocationClient.start();
        }
    }


    /**
     * Builds the options lazily and caches them in mLocationClientOption, so repeated calls return
     * the same object.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();

            mLocationClientOption
                    .setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式

            mLocationClientOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02

            // A span of 0 requests a single fix instead of periodic updates. This matches the
            // listener stopping the client after its first good result.
            mLocationClientOption.setScanSpan(0);// 设置发起定位请求的间隔时间

            mLocationClientOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息

            mLocationClientOption.setIsNeedLocationDescribe(true);// 返回的定位结果包含位置语义描述
            mLocationClientOption.setNeedDeviceDirect(false);// 设置返回的位置是否包含手机机头的方向

            mLocationClientOption.setLocationNotify(false);// 设置是否当gps有效时按照1S/1次频率输出GPS结果

            mLocationClientOption.setIgnoreKillProcess(true);// 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

            mLocationClientOption.setIsNeedLocationDescribe(true);// 返回的定位结果包含位置语义描述
            mLocationClientOption.setIsNeedLocationPoiList(true);// 设置是否需要返回位置POI信息，默认不返回

            mLocationClientOption.SetIgnoreCacheException(false);// 设置是否收集crash信息，默认收集

            mLocationClientOption.setOpenGps(true); // 设置是否开启gps,默认ture

            mLocationClientOption.setProdName("shaohuo");// 设置产品线名称
        }
        return mLocationClientOption;

    }

}
