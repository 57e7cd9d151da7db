/*
 * Holds a fee estimate split into common and neight parts, each with a duration and a fee, plus an
 * overall duration string and a region id. It is parsed from JSON with unknown keys ignored and
 * passed as a Parcelable.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaiDuiOrderFeeEstimate implements Parcelable {

    public int common_duration;
    public int neight_duration;
    public int common_fee;
    public int neight_fee;
    public String all_duration;
    public String region_id;

    @Override
    public String toString() {
        return "OrderFeeEstimate [common_duration=" + common_duration + ", neight_duration=" + neight_duration
                + "common_fee" + common_fee + "neight_fee"
                + neight_fee + "all_duration" + all_duration + "region_id" + region_id
                + "]";
    }


    public static final Creator<PaiDuiOrderFeeEstimate> CREATOR = new Creator<PaiDuiOrderFeeEstimate>() {


        @Override
        public PaiDuiOrderFeeEstimate[] newArray(int size) {
            return new PaiDuiOrderFeeEstimate[size];
        }


        @Override
        public PaiDuiOrderFeeEstimate createFromParcel(Parcel in) {
            // 读取顺序必须是入的顺序  
            return new PaiDuiOrderFeeEstimate(in);
        }
    };

    /**
     * Reads the four ints and then the two strings in the order writeToParcel emits them. A new
     * field must be added at the same spot in both methods.
     */
    public PaiDuiOrderFeeEstimate(Parcel source) {
        common_duration = source.readInt();
        neight_duration = source.readInt();
        common_fee = source.readInt();
        neight_fee = source.readInt();
        all_duration = source.readString();
        region_id = source.readString();
    }

    /**
     * Used when building the object from JSON or by hand; the ints start at 0 and the strings at
     * null.
     */
    public PaiDuiOrderFeeEstimate() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(common_duration);
        dest.writeInt(neight_duration);
        dest.writeInt(common_fee);
        dest.writeInt(neight_fee);
        dest.writeString(all_duration);
        dest.writeString(region_id);
    }


}
