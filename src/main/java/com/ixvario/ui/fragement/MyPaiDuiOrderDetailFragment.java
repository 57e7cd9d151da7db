/*
 * Shows one queueing order's details, choosing between two layouts by whether the stored
 * "goods_uid" preference matches the order's creator uid. onCreateView inflates the layout,
 * injects the annotated views, reads the parcelable order from the arguments and hands it to
 * fillData, which sets texts and visibility and wires the click listeners. For orders created by
 * someone else with status 2 or 3, it fills mOrderLatLngList with the device position and the
 * queue location and draws both as markers on a locked Baidu map. About two seconds after the map
 * loads, it swaps the live map for a snapshot image. The map view's resume, pause and destroy
 * calls follow the fragment lifecycle, and onDestroyView also cancels the pending snapshot and
 * releases the marker icons.
 */
package com.ixvario.ui.fragement;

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
import com.ixvario.adapter.OrderDetailOtherInfoAdapter;
import com.ixvario.bean.LatLngBean;
import com.ixvario.bean.OrderOtherInfoBean;
import com.ixvario.bean.PaiDuiOrderDetail;
import com.ixvario.mapapi.overlayutil.OverlayManager;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.me.MyLookupMapActivity;
import com.ixvario.ui.activity.order.NavigationActivity;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.List;

public class MyPaiDuiOrderDetailFragment extends Fragment {
	@ViewInject(R.id.v_fee_insuarance_divider)
	private View v_fee_insuarance_divider;
	@ViewInject(R.id.tv_paidui_order_info_title)
	private TextView tv_paidui_order_info_title;
	@ViewInject(R.id.ll_paidui_order_info)
	private LinearLayout paidui_order_info;
	@ViewInject(R.id.tv_service_type)
	private TextView tv_service_type;
	@ViewInject(R.id.ll_paidui_order_info_time)
	private LinearLayout ll_paidui_order_info_time;
	@ViewInject(R.id.tv_paidui_order_info_time)
	private TextView tv_paidui_order_info_time;
	@ViewInject(R.id.ll_place_order_info)
	private LinearLayout ll_place_order_info;
	@ViewInject(R.id.tv_paidui_address)
	private TextView tv_paidui_address;
	@ViewInject(R.id.ll_shipper_view)
	private LinearLayout ll_shipper_view;
	@ViewInject(R.id.tv_paidui_time_title)
	private TextView tv_paidui_time_title;
	@ViewInject(R.id.tv_shipfee)
	private TextView tv_shipfee;
	@ViewInject(R.id.fl_map_info)
	private FrameLayout fl_map_info;
	@ViewInject(R.id.ll_paidui_order_info_contactinfo)
	private LinearLayout ll_paidui_order_info_contactinfo;
	@ViewInject(R.id.tv_contact_phone)
	private TextView tv_contact_phone;

	private Context mContext;
	private OrderDetailOtherInfoAdapter mOrderOtherInfoAdpater;
	private ArrayList<OrderOtherInfoBean> mOrderOtherInfoList;
	@ViewInject(R.id.tv_contact_name)
	private TextView tv_contact_name;
	@ViewInject(R.id.tv_pay_method)
	private TextView tv_pay_method;
	@ViewInject(R.id.tv_order_fee)
	private TextView tv_order_fee;
	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_distance)
	private TextView tv_distance;
	@ViewInject(R.id.ll_distance)
	private LinearLayout ll_distance;
	@ViewInject(R.id.ll_order_fee)
	private LinearLayout ll_order_fee;
	@ViewInject(R.id.iv_map_snapshot)
	private ImageView iv_map_snapshot;
	@ViewInject(R.id.bmapView)
	private TextureMapView bmapView;
	@ViewInject(R.id.tv_shipfee_title)
	private TextView tv_shipfee_title;
	@ViewInject(R.id.iv_paidui_navigation)
	private ImageView iv_paidui_navigation;

	/**
	 * Same view as bmapView, looked up again by id in onCreateView; every map call in this class
	 * goes through this field.
	 */
	private TextureMapView mMapView; // 地图View
	private BaiduMap mBaiduMap; // 百度地图
	private UiSettings mUiSettings; // Ui设置控制类
	/**
	 * Marker icons are assigned only in initMapView, so they stay null unless the map branch ran,
	 * which is why onDestroyView checks them before recycling.
	 */
	private BitmapDescriptor bdMe;
	private BitmapDescriptor bdPaiDui;
	/**
	 * Once the map branch runs it holds exactly two entries: index 0 is the device position and
	 * index 1 the queue location. The overlay relies on that order to pick icons, and the map
	 * click passes the same list on.
	 */
	private ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>();
	private OverlayManager mOverLayManager;
	/**
	 * Runs the delayed snapshot on the main thread; its pending callbacks are dropped in
	 * onDestroyView.
	 */
	private Handler mHandler = new Handler();

	private PaiDuiOrderDetail mOrderDetail;
	/**
	 * Empty string when the preference is missing, which never equals a non-empty creator uid.
	 */
	private String mCurretnUID;
	/**
	 * Order status parsed once in fillData; it chooses the time text, the contact row visibility
	 * and whether the map is shown.
	 */
	private int mIntOrderState;

	public MyPaiDuiOrderDetailFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_paidui_order_detail,
				container, false);
		// Injection must come before fillData, since every @ViewInject field is null until this
		// call.
		ViewUtils.inject(this, rootView);

		// The arguments must be set and carry this key; a missing bundle throws before any view is
		// filled.
		mOrderDetail = (PaiDuiOrderDetail) getArguments().getParcelable(
				"PaiDuiOrderDetail");
		mContext = getActivity();
		mCurretnUID = PreferencesUtils.getString(mContext, "goods_uid", "");
		mMapView = ((TextureMapView) rootView.findViewById(R.id.bmapView));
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
		// The map is paused before the fragment itself, mirroring onResume, which resumes it
		// after.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Cancels the two-second snapshot runnable so it cannot touch the map or the image view
		// after they are destroyed.
		mHandler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
		if (bdMe != null) {
			bdMe.recycle();
		}
		if (bdPaiDui != null) {
			bdPaiDui.recycle();
		}
		super.onDestroyView();
	}

	private void fillData(final PaiDuiOrderDetail data) {
		// Throws NumberFormatException if status is null or not an integer, so the order must
		// carry a numeric status string.
		mIntOrderState = Integer.valueOf(data.status);
		// A null creator_uid never matches, so such orders take the other-user layout.
		if (mCurretnUID.equals(data.creator_uid)) { // 自己发的订单
			fl_map_info.setVisibility(View.GONE);
			ll_shipper_view.setVisibility(View.GONE);
			ll_place_order_info.setVisibility(View.VISIBLE);
			tv_paidui_order_info_title.setText("订单信息");
			tv_service_type.setText(data.service_type);
			ll_paidui_order_info_time.setVisibility(View.VISIBLE);
			// Keeps the first 16 characters of the start time and characters 11 to 15 of the end
			// time, joined by a dash; either string shorter than 16 characters throws
			// StringIndexOutOfBoundsException.
			String paidui_time = data.queue_start_time.substring(0, 16) + "-"
					+ data.queue_end_time.substring(11, 16);
			tv_paidui_order_info_time.setText(paidui_time);
			tv_paidui_address.setText(data.queue_address);

			// 订单基本信息
			ll_paidui_order_info_contactinfo.setVisibility(View.VISIBLE);
			tv_contact_name.setText(data.customer_name);
			tv_contact_phone.setText(data.customer_telephone);
			if (!TextUtils.isEmpty(data.content)) {
				tv_remark.setText(data.content);
			} else {
				// An empty or null remark hides the row rather than showing blank text.
				tv_remark.setVisibility(View.GONE);
			}

			ll_place_order_info.setVisibility(View.VISIBLE);
			tv_order_fee.setText(Utils.fen2yuanpre(data.amount));
			tv_pay_method.setText(data.payment_desc);

			iv_paidui_navigation.setVisibility(View.GONE);
		} else { // 别人发的订单
			tv_paidui_order_info_title.setText("其它信息");
			tv_service_type.setText(data.service_type);
			ll_paidui_order_info_time.setVisibility(View.GONE);
			tv_paidui_address.setText(data.queue_address);
			if (!TextUtils.isEmpty(data.content)) {
				tv_remark.setText(data.content);
			} else {
				tv_remark.setVisibility(View.GONE);
			}

			ll_shipper_view.setVisibility(View.VISIBLE);
			ll_place_order_info.setVisibility(View.GONE);
			String order_start_time = data.queue_start_time;
			String order_end_time = data.queue_end_time;
			// Status 5 shows the queue duration as converted by DateUtils.minute2HourFormat.
			// Statuses 6 and 7 show the first 16 characters of the completion or cancellation
			// time. Any other status shows the queue date and a clock range on two lines.
			if (mIntOrderState == 5) {
				tv_paidui_time_title.setText("排队时长");
				tv_time.setText(DateUtils.minute2HourFormat(data.queue_duration));
			} else if (mIntOrderState == 6) { // 已完成
				tv_paidui_time_title.setText("订单完成时间");
				tv_time.setText(data.complete_time.substring(0, 16));
			} else if (mIntOrderState == 7) { // 已取消
				tv_paidui_time_title.setText("订单取消时间");
				tv_time.setText(data.cancel_time.substring(0, 16));
			} else {
				tv_paidui_time_title.setText("排队时间");
				// Characters 0 to 9 of the start time, a newline, characters 11 to 15 of the
				// start, a dash, then characters 11 to 15 of the end; both strings need at least
				// 16 characters.
				String time1 = order_start_time.substring(0, 10) + "\n"
						+ order_start_time.substring(11, 16) + "-"
						+ order_end_time.substring(11, 16);
				tv_time.setText(time1);
			}
			tv_shipfee.setText(Utils.fen2yuanpre(data.ship_fee));
			// The distance is turned into a string, formatted by Utils.distanceFormat and suffixed
			// with km.
			tv_distance.setText(Utils.distanceFormat(String
					.valueOf(data.distance)) + "km");
			// 订单基本信息
			if (mIntOrderState == 2) { // 不显示用户电话等信息
				ll_paidui_order_info_contactinfo.setVisibility(View.GONE);
			} else {
				ll_paidui_order_info_contactinfo.setVisibility(View.VISIBLE);
				tv_contact_name.setText(data.customer_name);
				tv_contact_phone.setText(data.customer_telephone);
			}

			// The list is cleared before refilling so it never holds more than two points, which
			// getOverlayOptions requires before it draws anything.
			if (mIntOrderState == 2 || mIntOrderState == 3) { // 展示目的地位置
				fl_map_info.setVisibility(View.VISIBLE);
				// +++++++++++++++++++处理地图数据
				mOrderLatLngList.clear();
				// 添加我方位置
				double longitude = TGApplication.getInstance().getLongitude();
				// Device coordinates come from the application singleton; LatLngBean takes
				// latitude first, matching the destination entry below.
				double latitude = TGApplication.getInstance().getLatitude();
				mOrderLatLngList.add(new LatLngBean(latitude, longitude));
				// 添加目的地位置
				mOrderLatLngList.add(new LatLngBean(data.queue_lat,
						data.queue_lng));
				// +++++++++地图
				initMapView();
				// initMapView must run first, since it creates mBaiduMap and the icons the overlay
				// uses.
				setPositionOnMap();
				// 跳转到导航页面
				iv_paidui_navigation.setVisibility(View.VISIBLE);

			} else {
				fl_map_info.setVisibility(View.GONE);
				iv_map_snapshot.setVisibility(View.GONE);

				iv_paidui_navigation.setVisibility(View.GONE);
			}
		}
		tv_contact_phone.setOnClickListener(new OnClickListener() { // 联系用户电话
					@Override
					public void onClick(View v) {
						// Requires the host activity to be MyBangBanOrderDetailActivity; if its
						// mDlgCall is null the click does nothing. The number shown comes from
						// mOrderDetail, not from the label text.
						TelephoneCallDialog dialog = ((MyBangBanOrderDetailActivity) getActivity()).mDlgCall;
						if (dialog != null) {
							dialog.show();
							dialog.setPhoneText(mOrderDetail.customer_telephone);
						}
					}
				});

		// 点击跳转到显示位置的页面
		fl_map_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the two-point list and orderkind 10 to the full map screen; in every
				// branch where the map is not built the frame is GONE, so this click cannot fire
				// there.
				Intent intent = new Intent(mContext,
						MyLookupMapActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelableArrayList("orderLatLng",
						mOrderLatLngList);
				mBundle.putInt("orderkind", 10);
				intent.putExtras(mBundle);
				mContext.startActivity(intent);
			}
		});

		iv_paidui_navigation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转导航界面
				Intent intent = new Intent(mContext, NavigationActivity.class);
				// Destination coordinates come straight from the order, independent of
				// mOrderLatLngList.
				intent.putExtra("END_LAT", mOrderDetail.queue_lat);
				intent.putExtra("END_LNG", mOrderDetail.queue_lng);
				// If the address contains a newline, the destination name is taken from after
				// the newline.
				if (mOrderDetail.queue_address.indexOf("\n") == -1) {
					intent.putExtra("END_NAME", mOrderDetail.queue_address);
				} else {
					// Adding 1 to indexOf skips the newline itself, so an address "A\nB" yields
					// the name "B".
					intent.putExtra(
							"END_NAME",
							mOrderDetail.queue_address.substring(
									mOrderDetail.queue_address.indexOf("\n") + 1,
									mOrderDetail.queue_address.length()));
				}
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * 初始化百度地图数据
	 */
	private void initMapView() {
		// Creates the two marker icons used by getOverlayOptions.
		bdMe = BitmapDescriptorFactory.fromResource(R.drawable.pin_wo);
		bdPaiDui = BitmapDescriptorFactory.fromResource(R.drawable.pin_paidui);
		mMapView.showScaleControl(false); // 设置缩放比例尺
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false);// 设无俯视角
		mUiSettings.setCompassEnabled(false); // 设置指南针不可用
		mUiSettings.setRotateGesturesEnabled(false);
		// With every gesture off, the map acts as a still picture; moving or zooming happens only
		// after the frame click opens MyLookupMapActivity.
		mUiSettings.setScrollGesturesEnabled(false); // 地图不能滑动
		mUiSettings.setZoomGesturesEnabled(false); // 地图不能缩放
		// 移除商标图片
		View child = mMapView.getChildAt(1);
		// Only the child at index 1 is touched, and only if it is an ImageView or ZoomControls;
		// INVISIBLE keeps its layout space.
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 在地图上展示位置
	 */
	private void setPositionOnMap() {
		// The overlay reads mOrderLatLngList whenever getOverlayOptions is called, so the list
		// must be filled before addToMap.
		mOverLayManager = new OverlayManager(mBaiduMap) {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				List<OverlayOptions> list = new ArrayList<OverlayOptions>();
				// Any count other than two yields no markers at all. The first point gets the
				// device icon and the second the queue icon, both at zIndex 10 and not draggable.
				if (mOrderLatLngList.size() == 2) {
					int i = 0;
					for (LatLngBean item : mOrderLatLngList) {
						LatLng point = new LatLng(item.getLat(), item.getLng());
						if (i == 0) {
							list.add(new MarkerOptions().position(point)
									.icon(bdMe).zIndex(10).draggable(false));
						} else {
							list.add(new MarkerOptions().position(point)
									.icon(bdPaiDui).zIndex(10).draggable(false));
						}
						i++;
					}
				}
				return list;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}
		};
		mOverLayManager.addToMap();// 将所有点标示添加到地图上
		// Fits the camera to both markers now, and again once the map reports it has loaded.
		mOverLayManager.zoomToSpan();// 根据所有点标示构建一个新的缩放视角
		mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				mOverLayManager.zoomToSpan();
				// Waits 2000 ms after the load before capturing; the wait is cancelled if the view
				// is destroyed first.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mBaiduMap.snapshotScope(null,
								new SnapshotReadyCallback() {
									@Override
									public void onSnapshotReady(Bitmap bitmap) {
										// A non-null bitmap replaces the live map, which is set
										// GONE; a null bitmap leaves the map showing.
										if (bitmap != null) {
											iv_map_snapshot
													.setImageBitmap(bitmap);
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
