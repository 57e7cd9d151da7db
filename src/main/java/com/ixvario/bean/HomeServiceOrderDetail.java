/*
 * Holds one home-service order as bound by Jackson from JSON and moves it between Android
 * components as a Parcel. The protected constructor and writeToParcel must list the fields in the
 * same order with matching types, because a Parcel stores values by position only. CREATOR hands
 * that constructor to the framework for unparceling, and unknown JSON keys are skipped during
 * binding.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeServiceOrderDetail implements Parcelable {
    public String id;
    public String status;
    public String creator_uid;
    public String booking_time;
    public String receiver_address;
    public double receiver_lat;
    public double receiver_lng;
    /**
     距离
     */
    public int distance;
    public String complete_time;
    /**
     抢单用户等级
     */
    public int rank;
    public String shipping_uid;
    public String ship_mobile;
    public String cancel_time;
    public String item_name;
    /**
     没有语音 就没有这个参数
     */
    public String voice;
    /**
     语音时长
     */
    public int voice_duration;
    public int leave_cancel_time;
    public int kind;
    public String type;
    public String receiver_realname;
    public String receiver_telephone;

    public HomeServiceOrderDetail() {
    }

    /**
     * Reads all 21 fields in exactly the sequence writeToParcel writes them: strings, two doubles
     * for the receiver coordinates, and ints wherever the field is an int. To add a field, insert
     * the read and the write at the same position in both lists, or every later value comes back
     * shifted or mistyped.
     */
    protected HomeServiceOrderDetail(Parcel in) {
        id = in.readString();
        status = in.readString();
        creator_uid = in.readString();
        booking_time = in.readString();
        receiver_address = in.readString();
        receiver_lat = in.readDouble();
        receiver_lng = in.readDouble();
        distance = in.readInt();
        complete_time = in.readString();
        rank = in.readInt();
        shipping_uid = in.readString();
        ship_mobile = in.readString();
        cancel_time = in.readString();
        item_name = in.readString();
        voice = in.readString();
        voice_duration = in.readInt();
        leave_cancel_time = in.readInt();
        kind = in.readInt();
        type = in.readString();
        receiver_realname = in.readString();
        receiver_telephone = in.readString();
    }

    public static final Creator<HomeServiceOrderDetail> CREATOR = new Creator<HomeServiceOrderDetail>() {
        @Override
        public HomeServiceOrderDetail createFromParcel(Parcel in) {
            return new HomeServiceOrderDetail(in);
        }

        @Override
        public HomeServiceOrderDetail[] newArray(int size) {
            return new HomeServiceOrderDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Numbers are written as primitives, so an unset number arrives as 0 or 0.0 rather than
     * missing, while any string may arrive as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(creator_uid);
        dest.writeString(booking_time);
        dest.writeString(receiver_address);
        dest.writeDouble(receiver_lat);
        dest.writeDouble(receiver_lng);
        dest.writeInt(distance);
        dest.writeString(complete_time);
        dest.writeInt(rank);
        dest.writeString(shipping_uid);
        dest.writeString(ship_mobile);
        dest.writeString(cancel_time);
        dest.writeString(item_name);
        dest.writeString(voice);
        dest.writeInt(voice_duration);
        dest.writeInt(leave_cancel_time);
        dest.writeInt(kind);
        dest.writeString(type);
        dest.writeString(receiver_realname);
        dest.writeString(receiver_telephone);
    }
}
