/*
 * Shows the details of one order. onCreate wires the views and starts a one-shot location request,
 * and the first location result calls load(true). load posts the order id with the current
 * coordinates and, on success, picks the viewer's role from the returned uids, then fillBaseInfo,
 * buildOrderDetail and loadWallet fill the screen. The role type and the status (stat) decide most
 * visibility, labels, time readouts and button states, and kinds 2, 7 and 9 get their own fee,
 * address and goods layouts. Two maps share mBaiduMap, mOverLayManager and mOrderLatLngList: one
 * marks the order's points for role 4 below status 5, the other marks the shipper for other roles
 * at status 4 or 5, and each is swapped for a snapshot image 2 s after loading.
 */
package com.ixvario.ui.activity.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.ixvario.adapter.ImageNetAdapter;
import com.ixvario.adapter.OrderDetailGoodsInfoAdapter;
import com.ixvario.adapter.OrderDetailOtherInfoAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.LatLngBean;
import com.ixvario.bean.OrderConstant;
import com.ixvario.bean.OrderDetail;
import com.ixvario.bean.OrderDetailGoodsInfo;
import com.ixvario.bean.OrderOtherInfoBean;
import com.ixvario.bean.Wallet;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.mapapi.overlayutil.OverlayManager;
import com.ixvario.ui.activity.order.NavigationActivity;
import com.ixvario.ui.activity.order.OrderTraceActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.DensityUtil;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.utils.ZTDeviceInfo;
import com.ixvario.view.ExtendGridView;
import com.ixvario.view.ListViewNoScroll;
import com.ixvario.widget.OneButtonInfoDialog;
import com.ixvario.widget.OrderOperationDialog;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 订单详情
 */
public class MyOrderDetailActivity extends BaseActivity {

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.tv_order_number)
	private TextView tv_order_number;
	@ViewInject(R.id.tv_order_status)
	private TextView tv_order_status;

	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_time_desc)
	private TextView tv_time_desc;

	@ViewInject(R.id.tv_order_fee)
	private TextView tv_order_fee;

	@ViewInject(R.id.tv_order_fee_title)
	private TextView tv_order_fee_title;

	@ViewInject(R.id.tv_order_item_name)
	private TextView tv_order_item_name;
	@ViewInject(R.id.tv_order_item_weight)
	private TextView tv_order_item_weight;

	@ViewInject(R.id.tv_order_sender_address)
	private TextView tv_order_sender_address;
	@ViewInject(R.id.tv_order_sender_address_title)
	private TextView tv_order_sender_address_title;
	@ViewInject(R.id.tv_order_receiver_address)
	private TextView tv_order_receiver_address;
	@ViewInject(R.id.tv_order_receiver_address_title)
	private TextView tv_order_receiver_address_title;

	@ViewInject(R.id.tv_sender_name_title)
	private TextView tv_sender_name_title;
	@ViewInject(R.id.tv_sender_name)
	private TextView tv_sender_name;
	@ViewInject(R.id.tv_receiver_name_title)
	private TextView tv_receiver_name_title;
	@ViewInject(R.id.tv_receiver_name)
	private TextView tv_receiver_name;

	@ViewInject(R.id.btn_sender_phone)
	private Button btn_sender_phone;
	@ViewInject(R.id.btn_receiver_phone)
	private Button btn_receiver_phone;

	@ViewInject(R.id.btn_sender_navigation)
	private Button btn_sender_navigation;
	@ViewInject(R.id.btn_receiver_navigation)
	private Button btn_receiver_navigation;

	@ViewInject(R.id.tv_shipper_phone)
	private TextView tv_shippper_phone;

	@ViewInject(R.id.tv_insurance)
	private TextView tv_insurance;

	@ViewInject(R.id.tv_remark_title)
	private TextView tv_remark_title;
	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;

	@ViewInject(R.id.tv_buyorder_address)
	private TextView tv_buyorder_address;

	@ViewInject(R.id.tv_buyorder_address_title)
	private TextView tv_buyorder_address_title;

	@ViewInject(R.id.iv_loading_failed)
	private ImageView iv_loading_failed;

	@ViewInject(R.id.tv_loading_failed_info)
	private TextView tv_loading_failed_info;

	@ViewInject(R.id.tv_reload)
	private TextView tv_reload;

	@ViewInject(R.id.mapview_shipper_position)
	private MapView mapview_shipper_position;

	@ViewInject(R.id.ll_order_number)
	private LinearLayout ll_order_number;
	@ViewInject(R.id.ll_loading_layer)
	private LinearLayout ll_loading_layer;//订单详细信息正在加载中图层

	@ViewInject(R.id.ll_order_time)
	private LinearLayout ll_order_time;

	@ViewInject(R.id.ll_order_fee)
	private LinearLayout ll_order_fee;

	@ViewInject(R.id.ll_order_receiver_contact_info)
	private LinearLayout ll_order_receiver_contact_info;

	@ViewInject(R.id.ll_order_sender_contact_info)
	private LinearLayout ll_order_sender_contact_info;

	@ViewInject(R.id.ll_order_sender_info)
	private LinearLayout ll_order_sender_info;

	@ViewInject(R.id.ll_buy_order_sender_info)
	private LinearLayout ll_buy_order_sender_info;

	@ViewInject(R.id.ll_order_contact_info)
	private LinearLayout ll_order_contact_info;

	@ViewInject(R.id.ll_insurance)
	private LinearLayout ll_insurance;

	@ViewInject(R.id.v_fee_insuarance_divider)
	private View v_fee_insurance_divider;

	@ViewInject(R.id.ll_remark)
	private LinearLayout ll_remark;

	@ViewInject(R.id.iv_buyorder_icon_mai)
	private ImageView iv_buyorder_icon_mai;

	@ViewInject(R.id.tv_buyorder_distance_wo_mai)
	private TextView tv_buyorder_distance_wo_mai;

	@ViewInject(R.id.tv_buyorder_distance_mai_song)
	private TextView tv_buyorder_distance_mai_song;

	@ViewInject(R.id.tv_buyorder_distance_wo_song)
	private TextView tv_buyorder_distance_wo_song;

	@ViewInject(R.id.iv_map_snapshot)
	private ImageView iv_map_snapshot;

	@ViewInject(R.id.ll_buyorder_navigation)
	private LinearLayout ll_buyorder_navigation;
	@ViewInject(R.id.btn_buyorder_navigation)
	private TextView btn_buyorder_navigation;

	@ViewInject(R.id.tv_distance_wo_qu)
	private TextView tv_distance_wo_qu;
	@ViewInject(R.id.tv_distance_qu_pai)
	private TextView tv_distance_qu_pai;

	@ViewInject(R.id.ll_distance_mark)
	private LinearLayout ll_distance_mark;

	@ViewInject(R.id.ll_buyorder_distance_mark)
	private LinearLayout ll_buyorder_distance_mark;

	@ViewInject(R.id.v_buyaddress_divider)
	private View v_buyaddress_diviver;

	@ViewInject(R.id.v_time_divider)
	private View v_time_divider;

	@ViewInject(R.id.play_voice_view)
	private PlayVoiceView play_voice_view;//语音播放控件


	@ViewInject(R.id.lv_other_info)
	private ListViewNoScroll lv_other_info;

	@ViewInject(R.id.ll_order_pictures)
	private LinearLayout ll_order_pictures;

	@ViewInject(R.id.gv_order_pictures)
	private ExtendGridView gv_order_pictures;

	@ViewInject(R.id.iv_map_shipper_snapshot)
	private ImageView iv_map_shipper_snapshot;

	@ViewInject(R.id.ll_shipper_position)
	private LinearLayout ll_shipper_position;

	@ViewInject(R.id.tv_order_no_response_remind)
	private TextView tv_order_no_response_remind;

	@ViewInject(R.id.ll_no_response_remind)
	private LinearLayout ll_no_response_remind;


	@ViewInject(R.id.ll_buy_mall_order_goodsinfo)
	private LinearLayout ll_buy_mall_order_goodsinfo;//商城订单模块
	@ViewInject(R.id.lv_goods_list)
	private ListView lv_goods_list;//商品列表信息

	@ViewInject(R.id.tv_goods_total_price)
	private TextView tv_goods_total_price;

	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;

	@ViewInject(R.id.fl_map_info)
	private FrameLayout fl_map_info;


	/**
	 * Main order map, looked up in initMapView by R.id.bmapView rather than injected, so it stays
	 * null until that method runs. onPause, onResume and onDestroy test it for null, and onDestroy
	 * recycles the five main marker bitmaps only when it is set.
	 */
	private MapView mMapView;
	private Context mContext;
	/**
	 * Null until the first successful load and replaced on each reload. The click listeners built
	 * in fillBaseInfo read this field when they fire, not when they are created, so after a
	 * refresh they use the newer detail.
	 */
	private OrderDetail mOrderDetail;
	private OrderOperationDialog operationDialog;
	private UiSettings mUiSettings;
	private OverlayManager mOverLayManager;
	/**
	 * Shared list of points. For the main map it holds the viewer, the optional sender or shop
	 * point, then the receiver. For the shipper map it holds the optional sender, the shipper,
	 * then the receiver. Each fill clears it first, and the map-screen intents take the list as it
	 * stands at click time.
	 */
	private ArrayList<LatLngBean> mOrderLatLngList;
	private OrderDetailOtherInfoAdapter mOrderOtherInfoAdpater;//其他信息的列表结构

	//配送其他信息
	private ArrayList<OrderOtherInfoBean> mOrderOtherInfoList;

	/**
	 * Points at whichever MapView was set up last: initMapView and initShipperPositionMapView both
	 * reassign it. The overlay managers and the delayed snapshot callbacks use its value when they
	 * run.
	 */
	private BaiduMap mBaiduMap;
	private BitmapDescriptor bdMe;
	private BitmapDescriptor bdQu;
	private BitmapDescriptor bdPai;
	private BitmapDescriptor bdMai;
	private BitmapDescriptor bdSong;
	private BitmapDescriptor bdShipper;
	/**
	 * Carries the 2 s delayed snapshot tasks for both maps. onDestroy removes all of its pending
	 * callbacks, so no snapshot runs against a destroyed map.
	 */
	private Handler mSnapshotHandler = new Handler();
	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;

	public final static int REQ_REFRESH_CODE = 100;

	/**
	 * Address text waiting to be copied. A long press on either address view sets it, and the copy
	 * button in the copy-address dialog reads it.
	 */
	private String strCopyText = "";


	private String type;
	private String mOrderId;

	/**
	 * Created at the end of initView. The phone buttons show it and then set its number.
	 * onRequestPermissionsResult reads that number back to place the call.
	 */
	public TelephoneCallDialog mDlgCall;
	private Dialog mDlgCopyAddress; //复制地址对话框
	public TextView tv_call_phonenum;//拨打电话提示框中的电话号码
	private TextView tv_call_cancel;//拨打电话提示框中的取消按钮
	private TextView tv_call_copy;

	private TextView tv_copy_address;//复制地址提示框中的复制按钮
	private TextView tv_copy_cancel;//复制地址提示框中的取消按钮


	public Wallet mWallet;
	/**
	 * Viewer role picked in load: 1 when the uid matches sender_uid, 2 for receiver_uid, 4 for
	 * shipping_uid or when bit 1 of the stored user type is set, and 8 for a creator who is not
	 * the sender. It is 0 before the first load.
	 */
	public int mOrderRoleType;
	/**
	 * Copied from stat at the start of fillBaseInfo. It selects the status text, the time readout,
	 * which rows appear and whether buttons are enabled.
	 */
	public int mOrderStatus;
	public int parentInsurance = 0;
	public int parentAmount = 0;

	/**
	 * Status seen on the first load only, because reloads pass false. On exit, a status that still
	 * equals it gives RESULT_CANCELED, and any change gives RESULT_OK.
	 */
	private int initOrderStuats = 0;


	/**
	 * Created lazily the first time the server answers with code 33, then reused with a new
	 * message on later ones.
	 */
	private OneButtonInfoDialog mLoadErrorInfoDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be injected before initView uses them. The location service starts last
		// because its callback triggers the load that fills those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);
		mContext = this;
		initView();
		initLocationService();
	}

	@OnClick({R.id.iv_title_left, R.id.tv_title_right, R.id.ll_order_number,R.id.ll_order_fee, R.id.tv_reload})
	public void OnClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				// With no detail loaded yet, the result is RESULT_OK. Otherwise RESULT_CANCELED is
				// returned only when stat still equals the first loaded status. For example, a
				// first load at 3 and a later reload at 4 returns RESULT_OK.
				if (mOrderDetail!=null){
					if(mOrderDetail.stat == initOrderStuats) {
						setResult(RESULT_CANCELED);
					}else{
						setResult(RESULT_OK);
					}
				} else {
					setResult(RESULT_OK);
				}
				finish();
				break;
			case R.id.ll_order_fee:
				// The fee breakdown screen opens only for roles other than 4 and only when amount
				// is nonzero. It receives the order id, sendway_id, distance and amount.
				if (mOrderRoleType!= 4){
					if(mOrderDetail.amount != 0){
						Intent intent = new Intent();
						intent.setClass(mContext, MyOrderFeeDetailActivity.class);
						intent.putExtra("orderid",mOrderDetail.id);
						intent.putExtra("sendway_id",mOrderDetail.sendway_id);
						intent.putExtra("distance",mOrderDetail.distance);
						intent.putExtra("amount",mOrderDetail.amount);

						startActivity(intent);

					}
				}

				break;
			case R.id.tv_title_right:
				// The trace screen opens only after a detail has loaded. It receives the id, the
				// shipper's name and phone, the role type and the status.
				if (mOrderDetail != null) {
					Intent intent = new Intent(MyOrderDetailActivity.this, OrderTraceActivity.class);
					intent.putExtra("id", mOrderDetail.id);
					intent.putExtra("name", mOrderDetail.shipping_realname);
					if(mOrderRoleType != 4) {
						// For non-role-4 viewers at status 6 or 7, the shipper phone is masked.
						// Characters 3 to 6 become four asterisks, so an 11-digit number keeps its
						// first three and last four digits. The number needs at least seven
						// characters, or substring throws. String.replace swaps every occurrence
						// of those four characters, not only the middle ones.
						if (mOrderDetail.stat == 7 || mOrderDetail.stat == 6) {
							if (!TextUtils.isEmpty(mOrderDetail.shipping_mobile)) {
								String phone = mOrderDetail.shipping_mobile;
								// The masked number is written back into mOrderDetail, so it stays
								// masked in this detail until the next load replaces it.
								mOrderDetail.shipping_mobile = phone.replace(phone.substring(3, 7), "****");
							}
						}
					}
					intent.putExtra("phone", mOrderDetail.shipping_mobile);
					intent.putExtra("type",mOrderRoleType);
					intent.putExtra("stat",mOrderDetail.stat);

					startActivity(intent);
				}
				break;
		}
	}


	@Override
	public void onBackPressed() {

		// Same result rule as the title-bar back button. The two must stay in step so both ways
		// out report a status change the same way.
		if (mOrderDetail!=null){
			if(mOrderDetail.stat == initOrderStuats) {
				setResult(RESULT_CANCELED);
			}else{
				setResult(RESULT_OK);
			}
		} else {
			setResult(RESULT_OK);
		}
		finish();

	}

	/**
	 * 初始化百度地图的相关信息
	 */
	private void initMapView() {
		// Loads the five marker icons for the viewer, pick-up, delivery, purchase and drop-off
		// pins. All gestures are then disabled, so the map stays static until the snapshot
		// replaces it.
		mMapView = (MapView) findViewById(R.id.bmapView);
		bdMe = BitmapDescriptorFactory.fromResource(R.drawable.pin_wo);
		bdQu = BitmapDescriptorFactory.fromResource(R.drawable.pin_qu);
		bdPai = BitmapDescriptorFactory.fromResource(R.drawable.pin_pai);
		bdMai = BitmapDescriptorFactory.fromResource(R.drawable.pin_mai);
		bdSong = BitmapDescriptorFactory.fromResource(R.drawable.pin_song);

		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 隐藏俯视、罗盘和指南针
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setZoomGesturesEnabled(false);

		// 隐藏地图的第二个子控件（图标或缩放控件）
		View child = mMapView.getChildAt(1);
		// Only an ImageView or ZoomControls at child index 1 is hidden; a child of any other type
		// there stays visible.
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化配送员位置的相关信息
	 */
	private void initShipperPositionMapView() {
		// Hides the old snapshot image first, so a reload starts from the live map again.
		// mBaiduMap and mUiSettings are reassigned to the shipper map, so any later overlay work
		// goes there.
		bdShipper = BitmapDescriptorFactory.fromResource(R.drawable.pin_shipper_position);
		iv_map_shipper_snapshot.setVisibility(View.GONE);
		mapview_shipper_position.showScaleControl(false);
		mapview_shipper_position.showZoomControls(false);
		mBaiduMap = mapview_shipper_position.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 隐藏俯视、旋转和指南针
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setZoomGesturesEnabled(false);

		// 隐藏地图的第二个子控件（图标或缩放控件）
		View child = mapview_shipper_position.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 配送员当前位置的具体显示
	 */
	private void setShipperPositionOnMap() {
		// The overlay holds a single marker at the order's shipping_lat/shipping_lng. Marker and
		// polyline clicks return false, so they are not consumed.
		mOverLayManager = new OverlayManager(mBaiduMap) {

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				List<OverlayOptions> overlayOptionsList = new ArrayList<OverlayOptions>();
				LatLng overlayInfo;

				overlayInfo = new LatLng(mOrderDetail.shipping_lat, mOrderDetail.shipping_lng);
				overlayOptionsList.add(new MarkerOptions().position(overlayInfo)
						.icon(bdShipper).zIndex(10).draggable(false));
				return overlayOptionsList;
			}

			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}
		};
		mOverLayManager.addToMap();
		// Zooms right away, then again in onMapLoaded, so the framing is reapplied on the loaded
		// map before the delayed snapshot captures it.
		mOverLayManager.zoomToSpan();
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				mOverLayManager.zoomToSpan();
				// 地图加载完成后延时截图，用截图替换地图控件
				mSnapshotHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mBaiduMap.snapshotScope(null, new BaiduMap.SnapshotReadyCallback() {

							@Override
							public void onSnapshotReady(Bitmap snapshot) {
								if (snapshot != null) {
									iv_map_shipper_snapshot.setImageBitmap(snapshot);
									iv_map_shipper_snapshot.setVisibility(View.VISIBLE);
									mapview_shipper_position.setVisibility(View.GONE);
								}
							}
						});
					}
				}, 2000);

			}
		});
	}

	/**
	 * 在地图上标记订单相关位置
	 */
	private void setPositionOnMap() {
		// The marker scheme depends on the list size. With two points, the first gets bdMe and the
		// second gets bdSong for kind 7 or bdQu otherwise. With three or more points, index 0 gets
		// bdMe, index 1 gets bdMai or bdQu, and every later point gets bdSong or bdPai.
		mOverLayManager = new OverlayManager(mBaiduMap) {


			@Override
			public List<OverlayOptions> getOverlayOptions() {

				List<OverlayOptions> overlayOptionsList = new ArrayList<OverlayOptions>();
				LatLng overlayInfo;
				int positionCount = 0;
				// A kind 7 order with no shop coordinates builds a two-point list, shown as viewer
				// plus drop-off. With shop coordinates it builds three points: viewer, purchase,
				// drop-off.
				if (mOrderLatLngList.size() == 2) {
					//如果订单只有始末地址，则在标记处只显示我的位置与收货地
					for (LatLngBean bean : mOrderLatLngList) {
						overlayInfo = new LatLng(bean.getLat(), bean.getLng());
						if (positionCount == 0) {
							overlayOptionsList.add(new MarkerOptions().position(overlayInfo)
									.icon(bdMe).zIndex(10).draggable(false));
						} else {
							if (mOrderDetail.kind == 7){//商城订单作出对应的处理
								overlayOptionsList.add(new MarkerOptions().position(overlayInfo)
										.icon(bdSong).zIndex(10).draggable(false));

							}else {
								overlayOptionsList.add(new MarkerOptions().position(overlayInfo)
										.icon(bdQu).zIndex(10).draggable(false));
							}
						}
						positionCount++;
					}
				} else {

					// Non-kind-7 lists always hold three points, because fillBaseInfo fills in a
					// fixed fallback for missing coordinates, so they render as viewer, pick-up
					// and delivery.
					for (LatLngBean bean : mOrderLatLngList) {
						overlayInfo = new LatLng(bean.getLat(), bean.getLng());
						if (positionCount == 0) {
							overlayOptionsList.add(new MarkerOptions().position(overlayInfo)
									.icon(bdMe).zIndex(10).draggable(false));
						} else if (positionCount == 1) {
							if (mOrderDetail.kind == 7) {
								overlayOptionsList.add(new MarkerOptions().position(overlayInfo)
										.icon(bdMai).zIndex(10).draggable(false));

							} else {
								overlayOptionsList.add(new MarkerOptions().position(overlayInfo)
										.icon(bdQu).zIndex(10).draggable(false));
							}

						} else {

							if (mOrderDetail.kind == 7) {
								overlayOptionsList.add(new MarkerOptions().position(overlayInfo)
										.icon(bdSong).zIndex(10).draggable(false));
							} else {
								overlayOptionsList.add(new MarkerOptions().position(overlayInfo)
										.icon(bdPai).zIndex(10).draggable(false));
							}

						}
						positionCount++;
					}
				}


				return overlayOptionsList;
			}

			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}
		};
		mOverLayManager.addToMap();
		mOverLayManager.zoomToSpan();
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				mOverLayManager.zoomToSpan();
				// 地图加载完成后延时截图，用截图替换地图控件
				mSnapshotHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mBaiduMap.snapshotScope(null, new BaiduMap.SnapshotReadyCallback() {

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
		});
	}

	/**
	 * @Description 初始化视图
	 */
	private void initView() {

		// Reads the order id and the other extras before any request is made. The try block keeps
		// a setup failure from skipping the copy dialog and call dialog built after it.
		try {
			type = getIntent().getStringExtra("type");
			mOrderId = getIntent().getStringExtra("id");
			parentInsurance = getIntent().getIntExtra("parentInsurance",0);
			parentAmount = getIntent().getIntExtra("parentAmount",0);
			tv_title_center.setText("订单详情");
			tv_title_center.setVisibility(View.VISIBLE);
			tv_title_right.setText("订单跟踪");
			tv_title_right.setVisibility(View.VISIBLE);
			ll_loading_layer.setVisibility(View.VISIBLE);

			mOrderOtherInfoList = new ArrayList<OrderOtherInfoBean>();
			mOrderLatLngList = new ArrayList<LatLngBean>();

			// Decided again in fillBaseInfo once the server has supplied the role and status.
			if (mOrderRoleType==4 && mOrderStatus<5){
				fl_map_info.setVisibility(View.VISIBLE);
				initMapView();
			}else{
				fl_map_info.setVisibility(View.GONE);
			}

			if (mOrderRoleType!=4 && mOrderStatus>=4 && mOrderStatus<6){

				ll_shipper_position.setVisibility(View.VISIBLE);
				initShipperPositionMapView();
			}else {
				ll_shipper_position.setVisibility(View.GONE);
			}

			// The dialog is shown before the text is recorded, but the user can only tap copy
			// afterwards, so strCopyText is set in time. Returning false leaves the long press
			// unconsumed.
			tv_order_sender_address.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(mDlgCopyAddress != null){
						mDlgCopyAddress.show();
						strCopyText = tv_order_sender_address.getText().toString();
					}
					return false;
				}
			});
			tv_order_receiver_address.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(mDlgCopyAddress != null){
						mDlgCopyAddress.show();
						strCopyText = tv_order_receiver_address.getText().toString();
					}
					return false;
				}
			});

		}catch (Exception e){
			e.printStackTrace();
		}

		//创建复制地址对话框
		CreateCopyAddressDialog();

		mDlgCall = new TelephoneCallDialog(mContext);


	}

	/**
	 * @param orderDetail 订单详情对象
	 * @Description 填充订单基本信息
	 */
	private void fillBaseInfo(OrderDetail orderDetail) {
		// Reads both the orderDetail argument and the mOrderDetail field. load assigns the field
		// just before calling this method, so both refer to the same object.
		mOrderStatus = orderDetail.stat;
		// A role 4 viewer at status 2 does not see the order number row. Everyone else sees it,
		// with status text from ORDER_STATUS indexed by stat, so stat must be within that array.
		if (mOrderStatus ==2 && mOrderRoleType==4){
			ll_order_number.setVisibility(View.GONE);
		}else{
			ll_order_number.setVisibility(View.VISIBLE);
			tv_order_number.setText(Utils.orderNumberFromat(orderDetail.id));
			tv_order_status.setText(OrderConstant.ORDER_STATUS[mOrderStatus]);
		}


		/**
		 * 使用百度地图显示我的位置、购物地（或取件地）、收货地及其距离
		 */

		if (orderDetail.kind == 7) {//如果为商城订单

			ll_distance_mark.setVisibility(View.GONE);
			ll_buyorder_distance_mark.setVisibility(View.VISIBLE);
			// The kind 7 map is built only for role 4 below status 5. The first point is the last
			// coordinates stored on the application object.
			if (mOrderRoleType==4 && mOrderStatus<5){
				mOrderLatLngList.clear();
				double dlat = TGApplication.getInstance().getLatitude();
				double dlon =  TGApplication.getInstance().getLongitude();
				mOrderLatLngList.add(new LatLngBean(dlat, dlon));//我的坐标信息

				// The shop point is added only when both of its coordinates are nonzero. That
				// makes the list two or three long, which picks the marker scheme in
				// setPositionOnMap.
				if (mOrderDetail.sender_lat != 0 && mOrderDetail.sender_lng != 0){//购物地
					mOrderLatLngList.add(new LatLngBean(mOrderDetail.sender_lat, mOrderDetail.sender_lng));
				}
				mOrderLatLngList.add(new LatLngBean(mOrderDetail.receiver_lat, mOrderDetail.receiver_lng));//收货地

				fl_map_info.setVisibility(View.VISIBLE);
				initMapView();

				setPositionOnMap();
				// With an empty sender_address, a single viewer-to-drop-off distance from distance
				// is shown. Otherwise two legs are shown: my_distance to the shop and distance
				// from the shop to the drop-off.
				if (TextUtils.isEmpty(mOrderDetail.sender_address)){//如果包含购物地则显示一段话，否则为不限购买地，则显示另一段话

					iv_buyorder_icon_mai.setVisibility(View.GONE);

					tv_buyorder_distance_wo_song.setVisibility(View.VISIBLE);
					tv_buyorder_distance_wo_song.setText(Utils.distanceFormat(String.valueOf( mOrderDetail.distance)) + "km");


					tv_buyorder_distance_wo_mai.setVisibility(View.GONE);
					tv_buyorder_distance_mai_song.setVisibility(View.GONE);
				}else{
					iv_buyorder_icon_mai.setVisibility(View.VISIBLE);
					tv_buyorder_distance_wo_song.setVisibility(View.GONE);


					tv_buyorder_distance_wo_mai.setVisibility(View.VISIBLE);
					tv_buyorder_distance_mai_song.setVisibility(View.VISIBLE);

					tv_buyorder_distance_wo_mai.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.my_distance))+"km");
					tv_buyorder_distance_mai_song.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.distance))+"km");
				}

				// Opens the larger map screen with the current point list and the order kind.
				fl_map_info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, MyLookupMapActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("orderLatLng", mOrderLatLngList);
						bundle.putInt("orderkind",orderDetail.kind);//订单类型为商城订单
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
			}else{
				fl_map_info.setVisibility(View.GONE);
			}

		} else {

			ll_distance_mark.setVisibility(View.VISIBLE);
			ll_buyorder_distance_mark.setVisibility(View.GONE);

			if (mOrderRoleType==4 && mOrderStatus<5){

				mOrderLatLngList.clear();
				double dlat = TGApplication.getInstance().getLatitude();
				double dlon = TGApplication.getInstance().getLongitude();
				mOrderLatLngList.add(new LatLngBean(dlat, dlon));
				// Missing sender or receiver coordinates are replaced by one fixed fallback point,
				// so this list always holds three entries.
				if (mOrderDetail.sender_lat != 0 && mOrderDetail.sender_lng != 0) {
					mOrderLatLngList.add(new LatLngBean(mOrderDetail.sender_lat, mOrderDetail.sender_lng));
				} else {
					mOrderLatLngList.add(new LatLngBean(39.979230, 116.357428));
				}
				if (mOrderDetail.receiver_lat != 0 && mOrderDetail.receiver_lng != 0) {
					mOrderLatLngList.add(new LatLngBean(mOrderDetail.receiver_lat, mOrderDetail.receiver_lng));
				} else {
					mOrderLatLngList.add(new LatLngBean(39.979230, 116.357428));//学院路
				}

				fl_map_info.setVisibility(View.VISIBLE);
				initMapView();
				setPositionOnMap();

				// my_distance labels the viewer-to-pick-up leg, and distance labels the
				// pick-up-to-delivery leg.
				tv_distance_wo_qu.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.my_distance))+"km");
				tv_distance_qu_pai.setText(Utils.distanceFormat(String.valueOf( mOrderDetail.distance))+"km");
				fl_map_info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, MyLookupMapActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("orderLatLng", mOrderLatLngList);
						bundle.putInt("orderkind",orderDetail.kind);

						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
			}else{
				fl_map_info.setVisibility(View.GONE);
			}

		}

		if (mOrderDetail.kind==7){
			if (mOrderRoleType==4 ){
				if (mOrderStatus==2){
					// A booking_time equal to that literal timestamp is treated as no booking. The
					// estimated duration is shown in its place; any other value is shown as the
					// booked time.
					if ("0000-00-00 00:00:00".equals(mOrderDetail.booking_time)){
						tv_time_desc.setText("预估配送时间");
						tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.estimate_time_seconds));
					}else{
						tv_time_desc.setText("预约时间");
						tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.booking_time));
					}
				}else if(mOrderStatus == 3){
					// For kind 7 at status 3, a pick timeout of -1 shows a dash and a positive
					// value shows the remaining time. Zero, or any other negative value, shows the
					// overtime text. For example, 3600 is formatted by second2hourFormat and -5
					// shows overtime.
					if ( mOrderDetail.pick_timeout_seconds ==-1){
						tv_time_desc.setText("剩余购物时间");
						tv_time.setText("-");
					}else if (mOrderDetail.pick_timeout_seconds>0){
						tv_time_desc.setText("剩余购物时间");
						tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.pick_timeout_seconds));
					}else{
						tv_time_desc.setText("剩余购物时间");
						tv_time.setText("己超时");
					}
				}else if (mOrderStatus==4){
					// Only a negative send timeout counts as overtime; zero is still formatted as
					// remaining time.
					if (mOrderDetail.send_timeout_seconds < 0) {
						tv_time_desc.setText("剩余送货时间");
						tv_time.setText("己超时");
					} else {
						tv_time_desc.setText("剩余送货时间");
						tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_timeout_seconds));
					}
				}else if (mOrderStatus==5){
					tv_time_desc.setText("实际配送时长");
					tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_time_seconds));
				}else if (mOrderStatus==6){
					tv_time_desc.setText("订单完成时间");
					tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
				}else if (mOrderStatus == 7){
					tv_time_desc.setText("订单取消时间");
					tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
				}
			}else{


				// A status that matches none of these branches leaves the time row with whatever
				// text it already held.
				if (mOrderStatus==1){
					tv_time_desc.setText("下单时间");
					tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.create_time));
				} else if (mOrderStatus==2){
					tv_time_desc.setText("等待应答时长");
					tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.shipping_wait_time));
				}else if (mOrderStatus==3){
					if (mOrderDetail.shopping_time_seconds == -1){
						tv_time_desc.setText("购物时长");
						tv_time.setText("-");
					}else{
						tv_time_desc.setText("购物时长");
						tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.shopping_time_seconds));
					}
				}else if (mOrderStatus==4){
					tv_time_desc.setText("送货时长");
					tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_time_seconds));
				}else if (mOrderStatus==5){
					tv_time_desc.setText("配送总耗时");
					tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_time_seconds));

				}else if (mOrderStatus==6){
					tv_time_desc.setText("订单完成时间");
					tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
				}else if (mOrderStatus == 7){
					tv_time_desc.setText("订单取消时间");
					tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
				}

				// The no-response notice is used only for non-role-4 viewers and is hidden when
				// tip_notice_content is empty.
				if (!TextUtils.isEmpty(mOrderDetail.tip_notice_content)){
					ll_no_response_remind.setVisibility(View.VISIBLE);
					tv_order_no_response_remind.setText(mOrderDetail.tip_notice_content);
				}else{
					ll_no_response_remind.setVisibility(View.GONE);
				}
			}
		}else{


			// For other kinds with a role 4 viewer, statuses 2 to 4 show booking, pick or send
			// timers. Past that, only kind 9 shows a final time for statuses 5 to 7, and every
			// other case hides the time row and its divider.
			if (mOrderRoleType==4){
				if (mOrderStatus==2){
					if ("0000-00-00 00:00:00".equals(mOrderDetail.booking_time)){
						tv_time_desc.setText("预估配送时间");
						tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.estimate_time_seconds));
					}else{
						tv_time_desc.setText("预约时间");
						tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.booking_time));
					}
				}else if (mOrderStatus==3){
					// Unlike the kind 7 branch, -1 has no special meaning here: any negative pick
					// timeout shows overtime and zero is formatted.
					if (mOrderDetail.pick_timeout_seconds<0){
						tv_time_desc.setText("剩余取件时间");
						tv_time.setText("己超时");
					}else{
						tv_time_desc.setText("剩余取件时间");
						tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.pick_timeout_seconds));
					}

				}else if (mOrderStatus==4){
					if (mOrderDetail.send_timeout_seconds<0){
						tv_time_desc.setText("剩余派件时间");
						tv_time.setText("己超时");
					}else{
						tv_time_desc.setText("剩余派件时间");
						tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_timeout_seconds));
					}

				}else {

					if (mOrderDetail.kind == 9){

						if (mOrderStatus == 6){
							tv_time_desc.setText("订单完成时间");
							tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
						}else if (mOrderStatus == 7){
							tv_time_desc.setText("订单取消时间");
							tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
						}else if (mOrderStatus==5){
							tv_time_desc.setText("实际配送时长");
							tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_time_seconds));

						}else{

							ll_order_time.setVisibility(View.GONE);
							v_time_divider.setVisibility(View.GONE);
						}

					}else{
						ll_order_time.setVisibility(View.GONE);
						v_time_divider.setVisibility(View.GONE);
					}
				}
			}else{

				// Non-role-4 viewers of other kinds see the wait time at status 2 and the pick or
				// receive timers at 3 and 4. Later statuses follow the same kind 9 rule as above.
				if (mOrderStatus==2){
					tv_time_desc.setText("等待应答时长");
					tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.shipping_wait_time));
				}else if (mOrderStatus==3){
					if (mOrderDetail.pick_timeout_seconds<0){
						tv_time_desc.setText("剩余取件时间");
						tv_time.setText("己超时");
					}else{
						tv_time_desc.setText("剩余取件时间");
						tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.pick_timeout_seconds));
					}
				}else if (mOrderStatus==4){
					if (mOrderDetail.send_timeout_seconds<0){
						tv_time_desc.setText("剩余收件时间");
						tv_time.setText("己超时");
					}else{
						tv_time_desc.setText("剩余收件时间");
						tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_timeout_seconds));
					}

				}else {
					if (mOrderDetail.kind == 9) {

						if (mOrderStatus == 6) {
							tv_time_desc.setText("订单完成时间");
							tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
						} else if (mOrderStatus == 7) {
							tv_time_desc.setText("订单取消时间");
							tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
						} else if (mOrderStatus == 5) {
							tv_time_desc.setText("配送总耗时");
							tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_time_seconds));

						} else {

							ll_order_time.setVisibility(View.GONE);
							v_time_divider.setVisibility(View.GONE);
						}
					} else {
						ll_order_time.setVisibility(View.GONE);
						v_time_divider.setVisibility(View.GONE);
					}
				}

				if (!TextUtils.isEmpty(mOrderDetail.tip_notice_content)){
					ll_no_response_remind.setVisibility(View.VISIBLE);
					tv_order_no_response_remind.setText(mOrderDetail.tip_notice_content);
				}else{
					ll_no_response_remind.setVisibility(View.GONE);
				}

			}
		}


		// Kind 2 shows "--" in place of a fee. Otherwise role 4 sees ship_fee and other viewers
		// see amount, with a goods note added for kind 9. All fees are formatted by
		// Utils.fen2yuanpre.
		if (orderDetail.kind != 2){
			if (mOrderRoleType==4){
				tv_order_fee.setText(Utils.fen2yuanpre(mOrderDetail.ship_fee));
				tv_order_fee_title.setText("揽货费用");
			}else{
				tv_order_fee_title.setText("订单费用");
				if(orderDetail.kind == 9 ){
					tv_order_fee.setText(Utils.fen2yuanpre(mOrderDetail.amount)+"(含商品)");
				} else{
					tv_order_fee.setText(Utils.fen2yuanpre(mOrderDetail.amount));
				}
			}
		}else{
			if (mOrderRoleType==4){
				tv_order_fee.setText("--");
				tv_order_fee_title.setText("揽货费用");
			}else{
				tv_order_fee_title.setText("订单费用");
				tv_order_fee.setText("--");
			}
		}
		/*
		商城订单不显示保费
		 */
		if (orderDetail.kind == 7 ){
			// The insurance row and its divider are hidden for kind 7, for kind 9 when the viewer
			// is not role 4, and whenever insure_value is 0.
			ll_insurance.setVisibility(View.GONE);
			v_fee_insurance_divider.setVisibility(View.GONE);
		}else {
			if(mOrderRoleType != 4 && mOrderDetail.kind == 9){
				ll_insurance.setVisibility(View.GONE);
				v_fee_insurance_divider.setVisibility(View.GONE);
			}else{
				if (mOrderDetail.insure_value != 0) {
					tv_insurance.setText(Utils.fen2yuanpre(mOrderDetail.insure_value));
				}else {
					ll_insurance.setVisibility(View.GONE);
					v_fee_insurance_divider.setVisibility(View.GONE);
				}
			}

		}

		// Kinds 7 and 9 label the content as special requirements; every other kind labels it as a
		// remark. The row is hidden when content is empty.
		if (!TextUtils.isEmpty(mOrderDetail.content)) {
			ll_remark.setVisibility(View.VISIBLE);
			if (mOrderDetail.kind == 7 || mOrderDetail.kind==9) {
				tv_remark_title.setText("特殊要求:");
			} else {
				tv_remark_title.setText("备注:");
			}
			tv_remark.setText(mOrderDetail.content);
		} else {
			ll_remark.setVisibility(View.GONE);
		}

		if (orderDetail.kind == 7){


			// Kind 7 shows a voice clip when one exists, or otherwise the item name. The weight is
			// never shown for this kind.
			tv_order_item_weight.setVisibility(View.GONE);
			//商城订单语音播放

			if (!TextUtils.isEmpty(mOrderDetail.voice)){
				play_voice_view.setVisibility(View.VISIBLE);

				play_voice_view.setVoicePathAndLength(mOrderDetail.voice,mOrderDetail.voice_duration,(Activity) mContext);

			}else{
				if (!TextUtils.isEmpty(mOrderDetail.item_name)){
					tv_order_item_name.setText(mOrderDetail.item_name);
				}

			}


			ll_buy_mall_order_goodsinfo.setVisibility(View.GONE);

		}else if(orderDetail.kind == 9){

			ll_buy_mall_order_goodsinfo.setVisibility(View.VISIBLE);
			ArrayList<OrderDetailGoodsInfo> goodslist = new ArrayList<>();
			goodslist.clear();
			int refreshTotalPrice = 0;
			// goods_info must be non-null for kind 9. The total sums price times number for each
			// item, so 1500 × 2 plus 500 × 1 gives 3500 before formatting.
			for(int i = 0;i<mOrderDetail.goods_info.length;i++){
				goodslist.add(mOrderDetail.goods_info[i]);
				refreshTotalPrice +=mOrderDetail.goods_info[i].price * mOrderDetail.goods_info[i].number;
			}
			OrderDetailGoodsInfoAdapter orderDetailGoodsInfoAdapter = new OrderDetailGoodsInfoAdapter(mContext,goodslist);
			lv_goods_list.setAdapter(orderDetailGoodsInfoAdapter);
			tv_shop_name.setText(mOrderDetail.shop_name);
			tv_goods_total_price.setText("  " + Utils.fen2yuanpre(refreshTotalPrice));
			tv_order_item_name.setText("配送信息");

			tv_order_item_weight.setVisibility(View.GONE);


		}else{
			tv_order_item_weight.setVisibility(View.VISIBLE);
			tv_order_item_name.setText(mOrderDetail.item_name);
			tv_order_item_weight.setText(mOrderDetail.item_weight + "kg");
			ll_buy_mall_order_goodsinfo.setVisibility(View.GONE);
		}


		if (orderDetail.kind == 7) {

			// Kind 7 swaps the plain sender block for the purchase-address block. An empty
			// sender_address shows the unrestricted-purchase label.
			ll_order_sender_info.setVisibility(View.GONE);
			ll_buy_order_sender_info.setVisibility(View.VISIBLE);
			if (mOrderRoleType==4){

				tv_buyorder_address_title.setText("购买地:");

				if (!TextUtils.isEmpty(mOrderDetail.sender_address)) {
					// Every pipe is stripped from the stored address, and the region area is put
					// on the line above when present. For example, "Road|Room 5" displays as
					// "RoadRoom 5".
					String sra = mOrderDetail.sender_address.replaceAll("\\|", "");
					if (!TextUtils.isEmpty(mOrderDetail.sender_region_area)){
						tv_buyorder_address.setText(mOrderDetail.sender_region_area + "\n" + sra);
					}else
						tv_buyorder_address.setText(sra);
				} else
					tv_buyorder_address.setText("不限购买地");
				tv_order_receiver_address_title.setText("送货地:");
				if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
					String rra = mOrderDetail.receiver_address.replaceAll("\\|", "");
					tv_order_receiver_address.setText(mOrderDetail.receiver_region_area + "\n" + rra);
				}

				// A role 4 viewer at status 2 sees neither the purchase navigation nor the
				// receiver contact. From status 3 on, both appear, with navigation hidden when
				// sender_address equals the unrestricted-purchase label.
				if (mOrderStatus == 2){
					ll_buyorder_navigation.setVisibility(View.GONE);
					ll_order_receiver_contact_info.setVisibility(View.GONE);
				}else{
					if ("不限购买地".equals(mOrderDetail.sender_address)){
						ll_buyorder_navigation.setVisibility(View.GONE);
					}else{
						ll_buyorder_navigation.setVisibility(View.VISIBLE);
					}

					ll_order_receiver_contact_info.setVisibility(View.VISIBLE);
					tv_receiver_name_title.setText("联系人:");
					tv_receiver_name.setText(mOrderDetail.receiver_realname);
				}


			}else{
				// Non-role-4 viewers always see the receiver contact. Navigation visibility
				// follows the same label check as above.
				ll_order_receiver_contact_info.setVisibility(View.VISIBLE);
				tv_buyorder_address_title.setText("购买地:");

				if (!TextUtils.isEmpty(mOrderDetail.sender_address)) {
					String sra = mOrderDetail.sender_address.replaceAll("\\|", "");
					if (!TextUtils.isEmpty(mOrderDetail.sender_region_area)){
						tv_buyorder_address.setText(mOrderDetail.sender_region_area + "\n" + sra);
					}else
						tv_buyorder_address.setText(sra);
				} else
					tv_buyorder_address.setText("不限购买地");

				tv_order_receiver_address_title.setText("收货地:");
				if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
					String rra = mOrderDetail.receiver_address.replaceAll("\\|", "");
					tv_order_receiver_address.setText(mOrderDetail.receiver_region_area + "\n" + rra);
				}

				tv_receiver_name_title.setText("联系人:");
				tv_receiver_name.setText(mOrderDetail.receiver_realname);

				if("不限购买地".equals(mOrderDetail.sender_address)){
					ll_buyorder_navigation.setVisibility(View.GONE);
				}else{
					ll_buyorder_navigation.setVisibility(View.VISIBLE);
				}
			}




		}else if (orderDetail.kind == 9){

			// Kind 9 labels the sender address as the shop address and hides the sender name row,
			// keeping only the receiver contact.
			tv_order_sender_address_title.setText("店铺地址:");

			if (!TextUtils.isEmpty(mOrderDetail.sender_address)) {
				String sra = mOrderDetail.sender_address.replaceAll("\\|", "");
				tv_order_sender_address.setText(mOrderDetail.sender_region_area + "\n" + sra);
			}

			tv_order_receiver_address_title.setText("收货地址:");
			if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
				String rra = mOrderDetail.receiver_address.replaceAll("\\|", "");
				tv_order_receiver_address.setText(mOrderDetail.receiver_region_area + "\n" + rra);
			}


			tv_sender_name_title.setVisibility(View.GONE);
			tv_sender_name.setVisibility(View.GONE);
			tv_receiver_name_title.setText("联系人:");
			tv_receiver_name.setText(mOrderDetail.receiver_realname);


		} else {
			// Role 4 viewers of other kinds get pick-up and delivery labels, and both contact rows
			// stay hidden at status 2. Other viewers see sender and receiver names at every
			// status.
			if (mOrderRoleType==4){
				tv_order_sender_address_title.setText("取件地:");
				if (!TextUtils.isEmpty(mOrderDetail.sender_address)) {
					String sra = mOrderDetail.sender_address.replaceAll("\\|", "");
					tv_order_sender_address.setText(mOrderDetail.sender_region_area + "\n" + sra);
				}
				tv_order_receiver_address_title.setText("派件地:");

				if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
					String rra = mOrderDetail.receiver_address.replaceAll("\\|", "");
					tv_order_receiver_address.setText(mOrderDetail.receiver_region_area + "\n" + rra);
				}
				if (mOrderStatus == 2){
					ll_order_sender_contact_info.setVisibility(View.GONE);
					ll_order_receiver_contact_info.setVisibility(View.GONE);
				}else{
					ll_order_sender_contact_info.setVisibility(View.VISIBLE);
					ll_order_receiver_contact_info.setVisibility(View.VISIBLE);
					tv_sender_name_title.setText("联系人:");
					tv_sender_name.setText(mOrderDetail.sender_realname);
					tv_receiver_name_title.setText("联系人:");
					tv_receiver_name.setText(mOrderDetail.receiver_realname);
				}

			}else{
				ll_order_receiver_contact_info.setVisibility(View.VISIBLE);
				ll_order_sender_contact_info.setVisibility(View.VISIBLE);
				tv_order_sender_address_title.setText("寄件地:");
				if (!TextUtils.isEmpty(mOrderDetail.sender_address)) {
					String sra = mOrderDetail.sender_address.replaceAll("\\|", "");
					tv_order_sender_address.setText(mOrderDetail.sender_region_area + "\n" + sra);
				}
				tv_sender_name_title.setText("寄件人:");
				tv_sender_name.setText(mOrderDetail.sender_realname);
				tv_order_receiver_address_title.setText("收件地:");
				if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
					String rra = mOrderDetail.receiver_address.replaceAll("\\|", "");
					tv_order_receiver_address.setText(mOrderDetail.receiver_region_area + "\n" + rra);
				}
				tv_receiver_name_title.setText("收件人:");
				tv_receiver_name.setText(mOrderDetail.receiver_realname);
			}

		}

		// Only the label changes for kind 9; the button still dials sender_telephone.
		if( mOrderDetail.kind == 9){
			btn_sender_phone.setText("联系商家");
		}

		// Role 4 viewers at status 6 or above get both phone buttons disabled. Otherwise each
		// click shows the call dialog first and then fills in the number read at click time.
		if (mOrderStatus>=6 && mOrderRoleType==4){
			btn_sender_phone.setEnabled(false);
		}else{
			btn_sender_phone.setEnabled(true);
			btn_sender_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDlgCall != null){

						mDlgCall.show();
						mDlgCall.setPhoneText(mOrderDetail.sender_telephone);
					}
				}
			});
		}

		if (mOrderStatus>=6 && mOrderRoleType==4){
			btn_receiver_phone.setEnabled(false);
		}else{

			btn_receiver_phone.setEnabled(true);

			btn_receiver_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDlgCall != null){

						mDlgCall.show();
						mDlgCall.setPhoneText(mOrderDetail.receiver_telephone);
					}
				}
			});
		}


		// Purchase navigation for kind 7 also needs both sender coordinates to be nonzero.
		if (mOrderDetail.kind == 7){
			if (mOrderStatus>=6 && mOrderRoleType==4){
				btn_buyorder_navigation.setEnabled(false);
			}else{

				//如果没有经纬度，屏蔽购物地的导航
				if (mOrderDetail.sender_lat!=0 && mOrderDetail.sender_lng!=0){
					btn_buyorder_navigation.setEnabled(true);
					btn_buyorder_navigation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(mContext,
									NavigationActivity.class);
							intent.putExtra("END_LAT", mOrderDetail.sender_lat);
							intent.putExtra("END_LNG", mOrderDetail.sender_lng);
							// The destination name is the text before the first pipe, or the whole
							// address when it has none, so "Store|Gate 2" becomes "Store".
							if (mOrderDetail.sender_address.indexOf("|") == -1) {

								intent.putExtra("END_NAME", mOrderDetail.sender_address);
							}else{

								intent.putExtra("END_NAME", mOrderDetail.sender_address.substring(
										0, mOrderDetail.sender_address.indexOf("|")));
							}
							mContext.startActivity(intent);

						}
					});
				}else{

					btn_buyorder_navigation.setEnabled(false);
				}

			}
		}else{
			if (mOrderStatus >= 6 && mOrderRoleType == 4) {
				btn_sender_navigation.setEnabled(false);
			} else {
				// For other kinds, sender navigation is enabled whenever sender_address is
				// non-empty; the coordinates are not checked here.
				if (TextUtils.isEmpty(mOrderDetail.sender_address)){
					btn_sender_navigation.setEnabled(false);
				}else{
					btn_sender_navigation.setEnabled(true);
					btn_sender_navigation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(mContext,
									NavigationActivity.class);
							intent.putExtra("END_LAT", mOrderDetail.sender_lat);
							intent.putExtra("END_LNG", mOrderDetail.sender_lng);
							if (mOrderDetail.sender_address.indexOf("|") == -1) {

								intent.putExtra("END_NAME", mOrderDetail.sender_address);
							}else{

								intent.putExtra("END_NAME", mOrderDetail.sender_address.substring(
										0, mOrderDetail.sender_address.indexOf("|")));
							}
							mContext.startActivity(intent);

						}
					});
				}


			}
		}


		if (mOrderStatus >= 6 && mOrderRoleType == 4) {

			btn_receiver_navigation.setEnabled(false);
		} else {
			// Receiver navigation is enabled only when both receiver coordinates are nonzero. It
			// uses the same pipe rule for the destination name.
			if (mOrderDetail.receiver_lat != 0 && mOrderDetail.receiver_lng != 0) {
				btn_receiver_navigation.setEnabled(true);
				btn_receiver_navigation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {


						Intent intent = new Intent(mContext,
								NavigationActivity.class);
						intent.putExtra("END_LAT", mOrderDetail.receiver_lat);
						intent.putExtra("END_LNG", mOrderDetail.receiver_lng);
						if (mOrderDetail.receiver_address.indexOf("|") == -1) {
							intent.putExtra("END_NAME", mOrderDetail.receiver_address);
						}else{
							intent.putExtra("END_NAME", mOrderDetail.receiver_address.substring(0,
									mOrderDetail.receiver_address.indexOf("|")));
						}
						mContext.startActivity(intent);

					}
				});
			} else {
				//接货地信息没有设置经纬度
				btn_receiver_navigation.setEnabled(false);
			}
		}


		//如果跑腿订单在取货地到送货地之间才显示配送员位置
		if (mOrderStatus >=4  && mOrderStatus<6  && mOrderRoleType != 4){
			// The list is refilled in the order sender (only when both coordinates are nonzero),
			// shipper, receiver. The main map is never built for these roles, so reusing the list
			// does not clash with it.
			mOrderLatLngList.clear();
			if (mOrderDetail.sender_lat != 0 && mOrderDetail.sender_lng != 0) {
				mOrderLatLngList.add(new LatLngBean(mOrderDetail.sender_lat, mOrderDetail.sender_lng));
			}
			mOrderLatLngList.add(new LatLngBean(mOrderDetail.shipping_lat,mOrderDetail.shipping_lng)); //配送员当前位置
			mOrderLatLngList.add(new LatLngBean(mOrderDetail.receiver_lat, mOrderDetail.receiver_lng));
			// The shipper phone row uses the same call dialog as the other phone buttons.
			tv_shippper_phone.setText(orderDetail.shipping_mobile);
			tv_shippper_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDlgCall != null){
						mDlgCall.show();
						mDlgCall.setPhoneText(mOrderDetail.shipping_mobile);
					}
				}
			});

			ll_shipper_position.setVisibility(View.VISIBLE);
			// The shipper map must be set up before setShipperPositionOnMap, so mBaiduMap already
			// points at the shipper map when the overlay is added.
			initShipperPositionMapView();
			setShipperPositionOnMap();
			//如果可以显示配送员当前位置，点击进入详细地图界面
			ll_shipper_position.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyLookupShipperPositionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("orderLatLng", mOrderLatLngList);
					bundle.putInt("orderkind",orderDetail.kind);
					bundle.putString("shipper_uid",orderDetail.shipping_uid);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});


		}else{
			ll_shipper_position.setVisibility(View.GONE);
		}


	}

	/**
	 * 构建该订单详情中除了基本信息地址信息以外的其它列表项信息
	 * @param orderDetail
     */
	private void buildOrderDetail(OrderDetail orderDetail){

		// The list is cleared and rebuilt on every load, then handed to a new adapter. Each row is
		// a label and a value, and the row set depends on kind, role and status.
		mOrderOtherInfoList.clear();
		if (mOrderDetail.kind == 7) {
			if (mOrderRoleType==4){
				mOrderOtherInfoList.add(new OrderOtherInfoBean("感谢费:", Utils.fen2yuanpre(orderDetail.tip_fee)));
				mOrderOtherInfoList.add(new OrderOtherInfoBean("下单渠道:", orderDetail.channel_name));
				// Role 4 sees the creator row only after status 2. Its value carries an HTML font
				// tag around the mobile number, and the extra true flag is passed to the bean with
				// it.
				if (mOrderStatus>2){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("下单人:",orderDetail.creator_realname+"("+"<font color='#FE9C36'>"+orderDetail.creator_mobile+"</font>"+")",true));
				}
				mOrderOtherInfoList.add(new OrderOtherInfoBean("下单时间:", DateUtils.formatDate(orderDetail.create_time)));
				// Kind 7 shows the shopping time only at statuses 4 to 6 and the arrival time only
				// at 5 or 6.
				if (mOrderStatus>3 && mOrderStatus<7){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("购物时间:", DateUtils.formatDate(orderDetail.pick_time)));
				}
				if (mOrderStatus >4 && mOrderStatus < 7){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("送达时间:", DateUtils.formatDate(orderDetail.reach_time)));
				}
				mOrderOtherInfoList.add(new OrderOtherInfoBean("预约购买时间:", DateUtils.formatDate(orderDetail.booking_time)));

			}else{
				if (mOrderStatus != 1){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("付款方式:", orderDetail.payment_desc));
				}
				mOrderOtherInfoList.add(new OrderOtherInfoBean("感谢费:", Utils.fen2yuanpre(orderDetail.tip_fee)));
				mOrderOtherInfoList.add(new OrderOtherInfoBean("下单渠道:", orderDetail.channel_name));

				mOrderOtherInfoList.add(new OrderOtherInfoBean("下单人:",orderDetail.creator_realname+"("+"<font color='#FE9C36'>"+orderDetail.creator_mobile+"</font>"+")",true));
				mOrderOtherInfoList.add(new OrderOtherInfoBean("下单时间:", DateUtils.formatDate(orderDetail.create_time)));
				if (mOrderStatus>3 && mOrderStatus<7){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("购物时间:", DateUtils.formatDate(orderDetail.pick_time)));
				}
				if (mOrderStatus >4 && mOrderStatus < 7){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("送达时间:", DateUtils.formatDate(orderDetail.reach_time)));
				}
				mOrderOtherInfoList.add(new OrderOtherInfoBean("预约购买时间:", DateUtils.formatDate(orderDetail.booking_time)));
			}

		} else {


			if (mOrderRoleType==4){
				mOrderOtherInfoList.add(new OrderOtherInfoBean("配送距离:", Utils.distanceFormat(orderDetail.distance)+"km"));
				mOrderOtherInfoList.add(new OrderOtherInfoBean("付款方式:", orderDetail.payment_desc));
				if (orderDetail.kind != 9){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("保费:", Utils.fen2yuanpre(orderDetail.insure_fee)));
				}
				mOrderOtherInfoList.add(new OrderOtherInfoBean("感谢费:", Utils.fen2yuanpre(orderDetail.tip_fee)));
				mOrderOtherInfoList.add(new OrderOtherInfoBean("下单渠道:", orderDetail.channel_name));
				if (mOrderStatus>2){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("下单人:",orderDetail.creator_realname+"("+"<font color='#FE9C36'>"+orderDetail.creator_mobile+"</font>"+")",true));
				}
				mOrderOtherInfoList.add(new OrderOtherInfoBean("下单时间:", DateUtils.formatDate(orderDetail.create_time)));
				mOrderOtherInfoList.add(new OrderOtherInfoBean("预约取件时间:", DateUtils.formatDate(orderDetail.booking_time)));
				// Role 4 viewers of other kinds get the pick-up time at any status above 3 except
				// 7, and the arrival time at any status above 4 except 7.
				if (mOrderStatus>3 && mOrderStatus !=7){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("取件时间:", DateUtils.formatDate(orderDetail.pick_time)));
				}
				if (mOrderStatus >4 && mOrderStatus != 7){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("送达时间:", DateUtils.formatDate(orderDetail.reach_time)));
				}
			}else{
				mOrderOtherInfoList.add(new OrderOtherInfoBean("配送距离:", Utils.distanceFormat(orderDetail.distance)+"km"));
				if (mOrderStatus != 1){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("付款方式:", orderDetail.payment_desc));
				}
				if (orderDetail.kind != 9){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("保费:", Utils.fen2yuanpre(orderDetail.insure_fee)));
				}
				mOrderOtherInfoList.add(new OrderOtherInfoBean("感谢费:", Utils.fen2yuanpre(orderDetail.tip_fee)));
				mOrderOtherInfoList.add(new OrderOtherInfoBean("下单渠道:", orderDetail.channel_name));
				mOrderOtherInfoList.add(new OrderOtherInfoBean("下单人:",orderDetail.creator_realname+"("+"<font color='#FE9C36'>"+orderDetail.creator_mobile+"</font>"+")",true));
				mOrderOtherInfoList.add(new OrderOtherInfoBean("下单时间:", DateUtils.formatDate(orderDetail.create_time)));
				mOrderOtherInfoList.add(new OrderOtherInfoBean("预约取件时间:", DateUtils.formatDate(orderDetail.booking_time)));
				// Other viewers get the pick-up time at statuses 4 to 6. At status 4 they also get
				// an estimated arrival, which status 5 or 6 replaces with the actual arrival time.
				if (mOrderStatus >3 && mOrderStatus<7){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("取件时间:", DateUtils.formatDate(orderDetail.pick_time)));
				}
				if (mOrderStatus == 4) {
					mOrderOtherInfoList.add(new OrderOtherInfoBean("预计送达时间:", DateUtils.formatDate(orderDetail.estimate_time)));
				}
				if (mOrderStatus >4 && mOrderStatus <7){
					mOrderOtherInfoList.add(new OrderOtherInfoBean("送达时间:",DateUtils.formatDate(orderDetail.reach_time)));
				}
			}

			// The delivery tool row is added for every kind except 9.
			if (orderDetail.kind != 9){
				mOrderOtherInfoList.add(new OrderOtherInfoBean("配送工具:", orderDetail.sendway));
			}


		}

		mOrderOtherInfoAdpater = new OrderDetailOtherInfoAdapter(this,mOrderOtherInfoList);

		lv_other_info.setAdapter(mOrderOtherInfoAdpater);

		// Each picture cell is sized from the screen width minus 70 dp, the space left by the
		// surrounding layout.
		int screenWidth = ZTDeviceInfo.getInstance().getWidthDevice();

		if (mOrderDetail.img_url != null && mOrderDetail.img_url.length() > 0) {
			List<String> list = new ArrayList<String>();
			// img_url holds one or more URLs separated by commas. For example, "a.jpg,b.jpg" gives
			// two grid cells. String.split drops trailing empty entries, so a trailing comma adds
			// no cell.
			if (mOrderDetail.img_url.contains(",")) {
				String[] pics = mOrderDetail.img_url.split(",");
				for (int i = 0; i < pics.length; i++) {
					list.add(pics[i]);
				}
			} else {
				list.add(mOrderDetail.img_url);
			}
			ll_order_pictures.setVisibility(View.VISIBLE);

			gv_order_pictures.setAdapter(new ImageNetAdapter(mContext, list,
					screenWidth - DensityUtil.dip2px(mContext, 70)));
		} else {
			ll_order_pictures.setVisibility(View.GONE);
		}
	}
	

	/**
	 * @param isFirstTimeLoad
	 * @Description 加载订单详情
	 */
	private void load(final boolean isFirstTimeLoad) {

		try {
			// The request sends the order id with the last stored coordinates. Each callback
			// cancels the loading dialog, and each failure path leaves the loading layer visible.
			ToastUtils.showLoadingDialog(mContext);
			// 请求订单详情
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", mOrderId);
			params.put("lat", TGApplication.getInstance().getLatitude());
			params.put("lng",  TGApplication.getInstance().getLongitude());
			RequestApi.postCommon(this, Constant.URL.GOODS_ORDER_INFO, params,
					new SimpleResultListener<OrderDetail>() {

						@Override
						public void onSuccess(OrderDetail orderDetail) {
							ToastUtils.cancelLoadingDialog();
							if (orderDetail != null) {
								ll_loading_layer.setVisibility(View.GONE);
								String uid = PreferencesUtils.getString(MyOrderDetailActivity.this,"goods_uid");//用户的uid信息
								LogUtils.e("CurrentUserID="+uid);

								// The checks run in this order, so a user who matches several uids
								// gets the first matching role. No branch resets the field, so a
								// reload that matches nothing keeps the role from the previous
								// load.
								if (uid.equals(orderDetail.sender_uid)){

									mOrderRoleType = 1;
								}else if (uid.equals(orderDetail.receiver_uid)){

									mOrderRoleType = 2;
								}else if (uid.equals(orderDetail.shipping_uid)){

									mOrderRoleType = 4;
								}else if (uid.equals(orderDetail.creator_uid) && !uid.equals(orderDetail.sender_uid)){

									mOrderRoleType = 8;
								}else
								{

                                    // 获取用户角色类型
                                    String userType = PreferencesUtils.getString(MyOrderDetailActivity.this, Constant.PrefrencesPt.USER_TYPE,"0");
                                    // Unless the stored type is the text "null", it is parsed as
                                    // an integer and bit 1 decides the role. For example, type 6
                                    // has bit 1 set and becomes role 4, while type 5 does not and
                                    // leaves the role unchanged.
                                    if (userType==null || !"null".equals(userType)) {
                                        if (calBitValInPos(Integer.parseInt(userType),1)!=1) {
                                            //do nothing
                                        } else {
                                            mOrderRoleType = 4;//跑腿者
                                        }
                                    }
                                }

								System.out.println("type ---->>> " + mOrderRoleType);

								// 初始化订单操作对话框
								operationDialog = new OrderOperationDialog(
										MyOrderDetailActivity.this, orderDetail, false);

								/**
								 * 订单操作完成后刷新详情
								 */
								operationDialog.setOrderDetailIntf(new OrderOperationDialog.OrderDetailIntf() {

									@Override
									public void onRefresh() {
										load(false);
									}
								});
								// The field must be set before fillBaseInfo, buildOrderDetail and
								// loadWallet, because all three read mOrderDetail.
								mOrderDetail = orderDetail;
								if (mOrderDetail.kind == 2){
									tv_title_center.setText("子单详情");
								}else{
									tv_title_center.setText("订单详情");
								}
								// Only the first load records the baseline status that the exit
								// result is compared against.
								if (isFirstTimeLoad){
									initOrderStuats = mOrderDetail.stat;
								}

								fillBaseInfo(mOrderDetail);
								buildOrderDetail(mOrderDetail);
								loadWallet();
							} else {
								ll_loading_layer.setVisibility(View.VISIBLE);
								ToastUtils.showTextToast(mContext,
										"获取订单信息失败");
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							ToastUtils.cancelLoadingDialog();
							ll_loading_layer.setVisibility(View.VISIBLE);
							// Code 33 shows a one-button dialog whose confirm button closes the
							// screen. Any other code only shows its message as a toast.
							if (code == 33) {
								if(mLoadErrorInfoDlg == null){
									mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
								}
								mLoadErrorInfoDlg.init(msg);
								mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {

									@Override
									public void dialog(Bundle bundle) {
										mLoadErrorInfoDlg.dismiss();
										MyOrderDetailActivity.this.finish();

									}

									@Override
									public void cancel(String msg) {

									}
								});
								mLoadErrorInfoDlg.show();

							}else{
								ToastUtils.showTextToast(mContext,
										msg);
							}

						}

						@Override
						public void onFailure(String msg) {
							ToastUtils.cancelLoadingDialog();
							ll_loading_layer.setVisibility(View.VISIBLE);
							ToastUtils.showTextToast(mContext, msg);
						}

						@Override
						public void onException(String msg) {
							ToastUtils.cancelLoadingDialog();
							ll_loading_layer.setVisibility(View.VISIBLE);
							ToastUtils.showTextToast(mContext, msg);
							LogUtils.e("exception" + msg);
						}
					}, new OrderDetail());

		}catch (Exception e){
			// Catches exceptions thrown while building and sending the request. Exceptions inside
			// the callbacks run later and are not caught here.
			ToastUtils.cancelLoadingDialog();
			ll_loading_layer.setVisibility(View.VISIBLE);
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}


	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A screen started with REQ_REFRESH_CODE that returns RESULT_OK triggers a reload that
		// keeps the first-load baseline.
		if (REQ_REFRESH_CODE == requestCode && resultCode == RESULT_OK) {
			// 刷新
			load(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 加载钱包信息
	 */
	private void loadWallet() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// For kind 2 the wallet is requested with the parent order id; any other kind uses
			// this screen's order id.
			if (mOrderDetail.kind == 2){
				params.put("orderid", mOrderDetail.parent);
			}else{
				params.put("orderid", mOrderId);
			}

			// A successful answer is stored in mWallet. Failures and exceptions are ignored, and a
			// code answer only shows its message when it is non-empty.
			RequestApi.postCommon(this, Constant.URL.GOODS_SHIPPER_AMOUNT, params, new SimpleResultListener<Wallet>() {

				@Override
				public void onSuccess(Wallet entity) {
					if (entity != null) {
						mWallet = entity;

					}

				}

				@Override
				public void onFailure(String msg) {

				}

				@Override
				public void onException(String msg) {

				}

				@Override
				public void onSuccess(int code, String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}

				}
			}, new Wallet());
		}catch (Exception e){
			e.printStackTrace();
		}


	}

	private void initLocationService() {

		// The client is created and started only once per activity; a later call finds it set and
		// does nothing.
		if (null == mLocationClient) {
			mLocationClient = new LocationClient(this);// 声明LocationClient类实例并配置定位参数
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		}
	}

	private BDLocationListener mListener2 = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("-----location-->" + location.getLocType());
			// Only a GPS, network, offline or cached fix updates the shared coordinates; a
			// failed one still triggers the load, with the last known coordinates.
			if (Utils.isLocated(location)) {

				double dlatitude = location.getLatitude();
				double dlongitude = location.getLongitude();

				TGApplication.getInstance().setLatitude(dlatitude);
				TGApplication.getInstance().setLongitude(dlongitude);
			}

			mLocationClient.stop();
			// The order is requested only after the first location result arrives, because the
			// request sends the current lat/lng. Client stop() is called first, and the scan
			// span is 0, so this fires once per client start.
			load(true);
		}
	};

	/**
	 * 系统默认地图参数选项
	 * 
	 * @return
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		// Builds the options on first use and caches them in the same field that
		// initLocationService assigns, so every call returns one shared object.
		if (null == mLocationClientOption) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption
					.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mLocationClientOption.setCoorType("bd09ll");// 设置百度经纬度坐标系格式
			mLocationClientOption.setScanSpan(0);// 设置发起定位请求的间隔时间，单位为毫秒,若大于1000可使用GPS
			mLocationClientOption.setIsNeedAddress(true);// 需要地址信息，默认不需要
			mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
			mLocationClientOption.setNeedDeviceDirect(false);// 设置是否需要设备方向结果
			mLocationClientOption.setLocationNotify(false);// 设置是否当gps有效时按照1S1次频率输出GPS结果，默认false
			mLocationClientOption.setIgnoreKillProcess(true);// 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
			mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
			mLocationClientOption.setIsNeedLocationPoiList(true);// 可选，默认false,设置是否需要POI结果，可以在BDLocation.getPoiList()中得到
			mLocationClientOption.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
			mLocationClientOption.setOpenGps(true);// 可选，默认false,设置是否开启Gps定位
			mLocationClientOption
					.setProdName("shaohuo");
		}
		return mLocationClientOption;
	}
	@Override
	public void onDestroy() {
		// The listener is unregistered before stopping, so a late location result cannot call load
		// on a finishing screen.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mListener2);
			mLocationClient.stop();
		}
		// Pending snapshot tasks are dropped before the maps are destroyed.
		mSnapshotHandler.removeCallbacksAndMessages(null);
		if (mMapView != null){
			// The main map's marker bitmaps are recycled only when the main map was created.
			if (bdMe != null) {
				bdMe.recycle();
			}
			if (bdQu != null) {
				bdQu.recycle();
			}
			if (bdSong != null){
				bdSong.recycle();
			}

			if (bdPai != null) {
				bdPai.recycle();
			}
			if (bdMai != null) {
				bdMai.recycle();
			}
			if (mMapView != null) {
				mMapView.onDestroy();
			}
		}
		// The shipper icon is recycled separately, since it is created only when the shipper map
		// is set up, independently of the main map.
		if (bdShipper != null) {
			bdShipper.recycle();
		}
		if (mapview_shipper_position != null) {
			mapview_shipper_position.onDestroy();
		}
		if(play_voice_view != null){
			play_voice_view.stopVoice();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pauses each map that exists and stops any voice playback, so audio does not continue
		// while the screen is hidden.
		if (mMapView != null){
			mMapView.onPause();
		}

		if (mapview_shipper_position != null){
			mapview_shipper_position.onPause();
		}
		if (play_voice_view != null){
			play_voice_view.stopVoice();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {

		// Resumes each existing map before the base class resumes.
		if (mMapView != null){
			mMapView.onResume();
		}

		if (mapview_shipper_position != null){
			mapview_shipper_position.onResume();
		}

		super.onResume();
	}

	/**
	 * 构建复制地址对话框函数
	 */
	private void CreateCopyAddressDialog() {
		// The copy dialog is anchored to the bottom and stretched to the full display width. It
		// closes when touched outside.
		View v = View.inflate(this, R.layout.dialog_copy_address, null);
		mDlgCopyAddress = new Dialog(this, R.style.custom_dialog);
		mDlgCopyAddress.setContentView(v);
		mDlgCopyAddress.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = mDlgCopyAddress.getWindow().getAttributes();
		Point point = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(point);
		int width = point.x;
		int height = point.y;
		lp.width = width;
		lp.gravity = Gravity.BOTTOM;
		mDlgCopyAddress.getWindow().setAttributes(lp);

		// 获取各组件的实例
		tv_copy_address = (TextView) v.findViewById(R.id.tv_copy_address);
		tv_copy_cancel = (TextView) v.findViewById(R.id.tv_copy_cancel);

		tv_copy_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mDlgCopyAddress != null){
					mDlgCopyAddress.cancel();
				}
			}
		});

		tv_copy_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the last long-pressed address as plain text, confirms with a toast, and
				// closes the dialog.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);//声明ClipboardManager
				cmb.setPrimaryClip(ClipData.newPlainText(null, strCopyText));
				ToastUtils.showTextToast(mContext,"地址己复制");
				mDlgCopyAddress.cancel();
			}
		});


	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// When the call permission is granted, dials the number held by the call dialog. The
			// dialog is cancelled whether or not the permission was granted.
			case PermissionUtils.PERMISSION_CALLPHON_REQ_CODE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Intent intent_call = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + mDlgCall.getPhoneText()));
					mContext.startActivity(intent_call);
					mDlgCall.cancel();

				} else {
					//已拒绝权限
					mDlgCall.cancel();
				}
			}
		}
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		// Builds an OK/Cancel dialog. Cancel has no listener, so it only dismisses.
		new AlertDialog.Builder(mContext)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	/**
	 * 获取num二进制表示第n位的值
	 * @param num,要计算的值
	 * @param n,要计算的第n位(从右往左数起，最低位为第0位)
	 * @return 二进制数第n位的值
	 */
	private static int calBitValInPos(int num,int n) {
		// Masks every bit except bit n. For example, num 6 with n 1 gives 6 & 2 = 2, so the method
		// returns 1. Num 5 with n 1 gives 0, which is returned as is.
		num = num&(1<<n);
		if (num == 0) {
			return num;
		}
		return 1;
	}

}
