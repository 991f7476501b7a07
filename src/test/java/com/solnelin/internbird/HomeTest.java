/*
 * Robolectric tests of the home tab and the job and company detail page, run against the backend
 * from the base class. Helpers read private scroll and refresh listeners by reflection to fake
 * reaching the end and pulling to refresh, and read row text from the list's inner adapter. Tests
 * that start a second backend with changed data stop it in finally, so the app points back at the
 * shared one.
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.constant.Constant;
import com.solnelin.internbird.home.CityActivity;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

public class HomeTest extends BackendTestCase {

    /** The list's own adapter, behind its header and footer. */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Adding a header or footer wraps the adapter, so unwrapping it gives counts without
        // header and footer rows.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The text of one view of each row. */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = rows(list);
        // Returns nothing while the list has no adapter, and builds each row view fresh instead of
        // reading what is on screen.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString().trim());
        }
        return out;
    }

    /** Scrolls to the last row (the footer, not selectable, comes into view below it) and stops. */
    static void scrollToEnd(ListView list) {
        // getCount includes header and footer, so with 1 header, 10 rows and 1 footer this gives
        // 12 - 1 - 1 = 10, the last job row.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // Lets the list lay out at the new position before the scroll listener is told it stopped.
        shadowOf(Looper.getMainLooper()).idle();
        stopAtEnd(list);
    }

    /** The list settles idle at its end; called again after scrollToEnd, before the page that stop asked for has come. */
    static void stopAtEnd(ListView list) {
        // setSelection fires no scroll-state change, so the private listener is called by hand
        // with an idle state.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void pullToRefresh(SwipeRefreshLayout layout) {
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        listener.onRefresh();
    }

    static MainActivity openHome() throws InterruptedException {
        return homeLoaded(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Waits until the home tab shows its job list and its banner header. */
    static MainActivity homeLoaded(MainActivity main) throws InterruptedException {
        ListView list = main.findViewById(R.id.lv_hJob);
        // Waiting for the adapter and exactly one header means the banner has been added too.
        waitFor(() -> rows(list) != null && list.getHeaderViewsCount() == 1);
        return main;
    }

    @Test
    public void homeListsJobsByChannelCompaniesAndCity() throws Exception {
        MainActivity main = openHome();
        ListView list = main.findViewById(R.id.lv_hJob);
        List<String> pay = texts(list, R.id.tv_ahPayment);
        assertEquals(10, pay.size());
        // The first page has 10 intern rows, each paid per day or negotiable.
        assertTrue(pay.toString(), pay.stream().allMatch(p -> p.endsWith("/天") || p.equals("面议")));

        scrollToEnd(list);
        stopAtEnd(list);
        waitForRequests();
        // Stopping again while page two is on its way still gives exactly 20 rows once every
        // request has finished.
        assertEquals(20, rows(list).getCount());
        scrollToEnd(list);
        waitFor(() -> rows(list).getCount() == 22);
        // The third page adds only 2 rows, and after that short page the list has no footer.
        assertEquals(0, list.getFooterViewsCount());
        pullToRefresh(main.findViewById(R.id.srl_hHome));
        // A refresh replaces every row with the first page again.
        waitFor(() -> rows(list).getCount() == 10);

        main.findViewById(R.id.tv_school).performClick();
        waitFor(() -> texts(list, R.id.tv_ahPayment).stream().allMatch(p -> p.endsWith("万/年") || p.equals("面议")));
        assertEquals(10, rows(list).getCount());
        // The school tab shows yearly pay and hides the workdays field.
        assertEquals(View.GONE, rows(list).getView(0, null, list).findViewById(R.id.tv_ahWorkdays).getVisibility());

        main.findViewById(R.id.tv_company).performClick();
        // Position 1 of the wrapped adapter is the first company, since 0 is the banner; its scale
        // view shows rows now use the company layout.
        waitFor(() -> rows(list).getCount() == 6 && list.getAdapter().getView(1, null, list).findViewById(R.id.tv_scale) != null);

        // A city picked in CityActivity filters the list on show, then the other tabs.
        pick(main, R.id.tv_hCity, CityActivity.class, city(1, 3));
        // city(1, 3) expands group 1 and clicks flat position 3, which the checks below show is
        // Shenzhen, with one company.
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("[深蓝智能]", texts(list, R.id.tv_company).toString());
        assertEquals("深圳", ((TextView) main.findViewById(R.id.tv_hCity)).getText().toString());
        main.findViewById(R.id.tv_intern).performClick();
        // Requires at least one row, so the all-Shenzhen check cannot pass on an empty list.
        waitFor(() -> texts(list, R.id.tv_ahCity).stream().allMatch(c -> c.equals("深圳")) && rows(list).getCount() > 0);
    }

    @Test
    public void bannerShowsCachedAdsAndOpensWhatTheirTypeNames() throws Exception {
        // Clearing the image cache makes this load download every banner image.
        FileUtils.clearFiles(Constant.ADS_CACHE_IMAGE);
        MainActivity main = openHome();
        ViewPager pager = main.findViewById(R.id.vp_hViewPaper);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The pager is 150dp tall, scaled by density: 300px at density 2.
        assertEquals(150 * main.getResources().getDisplayMetrics().density, pager.getHeight(), 0.5);
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.ll_hVPdot)).getChildCount());
        // All five ad images end up written to the cache directory.
        waitFor(() -> FileUtils.getFileName(Constant.ADS_CACHE_IMAGE).size() == 5);
        // The cache time is stored under share_city_time and was set within the last minute.
        assertTrue(prefs().getLong("share_city_time", 0) > System.currentTimeMillis() - 60000);

        // A tap on each ad opens the page its type names.
        String[][] opens = {
                {"JobDetailsActivity", "intent_type=1 company_id=2"},
                {"JobDetailsActivity", "intent_type=2 job_id=1 is_det=false"},
                {"AdActivity", "url=https://m.sample-app.example/topic/summer-intern"},
                {"AdActivity", "url=https://m.sample-app.example/guide/resume"},
                {"JobDetailsActivity", "intent_type=2 job_id=3 is_det=true"}};
        // Item 500+i opens ad i, which fits positions taken modulo the ad count, since 500 is a
        // multiple of 5.
        for (int i = 0; i < opens.length; i++) {
            ((View) pager.getAdapter().instantiateItem(pager, 500 + i)).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertTrue(next.getComponent().getClassName().endsWith(opens[i][0]));
            for (String extra : opens[i][1].split(" ")) {
                String[] kv = extra.split("=");
                // Extras are compared as strings, so is_det=true matches a Boolean true.
                assertEquals(kv[1], String.valueOf(next.getExtras().get(kv[0])));
            }
        }

        // For two hours the ads come from the cache, whatever the server now answers; an image
        // whose download did not finish comes from its address.
        new File(Constant.ADS_CACHE_IMAGE + "ads_4.png").delete();
        // The ads array loses indices 2 to 4, which leaves two ads.
        Backend fewer = startBackendWith(data -> data.getJSONArray("ads").subList(2, 5).clear());
        try {
            assertEquals(5, ((ViewGroup) openHome().findViewById(R.id.ll_hVPdot)).getChildCount());
            // Backdates the cache time to two hours and one second ago, just past the window, so
            // the next open fetches the ads again.
            prefs().edit().putLong("share_city_time", System.currentTimeMillis() - 2 * 60 * 60 * 1000 - 1000).commit();
            MainActivity later = openHome();
            assertEquals(2, ((ViewGroup) later.findViewById(R.id.ll_hVPdot)).getChildCount());
            // With two ads, the pages on both sides of the shown one each hold an ad.
            ViewPager two = later.findViewById(R.id.vp_hViewPaper);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // ViewPager keeps one offscreen page on each side by default, which makes three
            // children.
            assertEquals(3, two.getChildCount());
            // Lets this screen's image downloads finish before the second backend stops.
            waitForRequests();
        } finally {
            stop(fewer);
        }
    }

    @Test
    public void withoutAdsARowOpensItsOwnJob() throws Exception {
        Backend noAds = startBackendWith(data -> data.remove("ads"));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = main.findViewById(R.id.lv_hJob);
            waitFor(() -> rows(list) != null);
            waitForRequests();
            // Without ads no banner header is added, so position 0 is a job row.
            assertEquals(0, list.getHeaderViewsCount());
            // The first row is the newest intern job.
            list.performItemClick(null, 0, 0);
            assertEquals(13, shadowOf(main).getNextStartedActivity().getIntExtra("job_id", 0));
        } finally {
            stop(noAds);
        }
    }

    /**
     * Opens the detail page directly with a type and one id extra (type 2 with job_id, type 1 with
     * company_id) and waits until its latest dialog is closed.
     */
    private static JobDetailsActivity details(int type, String idExtra, int id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailsActivity.class)
                .putExtra("intent_type", type).putExtra(idExtra, id);
        JobDetailsActivity page = Robolectric.buildActivity(JobDetailsActivity.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return page;
    }

    @Test
    public void detailsDeliverCollectAndShare() throws Exception {
        JobDetailsActivity job = details(2, "job_id", 1);
        assertEquals("职位详情", text(job, R.id.tv_jdTitle));
        assertEquals("一键投递", text(job, R.id.tv_jbDeliver));
        job.findViewById(R.id.ll_jbDeliver).performClick();
        // Delivering while logged out opens the login screen instead of sending.
        assertEquals(LoginActivity.class.getName(), shadowOf(job).getNextStartedActivity().getComponent().getClassName());

        // Logging in reloads the page with the account, through the login broadcast.
        login("13800000001", "intern_01");
        // Lets the reload finish before delivering.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        job.findViewById(R.id.ll_jbDeliver).performClick();
        waitForToast("简历投递成功");
        assertEquals("已投递", text(job, R.id.tv_jbDeliver));
        // A successful delivery also broadcasts a deliver action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.tutou.internbird.message.DELIVER".equals(i.getAction())));
        JobDetailsActivity again = details(2, "job_id", 1);
        // A new page for the same job reads the delivered state, and the duplicate is refused
        // without waiting for a reply.
        assertEquals("已投递", text(again, R.id.tv_jbDeliver));
        again.findViewById(R.id.ll_jbDeliver).performClick();
        assertEquals("已投递，不可重复投递", ShadowToast.getTextOfLatestToast());

        again.findViewById(R.id.ll_jbCollect).performClick();
        waitForToast("收藏成功");
        assertEquals("已收藏", text(again, R.id.tv_jbCollect));
        // Collecting a job sets result code 31; a company uses 32 below.
        assertEquals(31, shadowOf(again).getResultCode());
        again.findViewById(R.id.ll_jbCollect).performClick();
        waitForToast("取消收藏");
        assertEquals("收藏职位", text(again, R.id.tv_jbCollect));
        // Removing the job from favourites returns its id as jid in the result intent.
        assertEquals(1, shadowOf(again).getResultIntent().getIntExtra("jid", 0));

        // Share: the link is copied or opened for real.
        again.findViewById(R.id.ll_jdShare).performClick();
        // The share grid is read from the latest popup window the application showed; position 4
        // copies and position 5 opens the browser.
        GridView share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_share);
        share.performItemClick(null, 4, 4);
        ClipboardManager clipboard = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.sample-app.example/job/detail/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        share.performItemClick(null, 5, 5);
        Intent browser = shadowOf(again).getNextStartedActivity();
        // Opening in the browser starts a view intent on the same job link.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.sample-app.example/job/detail/1", browser.getDataString());

        assertEquals("已下线", text(details(2, "job_id", 23), R.id.tv_jbDeliver));
        JobDetailsActivity company = details(1, "company_id", 2);
        assertEquals("公司详情", text(company, R.id.tv_jdTitle));
        // Company pages hide the job detail section.
        assertEquals(View.GONE, company.findViewById(R.id.ll_jbJobDetail).getVisibility());
        company.findViewById(R.id.ll_jbCollect).performClick();
        waitForToast("收藏成功");
        assertEquals(32, shadowOf(company).getResultCode());
    }

    /** Taps a link in the page, which the page then loads. */
    private static void tapLink(JobDetailsActivity page, String url) throws InterruptedException {
        WebView web = page.findViewById(R.id.wv_job_detail);
        // Calls the page's WebViewClient as a tap would, then adds the URL to history so back has
        // an entry to return to.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(web).pushEntryToHistory(url);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detailsFollowLinksBackAndKeys() throws Exception {
        JobDetailsActivity page = details(2, "job_id", 1);
        // Seeds history with job 1, so after the taps below it holds jobs 1, 23 and 2.
        shadowOf((WebView) page.findViewById(R.id.wv_job_detail)).pushEntryToHistory("http://m.sample-app.example/job/detail/1");
        tapLink(page, "http://m.sample-app.example/job/detail/23");
        // A job link loads that job in place; job 23 is offline.
        assertEquals("已下线", text(page, R.id.tv_jbDeliver));
        tapLink(page, "http://m.sample-app.example/job/detail/2?from=list");
        // A link with a query string still loads a job, here one that can be delivered.
        assertEquals("一键投递", text(page, R.id.tv_jbDeliver));
        // Back shows the first clicked job again, with its own status.
        page.findViewById(R.id.ll_jdBack).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("已下线", text(page, R.id.tv_jbDeliver));
        tapLink(page, "http://m.sample-app.example/");
        // A link that names no job shows the company view.
        assertEquals("公司详情", text(page, R.id.tv_jdTitle));

        // Only back leaves the page.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
    }
}
