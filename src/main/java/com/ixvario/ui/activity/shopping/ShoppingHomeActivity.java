/*
 * Hosts the shopping section's main screen as four tabs, each backed by a fragment class and shown
 * with a custom icon-and-label indicator. The arrays texts, imageButton and mFragmentArray are
 * read in parallel by index, so the entries at the same index in each describe one tab. On each
 * resume, the static Constants.isSwitch value selects a tab once and is then reset to "0".
 */
package com.ixvario.ui.activity.shopping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixvario.R;
import com.ixvario.base.BaseFragmentActivity;
import com.ixvario.ui.activity.shopping.http.Constants;

import java.util.ArrayList;
import java.util.List;

public class ShoppingHomeActivity extends BaseFragmentActivity {
    private FragmentTabHost mTabHost;
    private ViewPager homeViewPager;
    private List<Fragment> viewList;
    private String texts[] = {"首页", "精选", "购物车", "我的"};
    private int imageButton[] = {R.drawable.home_selector, R.drawable.chose_selector, R.drawable.car_selector, R.drawable.my_selector};
    private Class mFragmentArray[] = {NewHomeFragment.class, NewChoseFragment.class, ShoppingCartFragment.class, MyFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home_shopping_view);
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        homeViewPager = (ViewPager) findViewById(R.id.homeViewPager);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // Each tab is tagged with its label text and gets the fragment class at the same index;
        // the loop runs over texts.length, so the other two arrays need at least that many
        // entries.
        for (int i = 0; i < texts.length; i++) {
            TabHost.TabSpec spec = mTabHost.newTabSpec(texts[i]).setIndicator(getView(i));
            mTabHost.addTab(spec, mFragmentArray[i], null);
            // The indicator just added sits at child index i of the tab widget, which is how it
            // gets the tab_selector background.
            final View tab = mTabHost.getTabWidget().getChildAt(i);
            tab.setBackgroundResource(R.drawable.tab_selector);
        }
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Maps isSwitch "1" to tab 1, "2" to tab 0 and "3" to tab 3, resetting it to "0" so that a
        // later resume leaves the current tab alone; any other value also keeps the current tab.
        if (Constants.isSwitch.equals("1")) {
            Constants.isSwitch = "0";
            mTabHost.setCurrentTab(1);
        } else if (Constants.isSwitch.equals("2")){
            Constants.isSwitch = "0";
            mTabHost.setCurrentTab(0);
        }else if (Constants.isSwitch.equals("3")){
            Constants.isSwitch = "0";
            mTabHost.setCurrentTab(3);
        }
    }

    public void setCurrentTab() {
        mTabHost.setCurrentTab(1);
    }

    private void initListener() {
        viewList = new ArrayList<>();
        viewList.add(new ShoppingCartFragment());
        viewList.add(new MyFragment());
        homeViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), viewList));
        homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabWidget tabWidget = mTabHost.getTabWidget();
                int oldFocusability = tabWidget.getDescendantFocusability();
                // Descendant focus is blocked while the tab changes and the old setting is put
                // back afterwards, so switching tabs from a page swipe does not move focus into
                // the tab widget.
                tabWidget.setDescendantFocusability(
                        ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mTabHost.setCurrentTab(position);
                tabWidget.setDescendantFocusability(oldFocusability);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class MyFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /**
     * Builds one tab indicator by inflating tabcontent and filling its image and text from
     * imageButton[i] and texts[i].
     */
    private View getView(int i) {
        View view = View.inflate(this, R.layout.tabcontent, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView textView = (TextView) view.findViewById(R.id.text);
        imageView.setImageResource(imageButton[i]);
        textView.setText(texts[i]);
        return view;
    }

    private void initData() {

    }
}
