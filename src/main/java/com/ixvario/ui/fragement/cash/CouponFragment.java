/*
 * Shows a pull-to-refresh, paged list of coupons and, in select mode, lets the user tick coupons
 * for an order up to a money limit. The newInstace overloads pack the state, header texts, icon,
 * select flag and optional coupon words into the arguments. setContentViewId reads them back into
 * request parameters and fields, and setAdapter passes those fields to CouponAdapter.
 * setDataDefaultStatus pre-ticks coupons named by the order page, and item clicks toggle a tick
 * against the limit before refreshing the adapter; getCoupon hands the same mDatas list to
 * callers.
 */
package com.ixvario.ui.fragement.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.adapter.CouponAdapter;
import com.ixvario.base.PtrListViewFragment;
import com.ixvario.bean.Coupon;
import com.ixvario.bean.CouponWords;
import com.ixvario.utils.Constant;
import com.ixvario.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：优惠券
 */
public class CouponFragment extends PtrListViewFragment<Coupon> {

    /**
     * 优惠券使用 <br>
     * 未使用 <br>
     * 已使用 <br>
     * 已过期 <br>
     */
    public static final int STATE_UNUSED = 1;
    public static final int STATE_USED = 2;
    public static final int STATE_EXPIRED = 3;
    
    /**
     * Defaults to STATE_UNUSED and is replaced by the "stat" argument; it goes both into the
     * request parameters and to the adapter.
     */
    private int stat =1;
    
    /**
     * When true the list acts as a picker for an order: clicks toggle coupons and the "use"
     * parameter is not sent.
     */
    private boolean select = false;
    private CouponAdapter mAdapter ;

    /**
     * Upper bound, in the same units as value/100, for the total of ticked coupons; it comes from
     * the fromOrderPay bundle and stays 0.0 otherwise.
     */
    private Double can_use_coupon= 0.0;
    /**
     * Comma-separated coupon codes already chosen on the order page, or null when none were
     * passed.
     */
    private String selected_coupon_ids=null;

    /**
     * Position of the last click whose tick was accepted; -1 until one is.
     */
    private int selectPos=-1;
    @Override
    protected void setContentViewId() {
        Bundle bundle = getArguments();
        LogUtils.e("CouponFragment setContentViewId");
        if(bundle != null){
            paramMap.put("stat", bundle.getInt("stat"));
            stat = bundle.getInt("stat");
            select = bundle.getBoolean("select", false);
            mCouponWords = bundle.getParcelableArrayList("couponwords");
        }
        // In select mode the nested fromOrderPay bundle supplies the limit and the preselected
        // codes; without it the limit stays 0.0, and every tick of a positive-value coupon is then
        // refused, because 0 is not below 0.
        if(select){
           Bundle b = bundle.getBundle("fromOrderPay");
           if(b!=null) {
               can_use_coupon = b.getDouble("can_use_coupons");
               selected_coupon_ids = b.getString("selected_coupons");
               LogUtils.e("selected_coupon_ids"+selected_coupon_ids);
               LogUtils.e("can_use_coupon"+can_use_coupon);
           }

        } else {
            paramMap.put("use", "1");
        }
        // Endpoint and bean class name used to load pages of Coupon objects.
        requestUrl = Constant.URL.GOODS_COUPON_LIST;
        beanName = "com.ixvario.bean.Coupon";
    }

    /**
     * Starts as an empty list but is overwritten by the "couponwords" argument, which the
     * overloads without that parameter set to null.
     */
    ArrayList<CouponWords> mCouponWords = new ArrayList<CouponWords>();
    @Override
    protected BaseAdapter setAdapter() {
        // A null word list selects the adapter constructor that takes no word list.
        if(mCouponWords != null){
            mAdapter = new CouponAdapter(getActivity(), mDatas, stat, select, mCouponWords);
        }else {
            mAdapter = new CouponAdapter(getActivity(), mDatas, stat, select);
        }
        return mAdapter;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void setDataDefaultStatus(List<Coupon> mDatas) {
        // Compares each preselected code with every loaded coupon's code and only ever sets select
        // to true, so unlisted coupons keep their flag; e.g. "A1,B2" ticks the coupons whose code
        // is A1 or B2.
        if(select){
            LogUtils.e("CouponFragment setDataDefaultStatus"+selected_coupon_ids);
            if(selected_coupon_ids!= null) {
                String selected_coupon[] = selected_coupon_ids.split(",");
                LogUtils.e("selected_coupon length="+selected_coupon.length);
                if(selected_coupon.length>0){
                    for(int i=0;i<selected_coupon.length;i++){
                        LogUtils.e("mDatasSize"+mDatas.size());
                        for(Coupon coupon: mDatas){
                            LogUtils.e("coupon id="+coupon.code);
                            if(selected_coupon[i].equals(coupon.code)){
                                LogUtils.e("coupon set selected"+coupon.code);
                                coupon.select= true;
                            }
                        }
                    }
                }
            }
        }

    }

    private void updateItemView(int itemPos){

    }

    @Override
    public void RefreshBeginHandler() {
        // A refresh always restarts from the beginning, with from 0 and a page size of 10, and
        // passes true to loadData to mark it as a reload.
        paramMap.put("from", 0);
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        loadData(true, paramMap);
    }

    @Override
    public void OnLoadMoreHandler() {
        // Cursor paging: from is the id of the last loaded coupon, or 0 when the list is empty or
        // its last entry is null, and each page asks for 10 more.
        paramMap.put("from", 0);
        if(mDatas.size()>0){
            Coupon coupon = mDatas.get(mDatas.size()-1);
            if(coupon!=null){
                paramMap.put("from", coupon.id);
            }
        }
        paramMap.put("last", 0);
        paramMap.put("size", 10);
        loadData(false, paramMap);
    }

    @Override
    protected AdapterView.OnItemClickListener setOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(select) {
                    // Unticking needs no check; only a tick that turns select on is tested against
                    // the limit below.
                    mDatas.get(position).select = !mDatas.get(position).select;
                    if(mDatas.get(position).select) {
                        Double coupon_value=0.0;
                        for(Coupon mcoupon:mDatas){
                            if(mcoupon.select){
                                // This sums every selected coupon, in yuan.
                                coupon_value +=(double)mcoupon.value/100;
                            }
                        }
                        LogUtils.e("coupon_value"+coupon_value+"can_use_coupon"+can_use_coupon);
                        // A tick is kept if the new total fits the limit, or if the total without
                        // this coupon was still below it. E.g. with a limit of 10.0 and 8.00
                        // already ticked, ticking a coupon of value 500 gives 13 > 10, but 8 < 10,
                        // so it stays. With 10.00 already ticked, 10 is not below 10, so the tick
                        // is undone and a toast says the order's discount limit is reached.
                        if(coupon_value<=can_use_coupon){
                            selectPos = position;
                        }else {
                            if(coupon_value-(double)mDatas.get(position).value/100<can_use_coupon){
                                selectPos = position; }
                            else  {
                                ToastUtils.showTextToast(getActivity(),"本单优惠金额己达上限");
                                mDatas.get(position).select = !mDatas.get(position).select;}
                        }
                    }
                    // Runs on every click in select mode so the adapter redraws the changed tick.
                    mAdapter.notifyDataSetChanged();
                }
            }
        };

    }
    /**
     * 初始化页面控件
     */
    @Override
    public void initView(View view) {
        // Fills the header texts and icon from the same arguments the factory methods wrote.
        Bundle bundle = getArguments();
        if(bundle != null){
            tv_listview_info1.setText(bundle.getString("info1"));
            tv_listview_info2.setText(bundle.getString("info2"));
            iv_icon.setImageResource(bundle.getInt("iconResId"));
        }
    }
    
    /**
     * All four overloads end in the six-argument one; the shorter ones default select to false and
     * the coupon words to null.
     */
    public static CouponFragment newInstace(int stat, String info1, String info2, int iconResId, ArrayList<CouponWords> mCouponWorkds){
        return newInstace(stat, info1, info2, iconResId, false,mCouponWorkds);
    }

    public static CouponFragment newInstace(int stat, String info1, String info2, int iconResId){
       return newInstace(stat, info1, info2, iconResId, false,null);
    }

    public static CouponFragment newInstace(int stat, String info1, String info2, int iconResId, boolean select){
       return newInstace(stat, info1, info2, iconResId, select,null);
    }

    public static CouponFragment newInstace(int stat, String info1, String info2, int iconResId, boolean select,ArrayList<CouponWords> mCouponWorkds){
        CouponFragment fragment = new CouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("stat", stat);
        bundle.putString("info1", info1);
        bundle.putString("info2", info2);
        bundle.putInt("iconResId", iconResId);
        bundle.putBoolean("select", select);
        bundle.putParcelableArrayList("couponwords",mCouponWorkds);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the fragment's own data list, select flags included, so callers read the ticked
     * coupons straight from it.
     */
    public List<Coupon> getCoupon() {
        return mDatas;
    }
}
