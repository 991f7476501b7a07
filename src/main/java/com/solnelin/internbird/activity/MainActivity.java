/*
 * Hosts three fragment tabs in a FragmentTabHost and builds each tab indicator from one shared
 * layout. The three arrays are read by the same index, so they must keep the same length and
 * order. Unlike the other screens, it extends FragmentActivity rather than BaseActivity, so it
 * sets its content view after super.onCreate and sets up its own views.
 */
package com.solnelin.internbird.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.home.HomeFragment;
import com.solnelin.internbird.message.MessageFragment;
import com.solnelin.internbird.my.MyFragment;

/**
 * description:首页框架，底部三个标签：首页、消息、我的。
 * 不加入 MyActivityManager，finishAllActivity() 后回到这里。
 */
public class MainActivity extends FragmentActivity {
    private FragmentTabHost tabHost;

    //标签的名称、图标和页面
    private final String[] tabNames = {"首页", "消息", "我的"};
    private final int[] tabIcons = {R.drawable.tab_home, R.drawable.tab_message, R.drawable.tab_my};
    /**
     * These are classes, not instances; FragmentTabHost creates each fragment when its tab is
     * first shown.
     */
    private final Class<?>[] tabFragments = {HomeFragment.class, MessageFragment.class, MyFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab. R.id.realtabcontent is the container where the tab
        // fragments are placed.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < tabNames.length; i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
            ((ImageView) tab.findViewById(R.id.iv_tab)).setImageResource(tabIcons[i]);
            ((TextView) tab.findViewById(R.id.tv_tabName)).setText(tabNames[i]);
            // The tab name also serves as the tab's tag. A null argument means the fragment gets
            // no arguments Bundle.
            tabHost.addTab(tabHost.newTabSpec(tabNames[i]).setIndicator(tab), tabFragments[i], null);
        }
    }
}
