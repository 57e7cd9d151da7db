/*
 * Holds the server base address, the H5 page addresses, the API endpoint paths and the
 * SharedPreferences key names as static strings. HOST is a compile-time constant, so every HOST
 * plus literal endpoint is one too, and the compiler copies it into the calling classes; changing
 * HOST means rebuilding those callers. The H5 addresses go through getHostWx(), so they are
 * computed when URL is first initialised.
 */
package com.ixvario.utils;

/**
 * Server addresses and preference keys.
 */
public class Constant {

	/** the app's API host */
	public static final String HOST = "http://appapi.example/";

	/** the host of the H5 pages shown in web views */
	public static String getHostWx() {
		// Because this is a method call, values built from it are not compile-time constants and
		// are read at run time, not copied into callers.
		return HOST + "h5/";
	}

	/**
	 * HOST ends with a slash, so each endpoint joins HOST with a relative path that has no leading
	 * slash; a leading slash would give a double slash in the address.
	 */
	public static class URL {
		// H5 pages
		/** 用户注册协议 */
		public static final String GOODS_AGREE_URL_register = getHostWx() + "html/agreement-register.html";
		/** 隐私协议 */
		public static final String GOODS_AGREE_URL_pri_register = getHostWx() + "html/agreement-privacy.html";
		/** 等级说明 (callers append "?uid=") */
		public static final String GOODS_LEVEL_DESCRIPTION = getHostWx() + "html/level-description.html";
		/** 我的特权 (callers append "?uid=") */
		public static final String GOODS_MY_PRIVILEGE = getHostWx() + "html/my-privilege.html";
		/** 计费规则 (callers append "city_id=") */
		public static final String BILLING_SYSTEM = getHostWx() + "html/billing-system.html?";
		/** 排队计费规则 (callers append "city_id=") */
		public static final String QUEUEBILLINGRULES = getHostWx() + "html/queue-billing-rules.html?";

		// API endpoints (form POST)
		public static final String GET_BUY_CATES = HOST + "buy/cates";
		/**
		 * The four address endpoints all sit under the address/ path.
		 */
		public static final String GOODS_ADDRESS_ADD = HOST + "address/add";
		public static final String GOODS_ADDRESS_HISTORY = HOST + "address/history";
		public static final String GOODS_ADDRESS_MODIFY = HOST + "address/modify";
		public static final String GOODS_ADDRESS_OPENCITY = HOST + "address/opencity";
		/**
		 * Prepay and pay are two distinct endpoints under append/tipfee/; a caller picks the one
		 * for its step.
		 */
		public static final String GOODS_APPEND_TIPFEE_PAY = HOST + "append/tipfee/pay";
		public static final String GOODS_APPEND_TIPFEE_PREPAY = HOST + "append/tipfee/prepay";
		/**
		 * apply and apply/info are distinct paths, with no shared prefix besides apply.
		 */
		public static final String GOODS_APPLY = HOST + "apply";
		public static final String GOODS_APPLY_INFO = HOST + "apply/info";
		public static final String GOODS_APP_INIT = HOST + "app/init";
		/**
		 * These buy/mall/ paths differ from GET_BUY_CATES, which points at buy/cates without the
		 * mall part.
		 */
		public static final String GOODS_BUY_MALL_CATES = HOST + "buy/mall/cates";
		public static final String GOODS_BUY_MALL_GOODSDETAIL = HOST + "buy/mall/goodsdetail";
		public static final String GOODS_BUY_MALL_SHOPDETAIL = HOST + "buy/mall/shopdetail";
		public static final String GOODS_BUY_MALL_SHOPS = HOST + "buy/mall/shops";
		/**
		 * Three freight endpoints exist: buy/order/queryfreight here, order/queryfreight and
		 * helpdo/paidui/queryfreight. Each points at a different path, so the constant must match
		 * the order flow in use.
		 */
		public static final String GOODS_BUY_ORDER_CREATE = HOST + "buy/order/create";
		public static final String GOODS_BUY_ORDER_QUERYFREIGHT = HOST + "buy/order/queryfreight";
		public static final String GOODS_BUY_SHIPPER_SHOP = HOST + "buy/shipper/shop";
		/**
		 * Lookup endpoints, all under the common/ path.
		 */
		public static final String GOODS_COMMON_CONSTS = HOST + "common/consts";
		public static final String GOODS_COMMON_GETLASTVERSION = HOST + "common/getlastversion";
		public static final String GOODS_COMMON_GET_EXPRESS_COMPANIES = HOST + "common/get_express_companies";
		public static final String GOODS_COMMON_GET_HELPDOCATES = HOST + "common/get_helpdocates";
		public static final String GOODS_COMMON_GET_HOMEMAKING_TYPES = HOST + "common/get_homemaking_types";
		public static final String GOODS_COMMON_LISTINDUSTRY = HOST + "common/listindustry";
		public static final String GOODS_COMMON_LISTSENDWAY = HOST + "common/listsendway";
		public static final String GOODS_COMMON_PAYCHANNELINFO = HOST + "common/paychannelinfo";
		public static final String GOODS_COMMON_STARTPAGE = HOST + "common/startpage";
		public static final String GOODS_COUPON_LIST = HOST + "coupon/list";
		public static final String GOODS_GET_TIPS = HOST + "get_tips";
		public static final String GOODS_GET_WXSHAREINFO = HOST + "get_wxshareinfo";
		/**
		 * The driver, express and homemaking kinds each have a create and an info path under
		 * helpdo/.
		 */
		public static final String GOODS_HELPDO_DRIVER_CREATE = HOST + "helpdo/driver/create";
		public static final String GOODS_HELPDO_DRIVER_INFO = HOST + "helpdo/driver/info";
		public static final String GOODS_HELPDO_EXPRESS_CREATE = HOST + "helpdo/express/create";
		public static final String GOODS_HELPDO_EXPRESS_INFO = HOST + "helpdo/express/info";
		public static final String GOODS_HELPDO_HOMEMAKING_CREATE = HOST + "helpdo/homemaking/create";
		public static final String GOODS_HELPDO_HOMEMAKING_INFO = HOST + "helpdo/homemaking/info";
		/**
		 * Order info, list and track under helpdo/order/ are separate from the plain order/
		 * endpoints further down.
		 */
		public static final String GOODS_HELPDO_ORDER_INFO = HOST + "helpdo/order/info";
		public static final String GOODS_HELPDO_ORDER_LIST = HOST + "helpdo/order/list";
		public static final String GOODS_HELPDO_ORDER_TRACK = HOST + "helpdo/order/track";
		/**
		 * These three paths share the helpdo/paidui/ prefix.
		 */
		public static final String GOODS_HELPDO_PAIDUI_HISTORY_ADDRESS = HOST + "helpdo/paidui/history_address";
		public static final String GOODS_HELPDO_PAIDUI_ORDER_CREATE = HOST + "helpdo/paidui/order/create";
		/**
		 * Points at helpdo/paidui/queryfreight.
		 */
		public static final String GOODS_HELPDO_PAUDUI_QUREYFREIGHT = HOST + "helpdo/paidui/queryfreight";
		public static final String GOODS_HELPDO_SERVICE_TYPE = HOST + "helpdo/service_type";
		/**
		 * Invite endpoints under invite/.
		 */
		public static final String GOODS_INVITE_ENVELOPE = HOST + "invite/envelope";
		public static final String GOODS_INVITE_RELATIONS = HOST + "invite/relations";
		public static final String GOODS_INVITE_TAKE = HOST + "invite/take";
		/**
		 * Wallet-style endpoints under mybag/: detail, recharge, refund and rewardlist.
		 */
		public static final String GOODS_MYBAG_DETAIL = HOST + "mybag/detail";
		public static final String GOODS_MYBAG_RECHARGE = HOST + "mybag/recharge";
		public static final String GOODS_MYBAG_REFUND = HOST + "mybag/refund";
		public static final String GOODS_MYBAG_REWARDLIST = HOST + "mybag/rewardlist";
		/**
		 * Plain order endpoints under order/, apart from the buy/order/ and helpdo/order/ groups
		 * above.
		 */
		public static final String GOODS_ORDER_CANCEL = HOST + "order/cancel";
		public static final String GOODS_ORDER_COSTS = HOST + "order/costs";
		public static final String GOODS_ORDER_CREATE = HOST + "order/create";
		public static final String GOODS_ORDER_DELETE = HOST + "order/delete";
		public static final String GOODS_ORDER_INFO = HOST + "order/info";
		public static final String GOODS_ORDER_LAST_ORDER_INFO = HOST + "order/last_order_info";
		public static final String GOODS_ORDER_MINE = HOST + "order/mine";
		public static final String GOODS_ORDER_QUERYFREIGHT = HOST + "order/queryfreight";
		/**
		 * One pay/do endpoint, separate from the prepay paths of the tip fee and shipper groups.
		 */
		public static final String GOODS_PAY_DO = HOST + "pay/do";
		public static final String GOODS_PHONE_CAPTCHA = HOST + "phone/captcha";
		/**
		 * Endpoints under shipper/, with shipper/order/prepay nested one level deeper.
		 */
		public static final String GOODS_SHIPPER_ACCEPT = HOST + "shipper/accept";
		public static final String GOODS_SHIPPER_AMOUNT = HOST + "shipper/amount";
		public static final String GOODS_SHIPPER_CANCEL = HOST + "shipper/cancel";
		public static final String GOODS_SHIPPER_LIST = HOST + "shipper/list";
		public static final String GOODS_SHIPPER_ORDER_PREPAY = HOST + "shipper/order/prepay";
		public static final String GOODS_SHIPPER_PERFORMANCE = HOST + "shipper/performance";
		public static final String GOODS_SHIPPER_PICKUP = HOST + "shipper/pickup";
		public static final String GOODS_SHIPPER_SENDING = HOST + "shipper/sending";
		/**
		 * Points at switch/shipper_stat, outside the shipper/ group.
		 */
		public static final String GOODS_SWITCH_SHIPPER_STAT = HOST + "switch/shipper_stat";
		public static final String GOODS_TRACK_LOG = HOST + "track/log";
		public static final String GOODS_TRACK_SHIPPER_POSITION = HOST + "track/shipper_position";
		/**
		 * Endpoints under trade/: appraise, complain and confirm.
		 */
		public static final String GOODS_TRADE_APPRAISE = HOST + "trade/appraise";
		public static final String GOODS_TRADE_COMPLAIN = HOST + "trade/complain";
		public static final String GOODS_TRADE_CONFIRM = HOST + "trade/confirm";
		public static final String GOODS_USER_INFO = HOST + "user/info";
		public static final String GOODS_USER_LOGIN = HOST + "user/login";
		public static final String GOODS_USER_MODIFY = HOST + "user/modify";
		/**
		 * Points at user/easemob like the other user/ paths, despite the mixed-case name.
		 */
		public static final String GOODS_user_easemob = HOST + "user/easemob";
	}

	/** SharedPreferences keys of the user profile (see PreferencesUtils) */
	public static class PrefrencesPt {
		/**
		 * The string values are the stored key names: changing one leaves any data saved under the
		 * old name unread. The values are all different, so no two fields share storage.
		 */
		public static final String SHIPPER_FORBIDDEN_STATUS = "shipper_forbidden_status";
		public static final String SHIPPER_FORBIDDEN_TIPS = "shipper_forbidden_tips";
		public static final String SHIPPER_STATUS = "shipper_status";
		public static final String USER_ACCOUNT = "user_account";
		public static final String USER_ALIPAY = "user_alipay";
		public static final String USER_CARDPAY_NAME = "user_cardpay_name";
		public static final String USER_DEFAULT_INDUSTRY = "user_default_industry";
		public static final String USER_DEFAULT_INDUSTRY_ID = "user_default_industry_id";
		public static final String USER_GENDER = "user_gender";
		public static final String USER_LEAVE_CANCEL_TIME = "user_leave_cancel_time";
		public static final String USER_LEVEL_ID = "user_level_id";
		public static final String USER_LOGO = "user_logo";
		public static final String USER_MOBILEPHONE = "user_mobilephone";
		public static final String USER_NAME = "user_name";
		public static final String USER_NICKNAME = "user_nickname";
		public static final String USER_SIGNATURE = "user_signature";
		public static final String USER_TYPE = "user_type";
		public static final String USER_UNIONPAY = "user_unionpay";
		public static final String USER_WXIPAY = "user_wxipay";
	}
}
