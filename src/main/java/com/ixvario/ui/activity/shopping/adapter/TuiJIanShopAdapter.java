/*
 * Fills a grid of goods cells with the view-holder pattern: each inflated cell is set up once
 * (strike-through on the gray price, a square picture sized from the screen width) and stored as
 * its tag, then every bind rewrites texts, image and click target. Tapping a cell opens the goods
 * detail with the goods id.
 */
package com.ixvario.ui.activity.shopping.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.ui.activity.shopping.ProductDetailsActivity;
import com.ixvario.ui.activity.shopping.moudle.RecommendInfo;
import com.ixvario.ui.activity.shopping.tools.CommonUtil;

import java.util.List;

/**
 * Two-column grid of recommended goods; the picture is square, half of screenWidth. A tap opens
 * the goods detail.
 */
public class TuiJIanShopAdapter extends BaseAdapter {

	private final Activity mContext;
	private List<RecommendInfo> list;
	private final int imageSize;

	public TuiJIanShopAdapter(Activity context, List<RecommendInfo> list, int screenWidth) {
		this.mContext = context;
		this.list = list;
		// Half the screen width in pixels, used for both sides of the picture; e.g. 1080 gives
		// 540, and integer division drops an odd pixel (1081 also gives 540).
		this.imageSize = screenWidth / 2;
	}

	/** Replaces the list reference and redraws. */
	public void setList(List<RecommendInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public RecommendInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tuijian_shop_item, parent, false);
			holder = new ViewHolder();
			holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainer);
			holder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
			holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvGrayPrice = (TextView) convertView.findViewById(R.id.tvGrayPrice);
			// setFlags replaces the paint's flags, so anti-aliasing is set again alongside
			// strike-through.
			holder.tvGrayPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// The size is applied only when a cell is inflated; recycled cells keep it.
			ViewGroup.LayoutParams lp = holder.imgProduct.getLayoutParams();
			lp.width = imageSize;
			lp.height = imageSize;
			holder.imgProduct.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RecommendInfo info = list.get(position);
		holder.tvGoodsName.setText(info.goods_name);
		// Prices are shown as received, prefixed with the yuan sign, without rounding.
		holder.tvPrice.setText("¥" + info.price);
		holder.tvGrayPrice.setText("¥" + info.purchase_price);
		// goods_thumb is used when present, else goods_img_sub; if both are empty the bundled
		// default is shown.
		String img = CommonUtil.isEmpty(info.goods_thumb) ? info.goods_img_sub : info.goods_thumb;
		if (CommonUtil.isEmpty(img)) {
			holder.imgProduct.setImageResource(R.drawable.shopping_default);
		} else {
			CommonUtil.displayImgByPicasso(mContext, img, holder.imgProduct, false);
		}
		// Rebound each time so a recycled cell opens the goods it currently shows.
		holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProductDetailsActivity.class);
				intent.putExtra("id", info.goods_id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout layoutContainer;
		ImageView imgProduct;
		TextView tvGoodsName;
		TextView tvPrice;
		TextView tvGrayPrice;
	}
}
