/*
 * Builds and runs a product-option picker dialog. For each specification group in typeLists it
 * adds a row of tappable labels, plus a delivery-method row when deliverList is non-empty. The
 * chosen option id per group is kept in selectTypeMap and the chosen delivery id in currentType.
 * Every selection, whether tapped or preselected from saved values in the constructor, goes
 * through standardInfo. Picking the intra-city label starts a server check whose reply comes back
 * through the handler to enable or disable the buttons. With type "0" the buttons start
 * BuyNowActivity or add to the cart through ProductDetailsActivity; with type "1" the edited cart
 * choice is sent as a local broadcast; showDialog must run to wire the buttons.
 */
package com.ixvario.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.ui.activity.shopping.AutoNewLineLayout;
import com.ixvario.ui.activity.shopping.BuyNowActivity;
import com.ixvario.ui.activity.shopping.ProductDetailsActivity;
import com.ixvario.ui.activity.shopping.http.Constants;
import com.ixvario.ui.activity.shopping.http.HttpUtil;
import com.ixvario.ui.activity.shopping.moudle.DeliveryMethodInfo;
import com.ixvario.ui.activity.shopping.moudle.ShopTypeInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;
import com.ixvario.ui.activity.shopping.tools.UserService;
import com.ixvario.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductTypeDialog {

	private LayoutInflater inflater;
	private Dialog dialog;
	private View view;
	private LinearLayout layoutStandaradType;
	private RelativeLayout layoutDelete, layout_add, layout_reduce;
	private Context mContext;
	private List<ShopTypeInfo> typeLists;
	private TextView tvCurrentCity, tvDeletePrice, tv_shop_num, tvYPrivce, tvHYPrivce;
	private HashMap<Integer, List<TextView>> standardMap;// 每个规格中的属性值的View
	/**
	 * Group index to chosen ssd_id, "" until chosen; it is preloaded with keys 0..n-1 so its size
	 * equals typeLists.size(), and the comma joins walk those keys in order.
	 */
	private HashMap<Integer, String> selectTypeMap;
	private TextView enter, tvJoinCar;
	private ImageView imgProduct;
	/**
	 * Product data read by key: imgUrl, SalePrice, purchasePrice, memberPrice, shopNum, stock_num,
	 * goodsId, shop_id, delivery and cartId.
	 */
	private HashMap<String, String> typeMap;
	/**
	 * type "0" is buy/add-to-cart mode and "1" is cart-edit mode; isSaveType is a comma-separated
	 * list of saved ssd_ids, one per group.
	 */
	private String type, isSaveType;
	/**
	 * Quantity; handler message 17 copies it into tv_shop_num.
	 */
	private int num = 1;
	private List<DeliveryMethodInfo> deliverList;
	private UserService user;
	/**
	 * Raw response body, written on the OkHttp callback thread and parsed in handler case 18.
	 */
	private String isCheckInCity;
	/**
	 * Id of the chosen delivery method; while empty, both purchase buttons refuse to proceed.
	 */
	private String currentType;

	public ProductTypeDialog(Context mContext, String type, List<ShopTypeInfo> typeLists,
			HashMap<String, String> typeMap, String isSaveType, List<DeliveryMethodInfo> deliverList) {
		this.mContext = mContext;
		this.type = type;
		this.typeLists = typeLists;
		this.typeMap = typeMap;
		this.isSaveType = isSaveType;
		this.deliverList = deliverList;
		user = UserService.getInstance(mContext);
		dialog = new Dialog(mContext, R.style.dialog);
		inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.act_product_type_dialog_view, null);
		tvDeletePrice = (TextView) view.findViewById(R.id.tvDeletePrice);
		// Strikes through the text, so the memberPrice shown here appears as a crossed-out price.
		tvDeletePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		layoutDelete = (RelativeLayout) view.findViewById(R.id.layoutDelete);
		enter = (TextView) view.findViewById(R.id.enter);
		layout_add = (RelativeLayout) view.findViewById(R.id.layout_add);
		layout_reduce = (RelativeLayout) view.findViewById(R.id.layout_reduce);
		tv_shop_num = (TextView) view.findViewById(R.id.tv_shop_num);
		tvJoinCar = (TextView) view.findViewById(R.id.tvJoinCar);
		imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
		tvYPrivce = (TextView) view.findViewById(R.id.tvYPrivce);
		tvHYPrivce = (TextView) view.findViewById(R.id.tvHYPrivce);
		layoutStandaradType = (LinearLayout) view.findViewById(R.id.layoutStandaradType);
		tvCurrentCity = (TextView) view.findViewById(R.id.tvCurrentCity);
		dialog.setContentView(view);
		// A type other than "0" or "1" leaves the button texts as the layout defines them.
		if (type.equals("0")) {
			enter.setText("立即购买");
			tvJoinCar.setText("加入购物车");
		} else if (type.equals("1")) {
			enter.setText("确定");
			tvJoinCar.setText("取消");
		}
		standardMap = new HashMap<Integer, List<TextView>>();
		selectTypeMap = new HashMap<Integer, String>();
		// This must run before setTypeInfoView, because preselecting saved choices writes into
		// selectTypeMap and joins its keys.
		for (int i = 0; i < typeLists.size(); i++) {
			selectTypeMap.put(i, "");
		}
		setTypeInfoView(typeLists, typeMap, isSaveType);
		tvCurrentCity.setText("当前位置：" + user.getAddressDescribe() + user.getLocationDescribe());
	}

	private void setTypeInfoView(final List<ShopTypeInfo> shopTypeList, HashMap<String, String> map, String saveType) {
		// With an empty map no rows are built, standardMap stays empty and num stays 1.
		if (!CommonUtil.isEmpty(map)) {
			CommonUtil.displayImg(mContext, map.get("imgUrl"), imgProduct, false);
			tvYPrivce.setText("¥" + map.get("SalePrice"));
			tvHYPrivce.setText("会员价：¥" + map.get("purchasePrice"));
			tvDeletePrice.setText("¥" + map.get("memberPrice"));
			tv_shop_num.setText(map.get("shopNum"));
			// shopNum must be a numeric string, or parseInt throws and construction fails.
			num = Integer.parseInt(map.get("shopNum"));
			// Clears the rows first, so building again does not duplicate them.
			layoutStandaradType.removeAllViews();
			for (int i = 0; i < shopTypeList.size(); i++) {
				final int position = i;
				View view = LayoutInflater.from(mContext).inflate(R.layout.act_standard_comon_view, null);
				TextView tvName = (TextView) view.findViewById(R.id.tvName);
				AutoNewLineLayout layoutGG = (AutoNewLineLayout) view.findViewById(R.id.layoutGG);
				tvName.setText(shopTypeList.get(i).standard);
				List<TextView> listTv = new ArrayList<TextView>();
				List<ShopTypeInfo> list = shopTypeList.get(i).infoList;
				for (int j = 0; j < list.size(); j++) {
					View viewD = LayoutInflater.from(mContext).inflate(R.layout.view_hot_search_shop, null);
					final TextView textView = (TextView) viewD.findViewById(R.id.tv_name);
					textView.setText(list.get(j).name);
					listTv.add(textView);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							standardInfo(position, textView, false);
						}
					});
					layoutGG.addView(viewD);

				}
				standardMap.put(i, listTv);
				layoutStandaradType.addView(view);
			}
			// The delivery row is stored under key shopTypeList.size(), one past the last group,
			// so standardInfo can reach it with the same key lookup.
			if (deliverList.size() > 0) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.act_standard_comon_view, null);
				TextView tvName = (TextView) view.findViewById(R.id.tvName);
				AutoNewLineLayout layoutGG = (AutoNewLineLayout) view.findViewById(R.id.layoutGG);
				tvName.setText("配送方式");
				List<TextView> listTv = new ArrayList<TextView>();
				for (int i = 0; i < deliverList.size(); i++) {
					final int pos = i;
					View viewD = LayoutInflater.from(mContext).inflate(R.layout.view_hot_search_shop, null);
					final TextView textView = (TextView) viewD.findViewById(R.id.tv_name);
					textView.setText(deliverList.get(i).des);
					listTv.add(textView);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							standardInfo(shopTypeList.size(), textView, true);
							currentType = deliverList.get(pos).id;
						}
					});
					layoutGG.addView(viewD);
				}
				standardMap.put(shopTypeList.size(), listTv);
				layoutStandaradType.addView(view);
			}
			// Turns saved ids into label positions. Example: saveType "12,34", with group 0 ids
			// [11,12] and group 1 ids [33,34], gives newStr "1,1,", so label 1 is selected in each
			// group. The positions line up only when each saved id matches exactly one option in
			// its group.
			if (!CommonUtil.isEmpty(saveType)) {
				String str1[] = saveType.split(",");
				String newStr = "";
				for (int j = 0; j < typeLists.size(); j++) {
					List<ShopTypeInfo> list2 = typeLists.get(j).infoList;
					for (int i = 0; i < list2.size(); i++) {
						if (str1[j].equals(list2.get(i).ssd_id)) {
							newStr += i + ",";
						}
					}

				}
				String str2[] = newStr.split(",");
				for (int i = 0; i < str1.length; i++) {
					standardInfo(i, standardMap.get(i).get(Integer.parseInt(str2[i])), false);
				}
			}
			// In cart-edit mode the delivery saved for the cart item is preselected by matching
			// its id in deliverList.
			if (type.equals("1")) {
				currentType = map.get("delivery");
				for (int i = 0; i < deliverList.size(); i++) {
					if (deliverList.get(i).id.equals(currentType)) {
						standardInfo(shopTypeList.size(), standardMap.get(shopTypeList.size()).get(i), true);
					}
				}
			}

		}
	}

	/**
	 * Walks standardMap keys and acts only on the row at index. In that row, the label equal to
	 * textView gets the selected background and black text; every other label gets the plain
	 * background, but its text colour is not reset. For a spec group it records the option's
	 * ssd_id and joins all groups. Example: {0:"12", 1:""} builds "12,," and trimming the last
	 * character gives "12,". For delivery taps, or when typeLists is empty, the joined string
	 * stays "".
	 */
	private void standardInfo(int index, TextView textView, boolean isDelivery) {
		for (int i = 0; i < standardMap.size(); i++) {
			if (i == index) {
				for (int j = 0; j < standardMap.get(i).size(); j++) {
					if (textView.equals(standardMap.get(i).get(j))) {
						standardMap.get(index).get(j).setBackground(mContext.getResources().getDrawable(R.drawable.hot_shop_view2_back));
						textView.setTextColor(mContext.getResources().getColor(R.color.black));
						String ssd_idstr = "";
						System.out.println("获取到的数值的长度是" + index);
						if (typeLists.size() > 0 && !isDelivery) {
							System.out
									.println(typeLists.get(index).infoList.size() + "获取到的数值的长度是" + standardMap.get(i).size() + "==" + index);
							selectTypeMap.put(index, typeLists.get(index).infoList.get(j).ssd_id);
							for (int l = 0; l < selectTypeMap.size(); l++) {
								ssd_idstr += selectTypeMap.get(l) + ",";
							}
							ssd_idstr = ssd_idstr.substring(0, ssd_idstr.length() - 1);
						}
						// Any label whose text is the intra-city option starts the asynchronous
						// server check. Any other label restores the plain location line, and for
						// delivery labels it also re-enables and recolours both buttons.
						if (textView.getText().toString().equals("同城配送")) {
							checkIntraCity();
						} else {
							tvCurrentCity.setText("当前位置：" + user.getAddressDescribe() + user.getLocationDescribe());
							if (isDelivery) {
								tvJoinCar.setEnabled(true);
								tvJoinCar.setFocusable(true);
								enter.setFocusable(true);
								enter.setEnabled(true);
								tvJoinCar.setBackgroundColor(mContext.getResources().getColor(R.color.white));
								enter.setBackgroundColor(mContext.getResources().getColor(R.color.back_red));
								enter.setTextColor(mContext.getResources().getColor(R.color.white));
							}
						}
						// In buy mode each spec pick asks ProductDetailsActivity to refresh the
						// prices, so the Context must be that activity. This also runs during
						// preselection in the constructor.
						if (type.equals("0") && !isDelivery) {
							((ProductDetailsActivity) mContext).updatePriceInfo(ssd_idstr, tvDeletePrice, tvYPrivce, tvHYPrivce);
						}

					} else {
						standardMap.get(index).get(j).setBackground(mContext.getResources().getDrawable(R.drawable.hot_shop_view_back));
					}
				}

			}

		}

	}

	/**
	 * setOnClickListener replaces any earlier listener, so calling this more than once does not
	 * stack handlers.
	 */
	public void showDialog() {
		setListener();
		dialog.show();
	}

	public void setListener() {
		layoutDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every group needs a non-empty id and a delivery method must be set; a failed
				// check returns before dismissDialog, so the dialog stays open.
				for (int i = 0; i < selectTypeMap.size(); i++) {
					if (CommonUtil.isEmpty(selectTypeMap.get(i))) {
						CommonUtil.toast("请选择" + typeLists.get(i).standard, mContext);
						return;
					}
				}
				if (CommonUtil.isEmpty(currentType)) {
					CommonUtil.toast("请选择配送方式", mContext);
					return;
				}
				// The joined id string keeps its trailing comma, e.g. "12,34,".
				String ssd_id = "";
				for (int i = 0; i < selectTypeMap.size(); i++) {
					ssd_id += selectTypeMap.get(i) + ",";
				}
				if (type.equals("0")) {
					// Compares the displayed quantity with stock_num, which must be numeric.
					int stockNum = Integer.parseInt(typeMap.get("stock_num"));
					if (Integer.parseInt(tv_shop_num.getText().toString()) > stockNum) {
						CommonUtil.toast("库存不足", mContext);
						return;
					} else {
						Intent intent = new Intent();
						intent.putExtra("num", tv_shop_num.getText().toString());
						intent.putExtra("ssd_id", ssd_id);
						intent.putExtra("goods_id", typeMap.get("goodsId"));
						intent.putExtra("shop_id", typeMap.get("shop_id"));
						intent.putExtra("delievery", currentType);
						intent.setClass(mContext, BuyNowActivity.class);
						mContext.startActivity(intent);
					}
				} else if (type.equals("1")) {
					System.out.println("获取到的商品规格属性数据是" + typeMap.get("cartId"));
					System.out.println("获取到的商品规格属性数据是" + ssd_id);
					System.out.println("获取到的商品规格属性数据是" + tv_shop_num.getText().toString());
					// Receivers of the local "msgNotice" action get the cart id, the quantity, the
					// ids and the delivery, tagged with type "7".
					Intent intent = new Intent();
					intent.putExtra("cart_ids", typeMap.get("cartId"));
					intent.putExtra("goods_number", tv_shop_num.getText().toString());
					intent.putExtra("ssd_ids", ssd_id);
					intent.putExtra("delivery", currentType);
					intent.putExtra("type", "7");
					intent.setAction("msgNotice");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
				dismissDialog();

			}
		});
		layout_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No upper bound is applied here; in buy mode stock is checked only when
				// confirming.
				num++;
				handler.sendEmptyMessage(17);

			}
		});
		layout_reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the displayed count, and num is changed only while that count is above 1,
				// so the quantity cannot go below 1.
				int number = Integer.parseInt(tv_shop_num.getText().toString());
				if (number > 1) {
					num--;
					handler.sendEmptyMessage(17);
				} else {
					ToastUtils.showTextToast(mContext, "不能在减了");
				}

			}
		});
		tvJoinCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In cart-edit mode this button only closes the dialog.
				if (type.equals("0")) {
					for (int i = 0; i < selectTypeMap.size(); i++) {
						if (CommonUtil.isEmpty(selectTypeMap.get(i))) {
							CommonUtil.toast("请选择" + typeLists.get(i).standard, mContext);
							return;
						}
					}
					if (CommonUtil.isEmpty(currentType)) {
						CommonUtil.toast("请选择配送方式", mContext);
						return;
					}
					String ssd_id = "";
					for (int i = 0; i < selectTypeMap.size(); i++) {
						ssd_id += selectTypeMap.get(i) + ",";
					}
					((ProductDetailsActivity) mContext).joinCartInfo(num + "", ssd_id, currentType);

				} else if (type.equals("1")) {
				}
				dismissDialog();

			}
		});

	}

	/**
	 * Handler(Callback) binds to the looper of the thread that builds the dialog, and view updates
	 * from the network reply go through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				tv_shop_num.setText(num + "");
				break;
			case 18:
				System.out.println(TGApplication.getInstance().getLatitude() + "="
						+ TGApplication.getInstance().getLongitude() + "=" + typeMap.get("goodsId") + "获取到的当前是否支持配送的数据是"
						+ isCheckInCity);
				try {
					JSONObject json = new JSONObject(isCheckInCity);
					if (json.optString("code").equals(Constants.successCode)) {
						// The plain prefix plus two spaces; its length is where the red span
						// starts, so only the appended supported/unsupported note is coloured. For
						// example, a 12-character str colours from index 12 to the end.
						String str = "当前位置：" + user.getAddressDescribe() + user.getLocationDescribe() + "  ";
						// Supported: the add-to-cart button is disabled and greyed while buy stays
						// active. Otherwise both buttons are disabled and greyed.
						if (json.optString("isIntraCity").equals("true")) {
							tvCurrentCity.setText("当前位置：" + user.getAddressDescribe() + user.getLocationDescribe() + "  支持同城配送");
							tvJoinCar.setEnabled(false);
							tvJoinCar.setFocusable(false);
							tvJoinCar.setBackgroundColor(mContext.getResources().getColor(R.color.text_hint));
							enter.setFocusable(true);
							enter.setEnabled(true);
							enter.setBackgroundColor(mContext.getResources().getColor(R.color.back_red));
							enter.setTextColor(mContext.getResources().getColor(R.color.white));
						} else {
							tvJoinCar.setEnabled(false);
							enter.setEnabled(false);
							tvJoinCar.setFocusable(false);
							enter.setFocusable(false);
							tvJoinCar.setBackgroundColor(mContext.getResources().getColor(R.color.text_hint));
							enter.setBackgroundColor(mContext.getResources().getColor(R.color.text_hint));
							enter.setTextColor(mContext.getResources().getColor(R.color.black));
							tvCurrentCity.setText("当前位置：" + user.getAddressDescribe() + user.getLocationDescribe() + "  不支持同城配送");
						}
						SpannableStringBuilder spanble = new SpannableStringBuilder(tvCurrentCity.getText().toString());
						spanble.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), str.length(),
								tvCurrentCity.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tvCurrentCity.setText(spanble);
					} else {
						CommonUtil.toast(json.optString("msg"), mContext);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			}
			// Returning false lets the Handler fall through to its own handleMessage, which does
			// nothing for a plain Handler.
			return false;
		}
	});

	public Window getWindow() {
		return dialog.getWindow();
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Posts the current latitude and longitude from TGApplication and the shop_id as form fields.
	 */
	private void checkIntraCity() {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("lat", TGApplication.getInstance().getLatitude() + "");
		builder.add("lng", TGApplication.getInstance().getLongitude() + "");
		builder.add("shop_id", typeMap.get("shop_id"));
		System.out.println("获取到的参数是" + typeMap.get("shop_id"));
		System.out.println("获取到的参数是" + TGApplication.getInstance().getLatitude());
		System.out.println("获取到的参数是" + TGApplication.getInstance().getLongitude());
		HttpUtil.getInstance().post("https://appapi.example/index.php?m=api&c=goodsDetail&a=checkIntraCity", builder,
				new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The callback runs on OkHttp's thread, so it only stores the body and signals
				// message 18 rather than touching views.
				if (!CommonUtil.isEmpty(response)) {
					isCheckInCity = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(18);
				}

			}

			@Override
			public void onFailure(Call call, IOException e) {
				// A failure is only logged; the buttons keep whatever state they had before the
				// tap.
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}

			}
		});
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

}
