/*
 * Lets the user choose a detailed address on a map and returns it to the calling activity as a
 * result. The incoming address arrives as an intent extra, fills the input and centres the map.
 * Each edit of the input runs a POI search limited to the address's city; the filtered results
 * feed the auto-complete drop-down, and picking one updates the address and moves the marker. A
 * one-shot location fix fills a separate address for the current-position row, which is offered
 * only when the fix is in the same city. Confirming or choosing the current position returns
 * RESULT_OK with the address; the back key or title arrow returns RESULT_CANCELED.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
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
import com.ixvario.adapter.SuggestAddressAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.Address;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.AutoCompleteTextViewWithClearButton;
import com.ixvario.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddAddressDetailActivity extends BaseActivity implements OnGetPoiSearchResultListener {
    public static final String TAG = "AddAddressDetailActivity";
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.baidu_mapview)
    public MapView baidu_mapview;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;


    private Context mContext;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    private BitmapDescriptor bdA;
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;
    /**
     * Address being edited and later returned. The suggestion click, the location callback and
     * search results all dereference it, so these paths rely on the caller passing it.
     */
    private Address mAddress;
    private Bundle mBundle;
    private String mStrAddress;
    @ViewInject(R.id.ll_current_position)
    private LinearLayout ll_current_position;
    @ViewInject(R.id.tv_current_position)
    private TextView tv_current_position;
    public PoiSearch mPoiSearch = null;
    @ViewInject(R.id.et_address_input)
    private AutoCompleteTextViewWithClearButton et_address_input;
    private SuggestAddressAdapter sugAdapter = null;
    public static int REQUEST_ADDRESS_DETAIL = 211;
    /**
     * Stays true until the first successful search result, so the keyword re-insert at the end of
     * onGetPoiResult runs once.
     */
    private boolean isfirst = true;
    /**
     * Filled by the location callback and copied into mAddress when the current-position row is
     * tapped.
     */
    private Address locationAddress = new Address();
    private String mLocaleCity = "";
    /**
     * Shared with sugAdapter: search results are written here, and the drop-down position passed
     * to onItemClick indexes this list directly.
     */
    List<PoiInfo> suggestionInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address_detail);
        ViewUtils.inject(this);
        // getExtras() returns null when the launching intent carries no extras, and the next line
        // would then throw, so callers must pass the address bundle.
        mBundle = getIntent().getExtras();
        mAddress = mBundle.getParcelable("EDIT_ADDRESS_DETAIL");
        // Set before initView, which hands it to the location client and the suggestion adapter.
        mContext = this;
        initView();
    }

    @Override
    public void onBackPressed() {
        // Routes back through the title arrow so both ways out leave with RESULT_CANCELED.
        iv_title_left.callOnClick();
    }

    @OnClick({R.id.iv_title_left, R.id.btn_confirm, R.id.ll_current_position})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                setResult(RESULT_CANCELED, null);
                finish();
                break;
            case R.id.btn_confirm:
                // Confirm returns only when the input holds non-blank text. The returned address
                // is whatever mAddress holds, either the incoming one or the last picked
                // suggestion; typed text is never copied into it.
                if (!TextUtils.isEmpty(et_address_input.getText().toString().trim())) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("ADDRESS_DETAIL", mAddress);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.ll_current_position:
                //选择当前位置
                mAddress.addr = locationAddress.addr;
                mAddress.lat = locationAddress.lat;
                mAddress.lng = locationAddress.lng;
                mAddress.open_city_name = locationAddress.open_city_name;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("ADDRESS_DETAIL", mAddress);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void initView() {
        tv_title_center.setText("填写详细地址");
        LogUtils.e(TAG + mStrAddress);

        baidu_mapview.showScaleControl(true);
        baidu_mapview.showZoomControls(false);
        // Hides the map view's second child when it is an ImageView or ZoomControls; any other
        // child at that index is left as is.
        View child = baidu_mapview.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            //设置图片不可见
            child.setVisibility(View.INVISIBLE);
        }
        // Location starts before the map is fetched; its callback touches only location fields and
        // the current-position row, not the map.
        initLocationService();
        mBaiduMap = baidu_mapview.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);

        if (mAddress != null && !TextUtils.isEmpty(mAddress.addr)) {
            // Only the text before the first '|' is shown, e.g. "Elm St 5|Gate B" gives "Elm St
            // 5"; with no '|' the whole string is kept, since split always yields at least one
            // element.
            final String[] mStrs = this.mAddress.addr.split("\\|");
            String mStr = "";
            if (mStrs != null && mStrs.length > 1) {
                mStr = mStrs[0];
            } else {
                mStr = mStrs[0];
            }
            // Longitude goes first, matching setPositionOnMap's parameter order.
            setPositionOnMap(this.mAddress.lng, this.mAddress.lat);

            et_address_input.setText(mStr);
        }
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        sugAdapter = new SuggestAddressAdapter(mContext, suggestionInfos);
        et_address_input.setFilters(EditTextUtils.emojiFilters);

        // Suggestions drop down after a single typed character.
        et_address_input.setThreshold(1);
        et_address_input.setAdapter(sugAdapter);
        et_address_input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        et_address_input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes suggestionInfos directly because the adapter was built on
                // that same list.
                PoiInfo info = suggestionInfos.get(i);
                // Setting the text fires afterTextChanged, so a new search runs with the picked
                // name.
                et_address_input.setText("" + info.name);
                mAddress.addr = info.name;
                mAddress.lat = info.location.latitude;
                mAddress.lng = info.location.longitude;
                LogUtils.e("mAddress.lat" + mAddress.lat + "mAddress.lng" + mAddress.lng);
                setPositionOnMap(mAddress.lng, mAddress.lat);
                InputMethodManager m1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m1.isActive();
                m1.hideSoftInputFromWindow(et_address_input.getWindowToken(), 0);
                et_address_input.clearFocus();
            }
        });
        et_address_input.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        et_address_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has focus and holds text.
                if (et_address_input.isClearButtonEnabled()) {
                    et_address_input.setClearVisible(et_address_input.hasFocus() && !TextUtils.isEmpty(et_address_input.getText().toString()));
                }
                try {
                    // Each edit starts an asynchronous search in the address's city with at most
                    // 20 results per page; results arrive in onGetPoiResult.
                    mPoiSearch.searchInCity((new PoiCitySearchOption())
                            .city(mAddress.open_city_name)
                            .keyword(et_address_input.getText().toString())
                            .pageCapacity(20));
                } catch (IllegalStateException e) {
                    // Exceptions the search throws are only logged, and the suggestion list keeps
                    // its previous contents.
                    LogUtils.e("IllegalState Exception " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    LogUtils.e("IllegalArgumentException Exception " + e.getMessage());
                }
            }
        });
    }

    /**
     * Takes longitude before latitude and swaps them for LatLng, whose constructor expects
     * latitude first.
     */
    private void setPositionOnMap(double lng, double Lat) {
        LatLng mLatLng = new LatLng(Lat, lng);
        bdA = BitmapDescriptorFactory.fromResource(R.drawable.current_position_icon_big);
        // Animates the camera to the point at zoom level 18.
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(mLatLng).zoom(18).build());
        mBaiduMap.animateMapStatus(u);
        MarkerOptions ooA = new MarkerOptions().position(mLatLng).icon(bdA).zIndex(0)
                .draggable(false);
        ooA.animateType(MarkerOptions.MarkerAnimateType.none);
        // Each call adds a new marker, and earlier markers remain on the map.
        mBaiduMap.addOverlay(ooA);
    }

    /**
     * 初始化定位
     */
    private void initLocationService() {
        // The null guard means the client is created, configured and started only once.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }


    /**
     * Receives location fixes until the client is stopped after the first valid one.
     */
    private BDLocationListener mListener2 = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Any location type other than a GPS, network, offline or cache fix is treated as a
            // failed fix; the callback does nothing, so the current-position row keeps its layout
            // default.
            if (!Utils.isLocated(location)) {
                return;
            } else {
                mLocaleCity = location.getCity();
                tv_current_position.setText(location.getCity() + location.getStreet() + location.getStreetNumber());
                // Parts are joined with no separator, e.g. street "Elm St" and number "5" give
                // "Elm St5"; area joins country, city and district the same way.
                locationAddress.addr = location.getStreet() + location.getStreetNumber();
                locationAddress.area = location.getCountry() + location.getCity() + location.getDistrict();
                locationAddress.lat = location.getLatitude();
                locationAddress.lng = location.getLongitude();
                // Fields a fix cannot supply get empty strings, and region is set to "0".
                locationAddress.name = "";
                locationAddress.phone = "";
                locationAddress.region = "0";
                locationAddress.id = "";
                locationAddress.open_city_name = location.getCity();

                // Also publishes the fix as the application-wide latitude and longitude.
                TGApplication.getInstance().setLatitude(location.getLatitude());
                TGApplication.getInstance().setLongitude(location.getLongitude());

                // The row is shown only when the located city string exactly equals the edited
                // address's city.
                if (mAddress.open_city_name.equals(mLocaleCity)) {
                    //城市一致的话显示选择当前地址
                    ll_current_position.setVisibility(View.VISIBLE);
                    ll_current_position.setClickable(true);
                } else {
                    ll_current_position.setVisibility(View.GONE);
                    ll_current_position.setClickable(false);
                }
                // Stopping after the first valid fix makes this a one-shot lookup.
                mLocationClient.stop();

                LogUtils.e(TAG + locationAddress.toString());
                // Closes any loading dialog that ToastUtils has open.
                ToastUtils.cancelLoadingDialog();
            }
        }
    };

    /**
     * Creates the options lazily on the first call and returns the same object afterwards; it asks
     * for high-accuracy fixes in bd09ll coordinates with address, description and POI data and GPS
     * enabled.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption
                    .setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mLocationClientOption.setCoorType("bd09ll");
            mLocationClientOption.setScanSpan(0);
            mLocationClientOption.setIsNeedAddress(true);
            mLocationClientOption.setIsNeedLocationDescribe(true);
            mLocationClientOption.setNeedDeviceDirect(false);
            mLocationClientOption.setLocationNotify(false); // 是否当gps有效时按照1S1次频率输出GPS结果
            mLocationClientOption.setIgnoreKillProcess(true); // stop时不杀死定位SDK进程
            mLocationClientOption.setIsNeedLocationDescribe(true); // 是否需要位置描述
            mLocationClientOption.setIsNeedLocationPoiList(true); // 是否需要POI
            mLocationClientOption.SetIgnoreCacheException(false); // 定位SDK是否收集错误日志反馈
            mLocationClientOption.setOpenGps(true); // 打开GPS设备
            mLocationClientOption.setProdName("shaohuo"); // 产品名称
        }
        return mLocationClientOption;
    }

    @Override
    public void onDestroy() {
        // Releases the map view, the last marker bitmap and the location client before the
        // superclass teardown; unregistering the listener keeps a late fix from reaching a
        // destroyed activity.
        if (baidu_mapview != null) {
            baidu_mapview.onDestroy();
        }
        if (bdA != null) {
            bdA.recycle();
        }
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mListener2);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The map view follows the activity's pause and resume.
        baidu_mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        baidu_mapview.onResume();
        super.onResume();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        LogUtils.e("onGetPoiResult");

        if (poiResult.error.equals(SearchResult.ERRORNO.NO_ERROR)) {
            if (poiResult.isHasAddrInfo()) {
                LogUtils.e("-->hasAddressInfo");
            }
            if (poiResult.getAllPoi() != null) {
                LogUtils.e("--->" + poiResult.getAllPoi().size());
                if (suggestionInfos != null && suggestionInfos.size() > 0) {
                    suggestionInfos.clear();
                }
                for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                    PoiInfo mInfo = poiResult.getAllPoi().get(i);

                    LogUtils.e("--->" + mInfo.address + ",city=" + mInfo.city + ",name=" + mInfo.name + "uid=" + mInfo.uid + "type=" + mInfo.type + "postCode=" + mInfo.postCode);
                    //只保留当前城市的公交站、地铁站和普通地点
                    if (mInfo.type == PoiInfo.POITYPE.BUS_STATION
                            || mInfo.type == PoiInfo.POITYPE.POINT
                            || mInfo.type == PoiInfo.POITYPE.SUBWAY_STATION) {
                        // City names must match exactly, so a POI of a kept type in another city
                        // is dropped.
                        if (mInfo.city.equals(mAddress.open_city_name)) {
                            suggestionInfos.add(mInfo);

                        }
                    }
                }
                // The adapter receives the same list again and redraws it; an empty filtered list
                // prompts the user to search again with another road or community name.
                sugAdapter.setmList(suggestionInfos);
                sugAdapter.notifyDataSetChanged();
                if (suggestionInfos.size() == 0) {
                    ToastUtils.showTextToast(mContext, "请更换道路或小区名重新搜索");
                }
            } else {
                LogUtils.e("onGetPoiResult  poiResult getAllAddr Error");
            }
            // Runs only on the first successful result: clearing and re-appending the keyword
            // fires afterTextChanged for each change, so the keyword is searched again, and append
            // leaves the cursor at the end.
            if (isfirst) {
                isfirst = false;
                String keyWord = et_address_input.getText().toString();
                et_address_input.setText("");
                et_address_input.append(keyWord);
            }
        } else {
            LogUtils.e("onGetPoiResult Error");
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {


    }


}
