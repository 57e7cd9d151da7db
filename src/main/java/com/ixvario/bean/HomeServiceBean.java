/*
 * Carries one item with an integer id and a title. It is filled either by Jackson from JSON or
 * rebuilt from an Android Parcel through CREATOR.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeServiceBean implements Parcelable {
    public int h_id;
    public String title;

    public HomeServiceBean() {
    }

    @Override
    public String toString() {
        return "【BangBanItemBean】" + "h_id=" + h_id + "title=" + title;
    }

    /**
     * Reads h_id and then title, the same order writeToParcel writes them. Parcel values are
     * positional, so changing one side without the other shifts every later field.
     */
    public HomeServiceBean(Parcel in) {
        this.h_id = in.readInt();
        this.title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(h_id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HomeServiceBean> CREATOR = new Creator<HomeServiceBean>() {

        @Override
        public HomeServiceBean[] newArray(int size) {
            return new HomeServiceBean[size];
        }

        @Override
        public HomeServiceBean createFromParcel(Parcel source) {
            return new HomeServiceBean(source);
        }
    };
}
