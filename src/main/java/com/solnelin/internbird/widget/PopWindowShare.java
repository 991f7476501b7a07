/*
 * A full-screen popup with a six-cell share grid built from two parallel arrays. Tapping a cell
 * passes its position to the callback and closes the popup, while tapping the background or the
 * cancel view only closes it. Positions follow array order, so the numbering in the class comment
 * holds only while NAMES and ICONS stay aligned.
 */
package com.solnelin.internbird.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.solnelin.internbird.R;
import com.solnelin.internbird.help.PosInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享Pop：0-微信，1-朋友圈，2-微博，3-QQ，4-复制链接，5-浏览器打开
 */
public class PopWindowShare extends android.widget.PopupWindow {
    private static final String[] NAMES = {"微信", "朋友圈", "微博", "QQ", "复制链接", "浏览器打开"};
    /**
     * Must match NAMES in length and order; index i of each array forms grid cell i.
     */
    private static final int[] ICONS = {R.drawable.share_iv_weixin, R.drawable.share_iv_friends, R.drawable.share_iv_weibo,
            R.drawable.share_iv_qq, R.drawable.share_iv_copy, R.drawable.share_iv_browser};
    private PosInterface posInterface;

    public PopWindowShare(Activity context) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        setContentView(layoutView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A non-null background is what lets a focusable PopupWindow close on outside touches and
        // the back key on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(android.R.style.Animation_Toast);

        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < NAMES.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("icon", ICONS[i]);
            item.put("name", NAMES[i]);
            items.add(item);
        }
        GridView gvShare = (GridView) layoutView.findViewById(R.id.gv_share);
        // SimpleAdapter binds each map's icon to the image view and its name to the text view,
        // pairing keys and view ids by position in the two arrays.
        gvShare.setAdapter(new SimpleAdapter(context, items, R.layout.adapter_pop_share,
                new String[]{"icon", "name"}, new int[]{R.id.iv_sShareIcon, R.id.tv_sShareName}));
        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Called without a null check, so setShareCallback must run before the popup is
                // shown; position 4 is copy link and 5 is open in browser.
                posInterface.setPosCallback(position);
                dismiss();
            }
        });
        //点击背景或取消关闭
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        layoutView.findViewById(R.id.view_sPopBg).setOnClickListener(close);
        layoutView.findViewById(R.id.tv_sCancel).setOnClickListener(close);
    }

    public void setShareCallback(PosInterface posInterface) {
        this.posInterface = posInterface;
    }
}
