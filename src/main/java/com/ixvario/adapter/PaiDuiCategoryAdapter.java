/*
 * Binds category items to a recycler list, showing each item's title and handing its icon to the
 * image loader, inside the row layout passed to the base adapter.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.base.BaseRecyclerAdapter;
import com.ixvario.base.BaseViewHolder;
import com.ixvario.bean.PaiDuiItemBean;
import com.ixvario.utils.ImageLoaderUtils;

import java.util.List;

public class PaiDuiCategoryAdapter extends BaseRecyclerAdapter<PaiDuiItemBean> {


    private OnItemClickListener mOnItemClickListener = null;

    //=====================================条目点击=====================================================

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The listener is kept in a field and also handed to the base adapter.
        mOnItemClickListener = onItemClickListener;
        super.setOnItemClickListener(mOnItemClickListener);
    }

    public PaiDuiCategoryAdapter(Context context, List<PaiDuiItemBean> data) {
        super(context, R.layout.view_paidui_category_list_item, data);

        // Registers a default long-click handler that only logs the event.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClickListener(View view, int posotion) {
                LogUtils.e("onItemLongClickListener");
            }
        });
    }

    @Override
    protected <T> void convert(BaseViewHolder holder, T item, int position) {
        // The generic item is cast back to PaiDuiItemBean, so the list must hold only that type.
        PaiDuiItemBean bean = (PaiDuiItemBean) item;

        holder.setText(R.id.paidui_item_title,bean.title);
        ImageLoaderUtils.displayImage(bean.icon,holder.getImageView(R.id.paidui_item_icon));
    }




    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        super.setOnItemLongClickListener(mOnItemLongClickListener);
    }
}
