/*
 * Shows the first cached splash image and moves to MainActivity after 3 s, using one Runnable
 * posted on a Handler. The skip text cancels the pending Runnable and runs it at once. Tapping the
 * image, when a redirect_url is stored, cancels it and starts MainActivity with AdActivity above
 * it. Each exit removes toMain first so MainActivity cannot be started twice, and onDestroy
 * removes it as well.
 */
package com.solnelin.internbird.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.constant.Constant;
import com.solnelin.internbird.home.AdActivity;
import com.solnelin.internbird.util.FileUtils;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;

import java.util.List;

/**
 * description:启动屏，显示缓存的启动屏图片3s后进入首页，点击图片打开广告页
 */
public class OpenScreenActivity extends BaseActivity {
    private ImageView ivImg;
    private TextView tvIgnore;
    private PreferenceHelper helper;
    private Handler handler = new Handler();
    /**
     * The single route to the home screen, shared by the 3-second timer and the skip button.
     */
    private Runnable toMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(OpenScreenActivity.this, MainActivity.class));
            MyActivityManager.getInstance().popOneActivity(OpenScreenActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_open_screen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
    }

    @Override
    public void initView() {
        ivImg = (ImageView) findView(R.id.piv_img);
        tvIgnore = (TextView) findView(R.id.tv_ignore);
    }

    @Override
    public void initData() {
        List<String> names = FileUtils.getFileName(Constant.OPEN_SCREEN);
        // If the cache folder holds no file, the image from the layout stays. Otherwise the first
        // name FileUtils returns is decoded.
        if (names.size() != 0) {
            ivImg.setImageBitmap(BitmapFactory.decodeFile(Constant.OPEN_SCREEN + names.get(0)));
        }
        //3s后跳转
        handler.postDelayed(toMain, 3000);
    }

    @Override
    public void initEvent() {
        //跳过
        tvIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(toMain);
                // Removing the delayed post first stops the timer from starting MainActivity a
                // second time later.
                toMain.run();
            }
        });

        //点击图片打开广告页，返回后进入首页
        ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = helper.getPreferenceString("redirect_url", "");
                if (TextUtils.isEmpty(url)) {
                    // With no stored redirect_url, the tap does nothing and the 3-second timer
                    // keeps running.
                    return;
                }
                handler.removeCallbacks(toMain);
                Intent intent = new Intent(OpenScreenActivity.this, AdActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("banner_title", getString(R.string.app_name));
                // MainActivity is placed beneath AdActivity in one call, so leaving the ad page
                // with back lands on the home screen.
                startActivities(new Intent[]{new Intent(OpenScreenActivity.this, MainActivity.class), intent});
                MyActivityManager.getInstance().popOneActivity(OpenScreenActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the timer from opening MainActivity after this screen is already gone, for example
        // after the user presses back.
        handler.removeCallbacks(toMain);
        super.onDestroy();
    }
}
