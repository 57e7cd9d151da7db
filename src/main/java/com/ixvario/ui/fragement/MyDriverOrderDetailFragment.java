/*
 * Shows one delivery order's details from a DriverOrderDetail passed in the fragment arguments,
 * with a layout that depends on whether the stored "goods_uid" preference matches the order's
 * creator. The creator sees the item name or voice note and the receiver contact, with no map.
 * Anyone else sees contact details unless the status is 2, and for status 2, 3 or 4 a static map.
 * That map pins the application's stored position and the receiver, then is swapped for a snapshot
 * image once it has rendered. Taps on the map area open a full map screen, and the navigation icon
 * starts navigation to the receiver.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.SnapshotReadyCallback;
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
import com.ixvario.bean.DriverOrderDetail;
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
import java.util.List;

public class MyDriverOrderDetailFragment extends Fragment {
	
	@ViewInject(R.id.ll_driver_order_info)
	private LinearLayout ll_driver_order_info;
	@ViewInject(R.id.tv_driver_order_info_title)
	private TextView tv_driver_order_info_title;
	@ViewInject(R.id.ll_order_item)
	private LinearLayout ll_order_item;
	@ViewInject(R.id.play_voice_view2)
	private PlayVoiceView play_voice_view2;
	@ViewInject(R.id.tv_order_info_item_name)
	private TextView tv_order_info_item_name;
	@ViewInject(R.id.tv_driver_receiver_realname)
	private TextView tv_driver_receiver_realname;
	@ViewInject(R.id.tv_driver_receiver_phone)
	private TextView tv_driver_receiver_phone;
	@ViewInject(R.id.fl_map_info)
	private FrameLayout fl_map_info;
	@ViewInject(R.id.bmapView)
	private TextureMapView bmapView;
	@ViewInject(R.id.iv_map_snapshot)
	private ImageView iv_map_snapshot;
	@ViewInject(R.id.ll_distance_mark)
	private LinearLayout ll_distance_mark;
	@ViewInject(R.id.tv_distance_wo_qi)
	private TextView tv_distance_wo_qi;
	@ViewInject(R.id.iv_driver_navigation)
	private ImageView iv_driver_navigation;
	@ViewInject(R.id.tv_driver_receiver_address)
	private TextView tv_driver_receiver_address;
	@ViewInject(R.id.tv_driver_order_booking_time)
	private TextView tv_driver_order_booking_time;
	
	@ViewInject(R.id.ll_shipper_view)
	private LinearLayout ll_shipper_view;
	@ViewInject(R.id.play_voice_view)
	private PlayVoiceView play_voice_view;
	@ViewInject(R.id.tv_order_item_name)
	private TextView tv_order_item_name;
	@ViewInject(R.id.ll_driver_order_info_contactinfo)
	private LinearLayout ll_driver_order_info_contactinfo;
	@ViewInject(R.id.ll_receiver_address)
	private LinearLayout ll_receiver_address;
	@ViewInject(R.id.tv_receiver_address)
	private TextView tv_receiver_address;
	
	/**
	 * Set to the host activity in onCreateView; it is cast to Activity for the voice players and
	 * used to start the map and navigation screens.
	 */
	private Context mContext;
	
	private DriverOrderDetail mOrderDetail;
	/**
	 * Parsed from order.status in fillData; 2, 3 and 4 show the map, and 2 also hides the receiver
	 * contact block.
	 */
	private int mIntOrderState;
	/**
	 * Read before fillData runs, since fillData's first branch compares it with order.creator_uid.
	 */
	private String mCurretnUID;
	
	/**
	 * The same view as bmapView, looked up again; the lifecycle methods forward to it on every
	 * path, including the creator branch where the map frame is hidden.
	 */
	private TextureMapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	/**
	 * Created only in initMapView, so onDestroyView null-checks both icons before recycling them.
	 */
	private BitmapDescriptor bdMe;
	private BitmapDescriptor bdQi;
	private OverlayManager mOverLayManager;
	/**
	 * Runs the delayed snapshot task; onDestroyView clears it so the task cannot reach a destroyed
	 * map.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Holds two points when the map branch runs: the stored app location first, the receiver
	 * second. The overlay marker order and the map activity extra both rely on that order.
	 */
	private ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_driver_order_detail, container,false);
		// Injection must happen before fillData, which reads every @ViewInject field.
		ViewUtils.inject(this, convertView);
		
		// The arguments must carry the order under "DriverOrderDetail"; fillData reads its fields
		// without a null check.
		mOrderDetail = getArguments().getParcelable("DriverOrderDetail");
		
		mContext = getActivity();
		
		mCurretnUID = PreferencesUtils.getString(mContext, "goods_uid","");
		
		mMapView = (TextureMapView) convertView.findViewById(R.id.bmapView);
		
		fillData(mOrderDetail);
		
		return convertView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	public void onPause() {
		// The map is paused before the fragment's own pause, the reverse of onResume.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// Pending snapshot work is removed first so it cannot call snapshotScope after
		// mMapView.onDestroy.
		mHandler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
		if (bdMe != null) {
			bdMe.recycle();
		}
		if (bdQi != null) {
			bdQi.recycle();
		}
		super.onDestroyView();
	}
	
	private void fillData(final DriverOrderDetail order){
		
		// A non-numeric status makes Integer.valueOf throw NumberFormatException.
		mIntOrderState = Integer.valueOf(order.status);
		
		// Creator branch: no map and no navigation, just order and receiver details.
		if (mCurretnUID.equals(order.creator_uid)) {
			fl_map_info.setVisibility(View.GONE);
			ll_shipper_view.setVisibility(View.GONE);
			
			tv_driver_order_info_title.setText("订单信息");
			ll_order_item.setVisibility(View.VISIBLE);
			// The voice player is used only when a path exists and the duration is positive;
			// otherwise the item name text is shown instead.
			if (!TextUtils.isEmpty(order.voice)&&order.voice_duration>0) {
				play_voice_view2.setVisibility(View.VISIBLE);
				play_voice_view2.setVoicePathAndLength(order.voice, order.voice_duration,(Activity)mContext);
				tv_order_info_item_name.setVisibility(View.GONE);
			}else{
				play_voice_view2.setVisibility(View.GONE);
				tv_order_info_item_name.setVisibility(View.VISIBLE);
				tv_order_info_item_name.setText(order.item_name);
			}
			
			tv_driver_receiver_realname.setText(order.receiver_realname);
			tv_driver_receiver_phone.setText(order.receiver_telephone);
			
			iv_driver_navigation.setVisibility(View.GONE);
			
			tv_driver_receiver_phone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Casts the host to MyBangBanOrderDetailActivity and reuses its call dialog;
					// when that dialog is null the tap does nothing.
					TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity)getActivity()).mDlgCall;
					if (mDlgCall != null) {
						mDlgCall.show();
						mDlgCall.setPhoneText(mOrderDetail.receiver_telephone);
					}
				}
			});
			
		}else {
			tv_driver_order_info_title.setText("其它信息");
			ll_order_item.setVisibility(View.GONE);
			ll_shipper_view.setVisibility(View.VISIBLE);
			
			if (!TextUtils.isEmpty(order.voice)&&order.voice_duration>0) {
				play_voice_view.setVisibility(View.VISIBLE);
				play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration,(Activity)mContext);
			}else{
				play_voice_view.setVisibility(View.GONE);
				tv_order_item_name.setText(order.item_name);
			}
			
			// Status 2 hides the receiver contact block; any other status fills it and wires the
			// same call dialog as the creator branch.
			if (mIntOrderState == 2) {
				ll_driver_order_info_contactinfo.setVisibility(View.GONE);
			}else{
				ll_driver_order_info_contactinfo.setVisibility(View.VISIBLE);
				
				tv_driver_receiver_realname.setText(order.receiver_realname);
				tv_driver_receiver_phone.setText(order.receiver_telephone);
				
				tv_driver_receiver_phone.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity)getActivity()).mDlgCall;
						if (mDlgCall != null) {
							mDlgCall.show();
							mDlgCall.setPhoneText(mOrderDetail.receiver_telephone);
						}
						
					}
				});
			}
			
			// Only these statuses build the map; every other status hides the map frame, the
			// snapshot image and the navigation icon.
			if (mIntOrderState == 2||mIntOrderState == 3||mIntOrderState == 4) {
				fl_map_info.setVisibility(View.VISIBLE);
				
				// Cleared first so the list holds exactly two points, which getOverlayOptions
				// requires before it draws any marker.
				mOrderLatLngList.clear();
				double mLatitude = TGApplication.getInstance().getLatitude();
				double mLongitude = TGApplication.getInstance().getLongitude();
				mOrderLatLngList.add(new LatLngBean(mLatitude,mLongitude));
				mOrderLatLngList.add(new LatLngBean(order.receiver_lat,order.receiver_lng));
				
				tv_distance_wo_qi.setText(Utils.distanceFormat(String.valueOf(order.distance))+"km");
				
				// initMapView must run first because it sets mBaiduMap and the marker icons that
				// setPositionOnMap uses.
				initMapView();
				setPositionOnMap();
				
				iv_driver_navigation.setVisibility(View.VISIBLE);
			}else {
				fl_map_info.setVisibility(View.GONE);
				iv_map_snapshot.setVisibility(View.GONE);
				iv_driver_navigation.setVisibility(View.GONE);
			}
		}
		
		
		if (!TextUtils.isEmpty(order.receiver_address)) {
			// The pipe is escaped because replaceAll takes a regex; "Mall|Gate 2" is shown as
			// "MallGate 2".
			String txt = order.receiver_address.replaceAll("\\|", "");
			tv_driver_receiver_address.setText(txt);
		}
		
		tv_driver_order_booking_time.setText(order.booking_time);
		
		// Bound on every path, but the frame is GONE unless the map branch ran, so it is only
		// tappable when the list holds two points.
		fl_map_info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,MyLookupMapActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelableArrayList("orderLatLng",mOrderLatLngList);
				mBundle.putInt("orderkind", 12);
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);
			}
		});
		
		iv_driver_navigation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,NavigationActivity.class);
				mIntent.putExtra("END_LAT", mOrderDetail.receiver_lat);
				mIntent.putExtra("END_LNG", mOrderDetail.receiver_lng);
				// END_NAME is the text before the first pipe, so "Mall|Gate 2" gives "Mall"; an
				// address without a pipe is passed whole.
				if(mOrderDetail.receiver_address.indexOf("|")==-1){
					mIntent.putExtra("END_NAME", mOrderDetail.receiver_address);
				}else{					
					mIntent.putExtra("END_NAME", mOrderDetail.receiver_address.substring(0,mOrderDetail.receiver_address.indexOf("|")));
				}
				mContext.startActivity(mIntent);
			}
		});
	}
	
	/**
	 * Turns the map into a fixed picture: no scale or zoom controls, and no overlook, compass,
	 * rotate, scroll or zoom gestures.
	 */
	private void initMapView(){
		bdMe = BitmapDescriptorFactory.fromResource(R.drawable.pin_wo);
		bdQi = BitmapDescriptorFactory.fromResource(R.drawable.pin_qi);
		
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setZoomGesturesEnabled(false);
		
		// hide the map logo / zoom controls child
		View child = mMapView.getChildAt(1);
		// The child's type is checked so a different view at index 1 is left visible.
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){
			child.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void setPositionOnMap(){
		
		// The anonymous manager turns mOrderLatLngList into markers when addToMap and zoomToSpan
		// call it.
		mOverLayManager = new OverlayManager(mBaiduMap) {
			
			@Override
			public List<OverlayOptions> getOverlayOptions() {
				List<OverlayOptions> mOptionList = new ArrayList<OverlayOptions>();
				// Counter i picks the icon: the first point gets bdMe, the second bdQi, both at
				// z-index 10 and not draggable; any other list size gives no markers.
				if (mOrderLatLngList.size() == 2) {
					int i=0;
					for (LatLngBean mLatLngBean : mOrderLatLngList) {
						i++;
						LatLng mLatlnt = new LatLng(mLatLngBean.getLat(),mLatLngBean.getLng());
						if (i==1) {
							mOptionList.add(new MarkerOptions().position(mLatlnt)
									.icon(bdMe)
									.zIndex(10)
									.draggable(false));
						}else {
							mOptionList.add(new MarkerOptions().position(mLatlnt)
									.icon(bdQi)
									.zIndex(10)
									.draggable(false));
						}
					}
					
				}
				return mOptionList;
			}
			
			@Override
			public boolean onPolylineClick(Polyline polyline) {
				// Returning false leaves polyline and marker taps unconsumed.
				return false;
			}
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}
		};
		mOverLayManager.addToMap();
		// The camera is fitted to the markers now and again in onMapLoaded, after the map has
		// loaded.
		mOverLayManager.zoomToSpan();
		
		mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				 mOverLayManager.zoomToSpan();
				// The snapshot waits 2000 ms after load, then snapshotScope with a null area
				// captures the map view.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mBaiduMap.snapshotScope(null, new SnapshotReadyCallback() {
							
							@Override
							public void onSnapshotReady(Bitmap bitmap) {
								// Only a non-null bitmap replaces the live map; a null result
								// leaves mMapView showing and the snapshot image hidden.
								if (bitmap != null) {
									iv_map_snapshot.setImageBitmap(bitmap);
									iv_map_snapshot.setVisibility(View.VISIBLE);
									mMapView.setVisibility(View.GONE);
								}
								
							}
						});
					}
				}, 2000);
				
			}
		});
	}
	
}
