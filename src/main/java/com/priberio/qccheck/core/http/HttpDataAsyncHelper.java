/*
 * Runs HttpDataHelper calls on TaskExecutor threads and turns each raw string reply into a Bundle
 * handed to a Callback. Every method returns at once, and the request, parsing and callback all
 * happen on the worker thread, so callers that touch UI must switch threads themselves. Most
 * replies are JSON whose integer code is copied as text under "code", and the literal reply "-1"
 * is stored without parsing. onError is called only by the missing-argument check in
 * changePassword and by a parse failure in requestAppVersion; every other outcome arrives through
 * onSuccess, so callers must read the code and msg keys.
 */
package com.priberio.qccheck.core.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.priberio.qccheck.core.executor.TaskExecutor;
import com.priberio.qccheck.modules.pojo.ApkUpdateInfo;
import com.priberio.qccheck.modules.pojo.AppUpdateInfo;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.manager.product.Product;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataAsyncHelper {

    public interface Callback {
        void onSuccess(Bundle data);
        void onError(Exception e);
    }

    public static void requestAppVersion(final String url, final Callback callback) {
        // Uses the shared fixed pool, so several version checks can run at once.
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                AppUpdateInfo pribeRioAppInfo = new AppUpdateInfo();
                ApkUpdateInfo apkUpdateInfo = new ApkUpdateInfo();
                String result = HttpDataHelper.queryAppInfo(url);
                Mylog.e("HttpDataAsynHelper", result);

                // A null or empty reply skips parsing and keeps the freshly built AppUpdateInfo,
                // which toApkUpdateInfo still converts.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        pribeRioAppInfo = JSON.parseObject(result, AppUpdateInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After onError the method carries on with the unparsed AppUpdateInfo, so
                        // onSuccess is still called.
                        callback.onError(e);
                    }
                }
                apkUpdateInfo = toApkUpdateInfo(pribeRioAppInfo);
                Bundle bundle = new Bundle();
                // Callers read the result as a Serializable under the "ApkUpdateInfo" key.
                bundle.putSerializable("ApkUpdateInfo", apkUpdateInfo);
                callback.onSuccess(bundle);
            }
        });
    }

    /**
     * Maps the server reply onto the fields read by update callers. Code 0 counts as success and
     * copies url, version, date and desc, with isUpdate true only when forcedupdate is exactly
     * "1". Any other code copies just msg into updateErorrMsg. Example: code 0 with forcedupdate
     * "0" gives code "0" and isUpdate false, while code 3 gives code "3" and only the error
     * message.
     */
    private static ApkUpdateInfo toApkUpdateInfo(AppUpdateInfo appInfo) {
        ApkUpdateInfo apkInfo = new ApkUpdateInfo();
        apkInfo.code = appInfo.code + "";
        if (appInfo.code == 0) {
            apkInfo.apkUrl = appInfo.url;
            if (appInfo.forcedupdate.equals("1")) {
                apkInfo.isUpdate = true;
            } else {
                apkInfo.isUpdate = false;
            }
            apkInfo.serverVersion = appInfo.version;
            apkInfo.date = appInfo.date;
            apkInfo.content = appInfo.desc;
        } else {
            apkInfo.updateErorrMsg = appInfo.msg;
        }
        return apkInfo;
    }

    public static void queryProduct(final Product product,
                                    final Callback callback) {
        // Uses the single-thread executor, so scan uploads run one at a time in the order they
        // were queued, unlike the other requests here.
        TaskExecutor.getInstance().getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                String result = HttpDataHelper.uploadScanRecord(product);
                // An empty reply yields code "-1" and no msg.
                if (TextUtils.isEmpty(result)) {
                    data.putSerializable("code", "-1");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Success true maps to "0" and false to "-1"; when success is absent or
                        // null, no code is stored at this point.
                        if (!jsonObject.isNull("success")) {
                            data.putSerializable("code", jsonObject.getBoolean("success")
                                    ? "0" : "-1");
                        }

                        if (!jsonObject.isNull("message")) {
                            String msg = jsonObject.getString("message");
                            if (msg == null) {
                                msg = result;
                            }
                            data.putSerializable("msg", msg);
                        }
                        // getJSONObject throws when data is missing, null or not an object.
                        // Example: {"success":true,"message":"ok"} without data first stores code
                        // "0" and msg "ok", then reaches the catch below.
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        // erpip is set only when data carries a non-null url.
                        if (!dataJson.isNull("url")) {
                            data.putSerializable("erpip", dataJson.getString("url"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure reports code "-2" with the whole raw reply as msg,
                        // replacing any values already stored.
                        data.putSerializable("code", "-2");
                        data.putSerializable("msg", result);
                    }
                }
                callback.onSuccess(data);
            }
        });
    }

    public static void querythirdpartybinding(final String uuid, final Callback callback) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpDataHelper.getUserByUuid(uuid);
                Bundle bundle = new Bundle();
                // A null or empty reply leaves the bundle empty, so callers must handle a missing
                // code key.
                if (result != null && result.length() > 0)  {
                    // The reply "-1" is stored as the code without JSON parsing.
                    if (result.equals("-1")) {
                        bundle.putString("code", result);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("code")) {
                                // The integer code is turned into text, so {"code":0,"data":"abc"}
                                // yields code "0" and data "abc".
                                bundle.putString("code", jsonObject.getInt("code") + "");
                            }

                            if (!jsonObject.isNull("data")) {
                                bundle.putString("data", jsonObject.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                callback.onSuccess(bundle);
            }
        });
    }

    public static void changePassword(final String uuid, final String oldPassword,
                                      final String newPassword, final Callback callback) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Missing arguments report onError and end the task without sending a request.
                if (uuid == null || oldPassword == null || newPassword == null) {
                    callback.onError(new Exception());
                    return;
                }
                String result = HttpDataHelper.changePassword(uuid, oldPassword, newPassword);
                String errcode = null;
                String data = null;

                // Unlike the lookups, an empty reply here produces code "-1".
                if (result == null || result.length() == 0) {
                    errcode = "-1";
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("code")) {
                            errcode = jsonObject.getInt("code") + "";
                        }
                        if (!jsonObject.isNull("data")) {
                            data = jsonObject.getString("data");
                        }
                    } catch (JSONException e) {
                        // On a parse failure both values stay null.
                        e.printStackTrace();
                    }
                }

                Bundle bundle = new Bundle();
                // Both keys are always written, possibly with null values, so reading either from
                // the bundle can return null.
                bundle.putString("code", errcode);
                bundle.putString("data", data);
                callback.onSuccess(bundle);
            }
        });
    }

    /**
     * Same reply handling as querythirdpartybinding: "-1" is passed through as the code, and the code
     * and data keys appear only when present.
     */
    public static void bindThirdPartyAccount(final String uuid, final String password,
                                             final Callback callback) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpDataHelper.loginByUuid(uuid, password);
                Bundle bundle = new Bundle();
                if (result != null && result.length() > 0)  {
                    if (result.equals("-1")) {
                        bundle.putString("code", result);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("code")) {
                                bundle.putString("code", jsonObject.getInt("code") + "");
                            }

                            if (!jsonObject.isNull("data")) {
                                bundle.putString("data", jsonObject.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // onSuccess runs even when the bundle is empty or only partly filled after a parse
                // error.
                callback.onSuccess(bundle);
            }
        });
    }

    /**
     * Reply handling matches querythirdpartybinding. The log tag text does not describe this call.
     */
    public static void checkEmail(final String oid, final Callback callback) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpDataHelper.getUserInfo(oid);
                Mylog.e("HttpDataAsynHelper", "getSearchFriendsList + " + result);
                Bundle bundle = new Bundle();
                if (result != null && result.length() > 0)  {
                    if (result.equals("-1")) {
                        bundle.putString("code", result);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("code")) {
                                bundle.putString("code", jsonObject.getInt("code") + "");
                            }

                            if (!jsonObject.isNull("data")) {
                                bundle.putString("data", jsonObject.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                callback.onSuccess(bundle);
            }
        });
    }

    /**
     * Same handling as checkEmail: "-1" becomes the code, and JSON code and data are copied
     * when present.
     */
    public static void sendEmailVerifyAsync(final String oid, final Callback callback) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpDataHelper.sendEmailVerify(oid);
                Mylog.e("HttpDataAsynHelper", "getSearchFriends + " + result);
                Bundle bundle = new Bundle();
                if (result != null && result.length() > 0)  {
                    if (result.equals("-1")) {
                        bundle.putString("code", result);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("code")) {
                                bundle.putString("code", jsonObject.getInt("code") + "");
                            }

                            if (!jsonObject.isNull("data")) {
                                bundle.putString("data", jsonObject.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                callback.onSuccess(bundle);
            }
        });
    }

    public static void requestCheckModel(final String machineModel, final String oid,
                                         final String fitype, final Callback callback) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpDataHelper.checkMachineModel2(machineModel, oid, fitype);
                Bundle bundle = new Bundle();

                if (result != null && result.length() > 0)  {
                    // Here "-1" goes under "msg", not "code", so callers see no code for that
                    // reply.
                    if (result.equals("-1")) {
                        bundle.putString("msg", result);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("code")) {
                                bundle.putString("code", jsonObject.getInt("code") + "");
                            }

                            // Reads "msg" rather than "data" from the JSON, unlike the other code
                            // lookups.
                            if (!jsonObject.isNull("msg")) {
                                bundle.putString("msg", jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply adds an "Exception" key holding the exception
                            // text, which the other code and data lookups never do.
                            bundle.putString("Exception", e.toString());
                        }
                    }
                }
                callback.onSuccess(bundle);
            }
        });
    }
}
