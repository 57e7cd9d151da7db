/*
 * Shows the points of one order as markers on a Baidu map. onCreate reads a list of LatLngBean
 * coordinates and an order kind from the Intent extras, loads the pin icons and configures the
 * map. An anonymous OverlayManager turns the list into MarkerOptions, choosing each icon from the
 * point's position in the list and from the order kind. When the map reports that it has loaded,
 * the callback adds those markers and zooms to fit them, so the list and the kind must already be
 * set by then. The remaining lifecycle methods forward to the MapView and release the icons.
 */
package com.ixvario.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.LatLngBean;
import com.ixvario.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：查看订单地图信息
 */
public class MyLookupMapActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    private MapStatus ms;
    private MapStatusUpdate msu;
    private BitmapDescriptor bdMe, bdQu, bdPai, bdMai, bdSong, bdPaidui, bdJi, bdQi, bdJia;

    private ArrayList<LatLngBean> mOrderLatLngList;
    private int mOrderKind;

    private OverlayManager mOverLayManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookup_map);

        ViewUtils.inject(this);
        tv_title_center.setVisibility(View.VISIBLE);
        tv_title_center.setText("查看地图");
        iv_title_left.setOnClickListener(this);
        // The Intent must carry extras, and the list read from them under "orderLatLng" is used
        // later in getOverlayOptions without a null check.
        Bundle extras = getIntent().getExtras();
        // 定义Maker坐标点
        bdMe = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_wo);
        bdQu = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_qu);
        bdPai = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_pai);
        bdJi = BitmapDescriptorFactory.fromResource(R.drawable.pin_ji);
        bdPaidui = BitmapDescriptorFactory.fromResource(R.drawable.pin_paidui);
        bdMai = BitmapDescriptorFactory.fromResource(R.drawable.pin_mai);
        bdSong = BitmapDescriptorFactory.fromResource(R.drawable.pin_song);
        bdQi = BitmapDescriptorFactory.fromResource(R.drawable.pin_qi);
        bdJia = BitmapDescriptorFactory.fromResource(R.drawable.pin_jia);

        // 票据地址信息
        mOrderLatLngList = extras.getParcelableArrayList("orderLatLng");

        // A missing "orderkind" gives 0, which matches none of the explicit kinds and so falls to
        // the default icons bdQu and bdPai.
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

        // 获取百度地图图片内部的缩放控件对象
        View child = mMapView.getChildAt(1);
        // The child at index 1 is hidden only after its type is checked, so any other view at that
        // index stays visible; INVISIBLE keeps its layout space.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        // The callback reads mOverLayManager when it fires, not when it is registered, so the
        // manager assigned just below is in place once the map has loaded.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()  {
            @Override
            public void onMapLoaded() {
                mOverLayManager.addToMap();
                mOverLayManager.zoomToSpan();
            }
        });

        /**
         * 自定义一个overlay集合用来管理overlay，统一进行操作
         */

        mOverLayManager = new OverlayManager(mBaiduMap) {
            @Override
            public List<OverlayOptions> getOverlayOptions() {
                // Builds one marker per list entry, all at zIndex 10 and not draggable; an empty
                // list yields no markers.
                List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();// 所有图层的集合
                LatLng ll = null;
                // 显示订单路线信息
                if (mOrderLatLngList.size() == 2) {
                    int i = 0;
                    for (LatLngBean bean : mOrderLatLngList) {
                        ll = new LatLng(bean.getLat(), bean.getLng());
                        if (i == 0) {
                            overlayList.add((OverlayOptions) new MarkerOptions()
                                    .position(ll).icon(bdMe).zIndex(10).draggable(false));
                        } else if(i == 1) {
                            if(mOrderKind==7 || mOrderKind==9){
                                overlayList.add((OverlayOptions) new MarkerOptions()
                                        .position(ll).icon(bdSong).zIndex(10).draggable(false));
                            }else if(mOrderKind == 10){
                                overlayList.add((OverlayOptions) new MarkerOptions()
                                        .position(ll).icon(bdPaidui).zIndex(10).draggable(false));
                            } else if(mOrderKind == 11){
                                overlayList.add((OverlayOptions) new MarkerOptions()
                                    .position(ll).icon(bdJi).zIndex(10).draggable(false));
                            } else if(mOrderKind == 12){
                                overlayList.add((OverlayOptions) new MarkerOptions()
                                        .position(ll).icon(bdQi).zIndex(10).draggable(false));
                            } else if(mOrderKind == 13){
                                overlayList.add((OverlayOptions) new MarkerOptions()
                                        .position(ll).icon(bdJia).zIndex(10).draggable(false));
                            }else {
                                overlayList.add((OverlayOptions) new MarkerOptions()
                                        .position(ll).icon(bdQu).zIndex(10).draggable(false));
                            }
                        }
                        i++;
                    }
                } else {
                    int i = 0;
                    for (LatLngBean bean : mOrderLatLngList) {
                        ll = new LatLng(bean.getLat(), bean.getLng());
                        if (i == 0) {
                            overlayList.add((OverlayOptions) new MarkerOptions()
                                    .position(ll).icon(bdMe).zIndex(10).draggable(false));
                        } else if (i == 1) {
                            if(mOrderKind==7 || mOrderKind==9){
                                overlayList.add((OverlayOptions) new MarkerOptions()
                                        .position(ll).icon(bdMai).zIndex(10).draggable(false));
                            } else{
                                overlayList.add((OverlayOptions) new MarkerOptions()
                                        .position(ll).icon(bdQu).zIndex(10).draggable(false));
                            }
                        } else {
                            if(mOrderKind==7 || mOrderKind==9){
                                overlayList.add((OverlayOptions) new MarkerOptions()
                                        .position(ll).icon(bdSong).zIndex(10).draggable(false));
                            } else{
                                overlayList.add((OverlayOptions) new MarkerOptions()
                                        .position(ll).icon(bdPai).zIndex(10).draggable(false));
                            }
                        }
                        i++;
                    }
                }
                return overlayList;
            }

            // Returning false reports marker and polyline clicks as not handled by this overlay
            // manager.
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }

            @Override
            public boolean onPolylineClick(Polyline polyLine) {
                return false;
            }
        };
    }

    /**
     * Pauses the MapView before the activity's own pause, since the Baidu SDK expects its MapView
     * to follow the activity lifecycle.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Destroys the map view first, then recycles the icon descriptors so their bitmaps are freed;
     * the null checks cover descriptors that were never created.
     */
    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // 回收 bitmap 资源
        if (bdMe != null) {
            bdMe.recycle();
        }
        if (bdQu != null) {
            bdQu.recycle();
        }
        if (bdSong != null) {
            bdSong.recycle();
        }
        if (bdMai != null) {
            bdMai.recycle();
        }
        if(bdPai!=null){
            bdPai.recycle();
        }
        super.onDestroy();
    }

    /**
     * Only the back arrow in the title bar is registered, and it closes the activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        }
    }
}
