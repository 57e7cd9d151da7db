/*
 * Shows one row per GoodsAttributesBean, each with the group name and a non-scrolling grid of that
 * group's options backed by its own GoodsAttributesItemAdapter. Tapping an option first moves that
 * grid's single selection through changeState, then reports the group position and option position
 * to the AttributesItemClickListener. The per-group item adapters are kept in a position-keyed
 * map, so a group's selection survives row recycling. selectAttrMap is only held here and exposed
 * through its getter and setter.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.bean.GoodsAttributesBean;
import com.ixvario.bean.GoodsAttributesItemBean;
import com.ixvario.view.GridViewNoScroll;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsAttributesAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<GoodsAttributesBean> mList;
    private HashMap<String, String> selectAttrMap = new HashMap<String, String>() {};
    public ArrayList<GoodsAttributesItemAdapter> mGoodsAttributesItemAdapterList = new ArrayList<>();
    /**
     * Item adapters keyed by group position. Entries are added on first display and never removed,
     * so each cached adapter keeps the options its group had when it was first shown.
     */
    private HashMap<Integer, GoodsAttributesItemAdapter> mItemAdapterByPosition = new HashMap<>();

    /**
     * The grid click handler calls this listener directly, so it has to be set before the user
     * taps an option.
     */
    private AttributesItemClickListener mAttributesItemClickListener;

    public GoodsAttributesAdapter(Context context, ArrayList<GoodsAttributesBean> goodsAttributesBeanArrayList) {
        mContext = context;
        mList = goodsAttributesBeanArrayList;
    }

    public HashMap<String, String> getSelectAttrMap() {
        return selectAttrMap;
    }

    public void setSelectAttrMap(HashMap<String, String> selectAttrMap) {
        this.selectAttrMap = selectAttrMap;
    }

    public void setAttributesItemClickListener(AttributesItemClickListener attributesItemClickListener) {
        mAttributesItemClickListener = attributesItemClickListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int itemParentPosition, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView==null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_buy_goods_attributes_list_item,null, true);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The views are looked up again on every call, so the holder's fields are refreshed even
        // for recycled rows.
        holder.tvAttrName = (TextView)convertView.findViewById(R.id.tv_attribute_name);
        holder.goodsAttributesItemView = (GridViewNoScroll)convertView.findViewById(R.id.gv_attributes_item);

        if (mList!=null) {
            GoodsAttributesBean goodsAttributesBean = mList.get(itemParentPosition);
            holder.tvAttrName.setText(goodsAttributesBean.gs_name);
            // The item adapter is cached per position, so a recycled row shows this group's
            // options and selection.
            holder.goodsAttributesItemAdapter = mItemAdapterByPosition.get(itemParentPosition);
            if (holder.goodsAttributesItemAdapter==null) {
                ArrayList<GoodsAttributesItemBean> goodsAttributesItemBeanArrayList = new ArrayList<>();
                // Copies the bean's attribute array into the list form GoodsAttributesItemAdapter
                // takes; an empty array yields an empty grid.
                for (int idx=0; idx<goodsAttributesBean.attribute.length; idx++) {
                    goodsAttributesItemBeanArrayList.add(goodsAttributesBean.attribute[idx]);
                }
                holder.goodsAttributesItemAdapter = new GoodsAttributesItemAdapter(mContext, goodsAttributesItemBeanArrayList);
                mItemAdapterByPosition.put(itemParentPosition, holder.goodsAttributesItemAdapter);
            }
            holder.goodsAttributesItemView.setAdapter(holder.goodsAttributesItemAdapter);
            final ViewHolder itemHolder = holder;
            // The click listener is replaced on each bind so it captures this row's item adapter
            // and group position, not those of the group the recycled view showed before.
            holder.goodsAttributesItemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // changeState runs before the listener is told, so the grid's selection is
                    // already updated when the listener is called.
                    itemHolder.goodsAttributesItemAdapter.changeState(position);
                    mAttributesItemClickListener.onAttributesItemClicked(itemParentPosition,position);
                }
            });

        }
        return convertView;
    }

    public class ViewHolder {
        TextView tvAttrName;
        GridViewNoScroll goodsAttributesItemView;
        GoodsAttributesItemAdapter goodsAttributesItemAdapter;
    }

    public interface AttributesItemClickListener {
        void onAttributesItemClicked(int itemParentPosition, int position);
    }
}
