/*
 * Callbacks a cart adapter uses to tell its host that a row's quantity changed, or that goods were
 * added to or removed from the cart.
 */
package com.ixvario.adapter;

import android.view.View;

import com.ixvario.bean.ShopCartGoodsInfo;

public interface ShopCartChangeListener {
    public void changeShopCartGoodsAmount(int position, int current_buy_num);

    public void addtoShopCart(ShopCartGoodsInfo mShopCartGoodsInfo, View startAnimView, int position);

    public void removeFromShopCart(ShopCartGoodsInfo mShopCartGoodsInfo, int position);
}
