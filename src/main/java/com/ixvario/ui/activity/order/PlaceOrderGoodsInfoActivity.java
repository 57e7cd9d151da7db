/*
 * Collects the goods details for an order being placed: category, delivery method, weight, insured
 * value and up to nine photos. It edits the PlaceOrderBean passed in the intent extras and the
 * image path list, and hands both back on confirm. Two list requests start when the screen is
 * built, one for goods categories and one for delivery methods. Each category carries a
 * comma-separated string of delivery-method ids, which filters the full delivery-method list into
 * mAvaliableSendWayList. That shared list is rebuilt by the category click handler, by the
 * category reply and by the delivery-method reply, whichever order the two replies arrive in.
 */
package com.ixvario.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvario.R;
import com.ixvario.adapter.GoodsItemAdapter;
import com.ixvario.adapter.ImageAdapter;
import com.ixvario.adapter.SendWayItemAdapter;
import com.ixvario.base.BaseActivity;
import com.ixvario.bean.IndustriesBean;
import com.ixvario.bean.PlaceOrderBean;
import com.ixvario.bean.SendWayBean;
import com.ixvario.http.RequestApi;
import com.ixvario.http.SimpleResultListener;
import com.ixvario.listener.HandleCallbackSimple;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.Constant;
import com.ixvario.utils.DensityUtil;
import com.ixvario.utils.ImageUtils;
import com.ixvario.utils.PermissionUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.ZTDeviceInfo;
import com.ixvario.view.AddAndSubView;
import com.ixvario.view.ExtendGridView;
import com.ixvario.view.TextArrawView;
import com.ixvario.widget.OrderInsuranceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 下单时输入物品信息
 *
 */
public class PlaceOrderGoodsInfoActivity extends BaseActivity {

    public static final String TAG = "PlaceOrderGoodsInfoActivity";

    /**返回键*/
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    /**取消按钮*/
    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;
    /**标题中间栏*/
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    /**选择物品*/
    @ViewInject(R.id.gv_goods_item)
    private GridView gv_goods_item;

    /**
     * Switches the goods grid between its first six categories and the full list; it is hidden
     * when the server returns six or fewer.
     */
    @ViewInject(R.id.iv_more_items)
    private ImageView iv_more_items;

    /**
     * Shows only the delivery methods whose ids appear in the selected category's id string.
     */
    @ViewInject(R.id.gv_sendway)
    private GridView gv_sendway;

    /**货物重量*/
    @ViewInject(R.id.aasv_goods_weight)
    private AddAndSubView aasv_goods_weight;
    /**物品保险*/
    @ViewInject(R.id.tav_goods_insurance)
    private TextArrawView tav_goods_insurance;

    @ViewInject(R.id.gv_order_pictures)
    private ExtendGridView gv_order_pictures;

    /**
     * Shows the photo count as "n/9".
     */
    @ViewInject(R.id.tv_order_addpic_info)
    private TextView tv_order_addpic_info;

    /**
     * Hidden once nine photos are chosen and shown again when one is removed.
     */
    @ViewInject(R.id.iv_order_addpic)
    private ImageView iv_order_addpic;
    /**确认按钮*/
    @ViewInject(R.id.tv_confirm)
    private TextView tv_confirm;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @ViewInject(R.id.cb_agree)
    private CheckBox cb_agree;

    private Context mContext;
    private GoodsItemAdapter mGoodsItemAdapter;
    private SendWayItemAdapter mAvaliableSendWayItemAdapter;
    /** 订单信息 */
    private PlaceOrderBean mPlaceOrder;
    /**
	 * 用于存储所有的图片
	 */
    private ArrayList<String> mImages = new ArrayList<>();
    /** 软件盘管理器 */
	private InputMethodManager manager=null;

	/**
	 * 图片适配器
	 */
	private ImageAdapter mImageAdapter;
	/**
	 * Created once in initView and seeded with the order's insured value at that time; each click
	 * reuses this instance.
	 */
	private OrderInsuranceDialog mOrderInsuranceDialog;

	/** 图片工具类 */
    private ImageUtils mImageUtils;

    /**
     * Tells which adapter the goods grid is showing, so the item click handler knows whether a
     * position indexes the first-six list or the full list.
     */
    private boolean isShowAllGoodsItems = false;

    /**
     * Holds the first six entries of mAllGoodsItems. It is filled only when the server returns
     * more than six.
     */
    private ArrayList<IndustriesBean> mPartGoodsItem = new ArrayList<>();
    private ArrayList<IndustriesBean> mAllGoodsItems = new ArrayList<>();
    /**
     * Refers to either mPartGoodsItem or mAllGoodsItems itself, not a copy. With six or fewer
     * items, both adapters share one list.
     */
    private ArrayList<IndustriesBean> mShowGoodsItem = new ArrayList<>();
    /**
     * Full delivery-method list from the server; the reference is replaced when that reply
     * arrives.
     */
    private ArrayList<SendWayBean> mSendWayList = new ArrayList<>();
    /**
     * Cleared and refilled in place; every new SendWayItemAdapter is given this same list object.
     */
    private ArrayList<SendWayBean> mAvaliableSendWayList = new ArrayList<>();
    private GoodsItemAdapter mAllGoodsItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_goods_info);
        ViewUtils.inject(this);
        mContext = this;

        Bundle bundle = getIntent().getExtras();
        // The order must be present, since toString and later item_name.equals are called on it
        // without a null check.
        mPlaceOrder = bundle.getParcelable("PlaceOrder");
        // Replaces the empty initial list; from here on this list object is shared with
        // ImageAdapter and edited in place.
        mImages = bundle.getStringArrayList("IMAGES");
        LogUtils.e("PlaceOrderGoodsInfoActivity" + "mPlaceOrder=" + mPlaceOrder.toString());
        // Must run after ViewUtils.inject, because it uses the injected views.
        initView();
    }

    /**
     * The xUtils binding routes clicks on these six ids here once inject has run.
     */
    @OnClick({
            R.id.tv_cancel,
            R.id.tv_confirm,
            R.id.iv_order_addpic,
            R.id.iv_more_items,
            R.id.iv_title_left,
            R.id.tav_goods_insurance
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
            case R.id.iv_title_left:
                // Back and cancel both return no data, so the caller's order is left as it was.
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.iv_more_items:
                // Each adapter keeps its own selection state, which the item click handler keeps
                // in sync; toggling only swaps which one is displayed.
                isShowAllGoodsItems = !isShowAllGoodsItems;
                showAllGoodsItem(isShowAllGoodsItems);
                break;

            case R.id.iv_order_addpic:
                // From API 23, if the permission is not yet held, checkTakePhotoPermission returns
                // false. The picker is then opened from onRequestPermissionsResult once access is
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.checkTakePhotoPermission(mContext)) {
                        mImageUtils.startActivityMulti(true, true);
                    }
                } else {
                    mImageUtils.startActivityMulti(true, true);
                }
                break;

            case R.id.tav_goods_insurance:
                // The check stops a second show call on a dialog that is already open.
                if (!mOrderInsuranceDialog.isShowing()) {
                    mOrderInsuranceDialog.show();
                }
                break;

            case R.id.tv_confirm:
                setResult(RESULT_OK);
                // Returns the edited order under "GOODSINFO" and the photo paths under "IMAGES".
                // The later setResult call, which carries this intent, is the one the caller
                // receives.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("GOODSINFO", mPlaceOrder);
                bundle.putStringArrayList("IMAGES", mImages);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity only gets touches that no view consumed, so a tap on empty space closes the
		// soft keyboard. The manager is set in initView.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

    /**
     * 是否显示多种货物类型
     */
    private void showAllGoodsItem(boolean isShowAll) {
        // Expanded shows the up arrow with the full adapter; collapsed shows the down arrow with
        // the first-six adapter.
        if (isShowAll) {
            iv_more_items.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
            gv_goods_item.setAdapter(mAllGoodsItemAdapter);
        } else {
            iv_more_items.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            gv_goods_item.setAdapter(mGoodsItemAdapter);
        }
    }

    private void initView(){
        tv_title_center.setText("物品信息");
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The reply arrives after this method returns, so the listeners below are already set when
        // the category grid gets its adapters.
        loadIndustryList();

        gv_goods_item.setSelector(new ColorDrawable(0));// 设置gridView点击时不显示点击效果
        gv_goods_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选择物品之后重新设置选择的物品类型名字
                String sendway_ids = "";
                // In expanded mode the position indexes the full list. The short list is that
                // list's first six, so the same index is highlighted there only when it fits.
                // Tapping position 8 clears the short grid and leaves nothing highlighted in it.
                if (isShowAllGoodsItems) {
                    mAllGoodsItemAdapter.changeState(position);
                    mPlaceOrder.item_name = ((IndustriesBean) mAllGoodsItemAdapter.getItem(position)).getTitle();
                    mPlaceOrder.industry_id = ((IndustriesBean) mAllGoodsItemAdapter.getItem(position)).getIndustry_id();
                    sendway_ids = ((IndustriesBean) mAllGoodsItemAdapter.getItem(position)).getSendway_ids();
                    mGoodsItemAdapter.clearSelectStatus();
                    if (position < mGoodsItemAdapter.getCount()) {
                        mGoodsItemAdapter.changeState(position);
                    }
                } else {
                    // A position in the short grid is always below six, so it is valid in the full
                    // list too, and names the same item there.
                    mGoodsItemAdapter.changeState(position);
                    mPlaceOrder.item_name = ((IndustriesBean) mGoodsItemAdapter.getItem(position)).getTitle();
                    mPlaceOrder.industry_id = ((IndustriesBean) mGoodsItemAdapter.getItem(position)).getIndustry_id();
                    sendway_ids = ((IndustriesBean) mGoodsItemAdapter.getItem(position)).getSendway_ids();

                    mAllGoodsItemAdapter.clearSelectStatus();
                    mAllGoodsItemAdapter.changeState(position);
                }
                LogUtils.e("item_name" + mPlaceOrder.item_name);
                LogUtils.e("industry_id" + mPlaceOrder.industry_id);
                LogUtils.e("sendway_ids" + sendway_ids);
                // For each id token in string order, every delivery method with that id is
                // appended. For "3,1" over methods with ids [1,2,3], the result is [3,1]. A token
                // that is not a number throws on parsing, is caught, and adds nothing.
                mAvaliableSendWayList.clear();
                if (!TextUtils.isEmpty(sendway_ids)) {
                    String[] sendwayIdArray = sendway_ids.split(",");
                    for (int i = 0; i < sendwayIdArray.length; i++) {
                        LogUtils.e(sendwayIdArray[i]);
                        for (SendWayBean sendWayBean : mSendWayList) {
                            LogUtils.e("sendWayBean" + sendWayBean.getTitle() + sendWayBean.getSendway_id());
                            try {
                                if (Integer.parseInt(sendwayIdArray[i]) == sendWayBean.getSendway_id()) {
                                    LogUtils.e("sendway_id" + sendwayIdArray[i] + "sendwayBean" + sendWayBean.getTitle());
                                    mAvaliableSendWayList.add(sendWayBean);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                // A fresh adapter over the refilled list. Choosing a category always selects the
                // first available method and overwrites sendway_id; if none match, sendway_id
                // keeps its old value.
                mAvaliableSendWayItemAdapter = new SendWayItemAdapter(mContext, mAvaliableSendWayList);
                gv_sendway.setAdapter(mAvaliableSendWayItemAdapter);
                if (!mAvaliableSendWayList.isEmpty()) {
                    mAvaliableSendWayItemAdapter.changeState(0);
                    mPlaceOrder.sendway_id = mAvaliableSendWayList.get(0).getSendway_id();
                }
            }
        });

        // Started after the category request. Its reply only rebuilds the grid if a
        // delivery-method adapter already exists.
        loadSendWayList();
        gv_sendway.setSelector(new ColorDrawable(0));// 设置gridView点击时不显示点击效果
        gv_sendway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mAvaliableSendWayList, the list behind the current adapter.
                mAvaliableSendWayItemAdapter.changeState(position);
                mPlaceOrder.sendway_id = ((SendWayBean) mAvaliableSendWayItemAdapter.getItem(position)).getSendway_id();
            }
        });

        // 物品重量
        aasv_goods_weight.setNum(mPlaceOrder.item_weight);
        aasv_goods_weight.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int item_weight) {
                // Only values up to 15 are stored. Entering 16 shows a toast and resets the
                // control to 15; this branch does not write item_weight.
                if (item_weight > 15) {
                    ToastUtils.showTextToast(mContext, "不能超过15KG");
                    aasv_goods_weight.setNum(15);
                } else {
                    mPlaceOrder.item_weight = item_weight;
                }
            }
        });

        // 保险
        tav_goods_insurance.setText(null, String.valueOf(mPlaceOrder.insure_value / 100) + "元");
        // The label divides insure_value by 100 with integer division, so 150000 shows as "1500元"
        // and 250 shows as "2元".
        mOrderInsuranceDialog = new OrderInsuranceDialog(this, mPlaceOrder.insure_value);
        mOrderInsuranceDialog.setOnDialogListener(new OnDialogListener() {
            @Override
            public void dialog(Bundle dialogBundle) {
                // The dialog returns the chosen value under "result" and the fee under
                // "insure_fee". Both are written to the order before the label is recomputed the
                // same way, so 12345 shows as "123元".
                mPlaceOrder.insure_value = dialogBundle.getInt("result");
                mPlaceOrder.insure_fee = dialogBundle.getInt("insure_fee");
                tav_goods_insurance.setText(null, String.valueOf(mPlaceOrder.insure_value / 100) + "元");
                tav_goods_insurance.setTextColor(getResources().getColor(R.color.font_item_title), getResources().getColor(R.color.font_item_title));
            }

            // Cancelling the dialog leaves the order's insurance fields unchanged.
            @Override
            public void cancel(String result) {

            }
        });

        // Created here before any click can reach onClick, which calls it for the photo picker.
        mImageUtils = new ImageUtils(this);
        // The image grid width is the device width less 30dp.
        int width = ZTDeviceInfo.getInstance().getWidthDevice() - DensityUtil.dip2px(this, 30);
        mImageAdapter = new ImageAdapter(this, mImages, width, true);
        if (mImages.size() > 0) {
            // Seeds the picker's selected paths with the photos passed in, so reopening the picker
            // starts from the current set.
            mImageUtils.getmSelectPath().addAll(mImages);
        }
        tv_order_addpic_info.setText(mImages.size() + "/9");
        gv_order_pictures.setAdapter(mImageAdapter);
        mImageAdapter.setClickListener(new ImageAdapter.OnImageCloseListener() {
            @Override
            public void close(View view, int position) {
                // Both lists are removed by the same index, so they must hold the same paths in
                // the same order.
                mImages.remove(position);
                mImageUtils.getmSelectPath().remove(position);
                mImageAdapter.notifyDataSetChanged();
                tv_order_addpic_info.setText(mImages.size() + "/9");
                // Below nine photos the add button is usable again.
                if (mImages.size() < 9) {
                    iv_order_addpic.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void loadSendWayList() {
        HashMap<String, Object> params = new HashMap<>();
        // Sent with empty params; the SendWayBean instance passed last is handed to RequestApi
        // with the listener.
        RequestApi.postCommon_List(mContext, Constant.URL.GOODS_COMMON_LISTSENDWAY, params, new SimpleResultListener<List<SendWayBean>>() {
            @Override
            public void onSuccess(List<SendWayBean> sendWayList) {
                // The cast expects RequestApi to deliver an ArrayList.
                mSendWayList = (ArrayList<SendWayBean>) sendWayList;
                // A non-null adapter means the category reply, or a click, has already built the
                // grid, so it is matched again against the new list. If the category reply comes
                // later, it reads this list itself.
                if (mAvaliableSendWayItemAdapter != null) {
                    refreshAvaliableSendWays();
                }
            }

            // Failure and exception are ignored, so the delivery grid stays empty or unfiltered.
            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onException(String e) {

            }

            @Override
            public void onSuccess(int status, String result) {
                // Any server message is shown as a toast.
                if (!TextUtils.isEmpty(result)) {
                    ToastUtils.showTextToast(mContext, result);
                }
            }
        }, new SendWayBean());

    }

    /**
     * Finds the category by comparing titles with item_name, taking the first match, then rebuilds
     * the available list. It keeps the current sendway_id if it is still offered, otherwise the
     * first. With available ids [2,5], sendway_id 5 selects index 1; sendway_id 7 selects index 0
     * and becomes 2.
     */
    private void refreshAvaliableSendWays() {
        String sendwayIds = "";
        for (IndustriesBean industry : mAllGoodsItems) {
            // item_name must be non-null here, since equals is called on it.
            if (mPlaceOrder.item_name.equals(industry.getTitle())) {
                sendwayIds = industry.getSendway_ids();
                break;
            }
        }
        mAvaliableSendWayList.clear();
        if (!TextUtils.isEmpty(sendwayIds)) {
            for (String sendwayId : sendwayIds.split(",")) {
                for (SendWayBean sendWayBean : mSendWayList) {
                    try {
                        if (Integer.parseInt(sendwayId) == sendWayBean.getSendway_id()) {
                            mAvaliableSendWayList.add(sendWayBean);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        mAvaliableSendWayItemAdapter = new SendWayItemAdapter(mContext, mAvaliableSendWayList);
        gv_sendway.setAdapter(mAvaliableSendWayItemAdapter);
        int selected = 0;
        for (int i = 0; i < mAvaliableSendWayList.size(); i++) {
            if (mPlaceOrder.sendway_id == mAvaliableSendWayList.get(i).getSendway_id()) {
                selected = i;
                break;
            }
        }
        if (!mAvaliableSendWayList.isEmpty()) {
            mAvaliableSendWayItemAdapter.changeState(selected);
            mPlaceOrder.sendway_id = mAvaliableSendWayList.get(selected).getSendway_id();
        }
    }

    private void loadIndustryList() {
        HashMap<String, Object> params = new HashMap<>();
        RequestApi.postCommon_List(this, Constant.URL.GOODS_COMMON_LISTINDUSTRY, params, new SimpleResultListener<List<IndustriesBean>>() {
            @Override
            public void onSuccess(List<IndustriesBean> results) {
                LogUtils.e("LoadIndustryList");

                // A null result keeps the previous, initially empty, list.
                if (results != null ){
                    mAllGoodsItems = (ArrayList<IndustriesBean>) results;
                }

                // loadIndustryList is called only from initView, so the part list starts empty and
                // is filled once with the first six.
                if (mAllGoodsItems.size() > 6) {
                    for (int i = 0; i < 6; i++) {
                        mPartGoodsItem.add(mAllGoodsItems.get(i));
                    }
                    mShowGoodsItem = mPartGoodsItem;
                } else {
                    iv_more_items.setVisibility(View.GONE);
                    mShowGoodsItem = mAllGoodsItems;
                }

                mGoodsItemAdapter= new GoodsItemAdapter(mContext, mShowGoodsItem);
                mAllGoodsItemAdapter= new GoodsItemAdapter(mContext, mAllGoodsItems);

                // The preselected category is found by title and stays -1 when item_name matches
                // none; its id string drives the delivery filter below.
                int defaultSelect = -1;
                String sendwayIds = "";
                for (int i = 0; i < mAllGoodsItems.size(); i++) {
                    if (mPlaceOrder.item_name.equals(mAllGoodsItems.get(i).getTitle())){
                        defaultSelect = i;
                        sendwayIds = mAllGoodsItems.get(i).getSendway_ids();
                        break;
                    }
                }
                LogUtils.e("defaultSelect=" + defaultSelect);
                // 默认选中项不在前6项内时显示全部物品
                if (defaultSelect >= 6) {
                    // A default at position 8, for example, is highlighted only in the full grid,
                    // and the grid opens expanded.
                    mAllGoodsItemAdapter.changeState(defaultSelect);
                    isShowAllGoodsItems = true;
                    showAllGoodsItem(true);
                } else {
                   // A default below six has the same index in both lists, so both adapters mark
                   // it; with -1 nothing is marked and the grid stays collapsed.
                   if (defaultSelect>=0) {
                       mGoodsItemAdapter.changeState(defaultSelect);

                       mAllGoodsItemAdapter.changeState(defaultSelect);
                   }
                    showAllGoodsItem(false);
                }

                // Send ways are matched against whatever mSendWayList holds when this callback
                // runs. It is filled by a separate request started after this one. If that reply
                // has not arrived yet, the list is empty here and the grid is rebuilt when that
                // reply arrives.
                mAvaliableSendWayList.clear();
                if (!TextUtils.isEmpty(sendwayIds)) {
                    String[] sendwayIdArray = sendwayIds.split(",");
                    for (int i = 0; i < sendwayIdArray.length; i++) {
                        LogUtils.e(sendwayIdArray[i]);
                        for (SendWayBean sendWayBean : mSendWayList) {
                            LogUtils.e("sendWayBean" + sendWayBean.getTitle() + sendWayBean.getSendway_id());
                            try {
                                if (Integer.parseInt(sendwayIdArray[i]) == sendWayBean.getSendway_id()) {
                                    LogUtils.e("sendway_id" + sendwayIdArray[i] + "sendwayBean" + sendWayBean.getTitle());
                                    mAvaliableSendWayList.add(sendWayBean);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                // After rebuilding, the order's existing sendway_id is kept if it is offered. The
                // loop counter tracks its position in the list.
                mAvaliableSendWayItemAdapter = new SendWayItemAdapter(mContext, mAvaliableSendWayList);
                gv_sendway.setAdapter(mAvaliableSendWayItemAdapter);
                boolean sendwayIsMatch = false;
                int i = 0;
                for (SendWayBean sendWayBean : mAvaliableSendWayList) {
                    if (mPlaceOrder.sendway_id == sendWayBean.getSendway_id()) {
                        mAvaliableSendWayItemAdapter.changeState(i);
                        sendwayIsMatch = true;
                        break;
                    }
                    i++;
                }

                // If the current id is not offered, the first available method is selected and
                // written to the order; with an empty list nothing changes.
                if (!sendwayIsMatch && !mAvaliableSendWayList.isEmpty()) {
                    mAvaliableSendWayItemAdapter.changeState(0);
                    mPlaceOrder.sendway_id = mAvaliableSendWayList.get(0).getSendway_id();
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onException(String e) {

            }

            @Override
            public void onSuccess(int status, String result) {
                if (!TextUtils.isEmpty(result)) {
                    ToastUtils.showTextToast(mContext, result);
                }
            }
        }, new IndustriesBean());
    }

    /**
     * 选择图片及权限设置返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with RESULT_OK goes to ImageUtils. The returned list replaces
        // mImages in place, so the adapter that shares it sees the change. The add button is
        // hidden at exactly nine.
        if (requestCode == 2  && resultCode == RESULT_OK) {
            mImageUtils.onActivityResult(requestCode, resultCode, data, this, new HandleCallbackSimple<ArrayList<String>>() {
                @Override
                public void onSuccess(ArrayList<String> list) {
                    if (list != null) {
                        mImages.clear();
                        mImages.addAll(list);
                        tv_order_addpic_info.setText(mImages.size() + "/9");
                        mImageAdapter.notifyDataSetChanged();
                        if (mImages.size() == 9) {
                            iv_order_addpic.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (requestCode == 1005) {
            // On this request code the photo permission is checked again, whatever the result
            // code.
            PermissionUtils.checkTakePhotoPermission(mContext);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker opens only when the first two results are both granted; otherwise a toast
        // explains that photos cannot be uploaded.
        switch (requestCode) {
            // 访问相册/照相机的申请
            case PermissionUtils.PERMISSION_TAKEPHOTO_REQ_CODE:
                // 授权成功
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    mImageUtils.startActivityMulti(true, true);
                } else {
                    ToastUtils.showTextToast(mContext, "你没有允许程序访问相册/照相机,不能上传图片");
                }
                break;
        }
    }

}
