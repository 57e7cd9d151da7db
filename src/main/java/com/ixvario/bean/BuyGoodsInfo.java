/*
 * Goods record read from JSON and passed between components as a Parcelable, along with its nested
 * GoodsAttributesBean array in standard. The parcel constructor mirrors writeToParcel field by
 * field and ends with that array, so both sides must keep the same order.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyGoodsInfo implements Parcelable {
	public String goods_id;
	public String goods_name;
	public String goods_thumb;
	public int price;
	public int purchase_price;
	public int sales_num;
	public int stock_num;
	public String shop_id;
	public String shop_name;
	public String address;
	public double lng;
	public double lat;
	public String describe;
	public String goods_img;
	public String goods_desc;
	/**
	 * Starts at 0 and goes through the parcel with the other fields, so a count set before
	 * parcelling is kept on the other side.
	 */
	public int buy_num = 0; // 购买商品的数量
	public GoodsAttributesBean[] standard;

	public BuyGoodsInfo() {

	}

	public BuyGoodsInfo(Parcel in) {
		goods_id = in.readString();
		goods_name = in.readString();
		goods_thumb = in.readString();
		price = in.readInt();
		purchase_price = in.readInt();
		sales_num = in.readInt();
		stock_num = in.readInt();
		shop_id = in.readString();
		shop_name = in.readString();
		address = in.readString();
		lng = in.readDouble();
		lat = in.readDouble();
		describe = in.readString();
		goods_img = in.readString();
		goods_desc = in.readString();
		buy_num = in.readInt();
		// readParcelableArray returns a Parcelable[], which cannot be cast to
		// GoodsAttributesBean[]. Arrays.copyOf builds a correctly typed array of the same length.
		// When standard was null on the writing side, this returns null and the field stays null.
		Parcelable[] parcelables = in.readParcelableArray(GoodsAttributesBean[].class.getClassLoader());
		if(null != parcelables) {
			standard = Arrays.copyOf(parcelables, parcelables.length, GoodsAttributesBean[].class);
		}
	}

	public String toString() {
		return "【BuyGoodsInfo】" + "goods_id=" + goods_id + "goods_name=" + goods_name + "goods_thumb=" + goods_thumb + "price" + price + "purchase_price=" + purchase_price
				+ "sales_num=" + sales_num + "stock_num" + stock_num + "shop_id=" + shop_id + "standard="+standard;
	}
	/**
	 * Used by Android to recreate goods records and typed arrays from a parcel.
	 */
	public static final Creator<BuyGoodsInfo> CREATOR = new Creator<BuyGoodsInfo>() {
		@Override
		public BuyGoodsInfo[] newArray(int size) {
			return new BuyGoodsInfo[size];
		}

		@Override
		public BuyGoodsInfo createFromParcel(Parcel in) {
			return new BuyGoodsInfo(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goods_id);
		dest.writeString(goods_name);
		dest.writeString(goods_thumb);
		dest.writeInt(price);
		dest.writeInt(purchase_price);
		dest.writeInt(sales_num);
		dest.writeInt(stock_num);
		dest.writeString(shop_id);
		dest.writeString(shop_name);
		dest.writeString(address);
		dest.writeDouble(lng);
		dest.writeDouble(lat);
		dest.writeString(describe);
		dest.writeString(goods_img);
		dest.writeString(goods_desc);
		dest.writeInt(buy_num);
		// Written last to match the read order; the flags are passed on to each element's own
		// writeToParcel.
		dest.writeParcelableArray(standard, flags);
	}

}
