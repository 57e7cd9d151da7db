/*
 * Lets the user start a buy order by locating the device once, showing that spot on a Baidu map
 * and taking the goods either as a press-and-hold voice recording or through keyboard entry. A
 * one-shot Baidu location fix fills mPlaceBuyOrder's receiver fields, and an address picked in
 * PlaceOrderAddressDetailActivity can overwrite them; whichever arrives last wins. Both the voice
 * path and the keyboard path hand the same bean to PlaceBuyOrderActivity as a parcelable under
 * "PlaceBuyOrder". The @ViewInject fields stay null until ViewUtils.inject runs in setContentView.
 * The map view's lifecycle is forwarded from onResume, onPause and onDestroyView.
 */
package com.ixvario.ui.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.base.BaseFragment;
import com.ixvario.bean.Address;
import com.ixvario.bean.PlaceBuyOrderBean;
import com.ixvario.mapapi.overlayutil.OverlayManager;
import com.ixvario.ui.activity.order.PlaceBuyOrderActivity;
import com.ixvario.ui.activity.order.PlaceOrderAddressDetailActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.widget.EaseVoiceRecorderView;
import com.ixvario.widget.OrderAddressItemView;
import com.ixvario.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PlaceBuyOrderFragment extends BaseFragment {

    /**
     * Press-and-hold area for voice input; its touch listener is installed in initViewItems.
     */
    @ViewInject(R.id.ll_voice_input_goods)
    public LinearLayout mLlytVoiceInputGoods;
    @ViewInject(R.id.tv_released)
    private TextView tv_released;
    /**
     * Shown while the finger is down, and tv_released is shown after release; the two are always
     * toggled in opposite directions.
     */
    @ViewInject(R.id.tv_recording)
    private TextView tv_recording;
    @ViewInject(R.id.tv_receiver_address)
    public TextView tv_receiver_address;
    @ViewInject(R.id.baidu_mapview)
    public TextureMapView baidu_mapview;
    @ViewInject(R.id.btn_my_location)
    public Button mBtnMyLocation;
    @ViewInject(R.id.voice_recorder_view)
    private EaseVoiceRecorderView voiceRecorderView;
    @ViewInject(R.id.iv_keyboard_input_goods)
    public ImageView mIvKeyInputGoods;
    /**
     * Carried to PlaceBuyOrderActivity. The receiver fields come from the location callback or the
     * address picker, and the voice fields come from the recorder callback or are cleared on the
     * keyboard path.
     */
    private PlaceBuyOrderBean mPlaceBuyOrder = new PlaceBuyOrderBean();
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;
    private String mStrDefaultCity = "";
    private boolean cb_agree_ischecked = true;
    private OverlayManager mOverLayManager;
    /**
     * A single object that is refilled on every accepted fix rather than replaced.
     */
    private Address locationAddress = new Address();
    /**
     * Null until a fix or a picker result arrives; it is passed to the picker as "ORDER_ADDRESS",
     * so the picker may receive null.
     */
    private Address receiverAddress;
    private String mLocaleCity = "";
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    private BitmapDescriptor mbdReceiver;
    /**
     * Created in initBaiduMapOverLay and recycled in onDestroy; mbdMyLocation is the icon for the
     * marker drawn by setPositionOnMap.
     */
    private BitmapDescriptor mbdMyLocation;
    /**
     * A new timer is created on every press, replacing the one from the previous press.
     */
    private SafeCountTimer safeCountTimer;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

    @Override
    public void initView(View view) {
        // initBaiduMap runs first because it creates mBaiduMap and the marker icons that
        // setPositionOnMap uses later.
        initBaiduMap();
        initViewItems();
    }
    //长按说话
    private void initViewItems() {
        try {
            // On press the device vibrates for 100 ms, the labels swap and a 61-second timer
            // starts whose onFinish stops the recording if it is still running. For example,
            // holding for 70 s makes the timer stop and deliver the recording at 61 s.
            mLlytVoiceInputGoods.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            tv_recording.setVisibility(View.VISIBLE);
                            tv_released.setVisibility(View.GONE);
                            // 61 * 1000 = 61000 ms, ticking every 1000 ms; the ticks do nothing,
                            // so only the finish matters.
                            safeCountTimer = new SafeCountTimer(61 * 1000, 1000);
                            safeCountTimer.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            tv_recording.setVisibility(View.GONE);
                            tv_released.setVisibility(View.VISIBLE);
                            safeCountTimer.cancel();
                            // If the recording has already stopped, for example because the timer
                            // finished it, the release is not forwarded to the recorder and the
                            // gesture is not consumed.
                            if (!voiceRecorderView.isRecording()) {
                                return false;
                            }
                            break;
                    }
                    // Down, move and other actions reach this call, and the recorder's return
                    // value decides whether this view consumes the event.
                    return voiceRecorderView.onPressToSpeakBtnTouch(v, ev, easeVoiceRecorderCallback);
                }
            });
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starting the client only requests a fix; the result arrives later in mListener2.
        initLocationService();
    }
	
	/**
	 * Clears the chosen receiver and installs the press-to-speak touch listener again.
	 */
	private void resetData() {
		mPlaceBuyOrder.receiver_address = "";
		receiverAddress = null;
		initViewItems();
	}

    @Override
    public View setContentView(LayoutInflater inflater) {
        // Inflated with no parent; inject fills the @ViewInject fields and binds the @OnClick
        // handler below.
        View fragmentView = inflater.inflate(R.layout.fragment_place_buy_order, null);
        ViewUtils.inject(this, fragmentView);
        return fragmentView;
    }

    @OnClick({R.id.btn_my_location,R.id.iv_keyboard_input_goods, R.id.tv_receiver_address})
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the address picker with the current receiver and request code
            // REQ_ORDER_RECEIVER; the result is handled in onActivityResult.
            case R.id.tv_receiver_address:
                Intent intent = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
                Bundle sendbundle = new Bundle();
                sendbundle.putParcelable("ORDER_ADDRESS", receiverAddress);
                sendbundle.putInt("ADDRESS_TYPE", OrderAddressItemView.REQ_ORDER_RECEIVER);
                intent.putExtras(sendbundle);
                startActivityForResult(intent, OrderAddressItemView.REQ_ORDER_RECEIVER);
                break;
            case R.id.btn_my_location:
                // Redraws the marker at the coordinates last stored in TGApplication.
                setPositionOnMap();
                break;
            case R.id.iv_keyboard_input_goods:
                // The keyboard path clears the voice and item name so PlaceBuyOrderActivity
                // receives the bean without a recording, while the receiver fields stay as they
                // are.
                mPlaceBuyOrder.voice = "";
                mPlaceBuyOrder.voice_duration = 0;
                mPlaceBuyOrder.item_name = "";
                Intent intentBuy = new Intent(mContext, PlaceBuyOrderActivity.class);;
                // Gives the extras a class loader that can rebuild PlaceBuyOrderBean from the
                // parcel.
                intentBuy.setExtrasClassLoader(PlaceBuyOrderBean.class.getClassLoader());
                Bundle bundleBuy = new Bundle();
                bundleBuy.putParcelable("PlaceBuyOrder", mPlaceBuyOrder);
                intentBuy.putExtras(bundleBuy);
                startActivity(intentBuy);
                break;
        }
    }

    //语音完成的回调函数
    public EaseVoiceRecorderView.EaseVoiceRecorderCallback easeVoiceRecorderCallback = new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
        @Override
        public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
            // Reached either from the recorder on release or from SafeCountTimer.onFinish. It
            // stores the file path and duration in the bean, resets voiceRecorderView's pressed
            // state and clears its touch listener, then opens PlaceBuyOrderActivity.
            LogUtils.e("voiceFilePath=" + voiceFilePath);
            LogUtils.e("voiceTimeLength=" + voiceTimeLength);
            mPlaceBuyOrder.voice = voiceFilePath;
            mPlaceBuyOrder.voice_duration = voiceTimeLength;
            voiceRecorderView.setPressed(false);
            voiceRecorderView.setOnTouchListener(null);
            Intent intent = new Intent(mContext, PlaceBuyOrderActivity.class);;
            intent.setExtrasClassLoader(PlaceBuyOrderBean.class.getClassLoader());
            Bundle bundle = new Bundle();
            bundle.putParcelable("PlaceBuyOrder", mPlaceBuyOrder);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * 初始化百度地图
     */
    private void initBaiduMap() {
        //显示比例尺
        baidu_mapview.showScaleControl(true);
        //不显示缩放比例尺控件
        baidu_mapview.showZoomControls(false);
        //获取子view（主要是ImageView和ZoomControl）
        View child = baidu_mapview.getChildAt(1);
        // Only the child at index 1 is hidden, and only when it is an ImageView or ZoomControls; a
        // child of any other type stays visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            //隐藏地图水印
            child.setVisibility(View.INVISIBLE);
        }
        //百度地图图层控制器
        mBaiduMap = baidu_mapview.getMap();
        //百度地图UI控制器
        mUiSettings = mBaiduMap.getUiSettings();
        //true:允许设置俯视 false:禁用设置俯视
        mUiSettings.setOverlookingGesturesEnabled(false);
        //true:允许指南针 false:禁用指南针
        mUiSettings.setCompassEnabled(false);
        //true:允许旋转 false:禁用旋转
        mUiSettings.setRotateGesturesEnabled(false);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //监听地图被触摸的回调
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP: {
                        break;
                    }
                }
            }
        });
        // The icons are loaded after the map is set up; setPositionOnMap needs mbdMyLocation to be
        // loaded first.
        initBaiduMapOverLay();
    }

    /**
     * 在地图上标注当前位置
     */
    private void setPositionOnMap() {
        // The previous overlay is removed before a new one is built, so this manager keeps at most
        // one marker on the map.
        if (mOverLayManager != null) {
            mOverLayManager.removeFromMap();
        }
        mOverLayManager = new OverlayManager(mBaiduMap) {
            @Override
            public List<OverlayOptions> getOverlayOptions() {
                List<OverlayOptions> overlayOptions = new ArrayList<>();
                if (overlayOptions.size() > 0) {
                    overlayOptions.clear();
                }
                // Despite the variable name, the marker uses the device coordinates stored in
                // TGApplication by mListener2, not the picked receiver address, so it stays put
                // after an address is chosen.
                LatLng latlngReceiver = new LatLng(TGApplication.getInstance().getLatitude(), TGApplication.getInstance().getLongitude());
                OverlayOptions overlayOptionsReceiver = new MarkerOptions()
                        .position(latlngReceiver)
                        .icon(mbdMyLocation)
                        .zIndex(10)
                        .draggable(false);
                overlayOptions.add(overlayOptionsReceiver);

                return overlayOptions;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };
        // Adds the single marker, then asks the manager to zoom the camera to the span of its
        // overlays.
        mOverLayManager.addToMap();
        mOverLayManager.zoomToSpan();
    }

    /**
     * 初始化百度地图标注
     */
    private void initBaiduMapOverLay() {
        //设置收货地址标志
        mbdReceiver = BitmapDescriptorFactory.fromResource(R.drawable.receiver_position_marker);
        //设置当前位置标志
        mbdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.my_location_marker);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("PlaceBuyOrderFragment  OnActivityResult");
        // Only an OK result from the receiver picker is handled; a cancel leaves the receiver
        // unchanged.
        if (requestCode == OrderAddressItemView.REQ_ORDER_RECEIVER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Without data the previous receiverAddress is kept and copied into the bean
                // again.
                receiverAddress = (Address) data.getParcelableExtra("order_address");
            }
            mPlaceBuyOrder.receiver_address = receiverAddress.addr;
            mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
            mPlaceBuyOrder.receiver_realname = receiverAddress.name;
            mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
            mPlaceBuyOrder.receiver_lat = receiverAddress.lat;
            if (!TextUtils.isEmpty(mPlaceBuyOrder.receiver_address)) {
                // Every '|' is removed from the displayed text only, and the bean keeps the raw
                // value; for example "A|B" is shown as "AB".
                String receiverAddressText = mPlaceBuyOrder.receiver_address.replaceAll("\\|", "");
                tv_receiver_address.setText(receiverAddressText);
            } else {
                // When the picked address is empty, the label falls back to the located street
                // address.
                tv_receiver_address.setText(locationAddress.addr);
            }
            setPositionOnMap();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        //回收bitmap描述对象的内存
        if (mbdReceiver != null) {
            // Releases the bitmaps behind the descriptors before the fragment is destroyed.
            mbdReceiver.recycle();
        }
        if (mbdMyLocation != null) {
            mbdMyLocation.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The map is hidden and paused together with the fragment; onResume shows and resumes it,
        // and onDestroyView destroys it.
        baidu_mapview.setVisibility(View.GONE);
        baidu_mapview.onPause();
        super.onPause();
    }

    /**
     * 百度定位回调函数，在LocationClient.start()之后自动执行
     */
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix, or one that Utils.isLocated rejects, returns early without filling
            // anything and without stopping the client.
            if (bdLocation == null) {
                return;
            } else if (!Utils.isLocated(bdLocation)) {
                return;
            }
            mLocaleCity = bdLocation.getCity();
            if (!TextUtils.isEmpty(bdLocation.getStreetNumber())) {
                // The street and the number are joined with no separator, for example "Main St"
                // and "12" become "Main St12".
                locationAddress.addr = bdLocation.getStreet() + bdLocation.getStreetNumber();
            } else {
                locationAddress.addr = bdLocation.getStreet();
            }
            locationAddress.area = bdLocation.getCity() + bdLocation.getDistrict();
            // The phone is prefilled with the saved account only when MainActivity reports a
            // login; the cast requires the host activity to be a MainActivity.
            if (((MainActivity) mActivity).mIsLogin) {
                String account = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ACCOUNT, "");
                locationAddress.phone = account;
            } else {
                locationAddress.phone = "";
            }
            locationAddress.lat = bdLocation.getLatitude();
            locationAddress.lng = bdLocation.getLongitude();
            locationAddress.name = "";
            locationAddress.region = "0";
            locationAddress.id = "";
            locationAddress.open_city_name = bdLocation.getCity();
            // Stores the fix app-wide, because setPositionOnMap reads its coordinates from there.
            TGApplication.getInstance().setLatitude(bdLocation.getLatitude());
            TGApplication.getInstance().setLongitude(bdLocation.getLongitude());
            // Points receiverAddress at the same object as locationAddress, so later fixes change
            // it too and any address picked earlier is replaced.
            receiverAddress = locationAddress;
            tv_receiver_address.setText(locationAddress.addr);
            mPlaceBuyOrder.receiver_address = receiverAddress.addr;
            mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
            mPlaceBuyOrder.receiver_realname = receiverAddress.name;
            mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
            mPlaceBuyOrder.receiver_lat = receiverAddress.lat;
            setPositionOnMap();
            // Stopped after the first accepted fix; the next call to initLocationService starts it
            // again.
            mLocationClient.stop();
        }
    };

    /**
     * 初始化LocationClient，注册监听类，设置定位参数，开启定位
     */
    private void initLocationService() {
        // The client is created and configured only once; later calls just restart it with the
        // same listener and options.
        if (mLocationClient == null) {
            //定位服务的客户端。宿主程序在客户端声明此类，并调用
            mLocationClient = new LocationClient(mContext);
            // 位置获取的相关参数
            mLocationClientOption = getDefaultLocationClientOption();
            //注册监听函数
            mLocationClient.registerLocationListener(mListener2);
            //设置此客户端的相关参数
            mLocationClient.setLocOption(mLocationClientOption);
            //启动线程定位
            mLocationClient.start();
        } else {
            mLocationClient.start();
        }
    }

    /**
     * 定位的默认配置类
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Options are built once and cached in the field, so every later call returns the same
        // object.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            //低电耗 LocationMode.Battery_Saving,只会使用网络定位 定位时间长且不准确，
            //设备定位LocationMode.Device_Sensors,只会使用gps定位,有时定位不准确,不推荐
            //高精度LocationMode.Hight_Accuracy,网络和gps定位
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //可选，设置定位模式，默认高精度/LocationMode.Hight_Accuracy：高精度
            //LocationMode. Battery_Saving：低功耗 LocationMode. Device_Sensors：仅使用设备
            mLocationClientOption.setCoorType("bd09ll");
            //可选，设置定位结果返回坐标系类型为bd09ll，百度经纬度
            mLocationClientOption.setScanSpan(0);
            //为0时只执行一次，不等于0时，表示定位时间差的时间，改变是手机自己进行定位
            mLocationClientOption.setIsNeedAddress(true);
            //可选，设置是否需要地址信息，默认为无地址
            mLocationClientOption.setIsNeedLocationDescribe(true);
            //可选，设置是否需要位置语义化结果，可以在BDLocation里得到语义化描述，比如“在天安门附近”，默认为不需要
            mLocationClientOption.setNeedDeviceDirect(false);
            //可选，设置是否需要设备方向结果
            mLocationClientOption.setLocationNotify(false);
            //可选，默认false，设置是否当gps有效时按照1s/1次频率输出GPS结果
            mLocationClientOption.setIgnoreKillProcess(true);
            //可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
            mLocationClientOption.setIsNeedLocationDescribe(true);
            //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
            mLocationClientOption.setIsNeedLocationPoiList(true);
            //可选，默认false，设置是否需要Poi结果，可以在BDLocation.getPoiList里得到
            mLocationClientOption.SetIgnoreCacheException(false);
            //可选，默认false，设置是否收集CRASH信息，默认收集
            mLocationClientOption.setOpenGps(true);
            mLocationClientOption.setProdName("shaohuo");
            //设置定位进程名，后台定位服务保持常驻同名所指定的进程
        }
        return mLocationClientOption;
    }

    @Override
    public void onDestroyView() {
        baidu_mapview.setVisibility(View.GONE);
        baidu_mapview.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        baidu_mapview.setVisibility(View.VISIBLE);
        baidu_mapview.onResume();
        super.onResume();
    }
	
	/**
	 * Caps a recording at the timer's length: when the timer finishes it stops the recording
	 * itself instead of waiting for release.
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
            // Does nothing if the recording already ended, for example after an earlier release.
            if (voiceRecorderView.isRecording()) {
                try {
                    int length = voiceRecorderView.stopRecoding();
                    // A length of zero or less counts as no usable recording, so the callback is
                    // skipped and PlaceBuyOrderActivity is not opened.
                    if (length > 0) {
                        if (easeVoiceRecorderCallback != null) {
                            easeVoiceRecorderCallback.onVoiceRecordComplete(voiceRecorderView.getVoiceFilePath(), length);
                        }
                    }
                } catch (Exception ex) {
                    // An exception while stopping is printed and swallowed, so the user stays on
                    // this screen with no recording delivered.
                    ex.printStackTrace();
                }
            }
        }
    }
}
