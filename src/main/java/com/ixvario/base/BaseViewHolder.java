/*
 * Caches the child views of one list row by id, so each id is looked up with findViewById only
 * until it is found. The typed getter and the chained setters all go through getView, whose cast
 * takes its type from the call site.
 */
package com.ixvario.base;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView holder that finds the row's child views by id once and keeps them.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Maps a view id to the child found for it; a null result is stored too, but get returns null
	 * for it, so a missing id is searched again on every call.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so a wrong type for an id fails with ClassCastException at the
		// caller's assignment, e.g. setText on the id of an ImageView.
		return (V) view;
	}

	public ImageView getImageView(int viewId) {
		return getView(viewId);
	}

	/**
	 * Returns this so calls chain, e.g. holder.setText(id, s).setTextColor(id, c).
	 */
	public BaseViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public BaseViewHolder setTextColor(int viewId, int color) {
		TextView tv = getView(viewId);
		tv.setTextColor(color);
		return this;
	}

	public BaseViewHolder setTextBackground(int viewId, Drawable background) {
		TextView tv = getView(viewId);
		tv.setBackground(background);
		return this;
	}
}
