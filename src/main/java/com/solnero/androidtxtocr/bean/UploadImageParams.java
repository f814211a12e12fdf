/*
 * Carries one upload for ThreadPoolWrapper.executeImageAction. chunk, chunks, fileindex, tasktag,
 * tasktoken and timestamp go into the query string of ocr/upload, while path names the local file
 * whose bytes become the request body. Every field is a string and starts null, so callers set
 * each one before the upload.
 */
package com.solnero.androidtxtocr.bean;

/** 上传图片的参数 */
public class UploadImageParams {

    private String chunk;
    private String chunks;
    private String fileindex;
    /**
     * Never sent as a parameter; it only opens the file for the body, so a missing file makes the
     * request fail and the callback receive a null body.
     */
    private String path;
    private String tasktag;
    private String tasktoken;
    private String timestamp;

    public String getChunk() {
        return chunk;
    }

    public void setChunk(String chunk) {
        this.chunk = chunk;
    }

    public String getChunks() {
        return chunks;
    }

    public void setChunks(String chunks) {
        this.chunks = chunks;
    }

    public String getFileindex() {
        return fileindex;
    }

    public void setFileindex(String fileindex) {
        this.fileindex = fileindex;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTasktag() {
        return tasktag;
    }

    public void setTasktag(String tasktag) {
        this.tasktag = tasktag;
    }

    public String getTasktoken() {
        return tasktoken;
    }

    public void setTasktoken(String tasktoken) {
        this.tasktoken = tasktoken;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
