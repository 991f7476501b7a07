/*
 * Shows one delivered job application, passed in as the serializable extra job. The screen lists
 * job and company details, a pay line, the status label, interview details and a three-step
 * progress list. Everything is filled once in initData from that object. addStep builds each
 * progress row as a map, and SimpleAdapter binds the rows by the keys icon, content and date.
 */
package com.solnelin.internbird.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ImgOptions;
import com.solnelin.internbird.widget.WithScrollListView;

import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:投递详情：Intent传入的职位 job 及其投递进度（1-投递成功，2-待沟通，3-通知面试，4-不合适）
 */
public class DeliverDetailActivity extends BaseActivity {
    /**
     * Labels indexed by status minus 1, so statuses 1 to 4 map to positions 0 to 3.
     */
    private static final String[] STATUS = {"【投递成功】", "【待沟通】", "【通知面试】", "【不合适】"};
    private LinearLayout llBack, llAddition;
    private TextView tvTitle, tvJobName, tvTime, tvCompanyName, tvAddress, tvWeekDays, tvPay, tvStatus, tvAdditionContent;
    private ImageView ivJobImg;
    private WithScrollListView wslvDeliver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_deliver_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {

    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_cBack);
        tvTitle = (TextView) findView(R.id.tv_cTitle);
        ivJobImg = (ImageView) findView(R.id.iv_ddJobImg);
        tvJobName = (TextView) findView(R.id.tv_ddJobName);
        tvTime = (TextView) findView(R.id.tv_ddTime);
        tvCompanyName = (TextView) findView(R.id.tv_ddCompanyName);
        tvAddress = (TextView) findView(R.id.tv_ddAddress);
        tvWeekDays = (TextView) findView(R.id.tv_ddWeekDays);
        tvPay = (TextView) findView(R.id.tv_ddPay);
        tvStatus = (TextView) findView(R.id.tv_ddStatus);
        llAddition = (LinearLayout) findView(R.id.ll_ddAddition);
        tvAdditionContent = (TextView) findView(R.id.tv_ddAdditionContent);
        wslvDeliver = (WithScrollListView) findView(R.id.wslv_ddDeliver);
    }

    @Override
    public void initData() {
        tvTitle.setText("投递详情");
        // Expects the extra to be present, since every field below is read from this object.
        Job job = (Job) getIntent().getSerializableExtra("job");
        x.image().bind(ivJobImg, job.getCompany_avatar(), ImgOptions.getOptions());
        tvJobName.setText(job.getName());
        tvTime.setText(VerifyUtil.timeShow(job.getDelivery_time()));
        tvCompanyName.setText(job.getCompany_name());
        // A null address is shown as blank after the city.
        tvAddress.setText(job.getCity() + " " + (job.getAddress() == null ? "" : job.getAddress()));
        tvWeekDays.setText(job.getWorkdays() + "天/周");
        // 实习日薪，校招年薪
        boolean intern = job.getChannel_type() == 1 || job.getChannel_type() == 2;
        // max_payment 0 means negotiable. Otherwise channel types 1 and 2 show the range per day
        // as given, and other channels divide both bounds by 10000 to show them in 万 per year.
        tvPay.setText(job.getMax_payment() == 0 ? "面议" : intern ? job.getMin_payment() + "-" + job.getMax_payment() + "/天"
                : job.getMin_payment() / 10000 + "-" + job.getMax_payment() / 10000 + "万/年");
        // An out-of-range status shows no label instead of indexing outside the array; status 3
        // shows 【通知面试】 and status 0 shows nothing.
        tvStatus.setText(job.getStatus() >= 1 && job.getStatus() <= 4 ? STATUS[job.getStatus() - 1] : "");

        // 通知面试时显示面试安排
        llAddition.setVisibility(job.getStatus() == 3 ? View.VISIBLE : View.GONE);
        // The text is built for every status even though it is visible only for status 3; the
        // phone line is appended only when hr_phone is non-null.
        tvAdditionContent.setText("面试时间：" + VerifyUtil.timeToStr(job.getInterview_time(), "MM月dd日 HH:mm")
                + (job.getHr_phone() == null ? "" : "\n联系电话：" + job.getHr_phone()));

        // 投递进度：投递成功、企业查看、结果
        List<Map<String, Object>> steps = new ArrayList<>();
        // The list always has three rows: delivery, viewed and a result row. The first row is
        // always lit.
        addStep(steps, true, R.drawable.delivery_iv_success_bright, "投递成功", VerifyUtil.timeToStr(job.getDelivery_time(), "MM月dd日 HH:mm"));
        // The viewed row is lit for any status above 1.
        addStep(steps, job.getStatus() > 1, R.drawable.delivery_iv_look_bright, "企业已查看简历", "");
        switch (job.getStatus()) {
            case 2:
                addStep(steps, true, R.drawable.delivery_iv_addition_bright, "待沟通", "");
                break;
            case 3:
                addStep(steps, true, R.drawable.delivery_iv_inform_bright, "通知面试",
                        VerifyUtil.timeToStr(job.getInterview_time(), "MM月dd日 HH:mm"));
                break;
            case 4:
                addStep(steps, true, R.drawable.delivery_iv_unright_bright, "不合适", "");
                break;
            // Status 1, or any value outside 2 to 4, shows a grey waiting row.
            default:
                addStep(steps, false, R.drawable.delivery_iv_inform_bright, "等待企业反馈", "");
                break;
        }
        wslvDeliver.setAdapter(new SimpleAdapter(this, steps, R.layout.adapter_deliver_detail,
                new String[]{"icon", "content", "date"}, new int[]{R.id.iv_ddImg, R.id.tv_ddContent, R.id.tv_date}));
    }

    /**
     * 一步进度，未到的一步显示灰色图标
     */
    private static void addStep(List<Map<String, Object>> steps, boolean done, int brightIcon, String content, String date) {
        Map<String, Object> step = new HashMap<>();
        // Every unfinished step uses the same grey icon, whatever brightIcon is passed.
        // SimpleAdapter sets an Integer value on an ImageView as a drawable resource.
        step.put("icon", done ? brightIcon : R.drawable.delivery_iv_look_gray);
        step.put("content", content);
        step.put("date", date);
        steps.add(step);
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(DeliverDetailActivity.this);
            }
        });
    }
}
