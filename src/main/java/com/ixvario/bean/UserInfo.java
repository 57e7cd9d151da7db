/*
 * Holds a user's profile, payout accounts, role, shipping permission, industries, order counts and
 * targets, and a nested Level, mapped from JSON with unknown keys ignored. It also travels between
 * Android components as a Parcel. writeToParcel and the Parcel constructor walk the fields in one
 * fixed sequence, with strings and ints mixed, and end with the Level, which parcels itself
 * through its own CREATOR. A new parcelled field must go at the same position in both methods, or
 * every later value is read from the wrong slot.
 */
package com.ixvario.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing the whole mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Parcelable {
	/**
	 * 注册时间
	 */
	public String time;

	/**
	 * 手机号
	 */
	public String phone;

	/**
	 * 头像 url
	 */
	public String avator;

	/**
	 * 昵称
	 */
	public String name;

	/**
	 * 昵称2
	 */
	public String nick;

	/**
	 * 性别
	 */
	public int sex;

	/**
	 * 签名
	 */
	public String signature;

	/**
	 * 支付宝账号
	 */
	public String alipay;
	
	/**
	 * 微信账号
	 */
	public String wxpay;

	/**
	 * 银行卡账号
	 */
	public String card_no;

	/**
	 * 银行卡人
	 */
	public String card_payee;
	/**
	 * 用户类型 customer:消费者；hotelkeeper :店主；shopboss:商家老板；shopcashier：商家收银员；
	 */
	public String user_type;
	
	/**
	 * 店主和商家子账号才需要加
	 */
	public String sub_user_type;

	/**
	 * 发货能力，1 能发货，0 不能发货
	 */
	public int shipping_status;

	/**
	 * 允许发货 0（允许）/ 1（禁止）
	 */
	public int forbidden_status;

	/**
	 * 禁止原因
	 */
	public String forbidden_tips;


	/**
	 * 外卖接单可处理的业种包括：0玩具,5蔬菜,2食品,3水果,1便当,4生鲜
	 */
	public String user_default_industry_title;

	/**
	 * 外卖接单可处理的业种数组
	 */
	public List<IndustriesBean> user_industries;

	/**
	 * 接单总数
	 */
	public int completed_num;

	/**
	 * 接单数目标值
	 */
	public int complete_target_num;

	/**
	 * 在岗接单总时长
	 */
	public int duty_cancel_time;

	/**
	 * 开限接单总时长
	 */
	public int limit_cancel_time;

	/**
	 * 停工接单总时长
	 */
	public int leave_cancel_time;

	/**
	 * 准时取货订单数目
	 */
	public int pick_on_time;

	/**
	 * 准时取货订单数目标值
	 */
	public int pick_on_time_target;

	/**
	 * 准时送达订单数目
	 */
	public int send_on_time;

	/**
	 * 准时送达订单数目标值
	 */
	public int send_on_time_target;

	/**
	 * 考核日
	 */
	public String evaluate_date;

	/**
	 * Nested level with a title, an icon and an int id. It parcels icon, title, id in that order,
	 * which differs from the field order but matches its own constructor.
	 */
	public static class Level implements Parcelable{

		public String title;
		public String icon;
		public int id;

		protected Level(Parcel in) {
			icon = in.readString();
			title = in.readString();
			id = in.readInt();
		}

		public Level(){

		}

		public static final Creator<Level> CREATOR = new Creator<Level>() {
			@Override
			public Level createFromParcel(Parcel in) {
				return new Level(in);
			}

			@Override
			public Level[] newArray(int size) {
				return new Level[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(icon);
			dest.writeString(title);
			dest.writeInt(id);
		}
	}

	/**
	 * 符号
	 */
	public Level level;

	/**
	 * Jackson needs this no-argument constructor to create the object before filling its fields.
	 */
	public UserInfo(){

	}

	/**
	 * Reads each value with the same type and position used when writing. Reading an int where a
	 * string was written would shift every later field.
	 */
	public UserInfo(Parcel in) {
		time = in.readString();
		phone = in.readString();
		avator = in.readString();
		name = in.readString();
		nick = in.readString();
		sex = in.readInt();
		signature = in.readString();
		alipay = in.readString();
		wxpay = in.readString();
		card_no = in.readString();
		card_payee = in.readString();
		user_type = in.readString();
		sub_user_type = in.readString();
		shipping_status = in.readInt();
		forbidden_status = in.readInt();
		forbidden_tips = in.readString();
		user_default_industry_title = in.readString();
		completed_num = in.readInt();
		complete_target_num = in.readInt();
		duty_cancel_time = in.readInt();
		limit_cancel_time = in.readInt();
		leave_cancel_time = in.readInt();
		pick_on_time = in.readInt();
		pick_on_time_target = in.readInt();
		send_on_time = in.readInt();
		send_on_time_target = in.readInt();
		evaluate_date = in.readString();
		// Uses Level's class loader to find Level.CREATOR. A null level written by writeParcelable
		// comes back as null.
		level = in.readParcelable(Level.class.getClassLoader());
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild a UserInfo from a Parcel.
	 */
	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		dest.writeString(phone);
		dest.writeString(avator);
		dest.writeString(name);
		dest.writeString(nick);
		dest.writeInt(sex);
		dest.writeString(signature);
		dest.writeString(alipay);
		dest.writeString(wxpay);
		dest.writeString(card_no);
		dest.writeString(card_payee);
		dest.writeString(user_type);
		dest.writeString(sub_user_type);
		dest.writeInt(shipping_status);
		dest.writeInt(forbidden_status);
		dest.writeString(forbidden_tips);
		dest.writeString(user_default_industry_title);
		dest.writeInt(completed_num);
		dest.writeInt(complete_target_num);
		dest.writeInt(duty_cancel_time);
		dest.writeInt(limit_cancel_time);
		dest.writeInt(leave_cancel_time);
		dest.writeInt(pick_on_time);
		dest.writeInt(pick_on_time_target);
		dest.writeInt(send_on_time);
		dest.writeInt(send_on_time_target);
		dest.writeString(evaluate_date);
		// Passes flags on to Level.writeToParcel, and stays last to match the read order.
		dest.writeParcelable(level, flags);
	}
}
