/*
 * Backs a grid of attribute options with single selection. A Boolean Vector parallel to the data
 * marks the selected option, and lastPosition remembers which flag to clear on the next pick.
 * changeState moves the selection and redraws, and getView styles each cell from its flag.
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
import com.ixvario.bean.GoodsAttributesItemBean;

import java.util.List;
import java.util.Vector;

public class GoodsAttributesItemAdapter extends Common2Adapter<GoodsAttributesItemBean> {
    private int lastPosition = -1; //最近一次选择的位置
    private Vector<Boolean> vector = new Vector<Boolean>();// 用vector保存每次选择的状态，一旦一个位置的状态改变，更新数据，刷新listview

    public GoodsAttributesItemAdapter(Context context, List<GoodsAttributesItemBean> goodsAttributesItemBeanList) {
        super(context, goodsAttributesItemBeanList);

        // One false flag per option, sized once here, so positions passed later must stay below
        // the list's length at construction.
        for (int i = 0; i < goodsAttributesItemBeanList.size(); i++) {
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

        GoodsAttributesItemBean goodsAttributesItemBean = mDatas.get(position);

        // Selected cells use the focused drawable with white text; all others use the normal
        // drawable with dark grey text.
        if (vector.elementAt(position)) {
            holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.goods_attributes_item_focused));
            holder.rb_item.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.goods_attributes_item_normal));
            holder.rb_item.setTextColor(Color.parseColor("#333333"));
        }
        holder.rb_item.setText(goodsAttributesItemBean.gsd_name);
        return convertView;
    }

    /**
     * Example: with option 2 selected, tapping 4 clears flag 2 and then sets flag 4. Tapping 2
     * again clears flag 2 and then toggles it back to true, so re-tapping keeps the option
     * selected.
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
     * Resets the flag and lastPosition without notifying, so visible cells keep their look until
     * the adapter is next redrawn or notified.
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
