/*
 * Binds recommended items to a recycler list, showing each title and icon, with the first four
 * titles drawn in black and the rest in gray.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.base.BaseRecyclerAdapter;
import com.ixvario.base.BaseViewHolder;
import com.ixvario.bean.BangBanItemBean;
import com.ixvario.utils.ImageLoaderUtils;

import java.util.List;

public class RecommendBangBanAdapter extends BaseRecyclerAdapter<BangBanItemBean> {


    private OnItemClickListener mOnItemClickListener = null;

    //=====================================条目点击=====================================================

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        super.setOnItemClickListener(mOnItemClickListener);
    }

    public RecommendBangBanAdapter(Context context, List<BangBanItemBean> data) {
        super(context, R.layout.view_recommend_bangban_list_item, data);

        // Installs a default long-click handler that only logs the event.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClickListener(View view, int posotion) {
                LogUtils.e("onItemLongClickListener");
            }
        });
    }

    @Override
    protected <T> void convert(BaseViewHolder holder, T item, int position) {
        // The item is cast to BangBanItemBean, so the list must hold only that type.
        BangBanItemBean bean = (BangBanItemBean) item;

        holder.setText(R.id.bangban_item_title,bean.title);

        // 前四项保持默认颜色，其余置灰
        if (position == 0|| position == 1|| position == 2|| position == 3) {
            holder.setTextColor(R.id.bangban_item_title, mContext.getResources().getColor(R.color.black));
        }else{
            holder.setTextColor(R.id.bangban_item_title, Color.parseColor("#BCBCBC"));
        }


        // Passes the bean's icon value to the image loader for the row's icon view.
        ImageLoaderUtils.displayImage(bean.icon,holder.getImageView(R.id.bangban_item_icon));
    }




    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        super.setOnItemLongClickListener(mOnItemLongClickListener);
    }
}
