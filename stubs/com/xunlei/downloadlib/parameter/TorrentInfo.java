/*
 * Stand-in for the Thunder download library's com.xunlei.downloadlib.parameter.TorrentInfo
 * (a native library that no registry serves): what a .torrent file lists.
 */
package com.xunlei.downloadlib.parameter;

public class TorrentInfo {
    /** Lower-case hex SHA-1 of the bencoded info dictionary. */
    public String mInfoHash;
    public boolean mIsMultiFiles;
    /** The torrent's folder name for a multi-file torrent, "" for a single file. */
    public String mMultiFileBaseFolder;
    /** The files in torrent order: mSubFileInfo[i].mFileIndex == i. */
    public TorrentFileInfo[] mSubFileInfo;
}
