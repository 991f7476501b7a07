/*
 * Robolectric tests that drive the 我的 tab of MainActivity and the screens it leads to (profile,
 * quick recruit, settings, account, feedback and favorites) against a Backend test server. They
 * check both what the views show and what the server stored. All but the feedback test log in as
 * PHONE. Several start their own Backend with edited seed data and stop it in a finally block, so
 * the edits apply only within that test. Screens reached by a click are brought up with the
 * inherited open and pick helpers. Work on the main looper is pushed forward with idle, or waited
 * on with waitFor, before an assertion reads the result.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.constant.Constant;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.my.AboutBirdActivity;
import com.solnelin.internbird.my.AccountActivity;
import com.solnelin.internbird.my.AdviceActivity;
import com.solnelin.internbird.my.AlterPwdActivity;
import com.solnelin.internbird.my.BindingEmailActivity;
import com.solnelin.internbird.my.BindingPhoneActivity;
import com.solnelin.internbird.my.CollectActivity;
import com.solnelin.internbird.my.RelationUsActivity;
import com.solnelin.internbird.my.SettingActivity;
import com.solnelin.internbird.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import backend.Backend;

public class MyTabTest extends BackendTestCase {
    /**
     * Account the tests log in with (password intern_01) and then look up on the backend to check
     * what was saved.
     */
    private static final String PHONE = "13800000001";

    /** MainActivity showing its 我的 tab. */
    private static MainActivity openMyTab() throws InterruptedException {
        // setup() runs the activity through create, start and resume, so the TabHost and its tabs
        // exist before one is selected by its tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我的");
        // Idling the main looper runs the work posted by the tab switch, so the tab's views are
        // ready when the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void waitForDialog() throws InterruptedException {
        // Passes once no dialog has been shown or the latest one is dismissed; it is used after a
        // gallery result to wait for the upload's progress dialog to close.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The status a backend call answers with these login headers. */
    private static int statusWith(Backend server, String path, long uid, String token) throws Exception {
        // A plain HTTP request made outside the app, so only the uid and auth_token headers decide
        // the answer; the body is read as UTF-8 JSON and its status field is returned.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
        conn.setRequestProperty("uid", uid + "");
        conn.setRequestProperty("auth_token", token);
        return JSONObject.parseObject(new String(conn.getInputStream().readAllBytes(), "UTF-8")).getIntValue("status");
    }

    @Test
    public void profileShowsTheAccountAndChangesNameAndAvatar() throws Exception {
        MainActivity main = openMyTab();
        // Before login, the tab shows the login button and hides the name.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_mLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_mName).getVisibility());

        login(PHONE, "intern_01");
        waitFor(() -> text(main, R.id.tv_mName).equals("小林"));
        assertEquals(View.GONE, main.findViewById(R.id.btn_mLogin).getVisibility());
        // A fresh login shows the quick-recruit switch off and the refresh label at 未刷新.
        assertFalse(((ToggleButton) main.findViewById(R.id.tb_mQuick)).isChecked());
        assertEquals("未刷新", text(main, R.id.tv_mRefresh));

        // Clicking the name opens a nickname dialog; the new name must reach both the view and the
        // stored user.
        main.findViewById(R.id.tv_mName).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.et_nnNickName)).setText("林同学");
        nickname.findViewById(R.id.btn_nnYes).performClick();
        waitFor(() -> text(main, R.id.tv_mName).equals("林同学"));
        assertEquals("林同学", backend.userByPhone(PHONE).getString("nick_name"));

        // A picked image is uploaded and becomes the avatar.
        File picture = File.createTempFile("avatar", ".png");
        // A 40x30 PNG; its width of 40 is checked on the avatar at the end, to show that this file
        // is the one displayed.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        // An upload the host refuses hides the progress dialog; the next one goes through.
        for (String upload : new String[]{"/nowhere", "/upload"}) {
            // Each pass points the qiniu.upload system property at a different backend path: first
            // the refused one, then the accepted one.
            System.setProperty("qiniu.upload", backend.url() + upload);
            main.findViewById(R.id.iv_mHeader).performClick();
            // tv_cDeliver in the header's choice dialog starts the gallery picker, whose
            // GET_CONTENT intent is answered with the temp file's URI.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cDeliver).performClick();
            Intent gallery = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            // Waiting for the progress dialog to close keeps the second pass from starting while
            // the first upload is still in flight.
            waitForDialog();
        }
        // The stored avatar URL must begin with Constant.getImageHost() and keep the .png ending
        // of the picked file.
        waitFor(() -> backend.userByPhone(PHONE).containsKey("avatar"));
        String avatar = backend.userByPhone(PHONE).getString("avatar");
        assertTrue(avatar, avatar.startsWith(Constant.getImageHost()) && avatar.endsWith(".png"));
        ImageView header = main.findViewById(R.id.iv_mHeader);
        // The header holds a RoundedBitmapDrawable once the image has loaded, and its bitmap width
        // of 40 matches the uploaded 40x30 picture.
        waitFor(() -> header.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals(40, ((RoundedBitmapDrawable) header.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void quickRecruitTurnsOnWithAResumeRefreshesOnceAndTurnsOff() throws Exception {
        // Logging in before the tab is built means the tab starts in the logged-in state, without
        // switching over from logged out.
        login(PHONE, "intern_01");
        MainActivity main = openMyTab();
        waitFor(() -> text(main, R.id.tv_mRefresh).equals("未刷新"));
        ToggleButton quick = main.findViewById(R.id.tb_mQuick);
        // The first click leaves the switch off until the confirm dialog is accepted; confirming
        // makes the resume public (is_public 1) and checks the switch.
        quick.performClick();
        assertFalse(quick.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_qConfirm).performClick();
        waitFor(quick::isChecked);
        assertEquals(1, backend.userByPhone(PHONE).getJSONObject("resume").getIntValue("is_public"));

        // A refresh while the switch is on toasts 快招已刷新, changes the label to 已刷新 and stores a
        // positive refresh_time on the resume.
        main.findViewById(R.id.rl_mRefresh).performClick();
        waitForToast("快招已刷新");
        assertEquals("已刷新", text(main, R.id.tv_mRefresh));
        long refreshed = backend.userByPhone(PHONE).getJSONObject("resume").getLongValue("refresh_time");
        assertTrue(refreshed > 0);

        // Turning the switch off needs no dialog and sets is_public back to 0; a refresh is then
        // refused at once with the toast 请先开通快招.
        quick.performClick();
        waitFor(() -> backend.userByPhone(PHONE).getJSONObject("resume").getIntValue("is_public") == 0);
        main.findViewById(R.id.rl_mRefresh).performClick();
        assertEquals("请先开通快招", ShadowToast.getTextOfLatestToast());

        // Without a resume the switch stays off and asks nothing.
        Backend none = startBackendWith(data -> data.getJSONArray("users").getJSONObject(0).remove("resume"));
        try {
            login(PHONE, "intern_01");
            MainActivity other = openMyTab();
            waitFor(() -> text(other, R.id.tv_mRefresh).equals("未刷新"));
            Dialog before = ShadowDialog.getLatestDialog();
            ToggleButton off = other.findViewById(R.id.tb_mQuick);
            off.performClick();
            assertFalse(off.isChecked());
            // The latest dialog is still the one seen before the click, which shows that no
            // confirm dialog was opened.
            assertTrue(ShadowDialog.getLatestDialog() == before);
        } finally {
            stop(none);
        }
    }

    @Test
    public void settingsClearCacheSwitchPushShowAboutAndLogOut() throws Exception {
        login(PHONE, "intern_01");
        // The token saved at login is kept so that, after logout, the test can show the server no
        // longer accepts it.
        String token = prefs().getString("auth_token", "");
        SettingActivity settings = open(openMyTab(), R.id.tv_mOther, SettingActivity.class);
        // Creates four named files in the app's private files directory, plus a cached.png in each
        // of the two image cache directories, so clearing has something to remove.
        for (String name : new String[]{"file_ads.txt", "file_city.txt", "file_hot_word", "file_job_style.txt"}) {
            settings.openFileOutput(name, 0).close();
        }
        for (String dir : new String[]{Constant.ADS_CACHE_IMAGE, Constant.OPEN_SCREEN}) {
            new File(dir).mkdirs();
            new File(dir, "cached.png").createNewFile();
        }
        settings.findViewById(R.id.rl_sClear).performClick();
        // The main looper clock is advanced by a second so that delayed work from the clear runs
        // before the toast, the empty fileList() and the empty directories are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, settings.fileList().length);
        assertTrue(FileUtils.getFileName(Constant.ADS_CACHE_IMAGE).isEmpty() && FileUtils.getFileName(Constant.OPEN_SCREEN).isEmpty());

        ToggleButton push = settings.findViewById(R.id.tb_sTuiSong);
        // The first click toasts 推送关闭 and stores TuiSong as true; the second click toasts 推送开启.
        push.performClick();
        assertEquals("推送关闭", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("TuiSong", false));
        push.performClick();
        assertEquals("推送开启", ShadowToast.getTextOfLatestToast());

        AboutBirdActivity about = open(settings, R.id.tv_sAbout, AboutBirdActivity.class);
        assertEquals("v1.0", text(about, R.id.tv_abVersion));
        assertEquals("联系我们", text(open(about, R.id.rl_abRelationUs, RelationUsActivity.class), R.id.tv_cgTitle));

        // Logging out finishes the screen, clears is_login, resets uid to 0 and sends a broadcast
        // with the LOGIN_ACTION action.
        settings.findViewById(R.id.btn_sExit).performClick();
        waitFor(settings::isFinishing);
        assertFalse(prefs().getBoolean("is_login", true));
        assertEquals(0, prefs().getLong("uid", -1));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.tutou.internbird.activity.LOGIN_ACTION".equals(i.getAction())));
        // The token from before the logout, sent for uid 10001, now gets status 20006 from
        // getInfo.
        assertEquals(20006, statusWith(backend, "/v1/user/getInfo", 10001, token));

        // Logged out, 登录 opens LoginActivity for a result, and the screen reloads on it.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("登录", text(again, R.id.btn_sExit));
        // The lambda types the account and password and waits for the login screen to finish; the
        // button then reads 退出账号 again.
        pick(again, R.id.btn_sExit, LoginActivity.class, screen -> {
            type(screen, R.id.et_lAccount, PHONE);
            type(screen, R.id.et_lPwd, "intern_01");
            screen.findViewById(R.id.btn_lLogin).performClick();
            waitFor(screen::isFinishing);
        });
        assertEquals("退出账号", text(again, R.id.btn_sExit));
    }

    @Test
    public void accountBindsPhoneAndEmailAndChangesThePassword() throws Exception {
        // A separate backend with the seed data unchanged; the bound phone and the new password
        // are checked on it, and it is stopped in finally.
        Backend own = startBackendWith(data -> { });
        try {
            login(PHONE, "intern_01");
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            AccountActivity account = open(settings, R.id.tv_sAccount, AccountActivity.class);
            // Seeing 未绑定 means the account info has loaded; at that point the phone already shows
            // 已绑定.
            waitFor(() -> text(account, R.id.tv_aEmailBinding).equals("未绑定"));
            assertEquals("已绑定", text(account, R.id.tv_aPhoneBinding));

            pick(account, R.id.rl_aPhone, BindingPhoneActivity.class, bind -> {
                type(bind, R.id.et_bpPhone, "13700000007");
                bind.findViewById(R.id.btn_bpSendCode).performClick();
                waitForToast("验证码下发成功");
                // The code is read from the backend's record of what it sent to the new number.
                type(bind, R.id.et_bpCode, own.codeSentTo("13700000007"));
                bind.findViewById(R.id.btn_bpConfirm).performClick();
                waitForToast("手机号绑定成功");
                // BindingPhoneActivity sets result code 31 once the binding succeeds.
                assertEquals(31, shadowOf(bind).getResultCode());
            });
            // The user can now be found on the backend under the new number.
            assertEquals("13700000007", own.userByPhone("13700000007").getString("phone"));

            account.findViewById(R.id.rl_aEmail).performClick();
            // BindingEmailActivity is built from a copy of the intent AccountActivity started, so
            // it receives the same extras.
            BindingEmailActivity email = Robolectric.buildActivity(BindingEmailActivity.class,
                    copy(shadowOf(account).getNextStartedActivity())).setup().get();
            type(email, R.id.et_beEmail, "lin@example.com");
            email.findViewById(R.id.btn_beConfirm).performClick();
            waitForToast("邮箱验证发送成功，请稍后查看");
            // A new AccountActivity is built so the binding state is loaded again.
            AccountActivity after = Robolectric.buildActivity(AccountActivity.class).setup().get();
            waitFor(() -> text(after, R.id.tv_aEmailBinding).equals("已绑定"));
            // Once the email is bound, its row no longer opens and toasts 邮箱已绑定不可修改 instead.
            after.findViewById(R.id.rl_aEmail).performClick();
            assertEquals("邮箱已绑定不可修改", ShadowToast.getTextOfLatestToast());

            AlterPwdActivity alter = open(after, R.id.rl_aPwd, AlterPwdActivity.class);
            type(alter, R.id.et_apPwd, "wrong_old");
            type(alter, R.id.et_apNewPwd, "changed_3");
            // The old password wrong_old is refused with 原密码错误; the new-password field keeps its
            // text for the retry below.
            alter.findViewById(R.id.btn_apConfirm).performClick();
            waitForToast("原密码错误");
            type(alter, R.id.et_apPwd, "intern_01");
            alter.findViewById(R.id.btn_apConfirm).performClick();
            // A successful change logs the user out; the new phone with changed_3 then logs in,
            // and the login screen finishes.
            waitForToast("密码修改成功，请重新登录");
            assertFalse(prefs().getBoolean("is_login", true));
            assertTrue(login("13700000007", "changed_3").isFinishing());
        } finally {
            stop(own);
        }
    }

    @Test
    public void feedbackNeedsFourScores() throws Exception {
        // Runs without logging in.
        AdviceActivity advice = open(openMyTab(), R.id.tv_mAdvice, AdviceActivity.class);
        ListView scores = advice.findViewById(R.id.wslv_aSeekbar);
        // The first three scores get progress 120, 180 and 240 and the fourth gets 0; with one
        // score left at 0, submitting is refused with 请将满意度选择完整.
        for (int i = 0; i < 4; i++) {
            ((SeekBar) scores.getAdapter().getView(i, null, scores).findViewById(R.id.sb_aGradeNum)).setProgress(i < 3 ? 60 * (i + 2) : 0);
        }
        type(advice, R.id.et_aAdvice, "希望多一些杭州的实习。");
        type(advice, R.id.et_aContact, "13800000001");
        advice.findViewById(R.id.btn_aConfirm).performClick();
        assertEquals("请将满意度选择完整", ShadowToast.getTextOfLatestToast());
        ((SeekBar) scores.getAdapter().getView(3, null, scores).findViewById(R.id.sb_aGradeNum)).setProgress(170);
        // With the fourth set to 170 the form goes through; the progress values 120, 180, 240 and
        // 170 arrive on the server as 2, 3, 4 and 3.
        advice.findViewById(R.id.btn_aConfirm).performClick();
        waitForToast("意见反馈成功");
        JSONObject sent = getFeedback();
        // The fields are joined with | so a single compare checks content, phone and the scores in
        // the order visualness, easiness, practicability, service.
        assertEquals("希望多一些杭州的实习。|13800000001|2|3|4|3", sent.getString("content") + "|" + sent.getString("phone") + "|"
                + sent.getIntValue("visualness") + "|" + sent.getIntValue("easiness") + "|" + sent.getIntValue("practicability")
                + "|" + sent.getIntValue("service"));
    }

    /** The list of one tab of CollectActivity (0 jobs, 1 companies, 2 det), once loaded. */
    private static ListView favorites(CollectActivity collect, int tab) throws InterruptedException {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so a tab's
        // fragment is found without going through the adapter.
        Fragment page = collect.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_collect + ":" + tab);
        // Only the company tab has its own list id; the job and det tabs both use lv_job.
        ListView list = page.getView().findViewById(tab == 1 ? R.id.lv_company : R.id.lv_job);
        waitFor(() -> rows(list) != null);
        return list;
    }

    @Test
    public void favoritesPageCancelDeliverEmptyAndOpen() throws Exception {
        // Adds five companies (cid 7 to 11) cloned from the first one, and gives the first user
        // favorites of 12 jobs, 11 companies and 11 dets, so each list runs past one page of 10.
        Backend seeded = startBackendWith(data -> {
            JSONArray companies = data.getJSONArray("companies");
            for (int cid = 7; cid <= 11; cid++) {
                companies.add(companies.getJSONObject(0).clone().fluentPut("cid", cid).fluentPut("name", "公司" + cid));
            }
            JSONObject favorites = new JSONObject();
            favorites.put("job", new JSONArray(java.util.Arrays.asList(1, 2, 4, 5, 7, 8, 10, 11, 13, 14, 16, 18)));
            favorites.put("company", new JSONArray(java.util.Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)));
            favorites.put("det", new JSONArray(java.util.Arrays.asList(3, 6, 9, 12, 15, 17, 19, 21, 26, 28, 30)));
            data.getJSONArray("users").getJSONObject(0).put("favorites", favorites);
        });
        try {
            login(PHONE, "intern_01");
            CollectActivity collect = open(openMyTab(), R.id.ll_mCollect, CollectActivity.class);
            // After the first page of 10 and a page loaded at the end, the job tab must hold all
            // 12 favorites and the company tab all 11.
            int[] totals = {12, 11};
            for (int tab = 0; tab < 2; tab++) {
                ListView list = favorites(collect, tab);
                waitFor(() -> rows(list).getCount() == 10);
                scrollToEnd(list);
                // A second stop at the end before page 2 comes asks for it again; it is added once.
                stopAtEnd(list);
                waitForRequests();
                assertEquals(totals[tab], rows(list).getCount());
            }
            // For the det tab, only the first page of 10 is checked.
            ListView det = favorites(collect, 2);
            waitFor(() -> rows(det).getCount() == 10);

            // A long press cancels a favorite or delivers to the job.
            ListView jobs = favorites(collect, 0);
            assertEquals("算法工程实习生", texts(jobs, R.id.tv_ahName).get(0));
            // Long-pressing row 0 (算法工程实习生) and choosing tv_cDelete drops the list from 12 to 11
            // and removes job 18 from the backend's favorites.
            jobs.getOnItemLongClickListener().onItemLongClick(jobs, null, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cDelete).performClick();
            waitFor(() -> rows(jobs).getCount() == 11);
            assertFalse(seeded.userByPhone(PHONE).getJSONObject("favorites").getJSONArray("job").contains(18));
            // The same long press with tv_cDeliver delivers a resume to the job now in row 0.
            jobs.getOnItemLongClickListener().onItemLongClick(jobs, null, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cDeliver).performClick();
            waitForToast("简历投递成功");

            // A row opens its details; cancelling the favorite there removes the row.
            jobs.performItemClick(null, 0, 0);
            // The details screen is built from a copy of the intent that the row click started;
            // feeding its cancel result back to CollectActivity removes the row, taking the list
            // from 11 to 10.
            Intent open = shadowOf(collect).getNextStartedActivity();
            JobDetailsActivity details = Robolectric.buildActivity(JobDetailsActivity.class, copy(open)).setup().get();
            waitFor(() -> "已收藏".equals(((TextView) details.findViewById(R.id.tv_jbCollect)).getText().toString()));
            details.findViewById(R.id.ll_jbCollect).performClick();
            waitForToast("取消收藏");
            shadowOf(collect).receiveResult(open, shadowOf(details).getResultCode(), copy(shadowOf(details).getResultIntent()));
            assertEquals(10, rows(jobs).getCount());

            // 清空 empties the tab on show after its dialog.
            collect.findViewById(R.id.tv_det).performClick();
            // With the det tab shown, btn_btnButton asks in a dialog before clearing; confirming
            // empties that tab and the backend's det list, while the company tab keeps its 11.
            collect.findViewById(R.id.btn_btnButton).performClick();
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals("确定清空所有数据说明书收藏吗？", ((TextView) notice.findViewById(R.id.tv_dContent)).getText().toString());
            notice.findViewById(R.id.btn_dConfirm).performClick();
            waitForToast("收藏已清空");
            assertEquals(0, rows(favorites(collect, 2)).getCount());
            assertTrue(seeded.userByPhone(PHONE).getJSONObject("favorites").getJSONArray("det").isEmpty());
            assertEquals(11, rows(favorites(collect, 1)).getCount());
        } finally {
            stop(seeded);
        }
    }

    @Test
    public void cancellingTheLastFavoriteEmptiesTheList() throws Exception {
        // Each list holds one favorite (job 1 and company 1), so cancelling it leaves the list
        // with no rows.
        Backend one = startBackendWith(data -> data.getJSONArray("users").getJSONObject(0)
                .put("favorites", JSONObject.parseObject("{\"job\":[1],\"company\":[1],\"det\":[]}")));
        try {
            login(PHONE, "intern_01");
            CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
            for (int tab = 0; tab < 2; tab++) {
                ListView list = favorites(collect, tab);
                // The child count makes the wait cover the row being laid out, not just the
                // adapter holding it.
                waitFor(() -> rows(list).getCount() == 1 && list.getChildCount() == 1);
                list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_cDelete).performClick();
                waitForRequests();
                // The list lays out again after a frame.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertEquals(0, list.getChildCount());
            }
        } finally {
            stop(one);
        }
    }

    /**
     * The last entry in the backend's feedback records is the one just submitted.
     */
    private static JSONObject getFeedback() {
        JSONArray all = backend.records("feedback");
        return all.getJSONObject(all.size() - 1);
    }
}
