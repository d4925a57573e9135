/*
 * Sends the app's blocking HTTP POST calls through HttpURLConnection and returns each reply as a
 * string. postForm posts a URL-encoded body built by buildQuery, and postRequest posts a
 * caller-supplied string. The endpoint methods build a small Gson or fastjson object and route it
 * through postRequest with UTF-8 and JSON headers, except changePassword, which goes through
 * postForm. Both senders read a 200 reply with readStream and turn IO failures into returned text
 * instead of exceptions, so callers must check whether the string is a body, a status marker, or
 * starts with "err: ".
 */
package com.priberio.qccheck.core.http;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.priberio.decode.code.model.CodeInfo;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.utils.AppContext;
import com.priberio.lib.utils.prefs.PreferenceUtil;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.ServerUrls;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.manager.product.Product;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求
 */
public final class HttpDataHelper {

    private static boolean initialized = false;

    /**
     * 发送post请求，返回方式Form
     *
     * @param address url
     * @param headers headers
     * @param params  input params
     * @param encode  编码
     */
    public static String postForm(String address, Map<String, String> headers, Map<String, String> params, String encode) {
        // The body is built before connecting because its byte length is needed for the
        // Content-Length header.
        StringBuffer sbBody = buildQuery(params, encode);
        String strBody = sbBody.toString();
        // getBytes uses the platform default charset, and the header below sends this byte count,
        // not the character count.
        byte[] postData = strBody.getBytes();
        try {
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The 6000 ms limit covers only connecting; no read timeout is set here.
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
            // Caller headers are applied after the defaults, so an entry with the same name, such
            // as Content-Type, replaces the default value.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(postData);
            // Only status 200 counts as success; any other code, including other 2xx codes,
            // returns "-1" without reading the body.
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                String body = readStream(inputStream);
                // A null body means readStream caught an IOException; rethrowing sends it to the
                // same "err: " result as a connection failure.
                if (body == null) {
                    throw new IOException("response body read failed");
                }
                return body;
            } else {
                return "-1";
            }

        } catch (IOException e) {
            // IOExceptions are returned as text: an unreachable host, for example, yields "err: "
            // followed by the exception's message.
            return "err: " + e.getMessage().toString();
        }
    }

    /**
     * 发送post请求
     *
     * @param targetUrl        url
     * @param postParams       post参数
     * @param contentLength    contentLength base64 length
     * @param encoding         "UTF-8"
     * @param contentType      "application/xml; charset=GBK"
     * @param accept           "application/xml, multipart/related"
     * @param authorization    Authorization 请求头
     */
    public static String postRequest(String targetUrl,
                                     String postParams,
                                     String contentLength,
                                     String encoding,
                                     String contentType,
                                     String accept,
                                     String authorization) {
        try
        {
            URL url = new URL(targetUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // Each optional header is set only when its argument is non-null and non-empty; every
            // caller in this class passes null for Content-Length and Authorization, so these
            // calls set neither.
            if (contentType != null && contentType.length() > 0) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (accept != null && accept.length() > 0) {
                conn.setRequestProperty("Accept", accept);
            }
            if(authorization != null && authorization.length() > 0){
                conn.setRequestProperty("Authorization", authorization);
            }
            if (contentLength != null && contentLength.length() > 0) {
                conn.setRequestProperty("Content-Length",contentLength);
            }
            // The body is encoded with the named charset; an unknown name throws
            // UnsupportedEncodingException, an IOException subtype, so it also ends as an "err: "
            // result.
            PrintWriter outputStream = new PrintWriter(
                    new OutputStreamWriter(conn.getOutputStream(), encoding));
            outputStream.write(postParams);
            outputStream.flush();
            // Closing the writer finishes the request body before getResponseCode sends the
            // request and waits for the status line.
            outputStream.close();
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream inputStream = conn.getInputStream();
                String msg = readStream(inputStream);
                if (msg == null) {
                    throw new IOException("response body read failed");
                }
                return msg;
            } else {
                Mylog.e("HttpDataHelper", " response: " + code);
                // Other statuses return just the code as text, so a 404 reply yields "404", unlike
                // the "-1" that postForm returns.
                return "" + code;
            }
        } catch (IOException e) {
            // The failure is logged and then returned with an "err: " prefix instead of being
            // thrown.
            Mylog.e("HttpDataHelper"," IOException: " + e.getMessage().toString());
            return "err: " + e.getMessage().toString();
        }

    }

    /**
     * Posts one scan as JSON to the URL stored under "scan_service_url". The user id is "-1"
     * unless the user is signed in.
     */
    static String uploadScanRecord(Product product) {
        String username = "-1";
        if (AppGlobals.isOnline) {
            username = AppGlobals.xmppUserId;
        }

        CodeInfo codeInfo = new CodeInfo();
        codeInfo.setCode(product.code);
        // The timestamp is the current epoch time in milliseconds as a string, taken when this
        // method runs.
        codeInfo.setTimestamp(System.currentTimeMillis() + "");
        codeInfo.setScanType(product.scanMode + "");
        codeInfo.setCounterfeit(product.counterfeit);
        codeInfo.setAddr(product.location_adr);
        // Latitude comes from location_y and longitude from location_x.
        codeInfo.setLat(product.location_y);
        codeInfo.setLon(product.location_x);
        // The device and identity fields below are read from AppConfig at call time, so
        // machineInfo and identity must be set before this runs.
        codeInfo.setImei(AppConfig.machineInfo.serial);
        codeInfo.setBrand(AppConfig.machineInfo.machineId);
        // The model field carries pendingFilePath whenever it is non-null, otherwise the machine
        // code.
        if (AppGlobals.pendingFilePath != null){
            codeInfo.setModel(AppGlobals.pendingFilePath);
        } else {
            codeInfo.setModel(AppConfig.machineInfo.machineCode);
        }
        codeInfo.setOsVersion(AppConfig.machineInfo.machineName);
        codeInfo.setPackgename(AppConfig.identity.appSecret);
        codeInfo.setAuthKey(AppConfig.identity.appKey);
        codeInfo.setSdkVersion(AppConfig.identity.userId);
        codeInfo.setOsType(AppConfig.machineInfo.machineVersion);
        codeInfo.setUserId(username);
        // Code type is "0" for the authentic-identification and tracing scan modes and "1" for any
        // other mode.
        codeInfo.setCodeType(product.scanMode == ScanType.authenticIdentification.getValue() || product.scanMode == ScanType.tracing.getValue() ? "0" : "1");
        codeInfo.setLang(AppConfig.identity.token);
        String jsonParams = JSON.toJSONString(codeInfo);

        // With no saved service URL the address is just "/decode/qcc", which has no protocol, so
        // new URL throws MalformedURLException and the result is an "err: " string.
        String stringUrl = PreferenceUtil.getString(AppContext.getInstance().getContext(), "scan_service_url", "") + File.separator + "decode/qcc";
        return postRequest(stringUrl, jsonParams, null, "UTF-8", "application/json", "application/json", null);
    }

    public static String queryAppInfo(String packageName) {
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("appid", packageName);
        // Gson writes the object compactly, e.g. {"appid":"com.example.app"}, and postRequest's
        // result string is returned unchanged.
        String playLoad = jsonBody.toString();
        return postRequest(ServerUrls.appVersionUrl, playLoad, null, "UTF-8", "application/json", "application/json", null);
    }

    /**
     * 修改密码
     *
     * @param userId      用户id
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public static String changePassword(String userId, String oldPassword, String newPassword) {
        // HashMap has no fixed iteration order, so the order of the three form fields in the body
        // is not fixed.
        Map<String, String> params = new HashMap<>();
        params.put("username", userId);
        params.put("oldpassword", oldPassword);
        params.put("newpassword", newPassword);
        return postForm(ServerUrls.updatePasswordUrl, null, params, "UTF-8");
    }
    /**
     * 使用指定uuid、username进行绑定：
     *
     * @param uuid      uuid
     * @param userName 用户名
     */
    public static String loginByUuid(String userName, String uuid){
        // Gson keeps insertion order, so the payload reads like {"username":"u1","uuid":"a1"}.
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("username", userName);
        jsonBody.addProperty("uuid", uuid);
        String params = jsonBody.toString();
        return postRequest(ServerUrls.addBindUrl, params, null, "UTF-8", "application/json","application/json", null);
    }
    /**
     * 检查指定uuid
     *
     * @param uuid      uuid
     */
    public static String getUserByUuid(String uuid){
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("uuid", uuid);
        String params = jsonBody.toString();
        return postRequest(ServerUrls.checkBindUrl, params, null, "UTF-8", "application/json","application/json", null);
    }
    /**
     * 请求用户描述接口
     *
     * @param userName      用户名
     */
    public static String getUserInfo(String userName){
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("username", userName);
        String params = jsonBody.toString();
        String strResult = postRequest(ServerUrls.checkUserExistsUrl, params, null, "UTF-8", "application/json","application/json", null);
        // The raw result, including any "err: " text or bare status code, is logged at error level
        // before being returned.
        Mylog.e("HttpDataHelper", strResult);
        return strResult;
    }
    /**
     * 按邮箱请求接口
     *
     * @param userEmail      邮箱
     */
    public static String sendEmailVerify(String userEmail){
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("email", userEmail);
        String params = jsonBody.toString();
        String strResult = postRequest(ServerUrls.findPasswordUrl, params, null, "UTF-8", "application/json","application/json", null);
        Mylog.e("HttpDataHelper", strResult);
        return strResult;
    }

    /**
     * 读取InputStream的数据
     *
     * @param is 输入流
     */
    private static String readStream(InputStream is) {
        // Copies the stream in 1024-byte chunks until read returns -1, so the whole body is held
        // in memory at once.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = -1;
        try {
            while ((length = is.read(buffer)) != -1) {
                bout.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Null rather than partial data signals the failure; both senders turn it into an
            // "err: " result.
            return null;
        } finally {
            try {
                // The stream is closed on both paths, and a failure to close is ignored and does
                // not change the result.
                is.close();
            } catch (IOException ignored) {
            }
        }
        // Bytes are decoded with the platform default charset, whatever charset the response
        // declares.
        return new String(bout.toByteArray());
    }

    /**
     * 构造参数信息
     *
     * @param params 请求参数
     * @param charset   字符集
     */
    private static StringBuffer buildQuery(Map<String, String> params, String charset) {
        StringBuffer query = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only values are URL-encoded in the given charset while keys are appended raw;
                // e.g. {q: "a b"} becomes "q=a+b&" before the trim.
                query.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), charset))
                        .append("&");
            }
            // Drops the trailing "&"; for an empty map the index is -1, the exception is caught
            // and an empty buffer is returned.
            query.deleteCharAt(query.length() - 1);
        } catch (Exception e) {
            // Any exception, such as an unknown charset name, is only printed, and the text built
            // so far is returned.
            e.printStackTrace();
        }
        return query;
    }

    /**
     * 查询机器型号是否可用
     *
     * @param brand   品牌
     * @param model   型号
     * @param ostype  系统类型
     */
    public static String checkMachineModel2(String brand, String model, String ostype) {
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("brand", brand);
        jsonBody.addProperty("model", model);
        jsonBody.addProperty("ostype", ostype);
        String params = jsonBody.toString();

        // The URL and payload are logged before the call and the result after it, both at error
        // level.
        Mylog.e("HttpDataHelper", "checkMachineModel() url = " + ServerUrls.incompatibleModelUrl + " params = " + params);
        String strResult = postRequest(ServerUrls.incompatibleModelUrl, params, null, "UTF-8", "application/json", "application/json", null);
        Mylog.e("HttpDataHelper", "checkMachineModel()  strResult = " + strResult);
        return strResult;
    }

}
