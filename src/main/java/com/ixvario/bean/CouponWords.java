/*
 * Holds one coupon text entry, an int id plus title, use and description strings, decoded from
 * JSON and passed as a Parcelable. writeToParcel writes the id first and then the three strings in
 * declaration order. The protected Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponWords implements Parcelable {
    public int id;
    public String title;
    public String use;
    public String description;

    public CouponWords() {
    }

    protected CouponWords(Parcel in) {
        id = in.readInt();
        title = in.readString();
        use = in.readString();
        description = in.readString();
    }

    /**
     * Lets the platform rebuild single entries and arrays of them.
     */
    public static final Creator<CouponWords> CREATOR = new Creator<CouponWords>() {
        @Override
        public CouponWords createFromParcel(Parcel in) {
            return new CouponWords(in);
        }

        @Override
        public CouponWords[] newArray(int size) {
            return new CouponWords[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(use);
        dest.writeString(description);
    }
}
