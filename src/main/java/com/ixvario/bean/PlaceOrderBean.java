/*
 * Holds the input for placing an order that moves an item from a sender to a receiver: names,
 * phones, region ids, addresses, open-city names and coordinates for both sides, plus item
 * details, fee fields, payment and delivery method, channel, booking and creation times and
 * shipping type. Jackson parses it with unknown keys ignored, and it passes between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor exchange thirty-one values
 * in one fixed sequence: uid, the four coordinates sender first, ten sender and receiver strings,
 * then the item, fee, channel, payment, time, content and shipping_type values.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceOrderBean implements Parcelable {
	/*
	 * uid	string
		sender_lng	double	发件人地址经度
		sender_lat	double	发件人地址维度
		receiver_lng	double	收件人地址经度
		receiver_lat	double	收件人地址纬度
		
		sender_realname	String	发件人名称
		sender_telephone	string	发件人手机
		sender_region_id	string	发件人大区id（地址解析返回）
		sender_address	string	发件人完整地址（地址解析返回）
		sender_open_city_name	string	发件人开通城市名
		receiver_realname	string	收件人名字
		receiver_telephone	string	收件人手机
		receiver_region_id	string	收件人大区id（地址解析返回）
		receiver_address	string	收件人完整地址（地址解析返回）
		receiver_open_city_name	string	收件人开通城市名（地址解析返回）
		
		industry_id	int	物品id 
		item_name	string	物品名称
		item_weight	int	物品重量
		distance	int	距离
		insure_value	int	物品价值                   	
		insure_fee	int	保价费                    	
		amount	int	预付总费用（带示 默认0）完成订单时则存，正式的总费用                     	
		fare_fee	int	预估跑腿费用--废弃                   	
		tip_fee	int	小费                    	
		payment	int	付款方式（1支付宝 2微信）默认0                     	
		sendway_id	int	送达方式id                     	
		channel	Int	设备平台来源（1苹果2安卓3微信4审核） 默认0                     	
		booking_time	string	预约时间                                        	
		create_time	string	创建时间                    	
		shipping_type	int	【快件】发送方式：1送上门，2上门取件，3预约取件
		content
	 * */

	public String uid;
	public String sender_realname, sender_telephone, receiver_realname,
			receiver_telephone;
	public String sender_region_id, receiver_region_id;
	public String sender_address, receiver_address;
	public String sender_open_city_name, receiver_open_city_name;
	public String item_name;
	public int item_weight;
	/**
	 * distance is marked deprecated but is still written and read at its position, so removing it
	 * means dropping it from both parcel methods together.
	 */
	@Deprecated
	public int distance;
	public int insure_value;
	public int insure_fee;
	public int amount;
	public int fare_fee;
	public int tip_fee;
	public int channel;
	public int payment;
	public int sendway_id;
	/**
	 * The date pattern noted here is not checked anywhere in this class; the string is stored and
	 * parcelled as given.
	 */
	public String booking_time;//yyyy-MM-dd HH:mm:ss
	public String create_time;
	public String content;
	/**
	 * These are declared receiver first, yet both parcel methods put sender_lng and sender_lat
	 * before the receiver pair.
	 */
	public double receiver_lng, receiver_lat,sender_lng, sender_lat;
	public int industry_id;
	public int shipping_type;

	
	
	@Override
	public String toString() {
		return "PlaceOrderBean=sender_realname=" + sender_realname + "sender_telephone="
				+ sender_telephone + "item_name=" + item_name + "item_weight=" + item_weight
				+ "insure_value=" + insure_value ;
	}
	
	
	public final static Parcelable.Creator<PlaceOrderBean> CREATOR = new Parcelable.Creator<PlaceOrderBean>() {  
        @Override  
        public PlaceOrderBean[] newArray(int size) {  
            return new PlaceOrderBean[size];  
        }  
  
        @Override  
        public PlaceOrderBean createFromParcel(Parcel in) {  
            // 读取顺序必须是入的顺序  
            return new PlaceOrderBean(in);  
        }  
    };  

    /**
     * The reads run as sender strings, receiver strings, item values, then fees. industry_id comes
     * between item_name and item_weight, and sendway_id after item_weight, matching writeToParcel
     * rather than the field list.
     */
    public PlaceOrderBean(Parcel source) {  
    	 
        uid = source.readString();
        sender_lng = source.readDouble();
        sender_lat= source.readDouble();
        receiver_lng= source.readDouble();
        receiver_lat= source.readDouble();
        
        sender_realname = source.readString();
        sender_telephone = source.readString();
        sender_region_id = source.readString();
        sender_address = source.readString();
        sender_open_city_name = source.readString();        
        receiver_realname = source.readString();
        receiver_telephone = source.readString();
        receiver_region_id = source.readString();
        receiver_address = source.readString();   
        receiver_open_city_name = source.readString();

        // distance is read before item_name because writeToParcel writes it there. An int read out
        // of place would take another field's value without any error.
        distance = source.readInt();  
        item_name = source.readString(); 
        industry_id = source.readInt();
        item_weight = source.readInt();
        sendway_id = source.readInt();
        
        // The five fee ints follow in the order insure_value, insure_fee, amount, fare_fee,
        // tip_fee. Since all are ints, a swap here would go unnoticed and mix up the amounts.
        insure_value = source.readInt();
        insure_fee = source.readInt();
        amount = source.readInt();
        fare_fee = source.readInt();
        tip_fee = source.readInt();    
        channel = source.readInt();
        payment = source.readInt();
        booking_time= source.readString();
        create_time= source.readString();
        content= source.readString();
        // shipping_type is the last value in the parcel; fields added later belong after it in
        // both methods.
        shipping_type = source.readInt();
    }  

    /**
     * Jackson and callers building an order by hand use this empty constructor; ints start at 0,
     * doubles at 0.0 and strings at null.
     */
    public PlaceOrderBean() {  

    }  

    @Override  
    public int describeContents() {  
        return 0;  
    }  

	@Override
    public void writeToParcel(Parcel dest, int flags) { 	 
        dest.writeString(uid);
        dest.writeDouble(sender_lng);
        dest.writeDouble(sender_lat);
        dest.writeDouble(receiver_lng);
        dest.writeDouble(receiver_lat);
        
        dest.writeString(sender_realname);
        dest.writeString(sender_telephone);
        dest.writeString(sender_region_id);
        dest.writeString(sender_address);  
        dest.writeString(sender_open_city_name); 
        dest.writeString(receiver_realname);
        dest.writeString(receiver_telephone);
        dest.writeString(receiver_region_id);
        dest.writeString(receiver_address);
        dest.writeString(receiver_open_city_name); 
        
        dest.writeInt(distance);
        dest.writeString(item_name);
        dest.writeInt(industry_id);
        dest.writeInt(item_weight);
        dest.writeInt(sendway_id);
        
        dest.writeInt(insure_value);
        dest.writeInt(insure_fee);
        dest.writeInt(amount);
        dest.writeInt(fare_fee);
        dest.writeInt(tip_fee);
        
        dest.writeInt(channel);
        dest.writeInt(payment);
        dest.writeString(booking_time);
        dest.writeString(create_time);
        dest.writeString(content);
        dest.writeInt(shipping_type);
    }  


}
