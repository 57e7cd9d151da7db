/*
 * Backs a RecyclerView of item-name strings with multiple selection. A Boolean Vector parallel to
 * the data holds one flag per name, changeState toggles a single flag and redraws, and convert
 * styles each row from its flag. getSelectedItems joins the chosen names with commas and
 * unSelecteAll clears every flag, so callers can read and reset the choice. A long-click listener
 * that only logs is installed in the constructor.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.ixvario.R;
import com.ixvario.base.BaseRecyclerAdapter;
import com.ixvario.base.BaseViewHolder;

import java.util.List;
import java.util.Vector;

public class GoodsItemNameAdapter extends BaseRecyclerAdapter<String> {

    private BaseRecyclerAdapter.OnItemClickListener mOnItemClickListener = null;

    private int lastPosition = -1;
    private Vector<Boolean> vector = new Vector<Boolean>();// 用vector保存每次选择的状态，一旦一个位置的状态改变，更新数据，刷新listview

    public GoodsItemNameAdapter(Context context, List<String> mData) {
        super(context, R.layout.view_goodsitem_name_list_item, mData);
        // Flags start false and are sized once from this list, so positions must stay below its
        // initial size.
        for (int i = 0; i < mData.size(); i++) {
            vector.add(false);
        }
        setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClickListener(View view, int position) {
                LogUtils.e("onItemLongClickListener");
            }
        });
    }

    @Override
    protected <T> void convert(BaseViewHolder holder, T elements, int position) {

        holder.setText(R.id.goods_item_name, elements.toString());

        // Selected rows get the focused background with orange text, others the plain background
        // with grey text. Both branches set both properties, so rebinding a row always restores
        // the look that matches its flag.
        if (vector.elementAt(position)) {
            holder.setTextBackground(R.id.goods_item_name,mContext.getResources().getDrawable(R.drawable.bg_buy_itemname_focused));
            holder.setTextColor(R.id.goods_item_name, Color.rgb(254, 158, 56));
        } else {
            holder.setTextBackground(R.id.goods_item_name,mContext.getResources().getDrawable(R.drawable.bg_buy_itemname));
            holder.setTextColor(R.id.goods_item_name, Color.rgb(133, 133, 133));
        }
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

    // multi-select: toggles only the given position
    public void changeState(int position) {
        vector.setElementAt(!vector.elementAt(position), position);
        notifyDataSetChanged();

    }

    public boolean getSelectStatus(int position) {
        return vector.elementAt(position);
    }

    /**
     * Walks the flags in order, putting a comma only before the second and later picks. For names
     * A, B, C with flags 0 and 2 set it returns "A,C"; with nothing selected it returns an empty
     * string.
     */
    public String getSelectedItems(){
        String items = "";
        boolean firstItem = true;
        for (int i = 0; i < vector.size(); i++) {
            if (vector.elementAt(i)){
                if (firstItem){
                    firstItem = false;
                    items = getItem(i);
                }else{
                    items += "," + getItem(i);
                }
            }
        }
        return items;
    }

    /**
     * This method notifies after clearing, so every row redraws unselected at once.
     */
    public void unSelecteAll(){
        for (int i = 0; i < vector.size(); i++) {
            vector.setElementAt(false,i);
        }
        notifyDataSetChanged();
    }
}
