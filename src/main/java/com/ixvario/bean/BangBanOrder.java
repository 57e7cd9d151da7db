/*
 * Order record filled from JSON, with unknown properties ignored. It has only public fields and no
 * behaviour. Coordinates are doubles, while amount, the_original_price, rank, kind and
 * voice_duration are whole numbers.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BangBanOrder {
	public double shipping_lng;
	public double shipping_lat;
	public int type;
	public String shipper;
	public String shipping_uid;
	public String id;
	public String uid;
	public String content;
	public String voice;
	public String phone;
	public String queue_address;
	public double queue_lng;
	public double queue_lat;
	public String sender_address;
	public String queue_start_time;
	public String queue_end_time;
	public String stat;
	public int rank;
	public String customer_uid;
	public String customer_name;
	public String customer_telephone;
	public int kind;
	public String time;
	public int voice_duration;
	public String service_type;
	public int amount;
	public int the_original_price;
}
