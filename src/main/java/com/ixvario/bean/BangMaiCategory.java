/*
 * Category with a title, an icon and names, filled from JSON and passed between components as a
 * Parcelable.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BangMaiCategory implements Parcelable {
	public String title;
	 public String icon;
	 public String names;

	/**
	 * The output labels title as id, icon as cate_img and names as cate_name, under a
	 * BuyGoodsCategory prefix.
	 */
	public String toString() {
		return "【BuyGoodsCategory】" + "id=" + title + "cate_img=" + icon + "cate_name=" + names;
	}
	
	public BangMaiCategory(){
		
	}

	/**
	 * Field order here must match writeToParcel: title, icon, names.
	 */
	public BangMaiCategory(Parcel in) {
		title = in.readString();
		icon = in.readString();
		names = in.readString();
		
	}

	/**
	 * Lets Android recreate categories and typed arrays from a parcel.
	 */
	public static final Creator<BangMaiCategory> CREATOR = new Creator<BangMaiCategory>() {
		@Override
		public BangMaiCategory[] newArray(int size) {
			return new BangMaiCategory[size];
		}

		@Override
		public BangMaiCategory createFromParcel(Parcel in) {
			return new BangMaiCategory(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(icon);
		dest.writeString(names);
		
	}
	
}
