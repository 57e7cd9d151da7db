/*
 * Shows delivery-way options as equal-width cells, at most one of which is marked as selected by a
 * checked icon and a highlighted title color. The selection lives in a Boolean vector parallel to
 * mDatas plus lastPosition, the index last marked. The constructor marks the starting index,
 * changeState moves the mark and redraws, and clearSelectStatus removes it. For each row, getView
 * reads the vector to pick the icon and color, and sizes the cell to the device width divided by
 * the item count.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.SendWayBean;
import com.ixvario.utils.ZTDeviceInfo;

import java.util.List;
import java.util.Vector;

public class SendWayAdapter extends Common2Adapter<SendWayBean> {
    private int lastPosition = -1;
    private boolean isSelect = false;
    /**
     * Sized once from mDatas in the constructor, so every position passed to getView or
     * changeState must be below that initial size.
     */
    private Vector<Boolean> vector = new Vector<Boolean>();

    public SendWayAdapter(Context mContext, List<SendWayBean> mDatas) {
        // Starts with the first item selected.
        this(mContext, mDatas, 0);

    }

    public SendWayAdapter(Context mContext, List<SendWayBean> mDatas, int position) {
        super(mContext, mDatas);
        this.lastPosition = position;
        // Only the entry at the given index starts true, so an index outside 0 to size-1 leaves
        // every entry false while lastPosition still holds that index.
        for (int i = 0; i < mDatas.size(); i++) {
            if (i == this.lastPosition) {
                vector.add(true);
            } else {
                vector.add(false);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_sendway_item, parent,
                    false);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SendWayBean bean = mDatas.get(position);
        if (vector.elementAt(position)) {
            //选中文字橙色,图标用选中样式
            if (bean.getSendway_id() == 0) {
                holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_no_limit_checked);
            } else if (bean.getSendway_id() == 1) {
                holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_moto_checked);
            } else if (bean.getSendway_id() == 2) {
                holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_auto_checked);
            } else {
                holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_no_limit_checked);

            }
            holder.tv_sendway_title.setTextColor(Color.parseColor("#FE9E38"));
            holder.tv_sendway_title.setText(bean.getTitle());

        } else {
            //未选中文字灰色,图标用未选中样式
            if (bean.getSendway_id() == 0) {
                holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_no_limit_unchecked);
            } else if (bean.getSendway_id() == 1) {
                holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_moto_unchecked);
            } else if (bean.getSendway_id() == 2) {
                holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_auto_unchecked);
            } else {
                holder.iv_sendway_icon.setImageResource(R.drawable.sendway_icon_no_limit_unchecked);

            }
            holder.tv_sendway_title.setTextColor(Color.parseColor("#858585"));
            holder.tv_sendway_title.setText(bean.getTitle());
        }

        ViewGroup.LayoutParams layoutParams = holder.ll.getLayoutParams();
        // Each cell gets an equal share of the device width; for example, a width of 1080 over 3
        // items gives 360 per cell.
        layoutParams.width = ZTDeviceInfo.getInstance().getWidthDevice() / mDatas.size();
        holder.ll.setLayoutParams(layoutParams);
        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(R.id.iv_sendway_icon)
        private ImageView iv_sendway_icon;
        @ViewInject(R.id.tv_sendway_title)
        private TextView tv_sendway_title;
        @ViewInject(R.id.ll)
        private LinearLayout ll;
    }

    public void changeState(int position) {
        if (lastPosition != -1)
            vector.setElementAt(false, lastPosition);
        // Because the old index is cleared first, the toggle always yields true. Re-selecting the
        // current item clears it and then sets it again, so that item stays selected.
        vector.setElementAt(!vector.elementAt(position), position);

        lastPosition = position;
        notifyDataSetChanged();
    }

    public int getLastPosition() {
        return lastPosition;
    }

    /**
     * Unmarks the selection without calling notifyDataSetChanged, so the rows keep their look
     * until the next refresh.
     */
    public void clearSelectStatus() {
        if (lastPosition != -1) {
            vector.setElementAt(false, lastPosition);
            lastPosition = -1;
        }
    }
}
