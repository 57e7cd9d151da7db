/*
 * Collects one shipping address from the user, either new or edited, validates it and posts it as
 * a form to the shop API. The launching Intent's "type" extra selects the mode: "0" adds, and "1"
 * edits and prefills the form from a serialized list at index "pos". A CityDialog supplies the
 * province, city and district ids. The detail address and coordinates come from the map activity's
 * result or from setDetailAddress after a suggestion search. The HTTP reply is stored in
 * addressStr and passed to the handler as message 17, which parses the JSON and closes the screen
 * on success.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.bean.Address;
import com.ixvario.ui.activity.me.AddAddressDetailActivity;
import com.ixvario.ui.activity.shopping.adapter.SearchPopAdapter;
import com.ixvario.ui.activity.shopping.dialog.CityDialog;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.AddressInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**添加编辑地址
 */
public class AddEditAddressActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText etDoorNum;
	private EditText etName;
	private EditText etPhone;
	private RelativeLayout layout_back;
	private RelativeLayout layoutChoseCity;
	private RelativeLayout layoutAddress;
	private LinearLayout layoutSetDefault;
	private TextView tvDetailAdress;
	private TextView tvCity;
	private CityDialog mCitySelectDialog;
	private TextView tvSave;
	private TextView tvTtitle;
	private ImageView imgDefault;
	/**
	 * Mode flag from the Intent: "0" means add and "1" means edit; initData calls equals on it, so
	 * the extra must be present.
	 */
	private String type;
	private AddressInfo addInfo;
	/**
	 * Sent as "1" or "0" in the is_default form field; toggled by layoutSetDefault.
	 */
	private boolean isDefault=false;
	/**
	 * Region ids stay empty until the city dialog or the edit prefill sets them; an empty cityIds
	 * blocks opening the map picker.
	 */
	private String proviceIds="";
	private String cityIds="";
	private String areaIds="";
	private String ua_id;
	/**
	 * Raw reply body, written in the HTTP callback and read by the handler when message 17
	 * arrives.
	 */
	private String addressStr;
	private UserService user;
	/**
	 * Coordinates kept as strings; they stay null until the edit prefill, the map result or
	 * setDetailAddress fills them, and saving is refused while either is empty.
	 */
	private String lat;
	private String lng;

	private View searchView;
	private PopupWindow popSearch;
	private SearchPopAdapter searchPopAdapter;
	private ListView popSearchList;
	/**
	 * Suggestion results keyed by list index ("0", "1", ...), each holding address, lat and lng;
	 * this same map is handed to searchPopAdapter.
	 */
	private HashMap<String,HashMap<String,String>> addressMap;
	private SuggestionSearch search;
	private String currentCity;
	private Timer timer;
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_edit_address_view);
		init();
	}

	/**
	 * Views must be looked up before listeners are attached and before initData writes into them.
	 */
	private void init() {
		initView();
		initListener();
		initData();
	}
	private void initView() {
		user=UserService.getInstance(this);
		etDoorNum=(EditText) findViewById(R.id.etDoorNum);
		tvDetailAdress= (TextView) findViewById(R.id.tvDetailAdress);
		etPhone=(EditText) findViewById(R.id.etPhone);
		etName=(EditText) findViewById(R.id.etName);
		tvSave=(TextView) findViewById(R.id.tvSave);
		imgDefault=(ImageView) findViewById(R.id.imgDefault);
		tvCity=(TextView) findViewById(R.id.tvCity);
		tvTtitle=(TextView) findViewById(R.id.tvTtitle);
		layout_back=(RelativeLayout) findViewById(R.id.layout_back);
		layoutChoseCity=(RelativeLayout) findViewById(R.id.layoutChoseCity);
		layoutSetDefault=(LinearLayout) findViewById(R.id.layoutSetDefault);
		layoutAddress=(RelativeLayout) findViewById(R.id.layoutAddress);
		//初始化搜索和弹窗数据
		search=SuggestionSearch.newInstance();
		addressMap=new HashMap<>();
		// Inflated once; each PopupWindow built in searchAddressByCode reuses this view and its
		// list.
		searchView= LayoutInflater.from(this).inflate(R.layout.act_address_search_pop_view,null);
		popSearchList= (ListView) searchView.findViewById(R.id.popSearchList);
		searchPopAdapter=new SearchPopAdapter(this,addressMap);
		popSearchList.setAdapter(searchPopAdapter);
	}

	private void initListener() {
		tvSave.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		layoutChoseCity.setOnClickListener(this);
		layoutSetDefault.setOnClickListener(this);
		tvDetailAdress.setOnClickListener(this);
	}

	private void initData() {
		type=getIntent().getStringExtra("type");
		tvTtitle.setText(type.equals("0") ? "添加地址" : "编辑地址");
		mCitySelectDialog = new CityDialog(this, "选择城市/区");
		// The dialog callback overwrites all three ids and currentCity together, so a new city
		// choice replaces the edit prefill.
		mCitySelectDialog.setSelectValue(new CityDialog.SelectDateInterface() {
			@Override
			public void onClick(String value, String proviceId, String cityId, String areaId, String currentCity) {
				tvCity.setText(value);
				proviceIds = proviceId;
				cityIds = cityId;
				areaIds = areaId;
				AddEditAddressActivity.this.currentCity=currentCity;
				System.out.println("获取到的省市区id字段是" + proviceId + "   " + cityId + "   "
						+ areaId);
			}
		});
		// Edit mode reads the whole list plus a string index, for example pos "2" picks the third
		// AddressInfo.
		if (type.equals("1")) {// 编辑
			List<AddressInfo> list = (List<AddressInfo>)getIntent().getSerializableExtra("list");
			String pos=getIntent().getStringExtra("pos");
			addInfo = list.get(Integer.parseInt(pos));
			proviceIds = addInfo.province;
			cityIds = addInfo.city;
			areaIds = addInfo.district;
			etName.setText(addInfo.consignee);
			etDoorNum.setText(addInfo.building);
			etPhone.setText(addInfo.mobile);
			// Names are joined with no separator, e.g. a province, city and district name form one
			// run of text.
			tvCity.setText(addInfo.province_name + addInfo.city_name
					+ addInfo.district_name);
			lat=addInfo.lat;
			lng=addInfo.lng;
			tvDetailAdress.setText(addInfo.address);
			imgDefault.setImageResource(addInfo.is_default.equals("1") ? R.drawable.add_address_select : R.drawable.add_address);
			isDefault=addInfo.is_default.equals("1") ? true : false;
			ua_id=addInfo.ua_id;
			currentCity=addInfo.city_name;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDetailAdress:
			// A city must be chosen first so that currentCity can be passed to the map screen.
			if (CommonUtil.isEmpty(cityIds)){
				CommonUtil.toast("请选择所在城市",AddEditAddressActivity.this);
				return;
			}
			Intent intent = new Intent(AddEditAddressActivity.this, AddAddressByBaiduMapActivity.class);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			// The "city" extra carries the current detail-address text, not a city name.
			intent.putExtra("city", tvDetailAdress.getText().toString());
			intent.putExtra("cityName", currentCity);

			startActivityForResult(intent, AddAddressDetailActivity.REQUEST_ADDRESS_DETAIL);
			break;
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutChoseCity:// 选择城市所在地
			mCitySelectDialog.show();
			break;
		case R.id.layoutSetDefault:
			// The assignment inside the condition flips isDefault first, and the new value then
			// picks the icon.
			imgDefault.setImageResource((isDefault=!isDefault) ? R.drawable.add_address_select : R.drawable.add_address);
			break;
		case R.id.tvSave:
			// The checks run in this order, and the first one that fails shows a toast and returns
			// without sending anything.
			if (CommonUtil.isEmpty(etName.getText().toString())) {
				CommonUtil.toast("请输入收货人的姓名",AddEditAddressActivity.this);
				return;
			}
			if (CommonUtil.isEmpty(etPhone.getText().toString())) {
				CommonUtil.toast("请输入手机号码",AddEditAddressActivity.this);
				return;
			}
			if (!(CommonUtil.isMobile(etPhone.getText().toString()))) {
				CommonUtil.toast("请输入正确的手机号码",AddEditAddressActivity.this);
				return;
			}
			if (CommonUtil.isEmpty(tvCity.getText().toString())) {
				CommonUtil.toast("请选择所在城市",AddEditAddressActivity.this);
				return;
			}
			if (CommonUtil.isEmpty(tvDetailAdress.getText().toString())) {
				CommonUtil.toast("请输入详细地址",AddEditAddressActivity.this);
				return;
			}
			// Coordinates only exist when the address came from the map result, a suggestion or
			// the edit prefill.
			if (CommonUtil.isEmpty(lat) || CommonUtil.isEmpty(lng)){
				CommonUtil.toast("详细地址不存在",AddEditAddressActivity.this);
				return;
			}
			if (CommonUtil.isEmpty(etDoorNum.getText().toString())) {
				CommonUtil.toast("请输入门牌号码或者楼号",AddEditAddressActivity.this);
				return;
			}
			// A type other than "0" or "1" passes validation but sends no request.
			if (type.equals("0")){
				updateEdit("");
			}else if (type.equals("1")) {
				updateEdit(ua_id);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the map request is used; a cancelled pick leaves the fields
		// unchanged.
		if (requestCode == AddAddressDetailActivity.REQUEST_ADDRESS_DETAIL && resultCode == RESULT_OK) {
			Address address = data.getExtras().getParcelable(
					"ADDRESS_DETAIL");
			System.out.println("获取到的资质数据是" + address.addr);
			System.out.println("获取到的资质数据是" + address.lat);
			System.out.println("获取到的资质数据是" + address.lng);
			System.out.println("获取到的资质数据是" + address.open_city_name);
			tvDetailAdress.setText(address.addr);
			// The concatenation turns the numeric coordinates into strings for the form body.
			lat = address.lat + "";
			lng = address.lng + "";
		}
	}

	// 提交新增或编辑的地址
	private void updateEdit(String ua_id) {
		FormBody.Builder body = new FormBody.Builder();

		// An add sends an empty ua_id, and an edit sends the id of the record being changed.
		if (type.equals("0")){
			body.add("type", "add");
			body.add("ua_id", "");
		}else if (type.equals("1")){
			body.add("type", "edit");
			body.add("ua_id", ua_id);
		}
		body.add("userId", user.getUserId());
		body.add("consignee", etName.getText().toString());
		body.add("province", proviceIds);
		body.add("city", cityIds);
		body.add("district", areaIds);
		body.add("address", tvDetailAdress.getText().toString());
		body.add("building", etDoorNum.getText().toString());
		body.add("mobile", etPhone.getText().toString());
		body.add("is_default", isDefault ? "1" : "0");
		body.add("lat",lat);
		body.add("lng", lng);
		System.out.println(lng+"获取到的地址添加数据是"+lat);
		System.out.println("获取到的地址添加数据是"+proviceIds);
		System.out.println("获取到的地址添加数据是"+cityIds);
		System.out.println("获取到的地址添加数据是"+areaIds);
		// The loading dialog shown here is cancelled in both onFailure and onResponse.
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post("https://shop-api.example/index.php?m=api&c=user&a=addAddress", body, new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						// A failure only hides the dialog and logs, so the user sees no message
						// and stays on the form.
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(e)) {
							Log.e("error", e.toString());
						}
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(response)) {
							// The body is read here, and the JSON is parsed on the handler's
							// looper, where UI calls such as toast and finish are made.
							addressStr = new String(response.body().bytes(), "utf-8");
							handler.sendEmptyMessage(17);
						}
					}
				});
	}

	/**
	 * Built during construction of the activity, so the handler runs on that thread's looper.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 17:
					System.out.println("获取到的编辑地址数据是" + addressStr);
					try {
						JSONObject js = new JSONObject(addressStr);
						// Success is a "code" string equal to Constants.successCode; any other
						// code shows the server's "msg", and a malformed body is only printed.
						if (js.optString("code").equals(Constants.successCode)) {
							CommonUtil.toast("保存成功",AddEditAddressActivity.this);
							finish();
						} else {
							CommonUtil.toast(js.optString("msg"),AddEditAddressActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * Takes a picked suggestion, stores its text and coordinates, and closes popSearch, which
	 * searchAddressByCode must already have created.
	 */
	public void setDetailAddress(String address, String lat, String lng) {
		tvDetailAdress.setText(address);
		this.lat = lat;
		this.lng = lng;
		popSearch.dismiss();
		cancelSearchTask();
	}

	/**
	 * Acts as a debounce: a pending search is cancelled and one new search runs after period
	 * milliseconds, moved onto the UI thread by runOnUiThread.
	 */
	private void scheduleSearchTask(final String keyWord, final String city, long period) {
		cancelSearchTask();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchAddressByCode(keyWord, city);
					}
				});
			}
		};
		timer.schedule(timerTask, period);
	}
	/**
	 * Only stops a task that has not run yet; a search that already started still completes.
	 */
	private void cancelSearchTask() {
		if (timerTask != null) {
			timerTask.cancel();
		}
	}
	private void searchAddressByCode(String keyWord, String city) {
		// Registering the listener on each call replaces the previous one on the shared search
		// object.
		search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				if (res != null && res.getAllSuggestions() != null) {
					List<SuggestionResult.SuggestionInfo> suggestList = res.getAllSuggestions();
					// The map is cleared first so results from an earlier keyword don't mix with
					// new ones.
					addressMap.clear();
					//往map中加入模糊查询返回的位置和坐标信息
					for (int i = 0; i < suggestList.size(); i++) {
						HashMap<String,String> map=new HashMap<>();
						map.put("address",suggestList.get(i).key);
						// A suggestion without a point stores empty lat and lng strings, which the
						// save check later rejects.
						map.put("lat",CommonUtil.isEmpty(suggestList.get(i).pt)?"" : suggestList.get(i).pt.latitude+"");
						map.put("lng",CommonUtil.isEmpty(suggestList.get(i).pt)?"" : suggestList.get(i).pt.longitude+"");
						addressMap.put(i+"",map);
						System.out.println(suggestList.get(i).pt+"获取到的搜索坐标数据是"+suggestList.get(i).key);
					}

					//取屏幕的宽度
					if (suggestList.size()!=0) {
						DisplayMetrics displayMetrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
						int screenWidth = displayMetrics.widthPixels;

						// The popup is the screen width minus 90dp; if dp2px scales by a density
						// of 3, a 1080px screen gives 1080 − 270 = 810px, and the true flag makes
						// the popup focusable.
						popSearch = new PopupWindow(searchView, screenWidth - CommonUtil.dp2px(AddEditAddressActivity.this, 90), ViewGroup.LayoutParams.WRAP_CONTENT, true);
						popSearch.showAsDropDown(tvDetailAdress);
						searchPopAdapter.setMap(addressMap);
					}
				}
			}
		});
		//发起搜索请求
		search.requestSuggestion((new SuggestionSearchOption()).keyword(keyWord).city(city));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SuggestionSearch created in initView.
		search.destroy();
	}
}
