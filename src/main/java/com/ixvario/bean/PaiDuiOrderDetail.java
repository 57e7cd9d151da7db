/*
 * Holds an order's detail: queue start and end times, place and coordinates, customer contact,
 * amounts and fees, distance and duration, rank, the assigned shipper and cancellation data. It is
 * parsed from JSON with unknown keys ignored and passed between Android components as a
 * Parcelable. writeToParcel writes all twenty-four fields in declaration order, and the protected
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaiDuiOrderDetail implements Parcelable {

    public String id;
    public String status;
    public String service_type;
    public String queue_start_time;//排队开始时间
    public String queue_end_time;
    public String queue_address;
    public double queue_lat;
    public double queue_lng;
    public String customer_name;
    public String customer_telephone;
    public String content;

    public int amount;
    public int ship_fee;
    public int payment;
    public String payment_desc;//分货款和小费
    public int distance;
    public int queue_duration;

    public String complete_time;
    public int rank;

    public String shipping_uid;
    public String ship_mobile;

    public int leave_cancel_time;
    public String cancel_time;
    public String creator_uid;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel values carry no names, so each read in the constructor must match the write here by
     * position and type. Putting a double where a string was written would shift or corrupt the
     * fields read after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.status);
        dest.writeString(this.service_type);
        dest.writeString(this.queue_start_time);
        dest.writeString(this.queue_end_time);
        dest.writeString(this.queue_address);
        // The coordinates are written as doubles, eight bytes each, so their reads must use
        // readDouble and not readInt.
        dest.writeDouble(this.queue_lat);
        dest.writeDouble(this.queue_lng);
        dest.writeString(this.customer_name);
        dest.writeString(this.customer_telephone);
        dest.writeString(this.content);
        dest.writeInt(this.amount);
        dest.writeInt(this.ship_fee);
        dest.writeInt(this.payment);
        dest.writeString(this.payment_desc);
        dest.writeInt(this.distance);
        dest.writeInt(this.queue_duration);
        dest.writeString(this.complete_time);
        dest.writeInt(this.rank);
        dest.writeString(this.shipping_uid);
        dest.writeString(this.ship_mobile);
        dest.writeInt(this.leave_cancel_time);
        dest.writeString(this.cancel_time);
        dest.writeString(this.creator_uid);
    }

    /**
     * Jackson uses this no-argument constructor to create an instance before it fills the public
     * fields from JSON.
     */
    public PaiDuiOrderDetail() {
        super();
    }

    /**
     * The read order must match writeToParcel field for field. The last value read is
     * creator_uid.
     */
    protected PaiDuiOrderDetail(Parcel in) {
        this.id = in.readString();
        this.status = in.readString();
        this.service_type = in.readString();
        this.queue_start_time = in.readString();
        this.queue_end_time = in.readString();
        this.queue_address = in.readString();
        this.queue_lat = in.readDouble();
        this.queue_lng = in.readDouble();
        this.customer_name = in.readString();
        this.customer_telephone = in.readString();
        this.content = in.readString();
        this.amount = in.readInt();
        this.ship_fee = in.readInt();
        this.payment = in.readInt();
        this.payment_desc = in.readString();
        this.distance = in.readInt();
        this.queue_duration = in.readInt();
        this.complete_time = in.readString();
        this.rank = in.readInt();
        this.shipping_uid = in.readString();
        this.ship_mobile = in.readString();
        this.leave_cancel_time = in.readInt();
        this.cancel_time = in.readString();
        this.creator_uid = in.readString();
    }

    /**
     * CREATOR must be a public static field of this name for a Parcel to rebuild the type. It
     * calls the protected constructor that does the reads.
     */
    public static final Creator<PaiDuiOrderDetail> CREATOR = new Creator<PaiDuiOrderDetail>() {
        public PaiDuiOrderDetail createFromParcel(Parcel source) {
            return new PaiDuiOrderDetail(source);
        }

        public PaiDuiOrderDetail[] newArray(int size) {
            return new PaiDuiOrderDetail[size];
        }
    };
}
