/*
 * Lets the user choose up to three job sub-categories from two lists: parent categories on the
 * left and the chosen parent's sub-types on the right. initData uses a cached copy of the category
 * data if one exists and was fetched within the last two hours. Otherwise it requests
 * /v1/getJobType and caches the reply's data string with a timestamp. dealJobType parses either
 * source into list_job_type and binds both adapters. Taps on the right list toggle selection flags
 * stored on the SubTypes objects themselves. The count and list_sub_types are then rebuilt from
 * those flags. Confirm joins the chosen ids and names into comma-separated strings and returns
 * them with result code 43.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.VitaeJobTypeLeftAdapter;
import com.solnelin.internbird.adapter.VitaeJobTypeRightAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.JobType;
import com.solnelin.internbird.bean.SubTypes;
import com.solnelin.internbird.util.FileMeUtil;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 简历-职位类别
 */
public class VitaeJobTypeActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvTitle;
    private Button btnOver;

    private TextView tvNumber;
    private ListView lvLeft;
    private VitaeJobTypeLeftAdapter leftAdapter;
    private ListView lvRight;
    private VitaeJobTypeRightAdapter rightAdapter;

    /**
     * Index of the parent shown in the right list; right-list tap positions are read against this
     * parent's sub-types.
     */
    private int left_pos = 0;
    /**
     * Number of selected sub-types across all parents, rebuilt after every right-list tap; confirm
     * refuses to finish while it is 0.
     */
    private int num_select_job = 0;
    private List<JobType> list_job_type;
    /**
     * The selected SubTypes objects, in parent order and then sub-type order, used to build the
     * returned strings.
     */
    private List<SubTypes> list_sub_types;

    private PreferenceHelper helper;
    private ProgressHttpNewDialog httpNewDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vitae_job_type);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        httpNewDialog = new ProgressHttpNewDialog(this);
        leftAdapter = new VitaeJobTypeLeftAdapter(this);
        rightAdapter = new VitaeJobTypeRightAdapter(this);
        list_job_type = new ArrayList<>();
        list_sub_types = new ArrayList<>();
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_btnBack);
        tvTitle = (TextView) findView(R.id.tv_btnTitle);
        btnOver = (Button) findView(R.id.btn_btnButton);
        tvNumber = (TextView) findView(R.id.tv_vjtNumber);
        lvLeft = (ListView) findView(R.id.lv_vjtLeft);
        lvRight = (ListView) findView(R.id.lv_vjtRight);
    }

    @Override
    public void initData() {
        tvTitle.setText("职位类别");
        btnOver.setText("完成");
        // A missing timestamp defaults to 0, so a cache file with no recorded time always counts
        // as stale.
        long time = helper.getPreferenceLong("share_job_type_time", 0);
        long now_time = System.currentTimeMillis();
        if ("".equals(FileMeUtil.fileRead(this, "file_job_style.txt"))) {
            dhGetJobType();
        } else {
            // 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours; a cache fetched 7,200,001 ms ago is
            // refetched.
            if ((now_time - time) > (2 * 60 * 60 * 1000)) {
                dhGetJobType();
            } else {
                dealJobType(FileMeUtil.fileRead(this, "file_job_style.txt"));
            }
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(VitaeJobTypeActivity.this);
            }
        });
        btnOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (num_select_job == 0) {
                    ToastUtils.show(VitaeJobTypeActivity.this, "请选择职位类别");
                } else {
                    // Values are joined with commas and no trailing comma; for example, ids 3 and
                    // 7 give "3,7" and their names are joined the same way.
                    String str_id = "";
                    String str_name = "";
                    for (int i = 0; i < list_sub_types.size(); i++) {
                        if (i < list_sub_types.size() - 1) {
                            str_id += list_sub_types.get(i).getGroup_id() + ",";
                            str_name += list_sub_types.get(i).getGroup_name() + ",";
                        } else {
                            str_id += list_sub_types.get(i).getGroup_id();
                            str_name += list_sub_types.get(i).getGroup_name();
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("job_type_id", str_id);
                    intent.putExtra("job_type_name", str_name);
                    setResult(43, intent);
                    MyActivityManager.getInstance().popOneActivity(VitaeJobTypeActivity.this);
                }
            }
        });
        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                left_pos = position;
                leftAdapter.setLeftBgColor(position);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.setRightLeftPos(position);
                rightAdapter.notifyDataSetChanged();
            }
        });
        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Counts selections across all parents as they were before this tap, and clears
                // every parent flag so the loop below can set them again.
                int num = 0;
                for (int i = 0; i < list_job_type.size(); i++) {
                    list_job_type.get(i).setIs_parent_select(false);
                    for (int j = 0; j < list_job_type.get(i).getSub_types().size(); j++) {
                        if (list_job_type.get(i).getSub_types().get(j).isIs_group_select()) {
                            num += 1;
                        }
                    }
                }
                // Deselecting always works; selecting works only while fewer than three are
                // chosen, so with three selected a fourth tap shows the toast and changes nothing.
                if (list_job_type.get(left_pos).getSub_types().get(position).isIs_group_select()) {
                    list_job_type.get(left_pos).getSub_types().get(position).setIs_group_select(false);
                } else {
                    if (num < 3) {
                        list_job_type.get(left_pos).getSub_types().get(position).setIs_group_select(true);
                    } else {
                        ToastUtils.show(VitaeJobTypeActivity.this, "最多只能选择三个职位");
                    }
                }
                // The count and selected list are rebuilt from scratch out of the flags rather
                // than adjusted by one.
                num_select_job = 0;
                if (list_sub_types.size() != 0) {
                    list_sub_types.clear();
                }
                for (int i = 0; i < list_job_type.size(); i++) {
                    for (int j = 0; j < list_job_type.get(i).getSub_types().size(); j++) {
                        if (list_job_type.get(i).getSub_types().get(j).isIs_group_select()) {
                            num_select_job = num_select_job + 1;
                            // A parent is marked whenever any of its sub-types is selected, which
                            // the left adapter can show.
                            list_job_type.get(i).setIs_parent_select(true);
                            list_sub_types.add(list_job_type.get(i).getSub_types().get(j));
                        }
                    }
                }
                tvNumber.setText(num_select_job + "");
                // Both adapters get the updated data so the left marks and right checks match the
                // flags.
                leftAdapter.setLeftData(list_job_type);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.setRightData(list_job_type, left_pos);
                rightAdapter.notifyDataSetChanged();
            }
        });
    }

    private void dhGetJobType() {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/getJobType", "get");
        httpNewDialog.visible();
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cancelledException) {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                httpNewDialog.gone();
                // Without the network, a cache older than two hours still fills the lists.
                String cache = FileMeUtil.fileRead(VitaeJobTypeActivity.this, "file_job_style.txt");
                // An empty string from fileRead means no cache exists, and the lists stay empty.
                if (!"".equals(cache)) {
                    dealJobType(cache);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("get_job_type:onSuccess", result);
                httpNewDialog.gone();
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.getInt("status") == 10000) {
                        // The data string is parsed first, then saved along with the current time,
                        // so the two-hour window starts from this fetch.
                        dealJobType(jObject.getString("data"));
                        FileMeUtil.fileSave(VitaeJobTypeActivity.this, "file_job_style.txt", jObject.getString("data"));
                        helper.setPreferenceLong("share_job_type_time", System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void dealJobType(String data_job_type) {
        try {
            // The input must be an object with a "job_type" array; each element holds
            // parent_type_id, parent_type_name and a sub_types array of group_id and group_name.
            JSONObject jb = new JSONObject(data_job_type);
            JSONArray ja = jb.getJSONArray("job_type");
            // Clearing first lets a later load replace, not append to, earlier data.
            if (list_job_type.size() != 0) {
                list_job_type.clear();
            }
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jb_job_type = ja.getJSONObject(i);
                JobType jobType = new JobType();
                jobType.setParent_type_id(jb_job_type.getInt("parent_type_id"));
                jobType.setParent_type_name(jb_job_type.getString("parent_type_name"));
                JSONArray ja_sub_type = jb_job_type.getJSONArray("sub_types");
                List<SubTypes> list_sub_type = new ArrayList<>();
                for (int j = 0; j < ja_sub_type.length(); j++) {
                    JSONObject jb_sub_type = ja_sub_type.getJSONObject(j);
                    SubTypes subTypes = new SubTypes();
                    subTypes.setGroup_id(jb_sub_type.getInt("group_id"));
                    subTypes.setGroup_name(jb_sub_type.getString("group_name"));
                    list_sub_type.add(subTypes);
                }
                jobType.setSub_types(list_sub_type);
                list_job_type.add(jobType);
            }
            leftAdapter.setLeftData(list_job_type);
            // After each load the first parent is highlighted and its sub-types fill the right
            // list.
            leftAdapter.setLeftBgColor(0);
            lvLeft.setAdapter(leftAdapter);
            rightAdapter.setRightData(list_job_type, 0);
            lvRight.setAdapter(rightAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
