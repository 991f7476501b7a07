/*
 * Checks the message tab of MainActivity and the screens its rows open, against a test backend
 * seeded with users, deliveries, visits and notices. openMessageTab builds MainActivity and
 * switches to the "消息" tab. openRow clicks one row of that tab, checks which activity it started,
 * and builds that activity from the Intent. page then reaches a ViewPager page through its
 * fragment tag. List helpers come from HomeTest, and each list count is awaited with waitFor
 * before it is checked. Tests that need extra data start their own backend and stop it in finally.
 */
package com.solnelin.internbird;

import static com.solnelin.internbird.HomeTest.pullToRefresh;
import static com.solnelin.internbird.HomeTest.rows;
import static com.solnelin.internbird.HomeTest.scrollToEnd;
import static com.solnelin.internbird.HomeTest.stopAtEnd;
import static com.solnelin.internbird.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.message.DeliverDetailActivity;
import com.solnelin.internbird.message.DeliverOutActivity;
import com.solnelin.internbird.message.FastDemandActivity;
import com.solnelin.internbird.message.JobApplyActivity;
import com.solnelin.internbird.message.SystemNotiActivity;
import com.solnelin.internbird.message.VisitRecordActivity;
import com.solnelin.internbird.my.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import backend.Backend;

public class MessageTest extends BackendTestCase {
    private static MainActivity openMessageTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("消息");
        // Runs the pending main-looper work so the tab's content is created before the caller
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the screen of one row of the message tab. */
    private static <T extends android.app.Activity> T openRow(MainActivity main, int row, Class<T> screen) {
        ((ListView) main.findViewById(R.id.lv_message)).performItemClick(null, row, row);
        // The row index is the adapter position. In these tests, 0 is applications, 1 quick
        // recruitment, 2 visits, 3 notices and 4 outside deliveries.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The view of one page of a tabbed screen. */
    private static View page(FragmentActivity screen, int pagerId, int page) {
        // FragmentPagerAdapter tags each page fragment as "android:switcher:<pager
        // id>:<position>", so page 2 of a pager with id X has the tag "android:switcher:X:2". The
        // page must already exist, because findFragmentByTag returns null for a page the pager has
        // not created.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + page).getView();
    }

    @Test
    public void loggedOutMessageTabShowsOnlyTheLoginPrompt() {
        MainActivity main = openMessageTab();
        // When logged out, the login prompt is shown over the message list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nologin).getVisibility());
        ListView rows = main.findViewById(R.id.lv_message);
        // Row 4 is built straight through the adapter's getView, so its text is checked apart from
        // which children the list has laid out.
        assertEquals("来自互联网的职位", ((TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.tv_mContent)).getText().toString());

        // A tap where the first row lies lands on the prompt, which covers the list.
        View row = rows.getChildAt(0);
        // Finds the first row's centre in window coordinates; a 480x96 row at (0,120) gives a tap
        // at (240,168). The down/up pair goes through the activity's whole view tree, as a real
        // tap would, unlike performItemClick.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        }
        // Lets any click handling run before the test asserts that nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.tv_nlGoLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applicationsListEachStateAndFollowDeliveriesAndLogout() throws Exception {
        login("13800000001", "intern_01");
        MainActivity main = openMessageTab();
        JobApplyActivity apply = openRow(main, 0, JobApplyActivity.class);
        // Page 0 is the 全部 list holding every state.
        ListView all = page(apply, R.id.vp_mViewPaper, 0).findViewById(R.id.lv_mcMessage);
        // The first load shows 10 rows; scrolling to the end loads the rest, 13 for this user.
        waitFor(() -> rows(all) != null && rows(all).getCount() == 10);
        scrollToEnd(all);
        waitFor(() -> rows(all).getCount() == 13);
        // Expected row counts and status prefixes for pages 1 to 3. Page 2 is checked only for the
        // opening bracket.
        int[] inState = {4, 3, 2};
        String[] marks = {"【待沟通】", "【", "【不合适】"};
        // The count and mark are copied into local variables inside the loop because the lambdas
        // can use only effectively final values.
        for (int state = 1; state <= 3; state++) {
            ListView list = page(apply, R.id.vp_mViewPaper, state).findViewById(R.id.lv_mcMessage);
            int count = inState[state - 1];
            waitFor(() -> rows(list) != null && rows(list).getCount() == count);
            String mark = marks[state - 1];
            assertTrue(texts(list, R.id.tv_mcStatus).stream().allMatch(s -> s.startsWith(mark)));
        }
        // Pulling to refresh reloads page 0 from its first page, so it drops back to 10 rows.
        pullToRefresh(page(apply, R.id.vp_mViewPaper, 0).findViewById(R.id.srl_mcMessage));
        waitFor(() -> rows(all).getCount() == 10);

        // A new delivery shows at the top of 全部 at once.
        JobDetailsActivity job = Robolectric.buildActivity(JobDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                JobDetailsActivity.class).putExtra("intent_type", 2).putExtra("job_id", 1)).setup().get();
        // Waits until the job details have loaded and the deliver button reads 一键投递 before
        // clicking it.
        waitFor(() -> "一键投递".equals(((TextView) job.findViewById(R.id.tv_jbDeliver)).getText().toString()));
        job.findViewById(R.id.ll_jbDeliver).performClick();
        // The new delivery appears at the top of 全部 without a refresh. It must not add a second
        // footer either.
        waitFor(() -> texts(all, R.id.tv_mcName).get(0).equals("Java开发实习生"));
        assertEquals(1, all.getFooterViewsCount());
        assertEquals("【投递成功】", texts(all, R.id.tv_mcStatus).get(0));

        all.performItemClick(null, 0, 0);
        Intent detail = shadowOf(apply).getNextStartedActivity();
        // The detail screen is built from a copy of the Intent that the click on row 0 started.
        DeliverDetailActivity shown = Robolectric.buildActivity(DeliverDetailActivity.class, copy(detail)).setup().get();
        assertEquals("Java开发实习生", ((TextView) shown.findViewById(R.id.tv_ddJobName)).getText().toString());
        assertEquals("【投递成功】", ((TextView) shown.findViewById(R.id.tv_ddStatus)).getText().toString());

        // Logging out hides every list behind the login prompt.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.btn_sExit).performClick();
        // The default of true keeps the wait going while the key is missing; only an explicit
        // false ends it.
        waitFor(() -> !prefs().getBoolean("is_login", true));
        // Delivers the logout's pending UI updates to the already open pages.
        shadowOf(Looper.getMainLooper()).idle();
        // Covers all four pages: 全部 and states 1 to 3.
        for (int state = 0; state < 4; state++) {
            View list = page(apply, R.id.vp_mViewPaper, state);
            assertEquals(View.VISIBLE, list.findViewById(R.id.ll_nologin).getVisibility());
            assertEquals(View.GONE, list.findViewById(R.id.srl_mcMessage).getVisibility());
        }
    }

    @Test
    public void eachApplicationListAddsItsSecondPageOnce() throws Exception {
        // Adds 27 deliveries with delivery_time 1790000000000 + 10 × status + jid. For example,
        // status 3 with jid 4 gives 1790000000034, and all 27 values differ (21–29, 31–39, 41–49
        // above the base).
        Backend more = startBackendWith(data -> {
            // Nine more deliveries in each of the states 2-4: every list has two pages.
            for (int status = 2; status <= 4; status++) {
                for (int jid = 1; jid <= 9; jid++) {
                    data.getJSONArray("deliveries").add(new JSONObject().fluentPut("uid", 10001).fluentPut("jid", jid)
                            .fluentPut("status", status).fluentPut("delivery_time", 1790000000000L + 10 * status + jid));
                }
            }
        });
        try {
            login("13800000001", "intern_01");
            JobApplyActivity apply = openRow(openMessageTab(), 0, JobApplyActivity.class);
            // State pages hold 4+9, 3+9 and 2+9 rows once both pages load. 全部 now holds 13+27 = 40
            // deliveries but must stop at two pages of 10, that is 20.
            int[] twoPages = {20, 13, 12, 11};
            for (int state = 0; state < 4; state++) {
                ListView list = page(apply, R.id.vp_mViewPaper, state).findViewById(R.id.lv_mcMessage);
                waitFor(() -> rows(list) != null && rows(list).getCount() == 10);
                scrollToEnd(list);
                stopAtEnd(list);
                // Counting only after the requests settle makes a repeated page load show up as
                // extra rows.
                waitForRequests();
                assertEquals(twoPages[state], rows(list).getCount());
            }
        } finally {
            stop(more);
        }
    }

    @Test
    public void quickRecruitRequestsAreAcceptedAndRefused() throws Exception {
        login("13800000001", "intern_01");
        FastDemandActivity fast = openRow(openMessageTab(), 1, FastDemandActivity.class);
        ListView[] tabs = new ListView[4];
        for (int i = 0; i < 4; i++) {
            tabs[i] = page(fast, R.id.vp_fdViewPaper, i).findViewById(R.id.lv_fcFast);
        }
        // Waits until all four tab adapters exist and the first tab holds its two pending
        // requests.
        waitFor(() -> Arrays.stream(tabs).allMatch(tab -> rows(tab) != null) && rows(tabs[0]).getCount() == 2);
        assertEquals("[测试开发实习生, 品牌文案实习生]", texts(tabs[0], R.id.tv_fcName).toString());
        // Accepting the first request moves it to tab 1, taking that tab from 1 row to 2 and
        // leaving tab 0 with 1.
        rows(tabs[0]).getView(0, null, tabs[0]).findViewById(R.id.tv_fcAccept).performClick();
        waitFor(() -> rows(tabs[1]).getCount() == 2 && rows(tabs[0]).getCount() == 1);
        assertEquals("王经理 13500000020", texts(tabs[1], R.id.tv_fcContact).get(0));
        // An accepted request shows its contact block.
        assertEquals(View.VISIBLE, rows(tabs[1]).getView(0, null, tabs[1]).findViewById(R.id.ll_fcContact).getVisibility());
        // Refusing the remaining request moves it to tab 2 and empties tab 0.
        rows(tabs[0]).getView(0, null, tabs[0]).findViewById(R.id.tv_fcRefuse).performClick();
        waitFor(() -> rows(tabs[2]).getCount() == 2 && rows(tabs[0]).getCount() == 0);
        assertEquals("品牌文案实习生", texts(tabs[2], R.id.tv_fcName).get(0));
        // Tab 3 is untouched by accepting and refusing and keeps its single row.
        assertEquals(1, rows(tabs[3]).getCount());
    }

    @Test
    public void visitsNoticesAndOutsideDeliveriesListWhatTheBackendHolds() throws Exception {
        Backend today = startBackendWith(data -> {
            // A visit stamped with the current time counts toward today, so today's total reads 4
            // out of 10 overall.
            data.getJSONArray("visits").add(new JSONObject()
                    .fluentPut("uid", 10001).fluentPut("company_id", 2).fluentPut("count", 4).fluentPut("time", System.currentTimeMillis()));
            // Seven more outside deliveries, older than the seeded five: 12 in all, two pages.
            for (int jid : new int[]{17, 19, 21, 28, 30, 33, 35}) {
                // Each delivery_time is 1790000000000 + jid; for example, jid 17 gives
                // 1790000000017. The 5 seeded rows plus these 7 make 12.
                data.getJSONArray("deliveries").add(new JSONObject().fluentPut("uid", 10001).fluentPut("jid", jid)
                        .fluentPut("status", 1).fluentPut("delivery_time", 1790000000000L + jid));
            }
        });
        try {
            login("13800000001", "intern_01");
            MainActivity main = openMessageTab();
            VisitRecordActivity visits = openRow(main, 2, VisitRecordActivity.class);
            ListView records = visits.findViewById(R.id.lv_vrRecord);
            waitFor(() -> records.getAdapter() != null);
            assertEquals("4/10", ((TextView) visits.findViewById(R.id.tv_vrTodayCount)).getText() + "/"
                    + ((TextView) visits.findViewById(R.id.tv_vrAllCount)).getText());
            assertEquals("[南粤数据, 星图科技, 深蓝智能, 西湖云]", texts(records, R.id.tv_vrName).toString());

            SystemNotiActivity notices = openRow(main, 3, SystemNotiActivity.class);
            ListView notes = notices.findViewById(R.id.plv_snNoti);
            waitFor(() -> notes.getAdapter() != null);
            assertTrue(texts(notes, R.id.tv_sNews).get(0).startsWith("你的简历已通过审核"));
            // The notice list holds exactly the two seeded notices.
            assertEquals(2, notes.getAdapter().getCount());

            DeliverOutActivity out = openRow(main, 4, DeliverOutActivity.class);
            ListView outside = out.findViewById(R.id.lv_deliver_out);
            waitFor(() -> rows(outside) != null && rows(outside).getCount() == 10);
            // The first five outside deliveries come newest first, so the seeded rows lead.
            assertEquals("[Python开发工程师, Java后端实习生, 交互设计实习生, 文案策划实习生, 前端开发实习生]",
                    texts(outside, R.id.tv_mcName).subList(0, 5).toString());
            scrollToEnd(outside);
            stopAtEnd(outside);
            // After the second page loads, all 12 rows are shown and the footer reports that there
            // is no more.
            waitForRequests();
            assertEquals(12, rows(outside).getCount());
            assertEquals("没有更多了...", ((TextView) out.findViewById(R.id.tv_fContent)).getText().toString());
            JobDetailsActivity job = Robolectric.buildActivity(JobDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    JobDetailsActivity.class).putExtra("intent_type", 2).putExtra("job_id", 15)).setup().get();
            // Delivers job 15 from its details screen; the toast confirms that the backend
            // accepted it.
            waitFor(() -> "一键投递".equals(((TextView) job.findViewById(R.id.tv_jbDeliver)).getText().toString()));
            job.findViewById(R.id.ll_jbDeliver).performClick();
            waitForToast("简历投递成功");
            // Only a pull to refresh brings the new outside delivery to the top of this list,
            // which resets it to 10 rows with a single footer.
            pullToRefresh(out.findViewById(R.id.srl_deliver_out));
            waitFor(() -> rows(outside).getCount() == 10 && texts(outside, R.id.tv_mcName).get(0).equals("Web前端实习生"));
            assertEquals(1, outside.getFooterViewsCount());
        } finally {
            stop(today);
        }
    }
}
