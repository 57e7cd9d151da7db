/*
 * Groups one goods attribute set, with an id, a name and an array of attribute items, decoded from
 * JSON and passed as a Parcelable. The two strings go into the Parcel first and the item array
 * last, and the Parcel constructor reads them back in that order.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsAttributesBean implements Parcelable {
    public String gs_id;
    public String gs_name;
    public GoodsAttributesItemBean[] attribute;

    public GoodsAttributesBean() {
        super();
    }

    @Override
    public String toString() {

        return "【GoodsAttributesItem】" + "gs_id=" + gs_id + "gs_name=" + gs_name + "GoodsItemBean="
                + attribute.toString();
    }

    public GoodsAttributesBean(Parcel in) {
        super();
        gs_id = in.readString();
        gs_name = in.readString();
        // The items are unparceled with their own class loader. The plain Parcelable[] that comes
        // back is copied into a GoodsAttributesItemBean[] of the same length, and when a null
        // array was written, attribute stays null.
        Parcelable[] parcelables = in.readParcelableArray(GoodsAttributesItemBean.class.getClassLoader());
        if (parcelables != null) {
            attribute = Arrays.copyOf(parcelables, parcelables.length, GoodsAttributesItemBean[].class);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gs_id);
        dest.writeString(gs_name);
        dest.writeParcelableArray(attribute, flags);

    }

    public static final Parcelable.Creator<GoodsAttributesBean> CREATOR = new Parcelable.Creator<GoodsAttributesBean>() {

        @Override
        public GoodsAttributesBean[] newArray(int size) {
            return new GoodsAttributesBean[size];
        }

        @Override
        public GoodsAttributesBean createFromParcel(Parcel in) {
            return new GoodsAttributesBean(in);
        }
    };

}
