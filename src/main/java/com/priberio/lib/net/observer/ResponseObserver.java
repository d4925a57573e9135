/*
 * Adapts an RxJava Observer of Retrofit responses to ResponseCallback: subscription handles pass
 * straight through, each response is either read into a string for onResponse or turned into an
 * error, and stream errors are forwarded unchanged. onComplete does nothing.
 */
package com.priberio.lib.net.observer;

import com.priberio.lib.net.callback.ResponseCallback;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 把Retrofit的响应体读成字符串交给回调；同一个实例可以订阅多次请求
 */
public class ResponseObserver implements Observer<Response<ResponseBody>> {
    private ResponseCallback callback;

    public ResponseObserver(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        callback.onSubscribe(d);
    }

    @Override
    public void onNext(Response<ResponseBody> response) {
        ResponseBody body = response.body();
        // 非2xx响应没有body，按错误处理
        if (!response.isSuccessful() || body == null) {
            callback.onError(new HttpException(response));
            return;
        }
        try {
            callback.onResponse(body.string());
        } catch (IOException e) {
            callback.onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }

    @Override
    public void onComplete() {
    }
}
