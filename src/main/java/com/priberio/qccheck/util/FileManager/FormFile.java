/*
 * A value holder that SocketHttpRequester reads when it writes the file part: parameterName and
 * filname go into Content-Disposition, contentType into Content-Type, and file supplies the bytes;
 * nothing changes them after construction.
 */
package com.priberio.qccheck.util.FileManager;

import java.io.File;

/**
 * One file part of a multipart/form-data upload.
 */
public class FormFile {
    /** 上传的文件名 */
    private String filname;
    private File file;
    /** 表单字段名 */
    private String parameterName;
    private String contentType;

    public FormFile(String filname, File file, String parameterName, String contentType) {
        this.filname = filname;
        this.file = file;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }

    public String getFilname() {
        return filname;
    }

    public File getFile() {
        return file;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }
}
