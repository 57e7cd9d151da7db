/*
 * Shows the details of one order of four kinds, picked by the "order_kind" intent extra, inside a
 * two-tab pager with an operation footer. onCreate binds the views, reads the order id and kind in
 * initView, and starts a one-shot location request. When the location arrives, the matching load
 * method posts the order id with the stored coordinates. A successful load replaces the footer
 * buttons and builds that kind's operation dialog, whose refresh hook calls the same loader again.
 * The fill method then rebuilds the trace and detail fragments, ordered by whether the current
 * user created the order. A RESULT_OK for REQ_REFRESH_CODE reloads the same kind, and a granted
 * call permission dials the number held by the call dialog.
 */
package com.ixvario.ui.activity.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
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
import com.ixvario.adapter.BangBanFragmentAdapter;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.bean.DriverOrderDetail;
import com.ixvario.bean.ExpressOrderDetail;
import com.ixvario.bean.HomeServiceOrderDetail;
import com.ixvario.bean.PaiDuiOrderDetail;
import com.ixvario.bean.Wallet;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.fragement.BangBanOrderTraceFragment;
import com.ixvario.ui.fragement.MyDriverOrderDetailFragment;
import com.ixvario.ui.fragement.MyExpressOrderDetailFragment;
import com.ixvario.ui.fragement.MyHomeServiceOrderDetailFragment;
import com.ixvario.ui.fragement.MyPaiDuiOrderDetailFragment;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.BangBanDropDownMenuHolder;
import com.ixvario.widget.DriverOrderOperationDialog;
import com.ixvario.widget.ExpressOrderOperationDialog;
import com.ixvario.widget.HomeServiceOrderOperationDialog;
import com.ixvario.widget.OneButtonInfoDialog;
import com.ixvario.widget.PaiDuiOrderOperationDialog;
import com.ixvario.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen serves four order kinds. Each kind has its own detail type, detail fragment,
 * operation dialog, footer layout and request URL, while the tab pager, the trace fragment and the
 * operation frame are shared.
 */
public class MyBangBanOrderDetailActivity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.ll_loading_layer)
    private LinearLayout ll_loading_layer;
    @ViewInject(R.id.ll_order_info)
    private RelativeLayout ll_order_info;
    @ViewInject(R.id.tv_order_id)
    private TextView tv_order_id;
    @ViewInject(R.id.tv_order_number)
    private TextView tv_order_number;
    @ViewInject(R.id.tv_order_status)
    private TextView tv_order_status;
    @ViewInject(R.id.tv_order_status)
    private TextView Tv_order_status;
    @ViewInject(R.id.ll_order_number)
    private LinearLayout ll_order_number;
    @ViewInject(R.id.ll_no_response_remind)
    private LinearLayout ll_no_response_remind;
    @ViewInject(R.id.tv_order_no_response_remind)
    private TextView tv_order_no_response_remind;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;
    @ViewInject(R.id.ll_paidui_order_detail_footer_btns)
    private LinearLayout ll_paidui_order_detail_footer_btns;
    /**
     * Holds the footer buttons of the loaded order kind. The page listeners show it only while
     * pager page 0 is selected.
     */
    @ViewInject(R.id.operation_dialog)
    private FrameLayout fl_operation_dialog;

    @ViewInject(R.id.xtab)
    private XTabLayout xtab;
    @ViewInject(R.id.id_page_vp)
    private ViewPager id_page_vp;
    /**
     * Rebuilt by every fill method, so after a reload the pager shows fragments that carry the
     * newest detail.
     */
    BangBanFragmentAdapter mFragmentAdapter;
    /**
     * Cleared and refilled with exactly two fragments, one trace and one detail, each time a fill
     * method runs.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Tab captions passed to the adapter alongside fragments, in the same order.
     */
    List<String> tab_titles = new ArrayList<String>();

    private PaiDuiOrderDetail mPaiDuiOrderDetail;
    MyPaiDuiOrderDetailFragment mPaiDuiOrderDetailFragment;
    private Context mContext;
    /**
     * Takes the status string from the first successful load only. Refreshes pass false to the
     * loaders, so this keeps the status the order had when the screen first loaded.
     */
    private String initOrderStatus;
    /**
     * Integer form of the latest detail.status. It indexes ORDER_STATUS for the status label and
     * goes to the trace fragment as "orderstatus".
     */
    private int mOrderStatus;
    private String mOrderId;

    /**
     * Created once and reused by every fill. Each kind puts its detail under its own key, so a
     * reload of the same kind overwrites the earlier entry.
     */
    private Bundle mOrderDetailBundle = new Bundle();
    /**
     * Created once and reused. A reload overwrites "order_id" and "orderstatus" with the newest
     * values.
     */
    private Bundle mOrderTraceBundle = new Bundle();
    BangBanOrderTraceFragment mOrderTraceFragment;

    /**
     * Created in onCreate. onRequestPermissionsResult reads the number to dial from it and cancels
     * it whether the permission was granted or not.
     */
    public TelephoneCallDialog mDlgCall;
    private PaiDuiOrderOperationDialog mPaiduiOrderOperationDialog;
    private ExpressOrderOperationDialog mExpressOrderOperationDialog;
    private HomeServiceOrderOperationDialog mHomeServiceOrderOperationDialog;
    private DriverOrderOperationDialog mDriverOrderOperationDialog;
    /**
     * Created on the first result with code 33 and reused for later ones. Each use re-initialises
     * its message and listener.
     */
    public OneButtonInfoDialog mLoadErrorInfoDlg;

    private String mCurrentUID;

    public Wallet mWallet;
    /**
     * Chooses the loader: 10 loads the queue order, 11 express, 12 driver and 13 home service.
     * initView overwrites it from the intent with 10 as default, and any other value loads
     * nothing.
     */
    public int mOrderKind = 10;
    private ExpressOrderDetail mExpressOrderDetail;
    MyExpressOrderDetailFragment mExpressOrderDetailFragment;

    private HomeServiceOrderDetail mHomeServiceOrderDetail;
    MyHomeServiceOrderDetailFragment mHomeServiceOrderDetailFragment;

    private DriverOrderDetail mDriverOrderDetail;
    MyDriverOrderDetailFragment mDriverOrderDetailFragment;

    /**
     * An activity result with this request code and RESULT_OK reloads the current order without
     * resetting initOrderStatus.
     */
    public static final int REQ_REFRESH_CODE = 100;
    /**
     * Built lazily by getDefaultLocationClientOption and kept, so the options are created only
     * once.
     */
    private LocationClientOption mLocationClientOption;
    private LocationClient mLocationClient;
    /**
     * The footer currently inside fl_operation_dialog. Each load removes it before adding the new
     * one, so repeated loads never stack footers. It is still null on the first load.
     */
    private LinearLayout mFooterBtns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bangban_order_detail);
        // Binds every @ViewInject field and the @OnClick handler. It must come after
        // setContentView, because the views are looked up in that layout.
        ViewUtils.inject(this);
        mContext = this;
        mDlgCall = new TelephoneCallDialog(mContext);
        // No order is loaded here: loading starts from mListener2 once a location result arrives.
        // A null location result therefore leaves the screen without data.
        initLocationService();
        initView();
    }

    /**
     * The title's left icon closes the screen. Its id is the only one handled.
     */
    @OnClick({R.id.iv_title_left})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than going through the default back handling, the same as the
        // title's left icon.
        finish();
    }



    /**
     * Reads the order id and kind from the intent and sets up the title. Everything sits in one
     * try, so an exception at any step skips the steps after it and only prints the stack trace.
     */
    private void initView() {
        try {
            mOrderId = getIntent().getStringExtra("id");
            mOrderKind = getIntent().getIntExtra("order_kind", 10);
            tv_title_center.setText("订单详情");
            tv_title_center.setVisibility(View.VISIBLE);
            // The loading layer starts hidden. Load failures make it visible again and a
            // successful load hides it.
            ll_loading_layer.setVisibility(View.GONE);
            tv_order_id.setText(Utils.orderNumberFromat(mOrderId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the two pager pages for a queue order. detail.status must be a numeric string within
     * ORDER_STATUS's bounds: status "3" sets mOrderStatus to 3 and shows ORDER_STATUS[3], while a
     * non-numeric status throws before any fragment is built.
     */
    private void fillPaiDuiOrderBaseInfo(PaiDuiOrderDetail detail) {
        mOrderStatus = Integer.valueOf(detail.status);
        tv_order_status.setText(BangBanDropDownMenuHolder.ORDER_STATUS[mOrderStatus]);
        // Read again on every fill, so a change to the stored "goods_uid" is picked up on the next
        // reload.
        mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
        mPaiDuiOrderDetailFragment = new MyPaiDuiOrderDetailFragment();
        mOrderDetailBundle.putParcelable("PaiDuiOrderDetail", detail);
        // The detail fragment reads the order from this shared bundle under the
        // "PaiDuiOrderDetail" key.
        mPaiDuiOrderDetailFragment.setArguments(mOrderDetailBundle);


        // A fresh trace fragment is made on every fill, so its arguments always match the latest
        // load.
        mOrderTraceFragment = new BangBanOrderTraceFragment();
        mOrderTraceBundle.putString("order_id", detail.id);// 订单id
        mOrderTraceBundle.putInt("orderstatus", mOrderStatus);// 订单状态
        mOrderTraceFragment.setArguments(mOrderTraceBundle);

        // The order creator sees the trace tab first. Anyone else sees the detail tab first, for
        // example a user whose "goods_uid" differs from creator_uid gets the pages [detail,
        // trace].
        if (mCurrentUID.equals(detail.creator_uid)) {
            fragments.clear();
            fragments.add(mOrderTraceFragment);
            fragments.add(mPaiDuiOrderDetailFragment);
            tab_titles.add("订单跟踪");
            tab_titles.add("订单详情");
        } else {
            fragments.clear();
            fragments.add(mPaiDuiOrderDetailFragment);
            fragments.add(mOrderTraceFragment);
            tab_titles.add("订单详情");
            tab_titles.add("订单跟踪");
        }

        // A new adapter replaces the old one on every fill, together with the freshly built
        // fragments list.
        mFragmentAdapter = new BangBanFragmentAdapter(getSupportFragmentManager(), fragments, tab_titles);
        id_page_vp.setAdapter(mFragmentAdapter);
        xtab.setxTabDisplayNum(2);   //设置tab显示个数
        // Links the tab strip to the pager so that tab taps and swipes stay in step, with the
        // captions coming from the adapter.
        xtab.setupWithViewPager(id_page_vp);


        id_page_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.e("onPageSelected  position=" + position);
                // Page 0 is the trace tab for the creator and the detail tab for others, so the
                // footer buttons follow whichever tab comes first, not a fixed kind of tab.
                if (position == 0) {
                    fl_operation_dialog.setVisibility(View.VISIBLE);
                } else {
                    fl_operation_dialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * The same two-tab build as fillPaiDuiOrderBaseInfo for an express order. The detail goes
     * under "ExpressOrderDetail", and the same numeric-status rule applies.
     */
    private void fillExpressOrderBaseInfo(ExpressOrderDetail detail) {
        mOrderStatus = Integer.valueOf(detail.status);
        tv_order_status.setText(BangBanDropDownMenuHolder.ORDER_STATUS[mOrderStatus]);
        mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
        mExpressOrderDetailFragment = new MyExpressOrderDetailFragment();
        mOrderDetailBundle.putParcelable("ExpressOrderDetail", detail);
        mExpressOrderDetailFragment.setArguments(mOrderDetailBundle);

        mOrderTraceFragment = new BangBanOrderTraceFragment();
        mOrderTraceBundle.putString("order_id", detail.id);// 订单id
        mOrderTraceBundle.putInt("orderstatus", mOrderStatus);// 订单状态
        mOrderTraceFragment.setArguments(mOrderTraceBundle);


        // Creator-first ordering: the trace page leads only when the stored user id equals this
        // order's creator_uid.
        if (mCurrentUID.equals(detail.creator_uid)) {
            fragments.clear();
            fragments.add(mOrderTraceFragment);
            fragments.add(mExpressOrderDetailFragment);
            tab_titles.add("订单跟踪");
            tab_titles.add("订单详情");
        } else {
            fragments.clear();
            fragments.add(mExpressOrderDetailFragment);
            fragments.add(mOrderTraceFragment);
            tab_titles.add("订单详情");
            tab_titles.add("订单跟踪");
        }

        // Replaces any earlier adapter, so a refresh shows the new fragments.
        mFragmentAdapter = new BangBanFragmentAdapter(getSupportFragmentManager(), fragments, tab_titles);
        id_page_vp.setAdapter(mFragmentAdapter);
        xtab.setxTabDisplayNum(2);   //设置tab显示个数
        xtab.setupWithViewPager(id_page_vp);


        id_page_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.e("onPageSelected  position=" + position);
                // Shows the footer only on the first page, matching the other kinds.
                if (position == 0) {
                    fl_operation_dialog.setVisibility(View.VISIBLE);
                } else {
                    fl_operation_dialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The home-service variant of the two-tab build. The detail is stored under
     * "HomeServiceOrderDetail", and status must index into ORDER_STATUS.
     */
    private void fillHomeServiceOrderBaseInfo(HomeServiceOrderDetail detail) {
        mOrderStatus = Integer.valueOf(detail.status);
        tv_order_status.setText(BangBanDropDownMenuHolder.ORDER_STATUS[mOrderStatus]);
        mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
        mHomeServiceOrderDetailFragment = new MyHomeServiceOrderDetailFragment();
        mOrderDetailBundle.putParcelable("HomeServiceOrderDetail", detail);
        mHomeServiceOrderDetailFragment.setArguments(mOrderDetailBundle);

        mOrderTraceFragment = new BangBanOrderTraceFragment();
        mOrderTraceBundle.putString("order_id", detail.id);// 订单id
        mOrderTraceBundle.putInt("orderstatus", mOrderStatus);// 订单状态
        mOrderTraceFragment.setArguments(mOrderTraceBundle);

        // The creator gets trace then detail; any other user gets detail then trace.
        if (mCurrentUID.equals(detail.creator_uid)) {
            fragments.clear();
            fragments.add(mOrderTraceFragment);
            fragments.add(mHomeServiceOrderDetailFragment);
            tab_titles.add("订单跟踪");
            tab_titles.add("订单详情");
        } else {
            fragments.clear();
            fragments.add(mHomeServiceOrderDetailFragment);
            fragments.add(mOrderTraceFragment);
            tab_titles.add("订单详情");
            tab_titles.add("订单跟踪");
        }

        // Each refresh rebinds a new adapter over the rebuilt list.
        mFragmentAdapter = new BangBanFragmentAdapter(getSupportFragmentManager(), fragments, tab_titles);
        id_page_vp.setAdapter(mFragmentAdapter);
        xtab.setxTabDisplayNum(2);   //设置tab显示个数
        xtab.setupWithViewPager(id_page_vp);


        id_page_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.e("onPageSelected  position=" + position);
                // The footer is visible on page 0 and hidden on every other page.
                if (position == 0) {
                    fl_operation_dialog.setVisibility(View.VISIBLE);
                } else {
                    fl_operation_dialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The driver-order variant of the two-tab build. The detail goes under "DriverOrderDetail" in
     * the shared detail bundle, and status must index into ORDER_STATUS.
     */
    private void fillDriverOrderBaseInfo(DriverOrderDetail detail) {
        mOrderStatus = Integer.valueOf(detail.status);
        tv_order_status.setText(BangBanDropDownMenuHolder.ORDER_STATUS[mOrderStatus]);
        mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
        mDriverOrderDetailFragment = new MyDriverOrderDetailFragment();
        mOrderDetailBundle.putParcelable("DriverOrderDetail", detail);
        mDriverOrderDetailFragment.setArguments(mOrderDetailBundle);


        mOrderTraceFragment = new BangBanOrderTraceFragment();
        mOrderTraceBundle.putString("order_id", detail.id);// 订单id
        mOrderTraceBundle.putInt("orderstatus", mOrderStatus);// 订单状态
        mOrderTraceFragment.setArguments(mOrderTraceBundle);

        // The stored user id against creator_uid decides which page comes first.
        if (mCurrentUID.equals(detail.creator_uid)) {
            fragments.clear();
            fragments.add(mOrderTraceFragment);
            fragments.add(mDriverOrderDetailFragment);
            tab_titles.add("订单跟踪");
            tab_titles.add("订单详情");
        } else {
            fragments.clear();
            fragments.add(mDriverOrderDetailFragment);
            fragments.add(mOrderTraceFragment);
            tab_titles.add("订单详情");
            tab_titles.add("订单跟踪");
        }

        // A new adapter over the freshly filled fragments list replaces the previous one.
        mFragmentAdapter = new BangBanFragmentAdapter(getSupportFragmentManager(), fragments, tab_titles);
        id_page_vp.setAdapter(mFragmentAdapter);
        xtab.setxTabDisplayNum(2);   //设置tab显示个数
        xtab.setupWithViewPager(id_page_vp);

        id_page_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.e("onPageSelected  position=" + position);
                // Position 0 keeps the driver footer buttons visible; moving to the other page
                // hides them.
                if (position == 0) {
                    fl_operation_dialog.setVisibility(View.VISIBLE);
                } else {
                    fl_operation_dialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * 加载排队订单信息
     *
     * @param isFirstTimeLoad
     */
    private void loadPaiDuiOrderData(final boolean isFirstTimeLoad) {
        // Posts the order id with the latitude and longitude held by the application. These are
        // updated only when the location result counted as located, otherwise they are whatever
        // was stored before. Every callback cancels the loading dialog first, so every path clears
        // the spinner shown here.
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", mOrderId);
            map.put("lat", TGApplication.getInstance().getLatitude());
            map.put("lng", TGApplication.getInstance().getLongitude());
            // The final argument is an empty instance of the detail type expected back from this
            // call.
            RequestApi.postCommon(this, Constant.URL.GOODS_HELPDO_ORDER_INFO, map, new SimpleResultListener<PaiDuiOrderDetail>() {
                @Override
                public void onSuccess(PaiDuiOrderDetail detail) {
                    ToastUtils.cancelLoadingDialog();
                    // Only a non-null detail updates the screen. A null one shows the loading
                    // layer with a toast and leaves the earlier fragments and footer as they were.
                    if (detail != null) {
                        ll_loading_layer.setVisibility(View.GONE);
                        LogUtils.e("CurrentUserID=" + PreferencesUtils.getString(MyBangBanOrderDetailActivity.this, "goods_uid"));
                        mPaiDuiOrderDetail = detail;

                        LinearLayout footer_btns = (LinearLayout) getLayoutInflater().inflate(R.layout.view_paidui_order_detail_footer_btns, null);
                        // Removes the previous footer before adding the new one. On the first load
                        // mFooterBtns is still null.
                        fl_operation_dialog.removeView(mFooterBtns);
                        mFooterBtns = footer_btns;
                        fl_operation_dialog.addView(footer_btns);
                        // A new operation dialog is built over the fresh detail each load. Its
                        // refresh hook reloads with false, so initOrderStatus keeps the first
                        // status.
                        mPaiduiOrderOperationDialog = new PaiDuiOrderOperationDialog(MyBangBanOrderDetailActivity.this, detail);
                        mPaiduiOrderOperationDialog.setOrderDetailIntf(new PaiDuiOrderOperationDialog.OrderDetailIntf() {
                            @Override
                            public void onRefresh() {
                                loadPaiDuiOrderData(false);
                            }
                        });
                        if (isFirstTimeLoad) {
                            initOrderStatus = mPaiDuiOrderDetail.status;
                        }
                        // The fill runs last, after the footer and dialog are replaced, so pages,
                        // footer and dialog all reflect the same detail.
                        fillPaiDuiOrderBaseInfo(mPaiDuiOrderDetail);// 填充订单信息
                    } else {
                        ll_loading_layer.setVisibility(View.VISIBLE);
                        ToastUtils.showTextToast(mContext, "获取订单信息失败");
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    // Code 33 gets a one-button dialog whose confirm closes the whole screen. Any
                    // other code only shows msg as a toast and leaves the screen open.
                    if (code == 33) {
                        if (mLoadErrorInfoDlg == null) {
                            mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                        }
                        mLoadErrorInfoDlg.init(msg);
                        mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                            @Override
                            public void dialog(Bundle bundle) {
                                mLoadErrorInfoDlg.dismiss();
                                // Closing here returns the user to the previous screen instead of
                                // leaving an empty detail view.
                                finish();
                            }

                            @Override
                            public void cancel(String msg) {

                            }
                        });
                        mLoadErrorInfoDlg.show();
                    } else {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    ToastUtils.showTextToast(mContext, msg);
                }

                @Override
                public void onException(final String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    ToastUtils.showTextToast(mContext, msg);
                    LogUtils.e("exception" + msg);
                }
            }, new PaiDuiOrderDetail());
        } catch (Exception e) {
            // Catches only exceptions thrown while building and sending the request. It shows the
            // generic server error string from resources instead of an exception message.
            ToastUtils.cancelLoadingDialog();
            ll_loading_layer.setVisibility(View.VISIBLE);
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /**
     * 加载家政服务订单信息
     *
     * @param isFirstTimeLoad
     */
    private void loadHomeServiceOrderData(final boolean isFirstTimeLoad) {
        // The home-service loader follows the same flow as the queue loader, against
        // GOODS_HELPDO_HOMEMAKING_INFO, with the order id and stored coordinates.
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", mOrderId);
            map.put("lat", TGApplication.getInstance().getLatitude());
            map.put("lng", TGApplication.getInstance().getLongitude());
            RequestApi.postCommon(this, Constant.URL.GOODS_HELPDO_HOMEMAKING_INFO, map, new SimpleResultListener<HomeServiceOrderDetail>() {
                @Override
                public void onSuccess(HomeServiceOrderDetail detail) {
                    ToastUtils.cancelLoadingDialog();
                    if (detail != null) {
                        ll_loading_layer.setVisibility(View.GONE);
                        LogUtils.e("CurrentUserID=" + PreferencesUtils.getString(MyBangBanOrderDetailActivity.this, "goods_uid"));
                        mHomeServiceOrderDetail = detail;

                        // The home-service footer layout replaces whatever footer the frame held
                        // before.
                        LinearLayout footer_btns = (LinearLayout) getLayoutInflater().inflate(R.layout.view_home_service_order_detail_footer_btns, null);
                        fl_operation_dialog.removeView(mFooterBtns);
                        mFooterBtns = footer_btns;
                        fl_operation_dialog.addView(footer_btns);
                        mHomeServiceOrderOperationDialog = new HomeServiceOrderOperationDialog(MyBangBanOrderDetailActivity.this, detail);
                        mHomeServiceOrderOperationDialog.setOrderDetailIntf(new HomeServiceOrderOperationDialog.OrderDetailIntf() {
                            @Override
                            public void onRefresh() {
                                // The operation dialog's refresh reloads this same kind without
                                // touching initOrderStatus.
                                loadHomeServiceOrderData(false);
                            }
                        });
                        if (isFirstTimeLoad) {
                            initOrderStatus = mHomeServiceOrderDetail.status;
                        }
                        fillHomeServiceOrderBaseInfo(mHomeServiceOrderDetail);// 填充订单信息
                    } else {
                        ll_loading_layer.setVisibility(View.VISIBLE);
                        ToastUtils.showTextToast(mContext, "获取订单信息失败");
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    // As in the other loaders, only code 33 turns into a blocking dialog that
                    // finishes the activity.
                    if (code == 33) {
                        if (mLoadErrorInfoDlg == null) {
                            mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                        }
                        mLoadErrorInfoDlg.init(msg);
                        mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                            @Override
                            public void dialog(Bundle bundle) {
                                mLoadErrorInfoDlg.dismiss();
                                finish();
                            }

                            @Override
                            public void cancel(String msg) {

                            }
                        });
                        mLoadErrorInfoDlg.show();
                    } else {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    ToastUtils.showTextToast(mContext, msg);
                }

                @Override
                public void onException(final String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    ToastUtils.showTextToast(mContext, msg);
                    LogUtils.e("exception" + msg);
                }
            }, new HomeServiceOrderDetail());
        } catch (Exception e) {
            // A failure before the request is sent shows the generic server error text and the
            // loading layer.
            ToastUtils.cancelLoadingDialog();
            ll_loading_layer.setVisibility(View.VISIBLE);
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /**
     * 加载司机订单详细信息
     *
     * @param isFirstTimeLoad
     */
    private void loadDriverOrderData(final boolean isFirstTimeLoad) {

        // The driver loader posts to GOODS_HELPDO_DRIVER_INFO with the same id, lat and lng fields
        // as the other kinds.
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", mOrderId);
            map.put("lat", TGApplication.getInstance().getLatitude());
            map.put("lng", TGApplication.getInstance().getLongitude());
            RequestApi.postCommon(this, Constant.URL.GOODS_HELPDO_DRIVER_INFO, map, new SimpleResultListener<DriverOrderDetail>() {
                @Override
                public void onSuccess(DriverOrderDetail detail) {
                    ToastUtils.cancelLoadingDialog();
                    if (detail != null) {
                        ll_loading_layer.setVisibility(View.GONE);
                        LogUtils.e("CurrentUserID=" + PreferencesUtils.getString(MyBangBanOrderDetailActivity.this, "goods_uid"));
                        mDriverOrderDetail = detail;

                        // Swaps in the driver footer layout and keeps a reference so the next load
                        // can remove it.
                        LinearLayout footer_btns = (LinearLayout) getLayoutInflater().inflate(R.layout.view_driver_order_detail_footer_btns, null);
                        fl_operation_dialog.removeView(mFooterBtns);
                        mFooterBtns = footer_btns;
                        fl_operation_dialog.addView(footer_btns);
                        mDriverOrderOperationDialog = new DriverOrderOperationDialog(MyBangBanOrderDetailActivity.this, detail);
                        mDriverOrderOperationDialog.setOrderDetailIntf(new DriverOrderOperationDialog.OrderDetailIntf() {
                            @Override
                            public void onRefresh() {
                                // Refreshing from the driver operation dialog re-runs this loader
                                // with isFirstTimeLoad false.
                                loadDriverOrderData(false);
                            }
                        });
                        if (isFirstTimeLoad) {
                            initOrderStatus = mDriverOrderDetail.status;
                        }
                        fillDriverOrderBaseInfo(mDriverOrderDetail);// 填充订单信息
                    } else {
                        ll_loading_layer.setVisibility(View.VISIBLE);
                        ToastUtils.showTextToast(mContext, "获取订单信息失败");
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    // Code 33 ends the screen through the confirm dialog; other codes only show a
                    // toast.
                    if (code == 33) {
                        if (mLoadErrorInfoDlg == null) {
                            mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                        }
                        mLoadErrorInfoDlg.init(msg);
                        mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                            @Override
                            public void dialog(Bundle bundle) {
                                mLoadErrorInfoDlg.dismiss();
                                finish();
                            }

                            @Override
                            public void cancel(String msg) {

                            }
                        });
                        mLoadErrorInfoDlg.show();
                    } else {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    ToastUtils.showTextToast(mContext, msg);
                }

                @Override
                public void onException(final String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    ToastUtils.showTextToast(mContext, msg);
                    LogUtils.e("exception" + msg);
                }
            }, new DriverOrderDetail());
        } catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ll_loading_layer.setVisibility(View.VISIBLE);
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /**
     * 加载速递订单详情
     *
     * @param isFirstTimeLoad
     */
    private void loadExpressOrderData(final boolean isFirstTimeLoad) {
        // The express loader posts to GOODS_HELPDO_EXPRESS_INFO and handles results exactly as the
        // other three loaders do.
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", mOrderId);
            map.put("lat", TGApplication.getInstance().getLatitude());
            map.put("lng", TGApplication.getInstance().getLongitude());
            RequestApi.postCommon(this, Constant.URL.GOODS_HELPDO_EXPRESS_INFO, map, new SimpleResultListener<ExpressOrderDetail>() {
                @Override
                public void onSuccess(ExpressOrderDetail detail) {
                    ToastUtils.cancelLoadingDialog();
                    if (detail != null) {
                        ll_loading_layer.setVisibility(View.GONE);
                        LogUtils.e("CurrentUserID=" + PreferencesUtils.getString(MyBangBanOrderDetailActivity.this, "goods_uid"));
                        mExpressOrderDetail = detail;

                        // Inflated without a parent, then added to the operation frame after the
                        // old footer is removed.
                        LinearLayout footer_btns = (LinearLayout) getLayoutInflater().inflate(R.layout.view_express_order_detail_footer_btns, null);
                        fl_operation_dialog.removeView(mFooterBtns);
                        mFooterBtns = footer_btns;
                        fl_operation_dialog.addView(footer_btns);
                        mExpressOrderOperationDialog = new ExpressOrderOperationDialog(MyBangBanOrderDetailActivity.this, detail);
                        mExpressOrderOperationDialog.setOrderDetailIntf(new ExpressOrderOperationDialog.OrderDetailIntf() {
                            @Override
                            public void onRefresh() {
                                // Refresh from the express operation dialog reloads without
                                // resetting initOrderStatus.
                                loadExpressOrderData(false);
                            }
                        });
                        if (isFirstTimeLoad) {
                            initOrderStatus = mExpressOrderDetail.status;
                        }
                        fillExpressOrderBaseInfo(mExpressOrderDetail);// 填充订单信息
                    } else {
                        ll_loading_layer.setVisibility(View.VISIBLE);
                        ToastUtils.showTextToast(mContext, "获取订单信息失败");
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    // Code 33 is the only code that closes the screen after confirmation.
                    if (code == 33) {
                        if (mLoadErrorInfoDlg == null) {
                            mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                        }
                        mLoadErrorInfoDlg.init(msg);
                        mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                            @Override
                            public void dialog(Bundle bundle) {
                                mLoadErrorInfoDlg.dismiss();
                                finish();
                            }

                            @Override
                            public void cancel(String msg) {

                            }
                        });
                        mLoadErrorInfoDlg.show();
                    } else {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    ToastUtils.showTextToast(mContext, msg);
                }

                @Override
                public void onException(final String msg) {
                    ToastUtils.cancelLoadingDialog();
                    ll_loading_layer.setVisibility(View.VISIBLE);
                    ToastUtils.showTextToast(mContext, msg);
                    LogUtils.e("exception" + msg);
                }
            }, new ExpressOrderDetail());
        } catch (Exception e) {
            // Shows the loading layer and the generic server error when the request could not be
            // started.
            ToastUtils.cancelLoadingDialog();
            ll_loading_layer.setVisibility(View.VISIBLE);
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /*
* 初始化百度定位
* */
    private void initLocationService() {
        // Guarded so that a second call neither creates a second client nor registers the listener
        // twice.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            // With scan span 0 set in the options, only one result is expected from this start.
            mLocationClient.start();
        }
    }

    /* 百度地图定位 */
    private BDLocationListener mListener2 = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result is ignored entirely, including the order load, which then never
            // starts.
            if (location != null) {
                LogUtils.e("-----location-->" + location.getLocType());

                // Only a GPS, network, offline or cached fix is stored. Any other result loads
                // with the last known coordinates, as no other result follows it.
                if (Utils.isLocated(location)) {

                    TGApplication.getInstance().setLatitude(location.getLatitude());
                    TGApplication.getInstance().setLongitude(location.getLongitude());
                }
                // 结束定位
                mLocationClient.stop();

                // Routes to the loader for the kind, passing true so the first status is recorded.
                // Any kind outside 10–13 loads nothing.
                if (mOrderKind == 10) {
                    loadPaiDuiOrderData(true);
                } else if (mOrderKind == 11) {
                    loadExpressOrderData(true);
                } else if (mOrderKind == 12) {
                    loadDriverOrderData(true);
                } else if (mOrderKind == 13) {
                    loadHomeServiceOrderData(true);
                }
            }
        }
    };

    /**
     * Builds the option set once and returns the cached instance on later calls.
     * initLocationService stores the result in the same field.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();

            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
            mLocationClientOption.setCoorType("bd09ll");//设置返回的定位结果坐标系
            mLocationClientOption.setScanSpan(0);//仅定位一次
            mLocationClientOption.setIsNeedAddress(true);//需要地址信息
            mLocationClientOption.setIsNeedLocationDescribe(true);//需要地址描述
            mLocationClientOption.setNeedDeviceDirect(false);//不需要设备方向结果
            mLocationClientOption.setLocationNotify(false);//GPS有效时不按照1S/1次频率输出GPS结果
            mLocationClientOption.setIgnoreKillProcess(true);//stop的时候不杀死定位进程

            mLocationClientOption.setIsNeedLocationDescribe(true);//需要位置语义化结果
            mLocationClientOption.setIsNeedLocationPoiList(true);//需要POI结果
            mLocationClientOption.SetIgnoreCacheException(false);//收集CRASH信息
            mLocationClientOption.setOpenGps(true);//开启Gps定位
            mLocationClientOption.setProdName("shaohuo");//设置产品名称

        }
        return mLocationClientOption;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener before stopping, so no late location result can start a load on
        // a destroyed activity.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mListener2);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /* -------------------------------------------------------------------- Start ActivityResult */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with REQ_REFRESH_CODE reloads, using the same kind mapping as the
        // location callback. Other results just pass to super.
        if (REQ_REFRESH_CODE == requestCode && resultCode == RESULT_OK) {
            if (mOrderKind == 10) {
                loadPaiDuiOrderData(false);
            } else if (mOrderKind == 11) {
                loadExpressOrderData(false);
            } else if (mOrderKind == 12) {
                loadDriverOrderData(false);
            } else if (mOrderKind == 13) {
                loadHomeServiceOrderData(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
/* -------------------------------------------------------------------- End ActivityResult */

    /* ------------------------------------------------------------------- Start onRequestPermissionsResult */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the call-permission request code is handled; other codes are ignored.
            case PermissionUtils.PERMISSION_CALLPHON_REQ_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// grantResults[0] 是第一个权限
                    // Dials the call dialog's number directly with ACTION_CALL. For a phone text
                    // of 12345 the URI is "tel:12345".
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:" + mDlgCall.getPhoneText()));
                    mContext.startActivity(intent);
                    mDlgCall.cancel();
                } else {
                    // The call dialog is cancelled whether the permission was granted or refused.
                    mDlgCall.cancel();

                }
                break;
            }
        }
    }
/* ------------------------------------------------------------------- End onRequestPermissionsResult */

    /**
     * 显示确认对话框
     *
     * @param message  提示信息
     * @param listener 按钮监听器
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener listener) {
        // The Cancel button has no listener, so pressing it only dismisses the dialog, while OK
        // runs the given listener.
        new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton("OK", listener).setNegativeButton("Cancel", null).create().show();
    }

}
