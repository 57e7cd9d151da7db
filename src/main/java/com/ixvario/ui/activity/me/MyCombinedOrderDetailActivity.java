/*
 * Shows the detail page of a combined order that holds several child orders. On create it shows a
 * loading layer, starts a one-shot location request and requests a Wallet for the order into
 * mWallet. The location listener stores any successful fix in TGApplication, stops the client and
 * calls loadData. loadData posts the order id with those coordinates, works out the user's role
 * from the returned user ids, builds an OrderOperationDialog and hands the result to fillData,
 * which fills the views by role and status and may draw a map snapshot. initOrderStatus is
 * captured on the first load only and compared with the latest status on exit to pick the result
 * code.
 */
package com.ixvario.ui.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.adapter.ChildOrderAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.LatLngBean;
import com.ixvario.bean.OrderDetail;
import com.ixvario.bean.Wallet;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.mapapi.overlayutil.OverlayManager;
import com.ixvario.ui.activity.order.OrderTraceActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.ListViewNoScroll;
import com.ixvario.widget.OneButtonInfoDialog;
import com.ixvario.widget.OrderOperationDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * @ClassName: MyCombinedOrderDetailActivity 
 * @Description: 多品拼货订单详情页
 */
public class MyCombinedOrderDetailActivity extends BaseActivity {

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	
	@ViewInject(R.id.iv_loading_failed)
	private ImageView iv_loading_failed;
	
	@ViewInject(R.id.tv_loading_failed_info)
	private TextView tv_loading_failed_info;
	
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	
	@ViewInject(R.id.lv_child)
	private ListViewNoScroll lv_child;
	
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	
	@ViewInject(R.id.tv_time_desc)
	private TextView tv_time_desc;
	
	@ViewInject(R.id.tv_insurance)
	private TextView tv_insurance;
	
	@ViewInject(R.id.tv_order_fee_title)
	private TextView tv_order_fee_title;
	
	@ViewInject(R.id.tv_order_fee)
	private TextView tv_order_fee;
	
	@ViewInject(R.id.tv_sender_address)
	private TextView tv_sender_address;
	
	@ViewInject(R.id.tv_distance)
	private TextView tv_distance;
	
	@ViewInject(R.id.tv_shipfee_tip)
	private TextView tv_shipfee_tip;
	
	@ViewInject(R.id.tv_distance_wo_qu)
	private TextView tv_distance_wo_qu;// 订单流转时，送货员到取货点的路程
	
	@ViewInject(R.id.fl_map_info)
	private FrameLayout fl_map_info;// 显示当前和订单信息的mapview
	
	@ViewInject(R.id.ll_loading_layer)
	private LinearLayout ll_loading_layer;
	
	@ViewInject(R.id.ll_order_time)
	private LinearLayout ll_order_time;
	
	@ViewInject(R.id.v_time_divider)
	private View v_time_divider;
	
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private MapView mMapView;
	/**
	 * Marker icons created in initMapView, used by the overlay in setPositionOnMap and recycled in
	 * onDestroy, so they must exist before any fillData call reaches the map.
	 */
	private BitmapDescriptor bdMe, bdQu, bdSong;
	/**
	 * Holds the delayed snapshot task; onDestroy clears its queue so the task cannot touch a
	 * destroyed map.
	 */
	private Handler mSnapshotHandler = new Handler();
	
	@ViewInject(R.id.iv_map_snapshot)
	private ImageView iv_map_snapshot;
	
	private OrderDetail mOrderDetail;
	/**
	 * Set in loadData before each fillData call; if no rule there matches, it keeps its previous
	 * value, which starts at 0.
	 */
	public  int mOrderRoleType;// 交易角色区分 1：发货人； 2：收货人； 4：送货员； 8：托运人
	
	private OrderOperationDialog operationDialog; 
	
	private String orderId;
	
	private Context mContext;
	private ChildOrderAdapter mChildOrderAdapter;
	
	/**
	 * Overwritten only when loadWallet gets a non-null Wallet; a failed request leaves the last
	 * value in place.
	 */
	public Wallet mWallet;
	
	/* 订单地图 */
	private OverlayManager mOverLayManager;
	/**
	 * Order matters: index 0 is the device position, index 1 the pickup point, then one receiver
	 * point per child order; setPositionOnMap picks icons by this index.
	 */
	private ArrayList<LatLngBean> mLatLngList = new ArrayList<LatLngBean>();
	/**
	 * Backing list shared by the child adapter and its click listener; fillData clears and refills
	 * it on every load, so positions always match the list on screen.
	 */
	private ArrayList<OrderDetail> mChildOrderList =  new ArrayList<OrderDetail>();;
	
	public  int mOrderStatus;
	/**
	 * Written only when loadData runs with isFirstTimeLoad true, so refreshes never move the
	 * baseline.
	 */
	private int initOrderStatus = 0;// 记录订单初始状态
	
	private OneButtonInfoDialog mLoadErrorInfoDlg;
	
	public static final int REQ_REFRESH_CODE = 100;// 请求刷新订单详情页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combined_order_detail);
		ViewUtils.inject(this);
		mContext = this;
		
		orderId = getIntent().getStringExtra("id");
		
		// The order detail is not requested here: the first loadData call comes from the location
		// listener once the one-shot fix arrives.
		initView();
		initLocationService();
		loadWallet(orderId);
		// mMapView is assigned here, and the lifecycle methods below call it without a null check.
		initMapView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The client exists only if initLocationService ran; the listener is unregistered before
		// stopping so no late fix triggers loadData.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mListener);
			mLocationClient.stop();
		}
		mSnapshotHandler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
		bdMe.recycle();
		bdQu.recycle();
		bdSong.recycle();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (mOrderDetail != null) {
			// Result rule: initial stat 2 and current stat 3 gives RESULT_OK, an unchanged stat
			// gives RESULT_CANCELED, and no detail loaded gives RESULT_OK.
			if (initOrderStatus == mOrderDetail.stat) {
				setResult(RESULT_CANCELED);
			} else {
				setResult(RESULT_OK);
			}
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}
	
	@OnClick({R.id.iv_title_left, R.id.tv_title_right})
	public void OnClick(View view){
		switch (view.getId()) {
		case R.id.iv_title_left:
			//关闭当前界面
			if (mOrderDetail != null) {
				if (initOrderStatus == mOrderDetail.stat) {
					setResult(RESULT_CANCELED);
				} else {
					setResult(RESULT_OK);
				}
			} else {
				setResult(RESULT_OK);
			}
			finish();
			break;
			
		case R.id.tv_title_right:
			//订单跟踪
			if (mOrderDetail == null) return;
			Intent intent=new Intent(this, OrderTraceActivity.class);
			intent.putExtra("id", mOrderDetail.id);
			intent.putExtra("name", mOrderDetail.shipping_realname);
			// 送货员要显示全号码，方便联系
			if (mOrderRoleType != 4 && (mOrderDetail.stat == 7 || mOrderDetail.stat == 6) && (!TextUtils.isEmpty(mOrderDetail.shipping_mobile))) {
				// 对手机号做脱敏显示处理
				mOrderDetail.shipping_mobile = mOrderDetail.shipping_mobile.replace(mOrderDetail.shipping_mobile.substring(3, 7), "****");
			}
			// For roles other than 4 with stat 6 or 7, the masking above rewrites shipping_mobile
			// in mOrderDetail itself, e.g. 12345678901 becomes 123****8901; role 4 gets the full
			// number.
			intent.putExtra("phone", mOrderDetail.shipping_mobile);
			intent.putExtra("type", mOrderRoleType);
			intent.putExtra("stat", mOrderDetail.stat);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	private void initView() {
		try {
			// Any failure while setting the title views is only logged; the loading layer shown
			// here stays until a load succeeds.
			tv_title_center.setText("订单详情");
			tv_title_center.setVisibility(View.VISIBLE);
			tv_title_right.setText("订单跟踪");
			tv_title_right.setVisibility(View.VISIBLE);
			
			// 显示加载界面
			ll_loading_layer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * @Title: initMapView 
	 * @Description: 初始化地图视图，禁用地图手势
	 * @return void
	 */
	private void initMapView() {
		
		// Configures a static map: no scale bar, zoom buttons, compass, tilt, rotation, panning or
		// zooming, since the page later shows only a snapshot of it.
		mMapView = (MapView) findViewById(R.id.bmapView);
		
		// 构建Marker图标
		bdMe = BitmapDescriptorFactory
				.fromResource(R.drawable.pin_wo);
		bdQu = BitmapDescriptorFactory
				.fromResource(R.drawable.pin_qu);
		bdSong = BitmapDescriptorFactory
				.fromResource(R.drawable.pin_pai);
		
		// 取消比例尺
		mMapView.showScaleControl(false);
		// 取消缩放 + -button
		mMapView.showZoomControls(false);
		// 获取地图控制器
		mBaiduMap = mMapView.getMap();
		
		// 控制地图的手势
		mUiSettings = mBaiduMap.getUiSettings();
		// 禁用地图的俯角
		mUiSettings.setOverlookingGesturesEnabled(false);
		// 不显示指南针
		mUiSettings.setCompassEnabled(false);
		// 禁用地图的旋转手势
		mUiSettings.setRotateGesturesEnabled(false);
		// 禁用地图的平移手势
		mUiSettings.setScrollGesturesEnabled(false);
		// 禁用地图的缩放手势
		mUiSettings.setZoomGesturesEnabled(false);
		
		// 隐藏MapView的第1个子控件
		View child = mMapView.getChildAt(1);
		// The type check keeps the code from hiding some other kind of view that sits at child
		// index 1.
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
	}
	
	/** 
	* @Title: setPositionOnMap 
	* @Description: 覆盖物 打点
	* @return void
	*/
	private void setPositionOnMap() {
		
		// Builds one non-draggable marker per entry of mLatLngList at z-index 10.
		mOverLayManager = new OverlayManager(mBaiduMap) {
			
			@Override
			public List<OverlayOptions> getOverlayOptions() {
				List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

				int index = 0;
				for (LatLngBean mLatLng : mLatLngList) {
					LatLng mll = new LatLng(mLatLng.getLat(), mLatLng.getLng());
					// Icon by position: with 3 child orders the list has 5 points, giving one
					// bdMe, one bdQu and three bdSong markers.
					if (index == 0) {
						overlays.add(new MarkerOptions().position(mll)
								.icon(bdMe).zIndex(10).draggable(false));
					} else if (index == 1) {
						overlays.add(new MarkerOptions().position(mll)
								.icon(bdQu).zIndex(10).draggable(false));
					} else {
						overlays.add(new MarkerOptions().position(mll)
								.icon(bdSong).zIndex(10).draggable(false));
					}
					index++;
				}
				return overlays;
			}
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false leaves marker and polyline clicks unhandled here.
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
					return false;
			}
			
		};
		// zoomToSpan fits the camera to all markers now and again in onMapLoaded, so the fit is
		// reapplied once the map has finished loading.
		mOverLayManager.addToMap();
		mOverLayManager.zoomToSpan();
		
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				mOverLayManager.zoomToSpan();
			}
		});

		// 解决要截取的区域显示不完全的问题
		// 延迟截图，等覆盖物绘制完成
		Handler handle = mSnapshotHandler;
		// After 2000 ms the map is captured; only a non-null bitmap replaces the live MapView with
		// iv_map_snapshot, otherwise the live map stays visible.
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 截屏
				// 通过Callback接口拿到我们想要的bitmap
				mBaiduMap.snapshotScope(null,
						new BaiduMap.SnapshotReadyCallback() {
							@Override
							public void onSnapshotReady(Bitmap snapshot) {
								if (snapshot != null) {
									iv_map_snapshot.setImageBitmap(snapshot);
									iv_map_snapshot.setVisibility(View.VISIBLE);
									mMapView.setVisibility(View.GONE);
								}
							}
				});
			}
		}, 2000);
	}
	
	/**
	 * Stores the detail and fills the views; the time row depends on role and stat, and the map
	 * block is used only for role 4 with stat below 5.
	 */
	private void fillData(OrderDetail orderDetail) {
		mOrderDetail = orderDetail;
		
		mOrderStatus = mOrderDetail.stat;
		// Only stats 2, 3 and 4 show a time value; any other stat hides the time row and its
		// divider.
		if (mOrderRoleType == 4) {
			if (mOrderStatus == 2) {
				// When booking_time equals this literal the row shows the estimate from
				// estimate_time, otherwise the booking time.
				if ("0000-00-00 00:00:00".equals(mOrderDetail.booking_time)) {
					tv_time_desc.setText("预估配送时间");
					tv_time.setText(DateUtils.timeDiff(mOrderDetail.estimate_time));
				} else {
					tv_time_desc.setText("预约时间");
					tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.booking_time));
				}
				
			} else if (mOrderStatus == 3) {
				// Both branches set the same label; an elapsed pick_timeout shows fixed text
				// instead of a remaining time.
				if (DateUtils.isTimeOut(mOrderDetail.pick_timeout)) {
					tv_time_desc.setText("剩余取件时间");
					tv_time.setText("己超时");
				} else {
					tv_time_desc.setText("剩余取件时间");
					tv_time.setText(DateUtils.timeDiff(mOrderDetail.pick_timeout));
				}
				
			} else if (mOrderStatus == 4) {
				if (DateUtils.isTimeOut(mOrderDetail.send_timeout)) {
					tv_time_desc.setText("剩余派件时间");
					tv_time.setText("己超时");
				} else {
					tv_time_desc.setText("剩余派件时间");
					tv_time.setText(DateUtils.timeDiff(mOrderDetail.send_timeout));
				}
				
			} else {
				ll_order_time.setVisibility(View.GONE);
				v_time_divider.setVisibility(View.GONE);
			}
		} else {
			// Roles other than 4 at stat 2 see the waiting time from shipping_wait_time rather
			// than a deadline.
			if (mOrderStatus == 2) {
				tv_time_desc.setText("等待应答时长");
				tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.shipping_wait_time));
			} else if (mOrderStatus == 3) {
				if (DateUtils.isTimeOut(mOrderDetail.pick_timeout)) {
					tv_time_desc.setText("剩余取件时间");
					tv_time.setText("己超时");
				} else {
					tv_time_desc.setText("剩余取件时间");
					tv_time.setText(DateUtils.timeDiff(mOrderDetail.pick_timeout));
				}
				
			} else if (mOrderStatus == 4) {
				if (DateUtils.isTimeOut(mOrderDetail.send_timeout)) {
					tv_time_desc.setText("剩余收件时间");
					tv_time.setText("己超时");
				} else {
					tv_time_desc.setText("剩余收件时间");
					tv_time.setText(DateUtils.timeDiff(mOrderDetail.send_timeout));
				}
			} else {
				ll_order_time.setVisibility(View.GONE);
				v_time_divider.setVisibility(View.GONE);
			}
		}
		
		// 保价
		tv_insurance.setText(Utils.fen2yuanpre(mOrderDetail.insure_value));
		
		// 订单费用
		if (mOrderRoleType == 4) {
			// Role 4 sees ship_fee with the tip row; every other role sees amount with the tip
			// hidden.
			tv_order_fee_title.setText("揽货费用");
			tv_order_fee.setText(Utils.fen2yuanpre(mOrderDetail.ship_fee));
			tv_shipfee_tip.setVisibility(View.VISIBLE);
		} else {
			tv_order_fee_title.setText("订单费用");
			tv_order_fee.setText(Utils.fen2yuanpre(mOrderDetail.amount));
			tv_shipfee_tip.setVisibility(View.GONE);
		}
		
		// 取货点地址
		tv_sender_address.setText(mOrderDetail.sender_address);
		// 取货点距离
		tv_distance.setText("距您 " + Utils.distanceFormat(String.valueOf(mOrderDetail.my_distance)) + "km");
		
		// 加载子单列表
		mChildOrderList.clear();
		// Copies the child array into the shared list and builds a new adapter on each fill.
		for (int i = 0; i < mOrderDetail.child.length; i++) {
			mChildOrderList.add(mOrderDetail.child[i]);
		}
		mChildOrderAdapter = new ChildOrderAdapter(mContext, mChildOrderList, 0);
		lv_child.setAdapter(mChildOrderAdapter);
		
		lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到子单详情页
				Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
				// Child pages start for result with REQ_REFRESH_CODE, so returning from one
				// reloads this page; parent insurance and amount travel with the child id.
				intent.putExtra("id",  mChildOrderList.get(position).id);
				// 传递父单 保价和订单费用 供子单是否已经保价参考
				intent.putExtra("parentInsurance", mOrderDetail.insure_value);
				intent.putExtra("parentAmount", mOrderDetail.amount);
				((Activity) mContext).startActivityForResult(intent, REQ_REFRESH_CODE);
			}
		});
		
		//设置订单位置信息
		mLatLngList.clear();
		// Device coordinates come from the app-wide store, updated by the location listener only
		// when a fix succeeds.
		double myLat = TGApplication.getInstance().getLatitude();
		double myLng = TGApplication.getInstance().getLongitude();
		mLatLngList.add(new LatLngBean(myLat, myLng));
		double quLat = mOrderDetail.sender_lat;
		double quLng = mOrderDetail.sender_lng;
		mLatLngList.add(new LatLngBean(quLat, quLng));
		for (OrderDetail mOrderDetail : mChildOrderList) {
			double qLat = mOrderDetail.receiver_lat;
			double qLng = mOrderDetail.receiver_lng;
			mLatLngList.add(new LatLngBean(qLat, qLng));
		}
		
		// The map block needs role 4 and stat below 5, e.g. stat 4 shows the map and stat 5 hides
		// it.
		mOrderStatus = Integer.valueOf(mOrderDetail.stat);
		//送货员身份且订单状态小于5时显示地图，否则隐藏
		if (mOrderRoleType == 4 
				&& mOrderStatus < 5) {
			
			setPositionOnMap();
			fl_map_info.setVisibility(View.VISIBLE);
			
			//查看地图大图
			fl_map_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyLookupMapActivity.class);
					Bundle mBundle = new Bundle();
					// The point list goes to the large-map page as a parcelable array list in the
					// same order used for the markers.
					mBundle.putParcelableArrayList("orderLatLng", mLatLngList);
					intent.putExtras(mBundle);
					mContext.startActivity(intent);
				}
			});
			tv_distance_wo_qu.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.my_distance)) + "km");
		} else {
			fl_map_info.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requests the order detail; isFirstTimeLoad is true only from the location listener, and
	 * false from refreshes and child-page returns.
	 */
	private void loadData(String id, final boolean isFirstTimeLoad) {
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			
			paramMap.put("id", id);
			paramMap.put("lat", TGApplication.getInstance().getLatitude());
			paramMap.put("lng", TGApplication.getInstance().getLongitude());
			
			// The loading dialog is cancelled on every callback path and in the catch block.
			ToastUtils.showLoadingDialog(mContext);
			//发送请求
			RequestApi.postCommon(this, Constant.URL.GOODS_ORDER_INFO, paramMap, 
				new SimpleResultListener<OrderDetail>() {

					@Override
					public void onSuccess(OrderDetail t) {
						ToastUtils.cancelLoadingDialog();
						if (t != null) {
							
							// 隐藏加载界面
							ll_loading_layer.setVisibility(View.GONE);
							
							mOrderDetail = t;
							
							// 初始化时，保存初始订单状态
							if (isFirstTimeLoad) {
								initOrderStatus = mOrderDetail.stat;
							}
							
							// 确定交易时用户角色
							String currentUserId = PreferencesUtils.getString(MyCombinedOrderDetailActivity.this, "goods_uid");
							LogUtils.e("CurrentUserID=" + currentUserId);
							// First match wins: a user who is both sender and courier becomes role
							// 1, and role 8 needs creator and not sender.
							if (currentUserId.equals(t.sender_uid)) {
								mOrderRoleType = 1;
							} else if (currentUserId.equals(t.receiver_uid)) {
								mOrderRoleType = 2;
							} else if (currentUserId.equals(t.shipping_uid)) {
								mOrderRoleType = 4;
							} else if (currentUserId.equals(t.creator_uid) && !currentUserId.equals(t.sender_uid)) {
								mOrderRoleType = 8;
							} else {
								// 获取用户身份标识
								String userTypeStr = PreferencesUtils.getString(MyCombinedOrderDetailActivity.this, Constant.PrefrencesPt.USER_TYPE, "0");
								if ((userTypeStr == null || !"null".equals(userTypeStr))
										&& calBitValInPos(Integer.parseInt(userTypeStr), 1) == 1) {//送货员(身份)入口
									// 尚未应答的订单，点开时默认为送货员
									mOrderRoleType = 4;
								}
							}
							
							System.out.println("mOrderRoleType ---->>> " + mOrderRoleType);
							
							// 创建订单操作对话框
							operationDialog = new OrderOperationDialog(MyCombinedOrderDetailActivity.this, 
									t, true);
							// 设置接口，处理自己更新自己详情页用
							operationDialog.setOrderDetailIntf(new OrderOperationDialog.OrderDetailIntf() {

								@Override
								public void onRefresh() {
									// 从服务端获取刷新服务详情
									loadData(orderId, false);
									// 读取订单托运费用
									loadWallet(orderId);
								}
							});
							
							fillData(t);
							
						} else {
							// A null body keeps the loading layer visible and shows a toast.
							ll_loading_layer.setVisibility(View.VISIBLE);
							ToastUtils.showTextToast(mContext, "获取订单信息失败");
						}
					}

					@Override
					public void onFailure(String msg) {
						ToastUtils.cancelLoadingDialog();
						ll_loading_layer.setVisibility(View.VISIBLE);
						ToastUtils.showTextToast(mContext, msg);
					}

					@Override
					public void onException(String exp) {
						ToastUtils.cancelLoadingDialog();
						ll_loading_layer.setVisibility(View.VISIBLE);
						ToastUtils.showTextToast(mContext, exp);
					}
	
					@Override
					public void onSuccess(int code, String msg) {
						ToastUtils.cancelLoadingDialog();
						ll_loading_layer.setVisibility(View.VISIBLE);
						
						// 错误码为33时弹窗提示，确认后关闭页面
						if (code == 33) {
							if (mLoadErrorInfoDlg == null) {
								mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
							}
							mLoadErrorInfoDlg.init(msg);
							mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
								@Override
								public void dialog(Bundle b) {
									finish();// 关闭当前界面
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
				}, new OrderDetail());
			
		} catch (Exception e) {
			// A synchronous failure while building or sending the request restores the loading
			// layer and shows the generic server error text.
			ToastUtils.cancelLoadingDialog();
			ll_loading_layer.setVisibility(View.VISIBLE);
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for this request code whatever resultCode the child page returned.
		if (REQ_REFRESH_CODE == requestCode) {
			// 刷新当前订单详情页
			loadData(orderId, false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * @param id 订单id
	 * @Description: 读取订单托运费用
	 */
	private void loadWallet(String id) {
		// Fire-and-forget request: failures and exceptions are ignored, and only a non-empty msg
		// in the code-and-message callback is shown.
		try {

			Map<String, Object> paramMap = new HashMap<String, Object>();

			paramMap.put("orderid", id);
			// 发送请求
			RequestApi.postCommon(this, Constant.URL.GOODS_SHIPPER_AMOUNT, paramMap,
					new SimpleResultListener<Wallet>() {

						@Override
						public void onSuccess(Wallet t) {
							if (t != null) {
								mWallet = t;
							}
						}

						@Override
						public void onException(String exp) {
							
						}

						@Override
						public void onFailure(String msg) {
							
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg))
								ToastUtils.showTextToast(mContext, msg);
						}
					}, new Wallet());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: initLocationService
	 * @Description: 重用百度定位sdk服务
	 * @return void
	 */
	private void initLocationService() {
		// Creates, configures and starts the client only once; the listener stops it after the
		// first callback.
		if (mLocationClient == null) {
			// 定位初始化
			mLocationClient = new LocationClient(this);
			
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener);// 注册定位监听接口
			mLocationClient.setLocOption(mLocationClientOption);// 加载百度地图客户端定位参数
			mLocationClient.start();
		}
	}

	/* 百度定位服务对象 */
	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;
		
	// 创建一个百度定位监听接口，重用
	private BDLocationListener mListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("-----location-->" + location.getLocType());
			// 判断是否定位成功
			if (Utils.isLocated(location)) {
				TGApplication.getInstance().setLatitude(location.getLatitude());
				TGApplication.getInstance().setLongitude(location.getLongitude());
			}
			// A failed fix still loads, with the last known coordinates: none comes after it.
			// 加载定位后，关闭定位监听
			mLocationClient.stop();
			// 重新加载所有数据
			loadData(orderId, true);
		}
	};
	
	/**
	 * @Title: getDefaultLocationClientOption
	 * @Description: 百度地图定位sdk客户端定位参数
	 * @return LocationClientOption
	 */
	public LocationClientOption getDefaultLocationClientOption() {

		// Built lazily and cached in the field, so repeated calls return the same option object; a
		// scan span of 0 asks for a single fix.
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();

			mLocationClientOption
					.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位
			mLocationClientOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			mLocationClientOption.setScanSpan(0);// 只定位一次
			mLocationClientOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			mLocationClientOption.setIsNeedLocationDescribe(true);// 返回的定位结果包含地址描述信息
			mLocationClientOption.setNeedDeviceDirect(false);// 不需要手机机头方向
			mLocationClientOption.setLocationNotify(false);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
			mLocationClientOption.setIgnoreKillProcess(true);// 设置定位SDK在后台的时候是否关闭自动结束
			mLocationClientOption.setIsNeedLocationDescribe(true);// 设置是否需要地址描述信息，默认无
			mLocationClientOption.setIsNeedLocationPoiList(true);// 设置是否需要POI结果
			mLocationClientOption.SetIgnoreCacheException(false);// 不忽略缓存异常
			mLocationClientOption.setOpenGps(true);// 设置开启GPS
			mLocationClientOption.setProdName("shaohuo");// 设置产品名称
		}
		return mLocationClientOption;
	}
	
	/**
	 * 取整数指定位的值
	 * 
	 * @param srcVal
	 *            源整数值
	 * @param idx
	 *            位的位置
	 * @return 该位为1时返回1，否则返回0
	 */
	private static int calBitValInPos(int srcVal, int idx) {
		// Masks bit idx and maps any set bit to 1: srcVal 6 with idx 1 gives 6 & 2 = 2, so 1;
		// srcVal 5 gives 5 & 2 = 0, so 0.
		int ret = srcVal & (1 << idx);
		return ret == 0 ? ret : 1;
	}

}
