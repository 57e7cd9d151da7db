/*
 * Collects a home-service request (a short text or a recorded voice note, a receiver address and a
 * service type) and posts it as an order. On creation it starts a location fix; a successful fix
 * fills the receiver fields of the shared PlaceHomeServiceOrder unless an address was already
 * picked. Any new address, whether from the fix or from the address screen through
 * onActivityResult, triggers loadHomeService to fetch the service types offered at those
 * coordinates. The text box, the voice recorder and both address paths write into that same object
 * and call setSubmitStatus to restyle the submit button. submitOrder validates the object and
 * sends it; when an order comes back it opens the result screen and finishes.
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
import com.ixvario.bean.HomeServiceBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.ResultListener;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.ClearEditText;
import com.ixvario.widget.EaseVoiceRecorderView;
import com.ixvario.widget.HomeServiceDialog;
import com.ixvario.widget.OrderAddressItemView;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LookForServiceActivity extends BaseActivity {
  @ViewInject(R.id.iv_title_left) private ImageView iv_title_left;
  @ViewInject(R.id.tv_title_center) private TextView tv_title_center;
  @ViewInject(R.id.iv_delete_voice) private ImageView iv_delete_voice;
  @ViewInject(R.id.et_date_time) private ClearEditText et_date_time;
  @ViewInject(R.id.play_voice_view) private PlayVoiceView play_voice_view;
  @ViewInject(R.id.btn_voice_input) private Button btn_voice_input;
  @ViewInject(R.id.voice_recorder_view) private EaseVoiceRecorderView voice_recorder_view;
  @ViewInject(R.id.ll_yaoqiu_voice) private LinearLayout ll_yaoqiu_voice;
  @ViewInject(R.id.oaiv_receiver) private OrderAddressItemView oaiv_receiver;
  @ViewInject(R.id.btn_submit) private Button btn_submit;
  @ViewInject(R.id.rl_service_type) private RelativeLayout rl_service_type;
  @ViewInject(R.id.tv_service_type) private TextView tv_service_type;
  private Context mContext;
  private String mStrDefaultCity = "", mStrDefaultCityId = "";
  /**
   * Single mutable order that text input, voice recording, the location fix and the address screen
   * all write into; submitOrder reads it to build the request.
   */
  private PlaceHomeServiceOrder placeHomeServiceOrder = new PlaceHomeServiceOrder();
  /**
   * Null until the address screen returns one or the first location fix arrives; the location
   * listener fills the order only while this is still null, so a picked address is not overwritten
   * by a fix.
   */
  private Address receiverAddress;
  /**
   * Created anew on each press of the voice button; its 61-second run ends by force-stopping a
   * recording that is still going, capping a note at about one minute.
   */
  private SafeCountTimer safeCountTimer;
  /**
   * Built only after service types load successfully and set to null on an error reply, so both
   * click paths then skip showing it.
   */
  private HomeServiceDialog homeServiceDialog;
  /**
   * Replaced by the list from loadHomeService; the cast there requires the list handed back to be
   * an ArrayList.
   */
  private ArrayList<HomeServiceBean> homeServiceList = new ArrayList<>();
  //定位客户端
  private LocationClient mLocationClient;
  //定位参数配置
  private LocationClientOption mLocationClientOption;
  /**
   * Reused for every fix; once assigned to receiverAddress, both names refer to this same object.
   */
  private Address locationAddress = new Address();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lookfor_service);
    // Binds the @ViewInject fields and the @OnClick handler, so it must run after setContentView
    // and before anything touches those views.
    ViewUtils.inject(this);
    mContext = this;
    mStrDefaultCity = PreferencesUtils.getString(LookForServiceActivity.this, "DefaultCity");
    mStrDefaultCityId = PreferencesUtils.getString(mContext, "DefaultCityId");
    //定位功能
    initLocationService();
    initView();
  }

  /**
   * Posts the receiver coordinates and gets back the service types offered there. On success the
   * first entry is preselected and its h_id goes into the order, and a fresh selection dialog
   * replaces any earlier one. On an error reply the list is cleared and the dialog dropped, so
   * tapping the type row does nothing until a later load succeeds.
   */
  private void loadHomeService(double receiver_lat, double receiver_lng) {
    Map<String, Object> params = new HashMap<>();
    params.put("lng", receiver_lng);
    params.put("lat", receiver_lat);
    RequestApi.postCommon_List(mContext, Constant.URL.GOODS_COMMON_GET_HOMEMAKING_TYPES, params,
        new ResultListener<List<HomeServiceBean>>() {
          @Override public void onSuccess(final List<HomeServiceBean> homeServiceBeen) {
            homeServiceList = (ArrayList<HomeServiceBean>) homeServiceBeen;
            // An empty list keeps the old label and h_id, which stays 1 unless an earlier load or
            // choice changed it.
            if (homeServiceList.size() > 0) {
              tv_service_type.setText(homeServiceList.get(0).title);
              placeHomeServiceOrder.h_id = homeServiceList.get(0).h_id;
            }
            homeServiceDialog = new HomeServiceDialog(mContext, homeServiceList);
            homeServiceDialog.setOnDialogListener(new OnDialogListener() {
              @Override public void dialog(Bundle bundle) {
                //选择了家政类型
                HomeServiceBean result = bundle.getParcelable("result");
                tv_service_type.setText(result.title);
                placeHomeServiceOrder.h_id = result.h_id;
              }

              @Override public void cancel(String result) {

              }
            });
            // Same null and already-showing check as the rl_service_type case in onClick, so the
            // dialog never opens twice.
            rl_service_type.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                if (homeServiceDialog != null && !homeServiceDialog.isShowing()) {
                  homeServiceDialog.show();
                }
              }
            });
          }

          // Reply carrying an error number: its message is shown and the type selection is
          // discarded.
          @Override public void onSuccess(int errNo, String errMsg) {
            ToastUtils.showTextToast(mContext, errMsg);
            homeServiceList.clear();
            homeServiceDialog = null;
          }

          @Override public void onFailure(String msg) {

          }

          @Override public void onException(String msg) {

          }
        }, new HomeServiceBean());
  }

  /**
   * 初始化组件控件
   */
  private void initView() {
    tv_title_center.setText("找家政");
    // Emoji input is blocked through the shared filter.
    InputFilter[] filters = { EditTextUtils.emojiFilter };
    et_date_time.setFilters(filters);
    et_date_time.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      // Caps the text at 20 characters: anything past that is cut and a toast suggests voice
      // input. Example: pasting 25 characters keeps the first 20 and drops 5.
      @Override public void afterTextChanged(Editable s) {
        if (s.length() > 20) {
          s.delete(20, s.length());
          ToastUtils.showTextToast(LookForServiceActivity.this.mContext, "字数已达上限，试试语音吧!");
        }
      }
    });

    // item_name is refreshed only when composing ends, not on every keystroke; submitOrder
    // re-reads the field before sending in any case.
    et_date_time.setOnFinishComposingListener(new ClearEditText.OnFinishComposingListener() {
      @Override public void finishComposing() {
        placeHomeServiceOrder.item_name = et_date_time.getText().toString();
        setSubmitStatus();
      }
    });

    try {
      btn_voice_input.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction()) {
            // Each press vibrates for 100 ms and starts a new 61-second timer whose onFinish stops
            // a recording that is still running.
            case MotionEvent.ACTION_DOWN:
              Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
              vibrator.vibrate(100);
              safeCountTimer = new SafeCountTimer(61 * 1000, 1000);
              safeCountTimer.start();
              break;
            // Release cancels the timer; if nothing is recording, the event is reported unhandled
            // and not forwarded to the recorder.
            case MotionEvent.ACTION_UP:
              safeCountTimer.cancel();
              if (!voice_recorder_view.isRecording()) {
                return false;
              }
              break;
          }

          // Every other action, and a release during recording, goes to the recorder view, which
          // calls easeVoiceRecorderCallback when a note is finished.
          return voice_recorder_view.onPressToSpeakBtnTouch(v, event, easeVoiceRecorderCallback);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //设置提交下单按钮的状态
  private void setSubmitStatus() {
    LogUtils.e("in setSubmitStaus");
    // Disabled only when the text is empty and at least one of these is missing: voice path,
    // latitude or longitude. Example: empty text, a voice note and coordinates 30.5 and 114.3
    // enable the button; any non-empty text enables it whatever the address.
    if (TextUtils.isEmpty(placeHomeServiceOrder.item_name) && (TextUtils.isEmpty(
        placeHomeServiceOrder.voice)
        || placeHomeServiceOrder.receiver_lat == 0
        || placeHomeServiceOrder.receiver_lng == 0)) {
      btn_submit.setBackgroundColor(getResources().getColor(R.color.next_step_bg));
      btn_submit.setClickable(false);
    } else {
      btn_submit.setBackgroundColor(getResources().getColor(R.color.main_color));
      btn_submit.setClickable(true);
    }
  }

  /**
   * xUtils binds this method to the views listed in the annotation, and it dispatches on the view
   * id.
   */
  @OnClick({ 2131296783, 2131296948, 2131296703, 2131297114, 2131297210, 2131296406 })
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_title_left:
        finish();
        break;
      // Sends the current address, type 15 and a flag requiring a name; the same 15 is the request
      // code that onActivityResult matches.
      case R.id.oaiv_receiver:
        Intent intent = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ORDER_ADDRESS", oaiv_receiver.getAddress());
        bundle.putInt("ADDRESS_TYPE", 15);
        bundle.putBoolean("name_required", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 15);
        break;
      // Discarding the note empties both voice fields and restores the text box and record button,
      // undoing the switch made in onVoiceRecordComplete.
      case R.id.iv_delete_voice:
        placeHomeServiceOrder.voice = "";
        placeHomeServiceOrder.voice_length = 0;
        ll_yaoqiu_voice.setVisibility(View.GONE);
        et_date_time.setVisibility(View.VISIBLE);
        btn_voice_input.setVisibility(View.VISIBLE);
        break;
      case R.id.btn_submit:
        //下单
        submitOrder();
        break;
      case R.id.rl_service_type:
        if (homeServiceDialog != null && !homeServiceDialog.isShowing()) {
          homeServiceDialog.show();
        }
    }
  }

  /**
   * 提交订单
   */
  private void submitOrder() {
    LogUtils.e("submitOrder");
    // Re-read here because item_name is otherwise refreshed only when composing ends.
    placeHomeServiceOrder.item_name = et_date_time.getText().toString();
    if (TextUtils.isEmpty(et_date_time.getText().toString()) && (TextUtils.isEmpty(
        placeHomeServiceOrder.voice) || placeHomeServiceOrder.voice_length == 0)) {
      ToastUtils.showTextToast(mContext, "请语音或者文字输入预约时间");
      return;
    }

    if (placeHomeServiceOrder.receiver_lat == 0.0 || placeHomeServiceOrder.receiver_lng == 0.0) {
      ToastUtils.showTextToast(mContext, "请填写地址");
      return;
    }

    if (TextUtils.isEmpty(placeHomeServiceOrder.receiver_realname)) {
      ToastUtils.showTextToast(mContext, "请输入姓名");
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("receiver_lng", placeHomeServiceOrder.receiver_lng);
    params.put("receiver_lat", placeHomeServiceOrder.receiver_lat);
    params.put("receiver_realname", placeHomeServiceOrder.receiver_realname);
    params.put("receiver_telephone", placeHomeServiceOrder.receiver_telephone);
    params.put("receiver_address", placeHomeServiceOrder.receiver_address);

    // The voice file is attached as upload_1 only when a path and a positive length are both set,
    // and text is sent only when non-empty, so an order can carry text, voice or both.
    if (!TextUtils.isEmpty(placeHomeServiceOrder.voice)
        && placeHomeServiceOrder.voice_length > 0
        && !TextUtils.isEmpty(placeHomeServiceOrder.voice)) {
      params.put("voice_length", placeHomeServiceOrder.voice_length);
      params.put("upload_1", new File(placeHomeServiceOrder.voice));
    }

    if (!TextUtils.isEmpty(placeHomeServiceOrder.item_name)) {
      params.put("item_name", placeHomeServiceOrder.item_name);
    }
    params.put("h_id", placeHomeServiceOrder.h_id);
    // Every callback path and the catch block below close this loading dialog.
    ToastUtils.showLoadingDialog(mContext);
    try {
      RequestApi.postCommon(mContext, Constant.URL.GOODS_HELPDO_HOMEMAKING_CREATE, params,
          new SimpleResultListener<GoodsInit>() {
            @Override public void onSuccess(GoodsInit order) {
              ToastUtils.cancelLoadingDialog();
              // A null order closes the dialog but leaves the form open without a message.
              if (order != null) {
                //下单完成
                Intent intent =
                    new Intent(mContext, PlaceHomeServiceOrderResultActivity.class);
                // The new order's id goes to the result screen, and this screen finishes so going
                // back does not return to a submitted form.
                intent.putExtra("order_id", order.id);
                intent.putExtra("order_kind", 13);
                startActivity(intent);
                finish();
              }
            }

            @Override public void onSuccess(int errNo, String errMsg) {
              ToastUtils.cancelLoadingDialog();
              if (!TextUtils.isEmpty(errMsg)) {
                ToastUtils.showTextToast(mContext, errMsg);
              }
            }

            @Override public void onFailure(String msg) {
              ToastUtils.cancelLoadingDialog();
              ToastUtils.showTextToast(mContext, msg);
            }

            @Override public void onException(String msg) {
              ToastUtils.cancelLoadingDialog();
              ToastUtils.showTextToast(mContext, msg);
            }
          }, new GoodsInit());
    } catch (Exception e) {
      ToastUtils.cancelLoadingDialog();
      ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
      e.printStackTrace();
    }
  }

  /**
   * Handles only request code 15, and only with RESULT_OK and data. The returned address becomes
   * receiverAddress, so a later location fix no longer replaces it.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtils.e("LookForExpressActivity  OnActivityResult");
    switch (requestCode) {
      case 15:
        if (resultCode == RESULT_OK && data != null) {
          receiverAddress = data.getParcelableExtra("order_address");
          LogUtils.e(receiverAddress.toString());
          placeHomeServiceOrder.receiver_telephone = receiverAddress.phone;
          placeHomeServiceOrder.receiver_realname = receiverAddress.name;
          placeHomeServiceOrder.receiver_address = receiverAddress.addr;
          placeHomeServiceOrder.receiver_lng = receiverAddress.lng;
          placeHomeServiceOrder.receiver_lat = receiverAddress.lat;
          // A new address reloads the service types for its coordinates, which can reset the
          // preselected type to the new first entry.
          loadHomeService(placeHomeServiceOrder.receiver_lat, placeHomeServiceOrder.receiver_lng);
          oaiv_receiver.fillData(receiverAddress);
          LogUtils.e(receiverAddress.toString());
          setSubmitStatus();
        }
        break;
    }
  }

  /**
   * 语音录制回调
   */
  public EaseVoiceRecorderView.EaseVoiceRecorderCallback easeVoiceRecorderCallback =
      new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
        @Override
        public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
          LogUtils.e("voiceFilePath=" + voiceFilePath);
          LogUtils.e("voiceTimeLength=" + voiceTimeLength);
          placeHomeServiceOrder.voice = voiceFilePath;
          placeHomeServiceOrder.voice_length = voiceTimeLength;
          voice_recorder_view.setPressed(false);
          voice_recorder_view.setOnTouchListener(null);
          // Switches the form to voice mode: text box and record button hidden, playback row
          // shown.
          et_date_time.setVisibility(View.GONE);
          ll_yaoqiu_voice.setVisibility(View.VISIBLE);
          btn_voice_input.setVisibility(View.GONE);
          play_voice_view.setVoicePathAndLength(placeHomeServiceOrder.voice,
              placeHomeServiceOrder.voice_length, (Activity) mContext);
          setSubmitStatus();
          // The text box is emptied so that submitOrder, which re-reads it, sends no item_name
          // along with the voice note.
          et_date_time.setText("");
        }
      };

  @Override protected void onPause() {
    // Playback stops whenever the screen leaves the foreground, and again on destroy.
    play_voice_view.stopVoice();
    super.onPause();
  }

  @Override public void onDestroy() {
    play_voice_view.stopVoice();
    super.onDestroy();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Count-down that matters only when it ends; its ticks do nothing.
   */
  public class SafeCountTimer extends CountDownTimer {

    public SafeCountTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    /**
     * If the button is still held when time runs out, recording is stopped here and the result is
     * delivered as though the recorder had finished it; a zero length is dropped. Example: 61000
     * ms after the press, a recording still running is cut off.
     */
    @Override public void onFinish() {
      //强制停止录音
      if (voice_recorder_view.isRecording()) {
        try {
          int voiceTimeLength = voice_recorder_view.stopRecoding();
          if (voiceTimeLength > 0 && easeVoiceRecorderCallback != null) {
            easeVoiceRecorderCallback.onVoiceRecordComplete(voice_recorder_view.getVoiceFilePath(),
                voiceTimeLength);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    @Override public void onTick(long millisUntilFinished) {

    }
  }

  /**
   * 找家政提交对象
   */
  private class PlaceHomeServiceOrder {
    /**
     * Fields start as empty strings and zeros, and submitOrder and setSubmitStatus treat an empty
     * string or a 0.0 coordinate as not set.
     */
    public String item_name = "";
    public String voice = "";
    public int voice_length = 0;
    public String receiver_address = "";
    public String receiver_realname = "";
    public String receiver_telephone = "";
    public double receiver_lat = 0.0;
    public double receiver_lng = 0.0;
    /**
     * Sent as it stands if no service type list ever loads.
     */
    public int h_id = 1;//找家政的类型
  }

  /**
   * On first use this creates the client with the option built below and this class's listener,
   * then starts it; later calls only restart the existing client.
   */
  private void initLocationService() {
    if (mLocationClient == null) {
      mLocationClient = new LocationClient(mContext);
            /*获取默认配置的LocationClientOption*/
      mLocationClientOption = getDefaultLocationClientOption();

            /*设置LocationClent的Option*/
      mLocationClient.registerLocationListener(mListener2);
      mLocationClient.setLocOption(mLocationClientOption);

      mLocationClient.start();
    } else {
      mLocationClient.start();
    }
  }

  /**
   * Builds the option once and caches it: high-accuracy mode, bd09ll coordinates, a scan span of 0
   * so no repeat interval is set, address, location description and POI list enabled, and GPS on.
   */
  public LocationClientOption getDefaultLocationClientOption() {
    if (mLocationClientOption == null) {
      mLocationClientOption = new LocationClientOption();
      mLocationClientOption.setLocationMode(
          LocationClientOption.LocationMode.Hight_Accuracy);
      /*默认是传回国测局经纬度，可以设置返回其他类型的经纬度*/
      mLocationClientOption.setCoorType("bd09ll");
      /*配置是否需要定位的时候进行扫描，并且是要扫描间隔多少时间进行扫描，建议多久时间，最好是大于1000*/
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

  private BDLocationListener mListener2 = new BDLocationListener() {

    // Null results and results that are not a successful fix are ignored. Otherwise a full Address
    // is built from the fix plus the saved user account and name, and the app-wide position is
    // updated.
    @Override public void onReceiveLocation(BDLocation location) {
      LogUtils.e("OnReceiveLoctaion ");
      if (location == null) {
        return;
      }
      // A result that is not a successful fix carries no usable coordinates, so it is dropped and
      // the previous order fields stay as they are.
      if (!Utils.isLocated(location)) {
        return;
      }
      if (!TextUtils.isEmpty(location.getStreetNumber())) {
                /*如果门牌号商圈信息存在则使用门牌号地址*/
        locationAddress.addr = location.getStreet() + location.getStreetNumber();
      } else {
                /*否则使用街道信息*/
        locationAddress.addr = location.getStreet();
      }
      // City and district are joined with no separator.
      locationAddress.area = location.getCity() + location.getDistrict();
      /*获取用户手机号*/
      String userPhone =
          PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ACCOUNT, "");
      locationAddress.phone = userPhone;
      locationAddress.lat = location.getLatitude();
      locationAddress.lng = location.getLongitude();
      /*获取用户真实姓名*/
      locationAddress.name =
          PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NAME, "");

      locationAddress.region = "0";
      locationAddress.id = "";

      /*开通城市获取*/
      locationAddress.open_city_name = location.getCity();
      // Updated even when a picked address exists; only the order fields below are guarded.
      TGApplication.getInstance().setLatitude(location.getLatitude());
      TGApplication.getInstance().setLongitude(location.getLongitude());
      // Only a fix that arrives before any address is chosen fills the order; an address picked
      // earlier on the address screen is left alone.
      if (receiverAddress == null) {
        receiverAddress = locationAddress;
        placeHomeServiceOrder.receiver_telephone = receiverAddress.phone;
        placeHomeServiceOrder.receiver_realname = receiverAddress.name;
        placeHomeServiceOrder.receiver_address = receiverAddress.addr;
        placeHomeServiceOrder.receiver_lng = receiverAddress.lng;
        placeHomeServiceOrder.receiver_lat = receiverAddress.lat;
        loadHomeService(placeHomeServiceOrder.receiver_lat, placeHomeServiceOrder.receiver_lng);
        oaiv_receiver.fillData(receiverAddress);
      }
      // Stopping after a successful fix means one start fills the order at most once, while a
      // failed result returns early and leaves the client running.
      mLocationClient.stop();
    }
  };
}
