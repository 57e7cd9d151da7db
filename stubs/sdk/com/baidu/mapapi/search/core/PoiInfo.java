// Stand-in for the Baidu search SDK's PoiInfo: one place of a search answer.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public enum POITYPE {
		POINT, BUS_STATION, SUBWAY_STATION
	}

	public String name;
	public String uid;
	public String address;
	public String city;
	public String postCode;
	public POITYPE type;
	public LatLng location;
}
