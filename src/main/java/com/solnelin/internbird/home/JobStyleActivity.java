/*
 * Lets the user pick a job category in three levels and returns it to the caller. The job-type
 * tree is fetched once, and its top level fills the grid. Picking a grid cell or a left-list row
 * goes through showGroup, which refreshes the left list with that type's groups and the right list
 * with the chosen group's sub-types. parentPos is the state shared between these steps: it records
 * which top-level type the lists show, so a left-list click only has to supply the group index.
 * Picking a sub-type ends the screen with result code 11, carrying the sub-type's id and name.
 */
package com.solnelin.internbird.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.JobStyleAdapter;
import com.solnelin.internbird.adapter.JobStyleLeftAdapter;
import com.solnelin.internbird.adapter.JobStyleRightAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.JobType;
import com.solnelin.internbird.bean.SubType;
import com.solnelin.internbird.help.IntVarargs;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

/**
 * description:选择职位类别：大类、分组、小类，选中小类后 setResult(11) 并带回 sub_type_id 和 sub_type_name
 */
public class JobStyleActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private GridView gvJobType;
    private ListView lvLeft, lvRight;
    private JobStyleLeftAdapter leftAdapter;
    private JobStyleRightAdapter rightAdapter;
    /**
     * Job-type tree from the server: each type holds sub_types groups, and each group holds
     * group_values sub-types. It stays null until the request succeeds.
     */
    private List<JobType> list_jobType;
    /**
     * Index of the top-level type the two lists currently show; only showGroup sets it.
     */
    private int parentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jobstyle);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        leftAdapter = new JobStyleLeftAdapter(this);
        rightAdapter = new JobStyleRightAdapter(this);
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_cBack);
        tvTitle = (TextView) findView(R.id.tv_cTitle);
        gvJobType = (GridView) findView(R.id.gv_jsJobType);
        lvLeft = (ListView) findView(R.id.lv_jsLeft);
        lvRight = (ListView) findView(R.id.lv_jsRight);
    }

    @Override
    public void initData() {
        tvTitle.setText("职位类别");
        dhGetJobType();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(JobStyleActivity.this);
            }
        });
        // A left-row click gives only the group index, so the current top-level type comes from
        // parentPos; the extra varargs are not used.
        leftAdapter.setLeftCallback(new IntVarargs() {
            @Override
            public void setInt(int pos, int... args) {
                showGroup(parentPos, pos);
            }
        });
        rightAdapter.setJtRight(new JobStyleRightAdapter.JobTypeRightCallback() {
            @Override
            public void setJtRight(int parent_pos, int leftPos, int rightPos) {
                // Walks the tree type, then group, then sub-type with the three indexes the right
                // adapter reports, e.g. (2, 1, 0) takes the first sub-type of the second group of
                // the third type.
                SubType subType = list_jobType.get(parent_pos).getSub_types().get(leftPos).getGroup_values().get(rightPos);
                Intent data = new Intent();
                data.putExtra("sub_type_id", subType.getSub_type_id());
                data.putExtra("sub_type_name", subType.getSub_type_name());
                // Result code 11 is what the caller checks for, and the two extras are the only
                // data returned.
                setResult(11, data);
                MyActivityManager.getInstance().popOneActivity(JobStyleActivity.this);
            }
        });
    }

    /**
     * 左边显示大类的分组并选中 leftPos，右边显示该分组的小类
     */
    private void showGroup(int pos, int leftPos) {
        // Recorded first so that later left-list clicks stay within this type.
        parentPos = pos;
        leftAdapter.setLeftList(pos, list_jobType);
        leftAdapter.setColor(leftPos);
        // Adapters are set again rather than notified, so both lists redraw with the new data and
        // the highlighted row.
        lvLeft.setAdapter(leftAdapter);
        rightAdapter.setRightList(pos, leftPos, list_jobType);
        lvRight.setAdapter(rightAdapter);
    }

    private void dhGetJobType() {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/getJobType", "get");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    // 10000 is the success status; any other status leaves the grid and lists
                    // empty.
                    if (jb.getInt("status") == 10000) {
                        list_jobType = JSON.parseArray(jb.getJSONObject("data").getString("job_type"), JobType.class);
                        JobStyleAdapter jobTypeAdapter = new JobStyleAdapter(JobStyleActivity.this, list_jobType);
                        jobTypeAdapter.setJobTypeCallback(new JobStyleAdapter.JobTypeCallBack() {
                            @Override
                            public void setTypePos(int pos) {
                                // A newly picked top-level type always opens on its first group.
                                showGroup(pos, 0);
                            }
                        });
                        gvJobType.setAdapter(jobTypeAdapter);
                        // Starts on the first type with its first group selected.
                        showGroup(0, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
