/*
 * Holds an order as received from JSON, with unknown keys ignored. It covers nested child orders,
 * address and coordinates for both ends, int money and time values, queue and express details, and
 * a float distance. It implements Serializable rather than Parcelable, so passing it whole relies
 * on Java serialization, and that also needs every OrderDetail in child to be serializable. Every
 * field is public and most have a plain getter and setter. The class has no logic, validation or
 * derived values.
 */
package com.ixvario.bean;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiveOrder implements Serializable{

	/**
	 * Nested orders under this one. child_nums is a separate field, and nothing here keeps it
	 * equal to child.size().
	 */
	public List<OrderDetail> child;

	public int child_nums; //子订单数量

	public String order_id;
	public String booking_time;
	public String parent;
	/**
	 * voice is a string paired with voice_duration, an int whose unit is not stated here.
	 */
	public String voice;
	public String item_name;
	public String item_weight;
	public String distance;
	public String sender_address;
	public String receiver_address;
	public String content;

	/**
	 * status, kind and bookstat are plain ints whose codes this class neither defines nor checks.
	 */
	public int status;
	/**
	 * insure_value, shipping_amount, tip_fee and the_original_price are ints, with no unit or
	 * range stated in this class.
	 */
	public int insure_value;
	public int shipping_amount;
	public int tip_fee;
	public int kind;
	public int the_original_price;
	public int voice_duration;

	/**
	 * sender_region_area and receiver_region_area have no accessors, so JSON reaches them only
	 * through the public fields.
	 */
	public String sender_region_area;
	public String sender_region_id;
	/**
	 * Coordinates default to 0.0 when the JSON lacks them, and that cannot be told apart from a
	 * real zero.
	 */
	public double sender_lat;
	public double sender_lng;
	public String receiver_region_area;
	public String receiver_region_id;
	public double receiver_lat;
	public double receiver_lng;

	/**
	 * estimate_time and shipping_timeout are text, while estimate_time_seconds is an int count.
	 * Nothing here keeps the two forms in step.
	 */
	public String estimate_time;
	public String shipping_timeout;
	public int estimate_time_seconds;

	public int bookstat;

	public String sendway;

	/**
	 * Queue start and end times are kept as text, and nothing checks that the start comes before
	 * the end.
	 */
	public String queue_start_time;
	public String queue_end_time;

	public String express_company;

	/**
	 * my_distance has no getter or setter, so JSON maps it only through the public field.
	 */
	public float my_distance;  //自己距离取件点的距离

	/**
	 * Returns the stored list itself, so a caller that changes it changes this order's children.
	 */
	public List<OrderDetail> getChild() {
		return child;
	}

	/**
	 * Stores the given reference as it is, including null.
	 */
	public void setChild(List<OrderDetail> child) {
		this.child = child;
	}
	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getBooking_time() {
		return booking_time;
	}

	public void setBooking_time(String booking_time) {
		this.booking_time = booking_time;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_weight() {
		return item_weight;
	}

	public void setItem_weight(String item_weight) {
		this.item_weight = item_weight;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getInsure_value() {
		return insure_value;
	}

	public void setInsure_value(int insure_value) {
		this.insure_value = insure_value;
	}

	public String getSender_region_id() {
		return sender_region_id;
	}

	public void setSender_region_id(String sender_region_id) {
		this.sender_region_id = sender_region_id;
	}

	public String getSender_address() {
		return sender_address;
	}

	public void setSender_address(String sender_address) {
		this.sender_address = sender_address;
	}

	public double getSender_lng() {
		return sender_lng;
	}

	public void setSender_lng(double sender_lng) {
		this.sender_lng = sender_lng;
	}

	public double getSender_lat() {
		return sender_lat;
	}

	public void setSender_lat(double sender_lat) {
		this.sender_lat = sender_lat;
	}

	public String getReceiver_region_id() {
		return receiver_region_id;
	}

	public void setReceiver_region_id(String receiver_region_id) {
		this.receiver_region_id = receiver_region_id;
	}

	public String getReceiver_address() {
		return receiver_address;
	}

	public void setReceiver_address(String receiver_address) {
		this.receiver_address = receiver_address;
	}

	public double getReceiver_lng() {
		return receiver_lng;
	}

	public void setReceiver_lng(double receiver_lng) {
		this.receiver_lng = receiver_lng;
	}

	public double getReceiver_lat() {
		return receiver_lat;
	}

	public void setReceiver_lat(double receiver_lat) {
		this.receiver_lat = receiver_lat;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getShipping_amount() {
		return shipping_amount;
	}

	public void setShipping_amount(int shipping_amount) {
		this.shipping_amount = shipping_amount;
	}

	public void setTip_fee(int tip_fee)
	{
		this.tip_fee = tip_fee;
	}
	public int getTip_fee()
	{
		return this.tip_fee;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public int getKind()
	{
		return kind;
	}

	public void setThe_original_price(int the_original_price)
	{
		this.the_original_price = the_original_price;
	}
	public int getThe_original_price()
	{
		return this.the_original_price;
	}

	public void setChild_nums(int child_nums)
	{
		this.child_nums = child_nums;
	}
	public int getChild_nums()
	{
		return this.child_nums;
	}


	public String getVoice()
	{
		return voice;
	}

	public void setVoice(String voice)
	{
		this.voice = voice;
	}

	public int getVoice_duration()
	{
		return this.voice_duration;
	}

	public void setVoice_duration(int voice_duration)
	{
		this.voice_duration = voice_duration;
	}

	public void setParent(String parent)
	{
		this.parent = parent;
	}

	public String getParent()
	{
		return this.parent;
	}

	public String getEstimate_time()
	{
		return estimate_time;
	}

	public void setEstimate_time(String estimate_time)
	{
		this.estimate_time = estimate_time;
	}

	public String getShipping_timeout()
	{
		return  shipping_timeout;
	}

	public void setShipping_timeout(String shipping_timeout)
	{
		this.shipping_timeout = shipping_timeout;
	}

	public int getEstimate_time_seconds()
	{
		return estimate_time_seconds;
	}
	/**
	 * Jackson takes the property name estimate_time_seconds from the setter's name; the parameter
	 * name timeSeconds plays no part.
	 */
	public void setEstimate_time_seconds(int timeSeconds)
	{
		this.estimate_time_seconds = timeSeconds;
	}

	public int getBookstat()
	{
		return bookstat;
	}
	public void setBookstat(int bookstat)
	{
		this.bookstat = bookstat;
	}



	public String getSendway() {
		return sendway;
	}

	public void setSendway(String sendway) {
		this.sendway = sendway;
	}




	public void setQueue_start_time(String queue_start_time) {
		this.queue_start_time = queue_start_time;
	}

	public String getQueue_start_time() {
		return queue_start_time;
	}


	public void setQueue_end_time(String queue_end_time) {
		this.queue_end_time = queue_end_time;
	}

	public String getQueue_end_time() {
		return queue_end_time;
	}


	public void setExpress_company(String express_company) {
		this.express_company = express_company;
	}

	public String getExpress_company() {
		return express_company;
	}
}
