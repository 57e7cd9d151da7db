/*
 * Address record read from JSON and passed between components as a Parcelable. The parcel
 * constructor and writeToParcel handle all sixteen fields in the same order, and toString joins
 * most of them into one string.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Parcelable {
	public String id;
	public String time;
	public String name;
	public String phone;
	/**
	 * Starts as "0" for new objects and for JSON without a region; a parcel read replaces it with
	 * whatever was written, null included.
	 */
	public String region = "0";
	public String addr;
	public String zipcode;
	public double lng;
	public double lat;
	public boolean select;
	public boolean visiable;
	public String area;
	public String default_send;
	public String default_recv;
	public String num;//门牌号
	public String open_city_name;

	public String toString() {
		return "【Address】" + "id=" + id + "region=" + region + "open_city_name=" + open_city_name + "zipcode=" + zipcode + "lng=" + lng + "lat=" + lat + "area=" + area + "addr=" + addr + "num=" + num + "name=" + name + "phone=" + phone;
	}

	public Address() {
	}

	public Address(Parcel in) {
		id = in.readString();
		time = in.readString();
		name = in.readString();
		phone = in.readString();
		region = in.readString();
		addr = in.readString();
		zipcode = in.readString();
		lng = in.readDouble();
		lat = in.readDouble();
		// The two booleans go through writeValue and readValue, which tag the type; the returned
		// Boolean is unboxed into the field. select must stay before visiable on both sides.
		select = (Boolean) in.readValue(Boolean.class.getClassLoader());
		visiable = (Boolean) in.readValue(Boolean.class.getClassLoader());
		area = in.readString();
		default_send = in.readString();
		default_recv = in.readString();
		num = in.readString();
		open_city_name = in.readString();
	}

	/**
	 * Lets Android rebuild Address objects and Address arrays from a parcel.
	 */
	public static final Creator<Address> CREATOR = new Creator<Address>() {
		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}

		@Override
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(time);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(region);
		dest.writeString(addr);
		dest.writeString(zipcode);
		dest.writeDouble(lng);
		dest.writeDouble(lat);
		dest.writeValue(select);
		dest.writeValue(visiable);
		dest.writeString(area);
		dest.writeString(default_send);
		dest.writeString(default_recv);
		dest.writeString(num);
		dest.writeString(open_city_name);
	}

}
