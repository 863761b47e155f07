package com.raldalor.common.fileviewlibs;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Consumer side of a scan. It takes batches from curList and delivers each one to the JS callback
 * through the handler. It keeps running until runFlag is false and curList is empty.
 */
public class FileSearchThread extends Thread {
    private volatile boolean runFlag = false;
    /**
     * The scan thread fills this list and this thread empties it, so it is synchronized. Each
     * entry is one batch, a separate copy of at most perSize FileInfo items.
     */
    public List<List<FileInfo>> curList = Collections.synchronizedList(new ArrayList<List<FileInfo>>());
    private Handler handler; // 如果想要在子线程中去操作主线程中的数据，一般是创建一个Handler,然后调用handler的post()或postMessage()方法，
                             // 将有关的操作封装到Runnable对象中，然后利用handler异步回调机制在主线程中运行。
    private JSCallback myCallback; // weex JS回调函数接口
    private int perSize; // 每次返回的文件个数

    public FileSearchThread(Handler handler,  JSCallback myCallback, int perSize) {
        this.handler = handler;
        this.myCallback = myCallback;
        this.perSize = perSize;
        // The flag is true from construction, so run() does not exit before the producer has
        // queued anything.
        this.runFlag = true;
    }

    @Override
    public void run() {
        // Looping while batches remain means a stop or finish still flushes everything already
        // queued. While the scan runs, the newest batch waits until another follows or the scan
        // ends, so the last batch always goes out with finish set.
        while (this.runFlag || this.curList.size() > 0) {
            if (this.curList.size() > (this.runFlag ? 1 : 0) && myCallback != null) {
                final List<FileInfo> tempList = this.curList.get(0);
                // Batches are taken oldest first.
                this.curList.remove(0);

                FileInfoHelper tempHelper = new FileInfoHelper();
                tempHelper.setCount(tempList.size());
                tempHelper.setData(tempList);
                // finish is true only for the last batch, meaning the scan has ended and nothing
                // else is queued.
                final boolean finish = !this.runFlag && this.curList.size() == 0;
                tempHelper.setFinish(finish);
                final String fileInfoHelper = JSONObject.toJSONString(tempHelper);

                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A batch smaller than perSize can only be the final remainder, so the
                        // callback is invoked once and released. For example, with perSize 20, 45
                        // files yield batches of 20, 20 and 5.
                        if (tempList.size() < perSize) {
                            myCallback.invoke(fileInfoHelper);
                        } else {
                            // A full batch that turns out to be the last one also releases the
                            // callback. Otherwise the callback is kept alive for later batches.
                            if (finish) {
                                myCallback.invoke(fileInfoHelper);
                            } else {
                                myCallback.invokeAndKeepAlive(fileInfoHelper);
                            }
                        }
                    }
                });
                try {
                    // Pauses between batches to pace callbacks to the UI thread.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Polls the queue every 100 ms while waiting for the producer.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isRunFlag() {
        return runFlag;
    }

    /**
     * searchType picks which module-wide SEARCH_FLAG is cleared (1 to 4). Clearing it both lets a
     * new scan of that kind start and makes searchFile stop descending. A scan already stopped or
     * ended leaves the flag alone, as a newer scan of that kind may hold it by then.
     */
    public synchronized void setRunFlag(int searchType, boolean run) {
        if (!this.runFlag) {
            return;
        }
        this.runFlag = run;
        switch (searchType) {
            case 1:
                FileSearchModule.SEARCH_FLAG1 = false;
                break;
            case 2:
                FileSearchModule.SEARCH_FLAG2 = false;
                break;
            case 3:
                FileSearchModule.SEARCH_FLAG3 = false;
                break;
            case 4:
                FileSearchModule.SEARCH_FLAG4 = false;
                break;
        }
    }
}
