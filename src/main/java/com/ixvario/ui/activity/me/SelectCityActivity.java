/*
 * Lets the user pick a city and hands it back to the calling screen as an activity result. On
 * create it starts one Baidu location request; only when that answers, success or failure, does
 * initData read the three recent cities from preferences, wire the letter side bar and list
 * clicks, and request the open-city list from the server. The server list is tagged with sort
 * letters, sorted with PinyinComparator and shown, and the located-city row stays visible only if
 * its name appears in that list. Every pick goes through returnSelectedCity, which stores the
 * recent cities, sets RESULT_OK with the city under "SELECTED_CITY" and finishes.
 */
package com.ixvario.ui.activity.me;

import android.app.Activity;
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
import com.ixvario.utils.CharacterParser;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PinyinComparator;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity {

	/**
	 * Public, non-final request code for starting this screen for a result.
	 */
	public static int REQUEST_SELECT_CITY_CODE = 0x0032;// 50
	private Context mContext = null;

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;// 标题左边按钮

	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;

	@ViewInject(R.id.tv_located_city)
	private TextView tv_located_city;// 定位到的城市

	@ViewInject(R.id.tv_recent_city1)
	private TextView tv_recent_city1;// 最近选择的城市1
	@ViewInject(R.id.tv_recent_city2)
	private TextView tv_recent_city2;
	@ViewInject(R.id.tv_recent_city3)
	private TextView tv_recent_city3;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	/**
	 * The name comes from the location listener (empty after a failed location); the id is copied
	 * from the matching open city in loadOpenCity.
	 */
	private OpenCityModel mLocalCity = new OpenCityModel();// 定位到的城市
	/**
	 * Replaced by the clicked item or a recent slot, or filled in place for the located city, just
	 * before it is returned.
	 */
	private OpenCityModel mSelectedCity = new OpenCityModel();;// 手动选择的城市
	/**
	 * The three recent slots are read in getRecentCity, rotated on list clicks and written back in
	 * saveRecentCity; slot 1 is the newest.
	 */
	private OpenCityModel mRecentCity1 = new OpenCityModel();// 最近选择的城市1
	private OpenCityModel mRecentCity2 = new OpenCityModel();// 最近选择的城市2
	private OpenCityModel mRecentCity3 = new OpenCityModel();// 最近选择的城市3

	@ViewInject(R.id.lv_opencity)
	private ListView lv_open_city;// 已开通的城市列表展示
	@ViewInject(R.id.sb_indicator)
	private SideBar sb_indicator;// 导航条
	@ViewInject(R.id.tv_selected_letter)
	private TextView tv_selected_letter;// 当前选择的字母

	@ViewInject(R.id.ll_location_city)
	private LinearLayout ll_location_city;//定位城市布局

	// 已开通城市列表
	private List<OpenCityModel> mOpenCityList;
	/**
	 * Null until the open-city request succeeds; the side bar listener checks for this before
	 * using it.
	 */
	private OpenCityAdapter mOpenCityAdapter;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		ViewUtils.inject(this);
		// Set before the location request starts, so the preference and toast calls reached later
		// through the listener have a context.
		mContext = this;
		// 初始化定位参数
		initLocationService();
	}

	@Override
	protected void onDestroy() {
		// Unregistering and stopping the client keeps the listener, which updates views and calls
		// initData, from firing after the screen is gone.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mListener2);
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Called from the location listener, so recent cities and the server list are set up only
	 * after a location result has arrived; mLocalCity's name is therefore final here, which the
	 * open-city check in loadOpenCity relies on.
	 */
	private void initData() {
		getRecentCity();// 获取最近访问的城市
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// 标题
		tv_title_center.setText("选择城市");
		// 设置右侧触摸监听
		sb_indicator.setTextView(tv_selected_letter);
		sb_indicator.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mOpenCityAdapter == null ? -1 : mOpenCityAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_open_city.setSelection(position);
				}
			}
		});
		// 列表点击监听
		lv_open_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				mSelectedCity = mOpenCityAdapter.getItem(position);
				LogUtils.e("regionID=" + mSelectedCity.getId());
				// Rotation example: recents A, B, C and a pick of D give D, A, B with C dropped;
				// picking B matches a recent name, so the order stays A, B, C and B is just
				// returned. Matching compares names only.
				if (!mSelectedCity.getName().equals(mRecentCity1.getName()) && !mSelectedCity.getName().equals(mRecentCity2.getName())
						&& !mSelectedCity.getName().equals(mRecentCity3.getName())) {// 如果选择的是最近访问城市，则不进行UI变化
					mRecentCity3 = mRecentCity2;
					mRecentCity2 = mRecentCity1;
					mRecentCity1 = mSelectedCity;
					tv_recent_city1.setText(mRecentCity1.getName());
					tv_recent_city2.setText(mRecentCity2.getName());
					tv_recent_city3.setText(mRecentCity3.getName());
				}
				// returnSelectedCity saves the slot fields, so the rotation above must happen
				// before this call.
				returnSelectedCity(mSelectedCity);
			}
		});

		// 加载已开通的城市
		loadOpenCity();
	}

	/**
	 * 点击城市后，返回主界面选择的城市并显示
	 */
	public void returnSelectedCity(OpenCityModel openCityModel) {
		// 保存最近浏览的城市
		saveRecentCity();
		// 在回调中传递数据
		Intent it = new Intent();
		// The model travels as an Intent extra, so OpenCityModel has to be Serializable or
		// Parcelable for this putExtra overload.
		it.putExtra("SELECTED_CITY", openCityModel);
		setResult(Activity.RESULT_OK, it);
		finish();
	}

	@OnClick({ R.id.tv_located_city, R.id.tv_recent_city1, R.id.tv_recent_city2, R.id.tv_recent_city3, R.id.iv_title_left })
	public void OnClick(View v) {
		switch (v.getId()) {
			case R.id.tv_located_city:// 切换到定位的城市
				// 给定位的id赋值，根据id判断城市
				String regionId = "0";
				// Scans every open city and keeps the id of the last one whose trimmed name equals
				// the located name; with no match the id stays "0". For example, a located
				// "Hangzhou" matches a list entry "Hangzhou ". The loop reads mOpenCityList, which
				// is only assigned when the open-city request succeeds.
				for (OpenCityModel openCityModel : mOpenCityList) {
					if (mLocalCity.getName().equals(openCityModel.getName().trim())) {
						regionId = openCityModel.getId();
					}
				}
				// The located city is not put into the recent slots, so returnSelectedCity saves
				// them unchanged.
				mSelectedCity.setName(mLocalCity.getName());
				mSelectedCity.setId(regionId);
				returnSelectedCity(mSelectedCity);
				break;
			case R.id.tv_recent_city1:// 切换到城市1
				mSelectedCity = mRecentCity1;
				returnSelectedCity(mSelectedCity);
				break;
			case R.id.tv_recent_city2:// 切换到城市2
				mSelectedCity = mRecentCity2;
				returnSelectedCity(mSelectedCity);
				break;
			case R.id.tv_recent_city3:// 切换到城市3
				mSelectedCity = mRecentCity3;
				returnSelectedCity(mSelectedCity);
				break;
			case R.id.iv_title_left:// 返回
				// Finishing without setResult gives the caller the default cancelled result, and
				// the recent slots are not saved.
				finish();
				break;
		}
	}

	// 获取最近访问的城市
	private void getRecentCity() {
		// Missing keys default to "", so a slot that was never saved has an empty name and id.
		mRecentCity1.setName(PreferencesUtils.getString(mContext, "recent_city1_name", ""));
		mRecentCity1.setId(PreferencesUtils.getString(mContext, "recent_city1_id", ""));
		mRecentCity2.setName(PreferencesUtils.getString(mContext, "recent_city2_name", ""));
		mRecentCity2.setId(PreferencesUtils.getString(mContext, "recent_city2_id", ""));
		mRecentCity3.setName(PreferencesUtils.getString(mContext, "recent_city3_name", ""));
		mRecentCity3.setId(PreferencesUtils.getString(mContext, "recent_city3_id", ""));

		// An empty slot is made INVISIBLE rather than GONE, so the view keeps its space in the
		// layout.
		if (mRecentCity1.getName().equals("")) {
			tv_recent_city1.setVisibility(View.INVISIBLE);
		} else {
			tv_recent_city1.setText(mRecentCity1.getName());
			tv_recent_city1.setVisibility(View.VISIBLE);
		}
		if (mRecentCity2.getName().equals("")) {
			tv_recent_city2.setVisibility(View.INVISIBLE);
		} else {
			tv_recent_city2.setText(mRecentCity2.getName());
			tv_recent_city2.setVisibility(View.VISIBLE);
		}
		if (mRecentCity3.getName().equals("")) {
			tv_recent_city3.setVisibility(View.INVISIBLE);
		} else {
			tv_recent_city3.setText(mRecentCity3.getName());
			tv_recent_city3.setVisibility(View.VISIBLE);
		}
	}

	// 保存最近访问的城市
	private void saveRecentCity() {
		// All three slots are written every time, empty ones included, so the stored order always
		// mirrors the fields.
		PreferencesUtils.putString(mContext, "recent_city1_name", mRecentCity1.getName());
		PreferencesUtils.putString(mContext, "recent_city1_id", mRecentCity1.getId());
		PreferencesUtils.putString(mContext, "recent_city2_name", mRecentCity2.getName());
		PreferencesUtils.putString(mContext, "recent_city2_id", mRecentCity2.getId());
		PreferencesUtils.putString(mContext, "recent_city3_name", mRecentCity3.getName());
		PreferencesUtils.putString(mContext, "recent_city3_id", mRecentCity3.getId());
	}

	/**
	 * 请求已开通城市数据
	 */
	private void loadOpenCity() {
		try {
			// Each callback below and the catch block cancel this dialog.
			ToastUtils.showLoadingDialog(mContext);
			HashMap<String, Object> mapParams = new HashMap<String, Object>();
			RequestApi.postCommon_List(SelectCityActivity.this, Constant.URL.GOODS_ADDRESS_OPENCITY, mapParams, new SimpleResultListener<List<OpenCityModel>>() {

				@Override
				public void onSuccess(List<OpenCityModel> list) {
					ToastUtils.cancelLoadingDialog();
					// The application-wide open-city list is replaced with this response; it holds
					// the same model objects that fillData then tags with sort letters.
					if(TGApplication.getInstance().mListOpenCity.size()!=0){
						TGApplication.getInstance().mListOpenCity.clear();
					}
					TGApplication.getInstance().mListOpenCity.addAll(list);
 					mOpenCityList = fillData(list);
					Collections.sort(mOpenCityList, pinyinComparator);
					mOpenCityAdapter = new OpenCityAdapter(SelectCityActivity.this, mOpenCityList);
					lv_open_city.setAdapter(mOpenCityAdapter);
					//判断开通城市列表是否包含定位的城市
					boolean isContains = false;
					// Exact, untrimmed name match that stops at the first hit and copies its id
					// into mLocalCity. After a failed location the name is "", so the row is
					// hidden unless some open city has an empty name.
					for (OpenCityModel openCityModel : list){
						if(mLocalCity.getName().equals(openCityModel.getName())){
							isContains = true;
							mLocalCity.setId(openCityModel.getId());
							break;
						}
					}
					if (!isContains){
						ll_location_city.setVisibility(View.GONE);
					} else {
						ll_location_city.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onSuccess(int targetCode, String msg) {
					ToastUtils.cancelLoadingDialog();
					if(!TextUtils.isEmpty(msg)){
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onFailure(String errorInfo) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, errorInfo);
				}

				@Override
				public void onException(String e) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, e);
				}
			}, new OpenCityModel());
		} catch (Exception e) {
			// Handles exceptions thrown while building or sending the request by showing a generic
			// server error string.
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private List<OpenCityModel> fillData(List<OpenCityModel> data) {
		// Rebuilds the field as a new list of the same model objects; the caller also assigns the
		// return value to this field.
		mOpenCityList = new ArrayList<OpenCityModel>();
		for (OpenCityModel openCityModel : data) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(openCityModel.getName());
			// Takes the first character of getSelling's result, upper-cased. If it returns
			// "beijing" the letter is "B", while a leading digit or symbol gives "#". An empty
			// result would make substring(0, 1) throw.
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

	// 利用百度开放平台的定位
	private void initLocationService() {
		// The null check stops repeated calls from creating a second client; the listener is
		// registered before start so the first result reaches it.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);// 声明LocationClient类
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener2);// 注册监听函数
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		}
	}

	// 默认的定位信息
	public LocationClientOption getDefaultLocationClientOption() {
		// Built once and cached. "bd09ll" requests Baidu BD-09 latitude and longitude, and a scan
		// span of 0 asks for a single result, which fits the listener stopping the client.
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mLocationClientOption.setCoorType("bd09ll");
			mLocationClientOption.setScanSpan(0);// 单次定位需要设置为0
			mLocationClientOption.setIsNeedAddress(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);// 如果需要位置描述就设置为true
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

	// 定位信息返回
	private BDLocationListener mListener2 = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("-----location-->" + (location != null ? location.getLocType() : null));
			// A null result, loc type 167 and a missing city are all treated as failure. The name is reset to
			// empty so that neither the open-city check nor the located-city click can match a
			// stale city.
			if (location == null || location.getLocType() == BDLocation.TypeServerError || location.getCity() == null) {//无法定位
				// 定位失败
				tv_located_city.setText("定位失败");
				mLocalCity.setName("");
				mLocationClient.stop();
			} else {
				//缓存经纬度
				TGApplication.getInstance().setLatitude(location.getLatitude());
				// Only the success branch updates the coordinates cached in the application
				// object.
				TGApplication.getInstance().setLongitude(location.getLongitude());
				tv_located_city.setText(location.getCity());
				// Both branches stop the client, so each screen opening makes one location
				// request.
				mLocationClient.stop();
				mLocalCity.setName(location.getCity());
			}
			// 定位结束后加载城市列表
			initData();
		}
	};
}
