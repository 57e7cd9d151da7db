/*
 * Describes one coupon decoded from JSON plus a boolean select flag, and passes it between
 * components as a Parcelable. The Parcel constructor must read in the same order and types that
 * writeToParcel writes.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon implements Parcelable {
    public String id;
    public boolean select;

    public String code;
    public String stat;
    public int value;// 代金券金额
    public String time;
    public String used;
    public String expire;

    /**
     * 券类型
     */
    public int type;

    public Coupon() {
    }

    /**
     * Protected, so instances built from a Parcel come through CREATOR.
     */
    protected Coupon(Parcel in) {
        id = in.readString();
        // The flag travels as one byte. writeToParcel stores 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        select = in.readByte() != 0;
        code = in.readString();
        stat = in.readString();
        value = in.readInt();
        time = in.readString();
        used = in.readString();
        expire = in.readString();
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeString(code);
        dest.writeString(stat);
        dest.writeInt(value);
        dest.writeString(time);
        dest.writeString(used);
        dest.writeString(expire);
    }
}
