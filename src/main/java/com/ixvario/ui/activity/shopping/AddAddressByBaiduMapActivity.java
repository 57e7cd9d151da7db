/*
 * Lets the user pick an address on a Baidu map and returns it to the caller as an Address parcel
 * under "ADDRESS_DETAIL". On create it binds the views and starts a one-shot location fix. It then
 * centres the map on the "lat"/"lng" extras, or on the first suggestion for the "city" extra when
 * they are missing. Typing runs a city-scoped POI search, and onGetPoiResult filters the results
 * into suggestionInfos, the list behind the drop-down. Picking an item stores its name and
 * coordinates for the confirm button. The current-position row instead returns the address from
 * the location fix.
 */
package com.ixvario.ui.activity.shopping;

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
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.adapter.SuggestAddressAdapter;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.bean.Address;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.AutoCompleteTextViewWithClearButton;
import com.ixvario.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * POI search results from mPoiSearch come back to this activity through onGetPoiResult, since it
 * registers itself as the listener in initView().
 */
public class AddAddressByBaiduMapActivity extends BaseFragmentActivity implements OnGetPoiSearchResultListener {


    private MapView baidu_mapview;

    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;

    private TextView tv_title_center;

    private AutoCompleteTextViewWithClearButton et_address_input;
    private PoiSearch mPoiSearch = null;

    /**
     * The same list instance is given to the adapter and refilled in place, so drop-down positions
     * in onItemClick index directly into it.
     */
    private List<PoiInfo> suggestionInfos = new ArrayList<PoiInfo>();
    private SuggestAddressAdapter sugAdapter = null;

    private Button btn_confirm;
    private ImageView iv_title_left;

    private TextView tv_current_position;
    private LinearLayout ll_current_position;
    /**
     * City of the last successful fix; it is compared with the "cityName" extra to decide whether
     * the current-position row is offered.
     */
    private String mLocaleCity = "";


    private UiSettings mUiSettings;

    /**
     * Raw string extras from the caller, used only to centre the map when the screen opens.
     */
    private String lat, lng;
    /**
     * Set only when a suggestion is picked, so they stay null until then and the confirm button
     * does nothing.
     */
    private String lats, lngs;
    private BaiduMap mBaiduMap;
    private BitmapDescriptor markerIcon;
    private SuggestionSearch search;

    /**
     * Filled by the location listener; the current-position row copies its fields when tapped.
     */
    private Address locationAddress = new Address();

    /**
     * Name of the last picked suggestion; confirm requires the input text to still equal it, so
     * editing the text after a pick disables confirm until another pick.
     */
    private String addressStr;
    /**
     * Guards the one-time reset of the input text after the first successful POI result.
     */
    private boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_add_address_detail);
        init();
        initView();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the title-bar arrow so both paths return RESULT_CANCELED the same
        // way.
        iv_title_left.callOnClick();
    }


    private void init() {
        baidu_mapview = (MapView) findViewById(R.id.baidu_mapview);
        tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        et_address_input = (AutoCompleteTextViewWithClearButton) findViewById(R.id.et_address_input);
        tv_current_position = (TextView) findViewById(R.id.tv_current_position);
        ll_current_position = (LinearLayout) findViewById(R.id.ll_current_position);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);

        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // --------确定----------
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有在选中过建议地址（有经纬度）时才返回
                if (!TextUtils.isEmpty(et_address_input.getText().toString().trim())
                        && lats != null && lngs != null
                        && et_address_input.getText().toString().equals(addressStr)) {
                    // Example: picking "X" sets addressStr to "X"; if the text is then changed to
                    // "X1", the equality check fails and this branch is skipped.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    Address editAddress = new Address();

                    editAddress.addr = addressStr;
                    // lats and lngs were built by concatenating doubles with "", so parsing them
                    // back gives the picked coordinates.
                    editAddress.lat = Double.parseDouble(lats);
                    editAddress.lng = Double.parseDouble(lngs);

                    bundle.putParcelable("ADDRESS_DETAIL", editAddress);
                    intent.putExtras(bundle);
                    AddAddressByBaiduMapActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // -------当前位置-----------
        ll_current_position.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only addr, lat, lng and open_city_name are copied; area, region and the other
                // fields set by the listener are not passed back.
                Address currentAddress = new Address();
                currentAddress.addr = locationAddress.addr;
                currentAddress.lat = locationAddress.lat;
                currentAddress.lng = locationAddress.lng;
                currentAddress.open_city_name = locationAddress.open_city_name;

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("ADDRESS_DETAIL", currentAddress);

                intent.putExtras(bundle);
                AddAddressByBaiduMapActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    private void initView() {
        search = SuggestionSearch.newInstance();

        tv_title_center.setText("填写详细地址");
        baidu_mapview.showScaleControl(true);//显示比例尺
        baidu_mapview.showZoomControls(false);//是否显示缩放控制器

        // Besides showZoomControls(false), the MapView's second child view is hidden when it is an
        // image or zoom control.
        View child = baidu_mapview.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        // Views are already bound in init(), so the location listener can write to them whenever a
        // fix arrives.
        initLocationService();

        mBaiduMap = baidu_mapview.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setOverlookingGesturesEnabled(false);//关闭俯视图
        mUiSettings.setCompassEnabled(false);//关闭方向图标
        mUiSettings.setRotateGesturesEnabled(false);//关闭手势旋转地图
        mBaiduMap.setMyLocationEnabled(true); //开启定位图层


        //从上个界面拿到经纬度，然后定位
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");

        System.out.println(lng + "获取到的经纬度是" + lat + "==" + getIntent().getStringExtra("cityName"));
        if (!CommonUtil.isEmpty(lat) && !CommonUtil.isEmpty(lng)) {
            setPositionOnMap(Double.parseDouble(lng), Double.parseDouble(lat));
        } else {
            // Without coordinates, the "city" extra serves as both the search keyword and the
            // city, and the map moves when the suggestion reply arrives.
            searchAddressByCode(getIntent().getStringExtra("city"), getIntent().getStringExtra("city"));
        }

        // The TextWatcher is added further down, so this initial text does not start a POI search.
        et_address_input.setText(getIntent().getStringExtra("city"));//赋值给搜索框

        // 初始化POI搜索模块，注册POI搜索事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);


        sugAdapter = new SuggestAddressAdapter(AddAddressByBaiduMapActivity.this, suggestionInfos);
        /**
         * 设置搜索框的过滤器，禁止特殊字符的输入
         */
        et_address_input.setFilters(EditTextUtils.emojiFilters);

        // A threshold of 1 lets the drop-down open after a single typed character.
        et_address_input.setThreshold(1);
        et_address_input.setAdapter(sugAdapter);
        // Returning false leaves the touch to the view's normal handling.
        et_address_input.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        et_address_input.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position is relative to suggestionInfos, which is the adapter's list.
                PoiInfo info = suggestionInfos.get(position);
                // The TextWatcher is already registered, so this setText also starts a POI search
                // for the picked name.
                et_address_input.setText(info.name + "");

                addressStr = info.name;
                // Coordinates are kept as strings and parsed again by the confirm button.
                lats = info.location.latitude + "";
                lngs = info.location.longitude + "";
                setPositionOnMap(info.location.longitude, info.location.latitude);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.isActive();
                imm.hideSoftInputFromWindow(et_address_input.getWindowToken(), 0);
                et_address_input.clearFocus();
            }
        });
        et_address_input.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        et_address_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has focus and holds text.
                if (et_address_input.isClearButtonEnabled()) {
                    et_address_input.setClearVisible(et_address_input.hasFocus() && !TextUtils.isEmpty(et_address_input.getText().toString()));
                }
                // Each edit searches the whole current text within the "cityName" extra city, 20
                // results per page. Results arrive asynchronously in onGetPoiResult. Argument or
                // state exceptions from the SDK are logged and swallowed, so typing is not
                // interrupted.
                try {
                    mPoiSearch.searchInCity(new PoiCitySearchOption()
                            .city(getIntent().getStringExtra("cityName"))
                            .keyword(et_address_input.getText().toString())
                            .pageCapacity(20));
                } catch (IllegalStateException e) {
                    LogUtils.e("IllegalState Exception " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    LogUtils.e("IllegalArgumentException Exception " + e.getMessage());
                }
            }
        });
    }


    // 根据地址名称获取经纬度
    private void searchAddressByCode(String poi, String cityName) {
        // The listener is replaced on each call. Only the first suggestion's point is used; a null
        // or empty reply leaves the map where it is.
        search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                if (res == null || res.getAllSuggestions() == null) {
                    return;
                }

                // 获取在线建议检索结果
                List<SuggestionResult.SuggestionInfo> ins = res.getAllSuggestions();

                if (ins.size() > 0) {
                    setPositionOnMap(ins.get(0).pt.longitude, ins.get(0).pt.latitude);

                }
            }
        });
        // The request is asynchronous; this method returns before the map moves.
        search.requestSuggestion(new SuggestionSearchOption().keyword(poi).city(cityName));
    }


    // 在地图上标记定位点
    private void setPositionOnMap(double longitude, double latitude) {
        System.out.println(longitude + "获取到的经纬度是" + latitude);
        // LatLng takes latitude first, the reverse of this method's parameter order.
        LatLng position = new LatLng(latitude, longitude);
        markerIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.current_position_icon_big);


        // Each call animates the camera to the point at zoom level 18.
        MapStatus mapStatus = new MapStatus.Builder().target(position)
                .zoom(18).build();
        MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.animateMapStatus(mapUpdate);


        MarkerOptions markoptions = new MarkerOptions().position(position)
                .icon(markerIcon).zIndex(0).draggable(false);
        // 无动画
        markoptions.animateType(MarkerOptions.MarkerAnimateType.none);
        // Nothing in this class clears the map, so each call adds a marker and earlier ones remain
        // on the map.
        mBaiduMap.addOverlay(markoptions);
    }

    /**
     * 获取定位sdk
     */
    private void initLocationService() {
        // 初始化定位sdk
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }


    /**
     * 得到默认的LocationClientOption
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // The option object is created lazily and cached in the same field that
        // initLocationService() assigns the result to.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            //定位模式 此处需要为定位模式选项中的Hight_Accuracy
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //返回的定位结果是百度经纬度,默认值gcj02
            mLocationClientOption.setCoorType("bd09ll");
            //只定位一次
            mLocationClientOption.setScanSpan(0);
            //设置定位结果包含地址信息
            mLocationClientOption.setIsNeedAddress(true);
            //设置定位结果包含位置描述
            mLocationClientOption.setIsNeedLocationDescribe(true);

            //设置是否需要设备方向结果
            mLocationClientOption.setNeedDeviceDirect(false);
            //设置是否当GPS有效时按照1S/1次频率输出GPS结果
            mLocationClientOption.setLocationNotify(false);
            //定位SDK内部是一个SERVICE，并放到了独立进程
            //设置是否在stop的时候杀死这个进程，默认(建议)不杀死，即setIgnoreKillProcess(true)
            mLocationClientOption.setIgnoreKillProcess(true);
            mLocationClientOption.setIsNeedLocationDescribe(true);
            //设置是否需要POI结果，可以在BDLocation.getPoiList()中获得
            mLocationClientOption.setIsNeedLocationPoiList(true);
            mLocationClientOption.SetIgnoreCacheException(false);
            mLocationClientOption.setOpenGps(true);
            mLocationClientOption.setProdName("shaohuo");
        }
        return mLocationClientOption;
    }

    private BDLocationListener mListener2 = new BDLocationListener() {
        public void onReceiveLocation(BDLocation location) {
            // A null location or a failed fix returns early. In that case the client is not
            // stopped and the loading dialog is not cancelled.
            if (!Utils.isLocated(location)) {
                return;
            }
            // The city of this fix is kept for the visibility check below.
            mLocaleCity = location.getCity();
            tv_current_position.setText(location.getCity() + location.getStreet() + location.getStreetNumber());

            // addr holds only street and number, while the label above also shows the city.
            locationAddress.addr = location.getStreet() + location.getStreetNumber();
            locationAddress.area = location.getCountry() + location.getCity() + location.getDistrict();
            locationAddress.lat = location.getLatitude();
            locationAddress.lng = location.getLongitude();
            locationAddress.name = "";
            locationAddress.phone = "";
            locationAddress.region = "0";
            locationAddress.id = "";
            locationAddress.open_city_name = location.getCity();
            // The fix is also stored on the application object so other screens can read it.
            TGApplication.getInstance().setLatitude(location.getLatitude());
            TGApplication.getInstance().setLongitude(location.getLongitude());

            // Example: with "cityName" "A" and a fix in city "B", the row is hidden and not
            // clickable, so only a position in the caller's city can be returned this way.
            if (!CommonUtil.isEmpty(getIntent().getStringExtra("cityName")) &&
                    getIntent().getStringExtra("cityName").equals(mLocaleCity)) {
                ll_current_position.setVisibility(View.VISIBLE);
                ll_current_position.setClickable(true);
            } else {
                ll_current_position.setVisibility(View.GONE);
                ll_current_position.setClickable(false);
            }
            // Stopping after the first good fix, together with the zero scan span, makes this a
            // one-shot fix.
            mLocationClient.stop();

            ToastUtils.cancelLoadingDialog();
        }
    };

    @Override
    protected void onResume() {
        // The MapView needs the activity's lifecycle events forwarded to it.
        baidu_mapview.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        baidu_mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered before stopping, so no fix is delivered to a destroyed
        // activity.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mListener2);
            mLocationClient.stop();
        }
        baidu_mapview.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        LogUtils.e("onGetPoiResult");
        // Only error-free responses change the list; any other result is logged and the previous
        // suggestions stay shown.
        if (poiResult.error.equals(SearchResult.ERRORNO.NO_ERROR)) {
            if (poiResult.isHasAddrInfo()) {
                LogUtils.e("-->hasAddressInfo");
            }
            if (poiResult.getAllPoi() != null) {
                LogUtils.e("--->" + poiResult.getAllPoi().size());
                // The list is emptied in place rather than replaced, keeping it the same object
                // the adapter holds.
                if (suggestionInfos != null && suggestionInfos.size() > 0) {
                    suggestionInfos.clear();
                }
                for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                    PoiInfo info = poiResult.getAllPoi().get(i);
                    LogUtils.e("--->" + info.address + ",city=" + info.city + ",name=" + info.name + "uid=" + info.uid + "type=" + info.type + "postCode=" + info.postCode);
                    // Only bus stations, subway stations and plain points located in the
                    // "cityName" extra city are offered as suggestions.
                    if ((info.type == PoiInfo.POITYPE.BUS_STATION || info.type == PoiInfo.POITYPE.POINT || info.type == PoiInfo.POITYPE.SUBWAY_STATION)
                            && info.city.equals(getIntent().getStringExtra("cityName"))) {
                        suggestionInfos.add(info);
                    }
                }

                // setmList is given the same list the adapter already holds; notifyDataSetChanged
                // makes it redraw.
                sugAdapter.setmList(suggestionInfos);
                sugAdapter.notifyDataSetChanged();

                // An empty list after filtering asks the user to try a different road or community
                // name.
                if(suggestionInfos.size() == 0){
                    ToastUtils.showTextToast(AddAddressByBaiduMapActivity.this, "请更换道路或小区名重新搜索");
                }
            } else {
                LogUtils.e("onGetPoiResult  poiResult getAllAddr Error");
            }

            // After the first successful response, the text is cleared and appended again. Both
            // edits fire the TextWatcher, and the change lets the AutoCompleteTextView refilter
            // against the now-filled adapter, so the drop-down can appear for the text that was
            // already there.
            if (isfirst) {
                isfirst = false;
                String str = et_address_input.getText().toString();
                et_address_input.setText("");
                et_address_input.append(str);

            }

        } else {
            LogUtils.e("onGetPoiResult Error");
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }
}
