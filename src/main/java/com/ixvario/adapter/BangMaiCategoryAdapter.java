/*
 * Recycler adapter that shows each BangMaiCategory as a title plus an icon, which ImageLoaderUtils
 * loads from the category's icon value into view_bangmai_category_list_item. Click and long-click
 * listeners are passed through to BaseRecyclerAdapter.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.base.BaseRecyclerAdapter;
import com.ixvario.base.BaseViewHolder;
import com.ixvario.bean.BangMaiCategory;
import com.ixvario.utils.ImageLoaderUtils;

import java.util.List;

public class BangMaiCategoryAdapter extends BaseRecyclerAdapter<BangMaiCategory> {
    private OnItemClickListener mOnItemClickListener = null;

    public BangMaiCategoryAdapter(Context context, List<BangMaiCategory> datas) {
        super(context, R.layout.view_bangmai_category_list_item, datas);
        // Registers a long-click listener that only writes a log line. A later
        // setOnItemLongClickListener call hands a different listener to the base class.
        setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClickListener(View v, int position) {
                LogUtils.e("onItemLongClickListener");
            }
        });
    }

    @Override
    protected <T> void convert(BaseViewHolder holder, T itemData, int position) {
        // Items arrive typed as T, so each is cast, and an item that is not a BangMaiCategory
        // throws ClassCastException.
        BangMaiCategory theCategory = (BangMaiCategory)itemData;
        holder.setText(R.id.bangmai_category_title, theCategory.title);

        ImageLoaderUtils.displayImage(theCategory.icon, holder.getImageView(R.id.bangmai_category_icon));
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        // Keeps its own reference to the listener as well as passing it on to BaseRecyclerAdapter.
        mOnItemClickListener = l;
        super.setOnItemClickListener(l);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        super.setOnItemLongClickListener(l);
    }
}
