/*
 * Shows local image files as square thumbnails in a three-column grid, each cell sized from the
 * grid width minus two gaps of 10dp converted by DensityUtil. Picasso loads each path scaled and
 * center-cropped to the cell size, and rotates it by the angle ImageUtils reads for that file.
 * When showClose is set, each cell shows a close icon whose tap reports the cell's position to the
 * OnImageCloseListener.
 */
package com.ixvario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ixvario.R;
import com.ixvario.utils.DensityUtil;
import com.ixvario.utils.ImageUtils;
import com.ixvario.utils.TGViewUtils;

import java.io.File;
import java.util.List;

public class ImageAdapter extends Common2Adapter<String> {
    private OnImageCloseListener listener;
    private boolean showClose = false;
    private int spaceWidth;
    private int itemWidth;
    private int gridviewWidth;

    public ImageAdapter(Context context, List<String> mDatas) {
        this(context, mDatas, 0);
    }

    public ImageAdapter(Context context, List<String> mDatas, int width) {
        this(context, mDatas, width, false);
    }

    public ImageAdapter(Context context, List<String> mDatas, int gridviewWidth, boolean showClose) {
        super(context, mDatas);
        // A non-positive width falls back to the inherited width field; the one-argument
        // constructor passes 0, so it always takes this path.
        if (gridviewWidth <= 0) {
            gridviewWidth = width;
        }
        this.showClose = showClose;
        this.gridviewWidth = gridviewWidth;
        spaceWidth = DensityUtil.dip2px(mContext, 10.0F);
        // Three cells share the width left after two gaps. For example, with gridviewWidth 1080
        // and spaceWidth 30, itemWidth = (1080 - 60) / 3 = 340 pixels, and integer division drops
        // any remainder.
        itemWidth = (this.gridviewWidth - spaceWidth * 2) / 3;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_item, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            // The cell size is applied only when a view is first inflated; recycled views keep it,
            // which holds because itemWidth is set only in the constructor.
            convertView.setLayoutParams(TGViewUtils.getAbsLayoutParams(convertView, itemWidth, itemWidth));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String path = mDatas.get(position);
        File file = new File(path);
        int degree = ImageUtils.readPictureDegree(path);
        // The placeholder shows until the file loads. resize is given before centerCrop because
        // Picasso's centerCrop needs a target size.
        RequestCreator creator = Picasso.with(mContext)
                .load(file)
                .placeholder(R.drawable.default_error);
        creator.resize(itemWidth, itemWidth)
                .centerCrop()
                .rotate(degree)
                .into(holder.iv_image);

        if (showClose) {
            holder.iv_image_close.setVisibility(View.VISIBLE);
            // The listener is re-set on each bind so a recycled cell reports its current position.
            // It is checked at tap time, so setClickListener may be called after the grid is
            // shown.
            holder.iv_image_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.close(v, position);
                }
            });

        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the cell layout.
            holder.iv_image_close.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setClickListener(OnImageCloseListener listener) {
        this.listener = listener;
    }

    public interface OnImageCloseListener {
        void close(View view, int position);
    }

    public final class ViewHolder {
        @ViewInject(value = R.id.iv_image)
        private ImageView iv_image;

        @ViewInject(value = R.id.iv_image_close)
        private ImageView iv_image_close;
    }
}
