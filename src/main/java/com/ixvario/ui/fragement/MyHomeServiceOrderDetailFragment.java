/*
 * Shows one home-service order, read as a Parcelable from the fragment arguments, with a layout
 * that depends on whether the stored user id matches the order's creator. onCreateView injects the
 * views, reads the order and the current uid, then fillData fills the text, voice and contact
 * sections. For a non-creator with status 2 or 3, it builds a two-point list (device location,
 * receiver) and draws both as markers on a map with gestures turned off. After the map loads, a
 * static snapshot replaces the map. The lifecycle callbacks forward to the map view, and
 * onDestroyView cancels pending snapshot work and recycles the marker icons.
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
import com.ixvario.bean.HomeServiceOrderDetail;
import com.ixvario.bean.LatLngBean;
import com.ixvario.mapapi.overlayutil.OverlayManager;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.me.MyLookupMapActivity;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.List;

public class MyHomeServiceOrderDetailFragment extends Fragment {

	@ViewInject(R.id.ll_service_order_info)
	private LinearLayout ll_service_order_info;

	@ViewInject(R.id.fl_map_info)
	private FrameLayout fl_map_info;

	// 语音上传播放控件
	@ViewInject(R.id.play_voice_view)
	private PlayVoiceView play_voice_view;
	// 语音上传播放控件（留给订单）
	@ViewInject(R.id.play_voice_view2)
	private PlayVoiceView play_voice_view2;

	@ViewInject(R.id.ll_service_order_info_contactinfo)
	private LinearLayout ll_service_order_info_contactinfo;
	// 送货信息标题
	@ViewInject(R.id.tv_service_order_info_title)
	private TextView tv_service_order_info_title;
	// 送货信息（接单司机）的内容显示布局
	@ViewInject(R.id.ll_shipper_view)
	private LinearLayout ll_shipper_view;

	// 订单（下单人）信息的内容显示布局
	@ViewInject(R.id.ll_order_item)
	private LinearLayout ll_order_item;

	@ViewInject(R.id.tv_service_receiver_address)
	private TextView tv_service_receiver_address;

	@ViewInject(R.id.iv_map_snapshot)
	private ImageView iv_map_snapshot;

	@ViewInject(R.id.ll_distance_mark)
	private LinearLayout ll_distance_mark;

	@ViewInject(R.id.tv_service_order_type)
	private TextView tv_service_order_type;

	@ViewInject(R.id.ll_receiver_address)
	private LinearLayout ll_receiver_address;

	@ViewInject(R.id.tv_receiver_address)
	private TextView tv_receiver_address;

	// 货物描述
	@ViewInject(R.id.tv_order_item_name)
	private TextView tv_order_item_name;
	
	@ViewInject(R.id.tv_order_info_item_name)
	private TextView tv_order_info_item_name;
	
	@ViewInject(R.id.bmapView)
	private TextureMapView bmapView;

	@ViewInject(R.id.tv_service_receiver_realname)
	private TextView tv_service_receiver_realname;

	@ViewInject(R.id.tv_service_receiver_phone)
	private TextView tv_service_receiver_phone;
	// 距离
	@ViewInject(R.id.tv_distance_wo_qi)
	private TextView tv_distance_wo_qi;

	/**
	 * Same view as bmapView, looked up again by id in onCreateView; every map call in this class
	 * goes through this reference.
	 */
	private TextureMapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;

	/**
	 * Read once from the "HomeServiceOrderDetail" argument; fillData's parameter has the same name
	 * and shadows this field inside that method.
	 */
	private HomeServiceOrderDetail mOrderDetail;
	private int mIntOrderState;// 订单状态
	private String mCurretnUID;

	private Context mContext;
	// 定位的相关
	private ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>();
	/**
	 * Icon for the first point in mOrderLatLngList. It is created only in initMapView, so it stays
	 * null unless the map branch ran, which is why onDestroyView checks it before recycling.
	 */
	private BitmapDescriptor bdMe;
	private BitmapDescriptor bdJia;
	private OverlayManager mOverLayManager;
	/**
	 * Used only to post the delayed snapshot runnable, and cleared in onDestroyView.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_home_service_order_detail, container, false);
		ViewUtils.inject(this, rootView);

		// The fragment must be created with arguments holding the order; if there are none,
		// getArguments() returns null and this line throws.
		mOrderDetail = getArguments().getParcelable("HomeServiceOrderDetail");

		mContext = getActivity();

		// The empty-string default means a missing uid matches a creator only when creator_uid is
		// also empty.
		mCurretnUID = PreferencesUtils.getString(mContext, "goods_uid", "");
		mMapView = (TextureMapView) rootView.findViewById(R.id.bmapView);
		// Runs before onResume, so the map setup and overlays are applied before the map view is
		// resumed.
		fillData(mOrderDetail);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Removes the pending 2000 ms snapshot runnable, so it cannot run against a map that
		// onDestroy has already torn down.
		mHandler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
		if (bdMe != null) {
			bdMe.recycle();
		}
		if (bdJia != null) {
			bdJia.recycle();
		}
		super.onDestroyView();
	}

	private void fillData(final HomeServiceOrderDetail mOrderDetail) {

		// status must be a decimal integer string; Integer.valueOf throws NumberFormatException
		// for other text, including null.
		mIntOrderState = Integer.valueOf(mOrderDetail.status);

		// Creator branch: hides the map and shipper sections and shows the order item section.
		if (mCurretnUID.equals(mOrderDetail.creator_uid)) {// 我是订单人
			fl_map_info.setVisibility(View.GONE);
			ll_shipper_view.setVisibility(View.GONE);
			tv_service_order_info_title.setText("订单信息");
			ll_order_item.setVisibility(View.VISIBLE);

			// Voice is shown only when it has both a path and a positive duration; otherwise the
			// plain item name is shown in its place.
			if (!TextUtils.isEmpty(mOrderDetail.voice)
					&& mOrderDetail.voice_duration > 0) {
				play_voice_view2.setVisibility(View.VISIBLE);
				play_voice_view2.setVoicePathAndLength(mOrderDetail.voice,
						mOrderDetail.voice_duration, (Activity) mContext);
				tv_order_info_item_name.setVisibility(View.GONE);
			} else {
				play_voice_view2.setVisibility(View.GONE);
				tv_order_info_item_name.setVisibility(View.VISIBLE);
				tv_order_info_item_name.setText(mOrderDetail.item_name);
			}

			tv_service_receiver_realname.setText(mOrderDetail.receiver_realname);
			tv_service_receiver_phone.setText(mOrderDetail.receiver_telephone);
			tv_service_receiver_phone
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Casts the host to MyBangBanOrderDetailActivity, so another host
							// activity throws ClassCastException on click; the dialog opens only
							// if that activity has already created it.
							TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity) getActivity()).mDlgCall;
							if (mDlgCall != null) {
								mDlgCall.show();
								mDlgCall.setPhoneText(mOrderDetail.receiver_telephone);
							}
						}
					});

		} else {
			// Non-creator branch: shows the shipper section and, depending on status, the contact
			// details and the map.
			tv_service_order_info_title.setText("其它信息");
			ll_order_item.setVisibility(View.GONE);
			ll_shipper_view.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mOrderDetail.voice)
					&& mOrderDetail.voice_duration > 0) {
				play_voice_view.setVisibility(View.VISIBLE);
				play_voice_view.setVoicePathAndLength(mOrderDetail.voice,
						mOrderDetail.voice_duration, (Activity) mContext);
			} else {
				// Here only the text is set; the visibility of tv_order_item_name is left as the
				// layout defines it.
				play_voice_view.setVisibility(View.GONE);
				tv_order_item_name.setText(mOrderDetail.item_name);
			}
			// Status 2 hides the receiver contact block. Any other status fills in the name and
			// phone and wires the same call-dialog click as the creator branch.
			if (mIntOrderState == 2) {
				ll_service_order_info_contactinfo.setVisibility(View.GONE);
			} else {
				ll_service_order_info_contactinfo.setVisibility(View.VISIBLE);
				tv_service_receiver_realname
						.setText(mOrderDetail.receiver_realname);
				tv_service_receiver_phone
						.setText(mOrderDetail.receiver_telephone);
				tv_service_receiver_phone
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity) getActivity()).mDlgCall;
								if (mDlgCall != null) {
									mDlgCall.show();
									mDlgCall.setPhoneText(mOrderDetail.receiver_telephone);
								}
							}
						});
			}

			// 状态为 2 或 3 时显示距离/地图
			if (mIntOrderState == 2 || mIntOrderState == 3) {
				fl_map_info.setVisibility(View.VISIBLE);
				// Clearing first keeps exactly two points in a fixed order, device location then
				// receiver. setPositionOnMap chooses each marker's icon by this position.
				mOrderLatLngList.clear();
				double mLatitude = TGApplication.getInstance().getLatitude();
				double mLongitude = TGApplication.getInstance().getLongitude();
				mOrderLatLngList.add(new LatLngBean(mLatitude, mLongitude));
				mOrderLatLngList.add(new LatLngBean(mOrderDetail.receiver_lat,
						mOrderDetail.receiver_lng));
				// The distance is converted to a string, formatted by Utils.distanceFormat and
				// given a "km" suffix.
				tv_distance_wo_qi.setText(Utils.distanceFormat(String
						.valueOf(mOrderDetail.distance)) + "km");
				// Must run before setPositionOnMap, which needs mBaiduMap and both bitmap
				// descriptors that this call creates.
				initMapView();
				setPositionOnMap();
			} else {
				fl_map_info.setVisibility(View.GONE);
				iv_map_snapshot.setVisibility(View.GONE);
			}
		}

		// Pipe characters are stripped; for example "Road|No.5" becomes "RoadNo.5". A null or
		// empty address leaves the view unchanged.
		if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
			String mAddress = mOrderDetail.receiver_address.replaceAll("\\|",
					"");
			tv_service_receiver_address.setText(mAddress);
		}

		tv_service_order_type.setText(mOrderDetail.type);

		// Set in every branch, but it can only be tapped when fl_map_info is visible. If the map
		// branch never ran, the list sent is empty.
		fl_map_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,
						MyLookupMapActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelableArrayList("orderLatLng",
						mOrderLatLngList);
				// Fixed kind value passed to MyLookupMapActivity together with the point list.
				mBundle.putInt("orderkind", 13);
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);
			}
		});

	}

	private void initMapView() {
		bdMe = BitmapDescriptorFactory.fromResource(R.drawable.pin_wo);
		bdJia = BitmapDescriptorFactory.fromResource(R.drawable.pin_jia);
		mMapView.showScaleControl(false);
		// 隐藏缩放控件
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		mUiSettings = mBaiduMap.getUiSettings();
		// 设置是否允许俯视手势（设为不允许）
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);// 指南针不显示
		mUiSettings.setRotateGesturesEnabled(false);// 旋转不支持
		// 设置是否允许拖拽手势（设置不允许）
		mUiSettings.setScrollGesturesEnabled(false);
		// 设置是否允许缩放手势（设为不允许）
		mUiSettings.setZoomGesturesEnabled(false);
		// Hides the map view's second child only if it exists and is an ImageView or ZoomControls;
		// otherwise nothing changes.
		View child = mMapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds an overlay manager from mOrderLatLngList, adds its markers, fits the camera to them,
	 * and schedules the snapshot once the map has loaded.
	 */
	private void setPositionOnMap() {
		mOverLayManager = new OverlayManager(mBaiduMap) {
			@Override
			public List<OverlayOptions> getOverlayOptions() {
				List<OverlayOptions> markerOverlaylist = new ArrayList<OverlayOptions>();

				// Any list size other than two returns an empty list, so no markers are drawn.
				if (mOrderLatLngList.size() == 2) {

					int index = 0;

					for (LatLngBean mLatlngBean : mOrderLatLngList) {
						LatLng point = new LatLng(
								mLatlngBean.getLat(), mLatlngBean.getLng());
						// The first point (device) gets bdMe and the second (receiver) gets bdJia;
						// both use zIndex 10 and cannot be dragged.
						if (index == 0) {
							markerOverlaylist.add(new MarkerOptions()
									.position(point).icon(bdMe)
									.zIndex(10).draggable(false));
						} else {
							markerOverlaylist.add(new MarkerOptions()
									.position(point).icon(bdJia)
									.zIndex(10).draggable(false));
						}
						index++;
					}
				}

				return markerOverlaylist;
			}

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false leaves marker and polyline clicks unhandled by this manager.
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}
		};

		mOverLayManager.addToMap();

		// Fits the camera now and again in onMapLoaded, so the fit is applied again on the fully
		// loaded map.
		mOverLayManager.zoomToSpan();
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				mOverLayManager.zoomToSpan();
				// 延时截取地图快照，以图片代替地图显示
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The snapshot callback takes over only when a non-null bitmap arrives:
						// the image is shown and the live map is set to GONE. With a null
						// snapshot, the live map stays visible.
						mBaiduMap
								.snapshotScope(
										null,
										new BaiduMap.SnapshotReadyCallback() {
											@Override
											public void onSnapshotReady(
													Bitmap snapshot) {
												if (snapshot != null) {
													iv_map_snapshot
															.setImageBitmap(snapshot);
													iv_map_snapshot
															.setVisibility(View.VISIBLE);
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
