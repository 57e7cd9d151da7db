/*
 * Shows where a shipper is on a Baidu map and keeps that position current by polling a server.
 * onCreate reads the shipper UID, the order kind and a coordinate list from the Intent extras. For
 * kinds 10 to 13 the first coordinate becomes the shipper marker. For any other kind the list
 * supplies a start point, the shipper marker and an end point, and an asynchronous biking route
 * search is started whose result draws the route and the marker. While the activity is resumed, a
 * Timer posts message 1 every two seconds to a main-thread Handler, which calls doTrackPosition;
 * its success callback adds the shipper marker once and then moves it, panning the map when the
 * marker leaves the view.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.LatLngBean;
import com.ixvario.bean.ShipperPosition;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.mapapi.overlayutil.BikingRouteOverlay;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：查看揽货人位置
 */
public class MyLookupShipperPositionActivity extends BaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener {

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    private Context mContext;
    private String strShipperUID;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    private MapStatus ms;
    private MapStatusUpdate msu;
    private boolean useDefaultIcon = false;

    private BitmapDescriptor bdShipper,bdStart,bdEnd;

    private ArrayList<LatLngBean> mOrderLatLngList;
    private int mOrderKind;

    private PlanNode startNode;
    private PlanNode endNode;
    private RoutePlanSearch mSearch = null;
    private PlanNode shipperNode;
    private MarkerOptions ShipperMarkerOption;
    private Marker ShipperMarker;

    private BikingRouteOverlay routeOverlay;
    private int nodeIndex = -1;
    private RouteLine route = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookup_map);
        ViewUtils.inject(this);
        tv_title_center.setVisibility(View.VISIBLE);
        tv_title_center.setText("查看揽货人位置");
        iv_title_left.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        mContext = this;
        // 定义Maker坐标点
        bdShipper = BitmapDescriptorFactory.fromResource(R.drawable.pin_shipper_position);

        // 揽货人UID
        strShipperUID = extras.getString("shipper_uid");

        // 订单类型
        mOrderKind = extras.getInt("orderkind",0);

        // 地图显示部分
        mMapView = (MapView) findViewById(R.id.bmapView);
        // 显示比例尺信息
        mMapView.showScaleControl(true);
        // 隐藏缩放控件
        mMapView.showZoomControls(false);

        mBaiduMap = mMapView.getMap(); // 默认为普通地图

        mUiSettings = mBaiduMap.getUiSettings(); // 地图UI控制,用于实现地图旋转、俯视等
        mUiSettings.setOverlookingGesturesEnabled(false); // 关闭俯视功能
        mUiSettings.setCompassEnabled(false); // 隐藏指南针
        mUiSettings.setRotateGesturesEnabled(false); // 禁止旋转

        // 初始化地图路劲搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // Route search is asynchronous; its results arrive in this activity's onGet...RouteResult
        // methods.
        mSearch.setOnGetRoutePlanResultListener(this);

        // 获取百度地图图片内部的缩放控件对象
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }


        // 派件单地图显示揽货人位置
        if(mOrderKind==10 || mOrderKind==11 || mOrderKind==12 || mOrderKind==13){
            mOrderLatLngList = extras.getParcelableArrayList("orderLatLng");
            LatLng mShipperLatLng = new LatLng(mOrderLatLngList.get(0).getLat(), mOrderLatLngList.get(0).getLng());
            ShipperMarkerOption = new MarkerOptions().position(mShipperLatLng).icon(bdShipper).zIndex(10).draggable(false);
        }else{
            // 票据地址信息
            mOrderLatLngList = extras.getParcelableArrayList("orderLatLng");

            View viewStart = LayoutInflater.from(mContext).inflate(R.layout.baidu_marker_start, null);
            TextView tvStart = (TextView) viewStart.findViewById(R.id.tv_marker_start);
            View viewEnd = LayoutInflater.from(mContext).inflate(R.layout.baidu_marker_end, null);
            TextView tvEnd = (TextView) viewEnd.findViewById(R.id.tv_marker_end);

            // Kinds 9 and 7 label the route ends "购买地" and "送货地", and every other kind uses "取件地"
            // and "派件地"; the labelled views become the bitmaps for MyBikingRouteOverlay.
            if (mOrderKind == 9 || mOrderKind == 7) {
                tvStart.setText("购买地");
                tvEnd.setText("送货地");
            } else {
                tvStart.setText("取件地");
                tvEnd.setText("派件地");
            }
            bdStart = BitmapDescriptorFactory.fromView(viewStart);
            bdEnd = BitmapDescriptorFactory.fromView(viewEnd);

            // Index 0 is the start, index 1 the shipper marker and any later index the end, so
            // with more than three points the last one is used. For example, [A, B, C] gives start
            // A, shipper B and end C.
            int i = 0;
            for (LatLngBean bean : mOrderLatLngList) {
                LatLng ll = new LatLng(bean.getLat(), bean.getLng());
                if (i == 1) { // 揽货人位置
                    ShipperMarkerOption = new MarkerOptions().position(ll).icon(bdShipper).zIndex(10).draggable(false);
                } else if (i == 0) {// 取件地
                    startNode = PlanNode.withLocation(ll);
                } else { //派件地
                    endNode = PlanNode.withLocation(ll);
                }
                i++;
            }

            // The search result arrives later in onGetBikingRouteResult, which also adds the
            // shipper marker.
            BikingRoutePlanOption bikingRoutePlanOption = new BikingRoutePlanOption().from(startNode).to(shipperNode).to(endNode);
            mSearch.bikingSearch(bikingRoutePlanOption);
        }


    }


    /* 自动刷新揽货人位置*/
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                doTrackPosition(strShipperUID);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Replaced on every onResume, because a cancelled Timer cannot be scheduled again.
     */
    Timer timer;

    // 接口访问获取揽货人位置
    private void doTrackPosition(String shipperUID) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("shipper_uid",shipperUID);

            RequestApi.postCommon(this,
                    Constant.URL.GOODS_TRACK_SHIPPER_POSITION,
                    params,
                    new SimpleResultListener<ShipperPosition>() {

                        @Override
                        public void onSuccess(ShipperPosition result) {
                            // Both coordinates arrive as strings and are parsed to float before
                            // the LatLng is built.
                            float lng = Float.valueOf(result.lng);
                            float lat = Float.valueOf(result.lat);
                            LatLng ll = new LatLng(lat, lng);

                            // 揽货人位置Maker
                            if(ShipperMarker ==null) {
                                ShipperMarker = (Marker) mBaiduMap.addOverlay(ShipperMarkerOption);
                            } else{
                                LatLng llo = ShipperMarker.getPosition();
                                ShipperMarker.setPosition(ll);
                                // 当Maker超范围时自动显示中间
                                if(!(mBaiduMap.getMapStatus().bound.contains(ll))) {// 不在当前可视范围内
                                    MapStatusUpdate aa = MapStatusUpdateFactory.newLatLng(ll);
                                    mBaiduMap.animateMapStatus(aa);
                                }
                            }

                        }

                        @Override
                        public void onFailure(String result) {
                        }

                        @Override
                        public void onSuccess(int status, String msg) {
                            if (TextUtils.isEmpty(msg)) {
                            } else {
                            }
                        }

                        @Override
                        public void onException(String error) {
                        }
                    },
                    new ShipperPosition()
            );

        } catch (Exception e) {
            ToastUtils.showTextToast(mContext,
                    getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        }
    }

    /**
     * Forwards destruction to the MapView, recycles the descriptors and stops polling. bdStart and
     * bdEnd are built only for kinds other than 10 to 13, which is why they are null-checked.
     */
    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // 回收 bitmap 资源
        if (bdShipper != null) {
            bdShipper.recycle();
        }
        if (bdStart != null) {
            bdStart.recycle();
        }
        if (bdEnd != null) {
            bdEnd.recycle();
        }
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Cancelling here stops polling while the activity is not in the foreground; onResume starts a
     * fresh timer.
     */
    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        if(timer!=null){
            timer.cancel();
        }
        super.onPause();
    }

    /**
     * The first poll fires one second after resuming and then every two seconds; any earlier timer
     * is cancelled first, so only one runs at a time.
     */
    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();

        if (null != timer) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 1000, 2 * 1000);
    }

    /**
     * Only biking searches are issued here, so walking, transit and driving results are ignored.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    /**
     * A null result or any error code shows a "not found" toast and stops here.
     */
    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        if (bikingRouteResult == null || bikingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bikingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        // Takes the first route line, makes the overlay the marker click listener, draws the
        // route, adds the shipper marker and zooms to the route span. Storing ShipperMarker here
        // makes later position updates move this marker instead of adding another.
        if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            route = bikingRouteResult.getRouteLines().get(0);

            routeOverlay = new MyBikingRouteOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(routeOverlay);
            routeOverlay.setData(bikingRouteResult.getRouteLines().get(0));
            routeOverlay.addToMap();
            // 揽货人位置
            ShipperMarker = (Marker) mBaiduMap.addOverlay(ShipperMarkerOption);
            routeOverlay.zoomToSpan();
        }
    }

    /**
     * Replaces the overlay's default start and end pins with the labelled bitmaps built in
     * onCreate.
     */
    private class MyBikingRouteOverlay extends BikingRouteOverlay {

        public MyBikingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return bdStart;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return bdEnd;
        }
    }

}
