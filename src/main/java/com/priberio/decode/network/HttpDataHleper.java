/*
 * Sends JSON bodies by HTTP POST to service endpoints kept in mutable static URL strings, and
 * returns each server reply as a string. The endpoint strings are built from a base host when the
 * class loads and rebuilt by the two setScanUrl overloads, so they are process-wide state that
 * later requests read. sdkCheck and sendCodeInformation(String) go through submitData, which
 * throws on failure and gives null on a non-200 reply. checkMachineModel,
 * sendCodeInformation(Product) and postStringData go through submitPostStringData, which instead
 * returns the status code or an error text. Both transports read the body with dealResponseResult.
 */
package com.priberio.decode.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.R;
import com.priberio.decode.config.AppConfig;
import com.priberio.qccheck.xmpp.manager.product.NewProduct;
import com.priberio.qccheck.xmpp.manager.product.Product;
import com.priberio.decode.utils.LocaleUtil;
import com.priberio.decode.utils.log.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开放服务接口
 */
public final class HttpDataHleper {
    private static final String TAG = "HttpDataHleper";
    /**
     * Status values that setScanUrl(int) maps to the OUT, IN or TEST base host.
     */
    private static final int OUT = 0;
    private static final int INT = 1;
    private static final int TEST = 2;
    private static final String PLUGIN_URL = "/plugins/";
    private static final String SCAN = "scan";
    private static final String CHECKSDK = "checksdk";
    private static String IN_URL = "192.168.1.119:8081";
    private static String TEST_URL = "192.168.1.116:8081";
    private static String OUT_URL = "s.vendor.example/app";
    /**
     * Current base host; the URL strings below copy it when the class is initialised, so a later
     * change reaches them only through setScanUrl(int), which rebuilds them.
     */
    private static String BASR_URL = OUT_URL;
    private static final String HEAD_URL = "http://";
    /**
     * Public and non-final, so any code can replace these endpoints; setScanUrl(String) rewrites
     * this one, while setScanUrl(int) leaves it as it is.
     */
    public static String SDKCHECKHTTPURL = HEAD_URL + BASR_URL + PLUGIN_URL + CHECKSDK;
    public static String SCANQUERYHTTPURL = HEAD_URL + BASR_URL + PLUGIN_URL + SCAN;
    public static String CHECK_MECHINE_MODEL_URL = HEAD_URL + BASR_URL + PLUGIN_URL + "/ncompatibleModel/check";
    /**
     * Built once with a fixed host; neither setScanUrl overload changes it.
     */
    public static String SDK_DATA_UPLOAD_URL = "http://t.vendor.example:8011/decodeinfos/insert";
    /**
     * Switches the base host only when isPriberioKeyOk accepts the app's package, and returns
     * false with nothing changed otherwise. For example, status 1 sets the base to the IN host,
     * and the scan URL becomes the head, that host, the plugin path and scan. A status outside 0
     * to 2 keeps the current base but still rebuilds the URLs and returns true.
     */
    public static boolean setScanUrl(int status, Context context) {
        if (isPriberioKeyOk(context)) {
            switch (status) {
                case OUT:
                    BASR_URL = OUT_URL;
                    break;
                case INT:
                    BASR_URL = IN_URL;
                    break;
                case TEST:
                    BASR_URL = TEST_URL;
                    break;
            }
            // Only the scan and model-check URLs are rebuilt here; SDKCHECKHTTPURL keeps the value
            // it had.
            SCANQUERYHTTPURL = HEAD_URL + BASR_URL + PLUGIN_URL + SCAN;
            CHECK_MECHINE_MODEL_URL = HEAD_URL + BASR_URL + PLUGIN_URL + "/ncompatibleModel/check";
            return true;
        }else {
            return false;
        }
    }

    /**
     * Points the scan and SDK-check URLs at the given host with no package check and always
     * returns true; BASR_URL and the model-check URL are not touched.
     */
    public static boolean setScanUrl(String url, Context context) {
        SCANQUERYHTTPURL = HEAD_URL + url + PLUGIN_URL + SCAN;
        SDKCHECKHTTPURL = HEAD_URL + url + PLUGIN_URL + CHECKSDK;
        LogUtil2.logError(TAG, "httpurl:" + SCANQUERYHTTPURL);
        return true;
    }

    /**
     * Accepts the app only when its package name is non-empty and equals, case-sensitively, an
     * entry of the apps_package_name string array resource; a null or empty name, or no match,
     * gives false.
     */
    private static boolean isPriberioKeyOk(Context context) {
        String packgeName = context.getPackageName();
        if(packgeName!= null && !packgeName.equals("")) {
            String[] sunteckPackName = context.getResources().getStringArray(R.array.apps_package_name);
            for (String str : sunteckPackName) {
                if (str.equals(packgeName)) {
                    return true;
                }
            }
            return false;
        }else {
            return false;
        }
    }

    /**
     * Returns true only when str is non-null and has at least one character, so null or an empty
     * string yields false.
     */
    public static boolean isEmptyString(String str){
            if(str !=null && str.length() >0 ){
                return true;
            }
            return false;
    }

    /**
     * 向服务器校验sdk
     *
     * @param packageName 包名
     * @param suntechkey  sdk key
     * @return 服务器返回结果, 参数为null时返回null
     */
    public static String sdkCheck(String packageName, String suntechkey) {
        // Either argument null ends the call before any request is built or sent.
        if(packageName == null ||suntechkey == null){
            return null;
        }
        String strResult = null;
        try {
            JSONObject json = new JSONObject();
            json.put("packagename", packageName);
            json.put("suntechkey", suntechkey);
            json.put("ostype", "0");
            // A missing or empty appId is replaced by -1 in the shared AppConfig itself, so every
            // later request, including sendCodeInformation(Product), sees -1 as well.
            if (AppConfig.Identity.appId == null || AppConfig.Identity.appId.length() == 0) {
                AppConfig.Identity.appId = "-1";
            }
            json.put("userid", AppConfig.Identity.appId);
            json.put("addr", AppConfig.Metrics.address);
            json.put("timestamp", "" + System.currentTimeMillis());
            json.put("imei", AppConfig.MachineInfo.serial);
            json.put("model", AppConfig.MachineInfo.machineCode);
            json.put("osversion", AppConfig.MachineInfo.machineName);
            json.put("lang", Locale.getDefault().getLanguage());
            // A coordinate equal to -1.0 is sent as an empty string rather than the number; any
            // other value goes as a number.
            json.put("lon", AppConfig.Metrics.longitude == -1.0 ? "" : AppConfig.Metrics.longitude);
            json.put("lat", AppConfig.Metrics.latitude == -1.0 ? "" : AppConfig.Metrics.latitude);

            String param = json.toString();
            LogUtil2.logError(TAG, "SDKCHECKHTTPURL:" + SDKCHECKHTTPURL);

            // submitData throws on a network failure and returns null on a non-200 reply; both
            // leave strResult null, the first through the catch below.
            strResult = HttpDataHleper.submitData(SDKCHECKHTTPURL, param, null, HttpDataHleper.RequestMethod.POST.name(), "UTF-8", "application/json");

            LogUtil2.logError(TAG, "http result:" + strResult);

        } catch (Exception e) {

            e.printStackTrace();

        }
        return strResult;
    }


    /**
     * 发送扫码请求数据
     *
     * @param code 请求数据
     * @return 服务器返回结果, 出错时返回null
     */
    public static String sendCodeInformation(String code) {
        // The code string is posted unchanged as the body under a JSON content type; an exception
        // from submitData is caught below, so the caller gets null.
        String result = null;
        try {
            LogUtil2.logError(TAG, "SCANQUERYHTTPURL:" + SCANQUERYHTTPURL);
            result = HttpDataHleper.submitData(SCANQUERYHTTPURL, code, null, RequestMethod.POST.name(), "UTF-8", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 开放服务接口，请求机型信息服务
     *
     * @param brand  品牌信息
     * @param model  型号信息
     * @param ostype 操作系统类型
     * @return 返回服务器json
     */
    public static String checkMachineModel(String brand, String model, String ostype) {
        // Builds the body with fastjson's JSONObject and posts it through submitPostStringData, so
        // the reply is the body on HTTP 200, the status code as text otherwise, or an err: text on
        // I/O failure.
        com.alibaba.fastjson.JSONObject paramsJson = new com.alibaba.fastjson.JSONObject();
        paramsJson.put("brand", brand);
        paramsJson.put("model", model);
        paramsJson.put("ostype", ostype);
        String paramsStr = paramsJson.toString();
        String back = submitPostStringData(CHECK_MECHINE_MODEL_URL, paramsStr, null, "UTF-8", "application/json", "application/json", null);

        return back;
    }

    /**
     * Its name() gives the method string that submitData passes to setRequestMethod.
     */
    public enum RequestMethod {
        GET, POST
    }

    /**
     * Opens a connection with 30-second connect and read timeouts, writes data in the given
     * charset and returns the decoded body on HTTP 200, or null for any other status. Any
     * exception, checked or not, leaves through sneakyThrow, so callers must catch Exception
     * themselves.
     */
    public static String submitData(String url, String data, Map<String, String> headers, String requestMethod, String charset, String contentType) {

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestMethod(requestMethod);

            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type", contentType);

            // Accept is set to the same type as the body; entries in headers are applied
            // afterwards, so a header with either name replaces these values.
            conn.setRequestProperty("Accept", contentType);

            if (null != headers && headers.size() > 0) {

                for (Map.Entry<String, String> header : headers.entrySet()) {

                    conn.setRequestProperty(header.getKey(), header.getValue());

                }

            }

            // The body has to be fully written and the writer closed before getResponseCode, which
            // completes the request and waits for the reply.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), charset));
            out.write(data);
            out.flush();
            out.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream in = conn.getInputStream();
                try {
                    // The finally block closes the stream and disconnects once the body has been
                    // read, even if reading throws.
                    return dealResponseResult(in);
                } finally {
                    in.close();
                    conn.disconnect();
                }
            }

            return null;

        } catch (Exception e) {

            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends, and the original exception reaches the caller unwrapped.
            throw sneakyThrow(e);

        }

    }

    // 不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and the checked exception is thrown as
        // it is; at the call site T is inferred as an unchecked type, which is why submitData
        // needs no throws clause.
        throw (T) thrown;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and decodes the bytes with the
     * platform default charset. An IOException part way through stops the loop and returns what
     * was read so far; an empty stream gives an empty string.
     */
    private static String dealResponseResult(InputStream inputStream) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(output.toByteArray());

    }

    /**
     * 上传扫码信息
     *
     * @param product 扫码信息
     * @return 服务器返回结果
     */
    public static String sendCodeInformation(Product product) {

        // Maps the Product fields onto a NewProduct, adds device and identity values from
        // AppConfig, and then fastjson serialises it as the request body.
        NewProduct newProduct = new NewProduct();
        // Same -1 default as in sdkCheck, also written back to AppConfig.
        if (AppConfig.Identity.appId == null || AppConfig.Identity.appId.length() == 0) {
            AppConfig.Identity.appId = "-1";
        }
        newProduct.userid = AppConfig.Identity.appId;
        newProduct.lang = LocaleUtil.getLanguageCode(AppConfig.context);
        newProduct.scantype = product.scanMode;
        newProduct.code = product.id;
        newProduct.lon = product.location_x;
        newProduct.lat = product.location_y;
        newProduct.addr = product.location_adr;

        newProduct.timestamp = "" + System.currentTimeMillis();
        newProduct.suntechkey = product.suntechkey;
        newProduct.model = AppConfig.MachineInfo.machineCode;
        newProduct.brand = AppConfig.MachineInfo.machineId;
        // Only an empty model or imei becomes the text null; a null value stays null and is left
        // to fastjson, which by default omits null fields from the JSON.
        if (newProduct.model != null && newProduct.model.equals("")) {
            newProduct.model = "null";
        }
        newProduct.imei = AppConfig.MachineInfo.serial;
        if (newProduct.imei != null && newProduct.imei.equals("")) {
            newProduct.imei = "null";
        }
        newProduct.counterfeit = product.counterfeit;
        newProduct.type = product.scanType;
        newProduct.osversion = AppConfig.MachineInfo.machineName;
        newProduct.ostype = "0";
        newProduct.packgename = AppConfig.Identity.appSecret;

        String sendString = JSON.toJSONString(newProduct);

        LogUtil2.logError(TAG, "httpurl:" + SCANQUERYHTTPURL);

        String strResult = null;
        // Goes through submitPostStringData, so whenever this returns, strResult is not null: it
        // is the body on HTTP 200, the status code as text, or err: followed by the exception
        // message.
        strResult = HttpDataHleper.submitPostStringData(SCANQUERYHTTPURL, sendString, null, "UTF-8", "application/json", "application/json", null);
        LogUtil2.logError(TAG, "strResult:" + strResult);

        return strResult;
    }

    /**
     * 通用post发送数据到服务器
     *
     * @param urlstr 服务器地址
     * @param data   发送的数据
     */
    public static String postStringData(String urlstr, String data) {
        // Posts data as UTF-8 with JSON Content-Type and Accept, no Content-Length and no
        // Authorization header; the reply follows submitPostStringData's rules.
        return HttpDataHleper.submitPostStringData(urlstr, data, null, "UTF-8", "application/json", "application/json", null);
    }


    /**
     * Posts data with a 6-second connect timeout and a 30-second read timeout, adding each
     * optional header only when its argument is non-empty. Unlike submitData it does not throw on
     * an IOException: a non-200 status comes back as its number in text, for example 404 as the
     * string 404, and an IOException as err: plus its message.
     */
    public static String submitPostStringData(String urlstr, String data, String lenght, String charset, String contentType, String accept, String Authorization) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlstr).openConnection();
            connection.setConnectTimeout(6 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            if (contentType != null && contentType.length() > 0) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (accept != null && accept.length() > 0) {
                connection.setRequestProperty("Accept", accept);
            }
            if (Authorization != null && Authorization.length() > 0) {
                connection.setRequestProperty("Authorization", Authorization);
            }
            // lenght is sent as the Content-Length text without being checked against the size of
            // the body.
            if (lenght != null && lenght.length() > 0) {
                connection.setRequestProperty("Content-Length", lenght);
            }
            PrintWriter out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), charset));
            out.write(data);
            out.flush();
            out.close();

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                try {
                    String ret_str = dealResponseResult(inputStream);
                    return ret_str;
                } finally {
                    inputStream.close();
                    connection.disconnect();
                }
            } else {
                return Integer.toString(responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "err: " + (e.getMessage() != null ? e.getMessage() : "");
        }
    }

}
