/*
 * Binds one order summary from JSON into public fields: sender and receiver contacts with
 * coordinates, order type and kind, parent and child order links, and timing and voice details.
 * Unknown keys are skipped, and any field absent from the reply keeps its Java default of null, 0
 * or 0.0.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {
    public String id;

    public String sender;
    public String sender_telephone;
    public String sender_address;
    public double sender_lat;
    public double sender_lng;

    public String receiver;
    public String receiver_telephone;
    public String receiver_address;
    public double receiver_lat;
    public double receiver_lng;

    public int distance;
    public String item_name;

    public String sender_uid;
    public String receiver_uid;

    public String type;
    /**
     * Held as a String here, while OrderDetail keeps stat as an int.
     */
    public String stat;
    public String content;
    public String uid;

    public String phone;

    /**
     * 创建订单的商家的ranking
     */
    public int rank;


    /**
     * 此订单的平台价格 非交易价格（仅仅是金额数字区别） 交易形式与原来订单一样
     */
    public double the_original_price;

    /**
     * 订单类型 见OrderConstant.ORDER_KIND
     */
    public int kind;

    /**
     * 子订单个数 主订单才有
     */
    public int child_nums;

    /**
     * 子订单间隔时间 单位s
     */
    public int send_timeout_seconds;

    /**
     * Queue times are kept as raw strings; no parsing happens in this class.
     */
    public String queue_end_time;
    public String queue_start_time;

    /**
     * 父订单id 子订单才有
     */
    public String parent;

    public String send_timeout;
    public String shipper;

    /**
     * 提示配送员 0 提示周围50配送员 1提示周围1km 2 提示周围500m(shop_shipping)
     */
    public int tip_notice;

    /**
     * Stored as an int, so a JSON value for amount must be a whole number.
     */
    public int amount;
    public String time;

    public double shipping_lat;
    public double shipping_lng;

    public String shipping_uid;

    /**
     * 语音的时长5s 0代表没有语音
     */
    public int voice_duration;
    /**
     * 语音url 是完整地址直接用glide 加载就好
     */
    public String voice;
}
