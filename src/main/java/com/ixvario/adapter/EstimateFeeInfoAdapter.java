/*
 * Binds each EstimateFeeInfoBean to a row showing its header and body text. Both are tinted green
 * when the bean's isReduce flag is set and black otherwise. Rows are recycled through a ViewHolder
 * kept in the view tag, whose two TextViews are filled by xUtils annotation injection.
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
import com.ixvario.bean.EstimateFeeInfoBean;

import java.util.List;

public class EstimateFeeInfoAdapter extends Common2Adapter<EstimateFeeInfoBean> {

    public EstimateFeeInfoAdapter(Context context, List<EstimateFeeInfoBean> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and injected; a recycled row already carries its holder in the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_view_estimate_fee_info, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        EstimateFeeInfoBean estimateFeeInfoBean = mDatas.get(position);
        holder.tv_item_header.setText(estimateFeeInfoBean.header);
        holder.tv_item_body.setText(estimateFeeInfoBean.body);

        // Both branches set the color, so a recycled row never keeps the tint of the bean it
        // showed before.
        if (!estimateFeeInfoBean.isReduce) {
            holder.tv_item_header.setTextColor(Color.rgb(0,0,0));
            holder.tv_item_body.setTextColor(Color.rgb(0,0,0));
        }else{
            holder.tv_item_header.setTextColor(Color.rgb(62,186,155));
            holder.tv_item_body.setTextColor(Color.rgb(62,186,155));

        }
        return convertView;
    }

    public final class ViewHolder {

        @ViewInject(value = R.id.tv_item_header)
        private TextView tv_item_header;

        @ViewInject(value = R.id.tv_item_body)
        private TextView tv_item_body;
    }
}
