/*
 * Drives the order-placing screen. A map shows sender, receiver and current-location markers, and
 * tapping address rows, goods, tip, remark and booking time writes into one shared PlaceOrderBean,
 * mPlaceOrder. initData loads the last order when logged in and starts a one-shot location fix.
 * Either the last-order reply or the first fix sets senderAddress and calls initViewItems, which
 * binds the rows and builds the dialogs. Edits to addresses, goods, tip or booking time call
 * calculateOrderFee, whose reply switches the submit button and the extra-info panel. submit posts
 * the order with photos and opens payment. A "place again" mode, entered through an order_id
 * argument or refresh, keeps the earlier receiver, remark and tip.
 */
package com.ixvario.ui.fragement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.MainActivity;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.base.BaseFragment;
import com.ixvario.bean.Address;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.OrderFeeEstimate;
import com.ixvario.bean.PlaceOrderBean;
import com.ixvario.bean.SendWayBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.mapapi.overlayutil.OverlayManager;
import com.ixvario.ui.activity.me.WebActivity;
import com.ixvario.ui.activity.order.OrderFeeEstimateDetailActivity;
import com.ixvario.ui.activity.order.OrderPayActivity;
import com.ixvario.ui.activity.order.PlaceOrderAddressDetailActivity;
import com.ixvario.ui.activity.order.PlaceOrderGoodsInfoActivity;
import com.ixvario.ui.login.LoginActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.FileUtils;
import com.ixvario.utils.ImageUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.TextArrawView;
import com.ixvario.widget.DateSelectDialog;
import com.ixvario.widget.OrderAddressItemView;
import com.ixvario.widget.RemarkDialog;
import com.ixvario.widget.SendWayDialog;
import com.ixvario.widget.TipFeeDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceOrderFragment extends BaseFragment {

	/**
	 * Request code for the goods-info screen. onActivityResult matches it to copy the goods fields
	 * back into the bean.
	 */
	public static final int SET_GOODS_INFO_REQUEST_CODE = 0X1E;

	/**
	 * Single source for every fee and order request. The last-order reply replaces it wholesale,
	 * and onAttach and refresh reset it. insure_value and tip_fee are divided by 100 for the yuan
	 * display, so they are held in hundredths.
	 */
	private PlaceOrderBean mPlaceOrder = new PlaceOrderBean();
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private DateSelectDialog dateTimePicKDialog;
	private RemarkDialog mRemarkDialog;
	private TipFeeDialog mTipFeeDialog;

	/**
	 * A null value means no sender has been chosen yet. calculateOrderFee returns early while this
	 * or receiverAddress is null, and the location listener fills it only while it is null.
	 */
	private Address senderAddress;
	private Address receiverAddress;
	@ViewInject(R.id.baidu_mapview)
	public TextureMapView baidu_mapview;
	private OverlayManager mOverLayManager;
	private BitmapDescriptor mbdReceiver;
	private BitmapDescriptor mbdSender;
	private BitmapDescriptor mbdMyLocation;
	private String mStrDefaultCity = "";
	/**
	 * Mirrors the agreement checkbox and starts as true. submit checks it only at click time.
	 */
	private boolean cb_agree_ischecked = true;
	/**
	 * Written by the fee-query callbacks. The map's ACTION_UP handler reads it to decide whether
	 * the info panel may reappear.
	 */
	private boolean isCacultateFeeSuccess = false;
	/**
	 * One reused instance that each location fix overwrites field by field. While senderAddress
	 * points at this same object, those writes change the sender too. The error callback of
	 * loadLastOrderInfo compares against it by reference.
	 */
	private Address locationAddress = new Address();
	private String mLocaleCity ="";

	@ViewInject(R.id.ll_order_other_info)
	private LinearLayout ll_order_other_info;
	@ViewInject(R.id.ll_distance_price)
	private LinearLayout ll_distance_price;
	@ViewInject(R.id.oaiv_sender)
	private OrderAddressItemView oaiv_sender;
	@ViewInject(R.id.oaiv_receiver)
	private OrderAddressItemView oaiv_receiver;
	@ViewInject(R.id.ll_take_date)
	private LinearLayout ll_take_date;
	@ViewInject(R.id.tv_take_date)
	private TextView tv_take_date;
	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;

	@ViewInject(R.id.ll_set_remark)
	private LinearLayout ll_set_remark;

	@ViewInject(R.id.tv_agree_msg)
	private TextView tv_agree_msg;
	@ViewInject(R.id.ll_set_tip_fee)
	private LinearLayout ll_set_tip_fee;
	@ViewInject(R.id.tv_tip_fee)
	private TextView tv_tip_fee;
	@ViewInject(R.id.tv_tip_fee_unit)
	private TextView tv_tip_fee_unit;
	@ViewInject(R.id.ll_set_goods_info)
	private LinearLayout ll_set_goods_info;
	@ViewInject(R.id.tv_goods_info)
	private TextView tv_goods_info;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.tv_order_fee)
	private TextView tv_order_fee;

	@ViewInject(R.id.tv_dispatch_time)
	private TextView tv_dispatch_time;
	@ViewInject(R.id.btn_my_location)
	private Button btn_my_location;

	@ViewInject(R.id.cb_agree)
	private CheckBox cb_agree;
	@ViewInject(R.id.ll_price_clickable)
	private LinearLayout ll_price_clickable;
	@ViewInject(R.id.tav_goods_insurance)
	private TextArrawView tav_goods_insurance;
	private ImageUtils mImageUtils;
	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;
	private ArrayList<SendWayBean> mSendWayList = new ArrayList<SendWayBean>();
	/**
	 * Local image paths chosen on the goods screen. They are passed to that screen and replaced by
	 * its reply, and submit compresses and uploads them.
	 */
	private ArrayList<String> mGoodsImages = new ArrayList<String>();
	private File[] fileImages;
	private SendWayDialog mSendWayDialog;

	/**
	 * Order id used in place-again mode. It is sent as order_id so the last-order request returns
	 * that order.
	 */
	private String mOrderIdFromOrderDetail = "";
	private boolean mPlaceOrderAgain = false;

	/**
	 * Resets the bean, the image list and the again flag on each attach, so a reattached fragment
	 * starts from an empty form. onCreate may then switch the flag back on from the arguments.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fresh bean drops any goods, tip or address values kept from an earlier attach.
		mPlaceOrder = new PlaceOrderBean();
		mGoodsImages = new ArrayList<String>();
		mPlaceOrderAgain = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();

		// Only the order_id argument matters here. A non-empty id turns on place-again mode, and
		// an empty or missing id turns it off.
		if (bundle != null) {
			LogUtils.e(" PalceOrderFragment onCreate getArguments");
			String oid = bundle.getString("order_id");
			if (!TextUtils.isEmpty(oid)) {
				mOrderIdFromOrderDetail = oid;
				mPlaceOrderAgain = true;
			} else {
				mOrderIdFromOrderDetail = "";
				mPlaceOrderAgain = false;
			}

		}

	}

	@Override
	public void initView(View fragmentView) {
		// Only the map is set up here. The address rows and dialogs wait for initViewItems, which
		// runs once a sender address exists.
		initBaiduMap();

	}

	/**
	 * Called from the last-order reply, from the first location fix and from resetData. It binds
	 * the rows, copies the sender into the bean, applies defaults and rebuilds the dialogs around
	 * the current bean values. senderAddress is dereferenced inside the try. If it is null, the
	 * rest of the block is skipped and only the trailing fee query and map setup run.
	 */
	private void initViewItems() {
		// 设置发货和收货地址的点击事件
		try {
			// Login state is read from MainActivity.mIsLogin, so this cast needs MainActivity as
			// the host. Logged-out users are sent to the login screen instead.
			oaiv_sender.setOnClickListenerFun(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 弹出界面让用户选择发宅配的地址
					if (((MainActivity) mActivity).mIsLogin) {
						// Passes the row's current address. REQ_ORDER_SEND serves as both the
						// address type and the request code, so onActivityResult can tell the
						// sender reply from the receiver reply.
						Intent it2 = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
						Bundle bd = new Bundle();
						bd.putParcelable("ORDER_ADDRESS", oaiv_sender.getAddress());
						LogUtils.e("oaiv_sender=" + oaiv_sender.getAddress().toString());
						bd.putInt("ADDRESS_TYPE", OrderAddressItemView.REQ_ORDER_SEND);
						it2.putExtras(bd);
						startActivityForResult(it2, OrderAddressItemView.REQ_ORDER_SEND);
					} else {
						startActivity(LoginActivity.class);
					}

				}
			});

			// Same flow as the sender row, but with REQ_ORDER_RECEIVER as the type and the request
			// code.
			oaiv_receiver.setOnClickListenerFun(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 弹出界面让用户选择收件地址
					if (((MainActivity) mActivity).mIsLogin) {
						Intent it = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
						Bundle bd = new Bundle();
						bd.putParcelable("ORDER_ADDRESS", oaiv_receiver.getAddress());
						bd.putInt("ADDRESS_TYPE", OrderAddressItemView.REQ_ORDER_RECEIVER);
						it.putExtras(bd);

						startActivityForResult(it, OrderAddressItemView.REQ_ORDER_RECEIVER);
					} else {
						startActivity(LoginActivity.class);
					}

				}
			});

			// 完善yuan点地址录入信息
			oaiv_sender.fillData(senderAddress);
			// The fee query, submit and the map markers read coordinates and region from
			// mPlaceOrder, not from senderAddress. The bean must therefore be synced here.
			// Receiver fields are not copied in this method; they come from the last-order reply
			// or onActivityResult.
			mPlaceOrder.sender_telephone = senderAddress.phone;
			mPlaceOrder.sender_realname = senderAddress.name;
			mPlaceOrder.sender_address = senderAddress.addr;
			mPlaceOrder.sender_region_id = senderAddress.region;
			mPlaceOrder.sender_lng = senderAddress.lng;
			mPlaceOrder.sender_lat = senderAddress.lat;
			// 完善mudi地址录入信息
			oaiv_receiver.fillData(receiverAddress);
			// 处理提交按钮状态
			setSubmitBtnStatus(false);

			// A weight of 0 counts as unset and becomes 1, so the goods text then reads, for
			// example, "name/1千克/100元".
			if (mPlaceOrder.item_weight == 0) {
				mPlaceOrder.item_weight = 1;
			}

			// With no item name, the saved default industry name and id are used. Without saved
			// values they fall back to an empty string and 0.
			if (TextUtils.isEmpty(mPlaceOrder.item_name)) {
				String strUser_default_industry = PreferencesUtils.getString(mContext,
						Constant.PrefrencesPt.USER_DEFAULT_INDUSTRY, "");
				LogUtils.e("strUser_default_industry" + strUser_default_industry);
				mPlaceOrder.item_name = strUser_default_industry;
				int intUser_Default_industry_id = PreferencesUtils.getInt(mContext,
						Constant.PrefrencesPt.USER_DEFAULT_INDUSTRY_ID, 0);
				mPlaceOrder.industry_id = intUser_Default_industry_id;
				LogUtils.e("intUser_Default_industry_id" + intUser_Default_industry_id);

			}

			if (!mPlaceOrderAgain) {
				// The default insured value applies only to a fresh order whose value is still 0.
				// The fallback of 10000 shows as 100元 in the goods text.
				int insureDefault = PreferencesUtils.getInt(mContext, "common_const_insure_default", 10000);
				if (mPlaceOrder.insure_value == 0) {
					mPlaceOrder.insure_value = insureDefault;
				}
			}
			/**
			 * 点击菜单创建日期选择对话框
			 */
			dateTimePicKDialog = new DateSelectDialog(mActivity, "选择预约时间");
			// The picker callback stores the chosen string in booking_time. It shows either that
			// string or a fixed label for one special value, then requeries the fee, since
			// booking_time is a fee parameter.
			dateTimePicKDialog.setSelectValue(new DateSelectDialog.SelectDateInterface() {

				@Override
				public void onClick(String date) {
					// booking_time keeps the raw string, including the special value, because it
					// is sent unchanged to the fee and create requests.
					mPlaceOrder.booking_time = date;
					if ("0000-00-00 00:00:00".equals(date))
						tv_take_date.setText("立即");
					else
						tv_take_date.setText(mPlaceOrder.booking_time);
					calculateOrderFee();
				}
			});
			/**
			 * 点击留言事件
			 */
			if (!mPlaceOrderAgain) {
				// A fresh order drops any remark carried over in the bean. Place-again mode keeps
				// the earlier remark, and the label below reflects it.
				mPlaceOrder.content = "";
			}
			if (!TextUtils.isEmpty(mPlaceOrder.content)) {
				tv_remark.setText("己捎话");
			} else {
				tv_remark.setText("");
			}

			// The dialog is rebuilt on each initViewItems call and seeded with the current
			// content, so it opens with the latest remark after the bean is replaced.
			mRemarkDialog = new RemarkDialog(mActivity, "捎话", true, mPlaceOrder.content);
			mRemarkDialog.setOnDialogListener(new OnDialogListener() {

				@Override
				public void dialog(Bundle arguments) {
					// An empty result clears the remark and its label. The remark is not a fee
					// parameter, so no requery follows.
					mPlaceOrder.content = arguments.getString("result");
					if (!TextUtils.isEmpty(mPlaceOrder.content)) {
						tv_remark.setText("己捎话");
					} else {
						tv_remark.setText("");
					}
				}

				@Override
				public void cancel(String result) {
				}
			});

			// 处理相关服务协议内容是否接受内容

			cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only records the state. The button stays enabled, and the check happens when
					// submit is clicked.
					cb_agree_ischecked = isChecked;
				}
			});

			// 初始化物品名称显示框
			if (!TextUtils.isEmpty(mPlaceOrder.item_name))
				tv_goods_info.setText(mPlaceOrder.item_name + "/" + mPlaceOrder.item_weight + "千克" + "/"
						+ mPlaceOrder.insure_value / 100 + "元");

			// A fresh order starts with no tip. Place-again mode keeps the tip from the earlier
			// order.
			if (!mPlaceOrderAgain) {
				// Resetting to 0 also makes the branch below hide the tip text and its unit.
				mPlaceOrder.tip_fee = 0;
			}
			if (mPlaceOrder.tip_fee == 0) {
				tv_tip_fee.setText("");
				tv_tip_fee.setVisibility(View.GONE);
				tv_tip_fee_unit.setVisibility(View.GONE);
			} else {
				// Integer division drops the hundredths. A tip_fee of 250 shows as 2.
				tv_tip_fee.setText(mPlaceOrder.tip_fee / 100 + "");
				tv_tip_fee.setVisibility(View.VISIBLE);
				tv_tip_fee_unit.setVisibility(View.VISIBLE);
			}
			// The dialog receives the tip in whole units, for example 5 for a tip_fee of 500.
			mTipFeeDialog = new TipFeeDialog(mActivity, mPlaceOrder.tip_fee / 100);
			mTipFeeDialog.setOnDialogListener(new OnDialogListener() {

				@Override
				public void dialog(Bundle arguments) {
					String stringTipFee = arguments.getString("result");
					if (stringTipFee != null) {
						// The dialog returns whole units, which are scaled back by 100. A result
						// of "5" stores 500, and "0" hides the tip views again.
						mPlaceOrder.tip_fee = (Integer.parseInt(stringTipFee) * 100);
						if (mPlaceOrder.tip_fee == 0) {
							tv_tip_fee.setText("");
							tv_tip_fee.setVisibility(View.GONE);
							tv_tip_fee_unit.setVisibility(View.GONE);
						} else {
							tv_tip_fee.setText(stringTipFee);
							tv_tip_fee.setVisibility(View.VISIBLE);
							tv_tip_fee_unit.setVisibility(View.VISIBLE);
						}
						// 重新计算付费金额
						calculateOrderFee();
					}
				}

				@Override
				public void cancel(String result) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// In place-again mode the bean already holds both addresses, so the fee is queried at once
		// rather than waiting for a user edit.
		if (mPlaceOrderAgain) {
			//如果是重下订单的情况，重新查询一次費用
			calculateOrderFee();
		}
		
		// Re-applies the map settings and touch listener and reloads the three marker bitmaps each
		// time the rows are rebuilt.
		initBaiduMap();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The last-order load runs only for logged-in users, while the location fix starts in
		// every case. The two replies can arrive in either order. That is why the location
		// listener fills the sender only while it is null, and a last-order reply with a sender
		// address overwrites it.
		LogUtils.e("init Data");
		// 单位是分
		tip_default = PreferencesUtils.getInt(mContext, "common_const_tip_default", 0);
		// Both tip settings are read in hundredths, with fallbacks of 0 and 30000.
		tip_max = PreferencesUtils.getInt(mContext, "common_const_tip_max", 30000);
		if (((MainActivity) mActivity).mIsLogin) {
			loadLastOrderInfo();
		}

		// 初始化百度地图定位服务
		initLocationService();
		
	}

	/**
	 * Used after a successful order. It clears only the receiver and rebuilds the rows, so the
	 * sender, goods and other bean fields stay for the next order. The receiver's phone, name and
	 * coordinates remain in the bean, but the null receiverAddress stops fee queries until a new
	 * receiver is chosen.
	 */
	private void resetData() {
		mPlaceOrder.receiver_address = "";
		receiverAddress = null;
		initViewItems();
	}

	@Override
	public View setContentView(LayoutInflater inflater) {

		// Injection binds every @ViewInject field and the @OnClick handler to this view. Those
		// fields are null before this method returns.
		View contentView = inflater.inflate(R.layout.fragment_place_order, null);

		ViewUtils.inject(this, contentView);
		return contentView;
	}

	/**
	 * The raw ids in the annotation register the views whose clicks reach this handler.
	 */
	@OnClick({ 2131296406, 2131297046, 2131297017, 2131297035, 2131297036, 2131297037, 2131297478, 2131296365 })
	public void onClick(View v) {
		// The date, tip and remark cases use dialogs created in initViewItems, so they depend on
		// that method having run. Ids without a case fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.btn_my_location:
			setPositionOnMap();
			break;
		case R.id.tv_agree_msg:
			Intent it = new Intent(mContext, WebActivity.class);
			it.putExtra("title", "捎货服务协议");
			// The agreement page URL is the host from Constant.getHostWx plus a fixed path.
			it.putExtra("url", Constant.getHostWx() + "html/shipping-protocal.html");
			startActivity(it);
			break;
		case R.id.ll_take_date:
			// An analytics event is logged before the picker opens.
			MobclickAgent.onEvent(mContext, "CREATE_ORDER_STEP1_01");
			// 订单预约日期
			if (!dateTimePicKDialog.isShowing()) {
				// The picker is preselected with the current booking_time each time it opens.
				dateTimePicKDialog.setSelect(mPlaceOrder.booking_time);
				dateTimePicKDialog.show();
			}

			break;
		case R.id.ll_set_tip_fee:
			if (!mTipFeeDialog.isShowing())
				mTipFeeDialog.show();
			break;
		case R.id.ll_set_remark:

			if (!mRemarkDialog.isShowing())
				mRemarkDialog.show();
			break;

		case R.id.ll_set_goods_info:

			// 设置物品信息

			setGoodsInfo();
			break;

		// The agreement flag is checked on click. An unchecked box shows a toast and nothing is
		// sent.
		case R.id.btn_submit:

			if (cb_agree_ischecked)
				submit();
			else
				ToastUtils.showTextToast(mContext, "您必须同意捎货服务协议才可以下单");
			break;

		default:
			break;

		}
	}

	/**
	 * Sends the whole bean and the image list. The reply returns under
	 * SET_GOODS_INFO_REQUEST_CODE, and only the goods fields are copied back from it.
	 */
	private void setGoodsInfo() {
		// 设置货物信息
		Intent it = new Intent(mActivity, PlaceOrderGoodsInfoActivity.class);
		// The bean travels as a Parcelable, so the goods screen edits its own unmarshalled
		// instance. Nothing changes here until onActivityResult copies the fields.
		Bundle bd = new Bundle();
		bd.putParcelable("PlaceOrder", mPlaceOrder);
		LogUtils.e("mPlaceOrder nextstep" + mPlaceOrder.toString());
		bd.putStringArrayList("IMAGES", mGoodsImages);
		it.putExtras(bd);
		startActivityForResult(it, SET_GOODS_INFO_REQUEST_CODE);

	}

	/**
	 * Posts an empty map for a fresh order, or order_id in place-again mode. The response replaces
	 * the whole bean only when it carries a non-empty sender_address.
	 */
	private void loadLastOrderInfo() {

		// 加载最近一次下单的信息，包括发货地址，送货地址，调出上次下单的物品和保价信息。并加载到界面上。

		Map<String, Object> params = new HashMap<String, Object>();
		//判断是否是再次从订单中下单
		if (mPlaceOrderAgain) {
			// The id set in onCreate or refresh selects which earlier order the server returns.
			params.put("order_id", mOrderIdFromOrderDetail);
		}
		
		try {
			// The empty PlaceOrderBean passed at the end is handed to RequestApi together with the
			// listener typed for PlaceOrderBean.
			RequestApi.postCommon(getActivity(), Constant.URL.GOODS_ORDER_LAST_ORDER_INFO, params,
					new SimpleResultListener<PlaceOrderBean>() {
						@Override
						public void onSuccess(PlaceOrderBean t) {
							if (t != null)

								try {
									if (!TextUtils.isEmpty(t.sender_address)) {
										// Replacing the field is enough for the dialogs and
										// listeners, because they read mPlaceOrder through the
										// fragment each time they run.
										mPlaceOrder = t;
										// 刷新发货人地址
										senderAddress = new Address();
										// senderAddress becomes a new Address built from the
										// reply, so it no longer points at locationAddress. Later
										// location fixes therefore leave it alone.
										senderAddress.lat = mPlaceOrder.sender_lat;
										senderAddress.lng = mPlaceOrder.sender_lng;
										senderAddress.addr = mPlaceOrder.sender_address;
										senderAddress.name = mPlaceOrder.sender_realname;
										senderAddress.region = mPlaceOrder.sender_region_id;
										senderAddress.phone = mPlaceOrder.sender_telephone;
										senderAddress.open_city_name = mPlaceOrder.sender_open_city_name;
										// 非重新下单则不填收件人信息
										if (!mPlaceOrderAgain) {
											// A fresh order keeps the earlier sender but clears
											// the receiver text. The map then skips the receiver
											// marker, and calculateOrderFee stops at the null
											// receiverAddress.
											mPlaceOrder.receiver_address = "";
											receiverAddress = null;
										}
										else
										{
											// Place-again mode rebuilds the receiver from the bean
											// so the row and the fee query can use it.
											// open_city_name is not set for the receiver.
											receiverAddress = new Address();
											receiverAddress.addr = mPlaceOrder.receiver_address;
											receiverAddress.phone = mPlaceOrder.receiver_telephone;
											receiverAddress.name = mPlaceOrder.receiver_realname;
											receiverAddress.region = mPlaceOrder.receiver_region_id;
											receiverAddress.lng = mPlaceOrder.receiver_lng;
											receiverAddress.lat = mPlaceOrder.receiver_lat;
										}

										// 刷新界面物品名称

										LogUtils.e("lastOrder_industry_id=" + t.industry_id);
										// Runs with the new bean, so the defaults and the
										// again-mode rules in initViewItems apply to the loaded
										// order.
										initViewItems();
									} else {
										// A reply without a sender address clears both addresses,
										// including one already set by a location fix.
										senderAddress = null;
										receiverAddress = null;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
						}

						@Override
						public void onSuccess(int code, String msg) {
							// Any other non-empty message is shown, but code 36 is never toasted.
							// Unless the sender already came from the location fix, it is cleared
							// so the next location fix can fill it in.
							if (code != 36 && !TextUtils.isEmpty(msg)) {

								// Only the toast is suppressed for that one code. The sender
								// handling below runs for every code.
								ToastUtils.showTextToast(mContext, msg);
							}
							// The comparison is by reference. Only the exact locationAddress
							// instance survives; an equal copy would still be cleared.
							if (senderAddress != locationAddress) {
								senderAddress = null;
							}

						}

						// Failures and exceptions are ignored, so the form keeps whatever the
						// location fix or the user has already set.
						@Override
						public void onFailure(String msg) {

						}

						@Override
						public void onException(String msg) {
						}
					}, new PlaceOrderBean());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initBaiduMap() {

		// The scale bar is shown and the built-in zoom controls are turned off.
		baidu_mapview.showScaleControl(true);
		baidu_mapview.showZoomControls(false);

		// 去掉缩放控件
		View child = baidu_mapview.getChildAt(1);
		// Hides the map view's second child, but only when it is an ImageView or a ZoomControls.
		// Any other child type at that index is left visible.
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		// mBaiduMap is the handle that the overlay manager and the marker code use later.
		mBaiduMap = baidu_mapview.getMap();
		mUiSettings = mBaiduMap.getUiSettings();

		// 设置地图俯视角度的启用或禁用
		mUiSettings.setOverlookingGesturesEnabled(false);
		// Overlooking, compass and rotate gestures are all disabled.
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);

		// 设置百度地图显示自己的位置
		mBaiduMap.setMyLocationEnabled(true);
		
		//当触摸百度地图时
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				// While a finger is down the info panel is hidden. On release it returns only
				// under the same conditions setSubmitBtnStatus uses to show it: both addresses set
				// and the last fee query succeeded.
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					ll_order_other_info.setVisibility(View.GONE);	
					break;
				case MotionEvent.ACTION_UP:
					// If the last fee query failed, the panel stays hidden after the touch, even
					// when both addresses are set.
					if (!TextUtils.isEmpty(mPlaceOrder.sender_address) && 
							!TextUtils.isEmpty(mPlaceOrder.receiver_address) && isCacultateFeeSuccess)
						ll_order_other_info.setVisibility(View.VISIBLE);							
					break;
				
				default:
					break;
				}
				
			}
		});

		// 添加各种位置的大头针

		initBaiduMapOverLay();

	}

	/**
	 * Redraws all markers. The previous overlay is removed first, then a new manager rebuilds its
	 * options from the current bean.
	 */
	private void setPositionOnMap() {
		// 取消上一次图层的添加
		if (mOverLayManager != null)
			mOverLayManager.removeFromMap();

		// getOverlayOptions reads mPlaceOrder and TGApplication at the time addToMap calls it, so
		// callers must update the bean before calling this method.
		mOverLayManager = new OverlayManager(mBaiduMap) {

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				List<OverlayOptions> options = new ArrayList<OverlayOptions>();
				if (options.size() > 0) {
					options.clear();
				}

				// Markers are keyed on the address text, not the coordinates. An empty address
				// hides its marker even if coordinates remain in the bean.
				if (!TextUtils.isEmpty(mPlaceOrder.sender_address)) {
					LatLng spoint = new LatLng(mPlaceOrder.sender_lat, mPlaceOrder.sender_lng);

					options.add(new MarkerOptions().position(spoint).icon(mbdSender).zIndex(10).draggable(false));

				}

				if (!TextUtils.isEmpty(mPlaceOrder.receiver_address)) {
					LatLng epoint = new LatLng(mPlaceOrder.receiver_lat, mPlaceOrder.receiver_lng);

					options.add(new MarkerOptions().position(epoint).icon(mbdReceiver).zIndex(10).draggable(false));

				}
				// 在地图上增加定位图标
				LatLng mpoint = new LatLng(TGApplication.getInstance().getLatitude(),
						TGApplication.getInstance().getLongitude());
				// The location marker is added in every case, from the coordinates the location
				// listener stored in TGApplication.
				options.add(new MarkerOptions().position(mpoint).icon(mbdMyLocation).zIndex(10).draggable(false));

				return options;
			}

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false reports marker and polyline clicks as not handled here.
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}

		};

		// 添加到地图上去、
		mOverLayManager.addToMap();
		// zoomToSpan fits the camera to the markers just added, so it must follow addToMap.
		mOverLayManager.zoomToSpan();
	}

	/**
	 * The three marker bitmaps are loaded here and recycled in onDestroy.
	 */
	private void initBaiduMapOverLay() {

		mbdReceiver = BitmapDescriptorFactory.fromResource(R.drawable.receiver_position_marker);
		mbdSender = BitmapDescriptorFactory.fromResource(R.drawable.sender_position_marker);
		mbdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.my_location_marker);

	}


	/**
	 * 处理其他页面返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles the three request codes in turn. Each matching branch syncs the bean before
		// calling calculateOrderFee and setPositionOnMap, because both read the bean.
		LogUtils.e("PlaceOrderFragment  OnActivityResult");

		// Only RESULT_OK replies are handled; a cancelled address screen leaves the sender
		// unchanged.
		if (requestCode == OrderAddressItemView.REQ_ORDER_SEND && resultCode == Activity.RESULT_OK) {
			
			if (data != null) {
				
				// The picked address comes back under the order_address extra. When data is null,
				// the previous senderAddress is copied again.
				senderAddress = data.getParcelableExtra("order_address");
				LogUtils.e(senderAddress.toString());
			}
			// 完善yuan点地址录入信息
			mPlaceOrder.sender_telephone = senderAddress.phone;
			// The bean must hold the new coordinates and region before the fee query below,
			// because that query reads them from mPlaceOrder.
			mPlaceOrder.sender_realname = senderAddress.name;
			mPlaceOrder.sender_address = senderAddress.addr;
			mPlaceOrder.sender_region_id = senderAddress.region;
			mPlaceOrder.sender_lng = senderAddress.lng;
			mPlaceOrder.sender_lat = senderAddress.lat;

				// fillData updates the row, then the fee and the markers are refreshed from the
				// synced bean.
				oaiv_sender.fillData(senderAddress);
				LogUtils.e(senderAddress.toString());
				calculateOrderFee();
				setPositionOnMap();
		}

		// Setting receiverAddress is what lets calculateOrderFee pass its null checks for the
		// first time on a fresh order.
		if (requestCode == OrderAddressItemView.REQ_ORDER_RECEIVER && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// As with the sender, a null data intent reuses the previous receiverAddress.
				receiverAddress = data.getParcelableExtra("order_address");

			}
			// 完善mudi地址录入信息
			mPlaceOrder.receiver_address = receiverAddress.addr;
			// Copies every receiver field the fee query and submit read.
			mPlaceOrder.receiver_telephone = receiverAddress.phone;
			mPlaceOrder.receiver_realname = receiverAddress.name;
			mPlaceOrder.receiver_region_id = receiverAddress.region;
			mPlaceOrder.receiver_lng = receiverAddress.lng;
			mPlaceOrder.receiver_lat = receiverAddress.lat;

				oaiv_receiver.fillData(receiverAddress);
				calculateOrderFee();
				setPositionOnMap();
		}

		// Only the goods fields are copied: name, weight, insure fee and value, industry and send
		// way. Addresses, tip, remark and booking time in the bean stay as they were.
		if (requestCode == SET_GOODS_INFO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

			if (data != null) {
				PlaceOrderBean poBean = data.getParcelableExtra("GOODSINFO");
				// The image list is replaced by the one returned from the goods screen.
				mGoodsImages = data.getStringArrayListExtra("IMAGES");
				mPlaceOrder.item_name = poBean.item_name;
				mPlaceOrder.item_weight = poBean.item_weight;
				mPlaceOrder.insure_fee = poBean.insure_fee;
				mPlaceOrder.insure_value = poBean.insure_value;
				mPlaceOrder.industry_id = poBean.industry_id;
				mPlaceOrder.sendway_id = poBean.sendway_id;
				// The goods summary uses the same format as initViewItems. The insured value is
				// shown in whole units, for example 15050 as 150元.
				tv_goods_info.setText(mPlaceOrder.item_name + "/" + mPlaceOrder.item_weight + "千克" + "/"
						+ mPlaceOrder.insure_value / 100 + "元");
				calculateOrderFee();
			}
		}

		// super runs after the local handling, so the base class sees the result once the bean and
		// views are updated.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 激活当条件达到下单要求的时候，提交按钮状态
	 * 
	 * @param isFeeCalculated
	 */
	public void setSubmitBtnStatus(boolean isFeeCalculated) {

		// 判断提交按钮状态是否可用
		if (isFeeCalculated) {
			// With a successful fee, the button is disabled only when item name, sender address
			// and receiver address are all empty; any one non-empty enables it. Called with false,
			// the method only hides the panel and leaves the button's enabled state as it was.
			if (TextUtils.isEmpty(mPlaceOrder.item_name) && TextUtils.isEmpty(mPlaceOrder.sender_address)
					&& TextUtils.isEmpty(mPlaceOrder.receiver_address)) {
				btn_submit.setEnabled(false);
			} else {
				btn_submit.setEnabled(true);
			}
			// The extra-info panel needs both addresses, which matches the rule the map touch
			// handler applies on release.
			if (!TextUtils.isEmpty(mPlaceOrder.sender_address) && !TextUtils.isEmpty(mPlaceOrder.receiver_address)) {
				ll_order_other_info.setVisibility(View.VISIBLE);
			} else
				ll_order_other_info.setVisibility(View.GONE);
		} else {
			// The false path is used after failed fee queries and on each initViewItems call, so a
			// rebuilt form starts with the panel hidden.
			ll_order_other_info.setVisibility(View.GONE);
		}
	}

	// 计算运费
	private void calculateOrderFee() {

		// Queries the price for the current bean. Both Address objects must be non-null; otherwise
		// it returns without a request or any UI change.
		Map<String, Object> params = new HashMap<String, Object>();
		// A missing address returns before any request is sent, so no state flag changes.
		if (senderAddress == null)
			return;
		if (receiverAddress == null)
			return;
		// Identical address text shows a warning, but the query is still sent afterwards.
		// receiverAddress.addr is dereferenced, so it must be non-null here.
		if (receiverAddress.addr.equals(senderAddress.addr)) {
			ToastUtils.showTextToast(mContext, "寄件地址和收件地址相同\n" + "请重新选地址");
		}

		// Every fee parameter comes from the bean, not from the Address objects, which is why
		// callers sync the bean first. Names and phones are not part of the fee request.
		params.put("sender_lng", mPlaceOrder.sender_lng);
		params.put("sender_lat", mPlaceOrder.sender_lat);
		params.put("sender_region_id", mPlaceOrder.sender_region_id);
		params.put("receiver_lng", mPlaceOrder.receiver_lng);
		params.put("receiver_lat", mPlaceOrder.receiver_lat);
		params.put("receiver_region_id", mPlaceOrder.receiver_region_id);
		params.put("item_name", mPlaceOrder.item_name);
		params.put("item_weight", mPlaceOrder.item_weight);
		params.put("insure_value", mPlaceOrder.insure_value);
		params.put("insure_fee", mPlaceOrder.insure_fee);
		params.put("sendway_id", mPlaceOrder.sendway_id);
		params.put("booking_time", mPlaceOrder.booking_time);
		params.put("tip_fee", mPlaceOrder.tip_fee);

		try {
			// The empty OrderFeeEstimate passed at the end is handed to RequestApi together with
			// the listener typed for OrderFeeEstimate.
			RequestApi.postCommon(mContext, Constant.URL.GOODS_ORDER_QUERYFREIGHT, params,
					new SimpleResultListener<OrderFeeEstimate>() {
						@Override
						public void onSuccess(OrderFeeEstimate orderFeeEstimate) {
							// A null estimate leaves the price text, the button and the success
							// flag as they were.
							if (orderFeeEstimate != null) {
								setOrderFeeDistanceText(orderFeeEstimate);
								setSubmitBtnStatus(true);
								isCacultateFeeSuccess = true;
							}

						}

						@Override
						public void onSuccess(int code, String msg) {
							// Business errors show the server message when present, then hide the
							// panel and mark the fee as not calculated.
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
							// 维持界面的不变性。
							setSubmitBtnStatus(false);
							// Clearing the flag also stops the map touch handler from bringing the
							// panel back.
							isCacultateFeeSuccess = false;

						}

						@Override
						public void onFailure(String msg) {
							// A failure hides the panel without a toast.
							setSubmitBtnStatus(false);
							isCacultateFeeSuccess = false;
						}

						@Override
						public void onException(String msg) {
							// The exception path hides the panel but leaves isCacultateFeeSuccess
							// unchanged.
							setSubmitBtnStatus(false);

						}
					}, new OrderFeeEstimate());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * amount goes through Utils.fen2yuan and estimate_minute through DateUtils.second2hourFormat.
	 * The click listener is replaced on each call, and it captures this estimate, so the detail
	 * screen shows the latest result.
	 */
	private void setOrderFeeDistanceText(final OrderFeeEstimate orderFeeEstimate) {
		// 计算运费的文字在此处生成

		ll_distance_price.setVisibility(View.VISIBLE);
		LogUtils.e(orderFeeEstimate.toString());
		// The price row becomes visible just above, on the first successful estimate, and is not
		// hidden again by failures.
		tv_order_fee.setText(Utils.fen2yuan(orderFeeEstimate.amount) + "元");
		tv_dispatch_time.setText("约" + DateUtils.second2hourFormat(orderFeeEstimate.estimate_minute));
		// The estimate is passed as an extra, so OrderFeeEstimate must be Serializable or
		// Parcelable for putExtra to accept it.
		ll_price_clickable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mContext, OrderFeeEstimateDetailActivity.class);
				it.putExtra("estimate_detail", orderFeeEstimate);
				startActivity(it);
			}
		});

	}

	/**
	 * Formats create_time to the minute in the device's default time zone, for example "2016-05-01
	 * 09:30".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Both values are read in hundredths in initData and are not used elsewhere in the code shown.
	 */
	private int tip_default;
	private int tip_max;

	/**
	 * Checks the sender phone, the receiver phone and the item name in that order; the first empty
	 * one shows a toast and stops the method. The loading dialog opens only after these checks,
	 * and every callback and the catch block close it.
	 */
	private void submit() {

		// Names and addresses are not validated here; the button and fee rules only require the
		// address text.
		if (TextUtils.isEmpty(mPlaceOrder.sender_telephone)) {
			ToastUtils.showTextToast(mContext, "请输入寄件人电话");
			return;
		}

		if (TextUtils.isEmpty(mPlaceOrder.receiver_telephone)) {
			ToastUtils.showTextToast(mContext, "请输入收件人电话");
			return;
		}

		if (TextUtils.isEmpty(mPlaceOrder.item_name)) {
			ToastUtils.showTextToast(mContext, "请填写物品信息");
			return;
		}

		// Opened before the image work below, so it stays visible while photos are compressed on
		// the click thread.
		ToastUtils.showLoadingDialog(mContext);
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("sender_lng", mPlaceOrder.sender_lng);
		params.put("sender_lat", mPlaceOrder.sender_lat);
		params.put("receiver_lng", mPlaceOrder.receiver_lng);
		params.put("receiver_lat", mPlaceOrder.receiver_lat);

		params.put("sender_realname", mPlaceOrder.sender_realname);
		params.put("sender_telephone", mPlaceOrder.sender_telephone);
		params.put("sender_region_id", mPlaceOrder.sender_region_id);
		params.put("sender_address", mPlaceOrder.sender_address);
		params.put("receiver_realname", mPlaceOrder.receiver_realname);
		params.put("receiver_telephone", mPlaceOrder.receiver_telephone);
		params.put("receiver_region_id", mPlaceOrder.receiver_region_id);
		params.put("receiver_address", mPlaceOrder.receiver_address);
		params.put("item_name", mPlaceOrder.item_name);
		params.put("item_weight", mPlaceOrder.item_weight);
		params.put("insure_value", mPlaceOrder.insure_value);
		params.put("insure_fee", mPlaceOrder.insure_fee);
		params.put("tip_fee", mPlaceOrder.tip_fee);
		params.put("sendway_id", mPlaceOrder.sendway_id);
		// channel is sent as the fixed value 2.
		params.put("channel", 2);
		params.put("industry_id", mPlaceOrder.industry_id);

		params.put("booking_time", mPlaceOrder.booking_time);

		params.put("shipping_type", mPlaceOrder.shipping_type);
		// A null or empty remark is sent as an empty string, so the content key is present in
		// every request.
		if (!TextUtils.isEmpty(mPlaceOrder.content)) {
			params.put("content", mPlaceOrder.content);
		} else {
			params.put("content", "");
		}

		// create_time is the device clock at submit, not the booking time.
		params.put("create_time", sdf.format(new Date()));

		// 处理上传的图片
		mImageUtils = new ImageUtils(mActivity);

		// With no images, no upload keys are added. With N images, the keys are upload_1 to
		// upload_N, each holding a File.
		if (mGoodsImages.size() > 0) {
			// compressImage returns one path per compressed image, and the arrays below are sized
			// from that result.
			String[] paths = mImageUtils.compressImage(mContext, mGoodsImages);
			fileImages = new File[paths.length];

			for (int i = 0; i < paths.length; i++) {
				LogUtils.e("---paths-->" + paths[i]);

				// Each compressed file is decoded back to a Bitmap and written out again with its
				// index, so files from one submit get distinct inputs.
				Bitmap mbitmap = ImageUtils.getDiskBitmap(paths[i]);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// The JPEG bytes written to baos are not used further; the upload uses the File
				// from convertBitmap2File.
				mbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

				File file = ImageUtils.convertBitmap2File(mContext, mbitmap, i);

				fileImages[i] = file;
				// File values rely on RequestApi sending this map as a multipart upload.
				params.put("upload_" + (i + 1), file);
				System.out.println("upload file -->" + paths[i]);
			}
			// The compressed temporaries are deleted only after every bitmap has been decoded from
			// them. The converted files stay, because the request still references them.
			for (int i = 0; i < paths.length; i++) {
				FileUtils.deleteFile(paths[i]);
			}
		}

		try {
			RequestApi.postCommon(mContext, Constant.URL.GOODS_ORDER_CREATE, params,
					new SimpleResultListener<GoodsInit>() {

						@Override
						public void onSuccess(GoodsInit goodsInit) {
							// The pay screen receives the amount, id, balance and count, with
							// order_kind 0. The form is then reset for the next order and the
							// markers are redrawn without the receiver. A null reply only closes
							// the loading dialog.
							ToastUtils.cancelLoadingDialog();
							if (goodsInit != null) {
								Intent it = new Intent(mContext, OrderPayActivity.class);
								it.putExtra("amount", goodsInit.amount);
								it.putExtra("order_id", goodsInit.id);
								it.putExtra("balance", goodsInit.balance);
								it.putExtra("count", goodsInit.count);
								// 订单种类——支付下单页面
								it.putExtra("order_kind", 0);
								startActivity(it);
								// resetData reads the bean still held here, so the sender and
								// goods carry over into the next order.
								resetData();
								setPositionOnMap();

							}

						}

						@Override
						public void onSuccess(int code, String msg) {
							// Business errors keep the form unchanged so the user can correct it
							// and resubmit.
							ToastUtils.cancelLoadingDialog();
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}

						}

						@Override
						public void onFailure(String msg) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(mContext, msg);

						}

						@Override
						public void onException(String msg) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(mContext, msg);
						}
					}, new GoodsInit());
		} catch (Exception e) {
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}

	}

	/**
	 * Releases the marker bitmaps, then destroys the map view before the base class tears down the
	 * fragment.
	 */
	@Override
	public void onDestroy() {

		// 回收位图对象
		if (mbdReceiver != null) {
			// Each bitmap is recycled only if it was loaded, since initBaiduMapOverLay may not
			// have run.
			mbdReceiver.recycle();
		}
		if (mbdSender != null) {
			mbdSender.recycle();
		}
		if (mbdMyLocation != null) {
			mbdMyLocation.recycle();
		}

		// 删除百度地图
		baidu_mapview.setVisibility(View.GONE);
		// The map is hidden before destruction, the same order onPause uses.
		baidu_mapview.onDestroy();

		LogUtils.e("Fragment onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Hides the map and forwards the pause. onResume reverses both steps.
		baidu_mapview.setVisibility(View.GONE);
		baidu_mapview.onPause();
		LogUtils.e("onPause");
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.e(" Fragement onStop");
	}

	/**
	 * 初始化百度地址定位服务的sdk对象
	 */
	private void initLocationService() {
		// The client and its listener are created and registered once. Later calls only restart
		// the existing client.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		} else {
			mLocationClient.start();
		}

	}

	/**
	 * Built once and cached in mLocationClientOption. Later calls return the same object without
	 * reapplying the settings.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();

			mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备

			mLocationClientOption.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
			mLocationClientOption.setScanSpan(0);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
			mLocationClientOption.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
			mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
			mLocationClientOption.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
			mLocationClientOption.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
			mLocationClientOption.setIgnoreKillProcess(true);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
			mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe
																	// 里得到，结果类似于“在北京天安门附近”
			mLocationClientOption.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
			mLocationClientOption.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
			mLocationClientOption.setOpenGps(true);// 可选，默认false,设置是否开启Gps定位
			mLocationClientOption.setProdName("shaohuo");
		}
		return mLocationClientOption;
	}

	/**
	 * Runs for each fix the client delivers. A good fix rebuilds locationAddress, publishes the
	 * coordinates and fills the sender only while it is unset. The client then stops, so each
	 * start uses only its first good fix.
	 */
	private BDLocationListener mListener2 = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation loc) {
			// A null location is ignored, and the client keeps running.
			if (loc != null) {

				// A failed fix is dropped without stopping the client and without touching
				// the sender or the map.
				if (!Utils.isLocated(loc)) {
					return;
				}

				// mLocaleCity is stored here and not read elsewhere in the code shown.
				mLocaleCity = loc.getCity();
				
				// A street of "X路" with a number of "12号" gives "X路12号"; with no number, only the
				// street is used.
				if (!TextUtils.isEmpty(loc.getStreetNumber()))
					locationAddress.addr = loc.getStreet() + loc.getStreetNumber();
				else
					locationAddress.addr = loc.getStreet();
				// area joins city and district without a separator.
				locationAddress.area = loc.getCity() + loc.getDistrict();
				// A logged-in user's saved account becomes the sender phone, which the submit
				// check requires. When logged out the phone is empty.
				if (((MainActivity) mActivity).mIsLogin) {
					String phone = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ACCOUNT,"");
					locationAddress.phone = phone;
				} else
					locationAddress.phone = "";

				// region "0" and the empty name and id mark this as a device location rather than
				// a saved address.
				locationAddress.lat = loc.getLatitude();
				locationAddress.lng = loc.getLongitude();
				locationAddress.name = "";
				locationAddress.region = "0";
				locationAddress.id = "";
				locationAddress.open_city_name = loc.getCity();

				// Stored in the application object so setPositionOnMap can draw the location
				// marker.
				TGApplication.getInstance().setLatitude(loc.getLatitude());
				TGApplication.getInstance().setLongitude(loc.getLongitude());

				// 当且仅当发货地址没有填写的情况下，自动填写一次地址。
				if (senderAddress == null) {
					// Assigns the shared instance itself, which is exactly what the reference
					// check in loadLastOrderInfo's error callback looks for.
					senderAddress = locationAddress;
					initViewItems();
				}
				// Redraws the markers with the new location, whether or not the sender changed.
				setPositionOnMap();
				// Stopping here makes each start deliver one used fix; initLocationService must be
				// called again for a fresh one.
				mLocationClient.stop();
			}

		}

	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onResume() {
		// The map is shown again before the resume is forwarded, reversing onPause.
		baidu_mapview.setVisibility(View.VISIBLE);
		baidu_mapview.onResume();
		super.onResume();
	}

	/**
	 * 按指定订单重新加载下单信息
	 * @param refreshFlag
	 */
	public void refresh(String refreshFlag) {
		// Switches to place-again mode for the given id, whatever mode was set in onCreate.
		mOrderIdFromOrderDetail = refreshFlag;//记录已经下过单的ID信息
		mPlaceOrderAgain = true;//从订单中下单，获取第一次下单的信息
		// The fresh bean and image list drop the current goods, tip and photos before the reply
		// arrives. If the reply has an empty sender_address, both addresses are cleared and the
		// rows are not rebuilt.
		mPlaceOrder = new PlaceOrderBean();
		mGoodsImages = new ArrayList<String>();
		// No login check is made here, unlike initData.
		loadLastOrderInfo();
		 
		
	}

}
