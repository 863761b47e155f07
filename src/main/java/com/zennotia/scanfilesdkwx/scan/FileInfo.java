/*
 * Plain holder for one file's title, MIME type, size, path, date and an image flag.
 */
package com.zennotia.scanfilesdkwx.scan;

/*****************************************************
 * 文件Bean对象
 *****************************************************/

public class FileInfo {
    public String title;
    public boolean isImage = false;
    public String mimeType;
    public long size;
    public String path;
    public long date;
}
