/*
 * Holds a full order as bound by Jackson from JSON, and also serves as a display row with title
 * and content text through the small constructors. It implements Parcelable so that an order, its
 * child orders and its goods list can pass between Android components. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order with the same types. Child orders
 * are themselves OrderDetail objects, so parceling recurses through child.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetail implements Parcelable {
    /**
     * These are display flags for the row form. writeToParcel stores showTitle but not isPhone, so
     * isPhone is false on any unparceled copy.
     */
    public boolean showTitle = false, isPhone = false;
    public String title;
    public String showContent;
    /*
预约时间 booking_time  "NOW" 或者2015-10-20 18:00
创建时间 create_time
时间
受理时间 pick_time
达到时间 reach_time
完成时间 complete_time
 */
    public String time;


    /**
     * 配送时间
     */
    public int shipping_wait_time;
    public String tip_notice_content;
    public int     estimate_time_seconds;
    /**
     * 送达时间 单位 s
     */
    public int     shipping_timeout_seconds;
    /**
     * 取件时长 单位 s
     */
    public int     pick_timeout_seconds;/**
     * 送达时间 单位 s
     */
    public int     send_timeout_seconds;

    /**
     * 离开取消时间 单位s
     */
    public int leave_cancel_time;

    /**
     * 语音的时长5s
     */
    public int voice_duration;

    /**
     * 语音url 是完整地址直接用glide 加载就好
     */
    public String voice;

    /**
     * These fields, together with voice, voice_duration and update_time, are not written to the
     * parcel, so after a round trip they hold 0 or null.
     */
    public int send_time_seconds;
    public int sendway_id;
    public int shopping_time_seconds;
    public int tip_notice;
    public String update_time;

    /**
     * 订单详情返回的数据
     */
    public String id;
    public String sender_realname;
    public String sender_telephone;
    public String sender_region_id;
    public String sender_address;
    public double sender_lat;
    public double sender_lng;
    public String receiver_realname;
    public String receiver_telephone;
    public String receiver_region_id;

    public String receiver_address;
    public double receiver_lat;
    public double receiver_lng;

    /**
     * A String here, while my_distance is a float in metres.
     */
    public String distance;
    public String item_name;
    public int item_weight;
    public int insure_value;
    public int insure_fee;
    public int amount;
    public int fare_fee;

    /**
     * 抢单小费
     */
    public int tip_fee;
    /**
     * 支付渠道
     */
    @Deprecated
    public int channel;
    public String channel_name;
    public int payment;
    public String payment_desc;
    public String booking_time;
    public String create_time;
    public String sendway;
    public String pick_time;
    public String reach_time;
    public String complete_time;
    public String shipping_timeout;
    public String pick_timeout;
    public String send_timeout;
    public String content;
    /**
     * 商家需要用到
     */
    public String img_url;
    public String sender_uid;
    public String receiver_uid;
    public int stat;
    public String creator_uid;
    public String creator_realname;
    public String creator_mobile;
    public String shipping_uid;

    public String sender_region_area;
    public String receiver_region_area;
    /**
     * 预计时间 单位s
     */
    public String estimate_time;
    /**
     * 配送员姓名 如果是空 返回的是null
     */
    public String shipping_realname;
    /**
     * 配送员电话 如果是空 返回的是null
     */
    public String shipping_mobile;

    public double shipping_lat;
    public double shipping_lng;

    /**
     * 基础运费  此处不使用
     */
    public int ship_fee;

    public int rank;


    public int kind;


    /**
     * 此订单的被用为计算公式total_amount
     */
    public int the_original_price;


    /**
     * Parceled separately from child rather than derived from its length, so the count and the
     * array length can differ.
     */
    public int child_nums;
    /**
     * Null when the JSON has no child array. writeParcelableArray then writes a null marker, and
     * the Parcel constructor leaves child null.
     */
    public OrderDetail[] child;
    /**
     * 此订单的父订单id
     */
    public String parent;

    /**
     * 用户距订单的距离 单位米
     */
    public float my_distance;

    /**
     * Android finds this field by name when unparceling an OrderDetail, and that includes each
     * nested child read by readParcelableArray.
     */
    public static final Creator<OrderDetail> CREATOR =
            new Creator<OrderDetail>() {
                @Override
                public OrderDetail[] newArray(int size) {
                    return new OrderDetail[size];
                }

                @Override
                public OrderDetail createFromParcel(Parcel source) {
                    return new OrderDetail(source);
                }
            };

    /**
     * Builds a display row only; every order field stays at its default.
     */
    public OrderDetail(boolean showTitle, String title, String showContent,
                       boolean isPhone) {
        this.showTitle = showTitle;
        this.title = title;
        this.showContent = showContent;
        this.isPhone = isPhone;
    }

    public OrderDetail() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A Parcel holds no field names, so adding,
     * removing or retyping a read on one side only misaligns every value after it.
     */
    public OrderDetail(Parcel source) {
        // writeValue stores a type tag before the boolean, so it must be read back with readValue.
        // The cast then unboxes the result into the primitive field.
        this.showTitle = (Boolean) source.readValue(Boolean.class.getClassLoader());
        this.title = source.readString();
        this.showContent = source.readString();
        this.time = source.readString();
        this.id = source.readString();
        this.sender_realname = source.readString();
        this.sender_telephone = source.readString();
        this.sender_region_id = source.readString();
        this.sender_address = source.readString();
        this.sender_lat = source.readDouble();
        this.sender_lng = source.readDouble();
        this.receiver_realname = source.readString();
        this.receiver_telephone = source.readString();
        this.receiver_region_id = source.readString();
        this.receiver_address = source.readString();
        this.receiver_lat = source.readDouble();
        this.receiver_lng = source.readDouble();
        this.distance = source.readString();
        this.item_name = source.readString();
        this.item_weight = source.readInt();
        this.insure_value = source.readInt();
        this.insure_fee = source.readInt();
        this.amount = source.readInt();
        this.fare_fee = source.readInt();
        this.tip_fee = source.readInt();
        this.channel = source.readInt();
        this.channel_name = source.readString();
        this.payment = source.readInt();
        this.payment_desc = source.readString();
        this.booking_time = source.readString();
        this.create_time = source.readString();
        this.sendway = source.readString();
        this.pick_time = source.readString();
        this.reach_time = source.readString();
        this.complete_time = source.readString();
        this.shipping_timeout = source.readString();
        this.pick_timeout = source.readString();
        this.send_timeout = source.readString();
        this.content = source.readString();
        this.img_url = source.readString();
        this.sender_uid = source.readString();
        this.receiver_uid = source.readString();
        this.stat = source.readInt();
        this.creator_uid = source.readString();
        this.creator_realname = source.readString();
        this.creator_mobile = source.readString();
        this.shipping_uid = source.readString();
        this.sender_region_area = source.readString();
        this.receiver_region_area = source.readString();
        this.estimate_time = source.readString();
        this.shipping_realname = source.readString();
        this.shipping_mobile = source.readString();
        this.shipping_lat = source.readDouble();
        this.shipping_lng = source.readDouble();
        this.ship_fee = source.readInt();
        this.rank = source.readInt();
        this.kind = source.readInt();
        // Carried as an int on both sides of the parcel.
        this.the_original_price = source.readInt();
        this.child_nums = source.readInt();
        // Passing the OrderDetail class loader lets nested children be rebuilt. The result is a
        // plain Parcelable[], which is copied into a typed OrderDetail[]. System.arraycopy throws
        // ArrayStoreException if any element is not an OrderDetail.
        Parcelable[] parcelables = source.readParcelableArray(OrderDetail[].class.getClassLoader());
        if (parcelables != null) {
            this.child = new OrderDetail[parcelables.length];
            System.arraycopy(parcelables, 0, this.child, 0,
                    parcelables.length);
        }
        this.parent = source.readString();
        this.my_distance = source.readFloat();
        this.shipping_wait_time = source.readInt();
        this.tip_notice_content = source.readString();
        this.estimate_time_seconds = source.readInt();
        this.shipping_timeout_seconds = source.readInt();
        this.pick_timeout_seconds = source.readInt();
        this.send_timeout_seconds = source.readInt();

        // shop_name and goods_info are declared at the end of the class, but in the parcel stream
        // they sit here, between send_timeout_seconds and leave_cancel_time.
        shop_name = source.readString();
        // Arrays.copyOf with an OrderDetailGoodsInfo[] target type turns the Parcelable[] into a
        // typed array. When goods is null, goods_info stays null.
        Parcelable[] goods = source.readParcelableArray(OrderDetailGoodsInfo[].class.getClassLoader());
        if (goods != null) {
            this.goods_info =  Arrays.copyOf(goods,goods.length,OrderDetailGoodsInfo[].class) ;
        }
        /**
         * 剩余取消时间
         */
        leave_cancel_time = source.readInt();


    }

    /**
     * A shorter form of the row constructor that passes false for isPhone; the next one also
     * passes false for showTitle.
     */
    public OrderDetail(boolean showTitle, String title, String showContent) {
        this(showTitle, title, showContent, false);
    }

    public OrderDetail(String title, String showContent) {
        this(false, title, showContent, false);
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Boxed and tagged by writeValue, to match the readValue call in the Parcel constructor.
        dest.writeValue(showTitle);
        dest.writeString(this.title);
        dest.writeString(this.showContent);
        dest.writeString(this.time);
        dest.writeString(this.id);
        dest.writeString(this.sender_realname);
        dest.writeString(this.sender_telephone);
        dest.writeString(this.sender_region_id);
        dest.writeString(this.sender_address);
        dest.writeDouble(this.sender_lat);
        dest.writeDouble(this.sender_lng);


        dest.writeString(this.receiver_realname);
        dest.writeString(this.receiver_telephone);
        dest.writeString(this.receiver_region_id);
        dest.writeString(this.receiver_address);
        dest.writeDouble(this.receiver_lat);
        dest.writeDouble(this.receiver_lng);


        dest.writeString(this.distance);
        dest.writeString(this.item_name);
        dest.writeInt(this.item_weight);
        dest.writeInt(this.insure_value);
        dest.writeInt(this.insure_fee);
        dest.writeInt(this.amount);
        dest.writeInt(this.fare_fee);
        dest.writeInt(this.tip_fee);
        dest.writeInt(this.channel);
        dest.writeString(this.channel_name);
        dest.writeInt(this.payment);
        dest.writeString(this.payment_desc);
        dest.writeString(this.booking_time);
        dest.writeString(this.create_time);
        dest.writeString(this.sendway);
        dest.writeString(this.pick_time);
        dest.writeString(this.reach_time);
        dest.writeString(this.complete_time);

        dest.writeString(this.shipping_timeout);
        dest.writeString(this.pick_timeout);
        dest.writeString(this.send_timeout);
        dest.writeString(this.content);
        dest.writeString(this.img_url);
        dest.writeString(this.sender_uid);
        dest.writeString(this.receiver_uid);
        dest.writeInt(this.stat);
        dest.writeString(this.creator_uid);
        dest.writeString(this.creator_realname);
        dest.writeString(this.creator_mobile);
        dest.writeString(this.shipping_uid);

        dest.writeString(this.sender_region_area);
        dest.writeString(this.receiver_region_area);
        dest.writeString(this.estimate_time);
        dest.writeString(this.shipping_realname);
        dest.writeString(this.shipping_mobile);
        dest.writeDouble(this.shipping_lat);
        dest.writeDouble(this.shipping_lng);
        dest.writeInt(this.ship_fee);

        dest.writeInt(this.rank);
        dest.writeInt(this.kind);
        dest.writeInt(this.the_original_price);
        dest.writeInt(this.child_nums);
        // flags are passed on so that each child writes itself with the same flags; a null array
        // is written as a null marker that reads back as null.
        dest.writeParcelableArray(this.child, flags);
        dest.writeString(this.parent);
        dest.writeFloat(this.my_distance);
        dest.writeInt(shipping_wait_time);
        dest.writeString(tip_notice_content);
        dest.writeInt(this.estimate_time_seconds);
        dest.writeInt(this.shipping_timeout_seconds);
        dest.writeInt(this.pick_timeout_seconds);
        dest.writeInt(this.send_timeout_seconds);
        dest.writeString(this.shop_name);
        // Written after shop_name and before leave_cancel_time, the same position at which the
        // constructor reads it.
        dest.writeParcelableArray(this.goods_info, flags);
        /**
         * 剩余取消时间
         */
        dest.writeInt(this.leave_cancel_time);

    }

    /**
     * Declared after the methods, but its place in the parcel stream is directly after
     * send_timeout_seconds.
     */
    public String shop_name;

    public OrderDetailGoodsInfo[] goods_info;

}
