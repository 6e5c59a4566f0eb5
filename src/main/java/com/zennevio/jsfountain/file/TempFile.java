/*
 * A mutable holder for a temporary file's path, name, byte size and base64 data, filled through
 * setters; strings start as null and size as 0.
 */
package com.zennevio.jsfountain.file;

/**
 * 返回给H5的临时文件信息：路径、文件名、大小（字节）及压缩图片的base64。
 * ConvertUtil.toJsonObject 把它转成JSON，值为null的字段不输出。
 */
public class TempFile {
    private String path;
    private String fileName;
    private long size;
    /**
     * Stays null unless set, which by the class note keeps it out of the JSON.
     */
    private String base64;

    public String getBase64() {
        return base64;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    /**
     * 文件的真实字节数，0表示文件为空或大小未知。
     */
    public long getSize() {
        return size;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
