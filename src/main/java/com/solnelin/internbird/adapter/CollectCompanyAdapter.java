/*
 * Adds nothing beyond its constructor, so any row change in CompanyAdapter also shows here.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;

/**
 * description:公司收藏Adapter，与公司Adapter相同
 */
public class CollectCompanyAdapter extends CompanyAdapter {

    public CollectCompanyAdapter(Context context) {
        super(context);
    }
}
