/*
 * Models one entry of a red-packet list, with private fields that Jackson fills through the
 * setters and that the UI reads through the getters. The Parcelable part lets entries pass between
 * Android components. The nested STATUS constants give names to the integer status values.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 领红包列表子项
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class HongBaoBean implements Parcelable {

    private String time;
    private int status;
    private int reward_fee;
    private String last_time;
    private String rel_uid;
    private String phone;
    private String avator;
    private String name;
    private String nick;

    /**
     * Some names share a value: SCUCESS and NOT_TAKE are both 1, and NOT_EXIST and FAILED are both
     * 4. Comparing status against one name of a pair therefore also matches the other.
     */
    public static class STATUS {
        public static final int SCUCESS = 1;
        public static final int NOT_TAKE = 1;
        public static final int EXPIRED = 2;
        public static final int TAKEN = 3;
        public static final int NOT_EXIST = 4;
        public static final int FAILED = 4;
    }

    public HongBaoBean() {

    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setReward_fee(int reward_fee) {
        this.reward_fee = reward_fee;
    }

    public int getReward_fee() {
        return reward_fee;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setRel_uid(String rel_uid) {
        this.rel_uid = rel_uid;
    }

    public String getRel_uid() {
        return rel_uid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getAvator() {
        return avator;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }

    /**
     * Reads in the order time, name, phone, nick, status, reward_fee, avator, rel_uid, last_time.
     * This differs from the declaration order but matches writeToParcel, and the two lists must
     * change together, since the Parcel keeps no field names.
     */
    public HongBaoBean(Parcel in) {
        this.time = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.nick = in.readString();
        this.status = in.readInt();
        this.reward_fee = in.readInt();
        this.avator = in.readString();
        this.rel_uid = in.readString();
        this.last_time = in.readString();
    }

    /**
     * Writes six strings and two ints in the same order the Parcel constructor reads them; a null
     * string is carried through as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(nick);
        dest.writeInt(status);
        dest.writeInt(reward_fee);
        dest.writeString(avator);
        dest.writeString(rel_uid);
        dest.writeString(last_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses the raw Creator type. The two overrides narrow their return types to HongBaoBean and
     * HongBaoBean[] through covariant returns.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public HongBaoBean[] newArray(int size) {
            return new HongBaoBean[size];
        }

        @Override
        public HongBaoBean createFromParcel(Parcel source) {
            return new HongBaoBean(source);
        }
    };


}
