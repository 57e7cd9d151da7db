/*
 * RecyclerView adapter over BangBanItemBean rows built from view_common_bangban_list_item.
 * BaseRecyclerAdapter creates the holders and calls convert for each position. The constructor
 * installs a long-click listener that only logs.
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

public class CommonBangBanAdapter extends BaseRecyclerAdapter<BangBanItemBean> {

    /**
     * Keeps the listener given to setOnItemClickListener, which is also handed on to the base
     * class.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public CommonBangBanAdapter(Context ctx, List<BangBanItemBean> list) {
        super(ctx, R.layout.view_common_bangban_list_item, list);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClickListener(View v, int position) {
                LogUtils.e("onItemLongClickListener");
            }
        });
    }

    @Override
    protected <T> void convert(BaseViewHolder holder, T t, int position) {
        // convert is generic in the base class, so the item is cast back to BangBanItemBean.
        BangBanItemBean bangBanItemBean = (BangBanItemBean) t;
        holder.setText(R.id.bangban_item_title, bangBanItemBean.title);
        // The title colour is fixed to grey for every row.
        holder.setTextColor(R.id.bangban_item_title, Color.parseColor("#BCBCBC"));
        ImageLoaderUtils.displayImage(bangBanItemBean.icon, holder.getImageView(R.id.bangban_item_icon));
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener);
    }

    /**
     * The listener is stored locally before being passed to the base class.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        super.setOnItemClickListener(listener);
    }

}
