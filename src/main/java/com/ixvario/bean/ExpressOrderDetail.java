/*
 * Holds one express order's details decoded from JSON: status, the express company, booking time,
 * the sender's address, coordinates, name and phone, the receiver's address and coordinates,
 * distance, completion and cancel times, the shipping user's id and phone, the item name and a
 * voice entry. As a Parcelable, the protected Parcel constructor, reached through CREATOR, reads
 * the twenty-three fields back in exactly the sequence writeToParcel writes them.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressOrderDetail implements Parcelable {
    public String id;
    /**
     * order status
     */
    public String status;
    public String creator_uid;
    public String express_company;
    public String booking_time;

    /**
     * sender information
     */
    public String sender_address;
    public double sender_lat;
    public double sender_lng;
    public String sender_realname;
    public String sender_telephone;

    /**
     * receiver information
     */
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

    public ExpressOrderDetail() {
    }

    protected ExpressOrderDetail(Parcel in) {
        id = in.readString();
        status = in.readString();
        creator_uid = in.readString();
        express_company = in.readString();
        booking_time = in.readString();
        // The sender fields are read as the address, then the two coordinates, then the name and
        // phone, matching the writes. Because strings and doubles interleave, moving one read
        // would make later reads pick up values of another type.
        sender_address = in.readString();
        sender_lat = in.readDouble();
        sender_lng = in.readDouble();
        sender_realname = in.readString();
        sender_telephone = in.readString();
        // Only the receiver's address and coordinates are parceled, since this class declares no
        // receiver name or phone fields.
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
        // voice_duration and leave_cancel_time close the sequence as two ints.
        voice_duration = in.readInt();
        leave_cancel_time = in.readInt();
    }

    public static final Creator<ExpressOrderDetail> CREATOR = new Creator<ExpressOrderDetail>() {
        @Override
        public ExpressOrderDetail createFromParcel(Parcel in) {
            return new ExpressOrderDetail(in);
        }

        @Override
        public ExpressOrderDetail[] newArray(int size) {
            return new ExpressOrderDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write's type and position must mirror the Parcel constructor. For example,
        // sender_lat is the seventh value, after six strings.
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(creator_uid);
        dest.writeString(express_company);
        dest.writeString(booking_time);
        dest.writeString(sender_address);
        dest.writeDouble(sender_lat);
        dest.writeDouble(sender_lng);
        dest.writeString(sender_realname);
        dest.writeString(sender_telephone);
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
    }
}
