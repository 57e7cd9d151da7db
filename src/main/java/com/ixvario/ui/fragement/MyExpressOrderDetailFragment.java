/*
 * Shows one express-delivery order taken from the fragment arguments, with a different layout
 * depending on whether the signed-in user created the order. onCreateView injects the views, reads
 * the order and calls fillData. fillData fills the text, voice and address fields. For a
 * non-creator viewing an order in state 2 or 3, it also builds a two-point list (current location,
 * then sender location) that feeds both a static Baidu map preview and a full-map screen.
 * initMapView and then setPositionOnMap set up the preview, placing markers and, two seconds after
 * the map loads, swapping the live map for a snapshot image.
 */
package com.ixvario.ui.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.ExpressOrderDetail;
import com.ixvario.bean.LatLngBean;
import com.ixvario.mapapi.overlayutil.OverlayManager;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.me.MyLookupMapActivity;
import com.ixvario.ui.activity.order.NavigationActivity;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The host must be a MyBangBanOrderDetailActivity, because every phone click handler casts
 * getActivity() to that type to reach its call dialog.
 */
public class MyExpressOrderDetailFragment extends Fragment {
    @ViewInject(R.id.ll_express_order_info_contactinfo)
    private LinearLayout    ll_express_order_info_contactinfo;
    @ViewInject(R.id.ll_shipper_view)
    private LinearLayout    ll_shipper_view;
    @ViewInject(R.id.iv_navigation)
    private ImageView       iv_navigation;
    @ViewInject(R.id.bmapView)
    private TextureMapView  bmapView;
    @ViewInject(R.id.iv_map_snapshot)
    private ImageView       iv_map_snapshot;
    @ViewInject(R.id.fl_map_info)
    private FrameLayout     fl_map_info;
    @ViewInject(R.id.tv_distance_wo_ji)
    private TextView        tv_distance_wo_ji;
    @ViewInject(R.id.ll_distance_mark)
    private LinearLayout    ll_distance_mark;
    @ViewInject(R.id.tv_express_order_info_title)
    private TextView        tv_express_order_info_title;
    @ViewInject(R.id.tv_order_info_item_name)
    private TextView        tv_order_info_item_name;
    @ViewInject(R.id.tv_express_sender_phone)
    private TextView        tv_express_sender_phone;
    @ViewInject(R.id.tv_express_sender_realname)
    private TextView        tv_express_sender_realname;
    @ViewInject(R.id.tv_order_item_name)
    private TextView        tv_order_item_name;
    @ViewInject(R.id.ll_order_item)
    private LinearLayout    ll_order_item;
    @ViewInject(R.id.tv_express_sender_address)
    private TextView        tv_express_sender_address;
    @ViewInject(R.id.tv_receiver_address)
    private TextView        tv_receiver_address;
    @ViewInject(R.id.tv_express_company)
    private TextView        tv_express_company;
    @ViewInject(R.id.ll_receiver_address)
    private LinearLayout    ll_receiver_address;
    /**
     * Read from preferences under "goods_uid", defaulting to an empty string; fillData compares it
     * with the order's creator uid to pick the creator or non-creator layout.
     */
    private String          mCurretnUID;
    private Context         mContext;
    @ViewInject(R.id.ll_express_order_info)
    private LinearLayout    ll_express_order_info;
    @ViewInject(R.id.play_voice_view2)
    private PlayVoiceView   play_voice_view2;
    @ViewInject(R.id.play_voice_view)
    private PlayVoiceView   play_voice_view;
    /**
     * Parsed from the order's status text; values 2 and 3 are the only ones tested, and they
     * decide whether contact details and the map preview appear.
     */
    private int             mIntOrderState;
    private ExpressOrderDetail mOrderDetail;
    private TextureMapView          mMapView;
    private BaiduMap                mBaiduMap;
    private UiSettings              mUiSettings;
    
    /**
     * Marker icons created in initMapView; they stay null unless the map branch ran, which is why
     * onDestroyView null-checks them before recycling.
     */
    private BitmapDescriptor bdMe;  
    private BitmapDescriptor bdJi; 
    private OverlayManager   mOverLayManager; //覆盖物管理对象
    /**
     * Runs the delayed snapshot task; its queue is cleared in onDestroyView so the task cannot
     * touch views after they are destroyed.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds exactly two points when filled: index 0 is the device location and index 1 is the
     * sender. It is also passed whole to the full-map screen.
     */
    private ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>(); //渲染覆盖物的数据集
    @ViewInject(R.id.tv_express_order_booking_time)
    private TextView tv_express_order_booking_time;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_express_order_detail, container, false);
        ViewUtils.inject(this,view);
        // Requires an arguments bundle carrying the order under the key "ExpressOrderDetail";
        // without it the later field reads fail.
        mOrderDetail = (ExpressOrderDetail) getArguments().getParcelable("ExpressOrderDetail");
        mContext = getActivity();
        mCurretnUID = PreferencesUtils.getString(mContext, "goods_uid", "");
        mMapView = (TextureMapView)view.findViewById(R.id.bmapView);
        // Runs after the views and the map view reference are set, since fillData may call
        // initMapView, which uses mMapView.
        fillData(mOrderDetail);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map view is paused before the fragment's own pause, the reverse of onResume, where
        // it resumes after super.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pending callbacks are dropped first so a queued snapshot cannot reach the map or image
        // views once the map is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
        if (bdMe != null) {
            bdMe.recycle();
        }
        if (bdJi != null) {
            bdJi.recycle();
        }
        super.onDestroyView();
    }
    
    private void fillData(ExpressOrderDetail mOrderDetail){
        // Integer.valueOf throws NumberFormatException if status is null or not a whole number, so
        // the order must carry numeric status text.
        mIntOrderState = Integer.valueOf(mOrderDetail.status);
        // A null creator uid never equals the stored uid, so such orders fall to the non-creator
        // branch.
        if (mCurretnUID.equals(mOrderDetail.creator_uid)) {
            fl_map_info.setVisibility(View.GONE);
            ll_shipper_view.setVisibility(View.GONE);
            tv_express_order_info_title.setText("订单信息");
            ll_order_item.setVisibility(View.VISIBLE);
            // 语音说明
            if (!TextUtils.isEmpty(mOrderDetail.voice) && mOrderDetail.voice_duration > 0) {
                // The voice player is shown only when a voice path is present and its duration is
                // positive; otherwise the plain item name is shown instead.
                play_voice_view2.setVisibility(View.VISIBLE);
                play_voice_view2.setVoicePathAndLength(mOrderDetail.voice,mOrderDetail.voice_duration,(Activity)mContext);
                tv_order_info_item_name.setVisibility(View.GONE);
            } else {
                play_voice_view2.setVisibility(View.GONE);
                tv_order_info_item_name.setVisibility(View.VISIBLE);
                tv_order_info_item_name.setText(mOrderDetail.item_name);
            }
            tv_express_sender_realname.setText(mOrderDetail.sender_realname);
            tv_express_sender_phone.setText(mOrderDetail.sender_telephone);
            iv_navigation.setVisibility(View.GONE);
            tv_express_sender_phone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The cast fails with ClassCastException if the fragment is hosted elsewhere;
                    // a null dialog simply makes the click do nothing.
                    MyBangBanOrderDetailActivity myBangBanOrderDetailActivity = (MyBangBanOrderDetailActivity) MyExpressOrderDetailFragment.this
                        .getActivity();
                    TelephoneCallDialog mDlgCall = myBangBanOrderDetailActivity.mDlgCall;
                    if (mDlgCall != null) {
                        mDlgCall.show();
                        mDlgCall.setPhoneText(MyExpressOrderDetailFragment.this.mOrderDetail.sender_telephone);
                    }
                }
            });
        } else {
            tv_express_order_info_title.setText("其它信息");
            ll_order_item.setVisibility(View.GONE);
            ll_shipper_view.setVisibility(View.VISIBLE);
            // 语音说明
            if (!TextUtils.isEmpty(mOrderDetail.voice) && mOrderDetail.voice_duration > 0) {
                play_voice_view.setVisibility(View.VISIBLE);
                play_voice_view.setVoicePathAndLength(mOrderDetail.voice,mOrderDetail.voice_duration,(Activity)mContext);
            } else {
                play_voice_view.setVisibility(View.GONE);
                tv_order_item_name.setText(mOrderDetail.item_name);
            }
            // In state 2 the sender's name and phone are hidden from a non-creator; in every other
            // state they are shown.
            if (mIntOrderState == 2) {
                ll_express_order_info_contactinfo.setVisibility(View.GONE);
            } else {
                ll_express_order_info_contactinfo.setVisibility(View.VISIBLE);
                tv_express_sender_realname.setText(mOrderDetail.sender_realname);
                tv_express_sender_phone.setText(mOrderDetail.sender_telephone);
                tv_express_sender_phone.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyBangBanOrderDetailActivity myBangBanOrderDetailActivity = (MyBangBanOrderDetailActivity) MyExpressOrderDetailFragment.this
                            .getActivity();
                        TelephoneCallDialog mDlgCall = myBangBanOrderDetailActivity.mDlgCall;
                        if (mDlgCall != null) {
                            mDlgCall.show();
                            mDlgCall.setPhoneText(MyExpressOrderDetailFragment.this.mOrderDetail.sender_telephone);
                        }
                    }
                });
            }
            // The map preview is built only for a non-creator in state 2 or 3; all other states
            // hide the map, snapshot and navigation button.
            if(mIntOrderState==2||mIntOrderState==3){
                fl_map_info.setVisibility(View.VISIBLE);
                //设置地图覆盖物显示
                mOrderLatLngList.clear();
                // The list is cleared first so that repeated calls still leave exactly the two
                // entries the marker builder expects.
                double myLat = TGApplication.getInstance().getLatitude();
                double myLng = TGApplication.getInstance().getLongitude();
                mOrderLatLngList.add(new LatLngBean(myLat, myLng));
    
                // Sender coordinates go second; the marker code relies on this order to give the
                // sender the second icon.
                mOrderLatLngList.add(new LatLngBean(mOrderDetail.sender_lat, mOrderDetail.sender_lng));
                // The server-provided distance is formatted by Utils.distanceFormat and has "km"
                // appended; it is not computed from the two points.
                tv_distance_wo_ji.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.distance))+"km");
                // initMapView must run before setPositionOnMap, which uses mBaiduMap and both
                // marker icons that initMapView creates.
                initMapView();
                setPositionOnMap();
                iv_navigation.setVisibility(View.VISIBLE);//导航
            }else{
                fl_map_info.setVisibility(View.GONE);
                iv_map_snapshot.setVisibility(View.GONE);//正在配送中地图
                iv_navigation.setVisibility(View.GONE);//导航
            }

        }
        // Every "|" is removed for display, so "A|B" shows as "AB"; an empty or null address
        // leaves the view's text untouched.
        if(!TextUtils.isEmpty(mOrderDetail.sender_address)){
            String senderAddress = mOrderDetail.sender_address.replaceAll("\\|", "");
            tv_express_sender_address.setText(senderAddress);
        }
        if(!TextUtils.isEmpty(mOrderDetail.receiver_address)){
            ll_receiver_address.setVisibility(View.VISIBLE);
            tv_receiver_address.setText(mOrderDetail.receiver_address);
        }else{
            ll_receiver_address.setVisibility(View.GONE);
        }
        tv_express_order_booking_time.setText(mOrderDetail.booking_time);
        tv_express_company.setText(mOrderDetail.express_company);
        // This listener replaces any set in the branches above, so in both layouts a tap on the
        // phone text opens the host's call dialog with the sender's number.
        tv_express_sender_phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyBangBanOrderDetailActivity myBangBanOrderDetailActivity = (MyBangBanOrderDetailActivity) MyExpressOrderDetailFragment.this
                    .getActivity();
                TelephoneCallDialog mDlgCall = myBangBanOrderDetailActivity.mDlgCall;
                if (mDlgCall != null) {
                    mDlgCall.show();
                    mDlgCall.setPhoneText(MyExpressOrderDetailFragment.this.mOrderDetail.sender_telephone);
                }
            }
        });
        //点击地图进入地图详情界面
        fl_map_info.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // The map frame is visible only after the two-point list is filled, so this screen
                // always receives both points; the value 11 is passed as the order kind.
                Intent intent = new Intent(mContext, MyLookupMapActivity.class);
                Bundle args = new Bundle();
                args.putParcelableArrayList("orderLatLng", mOrderLatLngList);
                args.putInt("orderkind", 11);
                intent.putExtras(args);
                mContext.startActivity(intent);
            }
        });
        //点击进入导航界面
        iv_navigation.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                // Navigation targets the sender's coordinates, and the destination name is the
                // address text before the first "|".
                ExpressOrderDetail detail = MyExpressOrderDetailFragment.this.mOrderDetail;
                Intent intent = new Intent(mContext, NavigationActivity.class);
                intent.putExtra("END_LAT", detail.sender_lat);
                intent.putExtra("END_LNG", detail.sender_lng);
                // For "A|B" the name is "A"; with no "|" the whole address is used. A null sender
                // address would throw here.
                if(detail.sender_address.indexOf("|")==-1){
                    intent.putExtra("END_NAME", detail.sender_address);
                }else{
                    intent.putExtra("END_NAME", detail.sender_address.substring(0,detail.sender_address.indexOf("|")));
                }
                mContext.startActivity(intent);
            }
        });
    }
    private void initMapView(){
        // The icons are created here, once per map setup, and recycled in onDestroyView.
        bdMe = BitmapDescriptorFactory  
                .fromResource(R.drawable.pin_wo);  
        bdJi = BitmapDescriptorFactory  
                .fromResource(R.drawable.pin_ji);  
        mMapView.showScaleControl(false);//不显示比例尺
        mMapView.showZoomControls(false);//不显示地图缩放控件（按钮控制栏）
        // The map and its settings are kept in fields because setPositionOnMap and its callbacks
        // need the same map instance.
        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        // All gestures are switched off so the preview stays a fixed, non-interactive view; taps
        // go to the frame's click handler instead.
        mUiSettings.setOverlookingGesturesEnabled(false);// 设置是否允许俯视手势, 默认true
        mUiSettings.setCompassEnabled(false);// 设置是否显示指南针, 默认true
        mUiSettings.setRotateGesturesEnabled(false);// 设置是否允许旋转手势, 默认true
        mUiSettings.setScrollGesturesEnabled(false);// 设置是否允许拖拽手势, 默认true
        mUiSettings.setZoomGesturesEnabled(false);// 设置是否允许缩放手势, 默认true
        
        // 百度地图上控件的隐藏
        View child = mMapView.getChildAt(1);
        // Only the map view's second child is checked, and it is hidden only when it is an image
        // or zoom control; any other child stays visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
    }
    /** 
     * 设置中心点和添加marker 
     */  
    private void setPositionOnMap()  
    {  
        //覆盖物管理
        mOverLayManager = new OverlayManager(mBaiduMap){

            // Builds one marker per point, only when the list holds exactly two; with any other
            // size no markers are drawn.
            @Override
            public List<OverlayOptions> getOverlayOptions() {
                List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
                if(mOrderLatLngList.size()==2){
                    int indexJudge = 0;
                    Iterator<LatLngBean> it = mOrderLatLngList.iterator();
                    while (it.hasNext()) {
                        LatLngBean lb = (LatLngBean) it.next();  
                        LatLng point = new LatLng(lb.getLat(),lb.getLng());
                        // The first point gets the "me" icon and the second the sender icon, both
                        // at the same z-index and not draggable.
                        if(indexJudge==0){
                            OverlayOptions option = new MarkerOptions()
                            .position(point)
                            .icon(bdMe)
                            .zIndex(10).draggable(false);
                            overlayOptions.add(option);
                        }else{
                            OverlayOptions option = new MarkerOptions()
                            .position(point)
                            .icon(bdJi)
                            .zIndex(10).draggable(false);
                            overlayOptions.add(option);
                        }
                        indexJudge++;
                    }
                }
                return overlayOptions;
            }

            @Override
            public boolean onMarkerClick(Marker arg0) {
                // Both click callbacks return false and do nothing, so marker and line taps get no
                // handling here.
                return false;
            }

            @Override
            public boolean onPolylineClick(Polyline arg0) {
                return false;
            }};
        // The markers are added and the view is fitted to them right away, before the map has
        // necessarily finished loading.
        mOverLayManager.addToMap();
        mOverLayManager.zoomToSpan();
        // Once loading ends, the view is fitted again so the final camera shows both markers
        // before the snapshot is taken.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mOverLayManager.zoomToSpan();
                // The snapshot is requested 2000 ms after load; if the fragment's view is
                // destroyed first, onDestroyView removes this task.
                mHandler.postDelayed(new Runnable() 
                { 
                    @Override 
                    public void run() { 
                        mBaiduMap.snapshotScope(null, new BaiduMap.SnapshotReadyCallback() { 
                            @Override 
                            public void onSnapshotReady(Bitmap snapshot) { 
                              // With a non-null bitmap the live map is hidden and the still image
                              // is shown in its place; if no bitmap comes back, the live map stays
                              // visible.
                              if (snapshot != null) { 
                                iv_map_snapshot.setImageBitmap(snapshot);   // 显示Bitmap格式的截图 
                                iv_map_snapshot.setVisibility(View.VISIBLE);   // 设置截图显示
                                mMapView.setVisibility(View.GONE); // 设置地图隐藏 
                              } 
                            } 
                        }); 
                    } 
                }, 2000); 
            }  
        });  
    } 
}
