/*
 * Converts chat message fields to and from flat JSON strings with org.json, builds a
 * "personalData" array from a list of PribeRio_Message, and offers generic fastjson serialization.
 * Parsing falls back to treating the input as plain text when it is not valid JSON. The key
 * constants are shared by the writer and the reader, so the two round-trip through the same names.
 */
package com.priberio.qccheck.util;

import com.alibaba.fastjson.JSON;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Lazily created shared instance; getInstance has no locking.
     */
    private static JsonUtils mJosonUtils;

    public static JsonUtils getInstance() {
        if (mJosonUtils == null) {
            mJosonUtils = new JsonUtils();
        }

        return mJosonUtils;
    }

    private static final String MESSAGE_CONTENT = "Content";

    private static final String MESSAGE_TYPE = "type";

    private static final String MESSAGE_CONTENT_TYPE = "_message_content_type";

    private static final String MESSAGE_DURATION = "_duraction";

    private static final String MESSAGE_FILEID = "fileId";

    private static final String MESSAGE_SHOP_CODE = "shopcode";

    private static final String MESSAGE_COMPANY_ID = "CompanyID";

    // 公司名称
    private static final String MESSAGE_COMPANY_NAME = "CompanyName";

    // 任务号
    private static final String MESSAGE_REPORT_ID = "ReportID";
    // 警号
    private static final String MESSAGE_POLICE_NO = "PoliceNo";
    // 位置
    private static final String MESSAGE_LOCATION = "Location";

    /**
     * A null body returns an empty string. Otherwise, for example, type 1, contentType 0, duration
     * 5 and body "hi" give an object with "type":1, "_message_content_type":0, "_duraction":5,
     * "Content":"hi" plus the company name and file id keys. A null companyName or fileId is left
     * out, because org.json put removes a key whose value is null.
     */
    public String messageConverToJson(String body, int type, int contentType, int duration, String companyName, String fileId) {
        if (body == null) {
            return "";
        }

        JSONObject json = new JSONObject();
        try {
            json.put(MESSAGE_TYPE, type);
            json.put(MESSAGE_CONTENT_TYPE, contentType);
            json.put(MESSAGE_DURATION, duration);
            json.put(MESSAGE_COMPANY_NAME, companyName);
            json.put(MESSAGE_FILEID, fileId);
            json.put(MESSAGE_CONTENT, body);

        } catch (JSONException ex) {
            // The exception is swallowed and whatever keys were already set are still returned.
            ex.getMessage();
        }

        return json.toString();
    }

    /**
     * Every field starts from a default, and each is replaced only when its key is present and not
     * JSON null, so missing keys keep USERMSG, TEXT, 0 and empty strings.
     */
    public PribeRio_Message JsonParseMessage(String json) {
        int cmd = PribeRio_Message.Type.USERMSG.value;
        String body = "";
        int content_type = PribeRio_Message.ContentType.TEXT.value;
        int duration = 0;
        String companyName = "";
        String fileId = "";
        try {
            // Input that is not a JSON object throws here and jumps to the catch block, skipping
            // the body assignment below.
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull(MESSAGE_TYPE)) {
                cmd = jsonObject.getInt(MESSAGE_TYPE);
            }

            if (!jsonObject.isNull(MESSAGE_CONTENT_TYPE)) {
                content_type = jsonObject.getInt(MESSAGE_CONTENT_TYPE);
            }
            if (!jsonObject.isNull(MESSAGE_CONTENT)) {
                body = jsonObject.getString(MESSAGE_CONTENT);
            }
            if (!jsonObject.isNull(MESSAGE_DURATION)) {
                duration = jsonObject.getInt(MESSAGE_DURATION);
            }
            if (!jsonObject.isNull(MESSAGE_FILEID)) {
                fileId = jsonObject.getString(MESSAGE_FILEID);
            }

            if (!jsonObject.isNull(MESSAGE_SHOP_CODE)) {
                String temp = jsonObject.getString(MESSAGE_SHOP_CODE);
            }
            if (!jsonObject.isNull(MESSAGE_COMPANY_NAME)) {
                companyName = jsonObject.getString(MESSAGE_COMPANY_NAME);
            }
            if (!jsonObject.isNull(MESSAGE_COMPANY_ID)) {
                String temp = jsonObject.getString(MESSAGE_COMPANY_ID);
            }
            if (!jsonObject.isNull(MESSAGE_REPORT_ID)) {
                String temp = jsonObject.getString(MESSAGE_REPORT_ID);
            }
            if (!jsonObject.isNull(MESSAGE_POLICE_NO)) {
                String temp = jsonObject.getString(MESSAGE_POLICE_NO);
            }
            if (!jsonObject.isNull(MESSAGE_LOCATION)) {
                String temp = jsonObject.getString(MESSAGE_LOCATION);
            }
            if (!jsonObject.isNull(MESSAGE_COMPANY_NAME)) {
                companyName = jsonObject.getString(MESSAGE_COMPANY_NAME);
            }
            // 解析成功时正文取 Content，失败时保留原始字符串
            json = body;
        } catch (JSONException e) {
            e.printStackTrace();
            // Only type and content type are reset; duration, fileId and companyName keep any
            // values parsed before the failure. For input "hello" the result is type USERMSG,
            // content TEXT and body "hello".
            cmd = PribeRio_Message.Type.USERMSG.value;
            content_type = PribeRio_Message.ContentType.TEXT.value;
        }

        PribeRio_Message message = new PribeRio_Message();
        // The PribeRio_Message fields are reused for other meanings: readState holds the type,
        // sendState the content type, contentType the duration, and extraData the company name.
        message.readState = cmd;
        message.sendState = content_type;
        message.body = json;
        message.fileName = fileId;
        message.contentType = duration;
        message.extraData = companyName;

        return message;
    }

    /**
     * 将消息列表转化为json对象
     */
    public JSONObject messageTransformToJson(ArrayList<PribeRio_Message> msgs) {
        if (msgs == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < msgs.size(); i++) {
            JSONObject impJson = new JSONObject();

            try {
                // The keys written here ("from", "content_type", "duraction", ...) are not the
                // same as those used by messageConverToJson and JsonParseMessage, so this output
                // is not read back by that parser.
                impJson.put("id", msgs.get(i).id);
                impJson.put("from", msgs.get(i).sender);
                impJson.put("to", msgs.get(i).receiver);
                impJson.put("body", msgs.get(i).body);
                impJson.put("fileId", msgs.get(i).fileName);
                impJson.put("type", msgs.get(i).readState);
                impJson.put("content_type", msgs.get(i).sendState);
                impJson.put("duraction", msgs.get(i).contentType);
                impJson.put("state", msgs.get(i).msgType);
                impJson.put("time", msgs.get(i).createTime);
                impJson.put("owner", msgs.get(i).extra);
                impJson.put("companyName", msgs.get(i).extraData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The entry is added even if a put failed partway, carrying whatever keys were set
            // before the failure.
            jsonArray.put(impJson);
        }
        try {
            json.put("personalData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toJson(Object object) {
        String result = null;
        try {
            // Returns null if fastjson throws.
            result = JSON.toJSONString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
