package com.priberio.qccheck.http;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 接口调用类
 */

public interface ApiService {
    /**
     * 调拨单扫描记录上传
     */
    @FormUrlEncoded
    @POST("mvc/v1/appindex/transfer/order/record/upload.mvc")
    Call<ResponseBody> uploadTransferRecord(@Field("jsonString") String params);

    /**
     * 新增or删除条码后,查询服务器返回无效的条码
     */
    @FormUrlEncoded
    @POST("mvc/v1/app/invalid/codes.mvc")
    Call<ResponseBody> queryInvalidCodes(@FieldMap HashMap<String,String> params);
    /**
     * 样品上传扫描记录
     */
    @FormUrlEncoded
    @POST("mvc/v1/appindex/sampleType/record/upload.mvc")
    Call<ResponseBody> uploadSampleRecord(@Field("jsonString") String params);

    /**
     * 获取个人信息
     */
    @FormUrlEncoded
    @POST("mvc/v1/app/erpuser/erpUserInfo.mvc?")
    Call<ResponseBody> queryErpUserInfo(@FieldMap HashMap<String,String> params);

    /**
     * 获取容量符合的调拨单或样品类型单
     */
    @FormUrlEncoded
    @POST("mvc/v1/app/erpuser/sampleList.mvc?")
    Call<ResponseBody> querySampleList(@FieldMap HashMap<String, String> params);

}
