/*
 * Holds shared strings for the shopping screens: a SharedPreferences file name, a history-search
 * key, several mutable flags and the HTTP endpoint URLs. Each endpoint is HOST followed by
 * index.php with the query parameters m=api, c (controller) and a (action), so changing HOST moves
 * every endpoint at once. The URL constants are final and fixed at class initialization, while the
 * flags are plain static fields that any class can reassign, with one value shared across the
 * whole process.
 */
package com.ixvario.ui.activity.shopping.http;

public class Constants {

    /**
     * SubmitDialog opens SharedPreferences with this name and writes isNotice there.
     */
    public static String loginInfo = "LOGININFO";// 获取登录信息键
    /**
     * These fields are not final, so they act as global state; they start as "0" or empty and keep
     * whatever value was last assigned.
     */
    public static String orderFlag = "0";
    public static String isShow = "0";
    public static String isSwitch = "0";
    public static String isIMDetail = "";

    /**
     * Also non-final and start empty; any code can overwrite them.
     */
    public static String orderChoseVoluter = "";
    public static String orderChoseVoluterJson = "";

    /**
     * Non-final, like the flags above, although it starts with a fixed text value.
     */
    public static String HistorySearchKeyWord = "HistorySearchKeyWord";

    /**
     * These values are final and stay exactly as written; nothing in these files reads them.
     */
    public static final String DEFAULT_TENANT_ID = "YOUR_TENANT_ID";
    public static final String DEFAULT_PROJECT_ID = "YOUR_PROJECT_ID";

    public static final String DEFAULT_CUSTOMER_ACCOUNT = "YOUR_CUSTOMER_ACCOUNT";
    public static final String DEFAULT_ACCOUNT_PWD = "YOUR_ACCOUNT_PASSWORD";
    public static final String DEFAULT_CUSTOMER_APPKEY = "YOUR_CUSTOMER_APPKEY";


    /**
     * Ends with "/", so each endpoint appends "index.php..." directly without adding a separator.
     */
    public static final String HOST = "http://new-pro-appapi.example/";


    /**
     * Because HOST is a compile-time constant, each of these URLs is a constant too and is inlined
     * into the classes that use it.
     */
    public static final String homeInfo = HOST + "index.php?m=api&c=newIndex&a=index";//首页数据
    public static final String imageText = HOST + "index.php?m=api&c=goodsDetail&a=imageText";//图文详情
    /**
     * This is the same URL as priceByType below; both name action price of controller goodsDetail.
     */
    public static final String shopDetailPrice = HOST + "index.php?m=api&c=goodsDetail&a=price";
    public static final String shopDetail = HOST + "index.php?m=api&c=goodsDetail&a=detail";//商品详情

    public static final String shopSearch = HOST + "index.php?m=api&c=search&a=shopSearch";//关键字查询
    /**
     * Like several other endpoints here, this one has no inline description; its controller is
     * perfectGoods and its action is goodsList.
     */
    public static final String shopChoiceList = HOST + "index.php?m=api&c=perfectGoods&a=goodsList";

    public static final String goodsSearch = HOST + "index.php?m=api&c=search&a=goodsSearch";//关键宝贝查询
    public static final String hotsearchtext = HOST + "index.php?m=api&c=search&a=hotsearchtext";//热词

    public static final String recommendGoods = HOST + "index.php?m=api&c=index&a=recommendGoods";//猜你喜欢
    public static final String push = HOST + "index.php?m=api&c=index&a=push";

    public static final String starShop = HOST + "index.php?m=api&c=index&a=starShop";
    public static final String starShopList = HOST + "index.php?m=api&c=shopList&a=starshop";

    public static final String getCurrentPosition = HOST + "index.php?m=api&c=index&a=getCurrentPosition";
    public static final String getCareChose = HOST + "index.php?m=api&c=index&a=selfGoods";

    public static final String joinCart = HOST + "index.php?m=api&c=cart&a=addToCart";//加入购物车
    public static final String getCanUseVoucherOnShop = HOST + "index.php?m=api&c=user&a=getCanUseVoucherOnShop";//获取可使用的优惠券列表

    public static final String spDetail = HOST + "index.php?m=api&c=shopDetail&a=detail";//店铺详情

    public static final String getCartGoodsList = HOST + "index.php?m=api&c=cart&a=getCartGoodsList";//购物车列表
    public static final String deleteCartByIds = HOST + "index.php?m=api&c=cart&a=deleteCartByIds";//删除购物车列表
    public static final String updateCartInfo = HOST + "index.php?m=api&c=cart&a=updateCartInfo";//更新购物车列表
    public static final String calcCart = HOST + "index.php?m=api&c=cart&a=calcCart";//计算金额

    public static final String priceByType = HOST + "index.php?m=api&c=goodsDetail&a=price";//商品属性查价格

    public static final String nearShop = HOST + "index.php?m=api&c=index&a=nearShop";//附近商家

    public static final String myInfo = HOST + "index.php?m=api&c=user&a=index";//我的
    public static final String updatePersonInfo = HOST + "index.php?m=api&c=user&a=update";//账户信息

    /**
     * The controller is written "User" here and "user" elsewhere; each value is sent exactly as
     * written.
     */
    public static final String autioLogin = HOST + "index.php?m=api&c=User&a=autoLogin";//登录

    public static final String deleteAdress = HOST + "index.php?m=api&c=user&a=deleteAddress";//删除
    public static final String editAddress = HOST + "index.php?m=api&c=user&a=addAddress";//编辑
    public static final String setDefaultAdress = HOST + "index.php?m=api&c=user&a=setDefaultAddress";//设置默认

    public static final String confirmOrder = HOST + "index.php?m=api&c=order&a=confirmOrder";//确认信息
    public static final String addressList = HOST + "index.php?m=api&c=user&a=addressList";//地址列表
    /**
     * Despite the name, this targets action makeOrder of controller order, the order-submission
     * endpoint.
     */
    public static final String payAli = HOST + "index.php?m=api&c=order&a=makeOrder";//提交订单
    public static final String confirmDelivery = HOST + "index.php?m=api&c=myOrder&a=confirmDelivery";//确认收货
    public static final String orderDetails = HOST + "index.php?m=api&c=MyOrder&a=getMyOrderDetailById";// 订单详情
    public static final String myOrderInfo = HOST + "index.php?m=api&c=MyOrder&a=getMyOrderList";// 我的订单
    public static final String orderPay = HOST + "index.php?m=api&c=pay&a=doPay";// 订单支付

    public static final String MybalanceInfo = HOST + "index.php?m=api&c=user&a=Mybalance";// 余额明细
    public static final String balanceRecharge = HOST + "index.php?m=api&c=UserVip&a=recharge";// 余额充值

    /**
     * The app-version endpoint; UpdateApkDialog is given its title, description and URL from
     * outside, not from this class.
     */
    public static final String checkUpdate = HOST + "index.php?m=api&c=user&a=appversion";//检查更新
    public static final String getMyVoucher = HOST + "index.php?m=api&c=user&a=getMyVoucher";
    public static final String cancelOrder = HOST + "index.php?m=api&c=myOrder&a=cancelOrder";// 取消订单

    public static final String cancelRefund = HOST + "index.php?m=api&c=refund&a=cancelRefund";//取消退款
    public static final String addRefund = HOST + "index.php?m=api&c=refund&a=addRefund";//申请退款
    public static final String IsShowStatus = HOST + "index.php?m=api&c=user&a=showStatus";//是否显示

    /**
     * Has no inline description; it targets action checkIntraCity of controller goodsDetail.
     */
    public static final String checkIntraCity = HOST + "index.php?m=api&c=goodsDetail&a=checkIntraCity";

    /**
     * Stored as a String and, unlike the URLs, not final.
     */
    public static String successCode = "200";//成功码
}
