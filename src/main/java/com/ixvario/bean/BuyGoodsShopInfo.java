/*
 * Holds one shop's summary as decoded from JSON, with unknown JSON keys ignored, and lets it
 * travel between Android components as a Parcelable. The Parcel constructor reads the nine fields
 * in exactly the order writeToParcel writes them, and CREATOR ties the two together so the
 * platform can rebuild single instances and arrays.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyGoodsShopInfo implements Parcelable{
	/**
	 * 商户ID
	 */
	public String shop_id;
	/**
	 * 商户昵称
	 */
	public String shop_name;
	/**
	 * 商户地址
	 */
	public String address;
	/**
	 * 商户logo
	 */
	public String logo;
	/**
	 * 配送所需时间
	 */
	public int estimate_minute;
	/**
	 * 用户距离
	 */
	public int distance;
	/**
	 * get the shop's goods have been put into shopping carts
	 */
	public int numInShopCarts = 0;
	
	/**
	 * latitude
	 */
	public double lat;
	/**
	 * longitude
	 */
	public double lng;

	public BuyGoodsShopInfo() {
		super();
	}

	/**
	 * Rebuilds an instance from a Parcel. Each read must match the type and position of the
	 * matching write in writeToParcel, so a new field has to be added at the same spot in both
	 * methods.
	 */
	public BuyGoodsShopInfo(Parcel in) {
		super();
		shop_id = in.readString();
		shop_name = in.readString();
		address = in.readString();
		logo = in.readString();
		estimate_minute = in.readInt();
		distance = in.readInt();
		lat = in.readDouble();
		lng = in.readDouble();
		// numInShopCarts is read last, after lat and lng, because writeToParcel writes it last.
		numInShopCarts = in.readInt();
	}

	@Override
	public String toString() {
		return "【BuyGoodsShopInfo】"
				+ "id=" + shop_id 
				+ "shopt_name=" + shop_name 
				+ "address=" + address
				+ "logo" + logo 
				+ "estimate_minute=" + estimate_minute
				+ "distance=" + distance 
				+ "lat=" + lat + "lng=lng" 
				+"+numInShopCarts="+ numInShopCarts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(shop_id);	
		dest.writeString(shop_name);
		dest.writeString(address);
		dest.writeString(logo);
		dest.writeInt(estimate_minute);
		dest.writeInt(distance);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeInt(numInShopCarts);

	}

	public static final Parcelable.Creator<BuyGoodsShopInfo> CREATOR = new Parcelable.Creator<BuyGoodsShopInfo>() {

		@Override
		public BuyGoodsShopInfo[] newArray(int size) {
			return new BuyGoodsShopInfo[size];
		}

		@Override
		public BuyGoodsShopInfo createFromParcel(Parcel in) {
			return new BuyGoodsShopInfo(in);
		}
	};

}
