/*
 * Goods category with an id, an image and a name, filled from JSON and passed between components
 * as a Parcelable.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyGoodsCategory implements Parcelable {
	public String cate_id;
	public String cate_img;
	public String cate_name;

	public String toString() {
		return "【BuyGoodsCategory】" + "id=" + cate_id + "cate_img=" + cate_img + "cate_name=" + cate_name;
	}
	
	public BuyGoodsCategory(){
		
	}

	/**
	 * Reads cate_id, cate_img and cate_name in the order writeToParcel writes them; changing one
	 * side alone breaks the read.
	 */
	public BuyGoodsCategory(Parcel in) {
		cate_id = in.readString();
		cate_img = in.readString();
		cate_name = in.readString();
	}

	/**
	 * Lets Android recreate categories and typed arrays from a parcel.
	 */
	public static final Creator<BuyGoodsCategory> CREATOR = new Creator<BuyGoodsCategory>() {
		@Override
		public BuyGoodsCategory[] newArray(int size) {
			return new BuyGoodsCategory[size];
		}

		@Override
		public BuyGoodsCategory createFromParcel(Parcel in) {
			return new BuyGoodsCategory(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cate_id);
		dest.writeString(cate_img);
		dest.writeString(cate_name);
	}
	
}
