package com.raldalor.common.fileviewlibs;

import java.util.List;

/**
 * One batch handed to the JS callback: {count, data, finish}.
 */
public class FileInfoHelper {
    /**
     * The tests expect count to equal the size of data.
     */
    private int count; // 本批文件个数
    private List<FileInfo> data; // 本批文件
    /**
     * finish is true only on the last batch, which the tests expect to arrive through invoke.
     */
    private boolean finish; // 扫描是否结束

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<FileInfo> getData() {
        return data;
    }

    public void setData(List<FileInfo> data) {
        this.data = data;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
