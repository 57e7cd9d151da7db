/*
 * Shows the user's orders in a pull-to-refresh list, filtered by status, role and kind picked from
 * a dropdown menu, and opens the detail screen for a tapped row. The base list activity calls the
 * set* hooks for adapter, URL, bean name and layout. onListCreate seeds paramMap from the intent
 * extras, builds the filter menu and issues the first load. paramMap is the one request state
 * shared by every reload path: filter changes, pull-to-refresh, load-more and returning from other
 * screens each rewrite its paging keys and call loadData. Each of those later reloads also fetches
 * the leave-cancel time and saves it to preferences.
 */
package com.ixvario.ui.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.adapter.BangBanOrderAdapter;
import com.ixvario.base.PtrListViewActivity;
import com.ixvario.bean.AdditionalInfoInOrderList;
import com.ixvario.bean.BangBanOrder;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.widget.BangBanDropDownMenuHolder;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.widget.TelephoneCallDialog;
import com.ixvario.widget.dropdownmenu.DropdownItemObject;
import com.ixvario.widget.dropdownmenu.DropdownListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单列表界面
 */
public class MyBangBanOrderActivity extends PtrListViewActivity<BangBanOrder> {
    /**
     * Request code handled in onActivityResult alongside 20; a RESULT_OK return with either one
     * reloads the list from the first page.
     */
    public static final int REQ_REFRESH_CODE = 0x64;
    private String strActivityTitle = "我的订单";
    private int intLayoutId = R.layout.activity_my_bangban_order;
    private String strRequestUrl = Constant.URL.GOODS_HELPDO_ORDER_LIST;
    protected String beanName = "com.ixvario.bean.BangBanOrder";
    /**
     * These filters are static, so they outlive this activity: a new instance starts with the last
     * chosen values unless its extras replace status and role; kind is only ever changed by the
     * dropdown.
     */
    private static String order_status = "0";
    private static String order_role = "0";
    private static String order_kind = "0";

    /**
     * Request parameters for loadData: stat, type and kind_group filter, while size, from and last
     * page; from is 0 for the first page, otherwise the id of the last loaded order.
     */
    private Map<String, Object> paramMap = new HashMap<String, Object>();

    private BangBanDropDownMenuHolder downMenuHolder;

    private BangBanOrderAdapter manageAdapter;
    private Context mContext;
    public TelephoneCallDialog mDlgCall;
    private ImageView iv_title_right;

    // 初始化ListVIew的Adapter
    @Override
    protected BaseAdapter setAdapter() {
        // The all-status flag is set here for the initial filter and updated again in the dropdown
        // listener after each change.
        manageAdapter = new BangBanOrderAdapter(this, mDatas);
        // "0" is the all-statuses choice, as in the dropdown listener.
        if (!"0".equals(order_status)) {
            manageAdapter.setAdapterContainsAllStatus(false);
        } else {
            manageAdapter.setAdapterContainsAllStatus(true);
        }

        return manageAdapter;
    }

    // 设置请求数据的URL
    @Override
    protected String setRequestUrl() {
        return strRequestUrl;
    }

    // 设置请求Bean的名称
    @Override
    protected String setBeanName() {
        return beanName;
    }

    // 初始化FootView的点击事件，如果没有，则直接返回即可
    @Override
    protected View.OnClickListener setOnFooterViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    // ListVIew的Item点击事件
    @Override
    protected AdapterView.OnItemClickListener setOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mDatas, so row position 1 reads mDatas index 0.
                int iPos = position - 1;
                Intent intent = new Intent(MyBangBanOrderActivity.this, MyBangBanOrderDetailActivity.class);
                intent.putExtra("id", mDatas.get(iPos).id);
                intent.putExtra("order_kind", mDatas.get(iPos).kind);
                intent.putExtra("order_stat", mDatas.get(iPos).stat);
                // Stops any voice playing in the tapped row before leaving, so it does not keep
                // playing behind the detail screen.
                PlayVoiceView playVoiceView = (PlayVoiceView) view.findViewById(R.id.play_voice_view);
                if (playVoiceView != null && playVoiceView.getVisibility() == View.VISIBLE) {
                    playVoiceView.stopVoice();
                }
                // 0x14 is 20, matched by the first branch of onActivityResult to reload the list
                // when the detail screen returns RESULT_OK.
                startActivityForResult(intent, 0x14);
            }
        };
    }

    // ListVIew的Item长按事件，如果没有返回false即可
    @Override
    protected AdapterView.OnItemLongClickListener setOnItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        };
    }

    // Activity标题，同时显示右上角的搜索按钮
    @Override
    protected String setActivityTitle() {
        iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
        iv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setImageDrawable(getResources().getDrawable(R.drawable.order_search_toolbar_icon));
        iv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyOrderSearchActivity.class);
                startActivity(intent);

            }
        });

        return strActivityTitle;
    }

    // Activity布局
    @Override
    protected int setContentViewId() {
        return intLayoutId;
    }

    // 设置其他信息
    @Override
    protected void onListCreate(Bundle savedInstanceState) {
        // Extras may be null; then the static filters keep their previous values and paramMap gets
        // no stat or type.
        Bundle bundleExtra = getIntent().getExtras();
        mContext = this;

        mDlgCall = new TelephoneCallDialog(mContext);

        if (bundleExtra != null) {
            // A present extra is sent as its string, while a missing one resets the field to "0"
            // and sends the number 0.
            order_status = bundleExtra.getString("order_status");
            if (order_status != null) {
                paramMap.put("stat", order_status);
            } else {
                order_status = "0";
                paramMap.put("stat", 0);
            }

            order_role = bundleExtra.getString("order_role");
            if (order_role != null) {
                paramMap.put("type", order_role);
            } else {
                order_role = "0";
                paramMap.put("type", 0);
            }


        }

        // Builds and preselects the filter menu before the first load.
        initView();

        // First page: 10 rows, starting from 0.
        paramMap.put("size", 10);
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        loadData(true, paramMap);
    }

    // 从服务器请求取消时间，并保存到本地
    private void getLeaveCancelTimeFromServer() {
        // Asks the mine-orders endpoint for a single order with stat "3,4" and type "4" only to
        // read leave_cancel_time from the result and store it in preferences; exceptions and
        // failure callbacks are ignored, and the list itself does not use the value.
        try {
            String urlAddOderListDetailAdd = Constant.URL.GOODS_ORDER_MINE;

            Map<String, Object> paramAddOderList = new HashMap<String, Object>();
            paramAddOderList.put("stat", "3,4");
            paramAddOderList.put("type", "4");
            paramAddOderList.put("size", 1);
            paramAddOderList.put("from", 0);
            paramAddOderList.put("last", 0);

            RequestApi.postCommon(mContext, urlAddOderListDetailAdd, paramAddOderList,
                    new SimpleResultListener<AdditionalInfoInOrderList>() {

                        @Override
                        public void onException(String ApiError) {

                        }

                        @Override
                        public void onSuccess(AdditionalInfoInOrderList resultInfo) {
                            PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME,
                                    resultInfo.getLeave_cancel_time());
                        }

                        @Override
                        public void onFailure(String ApiError) {

                        }

                        @Override
                        public void onSuccess(int code, String message) {

                        }

                    }, new AdditionalInfoInOrderList());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 初始化各种界面元素
    private void initView() {
        // 设置筛选数据
        try {
            downMenuHolder = new BangBanDropDownMenuHolder();
            downMenuHolder.init(this);

            downMenuHolder.setDropDownListener(new BangBanDropDownMenuHolder.BangBanDropDownListener() {

                @Override
                public void onSelectionChanged(DropdownListView lv, DropdownItemObject selectedItem) {
                    // Each dropdown list id maps to one filter: status to stat, role to type, kind
                    // to kind_group; the second setSelector argument (0, 1, 2) picks the matching
                    // menu column.
                    if (lv.getId() == R.id.dropdownLVOrderStatus) {
                        order_status = String.valueOf(selectedItem.id);
                        paramMap.put("stat", selectedItem.id);
                        downMenuHolder.setSelector(order_status, 0);

                    } else if (lv.getId() == R.id.dropdownLVOrderRole) {
                        order_role = String.valueOf(selectedItem.id);
                        paramMap.put("type", selectedItem.id);
                        downMenuHolder.setSelector(order_role, 1);

                    } else if (lv.getId() == R.id.dropdownLVOrderKind) {
                        order_kind = String.valueOf(selectedItem.id);
                        paramMap.put("kind_group", selectedItem.id);
                        downMenuHolder.setSelector(order_kind, 2);
                    }

                    // Clearing the rows and resetting from to 0 restarts paging at the first page;
                    // size and last keep their previous values.
                    mDatas.clear();
                    paramMap.put("from", 0);
                    // 查询leave_cancel_time
                    getLeaveCancelTimeFromServer();

                    loadData(true, paramMap);
                    // Same rule as setAdapter: "0" means all statuses.
                    if ("0".equals(order_status)) {
                        manageAdapter.setAdapterContainsAllStatus(true);
                    } else {
                        manageAdapter.setAdapterContainsAllStatus(false);
                    }
                }

            });

            // Only single-character status values are preselected; a multi-character value such as
            // "3,4" leaves the status column unselected.
            if (order_status != null && order_status.length() == 1) {
                downMenuHolder.setSelector(order_status, 0);
            }

            if (order_role != null) {
                LogUtils.e("setSelector order_type=" + order_role);
                downMenuHolder.setSelector(order_role, 1);
            }
        } catch (Exception e) {
            // Errors while building the menu are only printed; onListCreate still goes on to load
            // data.
            e.printStackTrace();
        }

    }

    /**
     * 从详情页或需要刷新的页面返回后，重新加载列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20 is the code used when opening the detail screen; both branches reset paging and
        // reload identically.
        if (20 == requestCode && resultCode == Activity.RESULT_OK) {
            paramMap.put("from", 0);
            paramMap.put("last", 0);
            paramMap.put("size", 10);
            // 查询leave_cancel_time
            getLeaveCancelTimeFromServer();

            // 更新数据
            loadData(true, paramMap);
        }
        else if (REQ_REFRESH_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            paramMap.put("from", 0);
            paramMap.put("last", 0);
            paramMap.put("size", 10);
            // 查询leave_cancel_time
            getLeaveCancelTimeFromServer();

            // 更新数据
            loadData(true, paramMap);
        }
    }


    @Override
    protected void RefreshBeginHandler() {
        // Pull-to-refresh: back to the first page of 10 and replace the list.
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        // 查询leave_cancel_time
        getLeaveCancelTimeFromServer();

        // 更新数据
        loadData(true, paramMap);
    }

    @Override
    protected void OnLoadMoreHandler() {
        // Pages by id rather than by offset: if the last loaded order has id 512, the next request
        // sends from=512. Expects mDatas to be non-empty, since the index is size - 1.
        paramMap.put("from", mDatas.get(mDatas.size() - 1).id);
        paramMap.put("size", 10);
        paramMap.put("last", 0);

        // 查询leave_cancel_time
        getLeaveCancelTimeFromServer();

        // Passes false, unlike the refresh paths, which pass true.
        loadData(false, paramMap);
    }

    @Override
    protected int getFootViewIconResId() {
        // Icon and two text lines shown when the list has no orders.
        return R.drawable.icon_myorder_empty;
    }

    @Override
    protected String getFooterViewEmpty1() {
        return "你还没有相关订单";

    }

    @Override
    protected String getFooterViewEmpty2() {
        return "去下一单试试吧";
    }

    @Override
    protected void setDataStatus() {
    }


    @Override
    protected void onDestroy() {
        // Stops adapter voice playback before the screen is torn down.
        manageAdapter.StopVoice();
        super.onDestroy();
    }

    /**
     * 授权结果回调
     * @param requestCode requestCode确认是自己程序的申请
     * @param permissions 申请的权限组
     * @param grantResults 申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        switch (requestCode) {
            // Call-phone permission result: on grant, dials the number held in mDlgCall with
            // ACTION_CALL; on denial or an empty result, only closes the dialog. Other request
            // codes are ignored.
            case PermissionUtils.PERMISSION_CALLPHON_REQ_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 拨打电话逻辑代码
                    Uri uri = Uri.parse("tel:" + mDlgCall.getPhoneText());
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    mContext.startActivity(intent);
                    mDlgCall.cancel();

                } else {
                    // Permission Denied
                    mDlgCall.cancel();
                }
            }
            break;
        }
    }
}
