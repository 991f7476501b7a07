/*
 * Hosts the four invitation tabs, one FastCommonFragment for each status from 1 to 4, in the same
 * order as the tab view ids passed to initTabs.
 */
package com.solnelin.internbird.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solnelin.internbird.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description:快招邀请：待处理、已接受、已拒绝、已过期
 */
public class FastDemandActivity extends MessageTabActivity {
    /**
     * Kept so that reload can reach every tab fragment.
     */
    private List<Fragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_demand);
        for (int status = 1; status <= 4; status++) {
            pages.add(FastCommonFragment.newInstance(status));
        }
        initTabs("快招邀请", new int[]{R.id.tv_fdWait, R.id.tv_fdAccept, R.id.tv_fdRefuse, R.id.tv_fdExpire}, R.id.vp_fdViewPaper, pages);
    }

    /**
     * 接受或拒绝后重新加载各页
     */
    void reload() {
        // Every tab refetches, since accepting or refusing moves an invitation from the pending
        // tab to another tab.
        for (Fragment page : pages) {
            ((FastCommonFragment) page).dhFastList();
        }
    }
}
