/*
 * Binds a list to RecyclerView rows built from a single layout. Each bind attaches click and
 * long-click listeners to the row, then hands the item to the subclass's convert. addAll and clear
 * change the list and redraw every row.
 */
package com.ixvario.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over one row layout. Subclasses fill a row in convert; taps and long
 * presses on a row go to the listeners with the row's position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

	protected Context mContext;
	private final int mLayoutId;
	/**
	 * Holds the caller's list itself, or a new empty list for null; changes made from outside show
	 * only after a notify call.
	 */
	private final List<T> mDatas;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
		mContext = context;
		mLayoutId = layoutId;
		mDatas = datas != null ? datas : new ArrayList<T>();
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
		return new BaseViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final BaseViewHolder holder, int position) {
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time rather than captured at bind, so a row that has
				// moved reports its current position; NO_POSITION means the row is being removed,
				// and the tap is dropped.
				int pos = holder.getAdapterPosition();
				if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
					mOnItemClickListener.onItemClickListener(v, pos);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int pos = holder.getAdapterPosition();
				if (mOnItemLongClickListener != null && pos != RecyclerView.NO_POSITION) {
					mOnItemLongClickListener.onItemLongClickListener(v, pos);
					// The long press is consumed only when a listener handled it; returning false
					// lets the view treat it normally.
					return true;
				}
				return false;
			}
		});
		// The listeners are set before convert, so a subclass can replace them on the row view
		// with its own handling.
		convert(holder, mDatas.get(position), position);
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	public T getItem(int position) {
		return mDatas.get(position);
	}

	public void addAll(List<T> datas) {
		mDatas.addAll(datas);
		// Redraws all rows rather than only the inserted range.
		notifyDataSetChanged();
	}

	public void clear() {
		mDatas.clear();
		notifyDataSetChanged();
	}

	protected abstract <E> void convert(BaseViewHolder holder, E item, int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClickListener(View view, int position);
	}

	public interface OnItemLongClickListener {
		void onItemLongClickListener(View view, int position);
	}
}
