/*
 * Holds one attribute item, with an id, a name and an image URL string, as decoded from JSON;
 * GoodsAttributesBean parcels an array of these. writeToParcel writes gsd_id, gsd_name and imgurl
 * in that order, and the Parcel constructor reads them in the same order, so all three land back
 * in their own fields.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsAttributesItemBean implements Parcelable {

    public String gsd_id;
    public String gsd_name;
    public String imgurl;

    public GoodsAttributesItemBean() {
        super();
    }

    @Override
    public String toString() {

        return "【GoodsAttributes】" + "gsd_id=" + gsd_id + "gsd_name=" + gsd_name + "imgurl=" + imgurl;
    }

    public GoodsAttributesItemBean(Parcel in) {
        super();
        gsd_id = in.readString();
        gsd_name = in.readString();
        imgurl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gsd_id);
        dest.writeString(gsd_name);
        dest.writeString(imgurl);
    }

    /**
     * The platform uses this to rebuild items, including when GoodsAttributesBean reads its
     * attribute array.
     */
    public static final Parcelable.Creator<GoodsAttributesItemBean> CREATOR = new Parcelable.Creator<GoodsAttributesItemBean>() {

        @Override
        public GoodsAttributesItemBean[] newArray(int size) {
            return new GoodsAttributesItemBean[size];
        }

        @Override
        public GoodsAttributesItemBean createFromParcel(Parcel in) {
            return new GoodsAttributesItemBean(in);
        }

    };


}
