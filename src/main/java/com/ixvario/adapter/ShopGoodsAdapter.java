/*
 * Binds each BuyGoodsInfo to a goods row and turns taps on the row's controls into shopping-cart
 * updates. For each row, getView picks one of two modes: goods with a non-empty standard array
 * show a select button that opens a shared BuyGoodsAttributeDialog, while the others switch
 * between an add-to-cart icon and an AmountView. Each cart change first writes buy_num back into
 * the BuyGoodsInfo and then passes a ShopCartGoodsInfo to the ShopCartChangeListener, so a row
 * drawn again later shows the stored count. Until setShopCartChangeListener is called, taps on the
 * add icon and amount changes alter only the row's views and leave buy_num unchanged.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.BuyGoodsInfo;
import com.ixvario.bean.ShopCartGoodsInfo;
import com.ixvario.listener.OnDialogListener;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.Utils;
import com.ixvario.view.AmountView;
import com.ixvario.widget.BuyGoodsAttributeDialog;

import java.util.List;

/**
 * 多功能的adapter
 *
 */
public class ShopGoodsAdapter extends Common2Adapter<BuyGoodsInfo> {

    /**
     * Receives the cart additions and removals; it stays null until setShopCartChangeListener is
     * called.
     */
    private ShopCartChangeListener mShopCartChangeListener;
    /**
     * Created on the first tap of a select button and reused for every row; each tap replaces its
     * listener and re-inits it with that row's goods.
     */
    private BuyGoodsAttributeDialog mGoodsAttributesDialog;
    
	public ShopGoodsAdapter(Context context, List<BuyGoodsInfo> datas) {
		super(context, datas);
	}

	public final class ViewHolder {
        @ViewInject(R.id.iv_goods_thumb)
        private ImageView iv_goods_thumb;
        @ViewInject(R.id.tv_goods_name)
        private TextView tv_goods_name;
        @ViewInject(R.id.tv_goods_describe)
        private TextView tv_goods_describe;
        @ViewInject(R.id.tv_goods_price)
        private TextView tv_goods_price;
        @ViewInject(R.id.tv_buy_num)
        private TextView tv_buy_num;
        @ViewInject(R.id.addto_shopcart)
        private ImageView addto_shopcart;
        @ViewInject(R.id.av_edit_num)
        private AmountView av_edit_num;
        @ViewInject(R.id.tv_goods_purchase_price)
        private TextView tv_goods_purchase_price;
        @ViewInject(R.id.tv_select_standard)
        private TextView tv_select_standard;
        int position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new rows are inflated; recycled rows reuse their holder, so each view property
		// below is set on every path or a recycled row would keep another goods' state.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.view_buy_goods_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
        final  BuyGoodsInfo buyGoodsInfo = mDatas.get(position);
        try {
        	
        	ImageLoaderUtils.displayImage(buyGoodsInfo.goods_thumb, holder.iv_goods_thumb, R.drawable.shop_default_img);
            holder.tv_goods_name.setText(buyGoodsInfo.goods_name);
            if (TextUtils.isEmpty(buyGoodsInfo.describe)) {
                holder.tv_goods_describe.setText(""); 
            } else {
                holder.tv_goods_describe.setText("" + buyGoodsInfo.describe);
            }
            
            holder.tv_goods_price.setText(Utils.fen2yuan(buyGoodsInfo.price));
            holder.tv_goods_purchase_price.setText(Utils.fen2yuanpre(buyGoodsInfo.purchase_price));
            // Paint.setFlags replaces all of the paint's flags with the strike-through flag alone.
            holder.tv_goods_purchase_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //设置删除线
            holder.av_edit_num.setGoods_storage(buyGoodsInfo.stock_num);
            holder.av_edit_num.setAmount(buyGoodsInfo.buy_num);
            
            // Example: a standard array of length 2 with buy_num 3 shows the select button and a
            // count label of 3, while a null standard with buy_num 0 shows only the add icon.
            if(buyGoodsInfo.standard != null && buyGoodsInfo.standard.length > 0){ //如果有规格的商品，则显示规格选择按钮，不显示数量编辑按钮
            	holder.addto_shopcart.setVisibility(View.GONE);
            	holder.av_edit_num.setVisibility(View.GONE);
            	holder.tv_select_standard.setVisibility(View.VISIBLE);
            	if(buyGoodsInfo.buy_num == 0){
            		holder.tv_buy_num.setVisibility(View.GONE);
            	} else {
            		holder.tv_buy_num.setVisibility(View.VISIBLE);
            		holder.tv_buy_num.setText("" + buyGoodsInfo.buy_num);
            	}
            } else { 
            	holder.tv_select_standard.setVisibility(View.GONE);
            	holder.tv_buy_num.setVisibility(View.GONE);
            	if(buyGoodsInfo.buy_num == 0){
            		holder.av_edit_num.setVisibility(View.GONE);
            		holder.addto_shopcart.setVisibility(View.VISIBLE);
            	} else {
            		holder.av_edit_num.setVisibility(View.VISIBLE);
            		holder.av_edit_num.setAmount(buyGoodsInfo.buy_num);
            		holder.addto_shopcart.setVisibility(View.GONE);
            	}
            }	
            
            // A stock_num of 0 greys the add icon and clears its listener, so a recycled row loses
            // any earlier handler; any other value, negative included, keeps the icon active.
            if(buyGoodsInfo.stock_num == 0){
        		holder.addto_shopcart.setImageResource(R.drawable.icon_shopcart_increase_disabled);
        		holder.addto_shopcart.setOnClickListener(null);
        	} else { 
                holder.addto_shopcart.setImageResource(R.drawable.icon_shopcart_increase);
                // The anonymous listener can capture only final locals, so this copy pins the
                // holder bound to this row.
                final ViewHolder rowHolder = holder;
                holder.addto_shopcart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rowHolder.addto_shopcart.setVisibility(View.GONE);
                        rowHolder.av_edit_num.setAmount(1);
                        rowHolder.av_edit_num.setVisibility(View.VISIBLE);
                        if (mShopCartChangeListener != null ) {
                        	// buy_num is set before ConvertGoodsInfo runs so that the converted
                        	// num reads 1.
                        	buyGoodsInfo.buy_num = 1;
                            mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(buyGoodsInfo), rowHolder.addto_shopcart, 1);
                        }
                    }
                });
        	} 
            
        	final ViewHolder rowHolder = holder;
            holder.av_edit_num.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                @Override
                public void onAmountChange(View view, int amount) {
                    // An amount of zero returns the row to the add-icon state and reports a
                    // removal with amount 0.
                    if (amount == 0) {
                        rowHolder.av_edit_num.setVisibility(View.GONE);
                        rowHolder.addto_shopcart.setVisibility(View.VISIBLE);
                        if (mShopCartChangeListener != null) {
                        	buyGoodsInfo.buy_num = 0;
                            mShopCartChangeListener.removeFromShopCart(ConvertGoodsInfo(buyGoodsInfo), amount);
                        }
                    } else {
                        if (mShopCartChangeListener != null) {
                            // An increase passes the add icon and a decrease passes null, and
                            // either way the listener gets the new total: going from 2 to 3 calls
                            // addtoShopCart with num 3, the icon and 3, while going from 3 to 2
                            // passes null and 2.
                            if (buyGoodsInfo.buy_num < amount) {
                            	buyGoodsInfo.buy_num = amount;
                                mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(buyGoodsInfo), rowHolder.addto_shopcart, amount);
                            } else {
                            	buyGoodsInfo.buy_num = amount;
                                mShopCartChangeListener.addtoShopCart(ConvertGoodsInfo(buyGoodsInfo), null, amount);
                            }
                        }
                    }
                }
            });
            
            // The select button follows the same stock rule as the add icon, and its handler is
            // cleared for a recycled row with no stock.
            if(buyGoodsInfo.stock_num == 0){
            	holder.tv_select_standard.setBackgroundResource(R.drawable.bg_buy_select_attributes_disabled);
            	holder.tv_select_standard.setOnClickListener(null);
            } else {
            	holder.tv_select_standard.setBackgroundResource(R.drawable.bg_buy_select_attributes);
                holder.tv_select_standard.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					if ( null == mGoodsAttributesDialog ) {
        			    	mGoodsAttributesDialog = new BuyGoodsAttributeDialog(mContext);
        			    }
        			    	// A new OnDialogListener is set on each tap, so the confirmation adds
        			    	// to the goods of the row tapped last.
        			    	mGoodsAttributesDialog.setOnDialogListener(new OnDialogListener(){
        						@Override
        						public void dialog(Bundle bundle) {
        							if ( null != bundle ) {
        								ShopCartGoodsInfo info = (ShopCartGoodsInfo)bundle.getParcelable("shopcartgoodsinfo");
                                        int quantity = bundle.getInt("amount");
                                        // buy_num adds up the quantity from each confirmation (2
                                        // then 3 gives 5) and grows even with no listener, while
                                        // the cart receives the dialog's own ShopCartGoodsInfo
                                        // rather than one built by ConvertGoodsInfo.
                                        buyGoodsInfo.buy_num += quantity;
                                        if ( null != info && null != mShopCartChangeListener ) {
                                        	mShopCartChangeListener.addtoShopCart(info, null, quantity);
        				                }
        							}
        						}
        						@Override
        						public void cancel(String msg) {
        						}
        			    	});
    					// init runs after the listener is set and before show, using this row's
    					// goods.
    					mGoodsAttributesDialog.init(buyGoodsInfo);
        			    mGoodsAttributesDialog.show();
    				}
                
                });
            }
        }catch (Exception e){

        }
		return convertView;
	}
	
	public void setShopCartChangeListener(ShopCartChangeListener listener) {
		mShopCartChangeListener = listener;
	}
	
	/**
	 * Copies the cart fields into a new ShopCartGoodsInfo: goods_id becomes id, price becomes
	 * goods_price, and num takes the current buy_num, so callers update buy_num first.
	 */
	private ShopCartGoodsInfo ConvertGoodsInfo(BuyGoodsInfo info) {
       ShopCartGoodsInfo shopcartinfo = new ShopCartGoodsInfo();
       shopcartinfo.shop_id = info.shop_id;
       shopcartinfo.goods_name = info.goods_name;
       shopcartinfo.id = info.goods_id;
       shopcartinfo.goods_price = info.price;
       shopcartinfo.num = info.buy_num;
       shopcartinfo.stock_num = info.stock_num;
       return shopcartinfo;
	}
	@Override
	public BuyGoodsInfo getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it follows the row's index rather than the goods.
		return position;
	}

}
