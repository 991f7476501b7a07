/*
 * Robolectric tests for SearchActivity, opened from the home screen. They cover keyword searches,
 * the city and job-category pickers, the pay and workdays filter popups, pull to refresh, the
 * saved search history and the autocomplete suggestions. The helpers act as a user would: they
 * type into the box and fire the search key, and click rows built straight from the adapters. They
 * wait for the result list to load before anything is asserted. The refresh case starts its own
 * backend and stops it at once.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.home.CityActivity;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.home.SearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

public class SearchTest extends BackendTestCase {

    /**
     * The hot-word grid getting an adapter is taken as the sign that the screen has loaded.
     */
    private static SearchActivity openSearch() throws InterruptedException {
        MainActivity main = HomeTest.openHome();
        SearchActivity search = open(main, R.id.ll_fSearch, SearchActivity.class);
        GridView hot = search.findViewById(R.id.gv_sRecommend);
        waitFor(() -> hot.getAdapter() != null);
        return search;
    }

    /** Types a keyword and presses the keyboard's search key; returns the result list. */
    private static ListView searchFor(SearchActivity search, String keyword) throws InterruptedException {
        AutoCompleteTextView box = search.findViewById(R.id.actv_sSearch);
        box.setText(keyword);
        box.requestFocus();
        // Marks the box as the activity's current focus before the editor action fires.
        shadowOf(search).setCurrentFocus(box);
        // Toasts are reset first, so the wait below passes only if this search showed none.
        ShadowToast.reset();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.lv_search);
        // An empty keyword gets a toast and no list, so nothing is waited for.
        if (!keyword.isEmpty()) {
            waitFor(() -> rows(results) != null && ShadowToast.getTextOfLatestToast() == null && texts(results, R.id.tv_ahName).size() > 0);
        }
        return results;
    }

    /** Picks row pos of the filter popup that the header's view id opens. */
    private static void pickFilter(SearchActivity search, int filterId, int pos) {
        search.findViewById(filterId).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = pop.getContentView().findViewById(R.id.lv_psCondition);
        // The row view comes from the popup's adapter at position pos and is clicked directly.
        rows.getAdapter().getView(pos, null, rows).performClick();
    }

    private static void waitForNames(ListView results, String... names) throws InterruptedException {
        List<String> expected = Arrays.asList(names);
        // The names in the list must equal the given ones, in the same order.
        waitFor(() -> texts(results, R.id.tv_ahName).equals(expected));
    }

    @Test
    public void keywordFiltersAndCityFindJobsThatOpen() throws Exception {
        SearchActivity search = openSearch();
        searchFor(search, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        // city(2, 3) selects 杭州 here; all 7 results then show that city.
        pick(search, R.id.tv_sCity, CityActivity.class, city(2, 3));
        ListView results = search.findViewById(R.id.lv_search);
        waitFor(() -> rows(results) != null && rows(results).getCount() == 7);
        assertTrue(texts(results, R.id.tv_ahCity).stream().allMatch("杭州"::equals));

        // The category picks 技术 > 前端与移动 > 前端: the group filters, the sub type is the keyword.
        search.findViewById(R.id.ll_sJobStyle).performClick();
        PopupWindow styles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView parents = styles.getContentView().findViewById(R.id.gv_jsJobType);
        waitFor(() -> parents.getAdapter() != null);
        parents.getAdapter().getView(1, null, parents).performClick();
        ListView groups = styles.getContentView().findViewById(R.id.lv_jsLeft);
        groups.getAdapter().getView(1, null, groups).findViewById(R.id.tv_lLeft).performClick();
        ListView subTypes = styles.getContentView().findViewById(R.id.lv_jsRight);
        subTypes.getAdapter().getView(0, null, subTypes).findViewById(R.id.tv_rRight).performClick();
        // The header shows the group name, not the sub type.
        assertEquals("前端与移动", ((TextView) search.findViewById(R.id.tv_sStyle)).getText().toString());
        waitForNames(results, "Web前端实习生", "前端开发工程师");

        // Day-pay option 3 leaves one job; workdays option 4 leaves none and toasts 没有相关职位; option
        // 5 brings the job back.
        pickFilter(search, R.id.ll_sDayPay, 3);
        waitForNames(results, "Web前端实习生");
        pickFilter(search, R.id.ll_sWeekDays, 4);
        waitFor(() -> "没有相关职位".equals(ShadowToast.getTextOfLatestToast()) && rows(results).getCount() == 0);
        pickFilter(search, R.id.ll_sWeekDays, 5);
        waitForNames(results, "Web前端实习生");

        // Clicking position 1 while one job is listed opens JobDetailsActivity for job 15, with
        // intent_type 2.
        results.performItemClick(null, 1, 0);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("intent_type", 0));
        assertEquals(15, details.getIntExtra("job_id", 0));

        // A refresh that no server answers stops and says so.
        SwipeRefreshLayout refresh = search.findViewById(R.id.srl_search);
        // This backend is stopped before the pull, so the refresh gets no answer; the spinner must
        // stop and 木有网络 must be shown.
        Backend gone = startBackendWith(data -> { });
        gone.stop();
        try {
            refresh.setRefreshing(true);
            HomeTest.pullToRefresh(refresh);
            waitForToast("木有网络");
            assertFalse(refresh.isRefreshing());
        } finally {
            stop(gone);
        }
    }

    @Test
    public void historyKeepsThreeNewestAndSuggestionStartsANewSearch() throws Exception {
        SearchActivity search = openSearch();
        GridView hot = search.findViewById(R.id.gv_sRecommend);
        // The hot-word grid has 6 entries; clicking the first runs a search that fills the result
        // list.
        assertEquals(6, hot.getAdapter().getCount());
        hot.performItemClick(null, 0, 0);
        ListView results = search.findViewById(R.id.lv_search);
        waitFor(() -> rows(results) != null && rows(results).getCount() > 0);
        for (String word : new String[]{"运营", "产品", "前端"}) {
            searchFor(search, word);
        }
        // Four searches run, yet the stored history holds only the three typed words, newest first
        // and each followed by a comma.
        assertEquals("前端,产品,运营,", prefs().getString("search_history", ""));

        // A new visit lists the history; a row can be deleted, and the whole history cleared.
        search = openSearch();
        ListView history = search.findViewById(R.id.wslv_sHistory);
        assertEquals(3, history.getAdapter().getCount());
        // Deleting row 1 (产品) removes it from both the adapter and the stored string; btn_sClear
        // then empties the string and hides the list.
        history.getAdapter().getView(1, null, history).findViewById(R.id.iv_clear).performClick();
        assertEquals("前端,运营,", prefs().getString("search_history", ""));
        assertEquals(2, history.getAdapter().getCount());
        search.findViewById(R.id.btn_sClear).performClick();
        assertEquals("", prefs().getString("search_history", ""));
        assertEquals(View.GONE, history.getVisibility());

        // After paging a search, a picked suggestion lists page 1 of its own word only.
        ListView found = searchFor(search, "实习");
        scrollToEnd(found);
        stopAtEnd(found);
        waitForRequests();
        // The end of the first page loads a second one, giving 20 rows.
        assertEquals(20, rows(found).getCount());
        AutoCompleteTextView box = search.findViewById(R.id.actv_sSearch);
        box.setText("算法");
        // Typing 算法 loads two suggestions. Picking the first one puts its text in the box and
        // lists only that job, so the earlier paging does not carry over.
        waitFor(() -> box.getAdapter().getCount() == 2);
        box.showDropDown();
        // mPopup is AutoCompleteTextView's internal dropdown, read by reflection to reach its
        // list.
        ListPopupWindow suggestions = ReflectionHelpers.getField(box, "mPopup");
        suggestions.getListView().performItemClick(null, 0, 0);
        assertEquals("算法工程实习生", box.getText().toString());
        waitForNames(found, "算法工程实习生");
    }
}
