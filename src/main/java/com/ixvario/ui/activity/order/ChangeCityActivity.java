/*
 * Lets the user pick a city from the server's list of open cities, from up to three recently
 * picked cities kept in preferences, or from the device's located city, and returns the pick in
 * the "SELECTED_CITY" extra. onCreate only starts a Baidu location request. The location callback
 * records the city name and then calls initData, which loads recent cities, wires the alphabet
 * side bar and the list, and requests the open cities. The open-city response refills the app-wide
 * list, tags each city with its pinyin initial, sorts it, and shows the located-city row only if
 * that name is an open city, copying its server id. Every pick saves the recent-city slots before
 * finishing.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.adapter.OpenCityAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.OpenCityModel;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.utils.CharacterParser;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PinyinComparator;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.SideBar;
import com.ixvario.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 更改城市
 * 
 */
public class ChangeCityActivity extends BaseActivity {

	private Context mContext;

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.sb_indicator)
	private SideBar sb_indicator;
	@ViewInject(R.id.tv_selected_letter)
	private TextView tv_selected_letter;
	@ViewInject(R.id.lv_opencity)
	private ListView lv_open_city;
	@ViewInject(R.id.tv_located_city)
	private TextView tv_located_city;
	@ViewInject(R.id.tv_recent_city1)
	private TextView tv_recent_city1;
	@ViewInject(R.id.tv_recent_city2)
	private TextView tv_recent_city2;
	@ViewInject(R.id.tv_recent_city3)
	private TextView tv_recent_city3;
	@ViewInject(R.id.ll_location_city)
	private LinearLayout ll_location_city;

	/** 定位获取当前城市 */
	private OpenCityModel mLocalCity = new OpenCityModel();
	/** 开通城市列表 */
	private List<OpenCityModel> mOpenCityList;
	/** 当前选中的城市 */
	private OpenCityModel mSelectedCity = new OpenCityModel();
	/** 最近选中的城市1 */
	private OpenCityModel mRecentCity1 = new OpenCityModel();
	/** 最近选中的城市2 */
	private OpenCityModel mRecentCity2 = new OpenCityModel();
	/** 最近选中的城市3 */
	private OpenCityModel mRecentCity3 = new OpenCityModel();

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;
	private OpenCityAdapter mOpenCityAdapter;
	public static int REQUEST_SELECT_CITY_CODE = 50;
	
	private LinearLayout layoutNewAdd;//新增地址跳转框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_city);
		ViewUtils.inject(this);
		mContext = this;
		// 开启定位服务，定位完成后再初始化数据
		initLocationService();
	}

	@Override
	protected void onDestroy() {
		// A location result may still be pending when the screen closes, so the listener is
		// removed and the client stopped before teardown.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mListener2);
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	private void initData() {
		
		layoutNewAdd = (LinearLayout) findViewById(R.id.layoutNewAdd);
		// The new-address row is shown only when Constants.isShow equals "1".
		layoutNewAdd.setVisibility(Constants.isShow.equals("1") ? View.VISIBLE : View.GONE);

		// The recent slots must be loaded before any list click, because the click handler
		// compares the picked name against them.
		getRecentCity();

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		tv_title_center.setText(getResources().getString(R.string.change_city_title));

		sb_indicator.setTextView(tv_selected_letter);// 设置右侧触摸监听
		sb_indicator.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {// 该字母首次出现的位置
				// The adapter exists only after loadOpenCity succeeds, so touches on the side bar
				// before then are ignored.
				if (mOpenCityAdapter == null) {
					return;
				}
				// The adapter gives the first list position whose section matches the touched
				// letter, or -1 when no city starts with it, in which case the list does not move.
				int position = mOpenCityAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_open_city.setSelection(position);
				}
			}
		});

		lv_open_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedCity = mOpenCityAdapter.getItem(position);
				LogUtils.e("regionID=" + mSelectedCity.getId());

				// A city is rotated in only when its name matches none of the three slots. For
				// example, slots A,B,C and a pick of D become D,A,B, and C is dropped; a pick of B
				// leaves A,B,C as they were.
				if (!mSelectedCity.getName().equals(mRecentCity1.getName())
						&& !mSelectedCity.getName().equals(mRecentCity2.getName())
						&& !mSelectedCity.getName().equals(mRecentCity3.getName())) {// 选择的新城市不等于已有的城市时
					mRecentCity3 = mRecentCity2;
					mRecentCity2 = mRecentCity1;
					mRecentCity1 = mSelectedCity;
					tv_recent_city1.setText(mRecentCity1.getName());
					tv_recent_city2.setText(mRecentCity2.getName());
					tv_recent_city3.setText(mRecentCity3.getName());
				}
				// The slot texts are updated, but the screen finishes right away, so what matters
				// is what returnSelectedCity saves.
				returnSelectedCity(mSelectedCity);
			}

		});
		loadOpenCity();
	}

	/**
	 * 选择了城市后返回
	 * 
	 */
	public void returnSelectedCity(OpenCityModel selectedCity) {
		// The slots are saved on every pick. For a recent or located pick they are unchanged, so
		// the same values are written again.
		saveRecentCity();
		Intent intent = new Intent();
		intent.putExtra("SELECTED_CITY", selectedCity);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@OnClick({ R.id.iv_title_left, R.id.tv_located_city, R.id.tv_recent_city1, R.id.tv_recent_city2,
			R.id.tv_recent_city3 })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.tv_located_city:
			// The located city's name is reset to "" when location fails, so a tap on it then does
			// nothing.
			if (!TextUtils.isEmpty(mLocalCity.getName())) {
				returnSelectedCity(mLocalCity);
			}
			break;
		case R.id.tv_recent_city1:
			// Slots with an empty stored name are set INVISIBLE in getRecentCity and do not
			// receive taps, so normally only stored cities can be chosen here.
			mSelectedCity = mRecentCity1;
			returnSelectedCity(mSelectedCity);
			break;
		case R.id.tv_recent_city2:
			mSelectedCity = mRecentCity2;
			returnSelectedCity(mSelectedCity);
			break;
		case R.id.tv_recent_city3:
			mSelectedCity = mRecentCity3;
			returnSelectedCity(mSelectedCity);
			break;
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each of the six keys defaults to "", and an empty name hides its slot with INVISIBLE, which
	 * keeps the row's layout space.
	 */
	private void getRecentCity() {
		mRecentCity1.setName(PreferencesUtils.getString(mContext, "recent_city1_name", ""));
		mRecentCity1.setId(PreferencesUtils.getString(mContext, "recent_city1_id", ""));
		mRecentCity2.setName(PreferencesUtils.getString(mContext, "recent_city2_name", ""));
		mRecentCity2.setId(PreferencesUtils.getString(mContext, "recent_city2_id", ""));
		mRecentCity3.setName(PreferencesUtils.getString(mContext, "recent_city3_name", ""));
		mRecentCity3.setId(PreferencesUtils.getString(mContext, "recent_city3_id", ""));

		if (mRecentCity1.getName().equals(""))
			tv_recent_city1.setVisibility(View.INVISIBLE);
		else {
			tv_recent_city1.setText(mRecentCity1.getName());
			tv_recent_city1.setVisibility(View.VISIBLE);
		}
		if (mRecentCity2.getName().equals(""))
			tv_recent_city2.setVisibility(View.INVISIBLE);
		else {
			tv_recent_city2.setText(mRecentCity2.getName());
			tv_recent_city2.setVisibility(View.VISIBLE);
		}
		if (mRecentCity3.getName().equals(""))
			tv_recent_city3.setVisibility(View.INVISIBLE);
		else {
			tv_recent_city3.setText(mRecentCity3.getName());
			tv_recent_city3.setVisibility(View.VISIBLE);
		}
	}

	private void saveRecentCity() {
		PreferencesUtils.putString(mContext, "recent_city1_name", mRecentCity1.getName());
		PreferencesUtils.putString(mContext, "recent_city1_id", mRecentCity1.getId());
		PreferencesUtils.putString(mContext, "recent_city2_name", mRecentCity2.getName());
		PreferencesUtils.putString(mContext, "recent_city2_id", mRecentCity2.getId());
		PreferencesUtils.putString(mContext, "recent_city3_name", mRecentCity3.getName());
		PreferencesUtils.putString(mContext, "recent_city3_id", mRecentCity3.getId());
	}

	/**
	 * 加载开通城市
	 */
	private void loadOpenCity() {
		try {
			// The loading dialog is dismissed in every callback and in the catch below, so no path
			// leaves it showing.
			ToastUtils.showLoadingDialog(mContext);
			HashMap<String, Object> map = new HashMap<>();
			RequestApi.postCommon_List(this, Constant.URL.GOODS_ADDRESS_OPENCITY, map,
					new SimpleResultListener<List<OpenCityModel>>() {
						@Override
						public void onSuccess(List<OpenCityModel> records) {
							ToastUtils.cancelLoadingDialog();
							// The app-wide open-city list is replaced rather than appended to, so
							// repeated visits do not duplicate entries.
							if (TGApplication.getInstance().mListOpenCity.size() != 0) {
								TGApplication.getInstance().mListOpenCity.clear();
							}
							TGApplication.getInstance().mListOpenCity.addAll(records);
							// filOpenCitData assigns mOpenCityList, so it must run before the sort
							// and before the adapter is built.
							filOpenCitData(records);
							Collections.sort(mOpenCityList, pinyinComparator);
							mOpenCityAdapter = new OpenCityAdapter(ChangeCityActivity.this, mOpenCityList);
							lv_open_city.setAdapter(mOpenCityAdapter);

							boolean isLocationClientIn = false;
							// 判断当前的城市是否是开通城市
							for (OpenCityModel openCityModel : records) {
								if (mLocalCity.getName().equals(openCityModel.getName())) {
									isLocationClientIn = true;
									mLocalCity.setId(openCityModel.getId());
									break;
								}
							}

							if (!isLocationClientIn) {// 当前所处属于非开通城市的处理
								ll_location_city.setVisibility(View.GONE);
							} else {
								ll_location_city.setVisibility(View.VISIBLE);
							}

						}

						@Override
						public void onSuccess(int code, String errorMsg) {
							ToastUtils.cancelLoadingDialog();
							if (!TextUtils.isEmpty(errorMsg)) {
								ToastUtils.showTextToast(mContext, errorMsg);
							}
						}

						@Override
						public void onFailure(String errorMsg) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(mContext, errorMsg);
						}

						@Override
						public void onException(String errorMsg) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(mContext, errorMsg);
						}
					}, new OpenCityModel());

		} catch (Exception e) {
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
		}
	}

	/** * 为ListView填充数据 ****/
	private List<OpenCityModel> filOpenCitData(List<OpenCityModel> date) {
		// Builds a fresh list on each call, replacing any earlier one.
		mOpenCityList = new ArrayList<OpenCityModel>();
		OpenCityModel openCityModel;
		for (int i = 0; i < date.size(); i++) {
			openCityModel = date.get(i);
			String pinyin = characterParser.getSelling(openCityModel.getName());
			// The first pinyin letter is uppercased. A letter A–Z becomes the section letter, and
			// anything else (a digit or symbol) groups the city under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				openCityModel.setSortLetters(sortString.toUpperCase());
			} else {
				openCityModel.setSortLetters("#");
			}
			mOpenCityList.add(openCityModel);
		}
		return mOpenCityList;
	}

	/**
	 * 开启定位服务
	 */
	private void initLocationService() {
		// The client is created and started only once per activity instance.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener2); // 注册监听函数
			mLocationClient.setLocOption(mLocationClientOption);
			// The result comes back asynchronously in mListener2, which is where the rest of the
			// screen gets initialised.
			mLocationClient.start();
		}
	}

	/**
	 * 通过百度Api 请求定位
	 */
	private BDLocationListener mListener2 = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("-----location-->" + (location == null ? null : location.getLocType()));
			// 获取定位类型、定位错误返回码
			if (!Utils.isLocated(location) || location.getCity() == null) {
				ll_location_city.setVisibility(View.GONE);
				mLocalCity.setName("");
				mLocationClient.stop();
			} else {
				// The coordinates are stored in the application object, where other screens such
				// as ExpressPickupOrderActivity read them back.
				TGApplication.getInstance().setLatitude(location.getLatitude());
				TGApplication.getInstance().setLongitude(location.getLongitude());
				tv_located_city.setText(location.getCity());
				mLocationClient.stop();
				mLocalCity.setName(location.getCity());
			}
			
			// initData runs after either outcome, so the list still loads when location fails. A
			// scan span of 0 asks for a single fix, and the client is stopped above, so this
			// normally runs once.
			initData();
		}

	};

	/**
	 * 获取配置百度定位服务的相关参数
	 * 
	 * @return 定位参数
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		// The options are built lazily and cached in the field, so initLocationService gets back
		// the same instance it assigns.
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
			// Coordinates come back in Baidu's bd09ll system, and these are the values stored in
			// the application object.
			mLocationClientOption.setCoorType("bd09ll");// 设置返回经纬度坐标类型
			mLocationClientOption.setScanSpan(0);// 设置发起定位请求的间隔，单位ms
			mLocationClientOption.setIsNeedAddress(true);// 设置需要地址信息
			mLocationClientOption.setIsNeedLocationDescribe(true);// 设置需要地址描述
			mLocationClientOption.setNeedDeviceDirect(false);// 设置不需要设备方向结果
			mLocationClientOption.setLocationNotify(false);
			mLocationClientOption.setIgnoreKillProcess(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);
			mLocationClientOption.setIsNeedLocationPoiList(true);// 设置需要POI结果
			mLocationClientOption.SetIgnoreCacheException(false);
			mLocationClientOption.setOpenGps(true);// 设置使用gps
			mLocationClientOption.setProdName("shaohuo");
		}
		return mLocationClientOption;
	}

}
