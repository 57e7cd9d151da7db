/*
 * Lists the user's saved addresses from the server and lets the user add, edit or delete them. The
 * same screen also works as a picker when the ORDER_ADDRESS extra is present. The activity and its
 * adapter share one list, mAddressList. Loading, deleting and returning from the editor all change
 * that list and then refresh the adapter. The add and edit actions both open AddAddressActivity
 * under one request code, and an OK result from it reloads the whole list.
 */
package com.ixvario.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.adapter.Common2Adapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.Address;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;
import com.ixvario.widget.OrderInfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用地址：列表、添加、修改、删除。
 * 带extra "order_address"打开时作为选择器：点选一条地址后以RESULT_OK返回，结果extra "order_address"为Address。
 */
public class AddressManageEditActivity extends BaseActivity {

	/**
	 * One key with three uses: its presence on the incoming intent turns on picker mode, it
	 * carries the chosen Address back to the caller, and it passes the Address to edit to
	 * AddAddressActivity.
	 */
	public static final String ORDER_ADDRESS = "order_address";
	/** 删除常用地址 */
	private static final String URL_ADDRESS_DELETE = Constant.HOST + "address/delete";
	/**
	 * Shared by add and edit, so onActivityResult cannot tell them apart and reloads the whole
	 * list after either one.
	 */
	private static final int REQ_EDIT_ADDRESS = 1;

	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.lv_address_manage)
	private ListView lv_address_manage;
	@ViewInject(R.id.tv_address_empty)
	private TextView tv_address_empty;

	private Context mContext;
	private boolean mIsPicker;
	/**
	 * The adapter holds this same instance, so updates must change it in place (clear, addAll,
	 * remove) and then call notifyDataSetChanged. Swapping in a new list would leave the adapter
	 * showing the old one.
	 */
	private ArrayList<Address> mAddressList = new ArrayList<Address>();
	private AddressManageAdapter mAdapter;
	private OrderInfoDialog mDlgDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage_edit);
		ViewUtils.inject(this);
		mContext = this;
		// Only the presence of the extra is checked; its value is ignored.
		mIsPicker = getIntent().hasExtra(ORDER_ADDRESS);
		tv_title_center.setText(mIsPicker ? "选择常用地址" : "常用地址");

		mAdapter = new AddressManageAdapter(mContext, mAddressList);
		lv_address_manage.setAdapter(mAdapter);
		// The ListView shows tv_address_empty by itself whenever the adapter count is zero,
		// including before the first load returns.
		lv_address_manage.setEmptyView(tv_address_empty);
		lv_address_manage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mAddressList directly, which works because no header views
				// are added to this ListView.
				Address address = mAddressList.get(position);
				if (mIsPicker) {
					Intent result = new Intent();
					result.putExtra(ORDER_ADDRESS, address);
					setResult(RESULT_OK, result);
					finish();
				} else {
					editAddress(address);
				}
			}
		});
		loadAddress();
	}

	@OnClick({R.id.iv_title_left, R.id.btn_add_address})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.btn_add_address:
				// Adding opens the editor with no address extra; editAddress opens the same screen
				// with the address under ORDER_ADDRESS.
				startActivityForResult(new Intent(mContext, AddAddressActivity.class), REQ_EDIT_ADDRESS);
				break;
		}
	}

	private void editAddress(Address address) {
		Intent intent = new Intent(mContext, AddAddressActivity.class);
		intent.putExtra(ORDER_ADDRESS, address);
		startActivityForResult(intent, REQ_EDIT_ADDRESS);
	}

	private void loadAddress() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			RequestApi.postCommon_List(mContext, Constant.URL.GOODS_ADDRESS_HISTORY, params,
					new SimpleResultListener<List<Address>>() {
						@Override
						public void onSuccess(List<Address> result) {
							// The list is cleared even when result is null, so a null answer shows
							// the empty view instead of stale rows.
							mAddressList.clear();
							if (result != null) {
								mAddressList.addAll(result);
							}
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onFailure(String msg) {
							ToastUtils.showTextToast(mContext, msg);
						}
					}, new Address());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void confirmDelete(final Address address) {
		// The dialog is built once and reused. The listener below is replaced on every call
		// because it captures the address to delete; reusing the first listener would delete the
		// first address that was picked.
		if (mDlgDelete == null) {
			mDlgDelete = new OrderInfoDialog(mContext);
			mDlgDelete.init("删除地址", "确定要删除这条常用地址吗？");
			mDlgDelete.setButtonText("取消", "删除");
		}
		mDlgDelete.setOnDialogListener(new OnDialogListener() {
			@Override
			public void dialog(Bundle bundle) {
				mDlgDelete.dismiss();
				deleteAddress(address);
			}

			@Override
			public void cancel(String result) {
			}
		});
		mDlgDelete.show();
	}

	private void deleteAddress(final Address address) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", address.id);
			RequestApi.postCommon(mContext, URL_ADDRESS_DELETE, params, new SimpleResultListener<Address>() {
				@Override
				public void onSuccess(Address result) {
					// Removes the captured object locally and does not reload from the server.
					mAddressList.remove(address);
					mAdapter.notifyDataSetChanged();
					ToastUtils.showTextToast(mContext, "删除成功");
				}

				@Override
				public void onSuccess(int code, String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onFailure(String msg) {
					ToastUtils.showTextToast(mContext, msg);
				}
			}, new Address());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor leaves the list as it is.
		if (requestCode == REQ_EDIT_ADDRESS && resultCode == RESULT_OK) {
			loadAddress();
		}
	}

	private class AddressManageAdapter extends Common2Adapter<Address> {

		AddressManageAdapter(Context context, List<Address> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row inflates the layout and stores its injected holder in
			// the tag, and a reused row reads the holder back.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_address_manage, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Address address = mDatas.get(position);
			holder.tv_name.setText(address.name);
			holder.tv_phone.setText(address.phone);
			// The '|' separators in addr become spaces, and area is prefixed when present. For
			// example, area "A" and addr "Road 1|Room 2" show as "A Road 1 Room 2". A null addr
			// shows as the area alone, or as empty text.
			String addr = address.addr == null ? "" : address.addr.replace("|", " ");
			holder.tv_address.setText(TextUtils.isEmpty(address.area) ? addr : address.area + " " + addr);
			// The listeners are reset on every bind because a recycled row would otherwise keep
			// the address of the row it last showed.
			holder.tv_address_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editAddress(address);
				}
			});
			holder.tv_address_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(address);
				}
			});
			return convertView;
		}

		final class ViewHolder {
			@ViewInject(R.id.tv_name)
			TextView tv_name;
			@ViewInject(R.id.tv_phone)
			TextView tv_phone;
			@ViewInject(R.id.tv_address)
			TextView tv_address;
			@ViewInject(R.id.tv_address_edit)
			TextView tv_address_edit;
			@ViewInject(R.id.tv_address_delete)
			TextView tv_address_delete;
		}
	}
}
