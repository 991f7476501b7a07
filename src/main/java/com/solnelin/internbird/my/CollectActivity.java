/*
 * Shows the user's favorites on three swipeable pages (jobs, companies, data specs) and can empty
 * the favorites of the visible page on the server. onCreate registers the activity with
 * MyActivityManager and then runs initBoot, initView, initData and initEvent in that order. The
 * tab text views and the ViewPager are kept in step: tapping a tab selects its page, and a page
 * change recolors the tabs. The empty button opens a DialogNotice whose confirm callback calls
 * dhCollectEmpty with the page index and a type string. On success, the matching fragment is told
 * to clear itself, and leaving with is_scheme set returns result code 4.
 */
package com.solnelin.internbird.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.MessagePaperAdapter;
import com.solnelin.internbird.help.CommonInterface;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.DialogNotice;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CollectActivity extends FragmentActivity {
    private ViewPager vpCollect;//滑动布局view
    private LinearLayout llBack;//返回按钮
    private TextView tvTitle;//标题
    private TextView tvJob;//职位收藏
    private TextView tvCompany;//企业收藏
    private TextView tvDet;//数据说明书收藏
    private Button btnEmpty;//清空按钮
    private ProgressHttpLocalDialog httpLocalDialog;//进度条
    private PreferenceHelper helper;//存储
    private long uId;//用户id
    private String auth_token;//用户口令

    private JobCollectFragment jobCollectFragment;
    private CompanyCollectFragment companyCollectFragment;
    private DetCollectFragment detCollectFragment;

    /**
     * List order is page order (0 job, 1 company, 2 det); the tab listeners, onPageSelected and
     * both switches in the empty flow all rely on these indices.
     */
    private List<Fragment> list_fragment;//Fragment集合
    private MessagePaperAdapter messagePaperAdapter;//适配器
    /**
     * Read from the launching Intent. When true, leaving by either the back button or the back key
     * sets result code 4.
     */
    private boolean is_scheme = false;//判断是否是跳转发起的页面 false:否

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is what lets the later popOneActivity calls close this screen.
        MyActivityManager.getInstance().pushOneActivity(this);
        setContentView(R.layout.activity_collect);
        // The order matters: initData uses the helper and fragment list from initBoot and the
        // views from initView, and initEvent attaches listeners to those views.
        initBoot();
        initView();
        initData();
        initEvent();
    }

    private void initBoot() {
        helper = new PreferenceHelper(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);
        jobCollectFragment = new JobCollectFragment();
        companyCollectFragment = new CompanyCollectFragment();
        detCollectFragment = new DetCollectFragment();
        list_fragment = new ArrayList<>();
        list_fragment.add(jobCollectFragment);
        list_fragment.add(companyCollectFragment);
        list_fragment.add(detCollectFragment);
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_btnBack);
        tvTitle = (TextView) findViewById(R.id.tv_btnTitle);
        btnEmpty = (Button) findViewById(R.id.btn_btnButton);
        tvJob = (TextView) findViewById(R.id.tv_job);
        // The job tab starts highlighted because page 0 is the first page shown.
        tvJob.setTextColor(ContextCompat.getColor(this, R.color.font_green));
        tvCompany = (TextView) findViewById(R.id.tv_company);
        tvDet = (TextView) findViewById(R.id.tv_det);
        vpCollect = (ViewPager) findViewById(R.id.vp_collect);
    }

    private void initData() {
        is_scheme = getIntent().getBooleanExtra("is_scheme", false);
        tvTitle.setText("我的收藏");
        btnEmpty.setText("清空");
        uId = helper.getPreferenceLong("uid", 0);//用户id
        auth_token = helper.getPreferenceString("auth_token", "");//用户授权口令
        messagePaperAdapter = new MessagePaperAdapter(getSupportFragmentManager(), list_fragment);
        vpCollect.setAdapter(messagePaperAdapter);
        vpCollect.addOnPageChangeListener(new MyOnPageChangeListener());
        vpCollect.setCurrentItem(0);
        // With three fragments the limit is 2, so from any page the other two pages are kept as
        // well rather than torn down when off screen.
        vpCollect.setOffscreenPageLimit(list_fragment.size() - 1);//预加载
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // All three tabs are reset first, then only the selected one is turned green;
            // positions outside 0 to 2 change nothing.
            switch (position) {
                case 0:
                    resetTextViewColor();
                    tvJob.setTextColor(ContextCompat.getColor(CollectActivity.this, R.color.font_green));
                    break;
                case 1:
                    resetTextViewColor();
                    tvCompany.setTextColor(ContextCompat.getColor(CollectActivity.this, R.color.font_green));
                    break;
                case 2:
                    resetTextViewColor();
                    tvDet.setTextColor(ContextCompat.getColor(CollectActivity.this, R.color.font_green));
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without is_scheme no result is set before the screen is popped.
                if (is_scheme) {
                    setResult(4);
                }
                MyActivityManager.getInstance().popOneActivity(CollectActivity.this);
            }
        });
        //职位收藏
        tvJob.setOnClickListener(new txListener(0));
        //企业收藏
        tvCompany.setOnClickListener(new txListener(1));
        //数据说明书收藏
        tvDet.setOnClickListener(new txListener(2));
        btnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogNotice notice = new DialogNotice(CollectActivity.this);
                // The page index and type are fixed when the button is tapped, so swiping while
                // the dialog is open still empties the page that was visible at the tap.
                switch (vpCollect.getCurrentItem()) {
                    case 0:
                        notice.setNoticeStyle("job");
                        notice.setNoticeCallback(new CommonInterface() {
                            @Override
                            public void setFirst() {
                                dhCollectEmpty(0, "job");
                            }
                        });
                        break;
                    case 1:
                        notice.setNoticeStyle("company");
                        notice.setNoticeCallback(new CommonInterface() {
                            @Override
                            public void setFirst() {
                                dhCollectEmpty(1, "company");
                            }
                        });
                        break;
                    case 2:
                        notice.setNoticeStyle("det");
                        notice.setNoticeCallback(new CommonInterface() {
                            @Override
                            public void setFirst() {
                                dhCollectEmpty(2, "det");
                            }
                        });
                        break;

                }
                notice.show();
            }
        });
    }

    /**
     * 还原字体颜色
     */
    private void resetTextViewColor() {
        tvJob.setTextColor(ContextCompat.getColor(CollectActivity.this, R.color.font_small_black));
        tvCompany.setTextColor(ContextCompat.getColor(CollectActivity.this, R.color.font_small_black));
        tvDet.setTextColor(ContextCompat.getColor(CollectActivity.this, R.color.font_small_black));
    }

    /**
     * 标题点击逻辑
     */
    public class txListener implements View.OnClickListener {
        /**
         * The page this tab selects; it is fixed when the listener is built in initEvent.
         */
        private int index = 0;

        public txListener(int position) {
            this.index = position;
        }

        @Override
        public void onClick(View v) {
            vpCollect.setCurrentItem(index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so that the analytics session covers each
        // period the screen is visible.
        MobclickAgent.onResume(this);
        // The value 3 is written under "fra_id" every time this screen comes to the foreground.
        helper.setPreferenceInt("fra_id", 3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key follows the same path as the on-screen back button: result 4 only when
            // is_scheme is set, then the activity is popped.
            case KeyEvent.KEYCODE_BACK:
                if (is_scheme) {
                    setResult(4);
                }
                MyActivityManager.getInstance().popOneActivity(CollectActivity.this);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    //收藏清空
    private void dhCollectEmpty(final int currentItem, String type) {
        JSONObject jParams = new JSONObject();
        try {
            // type is one of "job", "company" or "det", matching the page whose dialog was
            // confirmed.
            jParams.put("type", type);//收藏类型
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/favorite/empty", "post");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());
        // The progress dialog is hidden both in onSuccess and in onFinished, so it also goes away
        // when the request ends in error.
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("s:empty", result);
                try {
                    JSONObject jResult = new JSONObject(result);
                    // Any status other than 10000 is silently ignored: no message is shown and no
                    // fragment is cleared.
                    if (jResult.getInt("status") == 10000) {
                        ToastUtils.show(CollectActivity.this, "收藏已清空");
                        // currentItem is the index captured at tap time, so the fragment that gets
                        // cleared is always the one whose type was sent.
                        switch (currentItem) {
                            case 0:
                                jobCollectFragment.getJobEmpty();
                                break;
                            case 1:
                                companyCollectFragment.getCompanyEmpty();
                                break;
                            case 2:
                                detCollectFragment.getDetEmpty();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every request failure shows this no-network message, whatever the actual cause
                // was.
                ToastUtils.show(CollectActivity.this, "木有网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }
        });
    }

}
