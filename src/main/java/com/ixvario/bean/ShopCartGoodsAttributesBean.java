/*
 * Holds one chosen goods attribute as three strings. It can be filled from JSON, with unknown keys
 * ignored, and passed as a Parcel. ComparatorAttributes gives a sort order and equals gives a
 * match rule, both over gs_id, gsd_id and gsd_name, so attribute lists can be sorted and then
 * compared element by element.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopCartGoodsAttributesBean implements Parcelable{
    public String gs_id;
    public String gsd_id;
    public String gsd_name; // 商品属性名，例如 smail ,big

    public ShopCartGoodsAttributesBean(){

    }

    @Override
    public String toString() {
        // Builds a debug string of all three fields after a bracketed tag.
        return "【ShopCartGoodsAttributes】"+
                "gs_id="+gs_id+
                "gsd_id="+gsd_id+
                "gsd_name="+gsd_name;
    }

    /**
     * Reads the three strings in write order: gs_id, gsd_id, then gsd_name.
     */
    public ShopCartGoodsAttributesBean(Parcel in) {
        gs_id = in.readString();
        gsd_id = in.readString();
        gsd_name = in.readString();
    }

    /**
     * 属性按照gs_id,gsd_id,gsd_name比较来完成排序
     */
    public static class ComparatorAttributes implements Comparator{
        @Override
        public int compare(Object objectA, Object objectB) {
            // Casts both arguments, so it expects only ShopCartGoodsAttributesBean objects. Any
            // other type throws ClassCastException.
            ShopCartGoodsAttributesBean goodsAttributesA = (ShopCartGoodsAttributesBean) objectA;
            ShopCartGoodsAttributesBean goodsAttributesB = (ShopCartGoodsAttributesBean)objectB;
            // 首先通过gs_id比较大小，如果相同再通过gsd_id比较大小，以此类推
            int gsIdCompare = goodsAttributesA.gs_id.compareTo(goodsAttributesB.gs_id);
            // Each step uses String.compareTo, which is lexicographic. For example, gs_id "10"
            // sorts before "9" because '1' precedes '9'. A null field on either side throws
            // NullPointerException.
            if(gsIdCompare == 0){
                int gsdIdCompare = goodsAttributesA.gsd_id.compareTo(goodsAttributesB.gsd_id);
                if(gsdIdCompare == 0){
                    return goodsAttributesA.gsd_name.compareTo(goodsAttributesB.gsd_name);
                }else {
                    return gsdIdCompare;
                }
            }else {
                return gsIdCompare;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Returns true when all three fields match by String.equals; otherwise it falls back to
        // Object identity. A non-bean argument makes the cast throw. A null argument, or a null
        // field on this object, throws NullPointerException.
        ShopCartGoodsAttributesBean toCompare = (ShopCartGoodsAttributesBean) o;
        if(this.gs_id.equals(toCompare.gs_id) && this.gsd_id.equals(toCompare.gsd_id) && this.gsd_name.equals(toCompare.gsd_name)){
            return true;
        }else {
            return super.equals(o);
        }
    }

    public static final Creator<ShopCartGoodsAttributesBean> CREATOR = new Creator<ShopCartGoodsAttributesBean>() {
        @Override
        public ShopCartGoodsAttributesBean createFromParcel(Parcel in) {
            return new ShopCartGoodsAttributesBean(in);
        }

        @Override
        public ShopCartGoodsAttributesBean[] newArray(int size) {
            return new ShopCartGoodsAttributesBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor.
        dest.writeString(gs_id);
        dest.writeString(gsd_id);
        dest.writeString(gsd_name);
    }
}
