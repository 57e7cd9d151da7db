/*
 * Fills one row for each TranslateDetail with its type name, title, time, and amount prefixed by
 * its symbol. Rows reuse a ViewHolder that ViewUtils.inject fills from the @ViewInject ids.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvario.R;
import com.ixvario.bean.TranslateDetail;
import com.ixvario.utils.Utils;

import java.util.List;

/**
 * 提现记录Adapter
 * 
 */
public class TranslateDetailAdapter extends Common2Adapter<TranslateDetail> {

	public TranslateDetailAdapter(Context context, List<TranslateDetail> datas) {
		super(context, datas);
	}

	public final class ViewHolder {
		@ViewInject(R.id.tv_account_date)
		private TextView tv_account_date;
		@ViewInject(R.id.tv_account_status)
		private TextView tv_account_status;
		@ViewInject(R.id.tv_account_cash_count)
		private TextView tv_account_cash_count;
		@ViewInject(R.id.tv_account_cash)
		private TextView tv_account_cash;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.translate_detail_item, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final TranslateDetail translate = mDatas.get(position);
		// Integer.valueOf throws on a null type as well, and the empty catch leaves a recycled row
		// showing the text it last had.
		try {
			// a non-numeric type skips filling the row
			Integer.valueOf(translate.type).intValue();

			viewHolder.tv_account_status.setText(translate.type_name);
			
			String symbol = translate.symbol;
			viewHolder.tv_account_cash.setText(translate.title);
			// The symbol goes in front of the converted amount with no separator.
			viewHolder.tv_account_cash_count.setText(symbol+Utils.fen2yuan(translate.amount));
			viewHolder.tv_account_date.setText(translate.time);
		}catch (Exception e){

		}
		return convertView;
	}

}
