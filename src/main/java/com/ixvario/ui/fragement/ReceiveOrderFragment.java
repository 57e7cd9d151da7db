/*
 * Shows a shipper's paged order list and switches among three panels: a forbidden notice, a
 * start-work prompt and the pull-to-refresh list. The choice comes from two integers kept in
 * preferences, the forbidden flag and the shipping status. initView picks the panel and wires the
 * pull, load-more and start-work handlers. Every fetch goes through loadlist, which keeps the
 * cursors from, last and moffset in step with the list held in orderDetailList. A reply with code
 * 1299 stores the forbidden flag and notice, and a successful fetch clears the flag, so the panel
 * choice follows the server. A one-shot Baidu location fix supplies the coordinates that loadlist
 * sends, and MainActivity learns working or not-working through SetWorkStatusCallBack.
 */
package com.ixvario.ui.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.adapter.ReceiveOrderAdapter;
import com.ixvario.base.BaseFragment;
import com.ixvario.bean.ReceiveOrder;
import com.ixvario.bean.ShipperStatBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.OrderLoadMoreDefaultFooterView;
import com.ixvario.view.TGPtrFrameLayout;
import com.ixvario.widget.ReboundScrollView;
import com.ixvario.utils.Utils;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @title 接单页面
 */
public class ReceiveOrderFragment extends BaseFragment {

    /**
     * Returns 1 when bit pos of input is set and 0 otherwise. For input 5 (binary 101), pos 2
     * masks to 4 and gives 1, while pos 1 masks to 0 and gives 0; Java takes the shift distance
     * modulo 32, so pos 31 tests the sign bit.
     */
    private static int calBitValInPos(int input, int pos) {
        int imed = input & (1 << pos);
        return imed == 0 ? imed : 1;
    }

    @ViewInject(R.id.ptr_load_more_frame_layout)
    private TGPtrFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.lv_order_list)
    private ListView mOrderListView;//订单列表
    @ViewInject(R.id.load_more_list_view_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;

    private OrderLoadMoreDefaultFooterView mLoadMoreDefaultFootView;
    @ViewInject(R.id.btn_start_work)
    private Button mBtnStartWork;
    @ViewInject(R.id.rsl_forbidden)
    private ReboundScrollView mRslvForbidden;//禁用界面
    @ViewInject(R.id.rsl_startwork)
    private ReboundScrollView mRslvStartWork;//开始工作界面
    @ViewInject(R.id.tv_forbidden_tips)
    private TextView tv_forbidden_tips;
    /**
     * Re-read from preferences before each fetch, so a city change between fetches is picked up by
     * the next request.
     */
    private String mCurrentCityID;
    private ReceiveOrderAdapter receiveOrderAdapter;

    /**
     * Orders currently shown: a refresh replaces it with the server's list and a load-more appends
     * to it, and its first and last order ids feed the last and from cursors.
     */
    private List<ReceiveOrder> orderDetailList;

    /**
     * Load-more cursor: the order id of the last item after each successful fetch, or 0 when the
     * list is empty.
     */
    private int from = 0;
    /**
     * Order id of the first item at the moment a pull starts, sent as the last parameter of that
     * refresh; 0 when the list is empty.
     */
    private int last = 0;
    /**
     * Page offset stepped by the page size of 10: each load-more adds 10 before its request, each
     * failed load-more subtracts it again, and every full reload sets it to 0. After two good
     * load-mores it is 20; a third that fails goes to 30 and back to 20, so the retry asks for the
     * same page.
     */
    private int moffset = 0;

    public boolean needRefreshList = true;
    /**
     * Copies of the last values read from preferences by checkWorkState and checkForbiddenState.
     */
    private int mIntWorkStatus = 0;
    private int mIntForbiddenStatus = 0;


    /**
     * Reports to the host whether the order list is active (true) or the shipper is forbidden or
     * not yet working (false).
     */
    public interface SetWorkStatusCallBack {
        void setWorkStatus(boolean isworking);
    }

    private SetWorkStatusCallBack mSetWorkStatusCallBack = null;

    @Override
    public void initView(View view_fragment) {
        // Keeps the refresh header up for at least 1000 ms; with pull-to-refresh on, the refresh
        // starts once the pull passes the threshold instead of on release.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPullToRefresh(true);

        // Casts the host to MainActivity, so this fragment only runs inside that activity; any
        // other host throws ClassCastException here.
        mSetWorkStatusCallBack = (MainActivity) mActivity;


        // Asks the server to set shipping status 0. On success the returned status is stored and
        // refresh() re-reads it to switch panels; the other outcomes leave the stored status and
        // the screen as they were.
        mBtnStartWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Constant.URL.GOODS_SWITCH_SHIPPER_STAT;
                HashMap<String, Object> map = new HashMap<>();
                map.put("shipping_status", 0);
                RequestApi.postCommon(getActivity(),
                        url, map,
                        new SimpleResultListener<ShipperStatBean>() {
                            @Override
                            public void onSuccess(ShipperStatBean bean) {
                                PreferencesUtils.putInt(getActivity(),
                                        Constant.PrefrencesPt.SHIPPER_STATUS,
                                        bean.getShipping_status());

                                refresh();
                            }

                            @Override
                            public void onSuccess(int code, String message) {
                                if (!TextUtils.isEmpty(message)) {

                                }
                            }

                            @Override
                            public void onFailure(String message) {

                            }

                            @Override
                            public void onException(String message) {
                            }

                        }, new ShipperStatBean());
            }
        });
        // Only a stored status of exactly 1 shows the start-work panel here; any other value
        // without the forbidden flag shows the list.
        if (checkForbiddenState() == 0) {
            if (checkWorkState() == 1) {
                mRslvStartWork.setVisibility(View.VISIBLE);
                mRslvForbidden.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.GONE);

            } else {
                mRslvStartWork.setVisibility(View.GONE);
                mRslvForbidden.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.VISIBLE);

                // The auto refresh is posted, so it runs after the PtrHandler below has been set
                // and lands in onRefreshBegin, which loads the first page.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mPtrFrameLayout.autoRefresh(true);
                    }
                }, 150);
            }
        }else{
            // Shows the notice text stored by an earlier 1299 reply and reports not working.
            mRslvForbidden.setVisibility(View.VISIBLE);
            mPtrFrameLayout.setVisibility(View.GONE);
            mRslvStartWork.setVisibility(View.GONE);
            String tips = PreferencesUtils.getString(mContext,
                    Constant.PrefrencesPt.SHIPPER_FORBIDDEN_TIPS);
            tv_forbidden_tips.setText(tips);
            mSetWorkStatusCallBack.setWorkStatus(false);
        }

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only while the order list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mOrderListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Sends the id of the current first order as last (0 for an empty list), restarts
                // the offset and replaces the list with the reply.
                if (orderDetailList != null && orderDetailList.size() > 0) {
                    ReceiveOrder order = orderDetailList.get(0);;
                    last = Integer.valueOf(order.getOrder_id());
                } else {
                    last = 0;
                }
                moffset = 0;
                loadlist(0, last, true);
            }
        });

        // Blank 20 dp spacer above the first order; as a header view it takes list position 0.
        View view = new View(mContext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20));
        view.setLayoutParams(params);
        mOrderListView.addHeaderView(view);

        // With auto load-more, reaching the end of the list calls onLoadMore without a tap.
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        mLoadMoreListViewContainer.setVisibility(View.VISIBLE);

        mLoadMoreDefaultFootView = new OrderLoadMoreDefaultFooterView(mContext);
        mLoadMoreDefaultFootView.setStrFootViewEmpty1("暂时没有订单");
        mLoadMoreDefaultFootView.setStrFootViewEmpty2("");
        mLoadMoreDefaultFootView.setIntIconResId(R.drawable.icon_receiveorder_empty);
        // The footer starts hidden; the empty text and icon set above belong to the empty-result
        // state that loadMoreFinish reports after an empty refresh.
        mLoadMoreDefaultFootView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(mLoadMoreDefaultFootView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(mLoadMoreDefaultFootView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Bumps the offset before asking for the page after cursor from; every failure
                // path in loadlist undoes this bump.
                moffset = moffset + 10;
                loadlist(from, 0, false);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // A missing status reads as 0, so the shipper counts as working and location starts.
        mIntWorkStatus = PreferencesUtils.getInt(mContext,
                Constant.PrefrencesPt.SHIPPER_STATUS, 0);
        if (mIntWorkStatus == 0)//工作
            initLocationService();
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        LogUtils.e("ReceiveOrderFragment setContentView");
        View content = inflater.inflate(R.layout.fragment_receive_order, null);
        // The @ViewInject fields are filled only by this call and stay null until it runs, so
        // initView and every callback that touches a view depend on it.
        ViewUtils.inject(this, content);
        mCurrentCityID = PreferencesUtils.getString(mContext, "DefaultCityId", "");
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * requestCode为20时重新加载列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("ReceiveOrderFragment requestCode=" + requestCode + "resultCode" + resultCode);
        // A match reloads from scratch with offset 0 and both cursors 0; other request codes are
        // ignored.
        if (requestCode == ReceiveOrderAdapter.REQUEST_CODE_OPERATE) {
            moffset = 0;
            loadlist(0, 0, true);
        }
    }

    private int checkForbiddenState() {
        // A missing preference reads as 0, meaning not forbidden.
        mIntForbiddenStatus = PreferencesUtils.getInt(mContext,
                Constant.PrefrencesPt.SHIPPER_FORBIDDEN_STATUS, 0);
        return mIntForbiddenStatus;
    }
    private int checkWorkState() {
        mIntWorkStatus = PreferencesUtils.getInt(mContext,
                Constant.PrefrencesPt.SHIPPER_STATUS, 0);
        return mIntWorkStatus;
    }

    /**
     * 从服务器加载列表数据
     */
    private void loadlist(final int from, int last, final boolean isrefresh) {
        // Sends the cursors from and last, a fixed size of 10, the offset moffset, the city and
        // the coordinates of the last location fix. isrefresh chooses between replacing the list
        // with a new adapter and appending to it. The parameter from shadows the field, so the
        // callback writes the field through ReceiveOrderFragment.this.from.
        try {
            HashMap<String, Object> map = new HashMap<>();
            mCurrentCityID = PreferencesUtils.getString(mContext, "DefaultCityId", "");
            map.put("current_city_id", mCurrentCityID);
            map.put("size", 10);
            map.put("from", from);
            map.put("last", last);
            map.put("offset", moffset);
            map.put("lng", TGApplication.getInstance().getLongitude());
            map.put("lat", TGApplication.getInstance().getLatitude());

            LogUtils.e("Lng" + TGApplication.getInstance().getLongitude() + "Lat" + TGApplication.getInstance().getLatitude());
            RequestApi.postCommon_List(mContext,
                    Constant.URL.GOODS_SHIPPER_LIST, map,
                    new SimpleResultListener<List<ReceiveOrder>>() {
                        @Override
                        public void onSuccess(List<ReceiveOrder> orderList) {
                            if (isrefresh) {
                                orderDetailList = orderList;
                                // A new adapter is built on every refresh, and its refresh handler
                                // reloads from offset 0 with both cursors 0.
                                receiveOrderAdapter = new ReceiveOrderAdapter(mContext,
                                        orderDetailList, 0);
                                receiveOrderAdapter.setRefreshHandler(new ReceiveOrderAdapter.RefreshHandler() {

                                    @Override
                                    public void refresh() {
                                        moffset = 0;
                                        loadlist(0, 0, true);
                                    }
                                });
                                mOrderListView.setAdapter(receiveOrderAdapter);
                                // loadMoreFinish takes (emptyResult, hasMore): an empty refresh
                                // reports an empty result with nothing more to load, any other
                                // refresh leaves load-more open.
                                if (orderList == null || orderList.size() == 0) {
                                    mLoadMoreListViewContainer.loadMoreFinish(true, false);
                                } else {
                                    mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                            } else {
                                // An empty load-more page reports that nothing more follows, while
                                // a non-empty page keeps load-more open.
                                if (orderList == null || orderList.size() == 0) {
                                    mLoadMoreListViewContainer.loadMoreFinish(false, false);

                                } else {
                                    mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                                if (orderList != null) {
                                    orderDetailList.addAll(orderList);
                                }
                            }

                            // Runs for both modes, since an append changes orderDetailList in
                            // place.
                            receiveOrderAdapter.notifyDataSetChanged();

                            mPtrFrameLayout.refreshComplete();
                            // Sets the next load-more cursor: if the list now ends with order id
                            // 1520, the next load-more sends from=1520; an empty list resets it to
                            // 0.
                            if (orderDetailList != null && orderDetailList.size() > 0) {
                                ReceiveOrder order = orderDetailList.get(orderDetailList.size() - 1);
                                ReceiveOrderFragment.this.from = Integer.valueOf(order.getOrder_id());
                            }
                            else
                                ReceiveOrderFragment.this.from = 0;
                            // A successful fetch clears the stored forbidden flag and reports the
                            // shipper as working.
                            PreferencesUtils.putInt(mContext,
                                    Constant.PrefrencesPt.SHIPPER_FORBIDDEN_STATUS, 0);
                            mSetWorkStatusCallBack.setWorkStatus(true);

                        }

                        @Override
                        public void onSuccess(int code, String message) {
                            // For a non-success reply the spinner ends; a load-more also undoes
                            // its offset bump and keeps load-more open so it can be retried.
                            mPtrFrameLayout.refreshComplete();
                            if (!isrefresh) {
                                moffset = moffset - 10;
                                mLoadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                            // Code 1299 switches to the forbidden panel and stores both flag and
                            // message, so initView, refresh and reloadData show the same notice
                            // later; other codes only toast a non-empty message.
                            if (code == 1299) {
                                mRslvForbidden.setVisibility(View.VISIBLE);
                                mPtrFrameLayout.setVisibility(View.GONE);
                                mRslvStartWork.setVisibility(View.GONE);
                                PreferencesUtils.putInt(mContext,
                                        Constant.PrefrencesPt.SHIPPER_FORBIDDEN_STATUS, 1);
                                PreferencesUtils.putString(mContext,
                                        Constant.PrefrencesPt.SHIPPER_FORBIDDEN_TIPS,
                                        message);
                                tv_forbidden_tips.setText(message);
                                mSetWorkStatusCallBack.setWorkStatus(false);
                            } else if (!TextUtils.isEmpty(message)) {
                                ToastUtils.showTextToast(mContext, message);
                            }

                        }

                        @Override
                        public void onFailure(String message) {
                            // Transport failure: same spinner and offset handling as the code
                            // reply above, then a toast with the message.
                            mPtrFrameLayout.refreshComplete();
                            if (!isrefresh) {
                                moffset = moffset - 10;
                                mLoadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                            ToastUtils.showTextToast(mContext, message);
                        }

                        @Override
                        public void onException(String message) {
                            mPtrFrameLayout.refreshComplete();
                            if (!isrefresh) {
                                moffset = moffset - 10;
                                mLoadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                            ToastUtils.showTextToast(mContext, message);
                        }
                    }, new ReceiveOrder());
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request end the spinner and show the
            // generic server error text.
            mPtrFrameLayout.refreshComplete();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /**
     * 定位服务
     */
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;

    private void initLocationService() {
        // Options and listener are set only on the first call; later calls just start again the
        // client that the listener stopped after its last fix.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        } else
            mLocationClient.start();
    }


    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and reused by every later call.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Coordinates come back in Baidu's bd09ll system, and those are what get stored and
            // sent as lng and lat.
            mLocationClientOption.setCoorType("bd09ll");

            // A scan span of 0 asks for a single fix rather than periodic updates.
            mLocationClientOption.setScanSpan(0);
            mLocationClientOption.setIsNeedAddress(true);
            mLocationClientOption.setIsNeedLocationDescribe(true);
            mLocationClientOption.setNeedDeviceDirect(false);
            mLocationClientOption.setLocationNotify(false);
            mLocationClientOption.setIgnoreKillProcess(true);
            mLocationClientOption.setIsNeedLocationDescribe(true); //是否需要位置描述信息
            mLocationClientOption.setIsNeedLocationPoiList(true);  //是否需要周边POI信息
            mLocationClientOption.SetIgnoreCacheException(false);
            mLocationClientOption.setOpenGps(true);
            mLocationClientOption.setProdName("shaohuo");
        }
        return mLocationClientOption;
    }

    /**
     * 百度定位监听
     */
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {

            LogUtils.e("-----location-->" + (location == null ? null : location.getLocType()));
            // A null result is only logged.
            if (location != null) {
                // Only a GPS, network, offline or cached fix is used. On any other result the client
                // is left running and the stored coordinates stay as they were.
                if (Utils.isLocated(location)) {
                    TGApplication.getInstance().setLatitude(location.getLatitude());
                    TGApplication.getInstance().setLongitude(location.getLongitude());
                    // After the first usable fix the client stops, so new coordinates need another
                    // initLocationService call; the offset also returns to 0.
                    mLocationClient.stop();
                    moffset = 0;
                }
            }
        }

    };

    //根据状态刷新界面
    public void refresh() {

        //根据SP来显示界面
        if (checkForbiddenState() == 0) {
            // Here only a status of exactly 0 shows the list; this branch starts location but
            // fetches nothing, so the list keeps its rows until a pull, a load-more or reloadData.
            if (checkWorkState() == 0) {
                moffset = 0;
                mRslvStartWork.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.VISIBLE);
                initLocationService();
                mSetWorkStatusCallBack.setWorkStatus(true);
            } else {
                // Any other status shows the start-work prompt and reports not working.
                mRslvStartWork.setVisibility(View.VISIBLE);
                mRslvForbidden.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.GONE);
                mSetWorkStatusCallBack.setWorkStatus(false);
            }
        } else {
            mRslvForbidden.setVisibility(View.VISIBLE);
            mPtrFrameLayout.setVisibility(View.GONE);
            mRslvStartWork.setVisibility(View.GONE);
            String tips = PreferencesUtils.getString(mContext,
                    Constant.PrefrencesPt.SHIPPER_FORBIDDEN_TIPS);
            tv_forbidden_tips.setText(tips);
            mSetWorkStatusCallBack.setWorkStatus(false);
        }

    }
    /**
     * Same panel choice as refresh(), but the working branch fetches the first page at once with
     * both cursors 0 instead of starting location, so it sends the coordinates already stored.
     */
    public void reloadData() {

        //根据SP来显示界面
        if (checkForbiddenState() == 0) {
            if (checkWorkState() == 0) {
                moffset = 0;
                mRslvStartWork.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.VISIBLE);
                loadlist(0, 0, true);
                mSetWorkStatusCallBack.setWorkStatus(true);
            } else {
                mRslvStartWork.setVisibility(View.VISIBLE);
                mRslvForbidden.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.GONE);
                mSetWorkStatusCallBack.setWorkStatus(false);
            }
        } else {
            mRslvForbidden.setVisibility(View.VISIBLE);
            mPtrFrameLayout.setVisibility(View.GONE);
            mRslvStartWork.setVisibility(View.GONE);
            String tips = PreferencesUtils.getString(mContext,
                    Constant.PrefrencesPt.SHIPPER_FORBIDDEN_TIPS);
            tv_forbidden_tips.setText(tips);
            mSetWorkStatusCallBack.setWorkStatus(false);
        }
    }

}
