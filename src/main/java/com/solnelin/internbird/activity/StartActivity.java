/*
 * Runs the launch screen. After a 1.5 second delay it sends a first-time user to the guide and
 * marks the guide as seen; otherwise it opens either the cached open-screen page or the main page,
 * leaving this screen in every branch. When the network is up it also asks the server, through
 * dhOpenScreen, for an open-screen image sized to the display and caches it. An image fetched this
 * way is therefore first shown on a later launch, never on the one that fetched it. All key
 * presses are swallowed while this screen is up.
 */
package com.solnelin.internbird.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.constant.Constant;
import com.solnelin.internbird.help.MyXhttpCallback;
import com.solnelin.internbird.util.FileMeUtil;
import com.solnelin.internbird.util.FileUtils;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.NetworkUtil;
import com.solnelin.internbird.util.PreferenceHelper;
import com.umeng.socialize.utils.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yep.cnd.goe;

public class StartActivity extends BaseActivity {
    private PreferenceHelper helper;
    private boolean is_no_guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start);
        super.onCreate(savedInstanceState);
        goe.umeng(this);
    }
    @Override
    public void initBoot() {
        // Creates the helper used by initData and the delayed routing; the write below runs on
        // every launch, so "fra_id" is back at 0 each time the app starts through this screen.
        helper = new PreferenceHelper(this);

        //初始化SP
        helper.setPreferenceInt("fra_id", 0);

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Defaults to false, so a fresh install or cleared preferences route to the guide.
        is_no_guide = helper.getPreferenceBoolean("is_no_guide", false);

        //获取显示区的宽高
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        final int w = point.x;
        // Kept as final locals so the delayed Runnable can build the size string; for example, a
        // 1080 by 1920 area gives "1080*1920".
        final int h = point.y;

        //1.5s后跳转
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //没有引导则跳转至引导页面，否则首页，默认返回0
                if (!is_no_guide) {
                    Intent intent = new Intent(StartActivity.this, GuideActivity.class);
                    startActivity(intent);
                    // The flag is written right after the guide is started, so every later launch
                    // takes the else branch.
                    helper.setPreferenceBoolean("is_no_guide", true);
                    MyActivityManager.getInstance().popOneActivity(StartActivity.this);
                } else {
                    // With a network, the cached-or-main choice is made from files already on
                    // disk, and dhOpenScreen runs only after navigation has started. Its result
                    // only updates the cache and the stored redirect_url for later launches.
                    if (NetworkUtil.isNetworkAvailable(StartActivity.this)) {
                        //启动屏
                        if (FileUtils.getFileName(Constant.OPEN_SCREEN).size() != 0) {
                            // Any file already in the open-screen folder, left by an earlier
                            // dhOpenScreen download, sends the user to OpenScreenActivity instead
                            // of MainActivity.
                            Intent intent = new Intent(StartActivity.this, OpenScreenActivity.class);
                            startActivity(intent);
                            MyActivityManager.getInstance().popOneActivity(StartActivity.this);
                        } else {
                            Intent intent = new Intent(StartActivity.this, MainActivity.class);
                            startActivity(intent);
                            MyActivityManager.getInstance().popOneActivity(StartActivity.this);
                        }
                        //获取启动屏
                        dhOpenScreen(w + "*" + h);
                    } else {
                        //无网络则直接跳转
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        MyActivityManager.getInstance().popOneActivity(StartActivity.this);
                    }
                }
            }
        }, 1500);
    }

    @Override
    public void initEvent() {

    }

    /**
     * Returning true for every key, back included, keeps the user from leaving before the delayed
     * routing runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回事件
        return true;
    }

    /**
     * description:获取启动屏
     *
     * @param size: 图片尺寸
     */
    private void dhOpenScreen(final String size) {

        RequestParams params = HttpHelp.getRequestParams(this, "/v1/openScreen", "get");
        params.addBodyParameter("size", size);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onSuccess(String result) {
                Log.e("e:open_screen", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {

                        JSONObject jb_data = jb.getJSONObject("data");
                        final String img = jb_data.getString("img");
                        final String redirect_url = jb_data.getString("redirect_url");

                        // A non-empty image is saved under the open-screen folder with the URL's
                        // last path segment as file name, so ".../a/b/pic.jpg" is stored as
                        // "pic.jpg". redirect_url is stored only once the download succeeds, so a
                        // failed download leaves the previous value.
                        if (!TextUtils.isEmpty(img)) {
                            Uri uri = Uri.parse(jb.getJSONObject("data").getString("img"));
                            FileMeUtil.DownLoadFile(img, Constant.OPEN_SCREEN + uri.getLastPathSegment(), new MyXhttpCallback<File>() {
                                @Override
                                public void onSuccess(File file) {
                                    helper.setPreferenceString("redirect_url", redirect_url);
                                }
                            });
                        } else {
                            // An empty image clears the folder, so the next launch with a network
                            // goes straight to MainActivity.
                            FileUtils.clearFiles(Constant.OPEN_SCREEN);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
