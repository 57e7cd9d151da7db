/*
 * Holds one order's details as decoded from JSON: status, booking, the receiver's name, phone,
 * address and coordinates, distance, completion and cancel times, the shipping user's id and
 * phone, the item name and a voice entry with its duration. It is Parcelable, so the protected
 * Parcel constructor, reached through CREATOR, rebuilds an instance by reading the nineteen fields
 * in the exact sequence writeToParcel writes them.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverOrderDetail implements Parcelable {
    public String id;
    /**
     * order status
     */
    public String status;
    public String creator_uid;

    public String booking_time;

    /**
     * receiver information
     */
    public String receiver_realname;
    public String receiver_telephone;
    public String receiver_address;
    public double receiver_lat;
    public double receiver_lng;

    public int distance;
    public String complete_time;
    public int rank;
    public String shipping_uid;
    /**
     * the shipping uid's mobile phone number
     */
    public String ship_mobile;
    public String cancel_time;
    /**
     * goods name
     */
    public String item_name;
    public String voice;
    public int voice_duration;
    public int leave_cancel_time;

    public DriverOrderDetail() {
    }

    protected DriverOrderDetail(Parcel in) {
        id = in.readString();
        status = in.readString();
        creator_uid = in.readString();
        booking_time = in.readString();
        // The parcel order differs from the field declaration order: receiver_address comes before
        // receiver_realname and receiver_telephone, both here and in writeToParcel. A new field
        // must go at the same position in both methods, not just next to its declaration.
        receiver_address = in.readString();
        receiver_realname = in.readString();
        receiver_telephone = in.readString();
        // The coordinates are read as doubles, and distance, rank, voice_duration and
        // leave_cancel_time as ints. Reading a value with the wrong type would shift every later
        // field.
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
    }

    public static final Creator<DriverOrderDetail> CREATOR = new Creator<DriverOrderDetail>() {
        @Override
        public DriverOrderDetail createFromParcel(Parcel in) {
            return new DriverOrderDetail(in);
        }

        @Override
        public DriverOrderDetail[] newArray(int size) {
            return new DriverOrderDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(creator_uid);
        dest.writeString(booking_time);
        dest.writeString(receiver_address);
        dest.writeString(receiver_realname);
        dest.writeString(receiver_telephone);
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
    }
}
