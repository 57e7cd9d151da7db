/*
 * Shows a route on an embedded map from the device's current position to a destination passed in
 * the launching intent, and can hand the same trip to an installed external map app. onCreate
 * reads the destination extras, sets up the map and route search, and waits for the map to load
 * before starting a location request. The first usable fix fills the start coordinates and plan
 * nodes and triggers a driving search. The drive, walk and bike buttons then re-run the search in
 * their own mode, and each result callback draws the first returned line as an overlay. The start
 * coordinates, the plan nodes and mCurrentMode are shared by the location callback, the button
 * handler and the app-picker dialog, and both the buttons and the dialog refuse to act until a fix
 * has arrived.
 */
package com.ixvario.ui.activity.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.base.BaseActivity;
import com.ixvario.mapapi.overlayutil.BikingRouteOverlay;
import com.ixvario.mapapi.overlayutil.DrivingRouteOverlay;
import com.ixvario.mapapi.overlayutil.OverlayManager;
import com.ixvario.mapapi.overlayutil.WalkingRouteOverlay;
import com.ixvario.utils.ToastUtils;
import com.ixvario.widget.SelectSigleWheelDialog;
import com.ixvario.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位导航
 */
public class NavigationActivity extends BaseActivity implements
		View.OnClickListener, OnGetRoutePlanResultListener {
	@ViewInject(R.id.iv_back_home_icon)
	private ImageView back_home;
	@ViewInject(R.id.tv_select_nav_app)
	private TextView mTvSelect_Nav_App;
	/**
	 * Bound with findViewById in onCreate rather than by injection; it also receives onPause,
	 * onResume and onDestroy so the map follows the activity lifecycle.
	 */
	private MapView mMapView;
	private RoutePlanSearch mSearch = null;	//路线搜索，主要封装了 驾车（公交，步行）路线规划的搜索
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	/**
	 * Starts false and is flipped once in onCreate, so from then on all three overlay subclasses
	 * return the custom start and end drawables; while false they return null.
	 */
	private boolean useDefaultIcon = false;
	@ViewInject(R.id.nav_drive)
	private ImageButton mBtnDrive;
	@ViewInject(R.id.nav_walk)
	private ImageButton mBtnWalk;
	@ViewInject(R.id.nav_biking)
	private ImageButton mBtnBiking;
	/**
	 * These values are stored in mCurrentMode, and the app-picker dialog's switch chooses which
	 * external route call to make from them.
	 */
	private static final int ROUTE_PLAN_DRIVE =1;//1代表 驾车
	private static final int ROUTE_PLAN_TRANSIT=2;//2代表 公交
	private static final int ROUTE_PLAN_WALK =3;//3代表 步行
	private int nodeIndex = -1;	//node索引
	/**
	 * Set to ROUTE_PLAN_DRIVE in onCreate and changed by the route buttons; only the app-picker
	 * dialog reads it.
	 */
	private int mCurrentMode;
	/**
	 * Both stay null until the first usable fix, and onClick treats startNode == null as "not
	 * located yet".
	 */
	private PlanNode startNode,endNode;
	private LatLng mStartLatLng,mEndLatLng;
	/**
	 * Boxed so that null can mean "no fix yet", which the dialog checks on the start pair. The end
	 * pair comes from intent extras and becomes 0 when an extra is missing.
	 */
	private Double mDbStart_Lat,mDbStart_Lng,mDbEnd_Lat,mDbEnd_Lng;
	private RouteLine route = null;	//当前显示的路线
	/**
	 * Holds the overlay of the last successful search; each new search calls mBaiduMap.clear()
	 * first instead of removing this overlay.
	 */
	private OverlayManager routeOverlay = null;	//管理Overlay及其缩放

	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;
	private Context context;
	private SelectSigleWheelDialog navAppDialog;
	/**
	 * Filled by getNavApplist; the dialog's wheel position indexes straight into this list.
	 */
	private List<PackageInfo> mNavAppList;
	/**
	 * The start name holds the city of the fix and is used as the city for the transit hand-off;
	 * the end name is the destination label from the intent.
	 */
	private String mStrStart_Name,mStrEnd_Name;
	private MapStatusUpdate mapStatusUpdate;
	/**
	 * Registered in initLocationService; only a usable fix changes any state here.
	 */
	private BDLocationListener mListener2 = new BDLocationListener() {
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("-----location-->" + location.getLocType());
			// Only a GPS, network, offline or cached fix is used. Until one arrives, the start coordinates,
			// startNode and endNode stay unset, and the route is never requested.
			if (Utils.isLocated(location)) {
				TGApplication.getInstance().setLatitude(location.getLatitude());
				TGApplication.getInstance().setLongitude(location.getLongitude());
				// Stopping after the first fix gives one location and one automatic driving
				// search; the buttons later reuse the stored nodes.
				mLocationClient.stop();
				mDbStart_Lat =TGApplication.getInstance().getLatitude();
				mDbStart_Lng =TGApplication.getInstance().getLongitude();
				mStrStart_Name = location.getCity();
				LogUtils.e("mDbStart_lat"+String.valueOf(mDbStart_Lat)+"mDbStart_Lng"+String.valueOf(mDbStart_Lng)
						+"mDbEnd_Lat="+String.valueOf(mDbEnd_Lat)+"mDbEnd_Lng="+String.valueOf(mDbEnd_Lng));
				mStartLatLng=new LatLng(mDbStart_Lat,mDbStart_Lng);//获取起点经纬度
				// The end coordinates were read from the intent in onCreate, before the map loaded
				// and location started, so they are already set here.
				mEndLatLng=new LatLng(mDbEnd_Lat,mDbEnd_Lng);//获取终点经纬度
				startNode = PlanNode.withLocation(mStartLatLng);
				endNode =PlanNode.withLocation(mEndLatLng);
				// Centers on the start point first; the overlay drawn by the driving callback then
				// zooms to fit the whole route.
				MapStatusUpdate update= MapStatusUpdateFactory.newLatLng(new LatLng(mDbStart_Lat,mDbStart_Lng));
				mBaiduMap.setMapStatus(update);
				//驾车线路规划
				mSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(startNode).to(endNode));
				// The loading dialog is closed only after a usable fix, so it stays up while no
				// fix has arrived.
				ToastUtils.cancelLoadingDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_navigation);
		ViewUtils.inject(this);
		context= this;
		back_home.setOnClickListener(this);
		mTvSelect_Nav_App.setOnClickListener(this);
		mBtnDrive.setOnClickListener(this);
		mBtnBiking.setOnClickListener(this);
		mBtnWalk.setOnClickListener(this);
		// Drive is pre-selected to match the driving search that the first fix starts
		// automatically.
		mBtnDrive.setSelected(true);//默认选中driveButton为true
		mMapView= (MapView) findViewById(R.id.bmapView);
		mNavAppList=new ArrayList<>();
		// Must run before initNavAppDialog, which builds its wheel from mNavAppList.
		getNavApplist();
		Intent intent=  getIntent();
		mMapView.showScaleControl(true);//显示比例尺
		mMapView.showZoomControls(false);//不显示缩放按钮
		// Only a child at index 1 that is an ImageView or ZoomControls is hidden; any other kind
		// of view is left alone.
		View child = mMapView.getChildAt(1);	//隐藏地图的第二个子视图（图片或缩放控件）
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){
			child.setVisibility(View.INVISIBLE);
		}
		// Turns false into true, so the custom marker drawables are used.
		useDefaultIcon = !useDefaultIcon;
		mCurrentMode =ROUTE_PLAN_DRIVE;
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Registered before any search can start, so all four route callbacks come back to this
		// activity.
		mSearch.setOnGetRoutePlanResultListener(this);
		mDbEnd_Lat=intent.getDoubleExtra("END_LAT",0);
		mDbEnd_Lng=intent.getDoubleExtra("END_LNG",0);
		mStrEnd_Name=intent.getStringExtra("END_NAME");
		initNavAppDialog();
		mBaiduMap = mMapView.getMap();
		mUiSettings= mBaiduMap.getUiSettings();
		route =null;
		mBaiduMap.clear();
		// Location is started only after the map has loaded, so the first fix can move the map and
		// draw the route.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				initLocationService();
			}
		});
		mUiSettings.setOverlookingGesturesEnabled(false);			//设置不可俯视手势
		mUiSettings.setCompassEnabled(false);						//关闭指南针
		mUiSettings.setRotateGesturesEnabled(false);				//设置不可旋转手势
		mBaiduMap.setMyLocationEnabled(true);
	}

	/**
	 * 导航软件选择
	 */
	private void initNavAppDialog() {
		// The names array is filled in the same order as mNavAppList, so a wheel position maps
		// back to the matching package.
		int len=mNavAppList.size();
		String[] names= new String[len];
		for (int i=0;i<mNavAppList.size();i++){
			names[i]=mNavAppList.get(i).applicationInfo.loadLabel(getPackageManager()).toString();
		}
		// With no matching app, navAppDialog stays null; onClick checks the list size before
		// touching it.
		if (len==0){
			return;
		}
		navAppDialog = new SelectSigleWheelDialog(NavigationActivity.this,"请选择导航软件");
		navAppDialog.init(names);
		navAppDialog.setSelectValue(new SelectSigleWheelDialog.SelectValueInterfacePeople(){
			@Override
			public void onClick(int position) {
				// The external hand-off needs the start point, so nothing happens until the
				// location callback has set it.
				if (mDbStart_Lat == null || mDbStart_Lng == null) {
					ToastUtils.showTextToast(NavigationActivity.this, "正在定位，请稍候");
					return;
				}
				// The package matching this name goes through the SDK route helpers by mode; any
				// other entry, which getNavApplist limits to the second package, is launched with
				// a route URI.
				if (mNavAppList.get(position).packageName.equalsIgnoreCase("com.baidu.BaiduMap")) {
					LogUtils.e("mDbStart_lat,mDbStart_Lng"+mDbStart_Lat.toString()+mDbStart_Lng.toString()+mDbEnd_Lat.toString()+mDbEnd_Lng.toString()+mStrEnd_Name);
					LatLng sLatLng=new LatLng(mDbStart_Lat, mDbStart_Lng);
					LatLng eLatLng=new LatLng(mDbEnd_Lat, mDbEnd_Lng);
					RouteParaOption routeParaOption=new RouteParaOption().startPoint(sLatLng).endPoint(eLatLng);
					// Only the three mode constants are handled; any other value of mCurrentMode
					// opens nothing.
					switch (mCurrentMode){
						case ROUTE_PLAN_DRIVE:
							try {
								BaiduMapRoutePlan.openBaiduMapDrivingRoute(routeParaOption, NavigationActivity.this.context);
							} catch (BaiduMapAppNotSupportNaviException e) {
								e.printStackTrace();
								// The SDK throws this when the app cannot open the route, so the
								// user is offered the install dialog.
								NavigationActivity.this.showDialog();
							}
							break;
						case ROUTE_PLAN_TRANSIT:
							try {
								// The transit route also needs a city, taken from the city of the
								// location fix.
								routeParaOption.cityName(mStrStart_Name);
								BaiduMapRoutePlan.openBaiduMapTransitRoute(routeParaOption, NavigationActivity.this.context);
							} catch (BaiduMapAppNotSupportNaviException e) {
								e.printStackTrace();
								NavigationActivity.this.showDialog();
							}
							break;
						case ROUTE_PLAN_WALK:
							try {
								BaiduMapRoutePlan.openBaiduMapWalkingRoute(routeParaOption, NavigationActivity.this.context);
							} catch (BaiduMapAppNotSupportNaviException e) {
								e.printStackTrace();
								NavigationActivity.this.showDialog();
							}
							break;
						default:
							break;
					}
				}else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);//设置为默认的类别
					// Coordinates go into the query as decimal strings from Double.toString; the
					// start label is fixed text and the end label is the name from the intent.
					intent.setData(Uri.parse("androidamap://route?sourceApplication="+"ixvario"+"&slat="+mDbStart_Lat.toString()+"&slon="+
							mDbStart_Lng.toString()+"&sname=我的位置&dlat="+mDbEnd_Lat.toString()+"&dlon="+mDbEnd_Lng.toString()+"&dname="+mStrEnd_Name.toString()+
							"&dev=0&m=0&t=2"));
					// Restricts the intent to the one package that getNavApplist found installed.
					intent.setPackage("com.autonavi.minimap");
					startActivity(intent);
				}
			}
		});
	}


	/**
	 * Shown when a route call throws the not-supported exception; confirm dismisses and asks
	 * OpenClientUtil for the latest app, cancel only dismisses.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				OpenClientUtil.getLatestBaiduMapApp(context);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 获取手机上的导航软件
	 */
	private void getNavApplist() {
		PackageManager pm = this.getPackageManager();// 获得PackageManager对象
		// Flags 0 return basic info for every installed package; each package name is matched
		// case-insensitively against the two accepted names, in the order the package manager
		// returns them.
		List<PackageInfo> packnames = pm.getInstalledPackages(0);
		for (int i = 0; i < packnames.size(); i++) {
			String appname=packnames.get(i).packageName;
			if (appname.equalsIgnoreCase("com.baidu.BaiduMap")||appname.equalsIgnoreCase("com.autonavi.minimap")){
				mNavAppList.add(packnames.get(i));
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The guard covers only the three route buttons, so back and the app selector still work
		// before a fix arrives.
		if (startNode == null && (view.getId() == R.id.nav_walk || view.getId() == R.id.nav_drive || view.getId() == R.id.nav_biking)) {
			ToastUtils.showTextToast(this, "正在定位，请稍候");
			return;
		}
		switch (view.getId()) {
			case R.id.iv_back_home_icon:
				this.finish();
				break;
			case R.id.nav_walk:
				mBtnDrive.setSelected(false);
				mBtnBiking.setSelected(false);
				mBtnWalk.setSelected(true);
				// The old route and all map overlays are cleared before the new search; the new
				// overlay is drawn later in the matching result callback.
				route = null;
				mBaiduMap.clear();
				mCurrentMode = ROUTE_PLAN_WALK;
				mSearch.walkingSearch((new WalkingRoutePlanOption())
						.from(startNode).to(endNode));
				break;
			case R.id.nav_drive:
				mBtnDrive.setSelected(true);
				mBtnBiking.setSelected(false);
				mBtnWalk.setSelected(false);
				route = null;
				mBaiduMap.clear();
				mCurrentMode = ROUTE_PLAN_DRIVE;
				//发起驾车线路规划请求
				mSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(startNode).to(endNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));//规划最短距离
				break;
			case R.id.nav_biking:
				mBtnDrive.setSelected(false);
				mBtnBiking.setSelected(true);
				mBtnWalk.setSelected(false);
				route = null;	//上次线路清零
				mBaiduMap.clear();
				mCurrentMode = ROUTE_PLAN_WALK-1;
				mSearch.bikingSearch((new BikingRoutePlanOption())
						.from(startNode).to(endNode));
				break;
			case R.id.tv_select_nav_app:
				// Checked before using navAppDialog, which is null when the list is empty.
				if (mNavAppList.size()==0){
					ToastUtils.showTextToast(this,"您未安装百度导航或高德导航软件!");
					return;
				}
				// Prevents a second show while the dialog is already open.
				if (!navAppDialog.isShowing()){
					navAppDialog.show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		// The client exists only once the map has loaded; the listener is unregistered before stop
		// so no fix is delivered to a destroyed activity.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mListener2);
			mLocationClient.stop();
		}
		// mSearch is always created in onCreate, so it can be destroyed without a null check.
		mSearch.destroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Traced outcomes: null gives a toast and returns; an ambiguous address gives a toast and
		// returns; any other error gives a toast and draws nothing; success gives no toast and
		// draws the route.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		}
		if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			//起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;		//重置索引
			// Only the first returned line is shown and kept as the current route.
			route = result.getRouteLines().get(0);	//获取路径规划数据, (以返回的第一条数据为例)
			//创建WalkingRouteOverlay实例
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
			// Marker taps on the map go to this overlay.
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));	//	设置步行路线Overlay数据, result.getRouteLines().get(0):步行路线
			overlay.addToMap();	//将所有的overlay 添加到地图上
			// Zooms the map so the whole route fits on screen.
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		//公交路线规划结果不处理
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Same flow as the walking callback: a toast for any failure, early return on null or an
		// ambiguous address, and drawing only on success.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		}
		if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR){
			nodeIndex = -1;		//重置索引
			route = result.getRouteLines().get(0);	//获取路径规划数据, (以返回的第一条数据为例)
			//创建DrivingRouteOverlay实例
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			// Kept so the next search replaces the overlay reference; the map itself is cleared by
			// onClick.
			routeOverlay = overlay;
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));	//	设置驾车路线Overlay数据, result.getRouteLines().get(0):驾车路线
			overlay.addToMap();	//将所有的overlay 添加到地图上
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {
		// The same result handling as the walking callback. The first line is given to
		// the overlay.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		}
		if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			//起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;		//重置索引
			route = result.getRouteLines().get(0);	//获取路径规划数据, (以返回的第一条数据为例)
			//创建BikingRouteOverlay实例
			BikingRouteOverlay overlay = new MyBikingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));	//	设置骑行路线Overlay数据, result.getRouteLines().get(0):骑行路线
			overlay.addToMap();	//将所有的overlay 添加到地图上
			overlay.zoomToSpan();
		}
	}

	/**
	 * Gives driving overlays the custom start and end marker images while useDefaultIcon is true,
	 * and null otherwise.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_baidumap_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_baidumap_en);
			}
			return null;
		}
	}

	/**
	 * Same marker choice as the driving subclass, for walking overlays.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {
		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_baidumap_st);
			}
			return null;
		}
		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_baidumap_en);
			}
			return null;
		}
	}

	/**
	 * Same marker choice as the driving subclass, for cycling overlays.
	 */
	private class MyBikingRouteOverlay extends BikingRouteOverlay {
		public MyBikingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_baidumap_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_baidumap_en);
			}
			return null;
		}
	}

	/**
	 * Called from the map-loaded callback; the null check makes later calls reuse the first client
	 * instead of starting another.
	 */
	private void initLocationService(){
		if (mLocationClient== null){
				mLocationClient=new LocationClient(context);
				mLocationClientOption=getDefaultLocationClientOption();
				mLocationClient.registerLocationListener(mListener2);
				mLocationClient.setLocOption(mLocationClientOption);
				// Starts the request; results arrive in mListener2, which stops the client after
				// the first usable fix.
				mLocationClient.start();
		}
	}

	/**
	 * Builds the option once and caches it in the field, so later calls return the same object.
	 */
	public LocationClientOption getDefaultLocationClientOption(){
		if(mLocationClientOption == null){
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// bd09ll coordinates match what the map and route search take, so the fix is used
			// without conversion.
			mLocationClientOption.setCoorType("bd09ll");
			// A scan span of 0 asks for a single location rather than periodic updates.
			mLocationClientOption.setScanSpan(0);
			mLocationClientOption.setIsNeedAddress(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);
			mLocationClientOption.setNeedDeviceDirect(false);
			mLocationClientOption.setLocationNotify(false);
			mLocationClientOption.setIgnoreKillProcess(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);
			mLocationClientOption.setIsNeedLocationPoiList(true);
			mLocationClientOption.SetIgnoreCacheException(false);
			mLocationClientOption.setOpenGps(true);
			mLocationClientOption.setProdName("shaohuo");

		}
		return mLocationClientOption;
	}
	@Override
	protected void onPause() {
		// The MapView is paused and resumed together with the activity, as the map SDK requires.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
}
