/*
 * Shows the signed-in user's orders as a pull-to-refresh, pageable list built on
 * PtrListViewActivity, filtered by status, role and kind. The launch extras, three dropdowns and a
 * combined filter view all write into the static order_status, order_role and order_kind strings
 * and into the shared paramMap, and every one of them then reloads through loadData. A first page
 * or reload sets "from" to 0. Load-more sets "from" to the id of the last loaded order. Each
 * reload also calls getLeaveCancelTimeFromServer, which stores a cancel deadline in preferences.
 * Tapping an order opens a detail screen with request code 20, and an OK result reloads the list.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.adapter.OrderAdapter;
import com.ixvario.base.PtrListViewActivity;
import com.ixvario.bean.AdditionalInfoInOrderList;
import com.ixvario.bean.Order;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.PreferencesUtils;
import com.ixvario.widget.DropDownMenuHolder;
import com.ixvario.widget.PlayVoiceView;
import com.ixvario.widget.TelephoneCallDialog;
import com.ixvario.widget.dropdownmenu.DropdownItemObject;
import com.ixvario.widget.dropdownmenu.DropdownListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MyOrderActivity extends PtrListViewActivity<Order> 
{
	/**
	 * onActivityResult reloads the first page when a result with this request code comes back with
	 * RESULT_OK, the same as for code 20.
	 */
	public  static final int REQ_REFRESH_CODE=100;
	/**
	 * Assigned in onListCreate. The search click, the call dialog and every request use it.
	 */
	private Context mContext;
	
	/**
	 * Created in setAdapter. The dropdown listeners switch its all-status mode, and onDestroy
	 * stops its voice playback.
	 */
	private OrderAdapter manageAdapter;
	private ImageView iv_title_right;
	private String strActivityTitle = "我的订单";
	private int intLayoutId = R.layout.activity_my_order;// 布局id
	private String strRequestUrl = Constant.URL.GOODS_ORDER_MINE;// 访问后台url
	/**
	 * Returned by setBeanName to the base list class.
	 */
	protected String beanName = "com.ixvario.bean.Order";// 泛型

	
	/**
	 * These are static. A launch with extras resets them; a launch with no extras keeps the
	 * previous selection.
	 */
	private static String order_status = "0";
	private static String order_role = "0";
	/**
	 * Reset to "0" on every launch with extras, while status and role take the extras' values.
	 */
	private static String order_kind = "0";
	private DropDownMenuHolder downMenuHolder;
	/**
	 * Request parameters shared by the first load, refresh, load-more, result reloads and filter
	 * changes. Keys persist between calls, so "kind_group" and "time_period" keep their last
	 * values until a listener overwrites them.
	 */
	private Map<String, Object> paramMap = new HashMap<String, Object>();
	/**
	 * Built in onListCreate. onRequestPermissionsResult reads its phone text and closes it.
	 */
	public TelephoneCallDialog mDlgCall;
	

	public  int mLeaveCancelTime = 0;
	/**
	 * Besides returning the title, shows the right-hand search icon and makes it open
	 * MyOrderSearchActivity.
	 */
	@Override
	protected String setActivityTitle() {
		iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
		iv_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setImageDrawable(getResources().getDrawable(
				R.drawable.order_search_toolbar_icon));
		iv_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, MyOrderSearchActivity.class);
				startActivity(intent);
			}
		});

		return strActivityTitle;
	}

	@Override
	protected int setContentViewId() {
		return intLayoutId;
	}
	
	/**
	 * 设置ListView的适配器
	 */
	@Override
	protected BaseAdapter setAdapter() {
		
		// mDatas is the base class's list, shared with the item click and load-more handlers.
		manageAdapter=new OrderAdapter(this, mDatas);

		// "0" is the all-statuses choice, as in the dropdown listeners.
		if(!"0".equals(order_status))
		{
			manageAdapter.setAdapterContainsAllStatus(false);
		}
		else
		{
			manageAdapter.setAdapterContainsAllStatus(true);
		}

		return manageAdapter;
	}
	@Override
	protected String setRequestUrl() {

		return strRequestUrl;
	}
	
	@Override
	protected String setBeanName() {
		
		return beanName;
	}
	
	@Override
	protected void setDataStatus() {
		
		
	}
	
	
	

	@Override
	protected View.OnClickListener setOnFooterViewClickListener() {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		};
	}
	
	@Override
	protected AdapterView.OnItemClickListener setOnItemClickListener() {
		
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				
				position=position-1;// 为了实现添加Header功能，position会+1，此处需减去1
				// Orders with kind 1 open the combined-order detail. Any other kind, such as 0 or
				// 2, opens the normal detail.
				if (mDatas.get(position).kind == 1) {
					// 我的订单-组合订单查看详情界面
					Intent intent = new Intent(MyOrderActivity.this, MyCombinedOrderDetailActivity.class);
					intent.putExtra("id", mDatas.get(position).id);
					intent.putExtra("type", mDatas.get(position).type);
					// Request code 20 is matched in onActivityResult to reload the list.
					startActivityForResult(intent, 20);
				} else {
					// 我的订单-普通订单查看详情界面
					Intent intent = new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
					intent.putExtra("id", mDatas.get(position).id);
					intent.putExtra("type", mDatas.get(position).type);
					// Only on the normal-order path, stops voice playback in the tapped row before
					// leaving.
					PlayVoiceView play_voice_view = (PlayVoiceView) view.findViewById(R.id.play_voice_view);
					if(play_voice_view!=null&&play_voice_view.getVisibility()==View.VISIBLE){
						play_voice_view.stopVoice();
					}
					startActivityForResult(intent, 20);
				
				}
				
			}
		};
	}


	@Override
	protected AdapterView.OnItemLongClickListener setOnItemLongClickListener() {
		
		return new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		};
	}
	/**
	 * Extras are read before initView because initView sets the dropdown selectors from the static
	 * fields. With no extras, paramMap gets no "stat" or "type" here and the statics keep their
	 * earlier values.
	 */
	@Override
	protected void onListCreate(Bundle savedInstanceState) {

		Bundle bundle = getIntent().getExtras();
		mContext = this;
		mDlgCall = new TelephoneCallDialog(mContext);
		// 初始化数据请求参数
		if (bundle != null) {
			
			order_status = bundle.getString("order_status");
			if(order_status != null){
				// A present extra is stored as a String, while a missing one is stored as the int
				// 0.
				paramMap.put("stat",order_status );
			}else{
				order_status = "0";
				paramMap.put("stat",0 );
			}

			order_role = bundle.getString("order_role");
			if(order_role != null){
				paramMap.put("type",order_role );
			}else{
				order_role = "0";
				paramMap.put("type",0 );
			}
			// order_kind is reset, but no "kind_group" entry is put in paramMap here.
			order_kind = "0";
		}
		initView();
		// First page: 10 items, starting from 0.
		paramMap.put("size", 10);
		paramMap.put("from", 0);
		paramMap.put("last", 0);
//		向服务器请求用户取消订单的最晚时间
		getLeaveCancelTimeFromServer();
		// true means a fresh load, while OnLoadMoreHandler passes false to append.
		loadData(true, paramMap);
	}
	
//	向服务器请求用户取消订单的最晚时间
	private void getLeaveCancelTimeFromServer() {
		// Asks the order-list URL for one item (size 1) with stat "3,4" and type "4". Only the
		// leave_cancel_time in the response's additional info is used, and it is stored in
		// preferences. The list is not changed, and failure callbacks do nothing.
		try {
			String strRequestUrl = Constant.URL.GOODS_ORDER_MINE;// 访问后台url

			Map<String, Object>params = new HashMap<String, Object>();
			params.put("stat", "3,4");
			params.put("type", "4");
			params.put("size", 1);
			params.put("from", 0);
			params.put("last", 0);
			RequestApi.postCommon(mContext, strRequestUrl, params, new SimpleResultListener<AdditionalInfoInOrderList>() {

				@Override
				public void onSuccess(AdditionalInfoInOrderList additionalInfo) {
					
					PreferencesUtils.putInt(mContext, Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, additionalInfo.getLeave_cancel_time());
				}

				@Override
				public void onException(String strError) {
				}

				@Override
				public void onSuccess(int errorCode, String strErrorMessage) {
				}

				@Override
				public void onFailure(String s) {
				}
			},new AdditionalInfoInOrderList());
			
		} catch (Exception e) {
			// Errors while building or sending the request are printed and swallowed, so the list
			// load that follows still runs.
			e.printStackTrace();
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {

		// Any exception here, such as a NumberFormatException from Integer.valueOf on a
		// non-numeric static value, is printed and skips the remaining selector setup.
		try {
			downMenuHolder = new DropDownMenuHolder();
			downMenuHolder.init(this);
			downMenuHolder
					.setDropDownListener(new DropDownMenuHolder.DropDownListener() {

						@Override
						public void onSelectionChanged(DropdownListView lv,
								DropdownItemObject data) {

							// 下拉列表框选择改变，重新加载数据
							
							if (lv.getId() == R.id.dropdownLVOrderStatus) 
							{
								// 订单状态
								order_status = String.valueOf(data.id);
								// Stored as an int, while onListCreate stores extras as Strings
								// under the same key.
								paramMap.put("stat", data.id);
								
								
								// The second argument picks the dropdown: 0 status, 1 role, 2
								// kind.
								downMenuHolder.setSelector(order_status, 0);
							}
							else if (lv.getId() == R.id.dropdownLVOrderRole) 
							{
								// 订单角色
								order_role = String.valueOf(data.id);
								paramMap.put("type", data.id);
								
								downMenuHolder.setSelector(order_role, 1);
								
								//友盟事件统计
								switch (data.id) {
								case 0:
									MobclickAgent.onEvent(mContext, "ORDER_LIST_RIGHT_MENU_01");
									break;
								case 1:
									MobclickAgent.onEvent(mContext, "ORDER_LIST_RIGHT_MENU_02");
									break;
								case 2:
									MobclickAgent.onEvent(mContext, "ORDER_LIST_RIGHT_MENU_03");
									break;
								case 4:
									MobclickAgent.onEvent(mContext, "ORDER_LIST_RIGHT_MENU_04");
									break;
								case 8:
									MobclickAgent.onEvent(mContext, "ORDER_LIST_RIGHT_MENU_05");
									break;
								}
							}
							else if (lv.getId() == R.id.dropdownLVOrderKind) 
							{
								// 订单类型
							
								order_kind = String.valueOf(data.id);
								paramMap.put("kind_group", data.id);
							
								downMenuHolder.setSelector(order_kind, 2);
							}

							// Whichever dropdown changed, the list is cleared and reloaded from
							// the first page with all current filters.
							mDatas.clear();
							paramMap.put("from", 0);
//							判断用户的订单什么时候未支付会被取消
							getLeaveCancelTimeFromServer();
							loadData(true, paramMap);

							
															
							// Only status "0" puts the adapter into all-status mode. For example,
							// "3" turns it off.
							if("0".equals(order_status))
							{
//								全部订单状态
								manageAdapter.setAdapterContainsAllStatus(true);
							}
							else
							{
								manageAdapter.setAdapterContainsAllStatus(false);
							}


							// Mirrors the dropdown choice into the filter view. The strings are
							// parsed back to ints, for example "4" becomes 4.
							int filterStatus = order_status != null? Integer.valueOf(order_status):0;
							int filterRole = order_role != null?Integer.valueOf(order_role):0;
							int filterKind = order_kind != null?Integer.valueOf(order_kind):0;
							downMenuHolder.setFilterViewSelectedItem(filterStatus, filterRole, filterKind);
						}

						// Sets all four filters at once. time_period has no static field and is
						// not mirrored into the dropdown selectors.
						@Override
						public void onFilterViewSelectionChanged(
								DropdownItemObject status, DropdownItemObject role, 
								DropdownItemObject orderkind,DropdownItemObject time_period) {
							
							paramMap.put("stat", status.id);
							paramMap.put("type", role.id);
							paramMap.put("kind_group", orderkind.id);
							paramMap.put("time_period", time_period.id);
							
							order_status = String.valueOf(status.id);
							order_role = String.valueOf(role.id);
							order_kind = String.valueOf(orderkind.id);
							mDatas.clear();
							paramMap.put("from", 0);
//							判断用户的订单什么时候未支付会被取消
							getLeaveCancelTimeFromServer();
							loadData(true, paramMap);
							
							
															
							if("0".equals(order_status))
							{
//								全部订单状态
								manageAdapter.setAdapterContainsAllStatus(true);
							}
							else
							{
								manageAdapter.setAdapterContainsAllStatus(false);
							}
												
							downMenuHolder.setSelector(order_status, 0);
							downMenuHolder.setSelector(order_role, 1);
							downMenuHolder.setSelector(order_kind, 2);
						}
					});

			// The status selector is set only for a single-character value such as "3". A value
			// such as "10" is skipped. The role selector is set for any non-null value.
			if (order_status != null && order_status.length() == 1) {
				// 选中状态
				downMenuHolder.setSelector(order_status, 0);
			}
			if (order_role != null) {
				// 选中订单角色
				LogUtils.e("setSelector order_type=" +order_role);
				downMenuHolder.setSelector(order_role, 1);
			}

			int filterStatus = order_status != null? Integer.valueOf(order_status):0;
			int filterRole = order_role != null?Integer.valueOf(order_role):0;
			int filterKind = order_kind != null?Integer.valueOf(order_kind):0;
			downMenuHolder.setFilterViewSelectedItem(filterStatus, filterRole, filterKind);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Both request codes reload the first page the same way. Other codes, or results that are not
	 * OK, leave the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// 从详情界面返回后更新列表
		if (20 == requestCode && RESULT_OK == resultCode ) 
		{
			paramMap.put("from", 0);
			paramMap.put("last",0);
			paramMap.put("size", 10);
//			判断用户的订单什么时候未支付会被取消
			getLeaveCancelTimeFromServer();
			loadData(true, paramMap);
		}
		else if (REQ_REFRESH_CODE == requestCode && RESULT_OK == resultCode)
		{
			
			paramMap.put("from", 0);
			paramMap.put("last", 0);
			paramMap.put("size", 10);
//			判断用户的订单什么时候未支付会被取消
			getLeaveCancelTimeFromServer();
			loadData(true, paramMap);
		}
	}
	
	/**
	 * Pull-to-refresh resets paging to the first 10 orders and keeps the current filters.
	 */
	@Override
	protected void RefreshBeginHandler() {
		// 下拉刷新
		paramMap.put("from", 0);
		paramMap.put("last", 0);
		paramMap.put("size", 10);
//		判断用户的订单什么时候未支付会被取消
		getLeaveCancelTimeFromServer();
		loadData(true, paramMap);
	}
	/**
	 * Pages by cursor: "from" becomes the id of the last loaded order, so if that id is 5321 the
	 * next request starts from 5321. It needs mDatas to be non-empty, because get(-1) throws.
	 */
	@Override
	protected void OnLoadMoreHandler() {
		// 加载更多
		paramMap.put("from", mDatas.get(mDatas.size() - 1).id);
		paramMap.put("size", 10);
		paramMap.put("last",0);
//		判断用户的订单什么时候未支付会被取消
		getLeaveCancelTimeFromServer();
		loadData(false, paramMap);

	}

	/**
	 * This icon and the two texts below fill the footer when the list is empty.
	 */
	@Override
	protected int getFootViewIconResId() {
		return R.drawable.icon_myorder_empty;
	}

	@Override
	protected String getFooterViewEmpty1() {
		return "你还没有相关订单";
	}

	@Override
	protected String getFooterViewEmpty2() {
		return "去下一单试试吧";
	}

	/**
	 * Stops any voice the adapter is playing before the activity is torn down.
	 */
	@Override
	protected void onDestroy() 
	{
		//退出此界面时
		manageAdapter.StopVoice();
	
		super.onDestroy();
	}

	/**
	 * Only the call-permission request code is handled. In both branches the call dialog is
	 * closed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Android 6.0拨打电话权限请求回调
		switch (requestCode) {
		case PermissionUtils.PERMISSION_CALLPHON_REQ_CODE:
			// An empty grantResults array, as when the request is interrupted, is treated as
			// denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 已授权，可拨打电话
				Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ mDlgCall.getPhoneText()));
				mContext.startActivity(i);
				mDlgCall.cancel();
			} else {
				// 未授权，关闭拨打电话dialog
				mDlgCall.cancel();
			}
			break;
		}
	}
	
}
