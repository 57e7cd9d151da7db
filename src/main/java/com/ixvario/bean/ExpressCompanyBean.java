/*
 * Holds one express company's id and title, decoded from JSON and passed between components as a
 * Parcelable. writeToParcel writes ec_id and then ec_title, and the Parcel constructor, reached
 * through CREATOR, reads them in that order. Swapping either side would put each value in the
 * other field with no error, since both are strings.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressCompanyBean implements Parcelable {
    public String ec_id;
    public String ec_title;

    public ExpressCompanyBean() {
        super();
    }

    @Override
    public String toString() {
        return "【BangBanItemBean】" + "ec_id=" + ec_id + "ec_title=" + ec_title;
    }

    public ExpressCompanyBean(Parcel in) {
        super();
        ec_id = in.readString();
        ec_title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ec_id);
        dest.writeString(ec_title);
    }

    public static final Parcelable.Creator<ExpressCompanyBean> CREATOR = new Parcelable.Creator<ExpressCompanyBean>() {

        @Override
        public ExpressCompanyBean[] newArray(int size) {
            return new ExpressCompanyBean[size];
        }

        @Override
        public ExpressCompanyBean createFromParcel(Parcel in) {
            return new ExpressCompanyBean(in);
        }
    };
}
