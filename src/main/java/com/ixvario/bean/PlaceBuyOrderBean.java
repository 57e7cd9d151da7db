/*
 * Holds the input of a purchase order: requester uid, sender and receiver coordinates and
 * addresses, item name, weight, value, tip, booking time, text content and an optional voice note.
 * It passes between Android components as a Parcelable, and Jackson ignores unknown JSON keys when
 * parsing it. writeToParcel and the Parcel constructor walk the same sequence: uid, the four
 * coordinates, the four address and contact strings, the item and fee values, then booking_time,
 * content, voice and voice_duration.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceBuyOrderBean implements Parcelable {

	public String uid;
	public String content;
	/**
	 * The coordinates are declared receiver first, but the parcel carries them sender first:
	 * sender_lng, sender_lat, receiver_lng, receiver_lat.
	 */
	public double receiver_lng, receiver_lat,sender_lng, sender_lat;
	public String sender_address;//收货地址  【人工代购】取货地址
	public String receiver_realname;//收货人姓名  【人工代购】商家名称
	public String receiver_telephone;//收货人电话  【人工代购】商家联系电话
	public String receiver_address;//收货地址  【人工代购】收货地址
	/**
	 * item_name starts as an empty string, but reading from a Parcel overwrites it with whatever
	 * was written, including null.
	 */
	public String item_name ="";//物品名称 【人工代购】代购物品名称（自定义）
	public int item_weight;//物品重量 【人工代购】不传
	public int insure_value;//【人工代购】代购金额（物品总价，不能为0）insure_value
	public int tip_fee;//【人工代购】跑腿费
	public String booking_time;//【人工代购】期望取货时间
	public String voice;//语音文件地址
	public int voice_duration;//语音长度
	

	
	@Override
	public String toString() {
		return "PlaceBuyOrderBean=item_name=" + item_name + "item_weight="
				+ item_weight + "insure_value=" + insure_value + "content=" + content + "tip_fee="
				+ tip_fee ;
	}
	
	
	public final static Parcelable.Creator<PlaceBuyOrderBean> CREATOR = new Parcelable.Creator<PlaceBuyOrderBean>() {  
        @Override  
        public PlaceBuyOrderBean[] newArray(int size) {  
            return new PlaceBuyOrderBean[size];  
        }  
  
        @Override  
        public PlaceBuyOrderBean createFromParcel(Parcel in) {  
            // 读取顺序必须是入的顺序  
            return new PlaceBuyOrderBean(in);  
        }  
    };  

    /**
     * content is read after booking_time, even though it is declared near the top. A reader must
     * follow the writer's order, not the declaration order.
     */
    public PlaceBuyOrderBean(Parcel source) {  
    	 
        uid = source.readString();
        sender_lng = source.readDouble();
        sender_lat= source.readDouble();
        receiver_lng= source.readDouble();
        receiver_lat= source.readDouble();
        
        sender_address = source.readString();
        receiver_realname = source.readString();
        receiver_telephone = source.readString();
        receiver_address = source.readString();
        item_name = source.readString(); 
        item_weight = source.readInt();
        insure_value = source.readInt();
        tip_fee = source.readInt();
        booking_time= source.readString();
        content= source.readString();
        
        voice = source.readString();
        voice_duration = source.readInt();
    }  

    public PlaceBuyOrderBean() {  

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
        
        dest.writeString(sender_address);
        dest.writeString(receiver_realname);
        dest.writeString(receiver_telephone);
        dest.writeString(receiver_address);
        dest.writeString(item_name);
        dest.writeInt(item_weight);
        
        dest.writeInt(insure_value);
        dest.writeInt(tip_fee);
        dest.writeString(booking_time);
        dest.writeString(content);
        
        dest.writeString(voice);
        dest.writeInt(voice_duration);
    }  


}
