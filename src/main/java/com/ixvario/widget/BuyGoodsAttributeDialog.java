/*
 * A bottom-anchored dialog for choosing a product's specifications and buy quantity before an
 * immediate purchase. The constructor builds the window and looks up the views, and init then
 * fills them from a BuyGoodsInfo. Each tap on a specification value is recorded in a map keyed by
 * its group id. On confirm, the choices are copied into an array, a quantity of at least one is
 * checked, and the result goes to the registered OnDialogListener as a Bundle, with the choices
 * converted into a ShopCartGoodsInfo.
 */
package com.ixvario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.adapter.GoodsAttributesAdapter;
import com.ixvario.bean.BuyGoodsInfo;
import com.ixvario.bean.GoodsAttributesBean;
import com.ixvario.bean.ShopCartGoodsAttributesBean;
import com.ixvario.bean.ShopCartGoodsInfo;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.AmountView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 立即购买商品时选择商品规格的弹出窗
 */
public class BuyGoodsAttributeDialog extends Dialog implements OnClickListener {

    private Context mContext;
    private ImageView iv_close;
    private Button btn_confirm;
    private ImageView iv_goods_image, iv_addto_shopcart;
    private TextView tv_goods_name, tv_goods_price, tv_goods_purchase_price;
    private ListView lv_goods_attributes;
    private AmountView av_edit_num;
    /**
     * Public and also set through setOnDialogListener; when it is null, the confirm button does
     * nothing and the close button only dismisses.
     */
    public OnDialogListener onDialogListener;
    private GoodsAttributesAdapter mGoodsAttributesAdapter;
    private ArrayList<GoodsAttributesBean> goodsAttributesBeenList;
    private String goodsname;
    private String data;
    private BuyGoodsInfo mBuyGoodsInfo;
    /**
     * One entry per specification group, keyed by gs_id, so picking another value in the same
     * group replaces the earlier pick rather than adding to it.
     */
    private Map<String, ShopCartGoodsAttributesBean> mSelectAttributes;
    /**
     * Filled from mSelectAttributes on each valid confirm click, then sorted in place and cloned
     * by ConvertGoodsInfo.
     */
    ShopCartGoodsAttributesBean[] mSelectShopCartGoodsAttributesList;

    /**
     * Must be called after the constructor, because it writes into views that initView looks up.
     * It allocates a fresh selection map and group list, so calling it again for another product
     * drops earlier picks.
     */
    public void init(BuyGoodsInfo buyGoodsInfo) {
        mSelectAttributes = new HashMap<String, ShopCartGoodsAttributesBean>();
        goodsAttributesBeenList = new ArrayList<GoodsAttributesBean>();
        mBuyGoodsInfo = buyGoodsInfo;
        ImageLoaderUtils.displayImage(buyGoodsInfo.goods_thumb, iv_goods_image,
                R.drawable.shop_default_img);
        tv_goods_name.setText(buyGoodsInfo.goods_name);
        tv_goods_price.setText(Utils.fen2yuanpre(buyGoodsInfo.price));
        tv_goods_purchase_price.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
        tv_goods_purchase_price.setText(Utils
                .fen2yuanpre(buyGoodsInfo.purchase_price));
        // Remaining stock is stock_num minus buy_num; for example, 10 in stock with 3 already
        // bought gives an AmountView limit of 7.
        av_edit_num.setGoods_storage(buyGoodsInfo.stock_num - buyGoodsInfo.buy_num);
        LogUtils.e("storage=" + (buyGoodsInfo.stock_num - buyGoodsInfo.buy_num));
        // With nothing left, the add icon is greyed out and its click listener is removed,
        // replacing the listener set in initView, so the quantity editor cannot be opened.
        if ((buyGoodsInfo.stock_num - buyGoodsInfo.buy_num) == 0) {
            iv_addto_shopcart
                    .setImageResource(R.drawable.icon_shopcart_increase_disabled);
            iv_addto_shopcart.setOnClickListener(null);
        } else {
            iv_addto_shopcart.setImageResource(R.drawable.icon_shopcart_increase);
            iv_addto_shopcart.setOnClickListener(this);
        }

        // Each init starts with quantity 0, showing the add icon and hiding the editor; the icon's
        // click handler swaps these.
        av_edit_num.setAmount(0);
        iv_addto_shopcart.setVisibility(View.VISIBLE);
        av_edit_num.setVisibility(View.GONE);



        // If the product has no specification groups, no adapter is created, and the list gets
        // whatever adapter mGoodsAttributesAdapter already holds, which is null on the first call.
        if (buyGoodsInfo.standard.length > 0) {
            for (int i = 0; i < buyGoodsInfo.standard.length; i++) {
                goodsAttributesBeenList.add(buyGoodsInfo.standard[i]);
            }
            mGoodsAttributesAdapter = new GoodsAttributesAdapter(mContext,
                    goodsAttributesBeenList);
            // parent_position indexes the group in goodsAttributesBeenList and position indexes
            // the value within that group's attribute array.
            mGoodsAttributesAdapter.setAttributesItemClickListener(new GoodsAttributesAdapter.AttributesItemClickListener() {
                @Override
                public void onAttributesItemClicked(int parent_position, int position) {
                    GoodsAttributesBean goodsAttributesBean = goodsAttributesBeenList.get(parent_position);
                    String imageurl = goodsAttributesBean.attribute[position].imgurl;
                    LogUtils.e("parent_position=" + parent_position + "position=" + position + "imageurl=" + imageurl);
                    // The thumbnail switches to the value's own image only when one is given;
                    // otherwise the current image stays.
                    if (!TextUtils.isEmpty(imageurl)) {
                        ImageLoaderUtils.displayImage(imageurl, iv_goods_image,
                                R.drawable.shop_default_img);
                    }
                    ShopCartGoodsAttributesBean mShopCartGoodsAttributesBean = new ShopCartGoodsAttributesBean();
                    mShopCartGoodsAttributesBean.gs_id = goodsAttributesBean.gs_id;
                    mShopCartGoodsAttributesBean.gsd_id = goodsAttributesBean.attribute[position].gsd_id;
                    mShopCartGoodsAttributesBean.gsd_name = goodsAttributesBean.attribute[position].gsd_name;
                    // Keying by gs_id keeps at most one pick per group; the confirm check relies
                    // on this count.
                    mSelectAttributes.put(goodsAttributesBean.gs_id, mShopCartGoodsAttributesBean);
                }
            });
        }
        lv_goods_attributes.setAdapter(mGoodsAttributesAdapter);

    }

    /**
     * Sizes the window to the full display width and pins it to the bottom of the screen, over a
     * transparent background and with an in/out animation, then looks up the views.
     */
    public BuyGoodsAttributeDialog(Context context) {
        super(context, R.style.custom_dialog);
        mContext = context;
        getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        setContentView(R.layout.dialog_select_goods_attributes);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        lp.width = width;// 定义宽度
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        initView();

    }

    private void initView() {

        iv_close = (ImageView) findViewById(R.id.iv_close);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        iv_goods_image = (ImageView) findViewById(R.id.iv_goods_thumb);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_goods_purchase_price = (TextView) findViewById(R.id.tv_goods_purchase_price);
        lv_goods_attributes = (ListView) findViewById(R.id.lv_goods_attributes);
        iv_addto_shopcart = (ImageView) findViewById(R.id.iv_addto_shopcart);
        av_edit_num = (AmountView) findViewById(R.id.av_edit_num);
        btn_confirm.setOnClickListener(this);
        // This listener may later be removed by init when there is no remaining stock.
        iv_addto_shopcart.setOnClickListener(this);
        iv_close.setOnClickListener(this);

        // Once the quantity drops to 0, the editor is hidden and the add icon returns, the reverse
        // of the iv_addto_shopcart click.
        av_edit_num.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                if (amount == 0) {
                    av_edit_num.setVisibility(View.GONE);
                    iv_addto_shopcart.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                if (onDialogListener != null)
                    onDialogListener.cancel(data);
                break;
            case R.id.btn_confirm:
                if (onDialogListener != null) {
                    // Counts picks against groups: with colour and size groups, picking two
                    // colours but no size leaves one map entry against two groups, so the user is
                    // asked to choose.
                    if (mSelectAttributes.size() < goodsAttributesBeenList.size()) {
                        ToastUtils.showTextToast(mContext, "请选商品规格");
                        break;
                    }
                    LogUtils.e("size=" + mSelectAttributes.size());
                    // The map's values are copied in HashMap iteration order; ConvertGoodsInfo
                    // later sorts them with the bean's comparator.
                    mSelectShopCartGoodsAttributesList = new ShopCartGoodsAttributesBean[mSelectAttributes.size()];
                    int j = 0;
                    for (String key : mSelectAttributes.keySet()) {
                        mSelectShopCartGoodsAttributesList[j] = mSelectAttributes.get(key);
                        j++;
                    }
                    j = 0;
                    while (j < mSelectShopCartGoodsAttributesList.length) {
                        LogUtils.e("j=" + j + "gs_id=" + mSelectShopCartGoodsAttributesList[j].gs_id + "gsd_id=" + mSelectShopCartGoodsAttributesList[j].gsd_id);
                        j++;
                    }
                    // The specification check runs first, so a missing quantity is reported only
                    // after every group has a pick.
                    if(av_edit_num.getAmount() < 1) {
                        ToastUtils.showTextToast(mContext, "选购买数量");
                        break;
                    }
                    // The Bundle carries the converted goods under "shopcartgoodsinfo" and the
                    // chosen quantity under "amount"; the dialog closes only after the listener
                    // returns.
                    ShopCartGoodsInfo shopCartGoodsInfo = ConvertGoodsInfo(mBuyGoodsInfo);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("shopcartgoodsinfo", shopCartGoodsInfo);
                    bundle.putInt("amount", av_edit_num.getAmount());
                    onDialogListener.dialog(bundle);
                    dismiss();
                }
                break;
            case R.id.iv_addto_shopcart:
                // Opening the editor starts the quantity at 1, so confirming straight away passes
                // the quantity check.
                av_edit_num.setAmount(1);
                av_edit_num.setVisibility(View.VISIBLE);
                iv_addto_shopcart.setVisibility(View.GONE);
                break;

        }
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }


    /**
     * Copies shop, name, id, price, bought count and stock from the purchase info, and attaches
     * the chosen specifications as its standard array.
     */
    private ShopCartGoodsInfo ConvertGoodsInfo(BuyGoodsInfo mBuyGoodsInfo) {
        ShopCartGoodsInfo mShopCartGoodsInfo = new ShopCartGoodsInfo();
        mShopCartGoodsInfo.shop_id = mBuyGoodsInfo.shop_id;
        mShopCartGoodsInfo.goods_name = mBuyGoodsInfo.goods_name;
        mShopCartGoodsInfo.id = mBuyGoodsInfo.goods_id;
        mShopCartGoodsInfo.goods_price = mBuyGoodsInfo.price;
        mShopCartGoodsInfo.num = mBuyGoodsInfo.buy_num;
        mShopCartGoodsInfo.stock_num = mBuyGoodsInfo.stock_num;
        ShopCartGoodsAttributesBean.ComparatorAttributes comparatorAttributes = new ShopCartGoodsAttributesBean.ComparatorAttributes();
        // Sorting first gives the standard array the comparator's order rather than the hash map's
        // order.
        Arrays.sort(mSelectShopCartGoodsAttributesList, comparatorAttributes);
        mShopCartGoodsInfo.standard = mSelectShopCartGoodsAttributesList.clone();
        for (int i = 0; i < mShopCartGoodsInfo.standard.length; i++) {
            mShopCartGoodsInfo.standard[i].gs_id = mSelectShopCartGoodsAttributesList[i].gs_id;
            mShopCartGoodsInfo.standard[i].gsd_id = mSelectShopCartGoodsAttributesList[i].gsd_id;
            LogUtils.e("gs_id=" + mShopCartGoodsInfo.standard[i].gs_id + "gsd_id=" + mShopCartGoodsInfo.standard[i].gsd_id);
        }
        return mShopCartGoodsInfo;
    }


}
