/*
 * Shows one shipper's position as a single marker on a Baidu map. onCreate reads the shipper id
 * from the launching intent and a stored user id, then configures the map and fires the position
 * request. When the request returns a position, its lng/lat strings are parsed to floats and
 * passed to setPoistionOnMap, which animates the camera there and adds the marker. Other outcomes
 * dismiss the loading dialog and toast a message. The MapView is driven through onResume, onPause
 * and onDestroy, which forward to it before or after the activity's own handling.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.ShipperPosition;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ShipperLocationActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    /* 地图相关资源 */
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private Marker mapMarker; // 地图marker
    private UiSettings mUiSettings; // UI工具设置

    /**
     * Assigned in setPoistionOnMap and recycled in onDestroy when non-null.
     */
    private BitmapDescriptor markerIcon; // 地图位置图标

    /* 数据相关 */
    private String mShipperUid = null;
    /**
     * Passed to doTrackPosition as uid, but the request body built there carries only shipper_uid.
     */
    private String mCurrentUid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipper_location);
        // Must run after setContentView so the @ViewInject fields above can be found in the
        // inflated layout.
        ViewUtils.inject(this);
        mContext = this;

        tv_title_center.setVisibility(View.VISIBLE);
        tv_title_center.setText("\u634e\u8d27\u4eba\u4f4d\u7f6e");
        iv_title_left.setOnClickListener(this);

        // May be null if the caller put no SHIPPER_UID extra; it is then sent as a null
        // shipper_uid value.
        mShipperUid = getIntent().getStringExtra("SHIPPER_UID");
        mCurrentUid = PreferencesUtils.getString(this, "goods_uid");

        mMapView = (MapView) findViewById(R.id.bmapView);

        mMapView.showScaleControl(true); // 显示比例尺
        mMapView.showZoomControls(false); // 不显示缩放控制栏

        // 获取控件
        View child = mMapView.getChildAt(1); // 获取缩放控制栏
        // The type check keeps this from hiding some other child if the view at index 1 is not the
        // zoom control.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE); // 设置缩放控制栏不可见
        }

        // 获取地图实例对象
        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings(); // 获取到UI设置的实例化对象
        mUiSettings.setOverlookingGesturesEnabled(false); // 不允许手势改变地图俯视角度
        mUiSettings.setCompassEnabled(false); // 不显示指南针

        // 是否允许控制地图旋转角度
        mUiSettings.setRotateGesturesEnabled(false);

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 调用位置追踪
        doTrackPosition(mCurrentUid, mShipperUid);
    }

    /**
     * Takes longitude first, but LatLng wants latitude first, so the arguments are swapped when
     * building it. Each call adds another marker without removing earlier ones.
     */
    private void setPoistionOnMap(float longitude, float latitude) {
        // 获得经纬度
        final LatLng latLng = new LatLng(latitude, longitude);

        // 获取位置标牌图标
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);

        // 更新起始位置
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().target(latLng).zoom(18).build());
        // Zoom 18 is a close street-level view; the camera moves with an animation rather than
        // jumping.
        mBaiduMap.animateMapStatus(mapStatusUpdate); // 动画过渡中心点到当前位置

        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions options = new MarkerOptions().position(latLng).icon(markerIcon).zIndex(0).draggable(false);
        // 生长动画
        options.animateType(MarkerOptions.MarkerAnimateType.drop);

        // 在地图上添加Marker，并显示
        mapMarker = (Marker) mBaiduMap.addOverlay(options);
    }

    /**
     * The loading dialog shown here is cancelled on every callback path and in the catch, so it
     * never stays up after a reported outcome.
     */
    private void doTrackPosition(String uid, String shipper_uid) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("shipper_uid", shipper_uid);
            ToastUtils.showLoadingDialog(ShipperLocationActivity.this);
            RequestApi.postCommon(this, Constant.URL.GOODS_TRACK_SHIPPER_POSITION, map,
                    new SimpleResultListener<ShipperPosition>() {

                        @Override
                        public void onSuccess(ShipperPosition t) {
                            ToastUtils.cancelLoadingDialog();
                            // lng and lat arrive as strings; a null or non-numeric value makes
                            // Float.valueOf throw, and no marker is placed.
                            float longitude = Float.valueOf(t.lng);
                            float latitude = Float.valueOf(t.lat);
                            setPoistionOnMap(longitude, latitude);
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                            if (!TextUtils.isEmpty(msg))
                                ToastUtils.showTextToast(mContext, msg);
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, msg);
                        }

                        @Override
                        public void onException(String errorMessage) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(mContext, errorMessage);
                        }
                    }, new ShipperPosition());
        } catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title's back arrow is registered, so any other id is ignored.
        switch (id) {
        case R.id.iv_title_left:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        // The null checks let teardown proceed even if creation stopped before the map or icon was
        // set.
        if (mMapView != null)
            mMapView.onDestroy();
        if (markerIcon != null)
            markerIcon.recycle();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity and resumed before it, keeping its rendering in
        // step with the activity's visibility.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
}
