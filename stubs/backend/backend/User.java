package backend;

/**
 * Part of the servers' stand-in: one account of the app, as the servers keep it in memory.
 */
public final class User {

	/** user_type bit 0: customer; bit 1: courier (MainActivity.calBitValInPos(user_type, 1)) */
	public static final int CUSTOMER = 1;
	public static final int COURIER = 2;

	public final String uid;
	public final String phone;
	/** registration time, unix seconds */
	public final long created;
	/** goods_token of the current session; a new login replaces it */
	public String token;
	public int userType = CUSTOMER;
	public String name;
	public String nick;
	public String avator = "";
	public int sex;
	public String signature = "";
	public String alipay = "";
	public String wxpay = "";
	public String cardNo = "";
	public String cardPayee = "";
	public int defaultIndustryId;
	/** courier state: shipping status 0 on duty, 1 off duty (CourierApi); forbidden 1 with a reason when barred */
	public int shippingStatus;
	public int forbiddenStatus;
	public String forbiddenTips = "";
	public int completedNum;
	public int pickOnTime;
	public int sendOnTime;
	public int dutyCancelTime;
	public int limitCancelTime;
	public int leaveCancelTime;
	/** inviter's phone given at registration */
	public String recommend = "";
	public double lat;
	public double lng;
	public String jpushRegId = "";
	public String device = "";
	/** Hyphenate chat account */
	public String easemobUser;
	public String easemobPassword;
	/** the mall's own user id (cloud_uid), made at the first mall auto-login */
	public String cloudUid;
	/** ticket of the user's QR code (MyQRCodeActivity), made at the first request */
	public String qrTicket;
	/** errand wallet (OrderApi): balance in fen; entries in TranslateDetail's shape, newest last */
	public int balance;
	/** courier's credit line in fen (Wallet.credit, MyCreditActivity) */
	public int credit;
	public final java.util.List<com.google.gson.JsonObject> walletLog = new java.util.ArrayList<>();
	/** errand coupons (OrderApi) */
	public final java.util.List<ErrandCoupon> coupons = new java.util.ArrayList<>();
	/** saved addresses (address/add), in the Address bean's shape */
	public final java.util.List<com.google.gson.JsonObject> addresses = new java.util.ArrayList<>();
	/** when the courier last reported the position in lat/lng (CourierApi), unix seconds; 0 never */
	public long positionTime;
	/** the application to be a courier (CourierApi), in ApplyInfo's shape, or null */
	public com.google.gson.JsonObject application;

	User(String uid, String phone, long created) {
		this.uid = uid;
		this.phone = phone;
		this.created = created;
		this.name = "用户" + phone.substring(phone.length() - 4);
		this.nick = name;
	}
}
