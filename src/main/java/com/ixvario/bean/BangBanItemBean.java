/*
 * Item with an id, an icon and a title, filled from JSON and passed between components as a
 * Parcelable.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BangBanItemBean implements Parcelable {
	public String id;
	public String icon;
	public String title;
	
	public String toString() {
		return "【BangBanItemBean】" + "id=" + id + "icon=" + icon + "title=" + title;
	}
	
	public BangBanItemBean(){
		
	}

	/**
	 * Reads id, icon and title in the order writeToParcel writes them, so the two methods must
	 * change together.
	 */
	public BangBanItemBean(Parcel in) {
		id = in.readString();
		icon = in.readString();
		title = in.readString();
	}

	/**
	 * Used by Android to recreate items and typed arrays from a parcel.
	 */
	public static final Creator<BangBanItemBean> CREATOR = new Creator<BangBanItemBean>() {
		@Override
		public BangBanItemBean[] newArray(int size) {
			return new BangBanItemBean[size];
		}

		@Override
		public BangBanItemBean createFromParcel(Parcel in) {
			return new BangBanItemBean(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(icon);
		dest.writeString(title);
	}
}
