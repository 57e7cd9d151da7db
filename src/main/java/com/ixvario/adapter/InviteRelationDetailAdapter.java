/*
 * Fills each invite row from an InviteRelationDetail: display name, phone, reward amount with a
 * yuan suffix, a status label and the avatar. Rows are recycled through a tagged ViewHolder, and
 * every field is set on each bind, so a reused row shows nothing from its previous bean.
 */
package com.ixvario.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.bean.InviteRelationDetail;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Rows of the people the user invited: avatar, name, phone, reward amount and reward state.
 */
public class InviteRelationDetailAdapter extends Common2Adapter<InviteRelationDetail> {

	public InviteRelationDetailAdapter(Activity context, ArrayList<InviteRelationDetail> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.invite_relation_detail_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InviteRelationDetail bean = mDatas.get(position);
		// Falls back to name when nick is null or empty.
		holder.tv_nick_name.setText(TextUtils.isEmpty(bean.nick) ? bean.name : bean.nick);
		holder.tv_phone.setText(bean.phone);
		// reward_amount goes through Utils.fen2yuan before 元 is appended.
		holder.tv_reward_fee.setText(Utils.fen2yuan(bean.reward_amount) + "元");
		// 10 shows 待领取 (to be claimed) and 20 shows 已领取 (claimed); any other value, 0 included,
		// shows 未完成 (not completed).
		switch (bean.reward_status) {
			case 10:
				holder.tv_account_status.setText("待领取");
				break;
			case 20:
				holder.tv_account_status.setText("已领取");
				break;
			default:
				holder.tv_account_status.setText("未完成");
				break;
		}
		ImageLoaderUtils.displayImage(bean.avator, holder.iv_user_header, R.drawable.default_user_icon);
		return convertView;
	}

	public final class ViewHolder {
		@ViewInject(R.id.iv_user_header)
		private ImageView iv_user_header;
		@ViewInject(R.id.tv_nick_name)
		private TextView tv_nick_name;
		@ViewInject(R.id.tv_phone)
		private TextView tv_phone;
		@ViewInject(R.id.tv_reward_fee)
		private TextView tv_reward_fee;
		@ViewInject(R.id.tv_account_status)
		private TextView tv_account_status;
	}
}
