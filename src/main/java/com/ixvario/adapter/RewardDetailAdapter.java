/*
 * Fills list rows for reward records by putting each RewardDetail's type name, title, time and
 * amount into the four text views of a translate_detail_item row. Rows are reused through a
 * ViewHolder whose fields ViewUtils.inject binds by their @ViewInject ids. The holder is stored as
 * the view's tag, so recycled rows skip the lookup.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.RewardDetail;
import com.ixvario.utils.Utils;

import java.util.List;

public class RewardDetailAdapter extends Common2Adapter<RewardDetail> {

    public RewardDetailAdapter(Context mContext, List<RewardDetail> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.translate_detail_item, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RewardDetail bean = mDatas.get(position);
        // A failure in any setter stops the later fields of this row from being set, and the row
        // is still returned with whatever text it held before.
        try {
            holder.tv_account_status.setText(bean.type_name);

            String sym = bean.symbol;

            holder.tv_account_cash.setText(bean.title);
            // The amount is shown as the record's symbol directly followed by the Utils.fen2yuan
            // text of amount, with no separator.
            holder.tv_account_cash_count.setText(sym + Utils.fen2yuan(bean.amount));
            holder.tv_account_date.setText(bean.time);
        } catch (Exception e) {
        }
        return convertView;
    }

    public final class ViewHolder {
        @ViewInject(R.id.tv_account_cash)
        private TextView tv_account_cash;
        @ViewInject(R.id.tv_account_cash_count)
        private TextView tv_account_cash_count;//钱数量
        @ViewInject(R.id.tv_account_date)
        private TextView tv_account_date;
        @ViewInject(R.id.tv_account_status)
        private TextView tv_account_status;
    }

}
