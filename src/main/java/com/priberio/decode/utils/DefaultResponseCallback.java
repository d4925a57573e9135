/*
 * No-op ResponseCallback that ignores the subscription, the response body and any error. It can be
 * passed where a callback is required but the result is not needed.
 */
package com.priberio.decode.utils;

import com.priberio.lib.net.callback.ResponseCallback;

import io.reactivex.disposables.Disposable;

class DefaultResponseCallback implements ResponseCallback {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onResponse(String jsonString) {

    }

    @Override
    public void onError(Throwable e) {

    }
}
