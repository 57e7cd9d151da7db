package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.Address;
import com.ixvario.bean.AddressModel;
import com.ixvario.bean.OpenCityModel;
import com.ixvario.bean.UserInfo;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.order.ChangeCityActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.EditTextUtils;
import com.ixvario.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddAddressActivity extends BaseActivity {

    private static final int ADD_ADDRESS_REQ = 10;
    @ViewInject(R.id.btn_save)
    private Button btn_save;  //保存按钮
    private Context mContext;   //上下文对象
    private Address editAddress;   //修改地址时传过来的
    private boolean bEditMode = false;  //编辑状态
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;// 左标题
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;// 中标题
    @ViewInject(R.id.iv_title_right)
    private ImageView iv_title_right;// 右标题
    // 收件人 手机号码
    @ViewInject(R.id.et_address_username)
    private EditText et_address_username;

    @ViewInject(R.id.et_address_userphone)
    private EditText et_address_userphone;

    @ViewInject(R.id.tv_address_detail)
    private TextView tv_address_detail;   //点击进入手动搜索

    @ViewInject(R.id.et_address_details_number)// 用户输入的门牌号
    private TextView et_address_details_number;

    //默认地址
    @ViewInject(R.id.cb_adddress_default)
    private CheckBox cb_adddress_default;
    private int defaultAddress = 0;

    //记录用户的填写地址信息
    private String user_name;
    private String mobilephone;
    private String regionid = "0";
    private String cityName;
    private String address;
    //所在地
    @ViewInject(R.id.ll_address_detail)  //所在地
    private LinearLayout ll_address_detail;

    //选择切换城市
    @ViewInject(R.id.tv_selected_city)
    private TextView tv_selected_city;   //所在地的名字
    @ViewInject(R.id.rl_select_city)
    private RelativeLayout rl_select_city;
    private OpenCityModel mSelectedCity;

    //帮助按钮
    private ImageView helpImageView;

    private AutoCompleteTextView atv;
    private ArrayList<AddressModel> areaModelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        ViewUtils.inject(this);
        mContext = this;
        // With no "order_address" extra this is null, and the screen opens in add mode.
        editAddress = getIntent().getParcelableExtra("order_address");
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        try {
            // Name is capped at 10 characters and the door number at 20, both with emoji filtered
            // out.
            InputFilter[] filters = new InputFilter[]{EditTextUtils.emojiFilter, new InputFilter.LengthFilter(10)};
            et_address_username.setFilters(filters);

            InputFilter[] filters1 = new InputFilter[]{EditTextUtils.emojiFilter, new InputFilter.LengthFilter(20)};
            et_address_details_number.setFilters(filters1);

            iv_title_right.setVisibility(View.VISIBLE);
            iv_title_right.setImageResource(R.drawable.bar_help);
            iv_title_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddAddressActivity.this, AddAddressHelpActivity.class);
                    startActivity(intent);
                }
            });

            String centerTitle = "添加地址";
            // After this block editAddress is never null. save() and onActivityResult write into
            // it without checks.
            if (editAddress != null) {
                bEditMode = true;
                centerTitle = "修改地址";
            } else {
                bEditMode = false;
                editAddress = new Address();
            }

            tv_title_center.setText(centerTitle);

            iv_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (editAddress != null) {   //修改地址
                et_address_username.setText(editAddress.name);
                et_address_userphone.setText(editAddress.phone);
                tv_address_detail.setText(editAddress.area);
                String detailAddress = editAddress.addr;
                // The stored addr has the form "street|door number", and split needs the escaped
                // pipe because it takes a regex. For "Main Rd 5|Room 3" the detail shows "Main Rd
                // 5" and the number field "Room 3". The number is filled only when a second part
                // exists.
                if (detailAddress != null && detailAddress.length() > 0 && detailAddress.contains("|")) {
                    tv_address_detail.setText("" + detailAddress.split("\\|")[0]);
                    if(detailAddress.split("\\|").length > 1){
                        et_address_details_number.setText("" + detailAddress.split("\\|")[1]);
                    }
                } else {
                    tv_address_detail.setText(editAddress.addr);
                }

                if ("1".equals(editAddress.default_send)) {
                    // Keeps defaultAddress in step with the checkbox, which uses the same 2/0
                    // values.
                    defaultAddress = 2;
                    cb_adddress_default.setChecked(true);
                } else {
                    defaultAddress = 0;
                    cb_adddress_default.setChecked(false);
                }

                tv_selected_city.setText(editAddress.open_city_name);
            }

            ll_address_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail picker can only be opened once a city has been chosen.
                    if (TextUtils.isEmpty(tv_selected_city.getText().toString())) {
                        ToastUtils.showTextToast(mContext, "请先选择城市");
                        return;
                    }
                    Intent intent = new Intent(mContext, AddAddressDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Hands over the current address so the picker starts from its values.
                    bundle.putParcelable("EDIT_ADDRESS_DETAIL", editAddress);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, AddAddressDetailActivity.REQUEST_ADDRESS_DETAIL);
                }
            });

            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });

            rl_select_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SelectCityActivity.class);
                    startActivityForResult(intent, SelectCityActivity.REQUEST_SELECT_CITY_CODE);
                }
            });

            cb_adddress_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {       //设置为默认地址
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {               //设置为默认地址
                        defaultAddress = 2;
                    } else {
                        defaultAddress = 0;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void save() {
        try {
            user_name = et_address_username.getText().toString();
            if (TextUtils.isEmpty(user_name)) {
                // The recipient name is optional. Empty input is sent as "".
                user_name = "";
            }
            editAddress.name = user_name;

            LogUtils.e("user_name=" + user_name);

            // Phone is required. A null return means the toast was already shown, so save stops
            // here.
            mobilephone = validateEdittextEmpty(this, et_address_userphone, "手机号码不能为空");
            if (mobilephone == null) {
                return;
            }
            editAddress.phone = mobilephone;

            cityName = tv_selected_city.getText().toString();
            if (cityName == null) {
                ToastUtils.showTextToast(this, "省/市/行政区不能为空");
                return;
            }
            editAddress.open_city_name = cityName;

            address = tv_address_detail.getText().toString();

            if (address == null) {
                return;
            }
            editAddress.addr = address;
            // Coordinates are only set from the address detail picker result in onActivityResult.
            // Saving is refused while either one is still 0.
            if (editAddress.lat == 0 || editAddress.lng == 0) {
                ToastUtils.showTextToast(this, "地址非法，请重新填写");
                return;
            }

            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("name", user_name);   //姓名
            requestMap.put("phone", mobilephone);   //电话
            requestMap.put("region", 0);   //地区id
            // Joins the same "street|door number" form that initView splits. An empty door number
            // still leaves a trailing pipe, as in "Main Rd 5|".
            requestMap.put("addr", editAddress.addr +"|"+et_address_details_number.getText().toString().trim());   //详细地址
            requestMap.put("lat", editAddress.lat);   //经纬度
            requestMap.put("lng", editAddress.lng);
            // 2 marks the default address. Unchecked sends no "default" key at all, not 0.
            if (defaultAddress != 0)
                requestMap.put("default", defaultAddress);   //是否默认

            String url = Constant.URL.GOODS_ADDRESS_ADD;
            // Edit mode posts to the modify URL and must include the address id.
            if (bEditMode) {   //修改地址
                url = Constant.URL.GOODS_ADDRESS_MODIFY;
                requestMap.put("id", editAddress.id);
            }

            //请求
            RequestApi.postCommon(this, url, requestMap, new SimpleResultListener<UserInfo>() {
                @Override
                public void onSuccess(UserInfo response) {
                    // Only a non-null response closes the screen with RESULT_OK for the caller.
                    if (response != null) {
                        ToastUtils.showTextToast(AddAddressActivity.this, "保存成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onException(String msg) {
                }

                @Override
                public void onFailure(String errorEvent) {
                }

                // A non-OK status keeps the screen open. The server message is shown only when it
                // is not empty.
                @Override
                public void onSuccess(int notOkStatusCode, String notOkBackDesc) {
                    if (!TextUtils.isEmpty(notOkBackDesc)) {
                        ToastUtils.showTextToast(mContext, notOkBackDesc);
                    }
                }
            }, new UserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取控件文本，为空时提示并返回null
     */
    private String validateEdittextEmpty(Context context, EditText editText, String ToastStr) {
        // Whitespace-only input counts as empty because of the trim.
        String valStr = editText.getText().toString().trim();
        if (TextUtils.isEmpty(valStr)) {
            ToastUtils.showTextToast(context, ToastStr);
            return null;
        }
        return valStr;
    }

    protected void loadOpenCity() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AddAddressDetailActivity.REQUEST_ADDRESS_DETAIL && resultCode == RESULT_OK) {
            // The picker result also replaces open_city_name. A later city selection overwrites it
            // again, so the last result wins.
            Address addressDetail = data.getExtras().getParcelable("ADDRESS_DETAIL");
            tv_address_detail.setText(addressDetail.addr);
            editAddress.lat = addressDetail.lat;
            editAddress.lng = addressDetail.lng;
            editAddress.open_city_name = addressDetail.open_city_name;
        }

        if (requestCode == ChangeCityActivity.REQUEST_SELECT_CITY_CODE && resultCode == RESULT_OK) {
            mSelectedCity = data.getExtras().getParcelable("SELECTED_CITY");
            tv_selected_city.setText(mSelectedCity.getName());
            editAddress.open_city_name = mSelectedCity.getName();

            LogUtils.e("mSelectedCityName=" + mSelectedCity.getName() + "mSelectedCityId" + mSelectedCity.getId());
        }

        // The local handling runs before super, so request codes are checked here first.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e("Add AddressActivity  Start");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 取value第pos位的值：该位为0返回0，否则返回1
    private static int calBitValInPos(int value, int pos) {
        int bit = value & 1 << pos;
        return bit == 0 ? bit : 1;
    }

}
