/*
 * Shows guide pages in a ViewFlipper. A tap or a leftward fling moves forward, and a rightward
 * fling moves back. Moving past the last page opens MainActivity and closes the guide. Every touch
 * reaches the GestureDetector in dispatchTouchEvent before normal view dispatch.
 */
package com.solnelin.internbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;

/**
 * description:引导页，首次启动时显示，点击或左滑翻页，最后一页进入首页
 */
public class GuideActivity extends BaseActivity {
    private ViewFlipper vfGuide;
    private GestureDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {

    }

    @Override
    public void initView() {
        vfGuide = (ViewFlipper) findView(R.id.vf_guide);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        //点击翻页
        vfGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });

        //左右滑动翻页
        detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A negative velocityX means the finger moved left. A rightward fling on the first
                // page, index 0, does nothing but is still reported as handled.
                if (velocityX < 0) {
                    showNext();
                } else if (vfGuide.getDisplayedChild() > 0) {
                    vfGuide.showPrevious();
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports a fling, the event is consumed and not dispatched to views.
        // Other events fall through, so the flipper's click listener still receives taps.
        return detector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * 下一页，最后一页则进入首页
     */
    private void showNext() {
        // With three pages, for example, indexes 0 and 1 advance; a tap or left fling at index 2
        // ends the guide.
        if (vfGuide.getDisplayedChild() < vfGuide.getChildCount() - 1) {
            vfGuide.showNext();
        } else {
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
            MyActivityManager.getInstance().popOneActivity(GuideActivity.this);
        }
    }
}
