package com.ixvario.widget;

import android.content.Context;

import com.ixvario.ui.activity.shopping.dialog.CityDialog;
import com.ixvario.ui.activity.shopping.moudle.CityInfo;

/**
 * The province/city/district picker of CityDialog for the errand screens; it reports the city and
 * district names joined without a space, e.g. "杭州市西湖区".
 */
public class CitySelectDialog extends CityDialog {

	private SelectDateInterface mSelectInterface;

	public CitySelectDialog(Context context, String title) {
		super(context, title);
	}

	public void setSelectValue(SelectDateInterface selectDateInterface) {
		mSelectInterface = selectDateInterface;
	}

	@Override
	protected void onRegionSelected(CityInfo province, CityInfo city, CityInfo area) {
		if (mSelectInterface != null) {
			// The province name is used when no city is chosen, and the district is left off when
			// absent; province must be non-null whenever city is null.
			mSelectInterface.onClick((city == null ? province.proviceName : city.cityName)
					+ (area == null ? "" : area.areaName));
		}
	}

	public interface SelectDateInterface {
		void onClick(String selectValue);
	}
}
