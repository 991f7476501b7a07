/*
 * A full-screen popup for picking a job category in two stages. setList fills a grid of parent
 * types. Tapping the first grid cell reports (0, 0, 0) and closes. Tapping any other cell swaps
 * the grid for a left list and a right list for that parent; a left tap reloads the right list,
 * and a right tap reports (parent, left, right) and closes. Three flags shared by the handlers
 * track whether the grid or the lists are showing, whether the grid is open or collapsed, and
 * whether a category has been picked, which setInitStyle uses to restore the header.
 */
package com.solnelin.internbird.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.JobStyleAdapter;
import com.solnelin.internbird.adapter.JobStyleLeftAdapter;
import com.solnelin.internbird.adapter.JobStyleRightAdapter;
import com.solnelin.internbird.bean.JobType;
import com.solnelin.internbird.help.IntVarargs;

import java.util.List;

/**
 * 职位风格Pop
 */
public class PopJobStyle extends PopupWindow {
    private Activity context;
    private View pop_view;
    private LinearLayout llType;
    private TextView tvName;
    private ImageView ivTypeImg;
    private GridView gvJobType;

    private List<JobType> list_jobType;
    /**
     * Parent grid position whose left and right lists are showing, read later by the left-list
     * callback.
     */
    private int parent_pos_second;

    private JobStyleAdapter jobTypeAdapter;

    private LinearLayout llTypeLayout;

    private ListView lvLeft;
    private JobStyleLeftAdapter leftAdapter;
    private ListView lvRight;
    private JobStyleRightAdapter rightAdapter;
    private PopJobTypeCallback popJobTypeCallback;

    /**
     * Parent position of the last confirmed pick, used for the header text when is_init is false.
     */
    private int parentPos;
    /**
     * True while the grid stage is showing; false while the left and right lists are showing.
     */
    private boolean is_first_pop = true;
    /**
     * Toggled by header taps in the grid stage to collapse or reopen the grid.
     */
    private boolean is_show = true;
    /**
     * True until a non-first category is confirmed, and set back to true when the first grid cell
     * is chosen.
     */
    private boolean is_init = true;

    private android.view.LayoutInflater inflater;

    /**
     * initView must run before initData, because the left-list callback set up there touches
     * lvLeft and lvRight.
     */
    public PopJobStyle(Activity context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        initView();
        initData();
        initEvent();
    }

    /**
     * An empty list is stored but leaves the grid without an adapter. The list must be set before
     * any left-list tap, since that callback reads list_jobType.
     */
    public void setList(final List<JobType> list_jobType) {
        this.list_jobType = list_jobType;
        if (list_jobType.size() != 0) {
            jobTypeAdapter = new JobStyleAdapter(context, list_jobType);
            gvJobType.setAdapter(jobTypeAdapter);
            jobTypeAdapter.setJobTypeCallback(new JobStyleAdapter.JobTypeCallBack() {
                @Override
                public void setTypePos(int pos) {
                    // Example: tapping cell 3 sets parent_pos_second to 3, shows parent 3's name
                    // in the header, highlights left row 0 and fills the right list for (3, 0).
                    if (pos != 0) {
                        is_first_pop = false;
                        parent_pos_second = pos;
                        tvName.setText(list_jobType.get(pos).getParent_type_name());
                        tvName.setTextColor(ContextCompat.getColor(context, R.color.font_green));
                        gvJobType.setVisibility(View.GONE);
                        llTypeLayout.setVisibility(View.VISIBLE);
                        leftAdapter.setLeftList(pos, list_jobType);
                        leftAdapter.setColor(0);
                        lvLeft.setAdapter(leftAdapter);

                        rightAdapter.setRightList(pos, 0, list_jobType);
                        lvRight.setAdapter(rightAdapter);

                        // The right-list callback is registered again on each grid tap, so it
                        // always reports against the current list; it also restores the grid stage
                        // before closing, so the next showing starts from the grid.
                        rightAdapter.setJtRight(new JobStyleRightAdapter.JobTypeRightCallback() {
                            @Override
                            public void setJtRight(int parent_pos, int leftPos, int rightPos) {
                                parentPos = parent_pos;
                                is_init = false;
                                is_first_pop = true;
                                tvName.setText(list_jobType.get(parentPos).getParent_type_name());
                                tvName.setTextColor(ContextCompat.getColor(context, R.color.font_green));
                                gvJobType.setVisibility(View.VISIBLE);
                                llTypeLayout.setVisibility(View.GONE);
                                popJobTypeCallback.setPopJTCallback(parentPos, leftPos, rightPos);
                                dismiss();
                            }
                        });
                    } else {
                        // Clearing is_init makes setInitStyle show the default prompt instead of a
                        // parent name.
                        is_init = true;
                        popJobTypeCallback.setPopJTCallback(0, 0, 0);
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Restores the header and grid stage for a fresh showing, using the last confirmed parent's
     * name or the default prompt.
     */
    public void setInitStyle() {
        if (is_init) {
            tvName.setText("选择类别");
        } else {
            tvName.setText(list_jobType.get(parentPos).getParent_type_name());
        }
        tvName.setTextColor(ContextCompat.getColor(context, R.color.font_green));
        ivTypeImg.setBackgroundResource(R.drawable.search_paixuclick);
        is_first_pop = true;
        gvJobType.setVisibility(View.VISIBLE);
        llTypeLayout.setVisibility(View.GONE);
    }

    /**
     * Must be set before any grid cell or right-list row is tapped, since both paths call it
     * without a null check.
     */
    public void setPopJSCallback(PopJobTypeCallback popJobTypeCallback) {
        this.popJobTypeCallback = popJobTypeCallback;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        pop_view = inflater.inflate(R.layout.pop_job_style, null);
        setContentView(pop_view);
        llType = (LinearLayout) pop_view.findViewById(R.id.ll_jsType);
        tvName = (TextView) pop_view.findViewById(R.id.tv_jsTypeName);
        tvName.setText("选择类别");
        ivTypeImg = (ImageView) pop_view.findViewById(R.id.iv_jsTypeImg);
        ivTypeImg.setBackgroundResource(R.drawable.search_paixuclick);
        gvJobType = (GridView) pop_view.findViewById(R.id.gv_jsJobType);

        llTypeLayout = (LinearLayout) pop_view.findViewById(R.id.ll_jsTypeLayout);
        lvLeft = (ListView) pop_view.findViewById(R.id.lv_jsLeft);
        lvRight = (ListView) pop_view.findViewById(R.id.lv_jsRight);
    }

    private void initData() {
        leftAdapter = new JobStyleLeftAdapter(context);
        leftAdapter.setLeftCallback(new IntVarargs() {
            @Override
            public void setInt(int pos, int... args) {
                leftAdapter.setColor(pos);
                lvLeft.setAdapter(leftAdapter);

                rightAdapter.setRightList(parent_pos_second, pos, list_jobType);
                lvRight.setAdapter(rightAdapter);
            }
        });
        // The right adapter is created after the left callback is registered; this works because
        // that callback only runs on a later tap.
        rightAdapter = new JobStyleRightAdapter(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable and not outside-touchable, so touches outside the popup still reach the
        // underlying screen.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(android.R.style.Animation_Toast);
    }

    private void initEvent() {
        llType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the grid stage, a header tap flips between collapsed (both stages hidden) and
                // open (grid shown); in the list stage, it returns to the grid without flipping
                // is_show.
                if (is_first_pop) {
                    is_show = is_show ? false : true;
                    if (!is_show) {
                        tvName.setTextColor(ContextCompat.getColor(context, R.color.font_green));
                        ivTypeImg.setBackgroundResource(R.drawable.search_paixu);
                        gvJobType.setVisibility(View.GONE);
                        llTypeLayout.setVisibility(View.GONE);
                    } else {
                        tvName.setTextColor(ContextCompat.getColor(context, R.color.font_green));
                        ivTypeImg.setBackgroundResource(R.drawable.search_paixuclick);
                        gvJobType.setVisibility(View.VISIBLE);
                        llTypeLayout.setVisibility(View.GONE);
                    }
                } else {
                    is_first_pop = true;
                    gvJobType.setVisibility(View.VISIBLE);
                    llTypeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public interface PopJobTypeCallback {
        void setPopJTCallback(int parentPos, int leftPos, int rightPos);
    }
}
