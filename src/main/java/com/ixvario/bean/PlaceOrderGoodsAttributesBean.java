/*
 * Carries one goods attribute choice as two int ids for an order line. It can be filled from JSON,
 * where unknown keys are ignored, or sent between Android components as a Parcel.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceOrderGoodsAttributesBean implements Parcelable {

    public int gs_id;
    public int gsd_id;

    /**
     * Reads the two ints in the order writeToParcel writes them, gs_id then gsd_id. Changing one
     * order without the other would swap the two values.
     */
    protected PlaceOrderGoodsAttributesBean(Parcel in) {
        gs_id = in.readInt();
        gsd_id = in.readInt();
    }

    public PlaceOrderGoodsAttributesBean(){

    }

    public static final Creator<PlaceOrderGoodsAttributesBean> CREATOR = new Creator<PlaceOrderGoodsAttributesBean>() {
        @Override
        public PlaceOrderGoodsAttributesBean createFromParcel(Parcel in) {
            return new PlaceOrderGoodsAttributesBean(in);
        }

        @Override
        public PlaceOrderGoodsAttributesBean[] newArray(int size) {
            return new PlaceOrderGoodsAttributesBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gs_id);
        dest.writeInt(gsd_id);
    }
}
