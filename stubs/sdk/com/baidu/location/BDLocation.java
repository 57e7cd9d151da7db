// Stand-in for the Baidu location SDK's BDLocation: one position fix with its address.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	int locType;
	double latitude;
	double longitude;
	String country;
	String city;
	String district;
	String street;
	String streetNumber;
	String addrStr;
	String locationDescribe;

	/**
	 * Package-private and without setters here, unlike the SDK's public constructor, so only
	 * LocationClient fills a fix.
	 */
	BDLocation() {
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}
}
