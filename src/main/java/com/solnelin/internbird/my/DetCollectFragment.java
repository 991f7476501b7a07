/*
 * Reuses the job collection list for collections of type det, with its own empty-list notice.
 */
package com.solnelin.internbird.my;

/**
 * description:数据说明书收藏，与职位收藏相同，收藏类型为 det
 */
public class DetCollectFragment extends JobCollectFragment {

    public DetCollectFragment() {
        type = "det";
        notice = "您还没有数据说明书收藏";
    }

    /**
     * 清空列表并显示提示
     */
    void getDetEmpty() {
        getJobEmpty();
    }
}
