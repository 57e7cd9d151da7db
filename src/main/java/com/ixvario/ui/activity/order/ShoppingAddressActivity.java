/*
 * Lets the user pick an order address on a Baidu map, either by typing a place into a suggestion
 * box or by dragging the map, and returns it to the caller as an Address parcel. onCreate reads
 * the incoming address and its type. initView wires up the POI search, geocoder, map listeners and
 * text watcher, then either shows the stored address or geocodes the saved default city.
 * initLocationService then requests a device location that places a my-location marker. Typing
 * runs a city POI search that fills the suggestions, and a map drag settles into new coordinates
 * that are reverse geocoded into the box. Confirm merges the text fields into mAddress and
 * finishes with RESULT_OK.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.adapter.HistoryAddressAdapter;
import com.ixvario.adapter.SuggestAddressAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.Address;
import com.ixvario.bean.OpenCityModel;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.AutoCompleteTextViewWithClearButton;
import com.ixvario.view.ClearEditText;
import com.ixvario.widget.OrderAddressItemView;
import com.ixvario.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own PoiSearch and GeoCoder. The onGet callbacks below therefore
 * receive results for requests issued from the text watcher, initView and the map status listener.
 */
public class ShoppingAddressActivity extends BaseActivity implements
        OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {

    public static final String TAG = "ShoppingAddressActivity";
    /**
     * Created once in initLocationService. It is stopped by the listener after the first usable
     * fix, and again in onDestroy.
     */
    private LocationClient mLocationClient;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    private LocationClientOption mLocationClientOption;
    /**
     * Holds the launching intent's extras. onCreate reads from it directly, so the activity must
     * be started with extras that carry ADDRESS_TYPE and, optionally, ORDER_ADDRESS.
     */
    private Bundle mBundle;
    /**
     * The address being edited and returned. A lat or lng of 0 means no point is chosen: every
     * text change zeroes them, while a suggestion pick or a settled map drag sets them.
     */
    private Address mAddress;
    private Context mContext;
    /**
     * Created lazily by setPositionOnMap on the first placement for the matching address type, and
     * only moved afterwards.
     */
    private Marker mReceiverMarker;
    private Marker mSenderMarker;

    private HistoryAddressAdapter mHistoryAddressAdapter;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    private BitmapDescriptor mbdReceiver;
    private BitmapDescriptor mbdSender;
    private BitmapDescriptor mbdMyLocation;
    /**
     * The street text and house number last accepted. Startup splits them out of mAddress.addr,
     * and confirm compares the fields against them to detect edits.
     */
    private String strAddr;
    private String strNum;
    @ViewInject(R.id.baidu_mapview)
    public MapView baidu_mapview;

    @ViewInject(R.id.ll_address)
    private LinearLayout ll_address;

    @ViewInject(R.id.et_address_input)
    public AutoCompleteTextViewWithClearButton et_address_input;

    @ViewInject(R.id.et_address_number)
    private ClearEditText et_address_number;
    /**
     * Filled from the device fix. Here its coordinates only place the my-location marker and are
     * logged.
     */
    private Address locationAddress = new Address();
    public PoiSearch mPoiSearch = null;
    public GeoCoder mGeoCoderSearch = null;
    private Marker mMyLocationMarker;
    private SuggestAddressAdapter sugAdapter = null;
    /**
     * Stays true until the first successful POI result, which re-enters the box text once.
     */
    private boolean isfirst = true;

    @ViewInject(R.id.tv_mask)
    private TextView tv_mask;
    /**
     * Read from preferences. It is the city geocoded when no address is given, and POI results
     * whose city differs from it are dropped.
     */
    private String mDefaultCity = "";
    private String mDefaultCityId = "";
    /**
     * Empty until a device fix arrives, then set to the fix's city. The text watcher searches
     * within this city.
     */
    private String mLocaleCity = "";
    private ArrayList<Address> mHistoryAddressList = new ArrayList<Address>();
    private OpenCityModel mSelectedCity = new OpenCityModel();
    /**
     * Backs sugAdapter. onGetPoiResult rewrites it in place and the item click listener indexes
     * into it by position, so its order must match the adapter rows.
     */
    List<PoiInfo> suggestionInfos = new ArrayList<PoiInfo>();
    /**
     * Chooses which marker and icon setPositionOnMap and the map listener use. A missing
     * ADDRESS_TYPE key yields 0 from Bundle.getInt.
     */
    private int mIntAddressType = OrderAddressItemView.REQ_ORDER_SEND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_address);
        // Injection must run before initView, because initView dereferences the injected views.
        ViewUtils.inject(this);
        mBundle = getIntent().getExtras();
        mAddress = mBundle.getParcelable("ORDER_ADDRESS");
        if (mAddress == null) {
            mAddress = new Address();
        }
        mIntAddressType = mBundle.getInt("ADDRESS_TYPE");
        mContext = this;
        // initView creates mBaiduMap and the icons before the location service starts, and the
        // location listener needs both to draw its marker.
        initView();
        initLocationService();
    }

    @Override
    public void onBackPressed() {
        // Routes back through the title button, which finishes without calling setResult, so the
        // caller receives the default RESULT_CANCELED.
        iv_title_left.callOnClick();
    }

    /**
     * tv_mask and btn_loc_self are registered but fall through to the default case, so clicking
     * them does nothing here.
     */
    @OnClick({R.id.iv_title_left, R.id.tv_mask, R.id.btn_confirm,
            R.id.btn_loc_self})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.btn_confirm:
                LogUtils.e(mAddress.toString());
                String strNumTmp = et_address_number.getText().toString()
                        .trim();
                // An edited house number clears mAddress.id, and edited street text does the same
                // below. For example, strNum "" with the field now "3F" clears id and stores "3F".
                if (!strNum.equals(strNumTmp)) {
                    mAddress.id = "";
                    strNum = strNumTmp;
                }

                String strAddrTmp = et_address_input.getText().toString()
                        .trim();
                if (!strAddr.equals(strAddrTmp)) {
                    mAddress.id = "";
                    strAddr = strAddrTmp;
                }
                // Street and number are joined with a pipe, so "Main Rd" and "12" become "Main
                // Rd|12", and an empty number gives "Main Rd|". A zero coordinate, which remains
                // after any typing until a suggestion is picked or the map settles, blocks
                // confirming with a toast.
                if (!TextUtils.isEmpty(strAddr)) {
                    mAddress.addr = strAddr + "|" + strNum;
                    if (mAddress.lat == 0 || mAddress.lng == 0) {
                        ToastUtils.showTextToast(mContext, "无效的地址,请选择一个地址");
                        return;
                    }
                } else {
                    // Empty street text is still returned, as an empty address with zeroed
                    // coordinates, instead of being rejected.
                    mAddress.addr = "";
                    mAddress.lat = 0;
                    mAddress.lng = 0;
                }

                Intent mIntent = new Intent();
                // This local Bundle shadows the field. The result key is lowercase
                // "order_address", while the input key is "ORDER_ADDRESS".
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("order_address", mAddress);
                mIntent.putExtras(mBundle);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            default:
                break;
        }
    }

    private void initView() {
        // Missing preferences fall back to an empty city name and a city id of "0".
        mDefaultCity = PreferencesUtils.getString(mContext,
                "DefaultCity", "");
        mDefaultCityId = PreferencesUtils.getString(mContext,
                "DefaultCityId", "0");

        // 设定标题
        if (mIntAddressType == OrderAddressItemView.REQ_ORDER_SEND) {
            tv_title_center.setText("购买地");
            tv_title_center.setVisibility(View.VISIBLE);
        }

        // 创建PoiSearch实例
        mPoiSearch = PoiSearch.newInstance();
        // 设置poi检索监听者
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // 初始化搜索模块，注册搜索事件监听
        mGeoCoderSearch = GeoCoder.newInstance();
        mGeoCoderSearch.setOnGetGeoCodeResultListener(this);

        sugAdapter = new SuggestAddressAdapter(mContext, suggestionInfos);
        et_address_input.setThreshold(1);// 设置输入一个字符 提示，默认为2
        et_address_input.setAdapter(sugAdapter);
        // 触摸事件不拦截，交由默认处理
        et_address_input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // 得到焦点时显示遮罩，失去焦点时隐藏键盘和遮罩
        et_address_input
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (view.getId() == R.id.et_address_input) {
                            if (b) {
                                tv_mask.setVisibility(View.VISIBLE);
                            } else {
                                // 此处为失去焦点时的处理内容
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.isActive();
                                imm.hideSoftInputFromWindow(
                                        et_address_input.getWindowToken(),
                                        0); // 强制隐藏键盘
                                tv_mask.setVisibility(View.GONE);

                            }
                        }
                    }
                });


        et_address_input
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Rows map one to one onto suggestionInfos because the adapter was built
                        // on that same list.
                        PoiInfo info = suggestionInfos.get(position);

                        // The first row contributes its address and every later row its name. So
                        // picking row 0 writes info.address into both the box and mAddress.addr.
                        if (position == 0) {
                            // setText fires AddressInputTextWatcher, which zeroes lat and lng and
                            // starts a search. The coordinates are therefore assigned only after
                            // the text is set, below.
                            et_address_input.setText(info.address);
                            mAddress.addr = info.address;
                        } else {
                            et_address_input.setText(info.name + "");
                            mAddress.addr = info.name;
                        }

                        et_address_input.setSelection(et_address_input
                                .getText().toString().length());
                        // A picked place starts a fresh address, so the contact fields and id from
                        // any earlier address are cleared.
                        mAddress.zipcode = info.postCode;
                        mAddress.name = "";
                        mAddress.phone = "";
                        mAddress.id = "";
                        mAddress.lat = info.location.latitude;
                        mAddress.lng = info.location.longitude;
                        // Removing the status listener stops the camera move below from reaching
                        // onMapStatusChangeFinish. That handler would otherwise overwrite the
                        // chosen coordinates and reverse geocode over the picked text. The next
                        // map touch re-arms it.
                        mBaiduMap.setOnMapStatusChangeListener(null);
                        setPositionOnMap(mAddress.lng, mAddress.lat, false);
                        et_address_input.clearFocus();
                    }
                });
        et_address_input.addTextChangedListener(AddressInputTextWatcher);
        // The house number is limited to 20 characters and, like the street box, passes through
        // the emoji filter.
        InputFilter[] filters1 = {EditTextUtils.emojiFilter,
                new InputFilter.LengthFilter(20)};
        et_address_number.setFilters(filters1);
        et_address_input.setFilters(EditTextUtils.emojiFilters);
        baidu_mapview.showScaleControl(true);
        baidu_mapview.showZoomControls(false);
        // Hides the map view's second child when it is an ImageView or ZoomControls.
        View child = baidu_mapview.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mBaiduMap = baidu_mapview.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        // Any touch on the map arms the status listener. Camera moves made before the first touch,
        // or after a suggestion pick, therefore never change the coordinates.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent event) {
                mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);
            }
        });


        // Must run before setPositionOnMap below, because the marker icons are created here.
        initBaiduMapOverLay();
        if (!TextUtils.isEmpty(mAddress.addr)) {

            LogUtils.e("mAddress.addr" + mAddress.addr);
            // The pipe is escaped because split takes a regex. "Main Rd|12" gives street "Main Rd"
            // and number "12". "Main Rd|" splits to just ["Main Rd"], since trailing empty strings
            // are dropped, and takes the else branch with an empty number.
            String[] strsTmp = mAddress.addr.split("\\|");
            if (strsTmp != null && strsTmp.length > 1) {
                strAddr = strsTmp[0];
                strNum = strsTmp[1];
            } else {
                //不包含详细地址
                strAddr = strsTmp[0];
                strNum = "";
            }

            et_address_input.setText(strAddr);
            et_address_number.setText(strNum);

            // The stored coordinates are shown as they are; no geocoding is done for a given
            // address.
            setPositionOnMap(mAddress.lng, mAddress.lat, false);
        } else {
            strAddr = "";
            strNum = "";

            // With no address, the default city name is geocoded with an empty city filter.
            // onGetGeoCodeResult then centres the map and places the marker.
            mGeoCoderSearch.geocode(new GeoCodeOption().city("").address(
                    mDefaultCity.trim()));
        }
    }

    /**
     * These descriptors are recycled in onDestroy.
     */
    private void initBaiduMapOverLay() {
        mbdReceiver = BitmapDescriptorFactory
                .fromResource(R.drawable.receiver_position_marker);
        mbdSender = BitmapDescriptorFactory
                .fromResource(R.drawable.sender_position_marker);
        mbdMyLocation = BitmapDescriptorFactory
                .fromResource(R.drawable.my_location_marker);
    }

    /**
     * Adds a new overlay on every call instead of moving an existing one. The listener stops the
     * client after its first usable fix, and the camera jumps to zoom 18 on that point.
     */
    private void setMyLocationMarker(double dLongitude, double dLatitude) {
        LatLng mLatLng = new LatLng(dLatitude, dLongitude);
        MapStatus mapStatus = new MapStatus.Builder().target(mLatLng).zoom(18)
                .build();
        MarkerOptions markerOptions = new MarkerOptions().position(mLatLng)
                .icon(mbdMyLocation).zIndex(0).draggable(false);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        mBaiduMap.animateMapStatus(mapStatusUpdate);

        markerOptions.animateType(MarkerOptions.MarkerAnimateType.none);
        mMyLocationMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
    }

    /**
     * On the first call for the current type, animates to zoom 18 and adds that type's marker; on
     * later calls it animates and moves the existing marker. Types other than receiver and send
     * change nothing.
     */
    private void setPositionOnMap(double dLongitude, double dLatitude,
                                  boolean isAnim) {
        LatLng mLatLng = new LatLng(dLatitude, dLongitude);

        if (mIntAddressType == OrderAddressItemView.REQ_ORDER_RECEIVER) {// 为收货地址，设置地图位置
            if (mReceiverMarker == null) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(mLatLng)
                                .zoom(18).build());

                mBaiduMap.animateMapStatus(mapStatusUpdate);
                MarkerOptions options = new MarkerOptions().position(mLatLng)
                        .icon(mbdReceiver).zIndex(0).draggable(false);
                options.animateType(MarkerOptions.MarkerAnimateType.none);
                mReceiverMarker = (Marker) mBaiduMap.addOverlay(options);
            } else {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(mLatLng)
                                .zoom(18).build());

                mBaiduMap.animateMapStatus(mapStatusUpdate);
                mReceiverMarker.setPosition(mLatLng);
            }
        } else if (mIntAddressType == OrderAddressItemView.REQ_ORDER_SEND) {// 为发货地址，设置地图位置
            if (mSenderMarker == null) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(mLatLng)
                                .zoom(18).build());

                mBaiduMap.animateMapStatus(mapStatusUpdate);
                MarkerOptions options = new MarkerOptions().position(mLatLng)
                        .icon(mbdSender).zIndex(0).draggable(false);
                options.animateType(MarkerOptions.MarkerAnimateType.none);
                mSenderMarker = (Marker) mBaiduMap.addOverlay(options);
            } else {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(mLatLng)
                                .zoom(18).build());

                mBaiduMap.animateMapStatus(mapStatusUpdate);
                mSenderMarker.setPosition(mLatLng);
            }
        }
    }

    @Override
    public void onDestroy() {

        // Tears down the map view, icons, location client and both search objects before the
        // superclass is destroyed.
        if (baidu_mapview != null) {
            baidu_mapview.onDestroy();
        }
        if (mbdReceiver != null) {
            mbdReceiver.recycle();
        }
        if (mbdSender != null) {
            mbdSender.recycle();
        }
        if (mbdMyLocation != null) {
            mbdMyLocation.recycle();
        }

        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mListener2);
            mLocationClient.stop();
        }
        mGeoCoderSearch.destroy();
        // 释放Poi检索对象
        mPoiSearch.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // MapView must receive the activity's pause and resume so the map can pause and resume its
        // own rendering.
        baidu_mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        baidu_mapview.onResume();
        super.onResume();
    }

    /**
     * Only NO_ERROR results are used. The list is cleared and refilled with bus stations, points
     * and subway stations whose city equals mDefaultCity. For example, 20 results with 3 in
     * another city yield 17 rows, and zero kept rows shows a toast asking for another search term.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        LogUtils.e("onGetPoiResult");
        if (result.error.equals(SearchResult.ERRORNO.NO_ERROR)) {
            if (result.isHasAddrInfo()) {
                LogUtils.e("-->hasAddressInfo");
            }

            if (result.getAllPoi() != null) {
                LogUtils.e("--->" + result.getAllPoi().size());
                if (suggestionInfos != null && suggestionInfos.size() > 0)
                    suggestionInfos.clear();
                for (int i = 0; i < result.getAllPoi().size(); i++) {
                    PoiInfo info = result.getAllPoi().get(i);
                    LogUtils.e("--->" + info.address + ",city="
                            + info.city + ",name=" + info.name
                            + "uid=" + info.uid + "type=" + info.type
                            + "postCode=" + info.postCode);
                    if ((info.type == PoiInfo.POITYPE.BUS_STATION
                            || info.type == PoiInfo.POITYPE.POINT || info.type == PoiInfo.POITYPE.SUBWAY_STATION)
                            && info.city.equals(mDefaultCity)) {
                        suggestionInfos.add(info);
                    }
                }
                sugAdapter.setmList(suggestionInfos);
                sugAdapter.notifyDataSetChanged();
                if (suggestionInfos.size() == 0) {
                    ToastUtils.showTextToast(mContext, "请更换道路或小区名重新搜索");
                }
            } else {
                LogUtils.e("onGetPoiResult  poiResult getAllAddr Error");
            }
            // Clearing and then appending the same text once makes the auto-complete view
            // re-filter against the now-filled adapter. It also fires the text watcher again,
            // which zeroes the coordinates and issues new searches.
            if (isfirst) {
                isfirst = false;
                String tempValue = et_address_input.getText().toString();
                et_address_input.setText("");
                et_address_input.append(tempValue);
            }

        } else {
            LogUtils.e("onGetPoiResult Error");
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {

    }

    /**
     * Runs after every edit, including setText from the item click listener. Only
     * onGetReverseGeoCodeResult detaches it around its own setText.
     */
    private TextWatcher AddressInputTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the box has focus and holds text.
            if (et_address_input.isClearButtonEnabled()) {
                et_address_input.setClearVisible(et_address_input.hasFocus()
                        && !TextUtils.isEmpty(et_address_input.getText()
                        .toString()));
            }
            try {
                // Typed text no longer matches any chosen point, so the coordinates are zeroed;
                // confirm then refuses until a new point is set.
                mAddress.lat = 0;
                mAddress.lng = 0;
                // Requests up to 20 POIs per page within mLocaleCity. Argument or state exceptions
                // from the search are only logged, which leaves the current suggestions unchanged.
                mPoiSearch
                        .searchInCity((new PoiCitySearchOption())
                                .city(mLocaleCity)
                                .keyword(
                                        et_address_input.getText().toString())
                                .pageCapacity(20));
            } catch (IllegalStateException ill) {
                LogUtils.e("IllegalState Exception " + ill.getMessage());
            } catch (IllegalArgumentException ill) {
                LogUtils.e("IllegalArgumentException Exception "
                        + ill.getMessage());
            }

        }
    };
    private BDLocationListener mListener2 = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Failed fixes are skipped, and the client keeps running until a usable fix
            // arrives.
            if (!Utils.isLocated(location)) {
                // 定位失败
                return;
            }

            // Area is country, city and district joined with no separator, and addr is street plus
            // street number joined the same way.
            mLocaleCity = location.getCity();
            locationAddress.addr = location.getStreet()
                    + location.getStreetNumber();
            locationAddress.area = location.getCountry() + location.getCity()
                    + location.getDistrict();
            locationAddress.lat = location.getLatitude();
            locationAddress.lng = location.getLongitude();
            locationAddress.name = "";
            locationAddress.phone = "";
            locationAddress.region = "0";
            locationAddress.id = "";
            locationAddress.open_city_name = location.getCity();
            // The fix is also stored on the application object for use outside this screen.
            TGApplication.getInstance().setLatitude(location.getLatitude());
            TGApplication.getInstance().setLongitude(location.getLongitude());
            setMyLocationMarker(locationAddress.lng, locationAddress.lat);
            mLocationClient.stop();
            LogUtils.e(TAG + locationAddress.toString());
        }
    };

    private void initLocationService() {
        // The null check makes repeated calls do nothing once the client exists.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }

    /**
     * Builds the option once and caches it. initLocationService assigns the same object back to
     * the field. Address details are requested so the listener's getCity, getStreet and
     * getDistrict calls are filled in.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption
                    .setLocationMode(com.baidu.location.LocationClientOption.LocationMode.Hight_Accuracy);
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
     * The answer to initView's default-city geocode. On a null or error result the map stays put
     * and no marker is created.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        setPositionOnMap(result.getLocation().longitude, result.getLocation().latitude, true);
    }

    /**
     * The watcher is detached while the text is replaced, so the coordinates just set by
     * onMapStatusChangeFinish are not zeroed and no POI search starts. It is re-added afterwards.
     * A failed lookup shows a toast and leaves the box as it was.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(ShoppingAddressActivity.this, "抱歉，未能找到结果",
                    Toast.LENGTH_LONG).show();
            return;
        }
        et_address_input
                .removeTextChangedListener(AddressInputTextWatcher);
        et_address_input.setText(result.getAddress());
        et_address_input
                .setSelection(et_address_input.getText().toString()
                        .length());
        et_address_input.clearFocus();
        et_address_input.addTextChangedListener(AddressInputTextWatcher);
    }

    /**
     * Armed by map touches and removed by suggestion picks; only the finish callback does any
     * work.
     */
    private BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // The settled map centre becomes the address. For example, a centre of (39.9, 116.4)
            // sets lat 39.9 and lng 116.4, moves the current type's marker, and sends a reverse
            // geocode whose answer replaces the box text.
            LatLng mlatLng = mapStatus.target;
            double dLatitude = mlatLng.latitude;
            double dLongitude = mlatLng.longitude;
            mAddress.lat = dLatitude;
            mAddress.lng = dLongitude;

            if (mIntAddressType == OrderAddressItemView.REQ_ORDER_RECEIVER) {// 为收货地址，设置地图位置
                // The marker may be missing when the initial geocode failed, so it is only moved
                // when it exists.
                if (mReceiverMarker != null) {
                    mReceiverMarker.setPosition(mlatLng);
                }
            } else if (mIntAddressType == OrderAddressItemView.REQ_ORDER_SEND) {// 为发货地址，设置地图位置
                if (mSenderMarker != null) {
                    mSenderMarker.setPosition(mlatLng);
                }
            }
            mGeoCoderSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(mlatLng));
        }
    };
}
