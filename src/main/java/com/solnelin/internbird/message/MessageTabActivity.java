/*
 * Base for screens that switch the pages of a ViewPager from a row of text tabs. A subclass's
 * layout supplies the title bar, tabs and pager, and it calls initTabs once with tab ids and
 * fragments in matching order. Tab clicks move the pager. Page changes, whether by click or swipe,
 * recolour the tabs through setTabColor, so the highlighted tab follows the pager.
 */
package com.solnelin.internbird.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.MessagePaperAdapter;
import com.solnelin.internbird.util.MyActivityManager;

import java.util.List;

/**
 * description:顶部标签切换 ViewPager 中的页面，职位申请和快招邀请共用
 */
public abstract class MessageTabActivity extends FragmentActivity {
    private TextView[] tabs;
    private ViewPager vpPager;

    /**
     * 设置标题、标签和页面，标签与页面一一对应
     */
    protected void initTabs(String title, int[] tabIds, int pagerId, List<Fragment> pages) {
        MyActivityManager.getInstance().pushOneActivity(this);
        ((TextView) findViewById(R.id.tv_cTitle)).setText(title);
        findViewById(R.id.ll_cBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(MessageTabActivity.this);
            }
        });
        vpPager = (ViewPager) findViewById(pagerId);
        vpPager.setAdapter(new MessagePaperAdapter(getSupportFragmentManager(), pages));
        // Keeps every page alive off screen so switching tabs does not rebuild fragments; with 3
        // pages the limit is 2.
        vpPager.setOffscreenPageLimit(pages.size() - 1);
        vpPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabColor(position);
            }
        });
        tabs = new TextView[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            // Copied into a final local so each click listener keeps its own index: tab i opens
            // page i.
            final int page = i;
            tabs[i] = (TextView) findViewById(tabIds[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpPager.setCurrentItem(page);
                }
            });
        }
        // The pager starts on page 0 without calling onPageSelected, so the first tab is coloured
        // here.
        setTabColor(0);
    }

    private void setTabColor(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(this, i == position ? R.color.font_green : R.color.font_small_black));
        }
    }
}
