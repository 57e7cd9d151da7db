/*
 * Binds BuyGoodsCategory items to a RecyclerView row layout, setting each category's name and
 * loading its image from cate_img through ImageLoaderUtils. The constructor installs a long-click
 * listener that only logs. A click listener is kept in a field and also passed on to
 * BaseRecyclerAdapter.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.base.BaseRecyclerAdapter;
import com.ixvario.base.BaseViewHolder;
import com.ixvario.bean.BuyGoodsCategory;
import com.ixvario.utils.ImageLoaderUtils;

import java.util.List;

public class GoodsCategoryAdapter extends BaseRecyclerAdapter<BuyGoodsCategory> {

    private BaseRecyclerAdapter.OnItemClickListener mOnItemClickListener = null;

    public GoodsCategoryAdapter(Context context, List<BuyGoodsCategory> mDatas) {
        super(context, R.layout.view_goods_category_list_item, mDatas);
        // Installed during construction, so every instance starts with this logging long-click
        // handler.
        setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClickListener(View view, int position) {
                LogUtils.e("onItemLongClickListener");
            }
        });
    }

    @Override
    protected <T> void convert(BaseViewHolder holder, T elements, int position) {
        // convert is declared generic, so the element is cast back to BuyGoodsCategory; an element
        // of another type would throw ClassCastException.
        BuyGoodsCategory buyGoodsCategory = (BuyGoodsCategory) elements;
        holder.setText(R.id.goods_category_name, buyGoodsCategory.cate_name);
        ImageLoaderUtils.displayImage(buyGoodsCategory.cate_img, holder.getImageView(R.id.goods_category_image));
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        super.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        super.setOnItemLongClickListener(onItemLongClickListener);
    }
}
