/*
 * Carries the values that ThreadPoolWrapper.executeImageParamsAction posts as form fields to
 * ocr/params; they are fixed at construction and all are strings, so the caller formats the file
 * size and timestamp itself.
 */
package com.solnero.androidtxtocr.bean;

/** 申请识别任务的参数 */
public class ImageParams {

    private final String filename;
    private final String filesize;
    private final String deviceid;
    private final String timestamp;

    public ImageParams(String filename, String filesize, String deviceid, String timestamp) {
        this.filename = filename;
        this.filesize = filesize;
        this.deviceid = deviceid;
        this.timestamp = timestamp;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilesize() {
        return filesize;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
