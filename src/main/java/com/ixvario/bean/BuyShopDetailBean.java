/*
 * Pairs a shop's info with its list of goods, filled from JSON and passed between components as a
 * Parcelable whose nested objects are written with their class names so they can be rebuilt.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyShopDetailBean implements Parcelable {

	public BuyGoodsShopInfo shop_info;

	public BuyGoodsInfo[] goods_list;


	public BuyShopDetailBean() {
		super();
	}

	@Override
	public String toString() {
		return "【BuyShopDetailBean】"
				+ "shop_info=" + shop_info.toString() 
				+ "goods_list=" + goods_list.toString();	
	}

	public BuyShopDetailBean(Parcel in) {
		super();
		shop_info = in.readParcelable(BuyGoodsShopInfo.class.getClassLoader());
		// readParcelableArray yields a plain Parcelable[], so it is copied into a new
		// BuyGoodsInfo[] of the same length. A null array written by writeToParcel leaves
		// goods_list null.
		Parcelable[] parcelables = in.readParcelableArray(BuyGoodsInfo[].class.getClassLoader());
		if (parcelables != null) {
			goods_list = Arrays.copyOf(parcelables, parcelables.length, BuyGoodsInfo[].class);
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The shop info is written before the array, matching the read order in the Parcel
		// constructor.
		dest.writeParcelable(shop_info, flags);

		dest.writeParcelableArray(goods_list, flags);

	}

	public static final Parcelable.Creator<BuyShopDetailBean> CREATOR = new Parcelable.Creator<BuyShopDetailBean>() {

		@Override
		public BuyShopDetailBean[] newArray(int size) {
			return new BuyShopDetailBean[size];
		}

		@Override
		public BuyShopDetailBean createFromParcel(Parcel in) {
			return new BuyShopDetailBean(in);
		}
	};

}
