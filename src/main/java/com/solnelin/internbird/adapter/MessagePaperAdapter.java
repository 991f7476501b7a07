/*
 * Feeds a caller-supplied list of Fragments to a ViewPager. The page count is the list size, and
 * each position returns the Fragment at that index.
 */
package com.solnelin.internbird.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * description:ViewPager 中的 Fragment 页面
 */
public class MessagePaperAdapter extends FragmentPagerAdapter {
    private List<Fragment> list_fragment;

    public MessagePaperAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // Held by reference, so the list must not change size without the pager being told.
        this.list_fragment = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list_fragment.get(position);
    }

    @Override
    public int getCount() {
        return list_fragment.size();
    }
}
