package com.ixvario.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * FragmentAdapter whose pages carry tab titles (the order detail's tab strip).
 */
public class BangBanFragmentAdapter extends FragmentAdapter {

	private final List<String> mTitles;

	public BangBanFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm, fragments);
		mTitles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles needs at least one entry per fragment, in the same order.
		return mTitles.get(position);
	}
}
