/*
 * Drives the action buttons on an order detail screen. The constructor looks up buttons already
 * laid out in the host activity and shows only those that fit the order's numeric status and
 * whether the signed-in user created the order. It styles them and routes every click to onClick.
 * A click either opens a confirmation dialog or starts another screen. Confirmed actions post a
 * request through RequestApi.postCommon, whose callbacks toast the outcome and, on success, call
 * onRefresh so the host registered through setOrderDetailIntf can reload.
 */
package com.ixvario.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixvario.R;
import com.ixvario.TGApplication;
import com.ixvario.bean.DriverOrderDetail;
import com.ixvario.bean.GoodsInit;
import com.ixvario.bean.Order;
import com.ixvario.http.RequestApi;
import com.ixvario.http.ResultListener;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.ui.activity.me.MyBangBanOrderActivity;
import com.ixvario.ui.activity.me.MyBangBanOrderDetailActivity;
import com.ixvario.ui.activity.order.TakeOrderActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Not a dialog itself: it is the click listener installed on the ten buttons. Status and role are
 * computed once in the constructor from the order passed in, so the buttons only change when a new
 * instance is built.
 */
public class DriverOrderOperationDialog implements View.OnClickListener
{
	private OrderInfoDialog mInfoDialog;
	private Activity activity;
	private DriverOrderDetail orderDetail;
	
	/**
	 * Parsed once from orderDetail.status. Values 1 to 7 select a button set in the constructor,
	 * and any other value hides the whole panel.
	 */
	private int mOrderStatus;
	/**
	 * 8 when the stored user id equals the order's creator_uid, otherwise 4. The inline comments
	 * treat 8 as the goods owner and 4 as the driver.
	 */
	private int mOrderRoleType;
	
	private String mCurrentUID;
	
	private Button btn_receive_order, btn_cancel_order, btn_pickup_order, btn_cancel_receive,
					btn_driver_finished, btn_get_confirm, btn_complain, btn_place_order, btn_pingjia,
					btn_delete;
	
	/**
	 * Created on the first result-code reply to a pickup request and reused for later replies.
	 */
	private OneButtonInfoDialog mLoadErrorInfoDlg;
	private OrderDetailIntf mDetailIntf;

	private TelephoneCallDialog mDlgCall;
	
	/**
	 * Created on first use in showListDialog. Every receiveOrder callback dismisses it.
	 */
	private OrderInfoDialog mReceiveOrderMentionDlg;
	
	/**
	 * Set while a delivery request is pending, so repeated taps return early. Each of the four
	 * response callbacks clears it.
	 */
	boolean isConfirmingArrived = false;
	/**
	 * Same guard for the owner's receipt confirmation in confirmCheckSign.
	 */
	private boolean isConfirming = false;
	
	private OrderPingjiaDialog pingjiaDialog;
	
	/**
	 * Implemented by the host to reload the order after a successful action. onRefresh does
	 * nothing until one is set.
	 */
	public interface OrderDetailIntf
	{
		void onRefresh();
	}
	
	private FrameLayout fl_operation_btns;
	
	public DriverOrderOperationDialog(Activity activity, DriverOrderDetail orderDetail)
	{
		this.orderDetail = orderDetail;
		this.activity = activity;
		btn_receive_order = (Button) activity.findViewById(R.id.btn_receive_order);
		btn_cancel_order = (Button) this.activity.findViewById(R.id.btn_cancel_order);
		btn_pickup_order = (Button) this.activity.findViewById(R.id.btn_pickup_order);
		btn_cancel_receive = (Button) this.activity.findViewById(R.id.btn_cancel_receive);
		btn_driver_finished = (Button) this.activity.findViewById(R.id.btn_driver_finished);
		btn_get_confirm = (Button) this.activity.findViewById(R.id.btn_get_confirm);
		btn_complain = (Button) this.activity.findViewById(R.id.btn_complain);
		btn_pingjia = (Button) this.activity.findViewById(R.id.btn_pingjia);
		btn_place_order = (Button) this.activity.findViewById(R.id.btn_place_order);
		btn_delete = (Button) this.activity.findViewById(R.id.btn_delete);
		
		// Integer.valueOf throws NumberFormatException when status is not a decimal integer, so
		// construction fails for such an order.
		mOrderStatus = Integer.valueOf(orderDetail.status);

		// The cast throws ClassCastException for any host other than MyBangBanOrderDetailActivity.
		mDlgCall = ((MyBangBanOrderDetailActivity)activity).mDlgCall;
		
		// Every button starts hidden. A button not named in the status branch below stays GONE.
		btn_receive_order.setVisibility(View.GONE);
		btn_cancel_order.setVisibility(View.GONE);
		btn_pickup_order.setVisibility(View.GONE);
		btn_driver_finished.setVisibility(View.GONE);
		btn_cancel_receive.setVisibility(View.GONE);
		btn_get_confirm.setVisibility(View.GONE);
		btn_complain.setVisibility(View.GONE);
		btn_pingjia.setVisibility(View.GONE);
		btn_place_order.setVisibility(View.GONE);
		btn_delete.setVisibility(View.GONE);
		
		fl_operation_btns = (FrameLayout)this.activity.findViewById(R.id.operation_dialog);
		
		mCurrentUID = PreferencesUtils.getString(this.activity, "goods_uid");
		
		System.out.println("order_status:" + mOrderStatus + " role_type: " + mOrderRoleType);
		
		mCurrentUID = PreferencesUtils.getString(activity, "goods_uid", "");
		// A null creator_uid makes equals return false, so the user is then treated as role 4.
		if (mCurrentUID.equals(orderDetail.creator_uid))
		{
			mOrderRoleType = 8; //货主
		}
		else
		{
			mOrderRoleType = 4;	//接员
		}
		
		// Each branch shows the buttons for one status and role pair. A role with no actions in
		// that status hides the whole container instead.
		if (mOrderStatus == 1) //刚下单
		{
			if (mOrderRoleType == 4)//司机
			{
				invisible();
			}
			else	//其他，货主看到 【取消订单】
			{
				btn_cancel_order.setVisibility(View.VISIBLE);
				setSecondButton(btn_cancel_order);
			}
		}
		else if (mOrderStatus == 2)
		{
			// In status 2 the creator's cancel button gets no setSecondButton call, so it keeps
			// the styling from the layout.
			if (mOrderRoleType == 4) //司机看到【接单】按钮
			{
				btn_receive_order.setVisibility(View.VISIBLE);
			}
			else
			{
				btn_cancel_order.setVisibility(View.VISIBLE);
			}
		}
		else if (mOrderStatus == 3) //已接单
		{
			if (mOrderRoleType == 4) //司机可以看到【取消接单】、【确认接客】按钮
			{
				btn_cancel_receive.setVisibility(View.VISIBLE);
				btn_pickup_order.setVisibility(View.VISIBLE);
				setSecondButton(btn_cancel_receive);
			}
			else
			{
				btn_cancel_order.setVisibility(View.VISIBLE);
			}
		}
		else if (mOrderStatus == 4) //已确认接客
		{
			if (mOrderRoleType == 4) //司机可以进行【送达】
			{	
				btn_driver_finished.setVisibility(View.VISIBLE);
			}
			else
			{
				invisible();
			}
		}
		else if (mOrderStatus == 5) //正在送货，货主才能看到【确认收货】、【投诉】按钮
		{
			if (mOrderRoleType == 8) //货主可以看到【确认收货】
			{
				btn_get_confirm.setVisibility(View.VISIBLE);
				btn_complain.setVisibility(View.VISIBLE);
				setSecondButton(btn_complain);
			}
			else
			{
				invisible();
			}
		}
		else if (mOrderStatus == 6) //已完成
		{
			if (mOrderRoleType == 8) //货主可以看到【再次下单】、【评价】、【投诉】、【删除】
			{
				// Example: a rank of 3 hides the appraise button, while 0 or 1 shows it.
				// setSecondButton below styles it either way.
				if (orderDetail.rank > 1)
				{
					btn_pingjia.setVisibility(View.GONE);
				}
				else
				{
					btn_pingjia.setVisibility(View.VISIBLE);
				}
				
				btn_complain.setVisibility(View.VISIBLE);
				btn_place_order.setVisibility(View.VISIBLE);
				btn_delete.setVisibility(View.VISIBLE);
				setFirstButton(btn_place_order);
				setSecondButton(btn_complain);
				setSecondButton(btn_pingjia);
				setSecondButton(btn_delete);
			}
			else
			{
				invisible();
			}
		}
		else if (mOrderStatus == 7) //已取消，货主才能看到【再次下单】、【删除】按钮
		{
			if (mOrderRoleType == 8)
			{
				btn_place_order.setVisibility(View.VISIBLE);
				btn_delete.setVisibility(View.VISIBLE);
				setFirstButton(btn_place_order);
				setSecondButton(btn_delete);
			}
			else
			{
				invisible();
			}
		}
		else
		{
			// Status outside 1 to 7.
			invisible();
		}
		
		// Listeners go on all ten buttons regardless of visibility, since GONE buttons cannot be
		// tapped anyway.
		btn_receive_order.setOnClickListener(this);
		btn_cancel_order.setOnClickListener(this);
		btn_pickup_order.setOnClickListener(this);
		btn_cancel_receive.setOnClickListener(this);
		btn_get_confirm.setOnClickListener(this);
		btn_complain.setOnClickListener(this);
		btn_pingjia.setOnClickListener(this);
		btn_place_order.setOnClickListener(this);
		btn_driver_finished.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		
		// Built once and reused. Each flow re-initialises the title, button text and listener
		// before showing it.
		mInfoDialog = new OrderInfoDialog(this.activity);
		
		pingjiaDialog = new OrderPingjiaDialog(this.activity);
		
		// Replaces the call dialog taken from the host above with a new one, so the null checks in
		// the cancel flows pass after construction.
		mDlgCall = new TelephoneCallDialog(this.activity);
		
	}

	/**
	 * Hides the whole operation container. The individual buttons are already GONE at this point.
	 */
	private void invisible()
	{
		fl_operation_btns.setVisibility(View.GONE);
	}
	/**
	 * White background with black text, the style for secondary actions.
	 */
	private void setSecondButton(Button btn)
	{
		btn.setBackgroundResource(R.drawable.round_button_white_selector);
		btn.setTextColor(activity.getResources().getColor(R.color.black));
		
	}
	
	/**
	 * Yellow background with white text, the style for the primary action.
	 */
	private void setFirstButton(Button btn)
	{
		btn.setBackgroundResource(R.drawable.round_button_yellow_selector);
		btn.setTextColor(activity.getResources().getColor(R.color.white));
	}
	
	@Override
	public void onClick(View v)
	{
		// Read on every click, so a level stored elsewhere after construction is picked up. The
		// default 0 counts as an ordinary user in both cancel flows.
		final int user_level = PreferencesUtils.getInt(activity, Constant.PrefrencesPt.USER_LEVEL_ID, 0) ;
		switch (v.getId()) 
		{
		case R.id.btn_receive_order: //司机才有的功能
			showListDialog();
			break;

		case R.id.btn_cancel_order: //货主才有的功能
		{
			String notice_word = "";
			// parseInt throws NumberFormatException for a non-numeric stored type. The default "0"
			// has bit 1 clear.
			int usertype = Integer.parseInt(PreferencesUtils.getString(activity, Constant.PrefrencesPt.USER_TYPE, "0"));
			
			// Message choice: status 1 or 2 always warns that the cancellation is irrevocable.
			// Later statuses send the user to customer service when usertype bit 1 is set, when
			// the level is 0, or when no free cancellations are left. Otherwise the irrevocability
			// warning is shown.
			if (mOrderStatus == 1 || mOrderStatus == 2)
			{
				notice_word = "取消订单不可撤销，请谨慎操作。";
			}
			else
			{
				if (calBitValInPos(usertype, 1) == 1)
				{
					notice_word = "您当前为普通用户，请联系客服取消订单";
				}
				else
				{
					if (user_level == 0)
					{
						notice_word = "您当前为普通用户，请联系客服取消订单。";
					}
					else if (orderDetail.leave_cancel_time == 0)
					{
						notice_word = "您当前免费取消订单次数已经用完，请联系客服取消订单。";
					}
					else
					{
						notice_word = "取消订单不可撤销，请谨慎操作";
					}
				}
			}
			// Html.fromHtml followed by toString leaves only the plain text of the message.
			mInfoDialog.init("取消订单", Html.fromHtml(notice_word).toString());
			// The confirm label follows the same tree as the message, so the label and the
			// listener action below always agree.
			if (mCurrentUID.equals(orderDetail.creator_uid)
					&& (mOrderStatus == 1 || mOrderStatus == 2))
			{
				mInfoDialog.setButtonText("我知道了", "取消订单");
			}
			else
			{
				if (calBitValInPos(usertype, 1) == 1)
				{
					mInfoDialog.setButtonText("我知道了", "联系客服");
				}
				else
				{
					if (user_level == 0)
					{
						mInfoDialog.setButtonText("我知道了", "联系客服");
					}
					else if (orderDetail.leave_cancel_time == 0)
					{
						mInfoDialog.setButtonText("我知道了", "联系客服");
					}
					else
					{
						// Example: leave_cancel_time 2 gives the label "取消订单(剩2次)".
						mInfoDialog.setButtonText("我知道了", "取消订单(剩"+orderDetail.leave_cancel_time+"次)");
					}
				}
			}
			// Re-evaluates the same conditions when the user confirms. It either posts the
			// cancellation or opens the call dialog with a fixed customer-service number. The
			// dialog is dismissed first in both cases.
			mInfoDialog.setOnDialogListener(new OnDialogListener()
			{
				@Override
				public void dialog(Bundle bundle)
				{
					mInfoDialog.dismiss();
					if (mCurrentUID.equals(orderDetail.creator_uid)
						&& (mOrderStatus == 1 || mOrderStatus == 2))
					{
						cancelOrder();
					}
					else
					{
						if (calBitValInPos(usertype, 1) == 1)
						{
							if (mDlgCall != null)
							{
								mDlgCall.show();
								mDlgCall.setPhoneText("4000000000");
							}
						}
						else
						{
							if (user_level == 0)
							{
								if (mDlgCall != null)
								{
									mDlgCall.show();
									mDlgCall.setPhoneText("4000000000");
								}
							}
							else if (orderDetail.leave_cancel_time == 0)
							{
								if (mDlgCall != null)
								{
									mDlgCall.show();
									mDlgCall.setPhoneText("4000000000");
								}
							}
							else
							{
								cancelOrder();
							}
						}
					}
					
				}
				
				@Override
				public void cancel(String errorInfo)
				{
					
				}
			});
			mInfoDialog.show();
			break;
		}
		case R.id.btn_cancel_receive:// 物流人才有
			// The driver-side cancellation has two cases for service contact, level 0 and no free
			// cancellations left, and has no usertype bit check.
			String notice_word = "";
			if (user_level == 0)
			{
				notice_word = "您当前为普通揽货人，请联系客服取消订单";
				mInfoDialog.init("取消接单", notice_word);
			}
			else
			{
				if (orderDetail.leave_cancel_time == 0)
				{
					notice_word = "您当前免费取消接单次数已经用完，请联系客服取消订单";
					mInfoDialog.init("取消接单", notice_word);
				}
				else
				{
					notice_word = "取消接单会影响您的信用，请谨慎操作.";
					mInfoDialog.init("取消接单", notice_word);
				}
			}
			
			// The same test as the message choice above, in combined form.
			if (orderDetail.leave_cancel_time == 0 || user_level == 0)
			{
				mInfoDialog.setButtonText("我知道了", "联系客服");
			}
			else
			{
				mInfoDialog.setButtonText("我知道了", "取消接单(剩"+orderDetail.leave_cancel_time+"次)");
			}
			
			mInfoDialog.setOnDialogListener(new OnDialogListener()
			{

				@Override
				public void dialog(Bundle bundle)
				{					
					mInfoDialog.dismiss();
					if (user_level == 0 || orderDetail.leave_cancel_time == 0)
					{
						if (mDlgCall != null)
						{
							mDlgCall.show();
							mDlgCall.setPhoneText("4000000000");
						}
					}
					else
					{
						cancelReceiverOrder();
					}
				}

				@Override
				public void cancel(String errorInfo)
				{
					
				}
				
			});
			mInfoDialog.show();
			break;

		case R.id.btn_pickup_order: // 司机才有
			// Posts immediately with no confirmation dialog.
			DriverConfirmPickup(orderDetail.id);
			break;
			
		case R.id.btn_driver_finished: // 司机才有
			ConfirmDriverArrived(orderDetail.id);
			break;
			
		case R.id.btn_get_confirm:	//货主才有
			confirmCheckSign();
			break;
			
		case R.id.btn_complain: // 货主才能有
			// Opens the complaint screen for this order. The result comes back to the host
			// activity under request code 10.
			Intent intent = new Intent(activity, TakeOrderActivity.class);
			intent.putExtra("orderid", orderDetail.id);
			intent.putExtra("order_kind", 12);
			intent.putExtra("type", 2);
			activity.startActivityForResult(intent, 10);
			break;
			
		case R.id.btn_delete:
			
			mInfoDialog.init("删除订单", "确定要删除订单吗?");
			mInfoDialog.setButtonText("放弃", "确定删除");
			mInfoDialog.setOnDialogListener(new OnDialogListener()
			{
				@Override
				public void dialog(Bundle bundle)
				{
					// The dialog is not dismissed here. On success DeleteOrder finishes the
					// activity instead.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("orderid", orderDetail.id);
					DeleteOrder(Constant.URL.GOODS_ORDER_DELETE, map, "删除成功");
				}
				
				@Override
				public void cancel(String errorInfo)
				{
					
				}
			});
			mInfoDialog.show();
			
			break;
		case R.id.btn_pingjia:	//货主才有
		{
			pingjiaDialog.init("评价", "");
			pingjiaDialog.initButtonText("放弃", "评价");
			pingjiaDialog.setOnDialogListener(new OnDialogListener()
			{
				@Override
				public void dialog(Bundle bundle)
				{
					// The appraisal dialog returns its text under "result" and the star rating as
					// a float under "star", which is sent as the rank.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("orderid", orderDetail.id);
					map.put("content", bundle.getString("result"));
					map.put("rank", bundle.getFloat("star"));
					commit(Constant.URL.GOODS_TRADE_APPRAISE, map, "评价成功", true);
				}
				
				@Override
				public void cancel(String errorInfo)
				{
					
				}
			});
			pingjiaDialog.show();
			
			break;
		}
		case R.id.btn_place_order://货主才有
		{
			// Closes the order list screen, then broadcasts the order id with the re-order action
			// and finishes this screen. The broadcast is what carries the order id onward.
			TGApplication.getInstance().finishActivity(MyBangBanOrderActivity.class);
			Intent newintent = new Intent();
			newintent.setAction("com.ixvario.placebangbanorderagain");
			newintent.putExtra("orderid", orderDetail.id);
			activity.sendBroadcast(newintent);
			activity.finish();
			break;
		}
		default:
			break;
		}
	}
	
	/* 取消货单(货主) */
	private void cancelOrder()
	{
		// Posts the owner's cancellation with an empty reason. A non-null parsed result refreshes
		// the host and toasts success, and every other reply dismisses the dialog and toasts
		// whatever text is given.
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderid", orderDetail.id);
			map.put("reason", "");
			
			RequestApi.postCommon(activity, Constant.URL.GOODS_ORDER_CANCEL, map,
					new SimpleResultListener<GoodsInit>()
					{
				
						@Override
						public void onSuccess(GoodsInit t)
						{
							// A null result does nothing at all: no refresh and no toast.
							if (null != t)
							{
								onRefresh();
								mInfoDialog.dismiss();
								ToastUtils.showTextToast(activity, "取消订单成功");
							}
						}
						
						@Override
						public void onSuccess(int resultCode, String message)
						{
							// The result-code reply shows the server message only when it is
							// non-empty.
							if (!TextUtils.isEmpty(message))
							{
								ToastUtils.showTextToast(activity, message);
							}
							mInfoDialog.dismiss();
						}
						
						@Override
						public void onFailure(String errorInfo)
						{
							ToastUtils.showTextToast(activity, errorInfo);
							mInfoDialog.dismiss();
						}
						
						@Override
						public void onException(String errorInfo)
						{
							ToastUtils.showTextToast(activity, errorInfo);
							mInfoDialog.dismiss();
						}
					}, new GoodsInit());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		
	}

	/* 司机确认接客 */
	private void DriverConfirmPickup(String orderid)
	{
		
		// Confirms pickup with the current location from TGApplication and a minute-precision
		// timestamp. A result-code reply is shown in a one-button dialog, while failures and
		// exceptions are silent.
		try
		{
			// SimpleDateFormat uses the device's default time zone, so the time is local.
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderid", orderid);
			map.put("lng", TGApplication.getInstance().getLongitude());
			map.put("lat", TGApplication.getInstance().getLatitude());
			map.put("picktime",	now);
			map.put("estimate", "");
			
			RequestApi
					.postCommon(activity, Constant.URL.GOODS_SHIPPER_PICKUP , map,
							new SimpleResultListener<GoodsInit>()
							{
						
								@Override
								public void onSuccess(GoodsInit t)
								{									
									ToastUtils.showTextToast(activity, "确认接客成功");
									onRefresh();					
								}
								
								@Override
								public void onSuccess(int resultCode, String message)
								{
									// Reuses the same error dialog across requests and rebinds its
									// listener each time.
									if (null == mLoadErrorInfoDlg)
									{
										mLoadErrorInfoDlg = new OneButtonInfoDialog(activity);
									}
									
									mLoadErrorInfoDlg.init(message);
									mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener()
									{
										
										@Override
										public void dialog(Bundle bundle)
										{
											mLoadErrorInfoDlg.dismiss();
										}
										
										@Override
										public void cancel(String errorInfo)
										{
											
										}
									});
									
									mLoadErrorInfoDlg.show();
									
								}
								
								@Override
								public void onFailure(String errorInfo)
								{
									
								}
								
								@Override
								public void onException(String errorInfo)
								{
									
								}
							}, new GoodsInit());
			
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void cancelReceiverOrder()
	{
		// Posts the driver's cancellation with an empty reason. Only a non-null result refreshes
		// the host, and failures produce no feedback.
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderid", orderDetail.id);
			map.put("reason", "");
			
			RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_CANCEL, map,
				new SimpleResultListener<GoodsInit>()
				{
			
					@Override
					public void onSuccess(GoodsInit t)
					{
						if (null != t)
						{
							onRefresh();
							mInfoDialog.dismiss();
							ToastUtils.showTextToast(activity, "接单取消成功");
						}
					}
					
					@Override
					public void onSuccess(int resultCode, String message)
					{
						if (!TextUtils.isEmpty(message))
						{
							ToastUtils.showTextToast(activity, message);
						}
					}
					
					@Override
					public void onFailure(String errorInfo)
					{
						
					}
					
					@Override
					public void onException(String errorInfo)
					{
						
					}
			}, new GoodsInit());
			
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/* 司机确认已送达(司机) */
	private void ConfirmDriverArrived(String orderid)
	{
		// Returns early while a previous delivery request is still pending. The timestamp sent
		// below includes seconds, unlike the pickup time.
		if(isConfirmingArrived)
		{
			return;
		}
		isConfirmingArrived = true;
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			map.put("orderid", orderid);
			map.put("sendtime", sdf.format(new Date()));
			map.put("lng", TGApplication.getInstance().getLongitude());
			map.put("lat", TGApplication.getInstance().getLatitude());
			
			RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_SENDING, map,
					new SimpleResultListener<GoodsInit>()
					{
						@Override
						public void onSuccess(GoodsInit t)
						{
							isConfirmingArrived = false;
							
							// 此处根据返回是否为null,判断成功或失败
							if (null != t)
							{
								// A null result clears the flag but triggers no refresh and no
								// message.
								onRefresh();
							}
						}
						
						@Override
						public void onFailure(String errorInfo)
						{
							isConfirmingArrived = false;
						}
						
						@Override
						public void onException(String errorInfo)
						{
							isConfirmingArrived = false;
						}
						
						@Override
						public void onSuccess(int resultCode, String message)
						{
							isConfirmingArrived = false;
						}
					}, new GoodsInit());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void confirmCheckSign()
	{
		// Owner's receipt confirmation, guarded against double taps in the same way as
		// ConfirmDriverArrived.
		if(isConfirming)
		{
			return;
		}
		
		isConfirming = true;
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderid", orderDetail.id);
			map.put("content", "");
			
			RequestApi.postCommon(activity, Constant.URL.GOODS_TRADE_CONFIRM, map,
					new SimpleResultListener<GoodsInit>()
					{
						
						@Override
						public void onSuccess(GoodsInit t)
						{
							isConfirming = false;
							
							// 此处根据返回是否为null,判断成功或失败
							if (null != t)
							{
								onRefresh();
								mInfoDialog.dismiss();
								ToastUtils.showTextToast(activity, "确认送达成功");
							}
						}
						
						@Override
						public void onSuccess(int resultCode, String message)
						{
							isConfirming = false;
							if (!TextUtils.isEmpty(message))
							{
								ToastUtils.showTextToast(activity, message);
							}
						}
						
						@Override
						public void onFailure(String errorInfo)
						{
							isConfirming = false;
							ToastUtils.showTextToast(activity, errorInfo);
						}
						
						@Override
						public void onException(String errorInfo)
						{
							isConfirming = false;
							ToastUtils.showTextToast(activity, errorInfo);
						}
					}, new GoodsInit());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/* 提交评价 */
	private void commit(String url, Map<String, Object> map, final String rcontent, final boolean isRereshBanBanList)
	{
		// Submits the appraisal. On a non-null result it refreshes only when the flag is true,
		// closes the appraisal dialog and toasts rcontent. Failures and exceptions are silent, so
		// the dialog stays open.
		try
		{
			RequestApi.postCommon(activity, url, map,
					new SimpleResultListener<GoodsInit>()
					{
						@Override
						public void onSuccess(GoodsInit t)
						{
							// 此处根据返回是否为null,判断成功或失败
							if (null != t)
							{
								if (isRereshBanBanList)
								{									
									onRefresh();
								}
								pingjiaDialog.dismiss();
								ToastUtils.showTextToast(activity, rcontent);
							}
						}
						
						@Override
						public void onSuccess(int resultCode, String message)
						{
							if (!TextUtils.isEmpty(message))
							{
								ToastUtils.showTextToast(activity, message);
							}
						}
						
						@Override
						public void onFailure(String errorInfo)
						{
							
						}
						
						@Override
						public void onException(String errorInfo)
						{
							
						}
					}, new GoodsInit());  
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Every successful action funnels through here. Without a registered host it is a no-op.
	 */
	private void onRefresh()
	{
		if (null != mDetailIntf)
		{
			mDetailIntf.onRefresh();
		}
	}
	
	/**
	 * Must be called after construction for any success to reload the screen.
	 */
	public void setOrderDetailIntf(OrderDetailIntf detailIntf)
	{
		this.mDetailIntf = detailIntf;
	}
	
	/**
	 * Builds the pickup reminder shown before accepting. Confirming calls receiveOrder, and giving
	 * up does nothing.
	 */
	public void showListDialog()
	{
		String reminder = "";
		// "立即" marks an immediate order, which gets a fixed 15-minute reminder. Any other value is
		// treated as a timestamp.
		if("立即".equals(orderDetail.booking_time))
		{
			reminder += "本单需在【15分钟内】接到乘客,请注意好时间";
		}
		else
		{
			// Keeps the first 16 characters, the date and hour:minute part of a "yyyy-MM-dd
			// HH:mm:ss" value. A shorter or null booking_time throws here.
			reminder = "本单预约在【" + orderDetail.booking_time.substring(0, 16) + "】接到乘客，请注意好时间";
		}
		
		if(null == mReceiveOrderMentionDlg)
		{
			mReceiveOrderMentionDlg = new OrderInfoDialog(activity);
		}
		mReceiveOrderMentionDlg.init("揽货提醒您", Html.fromHtml(reminder).toString());
		mReceiveOrderMentionDlg.setButtonText("放弃", "确认接单");
		mReceiveOrderMentionDlg.setOnDialogListener(new OnDialogListener()
		{
			@Override
			public void dialog(Bundle bundle)
			{
				receiveOrder(orderDetail.id);
			}
			
			@Override
			public void cancel(String errorInfo)
			{
				
			}
		});
		mReceiveOrderMentionDlg.show();
	}

	/**
	 * Accepts the order with the current location. It uses ResultListener with an Order result
	 * rather than the simple listener, and every outcome dismisses the reminder dialog.
	 */
	public void receiveOrder(String orderid) 
	{
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderid", orderid);
			map.put("lng", TGApplication.getInstance().getLongitude());
			map.put("lat", TGApplication.getInstance().getLatitude());
			
	    	RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_ACCEPT, map, new ResultListener<Order>() 
	    	{
				
				@Override
				public void onSuccess(Order t)
				{
					mReceiveOrderMentionDlg.dismiss();
					ToastUtils.showTextToast(activity, "接单成功");
					onRefresh();
				}
				
				@Override
				public void onSuccess(int resultCode, String message)
				{
					mReceiveOrderMentionDlg.dismiss();
					if(!TextUtils.isEmpty(message))
					{
						ToastUtils.showTextToast(activity, message);
					}
				}
				
				@Override
				public void onFailure(String errorInfo)
				{
					mReceiveOrderMentionDlg.dismiss();
					ToastUtils.showTextToast(activity, errorInfo);
				}
				
				@Override
				public void onException(String errorInfo)
				{
					mReceiveOrderMentionDlg.dismiss();
					ToastUtils.showTextToast(activity, errorInfo);
				}
			}, new Order());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Any non-failure data reply counts as deleted, with no null check. It toasts, sets the result
	 * code and closes the screen so the caller can reload its list.
	 */
	private void DeleteOrder(String url,
			Map<String, Object> map, final String rcontent)
		{
			try
			{
				RequestApi.postCommon(activity, url, map, new SimpleResultListener<GoodsInit>()
				{
					
					@Override
					public void onSuccess(GoodsInit t)
					{
						ToastUtils.showTextToast(activity, rcontent);
						// -1 is the value of Activity.RESULT_OK.
						activity.setResult(-1);
						activity.finish();
					}
					
					@Override
					public void onSuccess(int resultCode, String message)
					{
						if (!TextUtils.isEmpty(message))
						{
							ToastUtils.showTextToast(activity, message);
						}
					}
					
					@Override
					public void onFailure(String errorInfo)
					{
						
					}
					
					@Override
					public void onException(String errorInfo)
					{
						
					}
				}, new GoodsInit());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
	/* 取 value 第 pos 位的值(0 或 1) */
	private static int calBitValInPos(int value, int pos)
	{
		// Shift binds tighter than &, so this is value & (1 << pos). Example: value 6 (binary 110)
		// with pos 1 gives 6 & 2 = 2, returned as 1. Value 5 (binary 101) gives 0.
		int bit = value & 1 << pos;
		return bit == 0 ? bit : 1;
	}
		
}
