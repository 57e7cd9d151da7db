/*
 * Shows one product's details. onCreate finds the views, wires clicks and posts the product id to
 * the detail endpoint. The OkHttp callbacks run off the main thread, so they only store the raw
 * reply in a field and signal the main-thread handler, which parses it and fills the gallery,
 * prices, web description and the spec and delivery lists. Those lists and the price fields form
 * the snapshot that choseType hands to the spec dialog. A single-thread scheduler advances the
 * image pager every three seconds through a second handler, and onDestroy stops that scheduler.
 */
package com.ixvario.ui.activity.shopping;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.IM.KeFuLoginActivity;
import com.ixvario.ui.activity.shopping.adapter.MyPagerAdapter;
import com.ixvario.ui.activity.shopping.dialog.ProductTypeDialog;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.DeliveryMethodInfo;
import com.ixvario.ui.activity.shopping.moudle.ShopTypeInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.ui.activity.shopping.tools.WebLoadView;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener, onClick, serves every tappable view; it branches on the clicked view's id.
 */
public class ProductDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewPager productPager; // 商品详情页，商品图片展示

	private RelativeLayout layout_back; // 商品详情页，返回上一级页面按钮

	private RelativeLayout toptitle_layout; // 向上滑动对应的布局

	private TextView tvDeletePrice; // 删除线显示的价格

	private RelativeLayout layoutSelectType;// 选择商品类型

	private RelativeLayout layoutLookAllShop; // 查看更多商家列表

	private TextView tvCurrentType; // 当前已选择的商品信息

	private TextView tvBuyNow; // 立即购买按钮

	private TextView tvJoinCart; // 加入购物车

	private LinearLayout layoutCar; // 购物车

	private LinearLayout layoutKeFu; // 在线客服

	private LinearLayout linerlayout_circle_one; // 图像位置标识容器

	private LinearLayout layoutHomePage; // 首页的跳转

	private MyPagerAdapter pagerAdapter;// 滑动图片的操作

	private MyPagerAdapter botomPagerAdapter; // 下方较小的滑动图片的操作

	private List<View> viewList, botomList;// View数组

	private ImageView[] imageCircleViews = null; // 临时变量 加载的是小圆点出来防置图标

	private ImageView[] imageViews = null; // 加载的是小图片

	/**
	 * Reused by getCircleImageLayout, which overwrites it for each dot it builds.
	 */
	private ImageView imageView = null;

	/**
	 * Set to the image count in setGalleryInfo, and bounds the dot loop in onPageSelected.
	 */
	private int numNavigation = 0;

	/**
	 * Written by the scheduler thread in ViewPagerTask and read by mhandler on the main thread to
	 * move the pager.
	 */
	private int currentItem = 0; // 当前显示的图片位置

	private TextView tvGrayPrice; // 灰色价格

	private String shopStr; // 获取的商品信息

	private List<String> imgList;

	private ImageView imgDefault; // 设置默认的图片

	// 定时切换到下一张图片
	private class ViewPagerTask implements Runnable {
		/**
		 * Moves one page forward and wraps to the start. With three images, index 2 becomes (2 +
		 * 1) % 3 = 0. The pager itself is only moved from mhandler, because this runs on the
		 * scheduler thread.
		 */
		@Override
		public void run() {
			currentItem = (currentItem + 1) % viewList.size();
			mhandler.sendEmptyMessage(1);
		}
	}

	private TextView[] tvTotal;

	private WebView myWeb; // 加载网页的详情页

	private TextView tvShopName, // 设置头部商家的名称
			tvDesc, // 底部商品的描述
			tvYouHuiPrice; // 设置优惠的价格

	/**
	 * Created once by setGalleryInfo and shut down in onDestroy.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Built during field initialization, so it is bound to the looper of the thread that creates
	 * the activity. Its callback therefore runs on the main thread, where views may be touched.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message 17 follows getShopInfo, which has already stored the reply body in shopStr.
			if (msg.what == 17) {
				try {
					System.out.println("获取到的商品详情界面是" + shopStr);
					JSONObject jsonObject = new JSONObject(shopStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						JSONArray imgSubArray = jsonObject.optJSONArray("goods_img_sub"); // 获取JSONObject属性
						if (imgSubArray != null) {
							// Blank entries are skipped, so imgList holds only non-empty image
							// addresses, in server order.
							for (int i = 0; i < imgSubArray.length(); i++) {
								if (!CommonUtil.isEmpty(imgSubArray.optString(i))) {
									imgList.add(imgSubArray.optString(i));
								}
							}
							setGalleryInfo(imgList); // 设置商品图片
						}

						// ShopUrl is the first image, or a fixed fallback address when there are
						// none. The customer-service branch of onClick sends it along.
						if (imgList.size() != 0) {
							ShopUrl = imgList.get(0);
						} else {
							ShopUrl = "http://www.baidu.com";
						}
						shop_id = jsonObject.optString("shop_id"); // 商家的编号
						// stock_num arrives as a string and is converted here. choseType later
						// turns it back into text for the dialog.
						stock_num = Integer.parseInt(jsonObject.optString("stock_num"));
						JSONArray jsonStandard = jsonObject.optJSONArray("standard");// 加载对应的规格

						// Cleared before refilling, so the dialog sees only this reply's specs,
						// one ShopTypeInfo per array element.
						typeList.clear();

						if (jsonStandard != null) {

							for (int i = 0; i < jsonStandard.length(); i++) {
								ShopTypeInfo typeInfo = new ShopTypeInfo();
								typeInfo.parseData(jsonStandard.optJSONObject(i));
								typeList.add(typeInfo);
							}

						}

						JSONArray deliveryArray = jsonObject.optJSONArray("DeliveryMethod");
						// deliverList is cleared only when the reply carries a DeliveryMethod
						// array. Without one, the list keeps its earlier contents.
						if (deliveryArray != null) {
							deliverList.clear();
							for (int i = 0; i < deliveryArray.length(); i++) {
								DeliveryMethodInfo deliveryInfo = new DeliveryMethodInfo();
								deliveryInfo.parseData(deliveryArray.optJSONObject(i));
								deliverList.add(deliveryInfo);
							}
						}

						tvShopName.setText(jsonObject.optString("name")); // 商家的名字
						tvDesc.setText(jsonObject.optString("describe")); // 商品的描述
						// 设置代金价格
						tvYouHuiPrice
								.setText(CommonUtil.isEmpty(jsonObject.optString("price")) ? "" : "¥" + jsonObject.optString("price"));
						// 设置删除线上的价格
						tvDeletePrice.setText(CommonUtil.isEmpty(jsonObject.optString("purchase_price")) ? "" : "¥"
								+ jsonObject.optString("purchase_price"));
						tvGrayPrice.setText("¥" + jsonObject.optString("shipping_fee"));

						WebLoadView webView = new WebLoadView();
						webView.loadWeb(ProductDetailsActivity.this, myWeb, jsonObject.optString("goods_desc")); // 加载网页数据

						// imgUrl stays null when no images arrived, and choseType passes it to the
						// dialog as is.
						if (imgList.size() != 0) {
							imgUrl = imgList.get(0);
						}
						// These raw strings, without the currency prefix, are what choseType puts
						// into typeMap.
						SalePrice = jsonObject.optString("price");
						purchasePrice = jsonObject.optString("purchase_price");
						memberPrice = jsonObject.optString("member_price");
					} else {
						CommonUtil.toast(jsonObject.optString("msg"), ProductDetailsActivity.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 18) {
				System.out.println(goodsId + "获取到的当前的更新价格的数据是" + standradTypeStr);
			} else if (msg.what == 19) { //  加入购物车，返回的统计
				try {
					JSONObject jsonObject = new JSONObject(joinCartStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {// 添加成功
						CommonUtil.toast(jsonObject.optString("msg"), ProductDetailsActivity.this);
					} else {
						CommonUtil.toast(jsonObject.optString("msg"), ProductDetailsActivity.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	/**
	 * Its only job is to apply currentItem to the pager on the main thread after ViewPagerTask
	 * asks with message 1.
	 */
	private Handler mhandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				productPager.setCurrentItem(currentItem);

			}
			return false;
		}
	});

	private List<ShopTypeInfo> typeList; // 商品信息

	private List<DeliveryMethodInfo> deliverList; // 物流信息

	private String ShopUrl; // 商品样本地址

	/**
	 * Starts at 1 and is only read in this class, by choseType.
	 */
	private int shopNum = 1;// 商品的购买数量

	private String imgUrl, SalePrice, purchasePrice, memberPrice;// 商品图片地址,销售价格,原价格,会员价格

	private int stock_num = 0;// 库存量

	private String shop_id;// 商家编号

	private String goodsId;// 商品编号

	private UserService user;

	private String standradTypeStr; // 更新的规格与库存
	
	private String joinCartStr;  // 添加购物车的返回的数据

	/**
	 * Rebuilt on each choseType call and handed to ProductTypeDialog.
	 */
	private HashMap<String, String> typeMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_product_detail_view);

		// Views must be found before listeners are attached and before data is requested, because
		// the reply handler writes into those views.
		init();

		// Registers this activity with CommonUtil only after init has finished.
		CommonUtil.addActivity(ProductDetailsActivity.this);

	}

	private void init() {

		initView(); // 加载视图

		initListener(); // 加载监听

		initData(); // 加载数据

	}

	private void initView() {
		// ----------------初始化控件 start---------------
		user = UserService.getInstance(ProductDetailsActivity.this);

		// Every request in this class sends this id as goods_id. When the extra is missing it is
		// null.
		goodsId = this.getIntent().getStringExtra("id"); // 从其他的界面跳转过来的id编号

		productPager = (ViewPager) findViewById(R.id.productPager); // 商品图片信息

		layout_back = (RelativeLayout) findViewById(R.id.layout_back); // 返回按钮

		toptitle_layout = (RelativeLayout) findViewById(R.id.toptitle_layout);

		// Drawable alpha runs from 0 to 255, so 50 leaves the title bar background about one fifth
		// opaque.
		toptitle_layout.getBackground().setAlpha(50); // 把标题栏的透明度设置为50；

		tvDeletePrice = (TextView) findViewById(R.id.tvDeletePrice); // 加删除线后价格的显示

		layoutSelectType = (RelativeLayout) findViewById(R.id.layoutSelectType); // 选择商品类型

		layoutLookAllShop = (RelativeLayout) findViewById(R.id.layoutLookAllShop); // 进入更多商家页面跳转

		tvCurrentType = (TextView) findViewById(R.id.tvCurrentType); // 当前已选商品信息

		tvBuyNow = (TextView) findViewById(R.id.tvBuyNow); // 立即购买按钮
		tvJoinCart = (TextView) findViewById(R.id.tvJoinCart); // 加入购物车按钮

		layoutCar = (LinearLayout) findViewById(R.id.layoutCar); // 进入购物车
		layoutKeFu = (LinearLayout) findViewById(R.id.layoutKeFu); // 进入在线客服
		tvGrayPrice = (TextView) findViewById(R.id.tvGrayPrice);

		tvDeletePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置显示的原价加横线

		tvShopName = (TextView) findViewById(R.id.tvShopName); // 商品的名字
		tvDesc = (TextView) findViewById(R.id.tvDesc); // 商品的描述
		tvYouHuiPrice = (TextView) findViewById(R.id.tvYouHuiPrice); // 优惠的价格

		// All three lists are created here, before initData starts the first request, so the reply
		// handler always has lists to fill.
		imgList = new ArrayList<String>();

		typeList = new ArrayList<ShopTypeInfo>();

		deliverList = new ArrayList<DeliveryMethodInfo>();

		linerlayout_circle_one = (LinearLayout) findViewById(R.id.linerlayout_circle_one); // 大圆圈容器

		layoutHomePage = (LinearLayout) findViewById(R.id.layoutHomePage);

		myWeb = (WebView) findViewById(R.id.myWeb); // 加载下方的详情信息

		imgDefault = (ImageView) findViewById(R.id.imgDefault); // 加载默认图片

		// ----------------初始化控件 end----------------
	}

	private void initListener() {
		// ---------------初始控件监听 start--------------

		tvBuyNow.setOnClickListener(this);

		layout_back.setOnClickListener(this);

		layoutCar.setOnClickListener(this); // 进入购物车

		layoutKeFu.setOnClickListener(this); // 进入在线客服

		layoutSelectType.setOnClickListener(this);

		layoutLookAllShop.setOnClickListener(this);

		tvJoinCart.setOnClickListener(this);  //  加入到购物车的点击事件

		layoutHomePage.setOnClickListener(this);

		// ---------------初始控件监听 end--------------
	}

	private void initData() {
		// These three inflated pages are wrapped in botomPagerAdapter; in this class the adapter
		// is not attached to any pager.
		botomList = new ArrayList<View>(); // 详情页面对应的数据加载数据

		View view1 = LayoutInflater.from(this).inflate(R.layout.act_product_one, null);
		View view2 = LayoutInflater.from(this).inflate(R.layout.act_product_two, null);
		View view3 = LayoutInflater.from(this).inflate(R.layout.act_product_three, null);

		botomList.add(view1);
		botomList.add(view2);
		botomList.add(view3);

		botomPagerAdapter = new MyPagerAdapter(botomList); // 数据的适配器

		// Starts the only detail request. The screen is filled later, from handler message 17.
		getShopInfo(); // 获取到对应的商品信息
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.layout_back: // 返回按钮
				finish();
				break;

			// Selecting a type, buying now and adding to the cart all open the same spec dialog
			// through choseType.
			case R.id.layoutSelectType: // 选择商品类型
				choseType();
				break;

			case R.id.layoutLookAllShop: // 进入更多商家页面跳转
				// This case and the home-page case do the same thing and differ only in the value
				// stored in Constants.isSwitch.
				Constants.isSwitch = "1";
				CommonUtil.removeActivity(); // 移除当前的页面

				break;

			case R.id.tvBuyNow: // 立即购买按钮的点击事件

				choseType();

				break;
			case R.id.tvJoinCart: // 加入到购物车的点击事件
				choseType();
				break;
			case R.id.layoutCar: // 查看购物车的点击事件
				Intent intentCar = new Intent(ProductDetailsActivity.this, ShoppingCartActivity.class); // 进入购物车的页面
				startActivity(intentCar);
				break;

			case R.id.layoutHomePage: // 首页的跳转事件
				Constants.isSwitch = "2";
				CommonUtil.removeActivity(); // 移除当前的页面
				break;

			case R.id.layoutKeFu: // 在线客服点击事件

				String gcm_username = PreferencesUtils.getString(ProductDetailsActivity.this, "gcm_username"); // 聊天页面的用户名
				String gcm_password = PreferencesUtils.getString(ProductDetailsActivity.this, "gcm_password"); // 聊天页面的密码

				// Chat needs both stored credentials. If either is empty, a toast asks the user to
				// log in again and nothing is opened.
				if (CommonUtil.isEmpty(gcm_username) || CommonUtil.isEmpty(gcm_password)) {
					CommonUtil.toast("请退出重新登录", ProductDetailsActivity.this);
					return;
				}

				Constants.isIMDetail = "1";
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Apart from ShopUrl and a product page link built from goodsId, these extras are
				// read from the text already on screen. If the detail reply has not arrived yet,
				// they are empty.
				bundle.putString("shopName", tvShopName.getText().toString());
				bundle.putString("shopUrl", ShopUrl);
				bundle.putString("shopDetailUrl", "http://h5.shop.example/#/product/" + goodsId);
				bundle.putString("shopDesc", tvDesc.getText().toString());
				bundle.putString("shopPrice", tvYouHuiPrice.getText().toString());
				intent.putExtra("data", bundle);
				intent.setClass(ProductDetailsActivity.this, KeFuLoginActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	/**
	 * 获取到当前的商品信息
	 */
	private void getShopInfo() {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("goods_id", goodsId);
		// A loading dialog is shown here and both callbacks cancel it, on success and on failure.
		ToastUtils.showLoadingDialog(ProductDetailsActivity.this);
		HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=goodsDetail&a=detail", builder,
				new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException error) {
				ToastUtils.cancelLoadingDialog();
				// A network failure is only logged, and the screen keeps its layout defaults.
				if (!CommonUtil.isEmpty(error)) {
					Log.e("error", error.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					// The body is decoded as UTF-8 and stored in a field, and handler message 17
					// does the parsing on the main thread.
					shopStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(17);
				}
			}
		});
	}

	/**
	 * 更新价格
	 */
	public void updatePriceInfo(String selected, final TextView tvDeletePrice, final TextView tvSalePrice, final TextView tvMemberPrice) {
		// Asks the server for the price of one spec selection and writes the result into the three
		// views the caller passes in. The tvDeletePrice parameter hides the field of the same
		// name, so the field's view is not changed here.
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("goods_id", goodsId);
		builder.add("selected", selected);
		HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=goodsDetail&a=price", builder,
				new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException error) {
				if (!CommonUtil.isEmpty(error)) {
					Log.e("error", error.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!CommonUtil.isEmpty(response)) {
					standradTypeStr = new String(response.body().bytes(), "utf-8");
					// The reply is parsed inside a Runnable posted to handler, so the caller's
					// views are changed on the main thread; message 18 is not used on this path.
					handler.post(new Runnable() {

						@Override
						public void run() {
							System.out.println(goodsId + "获取到的当前的更新价格的数据是" + standradTypeStr);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(standradTypeStr);
								if (jsonObject.optString("code").equals(Constants.successCode)) {
									JSONObject priceObject = jsonObject.optJSONObject("price");
									// If the reply has no price object, the views keep their
									// current text. The member price is shown with its own label
									// prefix.
									if (priceObject != null) {
										tvSalePrice.setText("¥" + priceObject.optString("price")); // 商品的价格
										tvMemberPrice.setText("会员价：¥" + priceObject.optString("member_price")); // 会员价格

										String de_price = priceObject.optString("newin_price");
										tvDeletePrice.setText("¥" + priceObject.optString("purchase_price")); // 加删除线的价格
									}
								} else {
									CommonUtil.toast(jsonObject.optString("msg"), ProductDetailsActivity.this);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 加入购物车
	 */
	public void joinCartInfo(String shopNum, String standar1, String delivery) {
		// All values are sent as form fields. The user id comes from UserService, and the rest
		// come from the caller as strings.
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("goods_id", goodsId);
		builder.add("num", shopNum);
		builder.add("ssd_ids", standar1);
		builder.add("delivery", delivery);
		builder.add("userId", user.getUserId());

		System.out.println("获取到的商品参数是" + goodsId);
		System.out.println("获取到的商品参数是" + shopNum);
		System.out.println("获取到的商品参数是" + standar1);
		System.out.println("获取到的商品参数是" + delivery);
		System.out.println("获取到的商品参数是" + user.getUserId());

		HttpUtil.getInstance().post("http://api.shop.example/index.php?m=api&c=cart&a=addToCart", builder,
				new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException error) {
				if (!CommonUtil.isEmpty(error)) {
					Log.e("error", error.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!CommonUtil.isEmpty(response)) {
					// Like getShopInfo, the reply is stored in a field first, and handler message
					// 19 shows the result.
					joinCartStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(19);
				}
			}
		});
	}

	private void setGalleryInfo(final List<String> imgList) {
		// With no images, the default picture is shown instead. The pager and its dots are still
		// rebuilt, with nothing in them.
		if (imgList.size() == 0) {
			imgDefault.setVisibility(View.VISIBLE);
		}

		// Dots only make sense when there is something to swipe, so two or more images are needed
		// to show them.
		if (imgList.size() > 1) { // 当前在滑动效果的时候显示相应的小圆点
			linerlayout_circle_one.setVisibility(View.VISIBLE);
		} else {
			linerlayout_circle_one.setVisibility(View.GONE);
		}

		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）

		// The pager is fixed at the full screen width and 200 dp high, whatever the image sizes.
		RelativeLayout.LayoutParams anquanParams = new RelativeLayout.LayoutParams(width,
				CommonUtil.dp2px(ProductDetailsActivity.this, 200.0F));

		viewList = new ArrayList<View>();

		numNavigation = imgList.size();
		for (int i = 0; i < imgList.size(); i++) {

			ImageView imgItem = new ImageView(ProductDetailsActivity.this);
			imgItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each page shows the local placeholder first, and the helper then loads the remote
			// image into the same view.
			imgItem.setImageResource(R.drawable.product_detail_default);
			CommonUtil.displayImgByPicasso(ProductDetailsActivity.this, imgList.get(i), imgItem, false);
			viewList.add(imgItem);
		}

		imageCircleViews = new ImageView[imgList.size()];
		// imageViews must be allocated before the dot loop, because getCircleImageLayout writes
		// into it by index.
		imageViews = new ImageView[imgList.size()];
		// Old dots are removed, so the container always holds exactly one dot per image.
		linerlayout_circle_one.removeAllViews();

		for (int i = 0; i < imgList.size(); i++) {
			imageCircleViews[i] = getCircleImageLayout(i);
			linerlayout_circle_one.addView(imageCircleViews[i]);
		}

		pagerAdapter = new MyPagerAdapter(viewList);
		productPager.setAdapter(pagerAdapter);
		productPager.setCurrentItem(0);

		productPager.setLayoutParams(anquanParams);

		// 图片切换时同步更新小圆点
		productPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Marks the dot for the selected page and resets all the others. With three
				// images, selecting page 1 sets dot 1 selected and dots 0 and 2 unselected.
				for (int i = 0; i < numNavigation; i++) {
					imageCircleViews[position].setBackgroundResource(R.drawable.selected_circle);
					if (position != i) {
						imageCircleViews[i].setBackgroundResource(R.drawable.selected_uncircle);
					}
				}

				if (position == 0) {
					productPager.setCurrentItem(0);
				} else if (position == 1) {
					productPager.setCurrentItem(1);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


		// The null check means only one rotation schedule starts, however many times this method
		// runs. The first advance comes 3 seconds after the start, then every 3 seconds.
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
		}
	}

	/**
	 * Builds the dot for one image position, with 10 pixels of space on each side, and stores it
	 * in imageViews. Only the dot at index 0 starts as selected, which matches the pager starting
	 * at page 0.
	 */
	private ImageView getCircleImageLayout(int index) {
		imageView = new ImageView(this);
		LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		margin.setMargins(10, 0, 10, 0);
		imageView.setLayoutParams(margin);
		imageViews[index] = imageView;
		if (index == 0) {
			imageViews[index].setBackgroundResource(R.drawable.selected_circle);
		} else {
			imageViews[index].setBackgroundResource(R.drawable.selected_uncircle);
		}

		return imageViews[index];
	}

	// 商品类型选择的请求参数
	private void choseType() {
		// The map is cleared and refilled from the current fields, so the dialog gets the latest
		// detail reply. Before that reply arrives, the strings are null and the counts are 1 and
		// 0.
		typeMap.clear();
		typeMap.put("imgUrl", imgUrl); // 商品图片地址
		typeMap.put("SalePrice", SalePrice); // 商品销售价格
		typeMap.put("purchasePrice", purchasePrice); // 商品的原价格
		typeMap.put("memberPrice", memberPrice);  // 商品的会员价格
		// Numbers are passed as text. A shopNum of 1 becomes "1".
		typeMap.put("shopNum", shopNum + ""); // 商品的购买数量
		typeMap.put("goodsId", goodsId); // 商品的goodsId编号
		typeMap.put("stock_num", stock_num + ""); // 商品的数量
		typeMap.put("shop_id", shop_id); // 商品的商家编号

		ProductTypeDialog dialog = new ProductTypeDialog(ProductDetailsActivity.this, "0", typeList, typeMap, "",
				deliverList);
		// The window is made full width, pinned to the bottom and given its animation before
		// showDialog is called.
		Window window = dialog.getWindow();
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置显示动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_animation_from_bottom);
		dialog.showDialog();
	}

	public void setCurrentProductType(String type) {

		// Puts the given type text after the fixed "selected" label in tvCurrentType.
		tvCurrentType.setText("已选" + type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow stops the rotation task, so no more pager messages are queued after the
		// activity is destroyed.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}

	}

	private void chgViewBackColor(int i) {
		for (int j = 0; j < tvTotal.length; j++) {
			if (j == i) {
				tvTotal[j].setTextColor(getResources().getColor(R.color.red));
			} else {
				tvTotal[j].setTextColor(getResources().getColor(R.color.text_dark));
			}

		}
	}

}
