/*
 * City picker for the mall screens. It posts the device position, receives the list of opened
 * cities and the current region, and shows the cities sorted by pinyin with pinned letter headers
 * and a letter side bar. The network callback stores the raw body in cityStr and signals the
 * handler, which parses it, rebuilds cityList and then applies the current search text. The
 * handler is created on the activity's thread, so the parsing and view updates run there. Tapping
 * a city, or the current-city row once a city has matched, finishes with a Bundle under "data".
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.ui.activity.shopping.adapter.SortAdapter;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.HomeCityInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.PinnedHeaderListView;
import com.ixvario.ui.activity.shopping.tools.PinyinComparator;
import com.ixvario.utils.CharacterParser;
import com.ixvario.utils.ToastUtils;
import com.ixvario.view.SideBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城选择城市：按拼音排序的开通城市列表（可搜索、右侧字母索引），
 * 选中后以 Bundle "data"（SELECTED_CITY 城市名，SELECTED_CITY_ID 区域ID）返回
 */
public class CitySearchChangeActivity extends BaseActivity {

	/**
	 * Public so that callers can use it as the request code when they start this screen.
	 */
	public static final int REQUEST_SELECT_CITY_CODE = 51;

	private RelativeLayout layout_back;
	private EditText etCitySearch;
	private TextView tvCurrentCity;
	private PinnedHeaderListView lvCity;
	private SideBar sideBar;
	private TextView tvLetterDialog;
	private TextView tvCityEmpty;

	private SortAdapter sortAdapter;
	/**
	 * Holds every city from the last response; the adapter only ever receives this list or a
	 * filtered copy of it.
	 */
	private List<HomeCityInfo> cityList = new ArrayList<HomeCityInfo>();
	/**
	 * Set only when a city's region_id matches the region in the response; while it is null, taps
	 * on the current-city row are ignored.
	 */
	private HomeCityInfo currentCity;
	/**
	 * Carries the response body from the network callback to the handler.
	 */
	private String cityStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_city_search_change_view);
		init();
	}

	@Override
	protected void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		etCitySearch = (EditText) findViewById(R.id.etCitySearch);
		tvCurrentCity = (TextView) findViewById(R.id.tvCurrentCity);
		lvCity = (PinnedHeaderListView) findViewById(R.id.lvCity);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		tvLetterDialog = (TextView) findViewById(R.id.tvLetterDialog);
		tvCityEmpty = (TextView) findViewById(R.id.tvCityEmpty);

		// Starts empty and is filled through updateListView once the data has loaded.
		sortAdapter = new SortAdapter(this, new ArrayList<HomeCityInfo>()) {
			@Override
			public int getPinnedHeaderState(int position) {
				// 最后一行之后没有下一个分组，标题固定
				if (position >= 0 && position == getCount() - 1) {
					return 1;
				}
				return super.getPinnedHeaderState(position);
			}
		};
		lvCity.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.city_pinned_header_view, lvCity, false));
		lvCity.setAdapter(sortAdapter);
		// The adapter also listens to scrolling, which is what moves the pinned header.
		lvCity.setOnScrollListener(sortAdapter);
		sideBar.setTextView(tvLetterDialog);
	}

	@Override
	protected void initListener() {
		layout_back.setOnClickListener(this);
		tvCurrentCity.setOnClickListener(this);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used; -1 means no city falls
				// under that letter, and the list does not move.
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvCity.setSelection(position);
				}
			}
		});
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, not cityList, because the adapter may be
				// showing a filtered list.
				returnSelectedCity((HomeCityInfo) sortAdapter.getItem(position));
			}
		});
		etCitySearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Refilters on every edit, using the full cityList each time.
				filterCity(s.toString());
			}
		});
	}

	@Override
	protected void initData() {
		getCityList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.tvCurrentCity:
				if (currentCity != null) {
					returnSelectedCity(currentCity);
				}
				break;
		}
	}

	private void returnSelectedCity(HomeCityInfo city) {
		Bundle bundle = new Bundle();
		// Callers read the city name and region ID from these two keys inside the "data" Bundle.
		bundle.putString("SELECTED_CITY", city.name);
		bundle.putString("SELECTED_CITY_ID", city.region_id);
		Intent intent = new Intent();
		intent.putExtra("data", bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 按城市名或拼音筛选（拼音按前缀，不区分大小写）
	 */
	private void filterCity(String key) {
		// Blank input restores the full list. Otherwise a city matches when its name contains the
		// key (case-sensitive) or its pinyin starts with the key (case-insensitive). Example:
		// "Bei" becomes "bei" and matches pinyin "beijing". Pinyin prefixed with "#" never matches
		// a key that starts with a letter.
		key = key.trim();
		List<HomeCityInfo> result;
		if (key.length() == 0) {
			result = cityList;
		} else {
			String lowerKey = key.toLowerCase(Locale.US);
			result = new ArrayList<HomeCityInfo>();
			for (HomeCityInfo info : cityList) {
				if (info.name.contains(key) || info.pinyin.toLowerCase(Locale.US).startsWith(lowerKey)) {
					result.add(info);
				}
			}
		}
		sortAdapter.updateListView(result);
		// The empty text is shown when nothing matches, including when the loaded list is empty.
		tvCityEmpty.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 获取开通城市列表及当前位置所在区域
	 */
	private void getCityList() {
		FormBody.Builder builder = new FormBody.Builder();
		// The coordinates are sent as strings made by concatenating them with "".
		builder.add("lat", TGApplication.getInstance().getLatitude() + "");
		builder.add("lng", TGApplication.getInstance().getLongitude() + "");
		// The loading dialog is cancelled on both the failure path and the response path.
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post("http://api.store.example/index.php?m=api&c=index&a=getCurrentPosition", builder, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					// The whole body is read as UTF-8 here; parsing is left to the handler.
					cityStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(17);
				}
			}
		});
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 17 is the only message this handler handles.
			if (msg.what == 17) {
				try {
					JSONObject obj = new JSONObject(cityStr);
					// Any code other than Constants.successCode shows the server's "msg" text and
					// leaves the current list as it is.
					if (obj.optString("code").equals(Constants.successCode)) {
						JSONArray array = obj.optJSONArray("cityList");
						String regionId = obj.optString("region_id");
						// Clearing first keeps a repeated response from adding the cities twice.
						cityList.clear();
						currentCity = null;
						CharacterParser characterParser = CharacterParser.getInstance();
						for (int i = 0; array != null && i < array.length(); i++) {
							HomeCityInfo info = new HomeCityInfo();
							info.parseData(array.optJSONObject(i));
							if (CommonUtil.isEmpty(info.pinyin)) {
								// When the server sends no pinyin, it is built from the city name.
								info.pinyin = characterParser.getSelling(info.name);
							}
							// 拼音首字母不是字母的归入 "#"
							if (CommonUtil.isEmpty(info.pinyin) || !info.pinyin.substring(0, 1).matches("[A-Za-z]")) {
								// For example, pinyin "123abc" becomes "#123abc".
								info.pinyin = "#" + info.pinyin;
							}
							cityList.add(info);
							// If several cities share the region ID, the last one wins.
							if (info.region_id.equals(regionId)) {
								currentCity = info;
							}
						}
						// Sorting happens after all cities are built, so the "#" prefixes are
						// already in place when the comparator runs.
						Collections.sort(cityList, new PinyinComparator());
						if (currentCity != null) {
							tvCurrentCity.setText(currentCity.name);
						} else {
							tvCurrentCity.setText(R.string.mall_city_locate_none);
						}
						// Reapplies any text typed while the list was loading, so the first view
						// shown already respects the search.
						filterCity(etCitySearch.getText().toString());
					} else {
						CommonUtil.toast(obj.optString("msg"), CitySearchChangeActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returning false tells the Handler that this callback did not handle the message, so
			// the Handler's own handleMessage is called as well.
			return false;
		}
	});
}
