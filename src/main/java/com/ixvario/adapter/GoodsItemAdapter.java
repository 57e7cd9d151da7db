/*
 * Applies the same single-selection scheme as the attribute option grid to IndustriesBean items. A
 * Boolean Vector parallel to the list marks the chosen industry, and lastPosition names the flag
 * to clear on the next pick. Selected cells show the focused drawable with orange text, others the
 * normal drawable with grey text, and each cell's label comes from getTitle.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.IndustriesBean;

import java.util.List;
import java.util.Vector;

public class GoodsItemAdapter extends Common2Adapter<IndustriesBean> {
    private int lastPosition = -1; //最近一次选择的位置
    private Vector<Boolean> vector = new Vector<Boolean>();// 用vector保存每次选择的状态，一旦一个位置的状态改变，更新数据，刷新listview

    public GoodsItemAdapter(Context context, List<IndustriesBean> mDatas) {
        super(context, mDatas);

        // Flags are sized once from the list given here; a later position at or past that size
        // makes elementAt throw.
        for (int i = 0; i < mDatas.size(); i++) {
            vector.add(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_goods_list_item, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IndustriesBean industriesBean = mDatas.get(position);

        // Both branches set both background and text color, so a recycled cell always matches its
        // own flag.
        if (vector.elementAt(position)) {
            holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.goods_item_select_focused));
            holder.rb_item.setTextColor(Color.rgb(254, 158, 56));
        } else {
            holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.goods_item_select_normal));
            holder.rb_item.setTextColor(Color.rgb(133, 133, 133));
        }
        holder.rb_item.setText(industriesBean.getTitle());
        return convertView;
    }

    /**
     * Example: selecting 1 and then 3 clears flag 1 and sets flag 3. Tapping 3 again clears it and
     * toggles it back on, so a tap never leaves the grid with nothing selected.
     */
    public void changeState(int position) {

        //单选
        if (lastPosition != -1)
            vector.setElementAt(false, lastPosition);
        vector.setElementAt(!vector.elementAt(position), position);

        lastPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller has to notify for the cleared state to
     * show right away.
     */
    public void clearSelectStatus() {
        if (lastPosition != -1) {
            vector.setElementAt(false, lastPosition);
            lastPosition = -1;
        }
    }

    public final class ViewHolder {

        @ViewInject(value = R.id.rb_item)
        private TextView rb_item;
    }
}
