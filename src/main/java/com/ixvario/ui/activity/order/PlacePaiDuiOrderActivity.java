/*
 * Builds and submits an order for a queuing service. The user picks a time window, a queuing
 * address (from Baidu city POI suggestions or from server-side address history), a contact name
 * and phone, and a remark that may be optional or required. Picking an address or a time asks for
 * a fee quote once the other is present, and only a successful quote lets setSubmitStatus enable
 * submit. Each focused edit of the address text discards the resolved coordinates and quote, then
 * starts a POI search that refills the shared suggestionInfos list. Submitting checks the form and
 * posts the order; a returned pre-pay record opens the payment screen and closes this one.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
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
import com.ixvario.adapter.PaiDuiHistoryAddressAdapter;
import com.ixvario.adapter.SuggestAddressAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.Address;
import com.ixvario.bean.OrderPrePay;
import com.ixvario.bean.PaiDuiItemBean;
import com.ixvario.bean.PaiDuiOrderFeeEstimate;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.AutoCompleteTextViewWithClearButton;
import com.ixvario.widget.PaiDuiTimeSelectDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for both the PoiSearch and the GeoCoder created in initView, so their
 * results arrive in the onGet callbacks further down.
 */
public class PlacePaiDuiOrderActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;
    @ViewInject(R.id.ll_price_clickable)
    private LinearLayout ll_price_clickable;
    @ViewInject(R.id.tv_order_fee)
    private TextView tv_order_fee;
    @ViewInject(R.id.tv_paidui_time)
    private TextView tv_paidui_time;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.iv_paidui_time)
    private ImageView iv_paidui_time;
    @ViewInject(R.id.iv_paidui_name)
    private ImageView iv_paidui_name;
    @ViewInject(R.id.iv_paidui_phone)
    private ImageView iv_paidui_phone;
    @ViewInject(R.id.et_destination)
    private AutoCompleteTextViewWithClearButton et_destination;
    @ViewInject(R.id.et_contact_name)
    private EditText et_contact_name;
    @ViewInject(R.id.et_contact_phone)
    private EditText et_contact_phone;
    @ViewInject(R.id.iv_paidui_remark)
    private ImageView iv_paidui_remark;
    @ViewInject(R.id.ll_history_address)
    private LinearLayout ll_history_address;
    @ViewInject(R.id.lv_history_address)
    private ListView lv_history_address;
    /**
     * Replaced by a new instance on each successful history load, always wrapping
     * mHistoryAddressList.
     */
    private PaiDuiHistoryAddressAdapter mHistoryAddressAdapter;
    private Context mContext;
    /**
     * Extras of the launching intent; they must hold a PaiDuiItem parcelable, because onCreate and
     * initView dereference it without a null check.
     */
    private Bundle mBundle;
    /**
     * Service item being ordered: title for the header, st_id sent with the quote and the order,
     * remark_tips for the hint, and require, where 1 makes the remark mandatory.
     */
    private PaiDuiItemBean mPaiDuiItemBean;
    /**
     * Set only when a quote returns a non-null estimate; while it is null, tapping the price row
     * does nothing.
     */
    private PaiDuiOrderFeeEstimate mPaiDuiOrderFeeEstimate;
    private PaiDuiTimeSelectDialog mPaiDuiTimeSelectDialog;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
    /**
     * Default city name from preferences. It is the city passed to the POI search and must equal a
     * result's city for that result to become a suggestion.
     */
    private String mStrDefaultCity = "";
    private String mStrDefaultCityId = "";
    /**
     * True only after the latest fee quote succeeded. The quote error callbacks and every focused
     * address edit clear it, and setSubmitStatus requires it.
     */
    private boolean isCacultateFeeSuccess = false;
    /**
     * Start and end of the chosen queue window, filled by the time dialog callback and sent with
     * both the quote and the order; an empty start time means no time has been picked yet.
     */
    private String mStrStartTime = "";
    private String mStrEndTime = "";
    private String mStrContactPhone = "";
    private String mStrContactName = "";
    private String mStrRemark = "";
    public PoiSearch mPoiSearch = null;
    /**
     * Single address record that every selection path writes into. A lat or lng of 0.0 means no
     * resolved location, which the time callback checks before quoting.
     */
    public Address mAddress = new Address();
    public GeoCoder mGeoCoderSearch = null;
    /**
     * Cleared after the first successful POI result, which re-inserts the address text exactly
     * once.
     */
    private boolean isfirst = true;
    /**
     * Built over suggestionInfos, so refilling that list in place and notifying this adapter
     * refreshes the dropdown.
     */
    private SuggestAddressAdapter sugAdapter = null;
    /**
     * Holds only history entries with non-empty text and nonzero coordinates; the history list
     * view indexes it by row position.
     */
    private ArrayList<Address> mHistoryAddressList = new ArrayList();
    /**
     * Filtered POI suggestions. The dropdown click handler reads this list by position, so it must
     * stay the list the adapter shows.
     */
    List<PoiInfo> suggestionInfos = new ArrayList();
    private static boolean bSelectFromHistory = false;

    /**
     * Views are injected before anything touches them, and the item and default city are read
     * before initView, which depends on both.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_place_paidui_order);
        ViewUtils.inject(this);
        this.mContext = this;
        this.mBundle = getIntent().getExtras();
        this.mPaiDuiItemBean = (PaiDuiItemBean) this.mBundle.getParcelable("PaiDuiItem");
        this.mStrDefaultCity = PreferencesUtils.getString(this.mContext, "DefaultCity");
        this.mStrDefaultCityId = PreferencesUtils.getString(this.mContext, "DefaultCityId");
        initView();
    }

    /**
     * Wires every input: the time dialog, the address box with its suggestion dropdown and history
     * list, watchers for name, phone and remark, and input filters. It also starts the history
     * request and prefills the phone from preferences.
     */
    private void initView() {
        this.tv_title_center.setText(this.mPaiDuiItemBean.title);
        // Submit starts disabled; only setSubmitStatus, after a successful quote, can enable it.
        this.btn_submit.setEnabled(false);
        this.mPaiDuiTimeSelectDialog = new PaiDuiTimeSelectDialog(this.mContext, "选择排队时间");
        this.mPaiDuiTimeSelectDialog.setSelectValue(new PaiDuiTimeSelectDialog.SelectDateInterface() {
            public void onClick(String s) {
                PlacePaiDuiOrderActivity.this.tv_paidui_time.setText(s);
                if (!TextUtils.isEmpty(s)) {
                    PlacePaiDuiOrderActivity.this.iv_paidui_time.setImageResource(R.drawable.icon_paidui_time_filled);
                } else {
                    PlacePaiDuiOrderActivity.this.iv_paidui_time.setImageResource(R.drawable.icon_paidui_time);
                }
                // split the selected range text into start and end timestamps sharing the same date
                PlacePaiDuiOrderActivity.this.mStrStartTime = s.substring(0, 16);
                // With text laid out as yyyy-MM-dd HH:mm, a one-character separator, then HH:mm,
                // substring(0,16) gives the date and start time. substring(0,11) gives the date
                // with its trailing space, and index 17 onward gives the end time. The dialog text
                // must be at least 17 characters for these substrings.
                PlacePaiDuiOrderActivity.this.mStrEndTime = s.substring(0, 11) + s.substring(17, s.length());
                LogUtils.e("strStartTime=" + PlacePaiDuiOrderActivity.this.mStrStartTime + "strEndTime=" + PlacePaiDuiOrderActivity.this.mStrEndTime);
                // Seconds are appended after logging, so both values take the form date, space,
                // HH:mm:ss before they go into the quote and order requests.
                PlacePaiDuiOrderActivity.this.mStrStartTime = PlacePaiDuiOrderActivity.this.mStrStartTime + ":00";
                PlacePaiDuiOrderActivity.this.mStrEndTime = PlacePaiDuiOrderActivity.this.mStrEndTime + ":00";
                // Quotes only for an address with resolved coordinates. The address watcher zeroes
                // them on each typed edit, so text that was typed but not picked from a list is
                // not quoted.
                if (PlacePaiDuiOrderActivity.this.mAddress != null && PlacePaiDuiOrderActivity.this.mAddress.lng != 0.0d && PlacePaiDuiOrderActivity.this.mAddress.lat != 0.0d) {
                    PlacePaiDuiOrderActivity.this.caculateOrderFee();
                }
            }
        });
        // require == 1 marks the remark as mandatory here in the hint, and also in setSubmitStatus
        // and createPaiDuiOrder.
        if (this.mPaiDuiItemBean.require == 1) {
            this.et_remark.setHint(this.mPaiDuiItemBean.remark_tips + "(必填)");
        } else {
            this.et_remark.setHint(this.mPaiDuiItemBean.remark_tips + "(选填)");
        }

        this.et_destination.setHint("请输入排队地址");
        // Both search objects report back through this activity's listener methods; search results
        // arrive asynchronously in onGetPoiResult.
        this.mPoiSearch = PoiSearch.newInstance();
        this.mPoiSearch.setOnGetPoiSearchResultListener(this);
        this.mGeoCoderSearch = GeoCoder.newInstance();
        this.mGeoCoderSearch.setOnGetGeoCodeResultListener(this);
        this.sugAdapter = new SuggestAddressAdapter(this.mContext, this.suggestionInfos);
        // A threshold of 1 lets the dropdown open after a single typed character.
        this.et_destination.setThreshold(1);
        this.et_destination.setAdapter(this.sugAdapter);
        // Returning false does not consume the touch, so the view's normal touch handling still
        // runs.
        this.et_destination.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // Gaining focus shows the history list only while the box is empty and registers the
        // address watcher; losing focus hides the soft keyboard for this field.
        this.et_destination.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean b) {
                if (view.getId() == R.id.et_destination) {
                    if (b) {
                        if (TextUtils.isEmpty(PlacePaiDuiOrderActivity.this.et_destination.getText().toString())) {
                            PlacePaiDuiOrderActivity.this.ll_history_address.setVisibility(View.VISIBLE);
                            PlacePaiDuiOrderActivity.this.et_destination.addTextChangedListener(PlacePaiDuiOrderActivity.this.AddressInputTextWatcher);
                        } else {
                            PlacePaiDuiOrderActivity.this.ll_history_address.setVisibility(View.GONE);
                            LogUtils.e("onFocused try mPoiSearch");
                            PlacePaiDuiOrderActivity.this.et_destination.addTextChangedListener(PlacePaiDuiOrderActivity.this.AddressInputTextWatcher);
                        }
                    } else {
                        InputMethodManager inputMethodManager = (InputMethodManager) PlacePaiDuiOrderActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.isActive();
                        inputMethodManager.hideSoftInputFromWindow(PlacePaiDuiOrderActivity.this.et_destination.getWindowToken(), 0);
                    }
                }
            }
        });
        // Picking a suggestion copies its name and address, postcode and location into mAddress
        // and blanks name, phone and id.
        this.et_destination.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PoiInfo poiInfo = PlacePaiDuiOrderActivity.this.suggestionInfos.get(i);
                // Focus is cleared before setText. The address watcher acts only while the box has
                // focus, so it will not zero the coordinates set below or start another search.
                PlacePaiDuiOrderActivity.this.et_destination.clearFocus();
                PlacePaiDuiOrderActivity.this.et_destination.setText(poiInfo.name + "\n" + poiInfo.address);
                PlacePaiDuiOrderActivity.this.mAddress.addr = poiInfo.name + "\n" + poiInfo.address;
                PlacePaiDuiOrderActivity.this.mAddress.zipcode = poiInfo.postCode;
                PlacePaiDuiOrderActivity.this.mAddress.name = "";
                PlacePaiDuiOrderActivity.this.mAddress.phone = "";
                PlacePaiDuiOrderActivity.this.mAddress.id = "";
                PlacePaiDuiOrderActivity.this.mAddress.lat = poiInfo.location.latitude;
                PlacePaiDuiOrderActivity.this.mAddress.lng = poiInfo.location.longitude;
                // With a time chosen, the fee is quoted again for the new address.
                if (!TextUtils.isEmpty(PlacePaiDuiOrderActivity.this.mStrStartTime)) {
                    PlacePaiDuiOrderActivity.this.caculateOrderFee();
                }
                // Re-checks submit now; if a quote was started above, its callback checks again
                // when it returns.
                PlacePaiDuiOrderActivity.this.setSubmitStatus();
            }
        });

        // Only a non-empty name triggers the submit re-check; clearing the field just resets the
        // icon.
        this.et_contact_name.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    PlacePaiDuiOrderActivity.this.setSubmitStatus();
                    PlacePaiDuiOrderActivity.this.iv_paidui_name.setImageResource(R.drawable.icon_paidui_name_filled);
                } else {
                    PlacePaiDuiOrderActivity.this.iv_paidui_name.setImageResource(R.drawable.icon_paidui_name);
                }

            }
        });
        this.et_contact_phone.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void afterTextChanged(Editable editable) {
                // Only a phone of exactly 11 characters re-checks submit and fills the icon,
                // although setSubmitStatus itself only needs the field to be non-empty.
                if (editable.length() == 11) {
                    PlacePaiDuiOrderActivity.this.setSubmitStatus();
                    PlacePaiDuiOrderActivity.this.iv_paidui_phone.setImageResource(R.drawable.icon_paidui_phone_filled);
                } else {
                    PlacePaiDuiOrderActivity.this.iv_paidui_phone.setImageResource(R.drawable.icon_paidui_phone);
                }

            }
        });
        this.et_remark.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // As with the name, only a non-empty remark re-checks submit.
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    PlacePaiDuiOrderActivity.this.setSubmitStatus();
                    PlacePaiDuiOrderActivity.this.iv_paidui_remark.setImageResource(R.drawable.icon_paidui_remark_filled);
                } else {
                    PlacePaiDuiOrderActivity.this.iv_paidui_remark.setImageResource(R.drawable.icon_paidui_remark);
                }

            }
        });

        // Starts the history request; its loading dialog stays up until one of the callbacks
        // cancels it.
        loadHistoryAddress();
        // Prefills the phone with the stored account mobile number. The phone watcher is already
        // attached, so this setText runs it too.
        String userPhone = PreferencesUtils.getString(this.mContext, Constant.PrefrencesPt.USER_MOBILEPHONE, "");
        if (!TextUtils.isEmpty(userPhone)) {
            this.et_contact_phone.setText(userPhone);
            this.iv_paidui_phone.setImageResource(R.drawable.icon_paidui_phone_filled);
        } else {
            this.iv_paidui_phone.setImageResource(R.drawable.icon_paidui_phone);
        }
        InputFilter[] contactNameFilters = {EditTextUtils.emojiFilter,new InputFilter.LengthFilter(20)};
        this.et_contact_name.setFilters(contactNameFilters);

        // The phone field accepts up to 20 characters, but the filled icon and the watcher's
        // re-check need exactly 11.
        this.et_contact_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        this.et_remark.setFilters( EditTextUtils.emojiFilters);

        // Registered here so the watcher is active from the start, not only after the first focus
        // change.
        this.et_destination.addTextChangedListener(this.AddressInputTextWatcher);

        // Choosing a history entry copies only its text and coordinates into mAddress. Focus is
        // cleared first so the setText below does not reach the address watcher, which would zero
        // those coordinates.
        this.lv_history_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PlacePaiDuiOrderActivity.this.et_destination.clearFocus();
                String addr = PlacePaiDuiOrderActivity.this.mHistoryAddressList.get(i).addr;
                PlacePaiDuiOrderActivity.this.ll_history_address.setVisibility(View.GONE);
                PlacePaiDuiOrderActivity.this.mAddress.addr = addr;
                PlacePaiDuiOrderActivity.this.mAddress.lng = PlacePaiDuiOrderActivity.this.mHistoryAddressList.get(i).lng;
                PlacePaiDuiOrderActivity.this.mAddress.lat = PlacePaiDuiOrderActivity.this.mHistoryAddressList.get(i).lat;
                LogUtils.e("mAddress.lat=" + PlacePaiDuiOrderActivity.this.mAddress.lat + "mAddress.lng=" + PlacePaiDuiOrderActivity.this.mAddress.lng + "mAddress.addr=" + PlacePaiDuiOrderActivity.this.mAddress.addr);
                PlacePaiDuiOrderActivity.this.et_destination.setText(PlacePaiDuiOrderActivity.this.mAddress.addr);
                LogUtils.e("mAddress.lat=" + PlacePaiDuiOrderActivity.this.mAddress.lat + "mAddress.lng=" + PlacePaiDuiOrderActivity.this.mAddress.lng + "mAddress.addr=" + PlacePaiDuiOrderActivity.this.mAddress.addr);
                // Puts the cursor at the end of the inserted address.
                PlacePaiDuiOrderActivity.this.et_destination.setSelection(PlacePaiDuiOrderActivity.this.et_destination.getText().toString().length());
                // Quotes again only when a time is already chosen; the quote callback then updates
                // the submit button.
                if (!TextUtils.isEmpty(PlacePaiDuiOrderActivity.this.mStrStartTime)) {
                    PlacePaiDuiOrderActivity.this.caculateOrderFee();
                }
            }
        });
    }

    /**
     * Shows common_fee plus neight_fee formatted by Utils.fen2yuanpre; for example, 1200 and 300
     * are summed to 1500 before formatting.
     */
    private void setOrderFeeDistanceText(PaiDuiOrderFeeEstimate paiDuiOrderFeeEstimate) {
        this.tv_order_fee.setText(Utils.fen2yuanpre(paiDuiOrderFeeEstimate.common_fee + paiDuiOrderFeeEstimate.neight_fee));
    }

    /**
     * Posts the address coordinates, st_id and time window to the freight query endpoint. A
     * non-null estimate is stored and sets isCacultateFeeSuccess; each error callback clears the
     * flag. Both outcomes then re-check submit.
     */
    private void caculateOrderFee() {
        Map<String, Object> hashMap = new HashMap();
        hashMap.put("receiver_lng", this.mAddress.lng);
        hashMap.put("receiver_lat", this.mAddress.lat);
        hashMap.put("st_id", this.mPaiDuiItemBean.st_id);
        hashMap.put("start_time", this.mStrStartTime);
        hashMap.put("end_time", this.mStrEndTime);
        try {
            RequestApi.postCommon(this.mContext, Constant.URL.GOODS_HELPDO_PAUDUI_QUREYFREIGHT, hashMap, new SimpleResultListener<PaiDuiOrderFeeEstimate>() {
                public void onSuccess(PaiDuiOrderFeeEstimate paiDuiOrderFeeEstimate) {
                    // A null estimate leaves the flag, the stored estimate and the button as they
                    // were.
                    if (paiDuiOrderFeeEstimate != null) {
                        PlacePaiDuiOrderActivity.this.mPaiDuiOrderFeeEstimate = paiDuiOrderFeeEstimate;
                        PlacePaiDuiOrderActivity.this.isCacultateFeeSuccess = true;
                        PlacePaiDuiOrderActivity.this.setSubmitStatus();
                        PlacePaiDuiOrderActivity.this.setOrderFeeDistanceText(paiDuiOrderFeeEstimate);
                    }

                }

                // This callback shows its message, if there is one, and treats the quote as
                // failed.
                public void onSuccess(int i, String s) {
                    if (!TextUtils.isEmpty(s)) {
                        ToastUtils.showTextToast(PlacePaiDuiOrderActivity.this.mContext, s);
                    }
                    PlacePaiDuiOrderActivity.this.isCacultateFeeSuccess = false;
                    PlacePaiDuiOrderActivity.this.setSubmitStatus();
                }

                public void onFailure(String s) {
                    PlacePaiDuiOrderActivity.this.isCacultateFeeSuccess = false;
                    PlacePaiDuiOrderActivity.this.setSubmitStatus();
                }

                public void onException(String s) {
                    PlacePaiDuiOrderActivity.this.isCacultateFeeSuccess = false;
                    PlacePaiDuiOrderActivity.this.setSubmitStatus();
                }

            }, new PaiDuiOrderFeeEstimate());
        } catch (Exception e) {
            // Exceptions while sending are only printed; isCacultateFeeSuccess is not changed on
            // this path.
            e.printStackTrace();
        }
    }

    /**
     * xUtils routes clicks from the four listed view ids to this method.
     */
    @OnClick({R.id.iv_title_left, R.id.btn_submit, R.id.tv_paidui_time, R.id.ll_price_clickable})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                createPaiDuiOrder();
                return;
            case R.id.iv_title_left:
                finish();
                return;
            case R.id.ll_price_clickable:
                // The fee detail screen opens only once a quote has succeeded, and it receives the
                // estimate as the paidui_estimate parcelable.
                if (this.mPaiDuiOrderFeeEstimate != null) {
                    Intent intent = new Intent();
                    intent.setClass(this.mContext, PaiDuiOrderFeeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("paidui_estimate", this.mPaiDuiOrderFeeEstimate);
                    intent.putExtras(bundle);
                    this.mContext.startActivity(intent);
                    return;
                }
                return;
            case R.id.tv_paidui_time:
                LogUtils.e("tv_paidui_time");
                // The dialog is initialized again before each showing and is not reopened while
                // already visible.
                if (!this.mPaiDuiTimeSelectDialog.isShowing()) {
                    this.mPaiDuiTimeSelectDialog.init();
                    this.mPaiDuiTimeSelectDialog.show();
                }
            default:
                return;
        }
    }

    /**
     * Checks the name, the phone and, when require == 1, the remark, and toasts the first one
     * missing. It then posts contact, address, coordinates, st_id, time window and remark to the
     * order-create endpoint. Address, time and quote are not checked here; only setSubmitStatus
     * keeping the button disabled covers them.
     */
    private void createPaiDuiOrder() {
        String contactName = this.et_contact_name.getText().toString();
        String contactPhone = this.et_contact_phone.getText().toString();
        String remark = this.et_remark.getText().toString();
        if (TextUtils.isEmpty(contactName)) {
            ToastUtils.showTextToast(this.mContext, "请输入联系人");
        } else if (TextUtils.isEmpty(contactPhone)) {
            ToastUtils.showTextToast(this.mContext, "请输入联系人电话");
        } else if (this.mPaiDuiItemBean.require == 1 && TextUtils.isEmpty(remark)) {
            ToastUtils.showTextToast(this.mContext, "请输入重要备注信息");
        } else {
            // The loading dialog opened here is closed on every callback path and in the catch
            // block.
            ToastUtils.showLoadingDialog(this.mContext);
            Map hashMap = new HashMap();
            hashMap.put("receiver_realname", contactName);
            hashMap.put("receiver_telephone", contactPhone);
            hashMap.put("receiver_address", this.mAddress.addr);
            hashMap.put("receiver_lng", this.mAddress.lng);
            hashMap.put("receiver_lat", this.mAddress.lat);
            hashMap.put("st_id", this.mPaiDuiItemBean.st_id);
            hashMap.put("start_time", this.mStrStartTime);
            hashMap.put("end_time", this.mStrEndTime);
            hashMap.put("content", remark);
            try {
                RequestApi.postCommon(this.mContext, Constant.URL.GOODS_HELPDO_PAIDUI_ORDER_CREATE, hashMap, new SimpleResultListener<OrderPrePay>() {
                    // A non-null pre-pay record opens the payment screen with amount, order id,
                    // balance, count and order_kind 10. It then finishes this activity, so going
                    // back does not return to the filled form.
                    public void onSuccess(OrderPrePay orderPrePay) {
                        ToastUtils.cancelLoadingDialog();
                        if (orderPrePay != null) {
                            Intent intent = new Intent(PlacePaiDuiOrderActivity.this.mContext, OrderPayActivity.class);
                            intent.putExtra("amount", orderPrePay.amount);
                            intent.putExtra("order_id", orderPrePay.id);
                            intent.putExtra("balance", orderPrePay.balance);
                            intent.putExtra("count", orderPrePay.count);
                            intent.putExtra("order_kind", 10);
                            PlacePaiDuiOrderActivity.this.startActivity(intent);
                            PlacePaiDuiOrderActivity.this.finish();
                        }

                    }

                    // This callback only closes the dialog and shows its message, leaving the form
                    // for the user to retry.
                    public void onSuccess(int i, String s) {
                        ToastUtils.cancelLoadingDialog();
                        if (!TextUtils.isEmpty(s)) {
                            ToastUtils.showTextToast(PlacePaiDuiOrderActivity.this.mContext, s);
                        }

                    }

                    public void onFailure(String s) {
                        ToastUtils.cancelLoadingDialog();
                        ToastUtils.showTextToast(PlacePaiDuiOrderActivity.this.mContext, s);
                    }

                    public void onException(String s) {
                        ToastUtils.cancelLoadingDialog();
                        ToastUtils.showTextToast(PlacePaiDuiOrderActivity.this.mContext, s);
                    }

                }, new OrderPrePay());
            } catch (Exception e) {
                // A failure while sending shows the generic server error string from resources.
                ToastUtils.cancelLoadingDialog();
                ToastUtils.showTextToast(this.mContext, getResources().getString(R.string.server_http_error));
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests past addresses with an empty parameter map. On success it rebuilds
     * mHistoryAddressList and attaches a new adapter; each error callback closes the dialog and
     * shows the message.
     */
    private void loadHistoryAddress() {
        try {
            ToastUtils.showLoadingDialog(this.mContext);
            Map hashMap = new HashMap();
            RequestApi.postCommon_List(this.mContext, Constant.URL.GOODS_HELPDO_PAIDUI_HISTORY_ADDRESS, hashMap, new SimpleResultListener<List<Address>>() {
                public void onSuccess(List<Address> list) {
                    ToastUtils.cancelLoadingDialog();
                    if (list != null) {
                        // Cleared before refilling, so repeated loads do not duplicate entries.
                        PlacePaiDuiOrderActivity.this.mHistoryAddressList.clear();
                        for (Address address : list) {
                            // Entries with empty text or a zero latitude or longitude are dropped,
                            // because 0.0 is what the rest of the activity treats as an unresolved
                            // location.
                            if (!(TextUtils.isEmpty(address.addr) || address.lat == 0.0d || address.lng == 0.0d)) {
                                PlacePaiDuiOrderActivity.this.mHistoryAddressList.add(address);
                            }
                        }
                        // A fresh adapter is set each time rather than the old one being notified.
                        PlacePaiDuiOrderActivity.this.mHistoryAddressAdapter = new PaiDuiHistoryAddressAdapter(PlacePaiDuiOrderActivity.this.mContext, PlacePaiDuiOrderActivity.this.mHistoryAddressList);
                        PlacePaiDuiOrderActivity.this.lv_history_address.setAdapter(PlacePaiDuiOrderActivity.this.mHistoryAddressAdapter);
                    }
                }

                public void onSuccess(int i, String s) {
                    ToastUtils.cancelLoadingDialog();
                    if (!TextUtils.isEmpty(s)) {
                        ToastUtils.showTextToast(PlacePaiDuiOrderActivity.this.mContext, s);
                    }
                }

                public void onFailure(String s) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(PlacePaiDuiOrderActivity.this.mContext, s);
                }

                public void onException(String s) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(PlacePaiDuiOrderActivity.this.mContext, s);
                }
            }, new Address());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables submit only when the latest quote succeeded and the address, name, phone and time
     * text are all non-empty, plus a non-empty remark when require == 1; every other case disables
     * it. For example, with a successful quote and all fields filled but require == 1 and an empty
     * remark, the button stays disabled.
     */
    private void setSubmitStatus() {
        if (this.isCacultateFeeSuccess) {
            if (TextUtils.isEmpty(this.et_destination.getText()) || TextUtils.isEmpty(this.et_contact_name.getText()) || TextUtils.isEmpty(this.et_contact_phone.getText()) || TextUtils.isEmpty(this.tv_paidui_time.getText())) {
                this.btn_submit.setEnabled(false);
            } else if (this.mPaiDuiItemBean.require == 1) {
                if (TextUtils.isEmpty(this.et_remark.getText())) {
                    this.btn_submit.setEnabled(false);
                } else {
                    this.btn_submit.setEnabled(true);
                }
            } else {
                this.btn_submit.setEnabled(true);
            }
        } else {
            this.btn_submit.setEnabled(false);
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    /**
     * Puts the reverse-geocoded address into the box with the address watcher detached, so the
     * change neither zeroes mAddress coordinates nor starts a POI search; the watcher is attached
     * again afterwards. A null or failed result only shows a toast.
     */
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        this.et_destination.removeTextChangedListener(this.AddressInputTextWatcher);
        this.et_destination.setText(reverseGeoCodeResult.getAddress());
        this.et_destination.setSelection(this.et_destination.getText().toString().length());
        this.et_destination.clearFocus();
        this.et_destination.addTextChangedListener(this.AddressInputTextWatcher);
    }

    /**
     * On a successful search it refills suggestionInfos with bus stations, plain points and subway
     * stations whose city equals the default city, then refreshes the dropdown; an empty filtered
     * list prompts another search term. A failed result is only logged.
     */
    public void onGetPoiResult(PoiResult poiResult) {
        LogUtils.e("onGetPoiResult");
        if (poiResult.error.equals(SearchResult.ERRORNO.NO_ERROR)) {
            if (poiResult.isHasAddrInfo()) {
                LogUtils.e("-->hasAddressInfo");
            }
            if (poiResult.getAllPoi() != null) {
                LogUtils.e("--->" + poiResult.getAllPoi().size());
                // Cleared in place rather than replaced, since the adapter and the dropdown click
                // handler both read this same list.
                if (this.suggestionInfos != null && this.suggestionInfos.size() > 0) {
                    this.suggestionInfos.clear();
                }
                for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                    PoiInfo poiInfo = poiResult.getAllPoi().get(i);
                    LogUtils.e("--->" + poiInfo.address + ",city=" + poiInfo.city + ",name=" + poiInfo.name + "uid=" + poiInfo.uid + "type=" + poiInfo.type + "postCode=" + poiInfo.postCode);
                    // For example, a POINT result from another city is skipped, and so is a result
                    // of any other type in the default city.
                    if ((poiInfo.type == PoiInfo.POITYPE.BUS_STATION || poiInfo.type == PoiInfo.POITYPE.POINT || poiInfo.type == PoiInfo.POITYPE.SUBWAY_STATION) && poiInfo.city.equals(this.mStrDefaultCity)) {
                        this.suggestionInfos.add(poiInfo);
                    }
                }
                this.sugAdapter.setmList(this.suggestionInfos);
                this.sugAdapter.notifyDataSetChanged();
                if (this.suggestionInfos.size() == 0) {
                    ToastUtils.showTextToast(this.mContext, "请更换道路或小区名重新搜索");
                }
            } else {
                LogUtils.e("onGetPoiResult  poiResult getAllAddr Error");
            }
            // On the first successful result only, the text is cleared and appended back. That
            // change passes through the address watcher, which, if the box is focused, zeroes the
            // coordinates and starts another search.
            if (this.isfirst) {
                this.isfirst = false;
                String addressText = this.et_destination.getText().toString();
                this.et_destination.setText("");
                this.et_destination.append(addressText);
                return;
            }
            return;
        }
        LogUtils.e("onGetPoiResult Error");
    }

    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    /**
     * Acts only while the address box has focus, so setText after clearFocus, or with the watcher
     * removed, is ignored. Each focused edit updates the clear button and history list, discards
     * the resolved location and quote, disables submit, and starts a default-city POI search for
     * the text with a page size of 20.
     */
    private TextWatcher AddressInputTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void afterTextChanged(Editable editable) {
            if (PlacePaiDuiOrderActivity.this.et_destination.hasFocus()) {
                if (PlacePaiDuiOrderActivity.this.et_destination.isClearButtonEnabled()) {
                    // The clear button is visible only while the box is focused and non-empty.
                    PlacePaiDuiOrderActivity.this.et_destination.setClearVisible(PlacePaiDuiOrderActivity.this.et_destination.hasFocus() && !TextUtils.isEmpty(PlacePaiDuiOrderActivity.this.et_destination.getText().toString()));
                }
                // An empty box shows the history list again; any text hides it in favor of
                // suggestions.
                if (TextUtils.isEmpty(PlacePaiDuiOrderActivity.this.et_destination.getText())) {
                    PlacePaiDuiOrderActivity.this.ll_history_address.setVisibility(View.VISIBLE);
                } else {
                    PlacePaiDuiOrderActivity.this.ll_history_address.setVisibility(View.GONE);
                }
                try {
                    LogUtils.e("mAddress afterTextChanged");
                    // Zeroing lat and lng marks the typed text as unresolved until a suggestion or
                    // history entry is picked, and it also stops the time callback from quoting.
                    PlacePaiDuiOrderActivity.this.mAddress.lat = 0.0d;
                    PlacePaiDuiOrderActivity.this.mAddress.lng = 0.0d;
                    PlacePaiDuiOrderActivity.this.isCacultateFeeSuccess = false;
                    PlacePaiDuiOrderActivity.this.setSubmitStatus();
                    // Results arrive asynchronously in onGetPoiResult, which refills the dropdown.
                    PlacePaiDuiOrderActivity.this.mPoiSearch.searchInCity(new PoiCitySearchOption().city(PlacePaiDuiOrderActivity.this.mStrDefaultCity).keyword(PlacePaiDuiOrderActivity.this.et_destination.getText().toString()).pageCapacity(20));
                } catch (IllegalStateException e) {
                    // Exceptions from searchInCity are only logged; the cleared location and
                    // disabled submit set above still stand.
                    LogUtils.e("IllegalState Exception " + e.getMessage());
                } catch (IllegalArgumentException e2) {
                    LogUtils.e("IllegalArgumentException Exception " + e2.getMessage());
                }
            }
        }
    };
}
