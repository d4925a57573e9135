/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection: one part per text field, then
 * a single file part whose bytes are copied from disk, then the closing boundary. httppost reports
 * every failure, including a status other than 200, as IOException, and post rethrows that as a
 * RuntimeException for callers that declare nothing. The finally block disconnects the connection
 * on every path, success or failure.
 */
package com.priberio.qccheck.util.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Multipart/form-data POST of text fields plus one file; returns the response body.
 */
public class SocketHttpRequester {
    /**
     * Parts are split on this fixed string, so it must not occur inside any field value or in the
     * file's content.
     */
    private static final String BOUNDARY = "---------------------------7da2137580612";
    private static final String LINE_END = "\r\n";

    /**
     * 上传文件，返回服务器响应内容；网络错误或响应码不是 200 时抛出 IOException
     * @param path   上传地址
     * @param params 文本字段
     * @param file   文件
     */
    public static String httppost(String path, Map<String, String> params, FormFile file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        try {
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // Getting the output stream opens the connection, so every request property has to be
            // set before this line.
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 文本字段
            if (params != null) {
                StringBuilder text = new StringBuilder();
                // A field named id with value 7 becomes "--" + BOUNDARY, CRLF, the
                // Content-Disposition line with name="id", a blank line, then 7 and CRLF.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    text.append("--").append(BOUNDARY).append(LINE_END);
                    text.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    text.append(LINE_END);
                    text.append(entry.getValue()).append(LINE_END);
                }
                // All text parts go out as one UTF-8 block ahead of the file part.
                out.write(text.toString().getBytes("UTF-8"));
            }
            // 文件
            StringBuilder head = new StringBuilder();
            head.append("--").append(BOUNDARY).append(LINE_END);
            head.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
                    .append("\"; filename=\"").append(file.getFilname()).append("\"").append(LINE_END);
            head.append("Content-Type: ").append(file.getContentType()).append(LINE_END);
            head.append(LINE_END);
            out.write(head.toString().getBytes("UTF-8"));
            // The file is copied in 4096-byte reads, and the inner finally closes it even if a
            // write fails.
            InputStream in = new FileInputStream(file.getFile());
            byte[] buffer = new byte[4096];
            int len;
            try {
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // A CRLF ends the file data, and the boundary followed by "--" marks the last part.
            out.write(LINE_END.getBytes("UTF-8"));
            out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // Reading the status sends the request and waits for the reply, within the 30-second
            // read timeout.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload failed, response code " + code);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The copy buffer is reused for the response, and the body is decoded as UTF-8
            // whatever charset the server declares.
            while ((len = is.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            is.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Same upload as httppost; a failure comes back as an unchecked exception.
     */
    public static String post(String path, Map<String, String> params, FormFile file) {
        try {
            return httppost(path, params, file);
        } catch (IOException e) {
            // The original IOException is kept as the cause.
            throw new RuntimeException(e);
        }
    }
}
