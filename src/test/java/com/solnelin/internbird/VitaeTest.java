/*
 * Robolectric tests that drive the resume hub screen and each of its editor screens through taps,
 * typed text and pickers. They then check both the rows the screens show and the resume the
 * backend holds for the logged-in phone. Every test starts from openHub, which logs in and waits
 * for the hub to fill. Editors are reached with pick or open and finished with save, and the hub
 * is refreshed with backToHub or by waiting for its rows. The static failFirst flag is shared with
 * save: set just before a pick, it sends that editor's first save tap to an unreachable address
 * before the real save, and the asserts that follow check that the failed tap stored nothing.
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnelin.internbird.home.CityActivity;
import com.solnelin.internbird.my.BasicEditActivity;
import com.solnelin.internbird.my.CommonExpEditActivity;
import com.solnelin.internbird.my.EduExpEditActivity;
import com.solnelin.internbird.my.ExpectInternActivity;
import com.solnelin.internbird.my.ExperienceActivity;
import com.solnelin.internbird.my.SelfDescActivity;
import com.solnelin.internbird.my.SkillActivity;
import com.solnelin.internbird.my.SkillEditActivity;
import com.solnelin.internbird.my.VitaeActivity;
import com.solnelin.internbird.my.VitaeJobTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

public class VitaeTest extends BackendTestCase {
    /**
     * The same phone is used to log in and to find the user's record in the backend, so the resume
     * helper reads the account the screens edit.
     */
    private static final String PHONE = "13800000001";
    /**
     * Kept so backToHub can cycle the same hub instance that the tests hold as vitae.
     */
    private ActivityController<VitaeActivity> hub;

    /**
     * Logs in with PHONE and builds the hub through setup, which runs its create, start and resume
     * steps. The wait relies on rows giving null while the education list has no adapter, so it
     * returns only once that list has been filled.
     */
    private VitaeActivity openHub() throws Exception {
        login(PHONE, "intern_01");
        hub = Robolectric.buildActivity(VitaeActivity.class).setup();
        waitFor(() -> rows(hub.get(), R.id.wlv_vEdu) != null);
        return hub.get();
    }

    /** Comes back to the hub from a screen that returns no result. */
    private void backToHub() {
        // Pausing and then resuming the same controller runs the hub's onPause and onResume.
        // Callers then wait for the rows they expect rather than assume the refresh is done.
        hub.pause().resume();
    }

    /** The rows a hub or list screen shows, as "name content" for the hub's own rows. */
    private static List<String> rows(Activity screen, int listId) {
        // Gives null rather than an empty list while no adapter is set, which openHub uses as its
        // ready signal; callers that call size on the result have waited through openHub first.
        ListAdapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
        if (adapter == null) {
            return null;
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            // A Map row with name 籍贯 and content 浙江-杭州 gives "籍贯 浙江-杭州", and trim drops the
            // trailing space when content is empty. A row of any other type gives its position as
            // text, so for those lists only the count of rows means anything.
            out.add(row instanceof Map ? (((Map<?, ?>) row).get("name") + " " + ((Map<?, ?>) row).get("content")).trim() : String.valueOf(i));
        }
        return out;
    }

    private static JSONObject resume(Backend server) {
        // Looked up again at each call, so it reflects saves made since an earlier call;
        // fastjson's getJSONObject gives null while the user has no resume field.
        return server.userByPhone(PHONE).getJSONObject("resume");
    }

    /** Taps a row of the popup list that was shown last. */
    private static void choosePopupRow(int listId, int pos) {
        // The popup must already be showing, so callers first tap the row that opens it. The
        // adapter builds a fresh row view with no recycled view, and that view is clicked
        // directly. This reaches a click listener the adapter set on the row view itself; a list
        // that reacts to item clicks instead is driven with performItemClick, as the province list
        // is.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(listId);
        list.getAdapter().getView(pos, null, list).performClick();
    }

    /** Sets the date of the date (or month) picker that was shown last and confirms it. */
    private static void chooseDate(int year, int month, int day) {
        // The month is zero-based, as DatePickerDialog.updateDate takes it, so chooseDate(2024, 2,
        // 1) picks 1 March 2024. Idling the main looper after the positive button runs any work
        // the date listener posted before the caller goes on.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Set before a save that is first tapped while the backend cannot be reached. */
    private static boolean failFirst;

    private static void save(Activity editor) throws InterruptedException {
        if (failFirst) {
            failFirst = false;
            // Nothing listens on port 1 of the loopback address, so the first tap's request fails.
            // waitForRequests lets that attempt end before the real address is restored for the
            // second tap, which needs the editor still open after the failure.
            System.setProperty("internbird.api", "http://127.0.0.1:1");
            editor.findViewById(R.id.btn_btnButton).performClick();
            waitForRequests();
            System.setProperty("internbird.api", backend.url());
        }
        editor.findViewById(R.id.btn_btnButton).performClick();
        // A successful save closes the editor, so waiting for isFinishing marks the end of the
        // save. Where a test expects a check to fail, it taps the button itself instead, because
        // this wait would not be met with the editor still open.
        waitFor(editor::isFinishing);
    }

    /** Fills the form of a project, school or intern experience and saves it. */
    private static Choice<CommonExpEditActivity> experience(String name) {
        // Month arguments 2 and 6 give March and July 2024. The content holds a line break, which
        // the list tests later expect to come back unchanged from the backend.
        return editor -> {
            type(editor, R.id.et_eeName, name);
            type(editor, R.id.et_eeRole, "成员");
            editor.findViewById(R.id.rl_eeStartTime).performClick();
            chooseDate(2024, 2, 1);
            editor.findViewById(R.id.rl_eeEndTime).performClick();
            chooseDate(2024, 6, 1);
            type(editor, R.id.et_eeContent, name + "的内容\n第二行");
            save(editor);
        };
    }

    private static Choice<EduExpEditActivity> education(String school) {
        return editor -> {
            // Stage is popup row 2, and the picker dates 2026-8 and 2029-5 are September 2026 and
            // June 2029.
            type(editor, R.id.et_eduName, school);
            editor.findViewById(R.id.rl_eduStage).performClick();
            choosePopupRow(R.id.lv_pbBottom, 2);
            type(editor, R.id.et_eduMajor, "数学");
            editor.findViewById(R.id.rl_eduStart).performClick();
            chooseDate(2026, 8, 1);
            editor.findViewById(R.id.rl_eduEnd).performClick();
            chooseDate(2029, 5, 1);
            save(editor);
        };
    }

    /** The edit control of one row of a list screen. */
    private static View rowEdit(Activity screen, int listId, int row, int editId) {
        // Builds a fresh, unattached view for adapter position row and returns the control inside
        // it, which pick can tap in place of a view id. Clicks on it reach whatever listener the
        // adapter bound for that position.
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(row, null, list).findViewById(editId);
    }

    private static String values(Backend server, String part, String key) {
        List<String> out = new ArrayList<>();
        // Keeps the backend's order of the array, so an assert such as "[1, 2, 3]" checks both the
        // ids and their order; List.toString supplies the brackets and the ", " separators.
        for (Object o : resume(server).getJSONArray(part)) {
            out.add(((JSONObject) o).getString(key));
        }
        return out.toString();
    }

    @Test
    public void firstResumeIsCreatedFromBasicInfoEducationAndExpectation() throws Exception {
        // Removes the resume of the first seeded user so the hub starts with none. The assertions
        // on resume(fresh) read the user with PHONE, so they rely on that user being first in the
        // seed data.
        Backend fresh = startBackendWith(data -> data.getJSONArray("users").getJSONObject(0).remove("resume"));
        try {
            VitaeActivity vitae = openHub();
            // With no resume, the rid preference holds 0 rather than the -1 default, and the basic
            // info save below is expected to replace it with a nonzero rid.
            assertEquals(0, prefs().getLong("rid", -1));
            pick(vitae, R.id.ll_vBasicEdit, BasicEditActivity.class, editor -> {
                type(editor, R.id.et_beName, "王小丽");
                editor.findViewById(R.id.rl_beSex).performClick();
                choosePopupRow(R.id.lv_pbBottom, 0);
                editor.findViewById(R.id.rl_beBirthday).performClick();
                chooseDate(2004, 4, 20);
                // Taps again on every poll until a popup has been shown, so the test does not
                // depend on how many taps it takes before the place picker opens.
                waitFor(() -> {
                    editor.findViewById(R.id.rl_bePlace).performClick();
                    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
                });
                PopupWindow place = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                ((ListView) place.getContentView().findViewById(R.id.lv_ppProvince)).performItemClick(null, 2, 2);
                choosePopupRow(R.id.lv_ppCity, 0);
                type(editor, R.id.et_bePhone, "13900000009");
                type(editor, R.id.et_beEmail, "xiaoli@example.com");
                save(editor);
            });
            waitFor(() -> prefs().getLong("rid", 0) != 0);
            assertEquals("王小丽", resume(fresh).getString("name"));
            assertEquals("浙江-杭州", resume(fresh).getString("address"));

            // The education is added only after basic info, once the rid preference is nonzero,
            // and one row on the hub confirms it.
            pick(vitae, R.id.ll_vEduEdit, EduExpEditActivity.class, education("复旦大学"));
            waitFor(() -> rows(vitae, R.id.wlv_vEdu).size() == 1);

            pick(vitae, R.id.ll_vInternExpectEdit, ExpectInternActivity.class, editor -> {
                type(editor, R.id.et_eiJob, "数据分析实习生");
                pick(editor, R.id.rl_eiJobType, VitaeJobTypeActivity.class, types -> {
                    ListView groups = types.findViewById(R.id.lv_vjtRight);
                    waitFor(() -> groups.getAdapter() != null);
                    ListView parents = types.findViewById(R.id.lv_vjtLeft);
                    // The test makes two choices in the first parent type and then two in parent
                    // 2. The fourth choice is refused with a toast and the counter stays at 3, so
                    // three types are saved, asserted below as "101,102,301".
                    groups.performItemClick(null, 0, 0);
                    groups.performItemClick(null, 1, 1);
                    parents.performItemClick(null, 2, 2);
                    groups.performItemClick(null, 0, 0);
                    groups.performItemClick(null, 1, 1);
                    assertEquals("最多只能选择三个职位", ShadowToast.getTextOfLatestToast());
                    assertEquals("3", ((TextView) types.findViewById(R.id.tv_vjtNumber)).getText().toString());
                    // The confirm button is tapped only after the checks, so the three chosen
                    // types go back to the expectation form.
                    types.findViewById(R.id.btn_btnButton).performClick();
                });
                pick(editor, R.id.rl_eiAddress, CityActivity.class, city(1, 3));
                editor.findViewById(R.id.rl_eiDayPay).performClick();
                // Pay row 3, days row 2 and length row 1 are expected to be stored as 100, 3 and
                // 2, and shown as 100-200, 4天 and 二个月.
                choosePopupRow(R.id.lv_pbBottom, 3);
                editor.findViewById(R.id.rl_eiWeekDays).performClick();
                choosePopupRow(R.id.lv_pbBottom, 2);
                editor.findViewById(R.id.rl_eiMonths).performClick();
                choosePopupRow(R.id.lv_pbBottom, 1);
                save(editor);
            });
            // The expectation list shows five rows once the saved expectation is back on the hub,
            // one for each entry of the string asserted below.
            waitFor(() -> rows(vitae, R.id.wlv_vInternExpect).size() == 5);

            JSONObject made = resume(fresh);
            assertEquals("复旦大学", made.getJSONArray("education_detail").getJSONObject(0).getString("school"));
            assertEquals("101,102,301", made.getString("intern_expect_position_type"));
            assertEquals(3, made.getIntValue("intern_expect_cid"));
            assertEquals(100, made.getIntValue("intern_expect_min_payment"));
            assertEquals(3, made.getIntValue("intern_expect_days_type"));
            assertEquals(2, made.getIntValue("intern_expect_dur_type"));
            assertTrue(rows(vitae, R.id.wlv_vBasic).contains("籍贯 浙江-杭州"));
            assertEquals("[期望职位 数据分析实习生, 期望城市 深圳, 期望日薪 100-200, 每周天数 4天, 实习时长 二个月]",
                    rows(vitae, R.id.wlv_vInternExpect).toString());
        } finally {
            // Stopped in finally, so the extra backend started for this test shuts down even when
            // an assertion fails.
            stop(fresh);
        }
    }

    @Test
    public void basicInfoIsCheckedAndSaved() throws Exception {
        VitaeActivity vitae = openHub();
        pick(vitae, R.id.ll_vBasicEdit, BasicEditActivity.class, editor -> {
            // Taps the button directly rather than through save, since a failed check leaves the
            // editor open; each toast is read right after its tap.
            type(editor, R.id.et_beName, "");
            editor.findViewById(R.id.btn_btnButton).performClick();
            assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
            type(editor, R.id.et_beName, "林大明");
            type(editor, R.id.et_beEmail, "not-an-address");
            editor.findViewById(R.id.btn_btnButton).performClick();
            assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
            type(editor, R.id.et_beEmail, "daming@example.com");
            save(editor);
        });
        waitFor(() -> rows(vitae, R.id.wlv_vBasic).contains("姓名 林大明"));
        // The email is read from the backend, which shows the save reached it and did not only
        // change the hub's list.
        assertEquals("daming@example.com", resume(backend).getString("email"));
    }

    @Test
    public void educationIsAddedEditedAndDeletedButNotTheLast() throws Exception {
        VitaeActivity vitae = openHub();
        ExperienceActivity list = open(vitae, R.id.ll_vEduEdit, ExperienceActivity.class);
        // Row 2, edited below, is the second school added here, so the seeded resume holds one
        // education. These two adds make three records, and "[1, 2, 3]" shows the failed first tap
        // stored nothing.
        pick(list, R.id.ll_eExpAdd, EduExpEditActivity.class, education("南京大学"));
        failFirst = true;
        pick(list, R.id.ll_eExpAdd, EduExpEditActivity.class, education("东南大学"));
        assertEquals("[1, 2, 3]", values(backend, "education_detail", "edu_id"));
        // Row 2 is the school added last, so its rename shows at index 2 of education_detail.
        pick(list, rowEdit(list, R.id.wlv_experience, 2, R.id.ll_ceEdit), EduExpEditActivity.class, editor -> {
            type(editor, R.id.et_eduName, "东南大学成贤学院");
            save(editor);
        });
        assertEquals("东南大学成贤学院", resume(backend).getJSONArray("education_detail").getJSONObject(2).getString("school"));
        // Deletes row 0 twice, removing the seeded school and 南京大学, which leaves only id 3.
        for (int left = 2; left > 0; left--) {
            pick(list, rowEdit(list, R.id.wlv_experience, 0, R.id.ll_ceEdit), EduExpEditActivity.class, editor -> {
                editor.findViewById(R.id.ll_eduDelete).performClick();
                waitFor(editor::isFinishing);
            });
        }
        assertEquals("[3]", values(backend, "education_detail", "edu_id"));
        // Deleting the only education left is refused with a toast, and the editor is not waited
        // on, since it stays open.
        pick(list, rowEdit(list, R.id.wlv_experience, 0, R.id.ll_ceEdit), EduExpEditActivity.class, editor -> {
            editor.findViewById(R.id.ll_eduDelete).performClick();
            assertEquals("教育经历为必填项，至少有一条", ShadowToast.getTextOfLatestToast());
        });
        // The hub then shows the renamed school.
        backToHub();
        waitFor(() -> rows(vitae, R.id.wlv_vEdu).toString().contains("东南大学成贤学院"));
    }

    @Test
    public void projectSchoolAndInternExperienceAreAddedEditedAndDeleted() throws Exception {
        VitaeActivity vitae = openHub();
        ListView projects = vitae.findViewById(R.id.wlv_vProjectExpContent);
        View project = projects.getAdapter().getView(0, null, projects);
        // The seeded project shows its start and end months, then its name, two spaces, its role,
        // a line break and its content.
        assertEquals("2024.03-2024.07", ((TextView) project.findViewById(R.id.tv_eName)).getText().toString());
        assertEquals("校园二手交易平台  后端开发\n用 Spring Boot 写了商品和订单接口。", ((TextView) project.findViewById(R.id.tv_eContent)).getText().toString());
        int[][] parts = {{R.id.ll_vProjectExpAdd, R.id.ll_vProjectExpEdit, R.id.wlv_vProjectExpContent},
                {R.id.ll_vSchoolExpAdd, R.id.ll_vSchoolExpEdit, R.id.wlv_vSchoolExpContent},
                {R.id.ll_vInternExpAdd, R.id.ll_vInternExpEdit, R.id.wlv_vInternExpContent}};
        String[] keys = {"project_exp", "school_exp", "inter_exp"};
        for (int i = 0; i < parts.length; i++) {
            // Copied to a local because the lambdas below can capture only effectively final
            // variables, which the loop counter is not.
            int listId = parts[i][2];
            // The seed resume has a project: it is added to from its list; the others from the hub.
            if (i > 0) {
                // The new record is added from the hub, and the hub is cycled until its list shows
                // it.
                pick(vitae, parts[i][0], CommonExpEditActivity.class, experience("经历A"));
                backToHub();
                waitFor(() -> rows(vitae, listId).size() == 1);
            }
            ExperienceActivity list = open(vitae, parts[i][1], ExperienceActivity.class);
            // With failFirst, the second record 经历B is saved only on the second tap. "[1, 2]"
            // shows that each part numbers its records from 1 and that the failed tap stored
            // nothing.
            failFirst = true;
            pick(list, R.id.ll_eExpAdd, CommonExpEditActivity.class, experience("经历B"));
            assertEquals("[1, 2]", values(backend, keys[i], "id"));
            // Row 1 is 经历B, renamed to 经历C. Row 0, deleted next, is 经历A or the seeded project, so
            // only the renamed record is left, still holding B's content.
            pick(list, rowEdit(list, R.id.wlv_experience, 1, R.id.ll_ceEdit), CommonExpEditActivity.class, editor -> {
                type(editor, R.id.et_eeName, "经历C");
                save(editor);
            });
            pick(list, rowEdit(list, R.id.wlv_experience, 0, R.id.ll_ceEdit), CommonExpEditActivity.class, editor -> {
                editor.findViewById(R.id.ll_eeDelete).performClick();
                waitFor(editor::isFinishing);
            });
            assertEquals("[经历C]", values(backend, keys[i], "name"));
            assertEquals("[经历B的内容\n第二行]", values(backend, keys[i], "content"));
            backToHub();
            waitFor(() -> rows(vitae, listId).size() == 1 && rows(vitae, listId).get(0).contains("经历C"));
        }
    }

    @Test
    public void skillsKeepUniqueIds() throws Exception {
        VitaeActivity vitae = openHub();
        // The seeded skill plus Photoshop and Python give ids 1 to 3.
        SkillActivity skills = open(vitae, R.id.ll_vSkillEdit, SkillActivity.class);
        for (String skill : new String[]{"Photoshop", "Python"}) {
            pick(skills, R.id.ll_sSkillAdd, SkillEditActivity.class, editor -> {
                type(editor, R.id.et_seContent, skill);
                save(editor);
            });
        }
        assertEquals("[1, 2, 3]", values(backend, "skill", "skill_id"));
        // Row 1 is Photoshop, so deleting row 0, the seeded skill, leaves [Illustrator, Python]
        // with ids 2 and 3.
        pick(skills, rowEdit(skills, R.id.wlv_skill, 1, R.id.ll_sEdit), SkillEditActivity.class, editor -> {
            type(editor, R.id.et_seContent, "Illustrator");
            save(editor);
        });
        pick(skills, rowEdit(skills, R.id.wlv_skill, 0, R.id.ll_sEdit), SkillEditActivity.class, editor -> {
            editor.findViewById(R.id.ll_seDelete).performClick();
            waitFor(editor::isFinishing);
        });
        assertEquals("[Illustrator, Python]", values(backend, "skill", "skill"));
        // With ids 2 and 3 left, the new skill is expected to get 4, one past the highest. It does
        // not reuse the freed 1, and it does not take the count plus one, which would repeat 3.
        failFirst = true;
        pick(skills, R.id.ll_sSkillAdd, SkillEditActivity.class, editor -> {
            type(editor, R.id.et_seContent, "Excel");
            save(editor);
        });
        assertEquals("[2, 3, 4]", values(backend, "skill", "skill_id"));
        backToHub();
        // The hub's skill list then has three rows.
        waitFor(() -> rows(vitae, R.id.wlv_vSkillContent).size() == 3);
    }

    @Test
    public void selfDescriptionIsRequiredAndSaved() throws Exception {
        VitaeActivity vitae = openHub();
        pick(vitae, R.id.ll_vSelfDescEdit, SelfDescActivity.class, editor -> {
            // Blank text is refused with a toast; the button is tapped directly since the editor
            // stays open.
            type(editor, R.id.et_self_desc, "");
            editor.findViewById(R.id.btn_btnButton).performClick();
            assertEquals("请输入自我描述", ShadowToast.getTextOfLatestToast());
            type(editor, R.id.et_self_desc, "喜欢分析数据，也喜欢和人打交道。");
            save(editor);
        });
        TextView shown = vitae.findViewById(R.id.tv_vSelfDescContent);
        // No backToHub cycle is made here, so the test waits on the hub's text view itself.
        waitFor(() -> shown.getText().toString().equals("喜欢分析数据，也喜欢和人打交道。"));
        assertEquals("喜欢分析数据，也喜欢和人打交道。", resume(backend).getString("self_desc"));
    }
}
