/*
 * Shows a Baidu map with markers for the order's sender and receiver and for the device location,
 * then fits the camera around them. Setup runs from onCreate through init. The map view is found,
 * its controls and gestures are trimmed and the marker icons are loaded. Then setPositionOnMap
 * builds an OverlayManager whose getOverlayOptions reads mPlaceOrder and the application's stored
 * latitude and longitude. The map view's onResume, onPause and onDestroy are forwarded from the
 * activity lifecycle.
 */
package com.ixvario.ui.activity.shopping;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.bean.PlaceOrderBean;
import com.ixvario.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

public class BaiDuChoseAddressMapActivity extends BaseFragmentActivity implements View.OnClickListener {
    // 定义baiduMap 操作模块
    private TextureMapView baidu_mapview;// 地图
    /**
     * Obtained from the map view in initBaiduMap; the overlay manager draws on it.
     */
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;// 地图配置文件
    /**
     * Replaced on each setPositionOnMap call, with the old one removed from the map first so
     * markers do not pile up.
     */
    private OverlayManager mOverLayManager;
    private BitmapDescriptor mbdReceiver;
    private BitmapDescriptor mbdSender;
    private BitmapDescriptor mbdMyLocation;
    /**
     * Read by the overlay each time marker options are built; a blank sender_address or
     * receiver_address leaves that marker out.
     */
    private PlaceOrderBean mPlaceOrder = new PlaceOrderBean();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_baidu_map_chose_address_view);
        init();
    }

    /**
     * initView must run first, as initBaiduMap uses the map view it finds.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {


        baidu_mapview = (TextureMapView) findViewById(R.id.baidu_mapview);
    }

    private void initListener() {

    }

    private void initData() {
        initBaiduMap();
    }

    private void initBaiduMap() {
        // The scale bar is shown and the zoom buttons hidden; overlooking, compass and rotation
        // are turned off below, so the map stays flat and north-up.
        baidu_mapview.showScaleControl(true);
        baidu_mapview.showZoomControls(false);
        // 隐藏地图上的logo
        View child = baidu_mapview.getChildAt(1);
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls; other
        // children stay visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        mBaiduMap = baidu_mapview.getMap();

        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);

        // Turns on the SDK's own location layer, separate from the my-location marker added in the
        // overlay.
        mBaiduMap.setMyLocationEnabled(true); //显示自己的位置

        //监听BaiduMap的touch事件
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                }
            }
        });


        initBaiduMapOverLay();
    }

    private void initBaiduMapOverLay() {
        // All three icons must exist before setPositionOnMap, since getOverlayOptions uses them.
        mbdReceiver = BitmapDescriptorFactory
                .fromResource(R.drawable.receiver_position_marker);
        mbdSender = BitmapDescriptorFactory
                .fromResource(R.drawable.sender_position_marker);
        mbdMyLocation = BitmapDescriptorFactory
                .fromResource(R.drawable.my_location_marker);
        setPositionOnMap();
    }



    private void setPositionOnMap() {
        if (null != mOverLayManager) {
            mOverLayManager.removeFromMap();
        }
        // The options list is rebuilt on every build, so markers follow the current mPlaceOrder;
        // each build adds the my-location marker and up to two more, all at zIndex 10 and not
        // draggable.
        mOverLayManager = new OverlayManager(mBaiduMap) {
            @Override
            public List<OverlayOptions> getOverlayOptions() {
                List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
                if (overlayOptions.size() > 0) {
                    overlayOptions.clear();
                }
                // 添加发送者marker
                if (!TextUtils.isEmpty(mPlaceOrder.sender_address)) {
                    LatLng latLng = new LatLng(mPlaceOrder.sender_lat,
                            mPlaceOrder.sender_lng);
                    MarkerOptions senderMarkerOptions = new MarkerOptions()
                            .position(latLng).icon(mbdSender).zIndex(10)
                            .draggable(false);
                    overlayOptions.add(senderMarkerOptions);
                }

                // 添加接收者marker
                if (!TextUtils.isEmpty(mPlaceOrder.receiver_address)) {
                    LatLng latLng = new LatLng(mPlaceOrder.receiver_lat,
                            mPlaceOrder.receiver_lng);
                    MarkerOptions receiverMarkerOptions = new MarkerOptions()
                            .position(latLng).icon(mbdReceiver).zIndex(10)
                            .draggable(false);
                    overlayOptions.add(receiverMarkerOptions);
                }
                // 增加mylocation marker
                LatLng latLng = new LatLng(TGApplication.getInstance()
                        .getLatitude(), TGApplication.getInstance()
                        .getLongitude());
                // The position comes from TGApplication's stored latitude and longitude, and this
                // marker is added whatever the order holds.
                MarkerOptions userLocationMarkerOptions = new MarkerOptions()
                        .position(latLng).icon(mbdMyLocation).zIndex(10)
                        .draggable(false);
                overlayOptions.add(userLocationMarkerOptions);
                return overlayOptions;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning false leaves marker and polyline clicks unconsumed.
                return false;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };
        mOverLayManager.addToMap();
        // zoomToSpan sets the camera to cover every added marker; with both addresses blank that
        // is just the device location.
        mOverLayManager.zoomToSpan();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding these calls keeps the TextureMapView in step with the activity, and onDestroy
        // releases the map after super.onDestroy.
        baidu_mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        baidu_mapview.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        baidu_mapview.onDestroy();
    }
}
