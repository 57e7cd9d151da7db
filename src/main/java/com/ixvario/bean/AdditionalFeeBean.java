/*
 * Fee entry read from JSON, with unknown properties ignored, and passed between Android components
 * as a Parcelable. Its five fields go through the parcel in one fixed order.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalFeeBean implements Parcelable{
	public String title;
	public int fee;
	public int ba_id;
	public String start_validity_time;
	public String end_validity_time;
	
	
	public AdditionalFeeBean(){
		
	}
	
	/**
	 * Reads title, fee, ba_id and the start and end times in exactly the order writeToParcel
	 * writes them; changing one side alone shifts every later value.
	 */
	protected AdditionalFeeBean(Parcel in) {
		title = in.readString();
		fee = in.readInt();
		ba_id = in.readInt();
		start_validity_time = in.readString();
		end_validity_time = in.readString();
	}

	/**
	 * Needed by Parcelable; Android uses it to rebuild single instances and typed arrays from a
	 * parcel.
	 */
	public static final Creator<AdditionalFeeBean> CREATOR = new Creator<AdditionalFeeBean>() {
		@Override
		public AdditionalFeeBean createFromParcel(Parcel in) {
			return new AdditionalFeeBean(in);
		}

		@Override
		public AdditionalFeeBean[] newArray(int size) {
			return new AdditionalFeeBean[size];
		}
	};

	public void setTitle(String title) {
		this.title = title;
	}
	public void setFee(int fee) {
		this.fee = fee;
	}
	public void setBa_id(int ba_id) {
		this.ba_id = ba_id;
	}
	public String getTitle() {
		return title;
	}
	public int getFee() {
		return fee;
	}
	public int getBa_id() {
		return ba_id;
	}
	public void setStart_validity_time(String start_validity_time) {
		this.start_validity_time = start_validity_time;
	}
	public String getStart_validity_time() {
		return start_validity_time;
	}
	public void setEnd_validity_time(String end_validity_time) {
		this.end_validity_time = end_validity_time;
	}
	public String getEnd_validity_time() {
		return end_validity_time;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(fee);
		dest.writeInt(ba_id);
		dest.writeString(start_validity_time);
		dest.writeString(end_validity_time);
	}

	/**
	 * 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
