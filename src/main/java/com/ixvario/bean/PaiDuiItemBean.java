/*
 * Describes one PaiDuiItemBean entry (id, icon, title, remark tip and a required flag), parsed
 * from JSON with unknown keys ignored and passed as a Parcelable. The Parcel constructor reads
 * st_id, title, icon, remark_tips and require in the order writeToParcel writes them. In both,
 * title precedes icon, unlike the field declarations.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaiDuiItemBean implements Parcelable {
	public int st_id;
	public String icon;
	public String title;
	public String remark_tips;
	public int require;//是否必选，1=选
	
	@Override
	public String toString() {
		return "【PaiDuiItemBean】id=" + st_id + "icon=" + icon + "title="
				+ title + "remark_tips" + remark_tips + "required" + require + "";
	}
	public final static Creator<PaiDuiItemBean> CREATOR = new Creator<PaiDuiItemBean>() {  
        @Override  
        public PaiDuiItemBean[] newArray(int size) {  
            return new PaiDuiItemBean[size];  
        }  
  
        @Override  
        public PaiDuiItemBean createFromParcel(Parcel in) {    
            return new PaiDuiItemBean(in);  
        }  
    };  
	
	/**
	 * Title and icon are both plain strings. Swapping their reads here without doing the same in
	 * writeToParcel would silently exchange the two values, since no error is raised.
	 */
	public PaiDuiItemBean(Parcel source) {
     	st_id = source.readInt();
     	title = source.readString();
     	icon = source.readString();
     	remark_tips = source.readString();
     	require = source.readInt();
	 }  
   
	public PaiDuiItemBean() {  
	}  
	 
	@Override  
    public int describeContents() {  
        return 0;  
    }  

	 @Override
	 public void writeToParcel(Parcel dest, int flags) { 
		 dest.writeInt(st_id);
		 dest.writeString(title);  
		 dest.writeString(icon);  
		 dest.writeString(remark_tips); 
		 dest.writeInt(require); 
	 }  
    


}
