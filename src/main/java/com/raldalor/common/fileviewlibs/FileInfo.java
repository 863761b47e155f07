package com.raldalor.common.fileviewlibs;

/**
 * One file found by a scan; fastjson writes it into the JS payload as title, path, date, size.
 */
public class FileInfo {
    private String title; // 文件名
    private String path; // 文件全路径
    /**
     * The date is in milliseconds, as File.lastModified gives it; the size is in bytes.
     */
    private long date; // 最后修改时间
    private long size; // 文件大小

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
