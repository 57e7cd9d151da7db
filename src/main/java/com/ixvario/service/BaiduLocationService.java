/*
 * Runs a Baidu LocationClient inside an Android service. onCreate builds the client, registers the
 * single TGBaiduListener and starts it with the option from getDefaultLocationClientOption.
 * onStartCommand reacts to action strings: one action stops and restarts a running client with the
 * same listener and option, and another stops it. onDestroy unregisters the listener and stops the
 * client. The option is built once and cached in mOption, so the first start and every restart use
 * the same settings.
 */
package com.ixvario.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.util.LogUtils;
import com.ixvario.listener.TGBaiduListener;

public class BaiduLocationService extends Service {
	public LocationClient mLocationClient = null;
	/**
	 * One listener object is registered in onCreate, registered again on each relocation and
	 * unregistered in onDestroy.
	 */
	public BDLocationListener myListener = new TGBaiduListener();
	private LocationClientOption mOption;

    @Override
    public void onCreate() {
    	Log.d("service----->","service");
    	mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
    	mLocationClient.registerLocationListener( myListener );    //注册监听函数
    	// The option must be set before start so the first requests already use the cached
    	// settings.
    	mLocationClient.setLocOption(getDefaultLocationClientOption());//重置定位参数
    	mLocationClient.start();
    }
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }
	@Override
	public void onStart(Intent intent, int startId) {
    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


			Log.d("onStartCommand----->","service");

		    if(intent != null){
				// The relocation branch only acts on a client that is currently started, so after
				// the stop action it does nothing and locating stays off.
				if (intent.getAction().equals("com.ixvario.relocation.now")) {

					LogUtils.e("relocation_now");

					if (mLocationClient != null && mLocationClient.isStarted()) {
						// The client is stopped before the option is set again, and only then
						// restarted.
						mLocationClient.stop();

						mLocationClient.registerLocationListener(myListener);    //注册监听函数
						mLocationClient.setLocOption(getDefaultLocationClientOption());//重置定位参数
						mLocationClient.start();
					}

                } else if(intent.getAction().equals("com.ixvario.location.stop")){

                    LogUtils.e("com.ixvario.location.stop");

					// The client is stopped only when it is running, so repeated stop actions are
					// harmless no-ops.
					if (mLocationClient != null && mLocationClient.isStarted()) {
                        LogUtils.e("mLocationClient.stop");
						mLocationClient.stop();
					}

				} else if(intent.getAction().equals("com.ixvario.start_loaction_once")){


				}
            }
            return super.onStartCommand(intent, Service.START_STICKY, startId);
        }
	@Override
    public void onDestroy() {
        LogUtils.e("BaiduLocationService onDestroy()");

		// The listener is removed before the client stops, but only while the client is still
		// started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
            LogUtils.e("mLocationClient stop()");
            mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}

		super.onDestroy();

    }

	public LocationClientOption getDefaultLocationClientOption() {

		// Lazy creation: the first call builds and stores the option, and later calls return that
		// same object.
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mOption.setCoorType("bd09ll");//设置百度地图类型
			// A scan span of 10000 ms requests a new fix about every 10 seconds while the client
			// runs.
			mOption.setScanSpan(10000);//设置扫描间隔

			mOption.setIsNeedAddress(true);
			mOption.setIsNeedLocationDescribe(true);
			mOption.setNeedDeviceDirect(false);
			mOption.setLocationNotify(false); //可选，设置是否当gps有效时按照1S1次频率输出GPS结果，默认值false
			mOption.setIgnoreKillProcess(true);
			mOption.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe 中得到结果
			mOption.setIsNeedLocationPoiList(true); //可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
			mOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
			mOption.setOpenGps(true); //可选，默认false，设置是否开启Gps定位
			mOption.setProdName("shaohuo");//百度定位API无需再依赖provider,只需要填入app标识即可
		}

		return mOption;
	}
}
