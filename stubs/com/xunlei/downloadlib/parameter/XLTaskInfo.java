/*
 * Stand-in for the Thunder download library's com.xunlei.downloadlib.parameter.XLTaskInfo
 * (a native library that no registry serves): the state of one task as XLTaskHelper reports it.
 */
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    /** 0 not running (unknown or stopped), 1 running, 2 done, 3 failed. */
    public int mTaskStatus;
    /** Bytes per second since the previous report. */
    public long mDownloadSpeed;
    public long mDownloadSize;
    /** Total bytes, 0 while unknown. */
    public long mFileSize;
    /** Set when mTaskStatus is 3: the HTTP status, or XLTaskHelper's own code. */
    public int mErrorCode;
}
