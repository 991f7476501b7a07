/*
 * Robolectric tests for SubScriptionActivity, opened from the home screen. They cover the login
 * prompt when logged out and building a subscription from the category, city, education, pay and
 * workdays pickers. They also cover the job list the subscription produces, including paging, and
 * reopening a saved subscription. Each picker screen is run through pick with a Choice that clicks
 * the wanted row, and waitForJobs waits until the job list holds an exact number of rows.
 */
package com.solnelin.internbird;

import static com.solnelin.internbird.HomeTest.rows;
import static com.solnelin.internbird.HomeTest.scrollToEnd;
import static com.solnelin.internbird.HomeTest.stopAtEnd;
import static com.solnelin.internbird.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.home.CityActivity;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.home.JobStyleActivity;
import com.solnelin.internbird.home.SubActivity;
import com.solnelin.internbird.home.SubScriptionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class SubscriptionTest extends BackendTestCase {

    private static SubScriptionActivity openSubscription() throws Exception {
        MainActivity main = HomeTest.openHome();
        return open(main, R.id.ll_hSubscription, SubScriptionActivity.class);
    }

    /** In JobStyleActivity, picks 运营 > 内容运营 > 新媒体运营. */
    private static final Choice<JobStyleActivity> NEW_MEDIA = picker -> {
        GridView parents = picker.findViewById(R.id.gv_jsJobType);
        waitFor(() -> parents.getAdapter() != null);
        parents.getAdapter().getView(2, null, parents).performClick();
        ListView subTypes = picker.findViewById(R.id.lv_jsRight);
        subTypes.getAdapter().getView(0, null, subTypes).findViewById(R.id.tv_rRight).performClick();
    };

    /**
     * The returned Choice clicks row pos of SubActivity's list, passing pos as both the position
     * and the id.
     */
    private static Choice<SubActivity> row(int pos) {
        return picker -> ((ListView) picker.findViewById(R.id.lv_sub)).performItemClick(null, pos, pos);
    }

    private static ListView waitForJobs(SubScriptionActivity sub, int count) throws InterruptedException {
        ListView jobs = sub.findViewById(R.id.lv_sSubContent);
        // Returns only when the adapter exists and holds exactly count rows.
        waitFor(() -> rows(jobs) != null && rows(jobs).getCount() == count);
        return jobs;
    }

    @Test
    public void loggedOutShowsTheLoginPrompt() throws Exception {
        SubScriptionActivity sub = openSubscription();
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ll_nologin).getVisibility());
        assertEquals("查看我的订阅需要先", ((TextView) sub.findViewById(R.id.tv_nlNotice)).getText().toString());
        sub.findViewById(R.id.tv_nlGoLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setSubscriptionListsItsJobs() throws Exception {
        // Adds 12 copies of the job at index 15 (jid 100 to 111), the i-th one older by i+1 in
        // refresh_time; the subscription then has 13 matches and needs a second page.
        Backend more = startBackendWith(data -> {
            for (int i = 0; i < 12; i++) {
                JSONObject copy = data.getJSONArray("jobs").getJSONObject(15).clone();
                copy.put("jid", 100 + i);
                copy.put("refresh_time", copy.getLongValue("refresh_time") - i - 1);
                data.getJSONArray("jobs").add(copy);
            }
        });
        try {
            login("13800000001", "intern_01");
            SubScriptionActivity sub = openSubscription();
            waitFor(() -> sub.findViewById(R.id.ll_sSubSelect).getVisibility() == View.VISIBLE);
            // Finishing without a category is refused with 请选择职位类别, and nothing is saved on the
            // user.
            sub.findViewById(R.id.ll_sFinish).performClick();
            assertEquals("请选择职位类别", ShadowToast.getTextOfLatestToast());
            assertFalse(more.userByPhone("13800000001").containsKey("sub"));

            pick(sub, R.id.rl_sJobStyle, JobStyleActivity.class, NEW_MEDIA);
            // city(1, 4), row(1), row(2) and row(3) are saved as city 东莞 with city_id 4, education
            // 1, min_payment 50 and workdays 3.
            pick(sub, R.id.rl_sCity, CityActivity.class, city(1, 4));
            pick(sub, R.id.rl_sEdu, SubActivity.class, row(1));
            pick(sub, R.id.rl_sDayPay, SubActivity.class, row(2));
            pick(sub, R.id.rl_sWeekDays, SubActivity.class, row(3));
            sub.findViewById(R.id.ll_sFinish).performClick();
            ListView jobs = waitForJobs(sub, 10);
            assertEquals("{\"key\":\"新媒体运营\",\"city\":\"东莞\",\"city_id\":4,\"education\":1,\"workdays\":3,\"min_payment\":50}",
                    more.userByPhone("13800000001").getString("sub"));
            // The second page takes the list from 10 to 13 rows, and every row shows 东莞 and 3天/周.
            scrollToEnd(jobs);
            stopAtEnd(jobs);
            waitForRequests();
            assertEquals(13, rows(jobs).getCount());
            assertTrue(texts(jobs, R.id.tv_ahCity).stream().allMatch("东莞"::equals));
            assertTrue(texts(jobs, R.id.tv_ahWorkdays).stream().allMatch("3天/周"::equals));

            // Row 0 is the job the copies were taken from (job_id 16), which is newer than all of
            // them.
            jobs.performItemClick(null, 0, 0);
            Intent details = shadowOf(sub).getNextStartedActivity();
            assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(16, details.getIntExtra("job_id", 0));
        } finally {
            stop(more);
        }
    }

    @Test
    public void savedSubscriptionFiltersAsItWasChosen() throws Exception {
        login("13800000001", "intern_01");
        SubScriptionActivity sub = openSubscription();
        pick(sub, R.id.rl_sJobStyle, JobStyleActivity.class, NEW_MEDIA);
        sub.findViewById(R.id.ll_sFinish).performClick();
        // With only the category chosen, 3 jobs match, and a fresh visit shows the same 3.
        waitForJobs(sub, 3);
        // Saved with pay 不限, the list is not narrowed by pay.
        waitForJobs(openSubscription(), 3);

        SubScriptionActivity again = openSubscription();
        waitForJobs(again, 3);
        // btn_btnButton brings the selection form back so the subscription can be edited.
        again.findViewById(R.id.btn_btnButton).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_sSubSelect).getVisibility());
        pick(again, R.id.rl_sJobStyle, JobStyleActivity.class, NEW_MEDIA);
        // Pay row 1 narrows the same category down to one job.
        pick(again, R.id.rl_sDayPay, SubActivity.class, row(1));
        again.findViewById(R.id.ll_sFinish).performClick();
        waitForJobs(again, 1);
        // Saved with 0-50, it is.
        assertEquals("[新媒体运营实习生]", texts(waitForJobs(openSubscription(), 1), R.id.tv_ahName).toString());
    }
}
