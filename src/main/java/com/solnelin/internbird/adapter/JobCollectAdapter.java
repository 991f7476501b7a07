/*
 * Adds nothing beyond its constructor, so saved-job rows look exactly like JobAdapter's rows.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;

/**
 * description:职位收藏Adapter，与岗位Adapter相同
 */
public class JobCollectAdapter extends JobAdapter {

    public JobCollectAdapter(Context context) {
        super(context);
    }
}
