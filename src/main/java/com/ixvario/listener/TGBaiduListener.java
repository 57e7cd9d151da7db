package com.ixvario.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ixvario.TGApplication;
import com.ixvario.bean.ShipperPosition;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.Utils;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Location listener of BaiduLocationService, which runs only for an on-duty courier: each usable
 * fix becomes the app's last known position and is reported to the server as the courier's
 * position (read back by customers through GOODS_TRACK_SHIPPER_POSITION).
 */
public class TGBaiduListener implements BDLocationListener {
	/** where the courier's position is posted (lat, lng) */
	public static final String URL_SHIPPER_POSITION = Constant.HOST + "shipper/position";

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Fixes rejected by Utils.isLocated are neither stored nor sent.
		if (!Utils.isLocated(location)) {
			return;
		}
		TGApplication app = TGApplication.getInstance();
		// Stored before posting, so the app's position updates even when the post fails.
		app.setLatitude(location.getLatitude());
		app.setLongitude(location.getLongitude());

		Map<String, Object> params = new HashMap<String, Object>();
		// Sent as the text of the doubles, e.g. "31.2304".
		params.put("lat", String.valueOf(location.getLatitude()));
		params.put("lng", String.valueOf(location.getLongitude()));
		// The reply is only logged. A code-0 result and onException fall through to the no-op
		// defaults.
		RequestApi.postShipperPosition(app, URL_SHIPPER_POSITION, params,
				new SimpleResultListener<ShipperPosition>() {
					@Override
					public void onSuccess(int code, String info) {
						LogUtils.e("postShipperPosition: " + code + " " + info);
					}

					@Override
					public void onFailure(String message) {
						LogUtils.e("postShipperPosition: " + message);
					}
				}, new ShipperPosition());
	}
}
