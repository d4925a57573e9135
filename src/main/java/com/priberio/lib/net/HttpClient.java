/*
 * Builds and caches one Retrofit-backed Api for the last base URL asked for, replacing it when a
 * different URL arrives or after reset. The Api posts any object as a JSON body through the
 * fastjson converter and hands back the raw HTTP response wrapped in an RxJava Observable.
 */
package com.priberio.lib.net;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 网络请求客户端：以JSON提交请求体，返回原始响应
 */
public class HttpClient {

    /**
     * 通用接口，path为相对于baseUrl的地址
     */
    public interface Api {
        @POST
        Observable<Response<ResponseBody>> post(@Url String path, @Body Object body);
    }

    private Retrofit retrofit;
    private String retrofitUrl;
    private Api api;

    /**
     * 获取指定地址的接口，地址不变时复用已创建的实例
     */
    public synchronized Api getApi(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        if (retrofit == null || !baseUrl.equals(retrofitUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient())
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    // 请求异步执行：订阅后立即返回，结果在OkHttp的线程回调
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                    .build();
            retrofitUrl = baseUrl;
            api = retrofit.create(Api.class);
        }
        return api;
    }

    /**
     * 丢弃已创建的实例，下次请求重新创建
     */
    public synchronized void reset() {
        retrofit = null;
        retrofitUrl = null;
        api = null;
    }
}
