/*
 * A city entry that is parsed by Jackson and passed between screens as a Parcelable. CREATOR
 * rebuilds it field by field, in the order writeToParcel writes the fields.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A city where the service is open. sortLetters is set on the client (pinyin initial, or "#").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenCityModel implements Parcelable {

	public static final Creator<OpenCityModel> CREATOR = new Creator<OpenCityModel>() {
		@Override
		public OpenCityModel createFromParcel(Parcel in) {
			// The read order has to match writeToParcel: id, name, is_default, sortLetters. A
			// mismatch shifts every following value.
			OpenCityModel city = new OpenCityModel();
			city.id = in.readString();
			city.name = in.readString();
			city.is_default = in.readInt();
			city.sortLetters = in.readString();
			return city;
		}

		@Override
		public OpenCityModel[] newArray(int size) {
			return new OpenCityModel[size];
		}
	};

	private String id;
	private String name;
	/** 1 for the default city */
	private int is_default;
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * An int here, not a string, so compare it with 1 directly.
	 */
	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(is_default);
		dest.writeString(sortLetters);
	}
}
