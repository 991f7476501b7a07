/*
 * Drives the app's launch flow under Robolectric against a test backend. Each test starts
 * StartActivity, lets 1.5 s of main-looper time pass, and checks which screen it started next,
 * then builds that screen from the returned Intent. The tests share two pieces of state: the
 * shared preferences (is_no_guide, redirect_url) and the open-screen image directory. That
 * directory is emptied before every test, so an image left by one test cannot change where another
 * launch goes.
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solnelin.internbird.activity.GuideActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.activity.OpenScreenActivity;
import com.solnelin.internbird.activity.StartActivity;
import com.solnelin.internbird.constant.Constant;
import com.solnelin.internbird.home.AdActivity;
import com.solnelin.internbird.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import backend.Backend;

public class LaunchTest extends BackendTestCase {

    @Before
    public void clearCache() {
        // Runs before each test. Without it, an image cached by an earlier test would send the
        // first launch to OpenScreenActivity instead of MainActivity.
        FileUtils.clearFiles(Constant.OPEN_SCREEN);
    }

    /** Starts the app as the launcher does and returns the screen it opens after 1.5 s. */
    private static Intent launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The main looper is paused, so StartActivity's delayed step runs only when the clock is
        // advanced here. The assertion below then checks that the activity finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * Launches with a backend whose answer names an image and waits for that launch's download:
     * StartActivity writes redirect_url only once the image is saved.
     */
    private static Intent launchAndWaitForDownload() throws InterruptedException {
        // Clearing the key first makes the wait below end only on this launch's write. Otherwise a
        // value saved by an earlier launch in the same test would end it at once.
        prefs().edit().remove("redirect_url").commit();
        Intent next = launch();
        waitFor(() -> prefs().contains("redirect_url"));
        return next;
    }

    @Test
    public void firstRunShowsGuideOnceThenMain() {
        // With fresh preferences is_no_guide is absent, so the launch goes to the guide and sets
        // the flag, which makes later launches skip it.
        Intent next = launch();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs().getBoolean("is_no_guide", false));

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewFlipper pages = guide.findViewById(R.id.vf_guide);
        // Each click moves the flipper one page. After two clicks the third page (index 2) shows
        // and nothing has been started yet; only the click on that last page starts MainActivity
        // and finishes the guide.
        pages.performClick();
        pages.performClick();
        assertEquals(2, pages.getDisplayedChild());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
        pages.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunWithoutImageReachesMainWithItsTabs() throws Exception {
        prefs().edit().putBoolean("is_no_guide", true).commit();
        // The default backend answer names an image, so the download wait is needed. The launch
        // still goes to MainActivity because the cache was empty when it started.
        Intent next = launchAndWaitForDownload();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowTabHost tabs = shadowOf((TabHost) main.findViewById(android.R.id.tabhost));
        StringBuilder names = new StringBuilder();
        for (String tag : new String[]{"首页", "消息", "我的"}) {
            // Each tab's indicator view carries its displayed name in tv_tabName, and the tab tags
            // are looked up as they stand.
            View tab = shadowOf(tabs.getSpecByTag(tag)).getIndicatorAsView();
            names.append(((TextView) tab.findViewById(R.id.tv_tabName)).getText()).append(' ');
        }
        assertEquals("首页 消息 我的", names.toString().trim());
        HomeTest.homeLoaded(main);
        System.out.println("Screen reached: " + main.getClass().getSimpleName() + ", tabs: " + names);
    }

    @Test
    public void offlineLaunchGoesToMainAndAsksNothing() throws Exception {
        prefs().edit().putBoolean("is_no_guide", true).commit();
        // Seeds the cache directory with one file so the test can show that an offline launch
        // leaves it untouched.
        new File(Constant.OPEN_SCREEN).mkdirs();
        Files.write(Paths.get(Constant.OPEN_SCREEN).resolve("old.png"), new byte[]{1});
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // Gives any background work started by the launch time to run and post back to the main
        // looper before the directory is listed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[old.png]", FileUtils.getFileName(Constant.OPEN_SCREEN).toString());
    }

    @Test
    public void openScreenImageIsCachedForTheDisplayThenShown() throws Exception {
        prefs().edit().putBoolean("is_no_guide", true).commit();
        Point size = new Point();
        // The cached image must match this display size; for example, a 480x800 display expects
        // "480*800".
        RuntimeEnvironment.getApplication().getSystemService(WindowManager.class).getDefaultDisplay().getSize(size);
        launchAndWaitForDownload();
        // Only the freshly downloaded file remains, under its fixed name.
        assertEquals("[open_screen.png]", FileUtils.getFileName(Constant.OPEN_SCREEN).toString());
        Bitmap cached = BitmapFactory.decodeFile(Constant.OPEN_SCREEN + "open_screen.png");
        assertEquals(size.x + "*" + size.y, cached.getWidth() + "*" + cached.getHeight());
        assertEquals("http://m.sample-app.example/", prefs().getString("redirect_url", ""));

        // The next launch shows the image, then goes on to MainActivity after a few seconds.
        Intent next = launchAndWaitForDownload();
        assertEquals(OpenScreenActivity.class.getName(), next.getComponent().getClassName());
        OpenScreenActivity screen = Robolectric.buildActivity(OpenScreenActivity.class, next).setup().get();
        ImageView image = screen.findViewById(R.id.piv_img);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Three seconds of looper time fire the timed move to MainActivity without any click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A tap on the image opens the saved redirect_url over MainActivity.
        screen = Robolectric.buildActivity(OpenScreenActivity.class, next).setup().get();
        // A new instance is built from the same Intent because the first one has already started
        // MainActivity.
        screen.findViewById(R.id.piv_img).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The click starts two activities, AdActivity and then MainActivity.
        // getNextStartedActivity returns them in that order.
        Intent ad = shadow.getNextStartedActivity();
        Intent main = shadow.getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("http://m.sample-app.example/", ad.getStringExtra("url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyOpenScreenImageClearsTheCache() throws Exception {
        prefs().edit().putBoolean("is_no_guide", true).commit();
        new File(Constant.OPEN_SCREEN).mkdirs();
        Files.write(Paths.get(Constant.OPEN_SCREEN).resolve("old.png"), new byte[]{1});
        // The backend answer is edited to give an empty img for the open screen.
        Backend empty = startBackendWith(data -> data.getJSONObject("open_screen").put("img", ""));
        try {
            // With old.png cached and a network present, this launch goes to the open screen.
            assertEquals(OpenScreenActivity.class.getName(), launch().getComponent().getClassName());
            // The empty img answer makes the app delete the cached files, so the test waits until
            // the directory lists nothing.
            waitFor(() -> FileUtils.getFileName(Constant.OPEN_SCREEN).isEmpty());
            // With nothing cached, the next launch goes straight to MainActivity, and redirect_url
            // is never written.
            assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
            assertFalse(prefs().contains("redirect_url"));
        } finally {
            // Stopping the custom backend in finally means a failed assertion cannot leave it
            // running.
            stop(empty);
        }
    }
}
