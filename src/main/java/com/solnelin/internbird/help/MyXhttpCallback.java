/*
 * Base for xUtils request callbacks that only need onSuccess. Error, cancel and finish events are
 * accepted and ignored, so a subclass implements only the success path.
 */
package com.solnelin.internbird.help;

import org.xutils.common.Callback;

/**
 * 只关心成功结果的请求回调
 */
public abstract class MyXhttpCallback<T> implements Callback.CommonCallback<T> {

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
