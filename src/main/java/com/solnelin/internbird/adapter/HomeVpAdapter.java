/*
 * Supplies the home banner ViewPager with a fixed set of ImageViews, paged endlessly when there
 * are two or more. instantiateItem maps each pager position onto an ImageView and its Ads entry.
 * It then attaches a click handler that opens a detail or web page chosen by the ad's type_id, and
 * moves the view into the pager's container.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.solnelin.internbird.bean.Ads;
import com.solnelin.internbird.home.AdActivity;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * description:首页Vp适配器
 */
public class HomeVpAdapter extends PagerAdapter {
    private Context context;
    private List<ImageView> viewList;
    private List<Ads> list_ads;

    public HomeVpAdapter(Context context, List<ImageView> list, List<Ads> list_ads) {
        this.viewList = list;
        this.context = context;
        this.list_ads = list_ads;
    }

    @Override
    public int getCount() {
        // With one view or none, the real count stops paging. With two or more, Integer.MAX_VALUE
        // lets the pager keep scrolling, and instantiateItem wraps each position back into range.
        return viewList.size()<2 ? viewList.size():Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        //防止数组下标越界
        int i = position % viewList.size();
        // Example: with three views, position 7 gives 7 % 3 = 1; the check only changes a result
        // below zero.
        if (i < 0) {
            i = i + viewList.size();
        }
        ImageView view = viewList.get(i);

        // viewList holds the ads in list_ads order, once or (for two ads) twice over.
        Ads ad = list_ads.get(i % list_ads.size());
        final int type_id = ad.getType_id();
        final String url = ad.getUrl();
        final String title = ad.getTitle();

        // The listener is set anew each time, replacing any earlier one on this reused view, and
        // captures this ad's type, url and title.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击统计
                MobclickAgent.onEvent(context, "event_home_banner");

                Intent intent = new Intent();
                switch (type_id) {
                    case 1:
                        intent.setClass(context, JobDetailsActivity.class);
                        intent.putExtra("intent_type", type_id);
                        // For types 1, 2 and 5 the id is the URL's last path segment, so
                        // ".../job/123" gives 123. If that segment is not an integer, nothing is
                        // started.
                        String[] strs = url.split("/");
                        if (VerifyUtil.isInteger(strs[strs.length - 1])) {
                            intent.putExtra("company_id", Integer.parseInt(strs[strs.length - 1]));
                            context.startActivity(intent);
                        }
                        break;
                    case 2:
                        intent.setClass(context, JobDetailsActivity.class);
                        intent.putExtra("intent_type", type_id);
                        // Types 2 and 5 both open JobDetailsActivity with a job_id. They differ in
                        // is_det, which is false here and true for type 5, and type 5 always sends
                        // intent_type 2.
                        intent.putExtra("is_det", false);
                        String[] strs1 = url.split("/");
                        if (VerifyUtil.isInteger(strs1[strs1.length - 1])) {
                            intent.putExtra("job_id", Integer.parseInt(strs1[strs1.length - 1]));
                            context.startActivity(intent);
                        }
                        break;
                    case 3:
                        // Types 3 and 4 open AdActivity with the title and raw URL; any type
                        // outside 1 to 5 ignores the click.
                        intent.setClass(context, AdActivity.class);
                        intent.putExtra("banner_title", title);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                        break;
                    case 4:
                        intent.setClass(context, AdActivity.class);
                        intent.putExtra("banner_title", title);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                        break;
                    case 5:
                        String[] strs2 = url.split("/");
                        if (VerifyUtil.isInteger(strs2[strs2.length - 1])) {
                            intent.setClass(context, JobDetailsActivity.class);
                            intent.putExtra("intent_type", 2);
                            intent.putExtra("is_det", true);
                            intent.putExtra("job_id",Integer.parseInt(strs2[strs2.length - 1]));
                            context.startActivity(intent);
                        }
                        break;
                }
            }
        });
        // The same ImageView serves many pager positions, so it is detached from any container
        // still holding it; addView throws if the child already has a parent.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }
}
