package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.home.CityActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.Backend;

/** Starts the backend stand-in on a free port, points the app at it, and waits for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
    protected static final String DATA = "stubs/backend/data.json";
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0, DATA);
        pointAt(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Points the app's settings at a backend stand-in: its API, its image host and its upload URL. */
    private static void pointAt(Backend server) {
        System.setProperty("internbird.api", server.url());
        System.setProperty("internbird.images", server.url() + "/files/");
        System.setProperty("qiniu.upload", server.url() + "/upload");
    }

    /** Starts a second backend stand-in on data changed by the test, and points the app at it. */
    protected static Backend startBackendWith(Consumer<JSONObject> change) throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        change.accept(data);
        File file = File.createTempFile("backend", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        Backend other = Backend.start(0, file.getPath());
        pointAt(other);
        return other;
    }

    /** Stops a backend from startBackendWith and points the app back at the shared one. */
    protected static void stop(Backend other) {
        other.stop();
        pointAt(backend);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("internbird", Context.MODE_PRIVATE);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text a TextView of a screen shows, trimmed. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    protected static <T extends Activity> T open(Activity from, int clickId, Class<T> screen) {
        from.findViewById(clickId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, copy(next)).setup().get();
    }

    /** The intent as another activity receives it: through a Parcel, so that lists are copies. */
    protected static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(BackendTestCase.class.getClassLoader());
        return copy;
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in through LoginActivity; returns it after the answer. */
    protected static LoginActivity login(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_lAccount, phone);
        type(login, R.id.et_lPwd, password);
        ShadowToast.reset();
        login.findViewById(R.id.btn_lLogin).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    /** A choice made on a screen opened for a result. */
    protected interface Choice<T> {
        void choose(T screen) throws Exception;
    }

    /** Clicks a view that opens a screen for a result, makes the choice there and hands its result back. */
    protected static <T extends Activity> T pick(Activity from, int clickId, Class<T> screen, Choice<T> choice) throws Exception {
        return pick(from, from.findViewById(clickId), screen, choice);
    }

    protected static <T extends Activity> T pick(Activity from, View click, Class<T> screen, Choice<T> choice) throws Exception {
        click.performClick();
        Intent request = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        T picker = Robolectric.buildActivity(screen, copy(request)).setup().get();
        choice.choose(picker);
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), result == null ? null : copy(result));
        return picker;
    }

    /** In CityActivity, taps the city at this row once its province (group) is open. */
    protected static Choice<CityActivity> city(int group, int row) {
        return picker -> {
            ExpandableListView cities = picker.findViewById(R.id.elv_cCity);
            waitFor(() -> cities.getExpandableListAdapter() != null);
            cities.expandGroup(group);
            cities.performItemClick(null, row, 0);
        };
    }

    /** Runs the main looper until the condition holds, as answers arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the backend's answer");
    }

    /** Waits until every request the app started has been answered and its callback has run. */
    protected static void waitForRequests() throws InterruptedException {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(x.class, "POOL");
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
