/*
 * Hosts the job application tabs (all, waiting, interview notice and unsuitable), pairing each tab
 * view id with the fragment at the same position before passing both to initTabs.
 */
package com.solnelin.internbird.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solnelin.internbird.R;

import java.util.Arrays;

/**
 * description:职位申请：全部、待沟通、通知面试、不合适
 */
public class JobApplyActivity extends MessageTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_apply);
        initTabs("职位申请", new int[]{R.id.tv_mAll, R.id.tv_mWait, R.id.tv_mInform, R.id.tv_mFail}, R.id.vp_mViewPaper,
                Arrays.<Fragment>asList(new AllFragment(), new WaitFragment(), new InformFragment(), new FailFragment()));
    }
}
