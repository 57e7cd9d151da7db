/*
 * Holds one cart item: shop and goods ids, name, count, int price, stock and an array of attribute
 * beans. It is filled from JSON with unknown keys ignored and sent between Android components as a
 * Parcel. covertToJson turns it back into JSON with Gson.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopCartGoodsInfo implements Parcelable{
    public String shop_id;
    public String id;
    public String goods_name;
    public int num;
    public int goods_price;
    public int stock_num;
    public ShopCartGoodsAttributesBean[] standard;

    public ShopCartGoodsInfo(){

    }

    @Override
    public String toString() {
        // The debug string leaves out the standard array.
        return "【ShopCartGoodsInfo】"+
                "shop_id="+shop_id+
                "id="+id+
                "goods_name="+goods_name+
                "num="+num+
                "goods_price="+goods_price+
                "stock_num"+stock_num;
    }

    /**
     * Reads in write order, which differs from field declaration order: goods_price comes before
     * num, then stock_num, then the attribute array.
     */
    public ShopCartGoodsInfo(Parcel in) {
        shop_id =in.readString();
        id = in.readString();
        goods_name = in.readString();
        goods_price = in.readInt();
        num = in.readInt();
        stock_num = in.readInt();
        // The untyped Parcelable[] is copied into a typed array. A null array leaves standard
        // null.
        Parcelable[] parcelables = in.readParcelableArray(ShopCartGoodsAttributesBean[].class.getClassLoader());
        if(parcelables != null){
            standard = Arrays.copyOf(parcelables, parcelables.length,ShopCartGoodsAttributesBean[].class);
        }
    }

    public static final Creator<ShopCartGoodsInfo> CREATOR = new Creator<ShopCartGoodsInfo>() {
        @Override
        public ShopCartGoodsInfo createFromParcel(Parcel in) {
            return new ShopCartGoodsInfo(in);
        }

        @Override
        public ShopCartGoodsInfo[] newArray(int size) {
            return new ShopCartGoodsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shop_id);
        dest.writeString(id);
        dest.writeString(goods_name);
        dest.writeInt(goods_price);
        dest.writeInt(num);
        dest.writeInt(stock_num);
        dest.writeParcelableArray(standard, flags);
    }

    /**
     * 将当前对象转化成json字符串
     */
    public String covertToJson(){
        // Builds a new Gson on each call. Gson writes every instance field, including standard
        // with its nested attributes, skips static fields such as CREATOR, and by default leaves
        // out null fields.
        return new Gson().toJson(this);
    }
}
