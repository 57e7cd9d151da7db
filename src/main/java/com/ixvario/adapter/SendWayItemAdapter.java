/*
 * Shows delivery-way titles as selectable text tags, starting with none selected. The selection is
 * a Boolean vector parallel to mDatas plus lastPosition. changeState clears the old index, marks
 * the new one and redraws. getView chooses the focused or normal background and the title color
 * from the vector.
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
import com.ixvario.bean.SendWayBean;

import java.util.List;
import java.util.Vector;

public class SendWayItemAdapter extends Common2Adapter<SendWayBean> {

    private int lastPosition = -1;
    /**
     * Holds one flag per item, fixed at the list size seen by the constructor.
     */
    private Vector<Boolean> vector = new Vector<Boolean>();


    public SendWayItemAdapter(Context mContext, List<SendWayBean> mDatas) {
        super(mContext, mDatas);
        for (int i = 0; i < mDatas.size(); i++) {
            vector.add(false);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_goods_list_item, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SendWayBean bean = mDatas.get(position);
        if (vector.elementAt(position)) {
            // Selected rows get the focused background and title color FE9E38, the same value
            // SendWayAdapter uses for its selected title; other rows get the normal background
            // with 858585.
            holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.goods_item_select_focused));
            holder.rb_item.setTextColor(Color.rgb(0xfe, 0x9e, 0x38));
        } else {
            holder.rb_item.setBackground(mContext.getResources().getDrawable(R.drawable.goods_item_select_normal));
            holder.rb_item.setTextColor(Color.rgb(0x85, 0x85, 0x85));
        }
        holder.rb_item.setText(bean.getTitle());
        return convertView;
    }

    public void changeState(int position) {
        if (lastPosition != -1)
            vector.setElementAt(false, lastPosition);
        // After the old index is cleared, the toggle always sets this one true, so tapping the
        // selected item keeps it selected.
        vector.setElementAt(!vector.elementAt(position), position);
        lastPosition = position;
        notifyDataSetChanged();
    }


    /**
     * Does not redraw; rows change their look only at the next notifyDataSetChanged.
     */
    public void clearSelectStatus() {
        if (lastPosition != -1) {
            vector.setElementAt(false, lastPosition);
            lastPosition = -1;
        }
    }

    public final class ViewHolder {
        @ViewInject(R.id.rb_item)
        private TextView rb_item;

    }
}
