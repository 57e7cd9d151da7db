/*
 * Holds one goods line of an order detail, filled from JSON by Jackson with unknown keys dropped,
 * and passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * walk the same sequence: id, number, goods_image, price, name, sku_text, then the standard array.
 * Any new field must go at the same position in both.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetailGoodsInfo implements Parcelable {
	public String id;
	public String name;
	public int number;
	public String sku_text;
	public String goods_image;//图片url信息
	public int price;
	public ShopCartGoodsAttributesBean[] standard;//规格 属性
	
	@Override
	public String toString() {
		return "【OrderDetailGoodsInfo】id=" + id + "name=" + name + "number="
				+ number + "sku_text=" + sku_text + "goods_image" + goods_image;
	}
	
	public final static Creator<OrderDetailGoodsInfo> CREATOR = new Creator<OrderDetailGoodsInfo>() {  
        @Override  
        public OrderDetailGoodsInfo[] newArray(int size) {  
            return new OrderDetailGoodsInfo[size];  
        }  
  
        @Override  
        public OrderDetailGoodsInfo createFromParcel(Parcel in) {  
            // 读取顺序必须是入的顺序  
            return new OrderDetailGoodsInfo(in);  
        }  
    };  
    
    public OrderDetailGoodsInfo(Parcel source) {  
        id = source.readString();
        number = source.readInt();
        goods_image = source.readString();
        price = source.readInt();
        name = source.readString();
        sku_text = source.readString();
        // The array comes back typed as Parcelable[], not as the subtype. Arrays.copyOf with the
        // typed array class turns it into ShopCartGoodsAttributesBean[] so it can be assigned. If
        // standard was written as null, it reads back as null and the field keeps its null
        // default.
        Parcelable[] parcelables = source.readParcelableArray(ShopCartGoodsAttributesBean[].class.getClassLoader());
        if (parcelables != null) {  	
            this.standard = Arrays.copyOf(parcelables, parcelables.length, ShopCartGoodsAttributesBean[].class);  
        }  
    }  
  
    public OrderDetailGoodsInfo() {  
    }  
  
    @Override  
    public int describeContents() {  
        return 0;  
    }  

	@Override
    public void writeToParcel(Parcel dest, int flags) { 
        dest.writeString(id);
        dest.writeInt(number);  
        dest.writeString(goods_image);  
        dest.writeInt(price); 
        dest.writeString(name);
        dest.writeString(sku_text);
        dest.writeParcelableArray(standard, flags);  
    }  


}
