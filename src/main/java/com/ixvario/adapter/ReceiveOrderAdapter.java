/*
 * Renders a list of open delivery and errand orders that a courier can accept, and sends the
 * accept request when the courier confirms. The list widget asks getItemViewType for each row's
 * layout, and getView inflates or reuses that layout, binds the order's fields through an
 * annotation-injected holder and attaches click listeners. A row's map link fills the shared
 * mLatLngList with the courier's position followed by the order's points and opens the map screen.
 * A row's order-info area opens a detail screen for result. The accept button calls
 * showListDialog, which builds a kind-specific reminder; confirming it calls receiveOrder, which
 * posts to the server and, on a parsed Order, opens the matching detail screen and calls the
 * registered RefreshHandler.
 */
package com.ixvario.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.LatLngBean;
import com.ixvario.bean.Order;
import com.ixvario.bean.OrderDetail;
import com.ixvario.bean.ReceiveOrder;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.me.MyCombinedOrderDetailActivity;
import com.ixvario.ui.activity.me.MyLookupMapActivity;
import com.ixvario.ui.activity.me.MyOrderDetailActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DateUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.widget.OrderInfoDialog;
import com.ixvario.widget.PlayVoiceView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys row layouts by the numeric order kind and is bound to one Activity context, which every
 * navigation, the voice player and the reused confirmation dialog rely on.
 */
public class ReceiveOrderAdapter extends Common2Adapter<ReceiveOrder> {
	/**
	 * Cast to Activity for startActivityForResult and for PlayVoiceView, so the adapter must be
	 * built with an Activity context or those calls throw ClassCastException.
	 */
	private Context mContext;
	/**
	 * The six view types are the contiguous values 0 to 5 because the list widget indexes its
	 * recycle pools by type, and getViewTypeCount returns 6 to cover exactly this range.
	 */
	private static final int VIEW_TYPE_NORMAL = 0;//常规订单
	private static final int VIEW_TYPE_BUY = 1;//代买
	private static final int VIEW_TYPE_PAIDUI = 2;//排队
	private static final int VIEW_TYPE_EXPRESS = 3;//快递
	private static final int VIEW_TYPE_DRIVER = 4;//代驾
	private static final int VIEW_TYPE_JIAZHENG = 5;//家政
	/**
	 * Same list reference handed to the superclass; getView reads rows from it by position, so it
	 * must stay in step with what the superclass uses for getItem and the row count.
	 */
	private List<ReceiveOrder> receiveOrders;

	/**
	 * Request code shared by every detail screen this adapter starts for result, letting the host
	 * Activity recognise those returns in onActivityResult.
	 */
	public static final int REQUEST_CODE_OPERATE=20;
	/**
	 * Set through setRefreshHandler and called after a successful accept; it stays null until set.
	 */
	private RefreshHandler mRefreshHandler;



	/**
	 * Callback through which the host reloads its order list once an order has been accepted, so
	 * the taken order leaves the list.
	 */
	public interface RefreshHandler {
		public void refresh();
	}
	
	/**
	 * Keeps the data list and context locally in addition to passing them to the superclass, which
	 * supplies mInflater and getItem.
	 */
	public ReceiveOrderAdapter(Context context, List<ReceiveOrder> datas, int rowLayoutId) {
		super(context, datas, rowLayoutId);
		receiveOrders = datas;
		this.mContext = context;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (0 to 5); a smaller
		// value would let the widget hand a view of one layout to a row of another, and the holder
		// cast in getView would fail.
		return 6;
	}
	
	/**
	 * Maps order kind to layout: 7 and 9 give the buy layout, 10 the queue layout, 11 express, 12
	 * driver, 13 home service, and every other kind, including kind 1 multi-part orders, the
	 * normal layout. Each matched kind returns at once, so the chained ifs act as an else-if
	 * ladder; for example kind 12 skips 7, 9, 10 and 11 and returns VIEW_TYPE_DRIVER.
	 */
	@Override
	public int getItemViewType(int position) {
		ReceiveOrder receiveOrder = getItem(position);
		if(receiveOrder.kind == 7 || receiveOrder.kind == 9) {//代买
			return VIEW_TYPE_BUY;
		} if(receiveOrder.kind == 10) {
			return VIEW_TYPE_PAIDUI;
		} if(receiveOrder.kind == 11) {//快递速送
			return VIEW_TYPE_EXPRESS;
		} if(receiveOrder.kind == 12) {//代驾
			return VIEW_TYPE_DRIVER;
		} if(receiveOrder.kind == 13) {//帮办-生活服务
			return VIEW_TYPE_JIAZHENG;
		} else {
			return VIEW_TYPE_NORMAL;
		}
	}
	
	/**
	 * Must be called before any accept can succeed, because the success path calls refresh() on
	 * this handler without a null check.
	 */
	public void setRefreshHandler(RefreshHandler handler){
		this.mRefreshHandler=handler;
	}
	ViewHolder holder;
	/**
	 * Works in two phases: it first obtains the holder that matches the row's type, either by
	 * inflating and injecting a new view or by reading the tag of a recycled one, and then binds
	 * the order in the switch on that type. Only the holder variable for the current type is
	 * non-null, so each case touches just its own holder.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The type is worked out before the holder is read because the recycled view's tag is cast
		// to the holder class of that type; the view-type contract guarantees a recycled view came
		// from a row of the same type.
		final int type = getItemViewType(position);
		final ReceiveOrder receiveOrder = receiveOrders.get(position);
		NormalReceiveOrderViewHolder normalHolder = null;
		BuyReceiveOrderViewHolder buyHolder = null;
		PaiDuiReceiveOrderViewHolder paiduiHolder = null;
		ExpressReceiveOrderViewHolder expressHolder = null;
		DriverReceiveOrderViewHolder driverHolder = null;
		HomeServiceReceiveOrderViewHolder homeServiceHolder = null;
		if (convertView == null) {
			if (type == VIEW_TYPE_BUY) {
					// Inflated with a null parent, so the row root's layout parameters from the
					// XML are not applied against the list; ViewUtils.inject then fills the
					// holder's @ViewInject fields from this view, and setTag keeps the holder for
					// reuse.
					convertView = mInflater.inflate(R.layout.view_receive_buyorder, null);
				buyHolder = new BuyReceiveOrderViewHolder();
				ViewUtils.inject(buyHolder, convertView);
				convertView.setTag(buyHolder);
			} else if(type == VIEW_TYPE_PAIDUI) {	
				convertView = mInflater.inflate(R.layout.view_receive_paidui_order, null);
				paiduiHolder = new PaiDuiReceiveOrderViewHolder();
				ViewUtils.inject(paiduiHolder, convertView);
				convertView.setTag(paiduiHolder);
			} else if(type == VIEW_TYPE_EXPRESS) {	
				convertView = mInflater.inflate(R.layout.view_receive_express_order, null);
				expressHolder = new ExpressReceiveOrderViewHolder();
				ViewUtils.inject(expressHolder, convertView);
				convertView.setTag(expressHolder);
			} else if(type == VIEW_TYPE_DRIVER) {	
				convertView = mInflater.inflate(R.layout.view_receive_driver_order, null);
				driverHolder = new DriverReceiveOrderViewHolder();
				ViewUtils.inject(driverHolder, convertView);
				convertView.setTag(driverHolder);
			} else if(type == VIEW_TYPE_JIAZHENG) {
				convertView = mInflater.inflate(R.layout.view_receive_home_service_order, null);
				homeServiceHolder = new HomeServiceReceiveOrderViewHolder();
				ViewUtils.inject(homeServiceHolder,convertView);
				convertView.setTag(homeServiceHolder);
			} else {
				convertView = mInflater.inflate(R.layout.view_receive_order, null);
				normalHolder = new NormalReceiveOrderViewHolder();
				ViewUtils.inject(normalHolder, convertView);
				convertView.setTag(normalHolder);
			}
		} else {
			// Recycled path: no inflation or injection, only the tag cast, which is why every
			// inflated view must have had its holder set as its tag.
			if (type == VIEW_TYPE_BUY) {
				buyHolder = (BuyReceiveOrderViewHolder) convertView.getTag();
			} else if (type == VIEW_TYPE_PAIDUI){
				paiduiHolder = (PaiDuiReceiveOrderViewHolder) convertView.getTag();
			} else if (type == VIEW_TYPE_EXPRESS){
				expressHolder = (ExpressReceiveOrderViewHolder) convertView.getTag();
			} else if (type == VIEW_TYPE_DRIVER){
				driverHolder = (DriverReceiveOrderViewHolder) convertView.getTag();
			} else if(type == VIEW_TYPE_JIAZHENG) {
				homeServiceHolder = (HomeServiceReceiveOrderViewHolder) convertView.getTag();
			} else {
				normalHolder = (NormalReceiveOrderViewHolder) convertView.getTag();
			}
		}
		switch (type) {
		case VIEW_TYPE_NORMAL://已速送订单和多人订单
			// Listeners are reattached on every bind, so on a recycled row the click always refers
			// to the order now shown rather than the one bound earlier.
			normalHolder.ll_lookmap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext,"RECV_ORDER_01");
					// mLatLngList is one list shared by all rows and map links, so it is emptied
					// first; otherwise points from an earlier click would stay in front of this
					// order's points.
					mLatLngList.clear();
					double lat = TGApplication.getInstance()
							.getLatitude();
					double lon = TGApplication.getInstance()
							.getLongitude();
					// Point order matters to the map screen: the courier's current position is
					// always first, then the sender, then one or more receivers.
					mLatLngList.add(new LatLngBean(lat, lon));
					double latFrom = receiveOrder.sender_lat;
					double lonFrom = receiveOrder.sender_lng;
					mLatLngList.add(new LatLngBean(latFrom, lonFrom));
					// A kind 1 order has child orders, and each child's receiver point is
					// appended; with three children the list holds five points: courier, sender
					// and three receivers.
					if(receiveOrder.getKind() == 1) {
						List<OrderDetail> details = receiveOrder.getChild();
						for (OrderDetail orderDetail : details) {
							double latTo = orderDetail.receiver_lat;
							double lonTo = orderDetail.receiver_lng;
							mLatLngList.add(new LatLngBean(latTo, lonTo));
						}
					} else {
						double latTo = receiveOrder.receiver_lat;
						double lonTo = receiveOrder.receiver_lng;
						mLatLngList.add(new LatLngBean(latTo, lonTo));
					}
			        Intent intent = new Intent(mContext, MyLookupMapActivity.class);
			        Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("orderLatLng", mLatLngList);
					// The orderkind extra tells the map screen which order layout produced the
					// points; 0 is used here for all normal-type kinds.
					bundle.putInt("orderkind", 0);
			        intent.putExtras(bundle);
			        mContext.startActivity(intent);
				}
			});

			String receiver_address = receiveOrder.getReceiver_address();
			// Pipe characters are stripped before display, and the region area goes on its own
			// line above the street address. When the address is null or empty the TextView is not
			// set, so it keeps whatever it already shows.
			if(receiver_address != null && receiver_address.length() > 0) {
				receiver_address = receiveOrder.receiver_address.replaceAll("\\|", "");
				normalHolder.tv_receiver_address.setText(receiveOrder.receiver_region_area+"\n"+receiver_address);
			}
			String sender_address = receiveOrder.getSender_address();
			if(sender_address != null && sender_address.length() > 0) {
				sender_address = receiveOrder.sender_address.replaceAll("\\|", "");
				normalHolder.tv_sender_address.setText(receiveOrder.sender_region_area + "\n"+ sender_address);
			}
			// A bookstat of 0 means a real-time order, so the estimated duration is shown and the
			// booking icon is hidden. Any other value shows the booking time and the icon.
			if(receiveOrder.bookstat == 0) {//实时
				normalHolder.iv_yuyue.setVisibility(View.GONE);
				normalHolder.tv_time_desc.setText("预估配送时间");
				normalHolder.tv_time.setText(DateUtils.second2hourFormat(receiveOrder.getEstimate_time_seconds()));
			} else {
				normalHolder.tv_time.setText(DateUtils.converTimeToReadable(receiveOrder.getBooking_time()));
				normalHolder.tv_time_desc.setText("预约时间");
				normalHolder.iv_yuyue.setVisibility(View.VISIBLE);
			}
			normalHolder.tv_distance_wo_qu
					.setText(Utils.distanceFormat(String.valueOf(receiveOrder.my_distance)) +
							"km");
			normalHolder.tv_distance_qu_pai
					.setText(Utils.distanceFormat(String.valueOf(receiveOrder.distance)) +
							"km");

			normalHolder.btn_receive_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showListDialog(receiveOrder);
				}
			});
			// shipping_amount includes the tip, so the base fee is the difference: with 1500 and a
			// tip of 300, 1200 is shown as the delivery fee and 300 in the separate tip row.
			int shippingAmount = receiveOrder.getShipping_amount();
			int tip_fee = receiveOrder.getTip_fee();
			int normal_fee = shippingAmount - tip_fee;
			normalHolder.tv_shipfee.setText(Utils.fen2yuan(normal_fee));
			// The tip row is hidden and its text cleared when the tip is zero or negative, so a
			// recycled row never shows a previous order's tip.
			if(tip_fee > 0) {
				normalHolder.ll_tip_fee.setVisibility(View.VISIBLE);
				normalHolder.tv_tip_fee.setText(Utils.fen2yuanpre(tip_fee));
			} else {
				normalHolder.tv_tip_fee.setText("");
				normalHolder.ll_tip_fee.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(receiveOrder.content)) {
				normalHolder.ll_remark.setVisibility(View.VISIBLE);
				normalHolder.tv_remark.setText(receiveOrder.content);
			} else {
				normalHolder.ll_remark.setVisibility(View.GONE);
			}

			// For kind 1 the child count appears both in the hint and on the button; for example
			// child_nums 3 gives the button text "接3单". Other kinds reset both, which recycled
			// rows need.
			if(receiveOrder.getKind() == 1) {
				normalHolder.tv_more_remark.setVisibility(View.VISIBLE);//多人显示
				normalHolder.tv_more_remark.setText("本单共含"+receiveOrder.child_nums+"单");
				normalHolder.btn_receive_order.setText("接"+receiveOrder.child_nums+"单");
			}else {//已速送
				normalHolder.btn_receive_order.setText("接单");
				normalHolder.tv_more_remark.setVisibility(View.GONE);

			}
			normalHolder.tv_sendway_remark.setVisibility(View.VISIBLE);
			// When sendway equals "不限" it is shown after the words "配送工具"; any other value is
			// shown after "需要" as a required vehicle.
			if("不限".equals(receiveOrder.sendway)) {
				normalHolder.tv_sendway_remark.setText("配送工具"+receiveOrder.sendway);
			} else {
				normalHolder.tv_sendway_remark.setText("需要"+receiveOrder.sendway);
			}
			normalHolder.ll_order_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Multi-part orders open the combined detail screen and all others the
					// single-order detail screen; both pass only the order id.
					if(receiveOrder.getKind() == 1) {//多人
						Intent intent = new Intent(mContext,MyCombinedOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					} else {
						Intent intent = new Intent(mContext,MyOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					}
				}
			});
			break;
		case VIEW_TYPE_BUY://代买
			// The buy layout repeats the normal time and fee logic but has no map link and no
			// distance fields.
			if(receiveOrder.bookstat == 0) {//实时
				buyHolder.iv_yuyue.setVisibility(View.GONE);
				buyHolder.tv_time_desc.setText("预估配送时间");
				buyHolder.tv_time.setText(DateUtils.second2hourFormat(receiveOrder.getEstimate_time_seconds()));
			} else {
				buyHolder.tv_time.setText(DateUtils.converTimeToReadable(receiveOrder.getBooking_time()));
				buyHolder.tv_time_desc.setText("预约时间");
				buyHolder.iv_yuyue.setVisibility(View.VISIBLE);
			}
			int shippingAmount1 = receiveOrder.getShipping_amount();
			int tip_fee1 = receiveOrder.getTip_fee();
			int normal_fee1 = shippingAmount1 - tip_fee1;
			buyHolder.tv_shipfee.setText(Utils.fen2yuan(normal_fee1));
			if(tip_fee1 > 0) {
				buyHolder.ll_tip_fee.setVisibility(View.VISIBLE);
				buyHolder.tv_tip_fee.setText(Utils.fen2yuanpre(tip_fee1));
			} else {
				buyHolder.tv_tip_fee.setText("");
				buyHolder.ll_tip_fee.setVisibility(View.GONE);
			}
			String receiver_address1 = receiveOrder.getReceiver_address();
			if(receiver_address1 != null && receiver_address1.length()>0) {
				receiver_address1 = receiveOrder.receiver_address.replaceAll("\\|", "");
				buyHolder.tv_receiver_address.setText(receiveOrder.receiver_region_area+"\n"+receiver_address1);
			}
			String sender_address1 = receiveOrder.getSender_address();
			if(sender_address1 != null && sender_address1.length()>0) {
				sender_address1 = receiveOrder.sender_address.replaceAll("\\|", "");
				// The sender region is optional for this layout; without it only the street
				// address is shown, with no leading empty line.
				if(!TextUtils.isEmpty(receiveOrder.sender_region_area)) {
					buyHolder.tv_sender_address.setText(receiveOrder.sender_region_area+"\n"+sender_address1);
				} else {
					buyHolder.tv_sender_address.setText(sender_address1);
				}
			}
			// For buy rows a non-empty voice path alone chooses the voice player over the item
			// text. The express, driver and home service layouts also require voice_duration above
			// zero.
			if(!TextUtils.isEmpty(receiveOrder.voice)) {
				buyHolder.tv_goods_item.setVisibility(View.GONE);
				buyHolder.play_voice_view.setVisibility(View.VISIBLE);
				buyHolder.play_voice_view.setVoicePathAndLength(receiveOrder.voice, receiveOrder.voice_duration, (Activity) mContext);
			} else {
				buyHolder.tv_goods_item.setText(receiveOrder.item_name);
				buyHolder.tv_goods_item.setVisibility(View.VISIBLE);
				buyHolder.play_voice_view.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(receiveOrder.content)) {
				buyHolder.ll_remark.setVisibility(View.VISIBLE);
				buyHolder.tv_remark.setText(receiveOrder.content);
			} else {
				buyHolder.ll_remark.setVisibility(View.GONE);
			}
			
			// Buy orders always open the single-order detail screen, whatever their kind.
			buyHolder.ll_order_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,MyOrderDetailActivity.class);
					intent.putExtra("id", receiveOrder.getOrder_id());
					((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
				}
			});
			buyHolder.btn_receive_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showListDialog(receiveOrder);
				}
			});
			break;
		case VIEW_TYPE_PAIDUI://排队
			//判断日期
			String queue_start_time = receiveOrder.queue_start_time;
			String queue_end_time = receiveOrder.queue_end_time;
			// Relies on the "yyyy-MM-dd HH:mm:ss" layout: characters 0 to 10 give the date and 11
			// to 16 the hour and minute, so the cell shows the date above "start-end". Either
			// string shorter than 16 characters makes substring throw
			// StringIndexOutOfBoundsException, and a null value throws NullPointerException.
			paiduiHolder.tv_paidui_time.setText(queue_start_time.substring(0, 10)+"\n"+queue_start_time.substring(11,16)+"-"+queue_end_time.substring(11, 16));
			// Queue rows show the whole shipping_amount with no tip split.
			paiduiHolder.tv_shipfee.setText(Utils.fen2yuan(receiveOrder.shipping_amount));
			paiduiHolder.tv_distance_wo_paidui.setText(Utils.distanceFormat(String.valueOf(receiveOrder.my_distance))
					+ "km");
			paiduiHolder.ll_lookmap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLatLngList.clear();
					double lat = TGApplication.getInstance()
							.getLatitude();
					double lon = TGApplication.getInstance()
							.getLongitude();
					mLatLngList.add(new LatLngBean(lat, lon));
					double latFrom = receiveOrder.sender_lat;
					double lonFrom = receiveOrder.sender_lng;
					mLatLngList.add(new LatLngBean(latFrom, lonFrom));
					
					double latTo = receiveOrder.receiver_lat;
					double lonTo = receiveOrder.receiver_lng;
					mLatLngList.add(new LatLngBean(latTo, lonTo));
			 
			        Intent intent = new Intent(mContext, MyLookupMapActivity.class);
			        Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("orderLatLng", mLatLngList);
					// Uses the same courier, sender and receiver point order as the normal layout,
					// but tags the map screen with orderkind 10.
					bundle.putInt("orderkind", 10);
			        intent.putExtras(bundle);
			        mContext.startActivity(intent);
				}
			});

			String serviceType = receiveOrder.item_name;
			paiduiHolder.tv_service_type.setText(serviceType);
			// The receiver address is shown as stored, without removing pipes, and is set even
			// when empty.
			paiduiHolder.tv_paidui_address.setText(receiveOrder.receiver_address);
			paiduiHolder.tv_remark.setText(receiveOrder.content);
			paiduiHolder.btn_receive_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showListDialog(receiveOrder);
				}
			});

			paiduiHolder.ll_order_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Queue, express, driver and home service details all open the same screen,
					// told apart by the order_kind extra.
					Intent intent = new Intent(mContext,MyBangBanOrderDetailActivity.class);
					intent.putExtra("id", receiveOrder.getOrder_id());
					intent.putExtra("order_kind", 10);
					((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
				}
			});
			break;
		case VIEW_TYPE_EXPRESS://快递
			if(!TextUtils.isEmpty(receiveOrder.voice) && receiveOrder.voice_duration > 0) {
				expressHolder.play_voice_view.setVisibility(View.VISIBLE);
				expressHolder.tv_order_item_name.setVisibility(View.GONE);
				expressHolder.play_voice_view.setVoicePathAndLength(receiveOrder.voice, receiveOrder.voice_duration, (Activity) mContext);
			} else {
				expressHolder.play_voice_view.setVisibility(View.GONE);
				expressHolder.tv_order_item_name.setVisibility(View.VISIBLE);
				expressHolder.tv_order_item_name.setText(receiveOrder.item_name);
			}
			expressHolder.tv_distance_wo_ji.setText(Utils.distanceFormat(String.valueOf(receiveOrder.my_distance))
					+ "km");
			// The express layout shows the sender address without a region line, after removing
			// pipes.
			String sender_address2 = receiveOrder.getSender_address();
			if(sender_address2 != null && sender_address2.length() > 0) {
				sender_address2 = receiveOrder.sender_address.replaceAll("\\|", "");
				expressHolder.tv_sender_address.setText(sender_address2);
			}
			
			// The receiver address is optional here: its whole container is hidden when empty,
			// unlike the normal layout, which only skips setting the text.
			if(!TextUtils.isEmpty(receiveOrder.receiver_address)) {
				expressHolder.ll_receiver_address.setVisibility(View.VISIBLE);
				expressHolder.tv_receiver_address.setText(receiveOrder.receiver_address);
			} else {
				expressHolder.ll_receiver_address.setVisibility(View.GONE);
			}
			expressHolder.tv_booking_time.setText(DateUtils.converTimeToReadable(receiveOrder.booking_time));
			expressHolder.tv_express_company.setText(receiveOrder.express_company);
			expressHolder.ll_lookmap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLatLngList.clear();
					double lat = TGApplication.getInstance()
							.getLatitude();
					double lon = TGApplication.getInstance()
							.getLongitude();
					mLatLngList.add(new LatLngBean(lat, lon));
					double latFrom = receiveOrder.sender_lat;
					double lonFrom = receiveOrder.sender_lng;
					mLatLngList.add(new LatLngBean(latFrom, lonFrom));
					
					double latTo = receiveOrder.receiver_lat;
					double lonTo = receiveOrder.receiver_lng;
					mLatLngList.add(new LatLngBean(latTo, lonTo));
			 
			        Intent intent = new Intent(mContext, MyLookupMapActivity.class);
			        Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("orderLatLng", mLatLngList);
					bundle.putInt("orderkind", 11);
			        intent.putExtras(bundle);
			        mContext.startActivity(intent);
				}
			});
			
			expressHolder.btn_receive_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showListDialog(receiveOrder);
				}
			});
			expressHolder.ll_order_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows reach this case only when getItemViewType returned VIEW_TYPE_EXPRESS,
					// and that happens only for kind 11.
					if(receiveOrder.getKind() == 11) {
						Intent intent = new Intent(mContext,MyBangBanOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());	
						intent.putExtra("order_kind", 11);
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					}
				}
			});
			break;
		case VIEW_TYPE_DRIVER://代驾
			if(!TextUtils.isEmpty(receiveOrder.voice) && receiveOrder.voice_duration > 0) {
				driverHolder.play_voice_view.setVisibility(View.VISIBLE);
				driverHolder.tv_order_item_name.setVisibility(View.GONE);
				driverHolder.play_voice_view.setVoicePathAndLength(receiveOrder.voice, receiveOrder.voice_duration, (Activity) mContext);
			} else {
				driverHolder.play_voice_view.setVisibility(View.GONE);
				driverHolder.tv_order_item_name.setVisibility(View.VISIBLE);
				driverHolder.tv_order_item_name.setText(receiveOrder.item_name);
			}
			driverHolder.tv_distance_wo_ji.setText(Utils.distanceFormat(String.valueOf(receiveOrder.my_distance))
					+ "km");
			// The driver layout has only a destination address, shown without pipes and without a
			// region line.
			String receiver_address2 = receiveOrder.getReceiver_address();
			if(receiver_address2 != null && receiver_address2.length() > 0) {
				receiver_address2 = receiveOrder.receiver_address.replaceAll("\\|", "");
				driverHolder.tv_receiver_address.setText(receiver_address2);
			}
			driverHolder.tv_booking_time.setText(DateUtils.converTimeToReadable(receiveOrder.booking_time));
			driverHolder.ll_lookmap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLatLngList.clear();
					double lat = TGApplication.getInstance()
							.getLatitude();
					double lon = TGApplication.getInstance()
							.getLongitude();
					mLatLngList.add(new LatLngBean(lat, lon));
					
					// Driver orders send only two points to the map screen: the courier's position
					// and the receiver point, with no sender point.
					double latTo = receiveOrder.receiver_lat;
					double lonTo = receiveOrder.receiver_lng;
					mLatLngList.add(new LatLngBean(latTo, lonTo));
			 
			        Intent intent = new Intent(mContext, MyLookupMapActivity.class);
			        Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("orderLatLng", mLatLngList);
					bundle.putInt("orderkind", 12);
			        intent.putExtras(bundle);
			        mContext.startActivity(intent);
				}
			});
			
			driverHolder.btn_receive_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showListDialog(receiveOrder);
				}
			});
			driverHolder.ll_order_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(receiveOrder.getKind() == 12) {
						Intent intent = new Intent(mContext,MyBangBanOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());	
						intent.putExtra("order_kind", 12);
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					}
				}
			});
			break;
		case VIEW_TYPE_JIAZHENG:
			if(!TextUtils.isEmpty(receiveOrder.voice) && receiveOrder.voice_duration > 0) {
				homeServiceHolder.play_voice_view.setVisibility(View.VISIBLE);
				homeServiceHolder.tv_order_item_name.setVisibility(View.GONE);
				homeServiceHolder.play_voice_view.setVoicePathAndLength(receiveOrder.voice, receiveOrder.voice_duration, (Activity) mContext);
			} else {
				homeServiceHolder.play_voice_view.setVisibility(View.GONE);
				homeServiceHolder.tv_order_item_name.setVisibility(View.VISIBLE);
				homeServiceHolder.tv_order_item_name.setText(receiveOrder.item_name);
			}
			// The service type cell is filled from the express_company field of the order.
			homeServiceHolder.tv_service_type.setText(receiveOrder.express_company);
			homeServiceHolder.tv_distance_wo_ji.setText(Utils.distanceFormat(String.valueOf(receiveOrder.my_distance))
					+ "km");

			// The receiver address is set only when non-empty; otherwise the TextView keeps its
			// earlier text.
			if(!TextUtils.isEmpty(receiveOrder.receiver_address)) {
				String receiver_address3 = receiveOrder.receiver_address.replaceAll("\\|", "");
				homeServiceHolder.tv_receiver_address.setText(receiver_address3);
			}

			homeServiceHolder.ll_lookmap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLatLngList.clear();
					double lat = TGApplication.getInstance().getLatitude();
					double lon = TGApplication.getInstance().getLongitude();
					mLatLngList.add(new LatLngBean(lat, lon));
					// Like the driver layout, only the courier's position and the receiver point
					// are sent, tagged with orderkind 13.
					double latTo = receiveOrder.receiver_lat;
					double lonTo = receiveOrder.receiver_lng;
					mLatLngList.add(new LatLngBean(latTo, lonTo));
					Intent intent = new Intent(mContext, MyLookupMapActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("orderLatLng", mLatLngList);
					bundle.putInt("orderkind", 13);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});

			homeServiceHolder.btn_receive_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showListDialog(receiveOrder);
				}
			});
			homeServiceHolder.ll_order_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(receiveOrder.getKind() == 13) {//帮办
						Intent intent = new Intent(mContext,MyBangBanOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());
						intent.putExtra("order_kind", 13);
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					}
				}
			});

			break;
		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Created on first use and reused by every row; each call to showListDialog replaces its text
	 * and listener.
	 */
	private OrderInfoDialog mReceiveOrderMentionDlg;
	/**
	 * Shared by all map links: each click clears and refills it before passing it in a Bundle to
	 * the map screen.
	 */
	private ArrayList<LatLngBean> mLatLngList=new  ArrayList<LatLngBean>();


	/**
	 * Builds a reminder string chosen by kind: 7, 10, 11, 12 and 13 each have their own message.
	 * All other kinds, including 1 and 9, get the frozen-credit line followed by the pickup-time
	 * lines. It then shows the shared dialog, whose confirm button calls receiveOrder for this
	 * order.
	 */
	public void showListDialog(final ReceiveOrder receiveOrder) {
		String mentionStr = "";
		if(receiveOrder.kind == 7) {
			mentionStr = "本单需要线下向下单人索要购物费用，请保留好购物凭证。";
		} else if(receiveOrder.kind == 10){//排队
			// Takes the first 16 characters (date plus hour and minute) of the queue start time,
			// so the string must be at least that long.
			mentionStr = "本单需在【"+receiveOrder.queue_start_time.substring(0, 16)+"】"+"前到达排队地点,请注意好时间";
		} else if(receiveOrder.kind == 11){//快递速送
			// A booking_time equal to the all-zero datetime string is treated as an immediate
			// order, giving a fixed fifteen-minute pickup message instead of a booked time.
			if("0000-00-00 00:00:00".equals(receiveOrder.booking_time)) {
				mentionStr += "本单需在【15分钟内】"+"上门取件,请注意好时间";
			} else {
				mentionStr = "本单预约在【"+receiveOrder.booking_time.substring(0, 16)+"】"+"上门取件,请注意好时间";
			}
		}else if(receiveOrder.kind == 12){//代驾
			if("0000-00-00 00:00:00".equals(receiveOrder.booking_time)) {
				mentionStr += "本单需在【15分钟内】"+"接到乘客,请注意好时间";
			} else {
				mentionStr = "本单预约在【"+receiveOrder.booking_time.substring(0, 16)+"】"+"接到乘客,请注意好时间";
			}
		} else if (receiveOrder.kind == 13) {//帮办-生活服务
			mentionStr += "请在预约的时间内到达";
		}else {
			// The credit line formats insure_value with Utils.fen2yuan, and "\n" separates it from
			// the pickup lines that follow.
			String creditLine="本单冻结信用额度【" + Utils.fen2yuan(receiveOrder.insure_value) + "元】";
			mentionStr=mentionStr+creditLine+"\n";
			//判断
			if("0000-00-00 00:00:00".equals(receiveOrder.booking_time)) {
				mentionStr += "本单需在【15分钟】内上门取件";
			} else {
				// Unlike the express and driver branches, which cut the raw string to 16
				// characters, this branch formats the booking time through
				// DateUtils.converTimeToReadable.
				mentionStr +="本单预约在【"+DateUtils.converTimeToReadable(receiveOrder.booking_time)+"】"+"上门取件";
			}
			mentionStr+="\n";
			mentionStr+="接单后请立即联系寄件人确认时间和地址.";
		}
		
		if (mReceiveOrderMentionDlg == null) {
			mReceiveOrderMentionDlg = new OrderInfoDialog(mContext);
		}
		// The text is passed through Html.fromHtml and then toString, so the dialog receives plain
		// text with any markup removed.
		mReceiveOrderMentionDlg.init("捎货提醒您", Html.fromHtml(mentionStr).toString());
		mReceiveOrderMentionDlg.setButtonText("放弃","确认接单");
		// The listener is replaced on every call, so confirming always accepts the order the
		// dialog was last opened for; cancelling does nothing beyond the dialog's own handling.
		mReceiveOrderMentionDlg.setOnDialogListener(new OnDialogListener() {
			@Override
			public void dialog(Bundle data) { // 确认
				receiveOrder(receiveOrder);
			}

			@Override
			public void cancel(String msg) { // 取消
				
			}
		});
		mReceiveOrderMentionDlg.show();
}
	/**
	 * orderid:接单订单id, lat：接单人纬度，lng：接单人经度
	 */
	public void receiveOrder(final ReceiveOrder receiveOrder) {
		// Sends the order id together with the courier's current longitude and latitude, read from
		// the application singleton at the time of the call. Any exception raised while building
		// or sending the request is caught and only printed.
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", receiveOrder.getOrder_id());
			data.put("lng", TGApplication.getInstance().getLongitude());
			data.put("lat", TGApplication.getInstance().getLatitude());
			SimpleResultListener<Order> listener = new SimpleResultListener<Order>() {
				@Override
				public void onSuccess(Order result) {
					// Every result path dismisses the shared dialog. This assumes showListDialog
					// created it first, which holds because the dialog's confirm button is the
					// only caller shown.
					mReceiveOrderMentionDlg.dismiss();
					// Routes to the detail screen by kind: 1 opens the combined screen and 10 to
					// 13 the shared detail screen with order_kind set. Every other kind opens the
					// single-order screen. The combined and single-order screens also get a "type"
					// extra of "4".
					if(receiveOrder.getKind() == 1) {//多人
						Intent intent = new Intent(mContext,MyCombinedOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());
						intent.putExtra("type", "4");
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					} else if(receiveOrder.getKind() == 10) {//排队
						
						Intent intent = new Intent(mContext,MyBangBanOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());	
						intent.putExtra("order_kind", 10);
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					} else if(receiveOrder.getKind() == 11) {//快递
						Intent intent = new Intent(mContext,MyBangBanOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());	
						intent.putExtra("order_kind", 11);
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					} else if(receiveOrder.getKind() == 12) {//代驾
						Intent intent = new Intent(mContext,MyBangBanOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());	
						intent.putExtra("order_kind", 12);
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					} else if(receiveOrder.getKind() == 13) {//帮办
						Intent intent = new Intent(mContext,MyBangBanOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());
						intent.putExtra("order_kind", 13);
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					} else {
						Intent intent = new Intent(mContext,MyOrderDetailActivity.class);
						intent.putExtra("id", receiveOrder.getOrder_id());
						intent.putExtra("type", "4");
						((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPERATE);
					}
					// Called after the detail screen is started, so the host reloads the list in
					// the background; it throws NullPointerException if setRefreshHandler was
					// never called.
					mRefreshHandler.refresh();
				}

				@Override
				public void onSuccess(int statusCode, String info) {
					mReceiveOrderMentionDlg.dismiss();
					if (!TextUtils.isEmpty(info)) {
						ToastUtils.showTextToast(mContext,info);
					}
				}

				@Override
				public void onFailure(String errorInfo) {
					mReceiveOrderMentionDlg.dismiss();
				}

				@Override
				public void onException(String errorInfo) {
					mReceiveOrderMentionDlg.dismiss();
				}
			};

			// The empty Order instance is handed to postCommon along with the listener, which
			// receives the parsed Order in its first onSuccess.
			RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_ACCEPT, data, listener, new Order());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final class HomeServiceReceiveOrderViewHolder{
		@ViewInject(R.id.btn_receive_order)
		private Button btn_receive_order;//接单按钮
		
		@ViewInject(R.id.tv_service_type)
		private TextView tv_service_type;//服务分类
		@ViewInject(R.id.tv_distance_wo_ji)
		private TextView tv_distance_wo_ji;//捎货人距离
		@ViewInject(R.id.ll_service_type)
		private LinearLayout ll_service_type;
		@ViewInject(R.id.ll_lookmap)
		private LinearLayout ll_lookmap;//查看地图布局
		@ViewInject(R.id.ll_order_info)
		private LinearLayout ll_order_info;//订单信息布局
		
		@ViewInject(R.id.ll_receiver_address)
		private LinearLayout ll_receiver_address;//订单地址详情
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;//收件地址
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		@ViewInject(R.id.tv_order_item_name)
		private TextView tv_order_item_name;
	}
	
	/**
	 * Holder for the driver layout, injected the same way; getView uses its voice, item name,
	 * distance, address, booking time, map and detail views.
	 */
	public final class DriverReceiveOrderViewHolder{
		@ViewInject(R.id.btn_receive_order)
		private Button btn_receive_order;//接单按钮
		
		@ViewInject(R.id.tv_booking_time)
		private TextView tv_booking_time;//预约时间
		@ViewInject(R.id.tv_distance_wo_ji)
		private TextView tv_distance_wo_ji;//捎货人距离
		@ViewInject(R.id.ll_lookmap)
		private LinearLayout ll_lookmap;//查看地图布局
		@ViewInject(R.id.ll_order_info)
		private LinearLayout ll_order_info;//订单信息布局
		
		@ViewInject(R.id.ll_receiver_address)
		private LinearLayout ll_receiver_address;//订单地址详情
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;//收件地址
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		@ViewInject(R.id.tv_order_item_name)
		private TextView tv_order_item_name;
	}
	
	/**
	 * Holder for the express layout; unlike the driver holder it also carries the sender address
	 * and courier company views.
	 */
	public final class ExpressReceiveOrderViewHolder{
		@ViewInject(R.id.btn_receive_order)
		private Button btn_receive_order;//接单按钮
		
		@ViewInject(R.id.tv_express_company)
		private TextView tv_express_company;//快递公司
		@ViewInject(R.id.tv_booking_time)
		private TextView tv_booking_time;//预约时间
		@ViewInject(R.id.tv_distance_wo_ji)
		private TextView tv_distance_wo_ji;//捎货人距离
		@ViewInject(R.id.ll_lookmap)
		private LinearLayout ll_lookmap;//查看地图布局
		@ViewInject(R.id.ll_order_info)
		private LinearLayout ll_order_info;//订单信息布局
		
		@ViewInject(R.id.ll_receiver_address)
		private LinearLayout ll_receiver_address;//订单地址详情
		@ViewInject(R.id.tv_sender_address)
		private TextView tv_sender_address;//寄件地址
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;//收件地址
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
		@ViewInject(R.id.tv_order_item_name)
		private TextView tv_order_item_name;
	}
	
	/**
	 * Holder for the queue layout, the only one with a queue time cell and a separate queue
	 * address view.
	 */
	public final class PaiDuiReceiveOrderViewHolder{

		@ViewInject(R.id.btn_receive_order)
		private Button btn_receive_order;//接单按钮
		
		@ViewInject(R.id.tv_paidui_time)
		private TextView tv_paidui_time;//排队时间
		@ViewInject(R.id.tv_shipfee)
		private TextView tv_shipfee;//配送费
		@ViewInject(R.id.tv_service_type)
		private TextView tv_service_type;//服务类型
		@ViewInject(R.id.tv_distance_wo_paidui)
		private TextView tv_distance_wo_paidui;//捎货人距排队地点
		@ViewInject(R.id.ll_lookmap)
		private LinearLayout ll_lookmap;//查看地图布局
		
		@ViewInject(R.id.tv_paidui_address)
		private TextView tv_paidui_address;
		@ViewInject(R.id.tv_remark)
		private TextView tv_remark;
		@ViewInject(R.id.ll_order_info)
		private LinearLayout ll_order_info;//订单信息布局
	}
	
	/**
	 * Holder for the buy layout, sharing the time, fee, tip and remark views with the normal
	 * holder, plus an item text and voice player.
	 */
	public final class BuyReceiveOrderViewHolder{
		@ViewInject(R.id.btn_receive_order)
		private Button btn_receive_order;//接单按钮

		@ViewInject(R.id.tv_goods_item)
		private TextView tv_goods_item;//物品
		@ViewInject(R.id.iv_yuyue)
		private ImageView iv_yuyue;//预约标识
		@ViewInject(R.id.tv_time)
		private TextView tv_time;//送达时间
		@ViewInject(R.id.tv_time_desc)
		private TextView tv_time_desc;//送达时间  预约  预估时间
		@ViewInject(R.id.ll_tip_fee)
		private LinearLayout ll_tip_fee;
		@ViewInject(R.id.tv_tip_fee)
		private TextView tv_tip_fee;
		@ViewInject(R.id.tv_shipfee)
		private TextView tv_shipfee;//配送费
		@ViewInject(R.id.ll_order_info)
		private LinearLayout ll_order_info;//订单信息布局
		
		@ViewInject(R.id.ll_remark)
		private RelativeLayout ll_remark;//订单备注
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;//收件地址
		@ViewInject(R.id.tv_sender_address)
		private TextView tv_sender_address;//寄件地址
		@ViewInject(R.id.tv_remark)
		private TextView tv_remark;//订单备注
		@ViewInject(R.id.play_voice_view)
		private PlayVoiceView play_voice_view;
	}
	
	/**
	 * Holder for the normal layout, the only one with the multi-order hint, delivery-method remark
	 * and pickup-to-drop distance.
	 */
	public final class NormalReceiveOrderViewHolder {
		@ViewInject(R.id.btn_receive_order)
		private Button btn_receive_order;//接单按钮
		@ViewInject(R.id.iv_yuyue)
		private ImageView iv_yuyue;
		@ViewInject(R.id.tv_more_remark)
		private TextView tv_more_remark;//多人订单提示
		@ViewInject(R.id.tv_sendway_remark)
		private TextView tv_sendway_remark;
		@ViewInject(R.id.tv_time)
		private TextView tv_time;//送达时间
		@ViewInject(R.id.tv_time_desc)
		private TextView tv_time_desc;//送达时间  预约  预估时间
		@ViewInject(R.id.ll_order_info)
		private LinearLayout ll_order_info;//订单信息布局
		
		@ViewInject(R.id.ll_tip_fee)
		private LinearLayout ll_tip_fee;//小费布局
		@ViewInject(R.id.tv_tip_fee)
		private TextView tv_tip_fee;//小费
		@ViewInject(R.id.tv_shipfee)
		private TextView tv_shipfee;//配送费
		@ViewInject(R.id.ll_lookmap)
		private LinearLayout ll_lookmap;//查看地图布局
		
		@ViewInject(R.id.ll_remark)
		private RelativeLayout ll_remark;//订单备注
		@ViewInject(R.id.tv_distance_wo_qu)
		private TextView tv_distance_wo_qu;//捎货人距取件地
		@ViewInject(R.id.tv_distance_qu_pai)
		private TextView tv_distance_qu_pai;//取送距离
		@ViewInject(R.id.tv_receiver_address)
		private TextView tv_receiver_address;//收件地址
		@ViewInject(R.id.tv_sender_address)
		private TextView tv_sender_address;//寄件地址
		@ViewInject(R.id.tv_remark)
		private TextView tv_remark;//订单备注

	}
}
