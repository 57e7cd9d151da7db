/*
 * Holds a url and a ticket string and carries them between Android components as a Parcel. Unlike
 * most beans here, it has no Jackson annotation for ignoring unknown keys.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QRCodeBean implements Parcelable {
    public String url;
    public String ticket;

    public QRCodeBean(){

    }

    /**
     * Reads the strings back in write order, url then ticket.
     */
    protected QRCodeBean(Parcel in) {
        url = in.readString();
        ticket = in.readString();
    }

    public static final Creator<QRCodeBean> CREATOR = new Creator<QRCodeBean>() {
        @Override
        public QRCodeBean createFromParcel(Parcel in) {
            return new QRCodeBean(in);
        }

        @Override
        public QRCodeBean[] newArray(int size) {
            return new QRCodeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(ticket);
    }
}
