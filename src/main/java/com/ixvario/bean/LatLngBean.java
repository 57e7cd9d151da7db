/*
 * A coordinate pair that crosses screens as a Parcelable. writeToParcel and the Parcel constructor
 * have to keep the same order: lat, then lng.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coordinate pair handed to the map screens.
 */
public class LatLngBean implements Parcelable {

	private double lat;
	private double lng;

	public LatLngBean(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * Reads in the order writeToParcel writes; if the two sides differ, latitude and longitude are
	 * swapped.
	 */
	protected LatLngBean(Parcel in) {
		lat = in.readDouble();
		lng = in.readDouble();
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public static final Creator<LatLngBean> CREATOR = new Creator<LatLngBean>() {
		@Override
		public LatLngBean createFromParcel(Parcel in) {
			return new LatLngBean(in);
		}

		@Override
		public LatLngBean[] newArray(int size) {
			return new LatLngBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lng);
	}
}
