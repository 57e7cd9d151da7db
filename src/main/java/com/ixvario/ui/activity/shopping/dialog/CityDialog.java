/*
 * Bottom sheet with three linked wheels for province, city and district, loaded once from a JSON
 * asset into CityInfo trees. Turning the province wheel rebuilds the city wheel and resets it to
 * its first entry, which rebuilds the district wheel; turning the city wheel rebuilds only the
 * district wheel. Confirm reads the current positions, clamps them to the lists and passes the
 * chosen nodes to onRegionSelected, which reports them to the listener set with setSelectValue.
 */
package com.ixvario.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.moudle.CityInfo;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Province / city / district picker on three wheels, read from assets/city_regions.json. Confirm
 * reports the joined names, the three region ids and the city name.
 */
public class CityDialog extends Dialog implements View.OnClickListener {

	private final Context mContext;
	/**
	 * Filled by loadRegions in the constructor; stays empty if the asset cannot be read, and then
	 * the wheels have no entries and confirm reports nothing.
	 */
	private final List<CityInfo> mProvinces = new ArrayList<CityInfo>();
	private final WheelView w_province;
	private final WheelView w_city;
	private final WheelView w_area;
	private SelectDateInterface selectDateInterface;

	public CityDialog(Context context, String title) {
		super(context, R.style.custom_dialog);
		mContext = context;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_city_wheel);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Full display width plus bottom gravity make the dialog a sheet along the screen's bottom
		// edge.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		Point p = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(p);
		params.width = p.x;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);

		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		// Must run before the wheels get adapters, since the province names come from mProvinces.
		loadRegions();
		w_province = (WheelView) findViewById(R.id.w_province);
		w_city = (WheelView) findViewById(R.id.w_city);
		w_area = (WheelView) findViewById(R.id.w_area);
		w_province.setVisibleItems(5);
		w_city.setVisibleItems(5);
		w_area.setVisibleItems(5);
		String[] provinceNames = new String[mProvinces.size()];
		for (int i = 0; i < provinceNames.length; i++) {
			provinceNames[i] = mProvinces.get(i).proviceName;
		}
		w_province.setViewAdapter(new ArrayWheelAdapter<String>(mContext, provinceNames));
		w_province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities();
			}
		});
		w_city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateAreas();
			}
		});
		// Fills the city and district wheels for the first province; without it they stay blank
		// until the province wheel moves.
		updateCities();
	}

	private void loadRegions() {
		try {
			// The whole asset is gathered before decoding as UTF-8, so multibyte names are not
			// split at buffer edges.
			InputStream in = mContext.getAssets().open("city_regions.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				CityInfo province = new CityInfo();
				province.parseData(array.getJSONObject(i));
				mProvinces.add(province);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private CityInfo currentProvince() {
		return mProvinces.get(w_province.getCurrentItem());
	}

	private CityInfo currentCity() {
		List<CityInfo> cities = currentProvince().cityList;
		// Null when the province has no cities; the position is clamped to the last index, e.g.
		// position 4 with 3 cities picks index 2.
		return cities.isEmpty() ? null : cities.get(Math.min(w_city.getCurrentItem(), cities.size() - 1));
	}

	private void updateCities() {
		if (mProvinces.isEmpty()) {
			return;
		}
		List<CityInfo> cities = currentProvince().cityList;
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).cityName;
		}
		w_city.setViewAdapter(new ArrayWheelAdapter<String>(mContext, names));
		// Reset so the old position does not point past the new province's city list.
		w_city.setCurrentItem(0);
		updateAreas();
	}

	private void updateAreas() {
		CityInfo city = currentCity();
		// No city means an empty district wheel.
		List<CityInfo> areas = city == null ? new ArrayList<CityInfo>() : city.areaList;
		String[] names = new String[areas.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = areas.get(i).areaName;
		}
		w_area.setViewAdapter(new ArrayWheelAdapter<String>(mContext, names));
		w_area.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		// Without data, confirm skips the callback but still dismisses; cancel only dismisses.
		if (v.getId() == R.id.btn_confirm && !mProvinces.isEmpty()) {
			CityInfo city = currentCity();
			CityInfo area = null;
			if (city != null && !city.areaList.isEmpty()) {
				area = city.areaList.get(Math.min(w_area.getCurrentItem(), city.areaList.size() - 1));
			}
			onRegionSelected(currentProvince(), city, area);
		}
		dismiss();
	}

	/** city and area are null when the level above has none. */
	protected void onRegionSelected(CityInfo province, CityInfo city, CityInfo area) {
		// Missing levels become empty strings; the shown value joins the names with no separator,
		// so a city without districts gives province name plus city name.
		if (selectDateInterface != null) {
			String cityName = city == null ? "" : city.cityName;
			selectDateInterface.onClick(province.proviceName + cityName + (area == null ? "" : area.areaName),
					province.proviceId, city == null ? "" : city.cityId, area == null ? "" : area.areaId, cityName);
		}
	}

	public interface SelectDateInterface {
		void onClick(String value, String proviceId, String cityId, String areaId, String currentCity);
	}

	public void setSelectValue(SelectDateInterface selectDateInterface) {
		this.selectDateInterface = selectDateInterface;
	}
}
