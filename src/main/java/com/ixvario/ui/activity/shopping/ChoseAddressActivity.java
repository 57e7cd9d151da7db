/*
 * Lists the user's saved addresses for a shop and delivery method, then returns the chosen one to
 * the calling screen. The list is fetched again on every onResume, so it reloads after the add
 * screen closes. getAddressListInfo stores the body in addressStr and sends message 17, and the
 * handler then fills list and switches between the list and the empty view. setDefaultAdress and
 * deleteAddress each post their own request, store the reply in defaultStr or deleteStr, and send
 * message 18 or 19. On success the handler reloads the list without the loading dialog.
 * setAddressResult packs the selected entry into a Bundle under "data" and finishes with
 * RESULT_OK.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.adapter.MyProductAddressAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.AddressInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 */
public class ChoseAddressActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private ListView addressList;
    private List<AddressInfo> list;
    private MyProductAddressAdapter addressAdapter;
    private RelativeLayout layoutAddAddress;
    /**
     * Session helper supplying the userId that is sent with every request here.
     */
    private UserService user;
    /**
     * Body of the list request, handed from the network callback to message 17.
     */
    private String addressStr;
    private LinearLayout layoutEmpty;
    /**
     * Body of the set-default request, read by message 18.
     */
    private String defaultStr;
    /**
     * Body of the delete request, read by message 19.
     */
    private String deleteStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chose_address_view);
        init();
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(this);
        addressList = (ListView) findViewById(R.id.addressList);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutAddAddress = (RelativeLayout) findViewById(R.id.layoutAddAddress);
        layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
    }

    private void initListener() {
        layout_back.setOnClickListener(this);
        layoutAddAddress.setOnClickListener(this);
    }

    private void initData() {
        list = new ArrayList<>();
        // The adapter receives the same list instance, so the handler only needs to refill list
        // and call setList.
        addressAdapter = new MyProductAddressAdapter(this, list, getIntent().getStringExtra("shop_id"));
        addressList.setAdapter(addressAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs here rather than in onCreate, so coming back from AddEditAddressActivity
        // shows any address added there.
        getAddressListInfo(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /** 返回*/
            case R.id.layout_back:
                finish();
                break;
            case R.id.layoutAddAddress:
                Intent intent = new Intent();
                // Opens the add/edit screen with type "0"; this activity does not wait for a
                // result and relies on onResume to reload.
                intent.putExtra("type", "0");
                intent.setClass(this, AddEditAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取地址列表
     *
     * @param isShow 是否显示 loading
     */
    private void getAddressListInfo(boolean isShow) {
        FormBody.Builder builder = new FormBody.Builder();
        // Only the first page of up to 20 addresses is requested, and no further pages are
        // fetched.
        builder.add("p", "1");
        builder.add("pageSize", "20");
        builder.add("userId", user.getUserId());
        builder.add("shop_id", getIntent().getStringExtra("shop_id"));
        builder.add("delivery_ways", getIntent().getStringExtra("delivery_ways"));

        // The list is emptied when the request is sent, and the handler appends the reply, so each
        // response replaces the earlier entries instead of adding to them.
        list.clear();
        System.out.println("获取到的地址参数是" + getIntent().getStringExtra("shop_id"));
        System.out.println("获取到的地址参数是" + getIntent().getStringExtra("delivery_ways"));
        if (isShow) {
            ToastUtils.showLoadingDialog(this);
        }
        HttpUtil.getInstance().post("http://appapi.example/index.php?m=api&c=user&a=addressList", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ToastUtils.cancelLoadingDialog();
                if (!CommonUtil.isEmpty(response)) {
                    addressStr = new String(response.body().bytes(), "utf-8");
                    ChoseAddressActivity.this.handler.sendEmptyMessage(17);
                }
            }
        });
    }

    /**
     * 异步任务处理
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 17:
                    try {
                        JSONObject object = new JSONObject(addressStr);
                        System.out.println("获取到的地址列表数据是" + addressStr);
                        if (object.optString("code").equals(Constants.successCode)) {
                            JSONArray array = object.optJSONArray("data");
                            // When "data" is missing, neither the adapter nor the empty view is
                            // updated.
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    AddressInfo info = new AddressInfo();
                                    info.parseData(array.optJSONObject(i));
                                    list.add(info);
                                }
                                addressAdapter.setList(list);
                                // A successful but empty reply hides the list and shows the empty
                                // layout instead.
                                if (list.size() == 0) {
                                    layoutEmpty.setVisibility(View.VISIBLE);
                                    addressList.setVisibility(View.GONE);
                                } else {
                                    layoutEmpty.setVisibility(View.GONE);
                                    addressList.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            CommonUtil.toast(object.optString("msg"), ChoseAddressActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 18:
                    try {
                        JSONObject object = new JSONObject(defaultStr);
                        if (object.optString("code").equals(Constants.successCode)) {
                            // After the default changes, the list is fetched again without the
                            // dialog so the new default state is shown.
                            getAddressListInfo(false);
                        } else {
                            CommonUtil.toast(object.optString("msg"), ChoseAddressActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 19:
                    try {
                        JSONObject object = new JSONObject(deleteStr);
                        if (object.optString("code").equals(Constants.successCode)) {
                            // After a delete succeeds, the list is reloaded the same way, so the
                            // removed entry disappears.
                            getAddressListInfo(false);
                        } else {
                            CommonUtil.toast(object.optString("msg"), ChoseAddressActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 设置默认地址
     * @param id 地址id
     */
    public void setDefaultAdress(String id) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("id", id);
        builder.add("userId", user.getUserId());
        // No loading dialog is shown for this request, and a failure is only logged with no
        // message to the user.
        HttpUtil.getInstance().post("http://appapi.example/index.php?m=api&c=user&a=setDefaultAddress", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    defaultStr = new String(response.body().bytes(), "utf-8");
                    ChoseAddressActivity.this.handler.sendEmptyMessage(18);
                }
            }
        });
    }

    /**
     * 删除地址
     *
     * @param id 地址id
     */
    public void deleteAddress(String id) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("id", id);
        builder.add("userId", user.getUserId());
        // This request follows the same pattern as the set-default one, except that its reply goes
        // to deleteStr and message 19.
        HttpUtil.getInstance().post("http://appapi.example/index.php?m=api&c=user&a=deleteAddress", builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    deleteStr = new String(response.body().bytes(), "utf-8");
                    ChoseAddressActivity.this.handler.sendEmptyMessage(19);
                }
            }
        });
    }

    /**
     * 设置选定的地址
     *
     * @param position 选择的地址
     */
    public void setAddressResult(int position) {
        // The loop acts only when the index matches, so a position outside 0 to size−1 does
        // nothing and the screen stays open.
        for (int i = 0; i < list.size(); i++) {
            if (i == position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("name", list.get(position).consignee);
                // Province, city, district, street and building are joined with no separators into
                // one display string.
                bundle.putString("address", list.get(position).province_name + list.get(position).city_name + list.get(position).district_name + list.get(position).address + list.get(position).building);
                bundle.putString("phone", list.get(position).mobile);
                bundle.putString("ua_id", list.get(position).ua_id);
                intent.putExtra("data", bundle);
                // The caller reads the Bundle from the "data" extra, and the activity closes right
                // after setting the result.
                setResult(RESULT_OK, intent);
                finish();

            }
        }
    }
}
