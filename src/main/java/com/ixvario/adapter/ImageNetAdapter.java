/*
 * Lays out image URLs as square cells of a three-column grid, and Picasso loads each image into
 * its cell at exactly the cell size.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvario.R;
import com.ixvario.utils.DensityUtil;
import com.ixvario.utils.TGViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Three-column grid of image URLs; the counterpart of ImageAdapter for images on the server.
 * gridviewWidth is the grid's width in pixels, split into three square cells with 10dp gaps.
 */
public class ImageNetAdapter extends Common2Adapter<String> {

	private final int itemWidth;

	public ImageNetAdapter(Context context, List<String> mDatas, int gridviewWidth) {
		super(context, mDatas);
		// A width of zero or less falls back to the screen width that Common2Adapter holds.
		if (gridviewWidth <= 0) {
			gridviewWidth = width;
		}
		// Three columns leave two 10dp gaps; e.g. a 1080px grid at density 3 gives (1080 - 2*30) /
		// 3 = 340px cells.
		itemWidth = (gridviewWidth - DensityUtil.dip2px(mContext, 10) * 2) / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			// A cell is sized only when it is inflated; recycled cells keep these params.
			convertView.setLayoutParams(TGViewUtils.getAbsLayoutParams(convertView, itemWidth, itemWidth));
			// The remove icon of the item layout stays hidden, and INVISIBLE keeps its space.
			holder.iv_image_close.setVisibility(View.INVISIBLE);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// resize plus centerCrop decodes the image to the cell's pixels and crops the overflow;
		// the placeholder shows while the image loads.
		Picasso.with(mContext)
				.load(mDatas.get(position))
				.placeholder(R.drawable.default_error)
				.resize(itemWidth, itemWidth)
				.centerCrop()
				.into(holder.iv_image);
		return convertView;
	}

	public final class ViewHolder {
		@ViewInject(R.id.iv_image)
		private ImageView iv_image;

		@ViewInject(R.id.iv_image_close)
		private ImageView iv_image_close;
	}
}
