/*
 * Lets the user enter the sender or receiver address for an order, choosing the point on a Baidu
 * map and filling in the contact name and phone. Typing in the address field runs a POI city
 * search through a text watcher, and the results fill the suggestion dropdown. Picking a
 * suggestion, a history entry, the current fix, or an address returned from another screen moves
 * the marker for the address type and re-centres the map. After the user has touched the map, each
 * camera move that ends is reverse-geocoded back into the text field. Every path writes into the
 * shared mAddress, which confirm checks and returns to the caller, and which the favourite button
 * posts to the server.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.ListView;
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
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.me.AddressManageEditActivity;
import com.ixvario.ui.activity.me.SelectCityActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.AutoCompleteTextViewWithClearButton;
import com.ixvario.view.ClearEditText;
import com.ixvario.widget.OrderAddressItemView;
import com.ixvario.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下单，设置发货人/收货人信息界面
 */
public class PlaceOrderAddressDetailActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {

    public static final String TAG = "PlaceOrderAddressDetailActivity";
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.rl_title_right)
    private LinearLayout rl_title_right;
    @ViewInject(R.id.iv_title_right)
    private ImageView iv_title_right;
    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;
    //用户常用地址
    @ViewInject(R.id.tv_usual_address)
    private TextView tv_usual_address;
    //适配器
    private HistoryAddressAdapter mHistoryAddressAdapter;
    //点击选取当前位置
    @ViewInject(R.id.ll_current_position)
    private LinearLayout ll_current_position;
    @ViewInject(R.id.et_address_input)
    public AutoCompleteTextViewWithClearButton et_address_input;
    @ViewInject(R.id.et_address_number)
    private ClearEditText et_address_number;
    @ViewInject(R.id.baidu_mapview)
    public MapView baidu_mapview;
    /**
     * Set in onCreate before initView runs, because initView reads preferences, builds adapters
     * and posts the history request with it.
     */
    private Context mContext;
    private Bundle mBundle;
    /**
     * The address being edited and finally returned. Every input path writes into it, and lat or
     * lng equal to 0 counts as "no point chosen", which confirm and SaveAddress reject.
     */
    private Address mAddress;
    /**
     * Filled only from a usable location fix. It feeds the current-position row and the synthetic
     * first suggestion in onGetPoiResult.
     */
    private Address locationAddress = new Address();;
    //地图
    private BaiduMap mBaiduMap;
    //UiSettings 类用于操作地图控件
    private UiSettings mUiSettings;
    //PoiSearch 类用于搜索POI
    public PoiSearch mPoiSearch = null;
    //GeoCoder 类用于地理编码
    public GeoCoder mGeoCoderSearch = null;
    private SuggestAddressAdapter sugAdapter = null;
    /**
     * The text part and house-number part of the last committed "text|number" address. Confirm and
     * SaveAddress compare them with the fields and clear mAddress.id when either differs, because
     * a changed address no longer matches the saved record.
     */
    private String strAddr;
    private String strNum;
    /**
     * Cleared after the first successful POI result, so the re-append trick in onGetPoiResult runs
     * only once per screen.
     */
    private boolean isfirst = true;
    private String mDefaultCity = "";
    private String mDefaultCityId = "";
    /**
     * City of the last usable fix, or "" before one arrives. onGetPoiResult compares it with the
     * selected city to decide whether to insert the current-position entry.
     */
    private String mLocaleCity = "";



    //收藏地址
    @ViewInject(R.id.tv_shoucang_address)
    private TextView tv_shoucang_address;
    @ViewInject(R.id.iv_contact_list)
    private ImageView iv_contact_list;
    /**
     * Must stay distinct from the address-type and city-selection request codes, because
     * onActivityResult chooses its branch by request code alone.
     */
    public static final int REQ_CONTACT_LIST = 23;
    //确定
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    @ViewInject(R.id.cet_name)
    private ClearEditText cet_name;
    @ViewInject(R.id.cet_phone)
    private ClearEditText cet_phone;
    @ViewInject(R.id.ll_history_address)
    private LinearLayout ll_history_address;
    @ViewInject(R.id.lv_history_address)
    private ListView lv_history_address;
    //历史地址
    private ArrayList<Address> mHistoryAddressList = new ArrayList<Address>();

    /**
     * City that scopes the POI search, the history query and the geocode that centres the map. It
     * is replaced wholesale when a city comes back from SelectCityActivity.
     */
    private OpenCityModel mSelectedCity = new OpenCityModel();
    //覆盖物，其实就是在地图上显示的图标
    //标注 : 在地图上一点显示一个标注图标
    private Marker mMyLocationMarker, mSenderMarker, mReceiverMarker;
    private BitmapDescriptor mbdMyLocation, mbdSender, mbdReceiver;
    /**
     * This same list instance is handed to sugAdapter and cleared and refilled in place, so a
     * position clicked in the dropdown indexes the list the adapter shows.
     */
    List<PoiInfo> suggestionInfos = new ArrayList<PoiInfo>();
    // 15: 发货地址, 16: 收货地址
    private int mIntAddressType = OrderAddressItemView.REQ_ORDER_SEND;
    private boolean canShouCangAddress = true;
    //标识是否必须填写姓名
    private boolean bNameIsRequired = false;

    /**
     * Attached only on focus gain, in resetAddress and after a reverse geocode. Any setText while
     * it is attached zeroes mAddress coordinates and starts a new search, which is why several
     * handlers set the text before they assign lat and lng.
     */
    private TextWatcher AddressInputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (et_address_input.isClearButtonEnabled()) {

                // The clear button shows only while the field has focus and holds text.
                et_address_input.setClearVisible(et_address_input.hasFocus()
                        && !TextUtils.isEmpty(et_address_input.getText().toString()));
            }
            // The history list is an alternative to suggestions: it shows only while the field is
            // empty.
            if (!TextUtils.isEmpty(et_address_input.getText())) {
                ll_history_address.setVisibility(View.GONE);
            } else {
                ll_history_address.setVisibility(View.VISIBLE);
            }
            // Exceptions of these two kinds from the search call are logged and dropped, so typing
            // cannot crash the screen. The coordinates stay zeroed in that case.
            try {
                LogUtils.e("mAddress afterTextChanged");

                // Editing the text invalidates the chosen point. Confirm stays blocked until a
                // suggestion, history entry, current position or map move sets it again.
                mAddress.lat = 0;
                mAddress.lng = 0;
                // Results arrive asynchronously in onGetPoiResult, up to 20 per page, limited to
                // the selected city's name.
                mPoiSearch.searchInCity((new PoiCitySearchOption())
                        .city(mSelectedCity.getName())
                        .keyword(et_address_input.getText().toString()).pageCapacity(20));
            } catch (IllegalStateException mException) {
                LogUtils.e("IllegalState Exception " + mException.getMessage());
            } catch (IllegalArgumentException mException) {
                LogUtils.e("IllegalArgumentException Exception " + mException.getMessage());
            }
        }
    };
    /**
     * Guards SaveAddress against a second post while one is in flight. Every callback of that
     * request resets it.
     */
    private boolean isSavingAddress = false;
    //百度定位SDK服务
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;
    //使用新版百度定位SDK进行定位
    private BDLocationListener mListener2 = new BDLocationListener() {
        // Runs on each fix from mLocationClient. With the one-shot option and the stop() below, at
        // most one usable fix updates the screen.
        @Override
        public void onReceiveLocation(BDLocation result) {
            // Only a GPS, network, offline or cached fix is used; any other result changes nothing
            // on screen.
            if (Utils.isLocated(result)) {
                // Street plus street number becomes the address text, and country, city and
                // district become the area.
                mLocaleCity = result.getCity();
                locationAddress.addr = result.getStreet() + result.getStreetNumber();
                locationAddress.area = result.getCountry() + result.getCity() + result.getDistrict();
                locationAddress.lat = result.getLatitude();
                locationAddress.lng = result.getLongitude();
                locationAddress.name = "";
                locationAddress.phone = "";
                // Region "0" and blank name, phone and id mark this as a location entry, not a
                // saved address.
                locationAddress.region = "0";
                locationAddress.id = "";
                locationAddress.open_city_name = result.getCity();
                // Also stores the fix app-wide, not just on this screen.
                TGApplication.getInstance().setLatitude(result.getLatitude());
                TGApplication.getInstance().setLongitude(result.getLongitude());


                // Scans every open city without stopping early. The flag is set if any entry's
                // name equals the located city.
                boolean isOpen = false;
                for (OpenCityModel entry : TGApplication.getInstance().mListOpenCity) {
                    if (entry.getName().equals(mLocaleCity)) {
                        isOpen = true;
                    }
                }

                // The "use current position" row is offered only when the located city is an open
                // city.
                if (isOpen) {
                    tv_current_address.setText(locationAddress.addr);
                    ll_current_position.setVisibility(View.VISIBLE);
                    ll_current_position.setClickable(true);
                } else {
                    ll_current_position.setVisibility(View.GONE);
                    ll_current_position.setClickable(false);
                }

                // Each call adds a new my-location overlay rather than moving mMyLocationMarker.
                setMyLocationMarker(locationAddress.lng, locationAddress.lat);
                // Stops after the first usable fix. Unusable results leave the client running.
                mLocationClient.stop();
                LogUtils.e(PlaceOrderAddressDetailActivity.TAG + locationAddress.toString());
            }
        }
    };
    @ViewInject(R.id.ll_address)
    private LinearLayout ll_address;

    @ViewInject(R.id.tv_current_address)
    private TextView tv_current_address;
    @ViewInject(R.id.tv_mask)
    private TextView tv_mask;

    /**
     * Reads the incoming extras, resolves the city and fields in initView, then starts location.
     * getExtras() must be non-null, so callers always pass a bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_address_detail);
        ViewUtils.inject(this);
        mBundle = getIntent().getExtras();
        // A missing "ORDER_ADDRESS" extra gives a blank Address, so the rest of the screen can
        // assume mAddress is non-null.
        mAddress = (Address) mBundle.getParcelable("ORDER_ADDRESS");
        bNameIsRequired = mBundle.getBoolean("name_required", false);
        if (mAddress == null) {
            mAddress = new Address();
        }
        // getInt returns 0 when "ADDRESS_TYPE" is absent. Then neither marker branch in
        // setPositionOnMap matches and no address marker is drawn.
        mIntAddressType = mBundle.getInt("ADDRESS_TYPE");
        mContext = this;
        //初始化控件
        initView();
        if (bNameIsRequired) {
            // One of two hints is chosen by the same flag that makes the name mandatory on
            // confirm.
            cet_name.setHint("\u59d3\u540d(\u5fc5\u586b)");
        } else {
            cet_name.setHint("\u59d3\u540d(\u9009\u586b)");
        }

        // Started after initView, because the location callback writes to views and markers that
        // initView sets up.
        initLocationService();
    }

    /**
     * Routes back through the title's left button, so back leaves the same way that button does,
     * without setting a result.
     */
    @Override
    public void onBackPressed() {
        iv_title_left.callOnClick();
    }

    //所有点击事件
    @OnClick({2131296345, 2131296783, 2131297245, 2131297781, 2131297828, 2131296699, 2131296928, 2131297615})
    public void onClick(View view) {
        // Dispatches every click registered above by view id.
        switch (view.getId()) {

            // Text is set before the coordinates are copied, because an attached watcher would
            // zero them during setText.
            case R.id.ll_current_position:
                et_address_input.setText(locationAddress.addr);
                et_address_input.setSelection(et_address_input.getText().toString().length());
                et_address_input.clearFocus();
                mAddress.addr = locationAddress.addr;
                mAddress.phone = "";
                mAddress.name = "";
                mAddress.id = "";
                mAddress.lat = locationAddress.lat;
                mAddress.lng = locationAddress.lng;
                // The flag argument is not read inside setPositionOnMap. Only the coordinates and
                // the address type matter.
                setPositionOnMap(locationAddress.lng, locationAddress.lat,false);
                break;

            case R.id.iv_contact_list:
                // On API 23 and above the contacts picker opens only when the permission check
                // passes. Otherwise a grant arrives later through onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.checkContactsPermission(mContext) == true) {
                        showContacts();
                    }
                } else {
                    // Pre-Marshmallow
                    showContacts();
                }

                break;
            //发货地址常用地址
            case R.id.tv_usual_address:
                // Analytics event recorded before leaving for the usual-address screen.
                MobclickAgent.onEvent(mContext, "CREATE_ORDER_ADDRESS_01");
                Intent intent = new Intent(this, AddressManageEditActivity.class);
                intent.putExtra("order_address", "order_address");
                // The request code equals the address type, and onActivityResult treats both codes
                // the same way through resetAddress.
                if (mIntAddressType == OrderAddressItemView.REQ_ORDER_SEND) {
                    startActivityForResult(intent, OrderAddressItemView.REQ_ORDER_SEND);
                } else {
                    startActivityForResult(intent, OrderAddressItemView.REQ_ORDER_RECEIVER);
                }
                break;
            case R.id.iv_title_left:
                finish();
                break;
            //选择城市
            case R.id.rl_title_right:
                //切换城市
                //参数一:目标 activity ,参数二:请求码
                Intent intent1 = new Intent(mContext, SelectCityActivity.class);
                // The chosen city comes back in onActivityResult under "SELECTED_CITY".
                startActivityForResult(intent1, SelectCityActivity.REQUEST_SELECT_CITY_CODE);
                break;
            //收藏
            case R.id.tv_shoucang_address:
                //保存常用地址
                canShouCangAddress = !canShouCangAddress;
                // Posts the address as a saved one. The toggle above flips on every tap, whatever
                // the outcome of the request.
                SaveAddress();
                break;
            //确定，返回地址
            case R.id.btn_confirm:
                // Validation order: house number, point chosen, phone, then the name if required.
                // The first failure shows a toast and keeps the screen open.
                String num = et_address_number.getText().toString().trim();
                if (!strNum.equals(num)) {
                    mAddress.id = "";
                    strNum = num;
                }
                // Either coordinate being exactly 0 is treated as "not chosen", so typing without
                // picking a suggestion or moving the map fails here.
                if (mAddress.lat == 0 || mAddress.lng == 0) {
                    ToastUtils.showTextToast(mContext, "\u8f93\u5165\u8be6\u7ec6\u5730\u5740");
                    return;
                }
                String strPhone = cet_phone.getText().toString().trim();
                if (TextUtils.isEmpty(strPhone)) {
                    ToastUtils.showTextToast(mContext, "\u7535\u8bdd\u662f\u5fc5\u8981\u4fe1\u606f");
                    return;
                }
                // The name is checked only when the caller asked for it, while the phone is always
                // required.
                if (bNameIsRequired && TextUtils.isEmpty(cet_name.getText().toString().trim())) {
                    ToastUtils.showTextToast(mContext, "\u59d3\u540d\u662f\u5fc5\u8981\u4fe1\u606f");
                    return;
                }
                mAddress.phone = strPhone;
                String addr = et_address_input.getText().toString().trim();
                // A different address text also drops the saved id.
                if (!strAddr.equals(addr)) {
                    mAddress.id = "";
                    strAddr = addr;
                }
                // The text and the number are joined with "|", for example "Main Rd 5" and "3B"
                // become "Main Rd 5|3B". initView and resetAddress split this form back apart.
                mAddress.addr = strAddr + "|" + strNum;
                mAddress.name = cet_name.getText().toString();
                LogUtils.e(mAddress.toString());

                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();

                // The caller reads the address under "order_address" together with RESULT_OK. This
                // local bundle shadows the field of the same name.
                mBundle.putParcelable("order_address", mAddress);
                mIntent.putExtras(mBundle); //发送结果
                this.setResult(RESULT_OK, mIntent);
                finish();
                break;
        }
    }

    //打开联系人选择
    private void showContacts() {
        // The picked contact's Uri comes back in onActivityResult under REQ_CONTACT_LIST.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQ_CONTACT_LIST);
    }


    /**
     * 初始化控件
     */
    private void initView() {
        // When several open cities share the name, the last match wins. With no name, the city
        // falls back to the stored preference defaults.
        if (!TextUtils.isEmpty(mAddress.open_city_name)) {
            for (OpenCityModel entry : TGApplication.getInstance().mListOpenCity) {
                if (entry.getName().equals(mAddress.open_city_name)) {
                    mSelectedCity.setName(entry.getName());
                    mSelectedCity.setId(entry.getId());
                }
            }
        } else {
            // The defaults are "" for the name and "0" for the id when nothing is stored.
            mDefaultCity = PreferencesUtils.getString(mContext, "DefaultCity", "");
            mDefaultCityId = PreferencesUtils.getString(mContext, "DefaultCityId", "0");
            mSelectedCity.setName(mDefaultCity);
            mSelectedCity.setId(mDefaultCityId);
        }
        tv_title_right.setText(mSelectedCity.getName());
        LogUtils.e(mSelectedCity.getId() + mSelectedCity.getName());
        // Only the title text depends on the address type. Both branches make the title visible.
        if (mIntAddressType == OrderAddressItemView.REQ_ORDER_SEND) {
            tv_title_center.setText(getResources().getString(R.string.sender_address));
            tv_title_center.setVisibility(View.VISIBLE);

        } else {
            tv_title_center.setText(getResources().getString(R.string.receiver_address));
            tv_title_center.setVisibility(View.VISIBLE);
        }
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        // Both search objects report back to this activity's callbacks, and onDestroy releases
        // them.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        mGeoCoderSearch = GeoCoder.newInstance();
        mGeoCoderSearch.setOnGetGeoCodeResultListener(this);

        //创建sugAdapter,并注册监听
        sugAdapter = new SuggestAddressAdapter(mContext, suggestionInfos);
        //设置et_address_input自动完成提示框出现的字符阈值
        et_address_input.setThreshold(1);
        //为 et_address_input 设置适配器
        et_address_input.setAdapter(sugAdapter);
        // Returning false leaves touch handling to the view's default behaviour.
        et_address_input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Gaining focus shows the mask and re-runs the search for the current text. Losing focus
        // hides the keyboard and the mask.
        et_address_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.et_address_input:
                        // The two branches differ only in history visibility: the history list
                        // shows when the field is empty and hides when it has text.
                        if (hasFocus) {

                            tv_mask.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(et_address_input.getText().toString())) {

                                ll_history_address.setVisibility(View.VISIBLE);
                                // Removed first, so each focus gain leaves one watcher attached.
                                et_address_input.removeTextChangedListener(AddressInputTextWatcher);
                                et_address_input.addTextChangedListener(AddressInputTextWatcher);
                                //重新设置文本，触发一次搜索
                                String strInputAddress = et_address_input.getText().toString();
                                // Setting the same text fires the watcher that was just attached.
                                // That starts a POI search and also zeroes mAddress coordinates.
                                et_address_input.setText(strInputAddress);
                            } else {
                                ll_history_address.setVisibility(View.GONE);
                                LogUtils.e("onFocused try mPoiSearch");
                                et_address_input.removeTextChangedListener(AddressInputTextWatcher);
                                et_address_input.addTextChangedListener(AddressInputTextWatcher);
                                String strInputAddress = et_address_input.getText().toString();
                                et_address_input.setText(strInputAddress);
                            }
                        } else {
                            //失去焦点，隐藏键盘
                            InputMethodManager imm = (InputMethodManager) PlaceOrderAddressDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                            }
                            // Runs on every focus loss, including the clearFocus calls made after
                            // a selection.
                            imm.hideSoftInputFromWindow(et_address_input.getWindowToken(), 0);

                            tv_mask.setVisibility(View.GONE);
                        }
                        break;

                }
            }
        });

        // Copies the chosen POI into mAddress and clears name, phone and id, because a fresh map
        // point is not a saved contact.
        et_address_input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo info = suggestionInfos.get(position);
                // Position 0 uses the POI address and later positions use the POI name. When
                // onGetPoiResult inserted the current-position entry, position 0 is that entry and
                // its address is the located street.
                if (position == 0) {
                    et_address_input.setText(info.address);
                    mAddress.addr = info.address;
                } else {
                    et_address_input.setText("" + info.name);
                    mAddress.addr = info.name;
                }
                et_address_input.setSelection(et_address_input.getText().toString().length());
                mAddress.zipcode = info.postCode;
                mAddress.name = "";
                mAddress.phone = "";
                mAddress.id = "";
                // Assigned after setText, so the watcher's zeroing during setText is overwritten
                // with the POI's point.
                mAddress.lat = info.location.latitude;
                mAddress.lng = info.location.longitude;
                //移除地图状态监听，直到下次触摸地图
                mBaiduMap.setOnMapStatusChangeListener(null);
                // Moves the marker and camera without a status listener attached, so this move
                // does not trigger a reverse geocode that would overwrite the chosen text.
                setPositionOnMap(mAddress.lng, mAddress.lat,false);
                et_address_input.clearFocus();
            }
        });

        // The house number is limited to 20 characters and emoji are filtered out.
        InputFilter[] houseAddressNumberFilters = {EditTextUtils.emojiFilter, new InputFilter.LengthFilter(20)};
        et_address_number.setFilters(houseAddressNumberFilters);

        cet_name.setFilters(EditTextUtils.emojiFilters);
        et_address_input.setFilters(EditTextUtils.emojiFilters);


        baidu_mapview.showScaleControl(true);
        baidu_mapview.showZoomControls(false);
        // 隐藏地图的第二个子控件（logo或缩放控件）
        View child = baidu_mapview.getChildAt(1);
        // Hides the child at index 1 only when it is an ImageView or ZoomControls, so a different
        // layout order is left untouched.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }


        // Gestures that tilt and rotate the map are switched off, so only panning and zooming
        // change the point under the marker.
        mBaiduMap = baidu_mapview.getMap();
        mUiSettings = mBaiduMap.getUiSettings();

        mUiSettings.setOverlookingGesturesEnabled(false);//关闭俯视角
        mUiSettings.setCompassEnabled(false);//关闭指南针
        mUiSettings.setRotateGesturesEnabled(false);

        mBaiduMap.setMyLocationEnabled(true);
        // Taps on the map and on map POIs do nothing; returning false leaves POI clicks unhandled
        // here.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param latLng 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng latLng) {

            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param mapPoi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        // The status listener is attached on the first touch and stays attached until a suggestion
        // is picked. Camera animations before any touch therefore do not reverse-geocode.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            /**
             * 对 onTouch 事件的具体处理逻辑
             *
             * @param motionEvent 原始的 onTouch 事件
             */
            @Override
            public void onTouch(MotionEvent motionEvent) {
                mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);

            }
        });
        // Must run before any setPositionOnMap call, because the markers are built from these
        // descriptors.
        initBaiduMapOverLay();
        if (mAddress.addr != null) {
            // For example "A|B" gives text "A" and number "B", while "A" or "A|" gives number "",
            // because split drops trailing empty strings. With "A|B|C" the "C" is ignored.
            String[] arrAddr = mAddress.addr.split("\\|");
            if (arrAddr != null && arrAddr.length > 1) {
                strAddr = arrAddr[0];
                strNum = arrAddr[1];
            } else {
                strAddr = arrAddr[0];
                strNum = "";
            }
            et_address_input.setText(strAddr);
            et_address_number.setText(strNum);
            cet_name.setText(mAddress.name);
            cet_phone.setText(mAddress.phone);
            // Text is set here before any watcher is attached, so the incoming coordinates are
            // kept.
            setPositionOnMap(mAddress.lng, mAddress.lat,false);
        } else {
            strAddr = "";
            strNum = "";
            // Without an address, the map is centred by geocoding the city name. That result moves
            // the marker but does not set mAddress coordinates.
            mGeoCoderSearch.geocode(new GeoCodeOption().
                    city("").address(mSelectedCity.getName().toString().trim()));
        }

        // Copies a saved address into the fields and mAddress, keeping mAddress.addr in its
        // original "text|number" form.
        lv_history_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String strAddrs = mHistoryAddressList.get(position).addr;
                String[] arrAddr = strAddrs.split("\\|");
                if (arrAddr != null && arrAddr.length > 1) {
                    strAddr = arrAddr[0];
                    strNum = arrAddr[1];
                } else {
                    strAddr = arrAddr[0];
                    strNum = "";
                }
                et_address_input.setText(strAddr);
                et_address_input.clearFocus();
                et_address_number.setText(strNum);
                cet_name.setText(mHistoryAddressList.get(position).name);
                cet_phone.setText(mHistoryAddressList.get(position).phone);
                ll_history_address.setVisibility(View.GONE);
                // Coordinates are assigned after the setText calls, so an attached watcher cannot
                // leave them zeroed.
                mAddress.addr = strAddrs;
                mAddress.open_city_name = mHistoryAddressList.get(position).open_city_name;
                mAddress.lng = mHistoryAddressList.get(position).lng;
                mAddress.lat = mHistoryAddressList.get(position).lat;

                setPositionOnMap(mAddress.lng,mAddress.lat,false);
            }
        });

        // Also called again after a city change, because the history query is filtered by city
        // name.
        loadHistoryAddress();
    }


    //-------------------------------------百度地图处理-------------------------------------------
    private void initBaiduMapOverLay() {
        // The descriptors are created once here and recycled in onDestroy.
        mbdReceiver = BitmapDescriptorFactory.fromResource(R.drawable.receiver_position_marker);
        mbdSender = BitmapDescriptorFactory.fromResource(R.drawable.sender_position_marker);
        mbdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.my_location_marker);

    }

    /*
     * 在地图上显示我的位置
     * */
    private void setMyLocationMarker(double longitude, double latitude) {

        // LatLng takes latitude first, while this method and setPositionOnMap take longitude
        // first.
        LatLng p = new LatLng(latitude, longitude);

        // Zoom level 18 is also used for the address markers.
        MapStatus mMapStatus = new MapStatus.Builder().target(p).zoom(18).build();
        //构建MarkerOption，用于在地图上添加Marker
        //必须指定经纬度与图标。
        MarkerOptions mOptions = new MarkerOptions()
                .position(p)
                .icon(mbdMyLocation)
                .zIndex(0)
                .draggable(false);
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(u);
        mOptions.animateType(MarkerOptions.MarkerAnimateType.none);
        //在地图上添加Marker，并显示
        mMyLocationMarker = (Marker) mBaiduMap.addOverlay(mOptions);
    }

    /**
     * Creates the marker for the current address type on the first call and then only moves it.
     * Every call re-centres the camera at zoom 18 on the point.
     */
    private void setPositionOnMap(double longitude, double latitude, boolean isChangeAddr) {

        LatLng p = new LatLng(latitude, longitude);

        // Receiver uses the receiver icon and sender uses the sender icon. Any other type value
        // draws nothing and leaves the camera where it is.
        if (mIntAddressType == OrderAddressItemView.REQ_ORDER_RECEIVER) {
            if (mReceiverMarker == null) {
                MapStatus mMapStatus = new MapStatus.Builder().target(p).zoom(18).build();
                //构建MapStatusUpdate
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);
                //构建MarkerOption，用于在地图上添加Marker
                //必须指定经纬度与图标。
                MarkerOptions mOptions = new MarkerOptions()
                        .position(p)
                        .icon(mbdReceiver)
                        .zIndex(0)
                        .draggable(false);
                //设置Marker的动画类型
                mOptions.animateType(MarkerOptions.MarkerAnimateType.none);
                //在地图上添加Marker，并显示
                mReceiverMarker = (Marker) mBaiduMap.addOverlay(mOptions);
            } else {
                MapStatus mMapStatus = new MapStatus.Builder().target(p).zoom(18).build();
                //构建MapStatusUpdate
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);
                mReceiverMarker.setPosition(p);
            }
        } else if (mIntAddressType == OrderAddressItemView.REQ_ORDER_SEND) {

            if (mSenderMarker == null) {
                MapStatus mMapStatus = new MapStatus.Builder().target(p).zoom(18).build();
                //构建MapStatusUpdate
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);
                //构建MarkerOption，用于在地图上添加Marker
                //必须指定经纬度与图标。
                MarkerOptions mOptions = new MarkerOptions()
                        .position(p)
                        .icon(mbdSender)
                        .zIndex(0)
                        .draggable(false);
                //设置Marker的动画类型
                mOptions.animateType(MarkerOptions.MarkerAnimateType.none);
                //在地图上添加Marker，并显示
                mSenderMarker = (Marker) mBaiduMap.addOverlay(mOptions);
            } else {

                MapStatus mMapStatus = new MapStatus.Builder().target(p).zoom(18).build();
                //构建MapStatusUpdate
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);
                mSenderMarker.setPosition(p);
            }
        }


    }

    //改变收藏地址状态
    private void changeShouCangStatus(boolean isClicked) {
        // Swaps the favourite label's left icon between two drawables depending on the flag.
        LogUtils.e("success=" + isClicked);
        if (isClicked) {
            Drawable topDrawable = getResources().getDrawable(R.drawable.icon_yi_shoucang_address);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set from the
            // drawable's minimum size.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            //设置tv_shoucang_address的左边drawable图片
            tv_shoucang_address.setCompoundDrawables(topDrawable, null, null, null);

        } else {

            Drawable topDrawable = getResources().getDrawable(R.drawable.icon_wei_shoucang_address);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            //设置tv_shoucang_address的左边drawable图片
            tv_shoucang_address.setCompoundDrawables(topDrawable, null, null, null);


        }
    }

    /**
     * Posts the current fields as a saved address. It validates like confirm, except that the name
     * is never required, and it stores the returned id in mAddress.
     */
    private void SaveAddress() {
        if (isSavingAddress == true) {
            return;
        }
        String num = et_address_number.getText().toString().trim();
        if (!strNum.equals(num)) {
            mAddress.id = "";
            strNum = num;
        }
        // The same rule as confirm: a zero coordinate means no point was chosen, and nothing is
        // sent.
        if (mAddress.lat == 0 || mAddress.lng == 0) {
            ToastUtils.showTextToast(mContext, "\u8f93\u5165\u8be6\u7ec6\u5730\u5740");
            return;
        }
        String strPhone = cet_phone.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            ToastUtils.showTextToast(mContext, "\u7535\u8bdd\u662f\u5fc5\u8981\u4fe1\u606f");
            return;
        }
        mAddress.phone = strPhone;
        String addr = et_address_input.getText().toString().trim();
        if (!strAddr.equals(addr)) {
            mAddress.id = "";
            strAddr = addr;
        }
        // The "text|number" form matches what confirm returns and what the history list splits.
        mAddress.addr = strAddr + "|" + strNum;
        mAddress.name = cet_name.getText().toString();
        // Coordinates are sent as doubles. The region comes from the last city selection, or is
        // whatever the incoming address carried.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", mAddress.name);
        params.put("phone", mAddress.phone);
        params.put("region", mAddress.region);
        params.put("addr", mAddress.addr);
        params.put("zipcone", "");
        params.put("lat", mAddress.lat);
        params.put("lng", mAddress.lng);
        params.put("default", "0");

        String url = Constant.URL.GOODS_ADDRESS_ADD;
        LogUtils.e("url=" + url);

        // Set just before the post, after all early returns, so a failed validation cannot leave
        // the flag stuck.
        isSavingAddress = true;
        RequestApi.postCommon(mContext, url, params, new SimpleResultListener<Address>() {
            @Override
            public void onSuccess(Address result) {
                PlaceOrderAddressDetailActivity.this.isSavingAddress = false;
                // The saved id rides along in mAddress until the address or number text changes.
                mAddress.id = result.id;
                ToastUtils.showTextToast(mContext, "\u4fdd\u5b58\u5730\u5740\u6210\u529f");

            }

            @Override
            public void onSuccess(int errCode, String message) {
                // The server answered with an error code. Its message is shown only when
                // non-empty, and the guard is released.
                PlaceOrderAddressDetailActivity.this.isSavingAddress = false;

                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showTextToast(mContext, message);
                }
            }

            @Override
            public void onFailure(String message) {
                PlaceOrderAddressDetailActivity.this.isSavingAddress = false;
                ToastUtils.showTextToast(mContext, message);
            }

            @Override
            public void onException(String message) {
                PlaceOrderAddressDetailActivity.this.isSavingAddress = false;
                ToastUtils.showTextToast(mContext, message);

            }

        }, new Address());

    }

    //-------------查询历史地址-----------------------------
    private void loadHistoryAddress() {
        // Fetches saved addresses for the current type and city and replaces the list behind the
        // history ListView.
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // 1:sender 发货人地址,2:receiver 收货人地址
            if (mIntAddressType == OrderAddressItemView.REQ_ORDER_RECEIVER) {
                params.put("type", 2);
                params.put("city_name", mSelectedCity.getName());
            } else if (mIntAddressType == OrderAddressItemView.REQ_ORDER_SEND) {
                params.put("type", 1);
                params.put("city_name", mSelectedCity.getName());
            }
            RequestApi.postCommon_List(mContext, Constant.URL.GOODS_ADDRESS_HISTORY, params,
                    new SimpleResultListener<List<Address>>() {
                @Override
                public void onSuccess(List<Address> result) {
                    if (result != null) {
                        // The list reference is replaced, so later history clicks index the new
                        // list. The cast assumes the request layer returns an ArrayList.
                        mHistoryAddressList = (ArrayList<Address>) result;
                        mHistoryAddressAdapter = new HistoryAddressAdapter(mContext, mHistoryAddressList);
                        lv_history_address.setAdapter(mHistoryAddressAdapter);
                    }
                }

                @Override
                public void onSuccess(int errCode, String message) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showTextToast(mContext, message);
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Cancels a loading dialog before showing the error.
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, message);
                }

                @Override
                public void onException(String message) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, message);
                }
            }, new Address());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
 * 地图状态改变接口回调
 * */
    private BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        /**
         * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
         */
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        /**
         * 地图状态变化中
         *
         * @param mapStatus 当前地图状态
         */
        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
        }


        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {

            // The map centre becomes the address point: the marker follows it and the reverse
            // geocode then fills the text field.
            LatLng target = mapStatus.target;
            double dLat = target.latitude;
            double dLon = target.longitude;
            mAddress.lat = dLat;
            mAddress.lng = dLon;
            if (mIntAddressType == OrderAddressItemView.REQ_ORDER_RECEIVER && mReceiverMarker != null) {
                // The marker is missing when the start geocode failed. Position is set before the
                // geocode reply arrives.
                mReceiverMarker.setPosition(target);
            } else if (mIntAddressType == OrderAddressItemView.REQ_ORDER_SEND && mSenderMarker != null) {
                mSenderMarker.setPosition(target);
            }
            // The reply lands in onGetReverseGeoCodeResult, which writes the text with the watcher
            // detached so these coordinates stay.
            ReverseGeoCodeOption mReverseOptions;
            mReverseOptions = new ReverseGeoCodeOption().location(target);
            mGeoCoderSearch.reverseGeoCode(mReverseOptions);
        }
    };

    //--------百度地图回调接口--------------------------
    //PoiSearch PoiCitySearch 结果回调
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        LogUtils.e("onGetPoiResult");
        // Only an error-free result touches the suggestions. Otherwise the old list stays as it
        // is.
        if (poiResult.error.equals(SearchResult.ERRORNO.NO_ERROR)) {
            if (poiResult.isHasAddrInfo()) {
                LogUtils.e("-->hasAddressInfo");
            }
            if (poiResult.getAllPoi() != null) {
                LogUtils.e("--->" + poiResult.getAllPoi().size());
                // Cleared in place, not replaced, because sugAdapter holds this same list.
                if (suggestionInfos != null && suggestionInfos.size() > 0) {
                    suggestionInfos.clear();
                }
                for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                    PoiInfo poiInfo = poiResult.getAllPoi().get(i);
                    LogUtils.e("--->" + poiInfo.address + ",city=" + poiInfo.city + ",name=" + poiInfo.name + "uid=" + poiInfo.uid +
                            "type=" + poiInfo.type + "postCode=" + poiInfo.postCode);
                    //只保留当前城市内的普通点、公交车站、地铁站
                    if ((poiInfo.type == PoiInfo.POITYPE.BUS_STATION
                            || poiInfo.type == PoiInfo.POITYPE.POINT
                            || poiInfo.type == PoiInfo.POITYPE.SUBWAY_STATION)
                            && poiInfo.city.equals(mSelectedCity.getName())) {

                        // For example, 20 hits of which 3 are points, stations or subway stops in
                        // the selected city leave 3 suggestions.
                        suggestionInfos.add(poiInfo);
                    }
                }
                // When the located city is the selected city, an entry built from the last fix is
                // put at index 0, so the 3 hits above become 4 entries with the fix first.
                if (this.mLocaleCity.equals(mSelectedCity.getName())) {
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.address = locationAddress.addr;
                    poiInfo.city = locationAddress.open_city_name;
                    poiInfo.location = new LatLng(locationAddress.lat, locationAddress.lng);
                    poiInfo.name = "\u5f53\u524d\u4f4d\u7f6e";
                    suggestionInfos.add(0, poiInfo);
                }
                // Hands the adapter the list it already holds and then refreshes the dropdown.
                sugAdapter.setmList(suggestionInfos);
                sugAdapter.notifyDataSetChanged();
                // A toast is shown when nothing passes the filter and no current-position entry
                // was added.
                if (suggestionInfos.size() == 0) {
                    ToastUtils.showTextToast(mContext, "\u8bf7\u66f4\u6362\u9053\u8def\u6216\u5c0f\u533a\u540d\u91cd\u65b0\u641c\u7d22");
                }
            } else {
                LogUtils.e("onGetPoiResult  poiResult getAllAddr Error");
            }
            // Clearing the text and then appending it fires the watcher twice, once with empty
            // text and once with the full text, so the field filters its dropdown again against
            // the now-filled list.
            if (isfirst) {
                isfirst = false;
                String strInput = et_address_input.getText().toString();
                et_address_input.setText("");
                et_address_input.append(strInput);
            }


        } else {
            LogUtils.e("onGetPoiResult Error");
        }
    }

    /**
     * Builds the client only once, so repeated calls do not register the listener twice.
     */
    private void initLocationService() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this.mContext);
            //设置定位条件
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2); //注册监听函数
            mLocationClient.setLocOption(mLocationClientOption);
            //开始定位
            mLocationClient.start();
        }
    }

    /**
     * Builds the option object lazily and caches it in the field. initLocationService stores the
     * same object again.
     */
    public LocationClientOption getDefaultLocationClientOption() {

        if (mLocationClientOption == null) {

            mLocationClientOption = new LocationClientOption();
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            // bd09ll is Baidu's own coordinate system, so fixes can be drawn on the map without
            // conversion.
            mLocationClientOption.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
            mLocationClientOption.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            mLocationClientOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
            mLocationClientOption.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
            mLocationClientOption.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
            mLocationClientOption.setLocationNotify(false);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
            mLocationClientOption.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
            mLocationClientOption.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
            mLocationClientOption.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
            mLocationClientOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
            mLocationClientOption.setOpenGps(true);//可选，默认false,设置是否开启Gps定位
            mLocationClientOption.setProdName("shaohuo");
        }

        return mLocationClientOption;


    }

    //页面返回结果回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both address-type codes load the returned address through resetAddress. A null data
        // intent is ignored.
        if (requestCode == OrderAddressItemView.REQ_ORDER_SEND && resultCode == RESULT_OK) {
            if (data != null) {
                mAddress = (Address) data.getParcelableExtra("order_address");
                LogUtils.e(mAddress.toString());
                resetAddress(mAddress);

            }
        }
        if (requestCode == OrderAddressItemView.REQ_ORDER_RECEIVER && resultCode == RESULT_OK) {
            if (data != null) {
                mAddress = (Address) data.getParcelableExtra("order_address");
                LogUtils.e(mAddress.toString());
                resetAddress(mAddress);
            }
        }
        //--------------------------------------------------------------------
        if (requestCode == SelectCityActivity.REQUEST_SELECT_CITY_CODE && resultCode == RESULT_OK) {
            // Assumes data and its extras are non-null when the city screen returns RESULT_OK.
            Bundle b = data.getExtras();
            mSelectedCity = (OpenCityModel) b.getParcelable("SELECTED_CITY");
            mAddress.region = mSelectedCity.getId();
            tv_title_right.setText(mSelectedCity.getName());
            mAddress.open_city_name = mSelectedCity.getName().toString();
            // The map is re-centred on the new city, while the text, the number and the history
            // are reset to match it.
            mGeoCoderSearch.geocode(new GeoCodeOption().
                    city("").address(mSelectedCity.getName().toString().trim()));
            // If the watcher is attached, clearing the text zeroes the coordinates, runs a search
            // with empty text and shows the history row.
            et_address_input.setText("");
            et_address_input.clearFocus();
            et_address_number.setText("");

            // The current-position row is shown only when the new city is the located city.
            if (!mAddress.open_city_name.equals(locationAddress.open_city_name)) {
                ll_current_position.setVisibility(View.GONE);
            } else {
                ll_current_position.setVisibility(View.VISIBLE);
            }

            loadHistoryAddress();
        }

        // Reads the first row of the picked contact and fills the phone and name fields from it.
        if (requestCode == REQ_CONTACT_LIST && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Cursor cursor = managedQuery(uri, null, null, null, null);
            cursor.moveToFirst();
            String phoneNumber = getContactPhone(cursor);
            String phoneName = getContactName(cursor);
            cet_phone.setText(phoneNumber);
            cet_name.setText(phoneName);
        }

        // Called after all branches, so each one has already updated the screen.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies an address returned by the usual-address screen: it resolves the city, splits
     * "text|number" into the fields and moves the marker. Without an address it centres on the
     * city.
     */
    private void resetAddress(Address mAddress) {
        if (!TextUtils.isEmpty(mAddress.open_city_name)) {
            for (OpenCityModel entry : TGApplication.getInstance().mListOpenCity) {
                if (entry.getName().equals(mAddress.open_city_name)) {
                    mSelectedCity.setName(entry.getName());
                    mSelectedCity.setId(entry.getId());
                }
            }
        } else {
            mDefaultCity = PreferencesUtils.getString(mContext, "DefaultCity", "");
            mDefaultCityId = PreferencesUtils.getString(mContext, "DefaultCityId", "0");
            mSelectedCity.setName(mDefaultCity);
            mSelectedCity.setId(mDefaultCityId);
        }

        if (mAddress.addr != null) {
            String[] arrAddr = mAddress.addr.split("\\|");
            if (arrAddr != null && arrAddr.length > 1) {
                strAddr = arrAddr[0];
                strNum = arrAddr[1];
            } else {
                strAddr = arrAddr[0];
                strNum = "";
            }
            // Detached while the text is set, as for the reverse geocode, so the returned
            // coordinates survive.
            et_address_input.removeTextChangedListener(AddressInputTextWatcher);
            et_address_input.setText(strAddr);
            et_address_input.addTextChangedListener(AddressInputTextWatcher);
            et_address_number.setText(strNum);
            cet_name.setText(mAddress.name);
            cet_phone.setText(mAddress.phone);
            setPositionOnMap(mAddress.lng, mAddress.lat,false);
        } else {
            strAddr = "";
            strNum = "";
            mGeoCoderSearch.geocode(new GeoCodeOption().
                    city("").address(mSelectedCity.getName().toString().trim()));
        }
    }

    /**
     * Returns "" when the contact has no phone number. Otherwise it queries the phone rows for
     * that contact id.
     */
    private String getContactPhone(Cursor cursor) {
        String phoneResult = "";
        int phoneNum = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
        if (phoneNum > 0) {
            // 获得联系人的ID号
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            // 获得联系人电话的cursor
            Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            // The phone cursor is closed only inside this branch, when it has at least one row.
            if (phone.moveToFirst()) {
                // Each row overwrites the result, so for a contact with two numbers the second
                // row's number is returned.
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phone.getInt(typeindex);
                    String phoneNumber = phone.getString(index);
                    phoneResult = phoneNumber;
                }
                if (!phone.isClosed()) {
                    phone.close();
                }
            }
        }
        return phoneResult;
    }

    /**
     * Reads the display name from the row the cursor in onActivityResult was moved to.
     */
    private String getContactName(Cursor cursor) {
        String nameResult = "";
        nameResult = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        return nameResult;
    }

    /**
     * POI detail queries are never issued here, so this callback has nothing to handle.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    //地理编码结果回调
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {


        // On error nothing happens, so the address marker is not created until some later
        // selection.
        if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            setPositionOnMap(geoCodeResult.getLocation().longitude, geoCodeResult.getLocation().latitude,true);
        }
    }

    /*
    * 反地理编码结果回调
    * */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // The watcher is detached while the text is written, so the coordinates just set by the
        // map move stay. It is re-attached afterwards even if it was not attached before.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            et_address_input.removeTextChangedListener(AddressInputTextWatcher);
            et_address_input.setText(result.getAddress());
            et_address_input.setSelection(et_address_input.getText().toString().length());
            // Clearing focus runs the focus-loss branch, which hides the keyboard and the mask.
            et_address_input.clearFocus();
            et_address_input.addTextChangedListener(AddressInputTextWatcher);
        } else {
            Toast.makeText(this, "\u62b1\u6b49\uff0c\u672a\u80fd\u627e\u5230\u7ed3\u679c", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 系统基本操作流程函数：
     **/
    @Override
    public void onDestroy() {
        // Stops location, releases the map view, the marker bitmaps and both search objects, then
        // calls the superclass last.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mListener2);
            mLocationClient.stop();
        }
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (baidu_mapview != null) {
            baidu_mapview.onDestroy();
        }
        /***
         *BitmapDescriptorFactory icons were set in initBaiduMapOverLay
         ***/
        if (mbdReceiver != null) {
            mbdReceiver.recycle();
        }
        if(mbdSender!=null) {
            mbdSender.recycle();
        }
        if (mbdMyLocation != null) {
            mbdMyLocation.recycle();
        }


        // Both objects are always created in initView, which onCreate always runs.
        mGeoCoderSearch.destroy();
        mPoiSearch.destroy();
        super.onDestroy();
    }

    /**
     * Handles only the contacts permission request and ignores other codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // 通讯录权限请求
            case PermissionUtils.PERMISSION_CONTACTS_REQ_CODE: {
                // An empty result array counts as a denial and shows a toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showContacts();
                } else {
                    ToastUtils.showTextToast(mContext, "\u4f60\u6ca1\u6709\u5141\u8bb8\u7a0b\u5e8f\u8bbf\u95ee\u901a\u8baf\u5f55");
                }
                return;
            }
        }
    }

    @Override
    protected void onPause() {

        // The map view follows the activity lifecycle: it pauses here and resumes in onResume.
        baidu_mapview.onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        baidu_mapview.onResume();
        super.onResume();
    }
}
