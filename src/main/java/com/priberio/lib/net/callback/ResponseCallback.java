/*
 * Receives the subscription handle first, then either the body text or an error.
 */
package com.priberio.lib.net.callback;

import io.reactivex.disposables.Disposable;

/**
 * 网络请求回调，响应体以字符串返回
 */
public interface ResponseCallback {
    void onSubscribe(Disposable d);

    void onResponse(String response);

    void onError(Throwable e);
}
