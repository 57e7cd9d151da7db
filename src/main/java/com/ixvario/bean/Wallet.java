/*
 * Holds wallet figures as ints (balance, frozen, credit, usable, vouches, withdrawal limit) with
 * an update time string. It is mapped from JSON with unknown keys ignored and can be passed as a
 * Parcel.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Wallet implements Parcelable {
	/**
	 * 更新日期
	 */
	public String time;

	/**
	 * 金额
	 */
	public int balance;

	/**
	 * 冻结金额
	 */
	public int frozen;

	/**
	 * 信用点
	 */
	public int credit;

	/**
	 * 可用余额
	 */
	public int usable;

	/**
	 * 获得保证金额
	 */
	public int vouches;

	/**
	 * 可提现金额
	 */
	public int withdrawal_limit;

	public Wallet(){

	}

	/**
	 * Reads time first, then the six ints in the order writeToParcel writes them. usable is not
	 * derived from balance and frozen; each value is stored as received.
	 */
	protected Wallet(Parcel in) {
		time = in.readString();
		balance = in.readInt();
		frozen = in.readInt();
		credit = in.readInt();
		usable = in.readInt();
		vouches = in.readInt();
		withdrawal_limit = in.readInt();
	}

	public static final Creator<Wallet> CREATOR = new Creator<Wallet>() {
		@Override
		public Wallet createFromParcel(Parcel in) {
			return new Wallet(in);
		}

		@Override
		public Wallet[] newArray(int size) {
			return new Wallet[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		dest.writeInt(balance);
		dest.writeInt(frozen);
		dest.writeInt(credit);
		dest.writeInt(usable);
		dest.writeInt(vouches);
		dest.writeInt(withdrawal_limit);
	}
}
