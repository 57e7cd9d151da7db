/*
 * Holds one order line: an int id, an int number and an array of attribute beans. It can be filled
 * from JSON, with unknown keys ignored, and passed as a Parcel. The parcel layout is id, then
 * number, then the attribute array, and the reading constructor follows that exact order.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceOrderGoodsInfoBean implements Parcelable {

    public int id;
    public PlaceOrderGoodsAttributesBean[] standard;
    public int number;

    public PlaceOrderGoodsInfoBean(){

    }

    protected PlaceOrderGoodsInfoBean(Parcel in) {
        id = in.readInt();
        number = in.readInt();
        // readParcelableArray returns an untyped Parcelable[], so its elements are copied into a
        // typed array. A null result leaves standard null.
        Parcelable[] parcelables = in.readParcelableArray(PlaceOrderGoodsAttributesBean[].class.getClassLoader());
        if(parcelables != null){
            standard = Arrays.copyOf(parcelables, parcelables.length,PlaceOrderGoodsAttributesBean[].class);
        }

    }

    public static final Creator<PlaceOrderGoodsInfoBean> CREATOR = new Creator<PlaceOrderGoodsInfoBean>() {
        @Override
        public PlaceOrderGoodsInfoBean createFromParcel(Parcel in) {
            return new PlaceOrderGoodsInfoBean(in);
        }

        @Override
        public PlaceOrderGoodsInfoBean[] newArray(int size) {
            return new PlaceOrderGoodsInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(number);
        dest.writeParcelableArray(standard, flags);
    }
}
