/*
 * Runs a single-item checkout screen. It reads the quantity, spec ids and goods id from the
 * launching intent, posts them to confirmOrder, and fills the address, goods and totals from the
 * reply. Quantity changes post calcCart to reprice the order, and the address and coupon pickers
 * report back through onActivityResult. Settling builds couponInfo from the coupon strings held in
 * Constants and posts makeOrder with payment code 4, 5 or 6. Each network callback stores the raw
 * body in orderStr or AliStr and posts a numbered message, so parsing and view updates run on the
 * handler's thread. The static coupon strings are cleared in onDestroy.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.pay.alipay.PayResult;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即购买
 */
public class BuyNowActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * Created only in message 21, from the appid in the makeOrder response.
	 */
	private IWXAPI api;
	private RelativeLayout layout_back;
	private RelativeLayout layout_add;
	private RelativeLayout layout_reduce;
	private TextView tv_shop_num;
	/**
	 * Overwritten from the intent extra "num" in initData, and kept at 1 or more by the reduce
	 * button.
	 */
	private int shopNum = 1;

	/**
	 * "" means no method is chosen; "1", "2" and "3" map to payment codes "4", "5" and "6" at
	 * settlement. showBanlanceUI can also set or clear "3".
	 */
	private String payType = "";
	private UserService user;

	private RelativeLayout layoutSelect;
	private ImageView imgSelect;
	private RelativeLayout layoutSelect1;
	private ImageView imgSelect1;
	private TextView tv_jiesuan;

	/**
	 * Request code for the address picker; onActivityResult tells it apart from
	 * REQUEST_CHOSE_VOLUTER_CODE (2).
	 */
	private static int REQUEST_SELECT_RESULT_CODE = 1;
	private LinearLayout layoutChoseAddress;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvAddress;
	private LinearLayout layoutEnterTotal;
	private TextView tvShopName;
	private TextView tvGoodsName;
	private TextView tvGoodsType;
	private TextView tvPrivce;
	private ImageView imgShop;
	private TextView tvSendType;
	private TextView shopMoney;
	private TextView tvYUnFei;
	private TextView tvTotalPrice;
	private TextView tvShouldTotalMoney;
	private RelativeLayout layoutCoupon;
	private TextView tvCouponPrice;
	/**
	 * Taken from the first shopList entry of the confirmOrder reply; it selects the matching
	 * coupon group and is passed to the coupon picker.
	 */
	private String shopId;
	/**
	 * Set in the same block as is_canuse_voucher, so it is non-null whenever the coupon branch
	 * runs. "0" and "1" pick how the coupon picker is filled, and the value is also shown as the
	 * coupon price.
	 */
	private String use_voucher_value;
	public static final int REQUEST_CHOSE_VOLUTER_CODE = 2;
	/**
	 * Stays null until the first confirmOrder reply is parsed in message 18.
	 */
	private String delivery_ways;

	private String goodId;
	private String shopSsd_ids;
	private TextView tvMoney;
	private TextView tvYENo;
	private ImageView imgSelect3;
	private RelativeLayout layoutSelect3;
	/**
	 * Balance string from confirmOrder; message 19 reuses it to re-check the balance option
	 * against the new amount due.
	 */
	private String banlanceMoney;

	private EditText etLastWords;
	/**
	 * Only "1" opens the coupon picker; any other value shows a toast instead.
	 */
	private String is_canuse_voucher;
	/**
	 * The first shop's goods_count, refreshed on reprice and sent to the coupon picker as
	 * goods_count.
	 */
	private String shopCount;
	/**
	 * Address id from the order reply or the address picker. Empty means no address, which blocks
	 * repricing and settlement.
	 */
	private String uaId;

	/**
	 * Raw makeOrder response body, parsed by message 20, 21 or 23 depending on the payment code.
	 */
	private String AliStr;

	/**
	 * Shared by the confirmOrder and calcCart replies; message 18 or 19 parses whichever body was
	 * stored last.
	 */
	private String orderStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init, because initView looks up every view by id.
		setContentView(R.layout.act_buy_now_view);
		init();
		CommonUtil.addActivity(this);
	}

	/**
	 * Views are bound first because initListener attaches to them and the order reply from
	 * initData writes into them.
	 */
	private void init(){
		initView();
		initListener();
		initData();
	}

	private void initView(){
		user = UserService.getInstance(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_add = (RelativeLayout) findViewById(R.id.layout_add);
		layout_reduce = (RelativeLayout) findViewById(R.id.layout_reduce);
		tv_shop_num = (TextView) findViewById(R.id.tv_shop_num);
		layoutChoseAddress = (LinearLayout) findViewById(R.id.layoutChoseAddress);
		layoutEnterTotal = (LinearLayout) findViewById(R.id.layoutEnterTotal);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
		tvGoodsType = (TextView) findViewById(R.id.tvGoodsType);
		tvPrivce = (TextView) findViewById(R.id.tvPrivce);
		imgShop = (ImageView) findViewById(R.id.imgShop);
		tvSendType = (TextView) findViewById(R.id.tvSendType);
		shopMoney = (TextView) findViewById(R.id.shopMoney);
		tvYUnFei = (TextView) findViewById(R.id.tvYUnFei);
		tvShouldTotalMoney = (TextView) findViewById(R.id.tvShouldTotalMoney);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);

		imgSelect = (ImageView) findViewById(R.id.imgSelect);
		imgSelect1 = (ImageView) findViewById(R.id.imgSelect1);
		layoutSelect = (RelativeLayout) findViewById(R.id.layoutSelect);
		layoutSelect1 = (RelativeLayout) findViewById(R.id.layoutSelect1);
		tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);
		etLastWords = (EditText) findViewById(R.id.etLastWords);
		layoutCoupon = (RelativeLayout) findViewById(R.id.layoutCoupon);
		tvCouponPrice = (TextView) findViewById(R.id.tvCouponPrice);

		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvYENo = (TextView) findViewById(R.id.tvYENo);
		imgSelect3 = (ImageView) findViewById(R.id.imgSelect3);
		layoutSelect3 = (RelativeLayout) findViewById(R.id.layoutSelect3);
	}

	private void initListener(){
		layout_back.setOnClickListener(this);
		layout_add.setOnClickListener(this);
		layout_reduce.setOnClickListener(this);
		layoutChoseAddress.setOnClickListener(this);
		layoutSelect.setOnClickListener(this);
		layoutSelect1.setOnClickListener(this);
		tv_jiesuan.setOnClickListener(this);
		layoutCoupon.setOnClickListener(this);
		layoutSelect3.setOnClickListener(this);
	}

	private void initData(){
		// Integer.parseInt throws NumberFormatException if the "num" extra is missing or not
		// numeric, so the caller must always supply it.
		shopNum = Integer.parseInt(getIntent().getStringExtra("num"));
		shopSsd_ids = getIntent().getStringExtra("ssd_id");
		goodId = getIntent().getStringExtra("goods_id");
		
		System.out.println("获取到的一些商品请求参数是"+shopNum);
		System.out.println("获取到的一些商品请求参数是"+shopSsd_ids);
		System.out.println("获取到的一些商品请求参数是"+goodId);
		
		// Request the order preview only after goodId, shopSsd_ids and shopNum are stored, since
		// getOrderInfo sends all three.
		getOrderInfo();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:// 返回
			finish();
			break;
		case R.id.layout_add:// 加号
			// The increment is provisional: message 17 keeps it only if an address exists,
			// otherwise it resets shopNum from the displayed count.
			shopNum++;
			handler.sendEmptyMessage(17);
			break;
		case R.id.layout_reduce:// 减号
			// shopNum never drops below 1, but the decision uses the displayed count. With 3
			// shown, shopNum becomes 2 and message 17 runs; with 1 shown, shopNum goes 1 → 0 → 1
			// and only the toast appears.
			shopNum--;
			if (shopNum == 0) {
				shopNum = 1;
			}
			if (Integer.parseInt(tv_shop_num.getText().toString()) > 1) {
				handler.sendEmptyMessage(17);
			} else {
				ToastUtils.showTextToast(BuyNowActivity.this, "不能在减了");
			}
			break;
		case R.id.layoutChoseAddress:// 选择地址
			// delivery_ways is set only when the order info response arrives; until then the tap
			// is ignored. A value of "0" sends empty delivery and shop filters to the address picker.
			if(delivery_ways == null){
				break;
			}
			Intent intent = new Intent();
			// Each payment case sets payType and marks only its own icon as selected, so exactly
			// one icon looks chosen.
			if("0".equals(delivery_ways)){
				intent.putExtra("delivery_ways", "");
				intent.putExtra("shop_id", "");
			}else{
				intent.putExtra("delivery_ways", delivery_ways);
				intent.putExtra("shop_id", getIntent().getStringExtra("shop_id"));
			}
			intent.setClass(BuyNowActivity.this, ChoseAddressActivity.class);
			startActivityForResult(intent, REQUEST_SELECT_RESULT_CODE);
			break;
		case R.id.layoutSelect://微信支付
			payType = "1";
			imgSelect.setImageResource(R.drawable.shopping_select);
			imgSelect1.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_unselect);
			break;
		case R.id.layoutSelect1://支付宝支付
			payType = "2";
			imgSelect1.setImageResource(R.drawable.shopping_select);
			imgSelect.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_unselect);
			break;
		case R.id.layoutSelect3://余额支付
			payType = "3";
			imgSelect1.setImageResource(R.drawable.shopping_unselect);
			imgSelect.setImageResource(R.drawable.shopping_unselect);
			imgSelect3.setImageResource(R.drawable.shopping_select);
			break;
		case R.id.layoutCoupon://选择优惠券
			if("1".equals(is_canuse_voucher)){
				Intent i = new Intent();
				i.putExtra("goods_count", shopCount);
				i.putExtra("use_vouchers", Constants.orderChoseVoluterJson);
				i.putExtra("shop_id", shopId);
				// With "0", the picker gets an empty comparisionType and no "code" extra.
				if(use_voucher_value.equals("0")){//优惠券不可用，不传比对参数
                    i.putExtra("comparisionType", "");
                }else if (use_voucher_value.equals("1")){//优惠券部分可用
                    // Both coupon strings are split into "-" groups and "," fields and walked by
                    // the same index, so the groups of the two strings must line up. Each group of
                    // orderChoseVoluter needs at least three fields for s[2].
                    String[] voucherShopIds = Constants.orderChoseVoluterJson.split("-");
                    String[] allshopId = Constants.orderChoseVoluter.split("-");
                    String codes="";
                    String comparisionType = "";
                     for (int i1 = 0; i1<voucherShopIds.length;i1++){
                        String[] ss = voucherShopIds[i1].split(",");
                          String[] s = allshopId[i1].split(",");
                             for (int j = 0;j  < ss.length;j++){
								 // Only the group whose first field equals this shop's id is kept.
								 // If several groups match, the last one wins. For "7,3-9,5" with
								 // shopId 9, comparisionType becomes "9,5-".
								 if (ss[0].equals(shopId)) {
									 comparisionType =  ss[0] + "," + ss[1] + "-";
									 codes = s[2];
                              }
                          }
                     }
                    // codes is the third field of the matching group in orderChoseVoluter, or ""
                    // if no group matched shopId.
                    i.putExtra("code", codes);//这个数值是用来特定优惠券不可选的
                    i.putExtra("comparisionType", comparisionType);//这个数是用来比对后台返回的id和所属商家id是否一致
                }
				i.setClass(BuyNowActivity.this, ChoseCouponActivity.class);
				// onActivityResult matches REQUEST_CHOSE_VOLUTER_CODE to reload the order info.
				startActivityForResult(i, REQUEST_CHOSE_VOLUTER_CODE);
			}else{
				CommonUtil.toast("该商家目前不支持使用优惠券", this);
			}
			break;
		case R.id.tv_jiesuan://结算
			// A payment method and an address are both required; each check returns early with a
			// toast.
			if(CommonUtil.isEmpty(payType)){
				CommonUtil.toast("请选择支付方式", BuyNowActivity.this);
				return;
			}
			if(CommonUtil.isEmpty(uaId)){
				CommonUtil.toast("请选择您的收货地址...", BuyNowActivity.this);
				return;
			}
			// couponInfo defaults to the raw string. When it is non-empty, each "-" group
			// "shop,uv,code" becomes one JSON object, so "9,5,AB" turns into
			// [{"shop_id":"9","uv_id":"5","code":"AB"}]. A group with fewer than three fields
			// throws ArrayIndexOutOfBoundsException, which the JSONException catch does not
			// handle.
			String couponInfo = Constants.orderChoseVoluter;
			try {
				if(!CommonUtil.isEmpty(Constants.orderChoseVoluter)){
					String[] shopId = Constants.orderChoseVoluter.split("-");
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < shopId.length; i++) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("shop_id", shopId[i].split(",")[0]);
						jsonObject.put("uv_id", shopId[i].split(",")[1]);
						jsonObject.put("code", shopId[i].split(",")[2]);
						jsonArray.put(i, jsonObject);
					}
					couponInfo = jsonArray.toString();
				}
			} catch (JSONException e) {
			}

			// payType "1", "2" and "3" become payment "4" (WeChat), "5" (Alipay) and "6"
			// (balance); any other value sends nothing.
			if(payType.equals("1")){
				payALi("4", couponInfo);//微信支付
			}else if(payType.equals("2")){
				payALi("5", couponInfo);//支付宝支付
			}else if(payType.equals("3")){
				payALi("6", couponInfo);//余额支付
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Posts makeOrder for all three payment types. payment is final because the response callback
	 * reads it to pick the message code.
	 */
	private void payALi(final String payment, String couponInfo){//支付请求
		FormBody.Builder builder = new FormBody.Builder();//这些是表单数据的传递
		builder.add("userId", user.getUserId());//用户id
		builder.add("payment", payment);//这是支付类别（4=微信，5=支付宝，6=余额）
		builder.add("from", "details");
		builder.add("ua_id", uaId);//收货地址
		builder.add("goods_ids", goodId);//这是goodid（商品的id号）
		builder.add("nums", shopNum+"");//这是商品个数
		builder.add("remarks", etLastWords.getText().toString());//这是发的留言
		builder.add("delivery_ways", delivery_ways);//物流方式
		builder.add("couponInfo",  couponInfo);//优惠券
		builder.add("ssd_ids", shopSsd_ids);//这是商品的规则，颜色，尺寸，库存或者成色，
		
		System.out.println("支付请求参数userId="+user.getUserId());
		System.out.println("支付请求参数ua_id="+uaId);
		System.out.println("支付请求参数delivery_ways="+delivery_ways);
		System.out.println("支付请求参数couponInfo="+couponInfo);
		System.out.println("支付请求参数payment="+payment);
		System.out.println("支付请求参数from=details");
		System.out.println("支付请求参数goods_ids="+goodId);
		System.out.println("支付请求参数nums="+shopNum);
		System.out.println("支付请求参数remarks="+etLastWords.getText().toString());
		System.out.println("支付请求参数ssd_ids="+shopSsd_ids);
		
		// The loading dialog is dismissed in both callbacks, whether the request succeeds or
		// fails.
		ToastUtils.showLoadingDialog(this);
		//网络请求
		HttpUtil.getInstance().post("https://appapi.shop.example/index.php?m=api&c=order&a=makeOrder", builder, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// On failure the error is only logged; the user sees no message.
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					AliStr = new String(response.body().bytes(),"utf-8");
					if(payment.equals("5")){//支付宝支付
						handler.sendEmptyMessage(20);
					}else if(payment.equals("4")){//微信支付
						handler.sendEmptyMessage(21);
					}else if(payment.equals("6")){//余额支付
						handler.sendEmptyMessage(23);
					}
				}
			}
		});
	}

	/**
	 * Called from initData and again after the coupon picker returns OK. It sends the current
	 * Constants.orderChoseVoluterJson, so the reply reflects the chosen coupons.
	 */
	private void getOrderInfo(){
		FormBody.Builder builder = new FormBody.Builder();//表单数据
		builder.add("from", "details");
		builder.add("userId", user.getUserId());//用户id
		builder.add("goods_ids", goodId);//这是商品的id号，比如（1，2）  或者就是（1）
		builder.add("nums", shopNum+"");//这是商品的个数
		builder.add("ssd_ids", shopSsd_ids);//这是商品的规则，颜色，尺寸，库存或者成色，
		builder.add("shop_voucher", Constants.orderChoseVoluterJson);//抵用券
		// The extra key "delievery" is read exactly as spelled, so the launching intent must use
		// the same key.
		builder.add("delivery", getIntent().getStringExtra("delievery"));//邮递方式
		
		
		System.out.println("获取到的一些商品请求参数是"+user.getUserId());
		System.out.println("获取到的一些商品请求参数是"+goodId);
		System.out.println("获取到的一些商品请求参数是"+shopNum);
		System.out.println("获取到的一些商品请求参数是"+shopSsd_ids);
		System.out.println("获取到的一些商品请求参数是"+getIntent().getStringExtra("delievery"));
		
		
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post("https://appapi.shop.example/index.php?m=api&c=order&a=confirmOrder", builder, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					orderStr = new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(18);
				}
			}
		});
	}

	//刷新价格
	private void updatePrice(){
		// Only message 17 calls this, and only when uaId is non-empty, because calcCart is sent
		// the address id.
		FormBody.Builder builder = new FormBody.Builder();//这是请求参数，传递数据呗
		builder.add("ua_id", uaId);//收货地址
		builder.add("userId", user.getUserId());//用户id
		builder.add("goods_id", goodId);//商品的编号
		builder.add("goods_numbers", shopNum+"");//这是商品的购买数量
		builder.add("ssd_ids", shopSsd_ids);//这是商品的规格（颜色，尺寸，成色，库存）
		
		System.out.println("获取到的价格变化的数据是"+uaId);
		System.out.println("获取到的价格变化的数据是"+user.getUserId());
		System.out.println("获取到的价格变化的数据是"+goodId);
		System.out.println("获取到的价格变化的数据是"+shopNum);
		System.out.println("获取到的价格变化的数据是"+shopSsd_ids);
		
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post("https://appapi.shop.example/index.php?m=api&c=cart&a=calcCart", builder, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					orderStr = new String(response.body().bytes(),"utf-8");
					handler.sendEmptyMessage(19);
				}
			}
		});
	}

	/**
	 * Message codes: 17 quantity change, 18 order preview, 19 reprice, 20 start Alipay, 21 start
	 * WeChat, 22 Alipay result, 23 balance result. Returning false also lets Handler.handleMessage
	 * run.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 17){//点击了加减号
				// A quantity change refreshes the price only once an address exists, because
				// calcCart needs ua_id. Without one, shopNum goes back to the displayed count.
				if(CommonUtil.isEmpty(uaId)){
					shopNum = Integer.parseInt(tv_shop_num.getText().toString());
					CommonUtil.toast("请先选择您的收货地址", BuyNowActivity.this);
				}else{
					// shopNum already holds the new count, so the request and the display both use
					// it; the price labels change only when message 19 arrives.
					updatePrice();
					tv_shop_num.setText(""+shopNum);
				}
			}else if(msg.what == 18){//获取数据啊
				System.out.println("获取到的订单数据是"+orderStr);
				try {
					JSONObject jsonObject = new JSONObject(orderStr);
					// Any code other than Constants.successCode shows the server's msg and leaves
					// the screen as it was.
					if(jsonObject.optString("code").equals(Constants.successCode)){
						JSONObject jsonplace = jsonObject.optJSONObject("userAddress");//用户的地址
						// With no address object, the fields are cleared and uaId becomes "", so
						// quantity changes and settlement ask for an address first.
						if(!CommonUtil.isEmpty(jsonplace)){
							tvName.setText(jsonplace.optString("consignee"));//用户的名字
							tvPhone.setText(jsonplace.optString("mobile"));//用户的联系方式
							tvAddress.setText(jsonplace.optString("province_name")+jsonplace.optString("city_name")//用户的地址
									+jsonplace.optString("district_name"));
							uaId = jsonplace.optString("ua_id");//地址id
						}else{
							tvName.setText("");
							tvPhone.setText("");
							tvAddress.setText("");
							uaId = "";
						}
						
						// Only the first shop and its first goods entry are shown. A missing or
						// empty list at either level hides layoutEnterTotal.
						JSONArray jsonArray = jsonObject.optJSONArray("shopList");//商品数组
						if(jsonArray == null || jsonArray.length() == 0){
							layoutEnterTotal.setVisibility(View.GONE);
						}else{
							shopId = jsonArray.optJSONObject(0).optString("shop_id");//商铺的id号
							shopCount = jsonArray.optJSONObject(0).optString("goods_count");
							is_canuse_voucher = jsonArray.optJSONObject(0).optString("is_canuse_voucher");//优惠券是否可用
							use_voucher_value = jsonArray.optJSONObject(0).optString("use_voucher_value");//优惠券的使用情况
							tvSendType.setText(jsonArray.optJSONObject(0).optString("delivery_name"));//快递配送
							delivery_ways = jsonArray.optJSONObject(0).optString("delivery");//物流方式
							shopMoney.setText("¥"+jsonArray.optJSONObject(0).optString("goods_count"));//商品总金额
							tvYUnFei.setText("¥"+jsonArray.optJSONObject(0).optString("shipping_fee_count"));//运费
							tvShouldTotalMoney.setText("¥"+jsonArray.optJSONObject(0).optString("money_count"));//合计
							tvCouponPrice.setText("¥"+jsonArray.optJSONObject(0).optString("use_voucher_value"));;//优惠券的价格
							
							JSONArray goodArray = jsonArray.optJSONObject(0).optJSONArray("goods_list");//商品列表
							if(goodArray == null || goodArray.length() == 0){
								layoutEnterTotal.setVisibility(View.GONE);
							}else{
								JSONObject goodobj = goodArray.optJSONObject(0);//第一个对象
								if(goodobj != null){
									tvShopName.setText(goodobj.optString("shop_name"));//商铺的名字
									tvGoodsName.setText(goodobj.optString("goods_name"));//商品的名字
									tvGoodsType.setText(goodobj.optString("sku_text"));//商品的属性
									tvPrivce.setText("¥"+goodobj.optString("price"));//商品的价格
									CommonUtil.displayImg(BuyNowActivity.this, goodobj.optString("goods_img"), imgShop, false);//图片下载
									// The displayed quantity comes back from the server's
									// goods_number; the reduce button checks this text, not
									// shopNum.
									tv_shop_num.setText(goodobj.optString("goods_number"));
								}
								layoutEnterTotal.setVisibility(View.VISIBLE);
							}
						}
						// Here the headline total comes from the top-level "total", and the
						// balance check below compares against that same value.
						tvTotalPrice.setText("¥"+jsonObject.optString("total"));
						//余额控制
						banlanceMoney = jsonObject.optString("balance");
						// The balance option is reconsidered only when the reply carries a
						// non-empty balance.
						if(!CommonUtil.isEmpty(banlanceMoney)){
							showBanlanceUI(banlanceMoney, jsonObject.optString("total"));
						}
						
					}else{
						CommonUtil.toast(jsonObject.optString("msg"), BuyNowActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(msg.what == 19){//刷新价格
				System.out.println("获取到的价格变化的数据是"+orderStr);
				try {
					JSONObject jsonObject = new JSONObject(orderStr);
					if(jsonObject.optString("code").equals(Constants.successCode)){
						// In a reprice, both total labels use money_count, and the balance check
						// below compares against that new amount.
						JSONArray jsonArray = jsonObject.optJSONArray("shopList");
						if(jsonArray != null){
							shopMoney.setText("¥"+jsonArray.optJSONObject(0).optString("goods_count"));
							tvYUnFei.setText("¥"+jsonArray.optJSONObject(0).optString("shipping_fee_count"));
							tvTotalPrice.setText("¥"+jsonArray.optJSONObject(0).optString("money_count"));
							tvShouldTotalMoney.setText("¥"+jsonArray.optJSONObject(0).optString("money_count"));
							shopCount = jsonArray.optJSONObject(0).optString("goods_count");
						}
						//余额控制
						if(jsonArray != null && !CommonUtil.isEmpty(banlanceMoney)){
							showBanlanceUI(banlanceMoney, jsonArray.optJSONObject(0).optString("money_count"));
						}
					}else{
						CommonUtil.toast(jsonObject.optString("msg"), BuyNowActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(msg.what == 20){//支付宝支付
				System.out.println("获取到的阿里回调数据是"+AliStr);
				try {
					JSONObject jsonObject = new JSONObject(AliStr);
					if(jsonObject.optString("code").equals(Constants.successCode)){
						// The "sign" field is passed as the order string to PayTask. PayTask.pay
						// blocks until the Alipay flow ends, so it runs on a new thread and sends
						// its result back as message 22 with the string in obj.
						final String orderInfo = jsonObject.optString("sign");
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(BuyNowActivity.this);
								String result = alipay.pay(orderInfo, true);
								Message msg = new Message();
								msg.what = 22;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}else{
						CommonUtil.toast(jsonObject.optString("msg"), BuyNowActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			}else if(msg.what == 21){//微信支付
				try {
					System.out.println("获取到的微信回调数据是"+AliStr);
					JSONObject json = new JSONObject(AliStr);
					if (json.optString("code").equals(Constants.successCode)) {
						// The WeChat API is built with the appid from the response, and the PayReq
						// fields are copied from the same reply. No WeChat result is handled in
						// this activity; it only sets Constants.orderFlag to "1" after sending the
						// request.
						api = WXAPIFactory.createWXAPI(BuyNowActivity.this, json.optString("appid"));
						PayReq req = new PayReq();
						req.appId = json.optString("appid");
						req.partnerId = json.optString("partnerid");
						req.prepayId = json.optString("prepayid");
						req.nonceStr = json.optString("noncestr");
						req.timeStamp = json.optString("timestamp");
						req.packageValue = json.optString("package");
						req.sign = json.optString("sign");
						req.extData = "app data";
						api.sendReq(req);
						Constants.orderFlag = "1";
						Toast.makeText(BuyNowActivity.this, "正在调起支付", Toast.LENGTH_SHORT).show();
					}else{
						CommonUtil.toast(json.optString("msg"), BuyNowActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 22){//阿里回调
				// Only resultStatus "9000" opens MyOrderActivity with type "2". Every other
				// status, "8000" included, opens it with type "0" after its own toast. Both paths
				// set Constants.isSwitch to "3" and call CommonUtil.removeActivity.
				PayResult payResult = new PayResult((String) msg.obj);
				Log.e("TAG",payResult.getMemo());
				Log.e("TAG",payResult.getResult());
				String resultStatus = payResult.getResultStatus();
				Log.e("TAG",resultStatus);
				if (TextUtils.equals(resultStatus, "9000")) {
					CommonUtil.toast("支付成功", BuyNowActivity.this);
					Intent intent = new Intent();
					intent.putExtra("type", "2");
					intent.setClass(BuyNowActivity.this, MyOrderActivity.class);
					startActivity(intent);
					Constants.isSwitch = "3";
					CommonUtil.removeActivity();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						CommonUtil.toast("支付结果确认中", BuyNowActivity.this);
					} else {
						CommonUtil.toast("支付失败", BuyNowActivity.this);
					}
					Intent intent = new Intent();
					intent.putExtra("type", "0");
					intent.setClass(BuyNowActivity.this, MyOrderActivity.class);
					startActivity(intent);
					Constants.isSwitch = "3";
					CommonUtil.removeActivity();
				}
			}else if(msg.what == 23){//余额加返回
				// For balance payment, the makeOrder reply's own code decides success, and both
				// outcomes end with the same isSwitch and removeActivity steps as the Alipay
				// result.
				try{
					System.out.println("获取到的阿里回调数据是"+AliStr);
					JSONObject jsonobj = new JSONObject(AliStr);
					if(jsonobj.optString("code").equals(Constants.successCode)){
						CommonUtil.toast("支付成功", BuyNowActivity.this);
						Intent intent = new Intent();
						intent.putExtra("type", "2");
						intent.setClass(BuyNowActivity.this, MyOrderActivity.class);
						startActivity(intent);
					}else{
						CommonUtil.toast("支付失败", BuyNowActivity.this);
						Intent intent = new Intent();
						intent.putExtra("type", "0");
						intent.setClass(BuyNowActivity.this, MyOrderActivity.class);
						startActivity(intent);
					}
					Constants.isSwitch = "3";
					CommonUtil.removeActivity();
				}catch (JSONException e){
					e.printStackTrace();
				}
				
			}
			return false;
		}
	});

	/**
	 * Decides whether balance payment is offered by comparing the user's balance with the amount
	 * due. Thousands separators are removed before parsing, so "1,200.50" becomes 1200.50. If the
	 * balance is lower (for example 30 against 45.5), the balance option is hidden and deselected.
	 * Otherwise the balance row is shown, and it is selected with payType "3" only when no other
	 * method has been chosen. Any
	 * other non-numeric text makes Double.parseDouble throw NumberFormatException.
	 */
	private void showBanlanceUI(String myMoney,String shouldMoney){
		if(myMoney.contains(",")){
			myMoney = myMoney.replaceAll(",", "");
		}
		if(shouldMoney.contains(",")){
			shouldMoney = shouldMoney.replaceAll(",", "");
		}
		Double dmy = Double.parseDouble(myMoney);
		Double dshouldmoney = Double.parseDouble(shouldMoney);
		if(dmy < dshouldmoney){
			tvMoney.setVisibility(View.GONE);
            tvYENo.setVisibility(View.VISIBLE);
            layoutSelect3.setVisibility(View.GONE);
            imgSelect3.setImageResource(R.drawable.shopping_unselect);
            if("3".equals(payType)){
                payType = "";
            }
		}else{
			tvMoney.setVisibility(View.VISIBLE);
            tvYENo.setVisibility(View.GONE);
            layoutSelect3.setVisibility(View.VISIBLE);
            // The row shows the amount due as a deduction, so a due of "45.5" displays "-¥45.5".
            tvMoney.setText("-¥"+shouldMoney);
            // An existing WeChat or Alipay choice is left alone; balance is auto-selected only
            // when nothing or balance was chosen.
            if(CommonUtil.isEmpty(payType) || payType.equals("3")){
                imgSelect3.setImageResource(R.drawable.shopping_select);
                payType = "3";
            }
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address picker must return a Bundle under "data" with RESULT_OK. This path sets the
		// address and uaId but does not reprice the order.
		if (resultCode == RESULT_OK && requestCode== REQUEST_SELECT_RESULT_CODE){
			Bundle returnBundle = data.getBundleExtra("data");
			tvName.setText(returnBundle.getString("name"));
			tvPhone.setText(returnBundle.getString("phone"));
			tvAddress.setText(returnBundle.getString("address"));
			uaId = returnBundle.getString("ua_id");
		}else if(resultCode == RESULT_OK && requestCode == REQUEST_CHOSE_VOLUTER_CODE){
			// Returning from the coupon picker reloads the whole preview, so totals and coupon
			// price come from the server rather than being computed here.
			getOrderInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The coupon choices live in static Constants fields, so they are reset here to keep a
		// later checkout from reusing them.
		Constants.orderChoseVoluterJson = "";
		Constants.orderChoseVoluter = "";
	}
}
