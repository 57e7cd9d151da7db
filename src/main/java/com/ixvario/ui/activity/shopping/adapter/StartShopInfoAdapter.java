/*
 * Binds shop records to RecyclerView rows: the name, a blurb, and an image chosen by the
 * constructor's type, with a bundled default when the url is empty. Each row's container opens the
 * shop's goods screen with the shop id and name. setList replaces the data and redraws all rows; a
 * null list shows none.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.CarefullyProdectActivity;
import com.ixvario.ui.activity.shopping.moudle.StarShopInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * Shop rows (star shops, shop search results); a tap opens the shop's goods. type "0" shows the
 * shop picture, "1" the shop logo.
 */
public class StartShopInfoAdapter extends RecyclerView.Adapter<StartShopInfoAdapter.MyViewHolder> {

	private final Activity mContext;
	private List<StarShopInfo> list;
	/**
	 * Fixed for the adapter's life; only "1" selects the logo, and any other value selects the
	 * shop picture.
	 */
	private final String type;

	public StartShopInfoAdapter(Activity context, List<StarShopInfo> list, String type) {
		this.mContext = context;
		this.list = list;
		this.type = type;
	}

	/** Replaces the list reference and redraws. */
	public void setList(List<StarShopInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.start_shop_info_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		final StarShopInfo info = list.get(position);
		holder.tvShopName.setText(info.shop_name);
		// Specialty wins when present; otherwise describe is shown, whatever it holds.
		holder.tvIntro.setText(CommonUtil.isEmpty(info.specialty) ? info.describe : info.specialty);
		String img = "1".equals(type) ? info.logo : info.shop_img;
		// CommonUtil.isEmpty also treats the text "null" as empty, so such urls get the default
		// image too.
		if (CommonUtil.isEmpty(img)) {
			holder.imgShop.setImageResource(R.drawable.shopping_default);
		} else {
			CommonUtil.displayImgByPicasso(mContext, img, holder.imgShop, false);
		}
		// A new listener is set on every bind, capturing the final info, so a recycled row opens
		// the shop it now shows.
		holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CarefullyProdectActivity.class);
				intent.putExtra("id", info.shop_id);
				intent.putExtra("title", info.shop_name);
				// The goods screen always gets type "1" here, whatever this adapter's own type is.
				intent.putExtra("type", "1");
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		private final LinearLayout layoutContainer;
		private final ImageView imgShop;
		private final TextView tvShopName;
		private final TextView tvIntro;

		MyViewHolder(View itemView) {
			super(itemView);
			layoutContainer = (LinearLayout) itemView.findViewById(R.id.layoutContainer);
			imgShop = (ImageView) itemView.findViewById(R.id.imgShop);
			tvShopName = (TextView) itemView.findViewById(R.id.tvShopName);
			tvIntro = (TextView) itemView.findViewById(R.id.tvIntro);
		}
	}
}
