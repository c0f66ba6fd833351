/*
 * Stand-in for the Thunder download library's com.xunlei.downloadlib.XLDownloadManager
 * (a native library that no registry serves): shuts the engine down.
 */
package com.xunlei.downloadlib;

public class XLDownloadManager {

    private static final XLDownloadManager INSTANCE = new XLDownloadManager();

    public static XLDownloadManager getInstance() {
        return INSTANCE;
    }

    /** Stops every task; the files stay. */
    public void uninit() {
        XLTaskHelper.instance(null).stopAll();
    }
}
