/*
 * Carries a fee estimate for an order: distance, total, discount, original price, base, insurance,
 * extra and mileage fees, a delivery method id and an estimated duration. Jackson parses it from
 * JSON, ignoring unknown keys, and it moves between Android components as a Parcelable. The Parcel
 * constructor reads back, in the same order, the twelve values writeToParcel writes, with the
 * additional-fee list sitting between rule_id and additionalTotal.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderFeeEstimate implements Parcelable {
	public int distance;
	public int amount;
	public int discount;
	public int the_original_price;
	public int basics_fee;
	public int insure_fee;
	public String rule_id;
	public ArrayList<AdditionalFeeBean> additionalList;
	public int additionalTotal;//附加总费用
	public int mileage_fee; //多收取的里程费 
	public int sendway_id 	;//送达方式id
	public int estimate_minute;//预估时长
	
	@Override
	public String toString() {
		return "OrderFeeEstimate [distance=" + distance + ", amount=" + amount
				 + "discount" + discount + "the_original_price"
				+ the_original_price + "basics_fee" + basics_fee
				+ "insure_fee" + insure_fee + "rule_id" + rule_id
				+ "additionalTotal=" + additionalTotal
				+ "mileage_fee" + mileage_fee
				+ "sendway_id" + sendway_id
				+ "estimate_minute" + estimate_minute
				+ "]";
	}
	
	
	public static final Parcelable.Creator<OrderFeeEstimate> CREATOR = new Parcelable.Creator<OrderFeeEstimate>() {  
        @Override  
        public OrderFeeEstimate[] newArray(int size) {  
            return new OrderFeeEstimate[size];  
        }  
  
        @Override  
        public OrderFeeEstimate createFromParcel(Parcel in) {  
            // 读取顺序必须是入的顺序  
            return new OrderFeeEstimate(in);  
        }  
    };  

    public OrderFeeEstimate(Parcel source) {  
    	distance = source.readInt();
    	amount = source.readInt();
    	discount = source.readInt();
    	the_original_price = source.readInt();
    	basics_fee = source.readInt();
    	insure_fee = source.readInt();
    	rule_id = source.readString();
    	// The class loader lets the Parcel rebuild each element of the list that writeList stored.
    	// A list written as null comes back as null.
    	additionalList = source.readArrayList(AdditionalFeeBean.class.getClassLoader()); 
    	additionalTotal = source.readInt();
    	mileage_fee = source.readInt();
    	sendway_id = source.readInt();
    	estimate_minute = source.readInt();
    }  

    public OrderFeeEstimate() {  

    }
    @Override  
    public int describeContents() {  
        return 0;  
    }  

	@Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(distance);
    	dest.writeInt(amount);
    	dest.writeInt(discount);
    	dest.writeInt(the_original_price);
    	dest.writeInt(basics_fee);
    	dest.writeInt(insure_fee);
    	dest.writeString(rule_id);
    	// writeList stores each element by its runtime type, so every element of additionalList
    	// must be a type a Parcel can write, or writing throws.
    	dest.writeList(additionalList);
    	dest.writeInt(additionalTotal);
    	dest.writeInt(mileage_fee);
    	dest.writeInt(sendway_id);
    	dest.writeInt(estimate_minute);  
    }  
    
    public void setAdditionalList(ArrayList<AdditionalFeeBean> additionalList) {
		this.additionalList = additionalList;
	}
    
    public ArrayList<AdditionalFeeBean> getAdditionalList() {
		return additionalList;
	}


}
