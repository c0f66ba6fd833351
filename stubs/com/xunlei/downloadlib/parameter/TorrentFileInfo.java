/*
 * Stand-in for the Thunder download library's com.xunlei.downloadlib.parameter.TorrentFileInfo
 * (a native library that no registry serves): one file listed in a .torrent.
 */
package com.xunlei.downloadlib.parameter;

public class TorrentFileInfo {
    public int mFileIndex;
    public String mFileName;
    public long mFileSize;
    public int mRealIndex;
    public String mSubPath;
}
