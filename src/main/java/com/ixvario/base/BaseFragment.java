package com.ixvario.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of MainActivity's fragments: the subclass inflates its view in setContentView, sets it up
 * in initView, and loads its data in initData once the activity exists.
 */
public abstract class BaseFragment extends Fragment {

	protected Activity mActivity;
	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both fields refer to the host activity and are null before onAttach.
		mActivity = activity;
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setContentView runs before initView, which receives the inflated view.
		View view = setContentView(inflater);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the host activity's onCreate, so data loading can rely on a fully created
		// activity.
		initData(savedInstanceState);
	}

	public abstract View setContentView(LayoutInflater inflater);

	public abstract void initView(View view);

	public abstract void initData(Bundle savedInstanceState);

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(mActivity, cls));
	}
}
