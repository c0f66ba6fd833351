/*
 * Stand-in for the Thunder download library's com.xunlei.downloadlib.XLTaskHelper (a native
 * library that no registry serves): a small download engine on java.net. http, https and ftp
 * links (also inside thunder:// links) download for real; a magnet fetches its .torrent from its
 * xs link; a torrent's files come from its web seeds (BEP 19). ed2k links, magnets without xs and
 * torrents without web seeds have no reachable source here: their tasks run with nothing done.
 * Each task runs on its own thread; the player is given the file itself as a file:// URI.
 */
package com.xunlei.downloadlib;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class XLTaskHelper {

    /** mErrorCode without an HTTP status: the link or the transfer failed; a magnet's .torrent is not the one named. */
    private static final int ERROR_IO = 1;
    private static final int ERROR_HASH = 2;

    private static XLTaskHelper instance;

    private final Map<Long, Task> tasks = new HashMap<>();
    private long nextId = 1;

    public static synchronized void init(Context context) {
        instance(context);
    }

    public static synchronized XLTaskHelper instance(Context context) {
        if (instance == null) {
            instance = new XLTaskHelper();
        }
        return instance;
    }

    /** Downloads url (http, https, ftp, or such a link inside thunder://) to saveDir/fileName. */
    public synchronized long addThunderTask(String url, String saveDir, String fileName) {
        Task task = newTask();
        try {
            String link = thunder(url);
            String name = fileName != null ? fileName : getFileName(url);
            if (link.toLowerCase(Locale.ROOT).startsWith("ed2k://")) {
                return task.id;
            }
            if (name.isEmpty() || !link.matches("(?i)(https?|ftp)://.+")) {
                throw new IOException("cannot download " + url);
            }
            task.parts.add(new Part(new File(saveDir, name), -1, new URL(link)));
            task.start();
        } catch (Exception e) {
            task.fail(ERROR_IO);
        }
        return task.id;
    }

    /** Fetches the magnet's .torrent from its xs link to saveDir/getFileName(magnetUrl) and checks its info-hash. */
    public synchronized long addMagentTask(String magnetUrl, String saveDir, String fileName) {
        Task task = newTask();
        try {
            Map<String, String> params = magnet(magnetUrl);
            String name = fileName != null ? fileName : getFileName(magnetUrl);
            if (params.get("xs") != null) {
                task.btih = params.get("btih");
                task.parts.add(new Part(new File(saveDir, name), -1, new URL(params.get("xs"))));
                task.start();
            }
        } catch (Exception e) {
            task.fail(ERROR_IO);
        }
        return task.id;
    }

    /**
     * Downloads the torrent's files whose mFileIndex is in fileIndexes (all when it is empty) to
     * saveDir/[mSubPath/]mFileName: the caller's saveDir is already the torrent's own folder.
     */
    public synchronized long addTorrentTask(String torrentPath, String saveDir, List<Integer> fileIndexes) {
        Task task = newTask();
        try {
            List<String> seeds = new ArrayList<>();
            TorrentInfo info = readTorrent(torrentPath, seeds);
            for (TorrentFileInfo file : info.mSubFileInfo) {
                if (fileIndexes != null && !fileIndexes.isEmpty() && !fileIndexes.contains(file.mFileIndex)) {
                    continue;
                }
                String path = file.mSubPath.isEmpty() ? file.mFileName : file.mSubPath + "/" + file.mFileName;
                URL[] urls = new URL[seeds.size()];
                for (int i = 0; i < urls.length; i++) {
                    String seed = seeds.get(i);
                    if (info.mIsMultiFiles) {
                        urls[i] = new URL((seed.endsWith("/") ? seed : seed + "/") + encodePath(info.mMultiFileBaseFolder + "/" + path));
                    } else {
                        urls[i] = new URL(seed.endsWith("/") ? seed + encodePath(file.mFileName) : seed);
                    }
                }
                task.parts.add(new Part(new File(saveDir, path), file.mFileSize, urls));
                task.total += file.mFileSize;
            }
            if (!seeds.isEmpty()) {
                task.start();
            }
        } catch (Exception e) {
            task.fail(ERROR_IO);
        }
        return task.id;
    }

    /** Never null: an unknown id reports status 0 and nothing done. */
    public synchronized XLTaskInfo getTaskInfo(long taskId) {
        XLTaskInfo info = new XLTaskInfo();
        Task task = tasks.get(taskId);
        if (task != null) {
            long now = System.currentTimeMillis();
            long received = task.received;
            info.mTaskStatus = task.status;
            info.mDownloadSize = task.finished + task.current;
            info.mFileSize = task.total;
            info.mErrorCode = task.errorCode;
            if (task.status == 1 && now > task.polledAt) {
                info.mDownloadSpeed = (received - task.polledReceived) * 1000 / (now - task.polledAt);
            }
            task.polledAt = now;
            task.polledReceived = received;
        }
        return info;
    }

    /** Stops the task and keeps its files; ids it does not know are ignored. */
    public synchronized void stopTask(long taskId) {
        Task task = tasks.get(taskId);
        if (task != null) {
            task.stop();
        }
    }

    /** Stops the task and deletes localPath, a file or a folder. */
    public synchronized void deleteTask(long taskId, String localPath) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.stop();
            task.join();
        }
        if (localPath != null) {
            delete(new File(localPath));
        }
    }

    synchronized void stopAll() {
        for (Task task : tasks.values()) {
            task.stop();
        }
    }

    /**
     * The name a task saves under: the last path segment of an http/ftp link, the name of an
     * ed2k file link, a magnet's dn (else its info-hash); thunder:// links are decoded first.
     * "" when the link cannot be read.
     */
    public synchronized String getFileName(String url) {
        try {
            String link = thunder(url);
            String lower = link.toLowerCase(Locale.ROOT);
            if (lower.startsWith("magnet:?")) {
                Map<String, String> params = magnet(link);
                String name = params.get("dn") != null ? params.get("dn") : params.get("btih");
                return name != null ? name : "";
            }
            if (lower.startsWith("ed2k://|file|")) {
                return decode(link.split("\\|")[2]);
            }
            if (lower.matches("(https?|ftp)://.+")) {
                String path = new URL(link).getPath();
                return decode(path.substring(path.lastIndexOf('/') + 1));
            }
        } catch (Exception e) {
            // unreadable link
        }
        return "";
    }

    public String getName(String url) {
        return getFileName(url);
    }

    /** Null when the file is not a torrent. */
    public synchronized TorrentInfo getTorrentInfo(String torrentPath) {
        try {
            return readTorrent(torrentPath, new ArrayList<String>());
        } catch (Exception e) {
            return null;
        }
    }

    public String getLoclUrl(String localPath) {
        return Uri.fromFile(new File(localPath)).toString();
    }

    public String getBTLocalUrl(String saveDir, TorrentFileInfo file, long taskId) {
        String sub = file.mSubPath == null || file.mSubPath.isEmpty() ? "" : file.mSubPath + "/";
        return getLoclUrl(saveDir + "/" + sub + file.mFileName);
    }

    private Task newTask() {
        Task task = new Task(nextId++);
        tasks.put(task.id, task);
        return task;
    }

    /** A thunder:// link is base64 of "AA" + link + "ZZ"; other links come back as they are. */
    private static String thunder(String url) throws IOException {
        if (!url.regionMatches(true, 0, "thunder://", 0, 10)) {
            return url;
        }
        String link = new String(Base64.decode(url.substring(10).replaceAll("/+$", ""), Base64.DEFAULT), "UTF-8");
        if (!link.startsWith("AA") || !link.endsWith("ZZ")) {
            throw new IOException("not a thunder link: " + url);
        }
        return link.substring(2, link.length() - 2);
    }

    /** A magnet's parameters (the first of each); "btih" holds xt's info-hash as hex, "xs" only an http(s) link. */
    private static Map<String, String> magnet(String link) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : link.substring(link.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("xt") && value.regionMatches(true, 0, "urn:btih:", 0, 9)) {
                key = "btih";
                value = hexHash(value.substring(9));
            } else if (key.equals("xs") && !value.matches("(?i)https?://.+")) {
                continue;
            }
            if (!params.containsKey(key)) {
                params.put(key, value);
            }
        }
        return params;
    }

    /** An info-hash as lower-case hex, from hex (40 characters) or base32 (32 characters). */
    private static String hexHash(String hash) {
        if (hash.length() != 32) {
            return hash.toLowerCase(Locale.ROOT);
        }
        StringBuilder hex = new StringBuilder();
        int bits = 0;
        int count = 0;
        for (char c : hash.toUpperCase(Locale.ROOT).toCharArray()) {
            bits = bits << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            count += 5;
            if (count >= 8) {
                count -= 8;
                hex.append(String.format("%02x", (bits >> count) & 0xff));
            }
        }
        return hex.toString();
    }

    /** Percent-decoding that keeps '+' (it is literal in paths and ed2k names). */
    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    private static String encodePath(String path) throws IOException {
        StringBuilder url = new StringBuilder();
        for (String segment : path.split("/")) {
            url.append(url.length() > 0 ? "/" : "").append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        return url.toString();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Parses a .torrent file (BEP 3) and adds its web seeds (url-list, BEP 19) to seeds. */
    @SuppressWarnings("unchecked")
    private static TorrentInfo readTorrent(String path, List<String> seeds) throws Exception {
        byte[] data;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            data = new byte[(int) file.length()];
            file.readFully(data);
        }
        Bencode bencode = new Bencode(data);
        Map<String, Object> root = (Map<String, Object>) bencode.read();
        Map<String, Object> info = (Map<String, Object>) root.get("info");
        List<Object> files = (List<Object>) info.get("files");
        String name = text(info.get("name"));

        TorrentInfo torrent = new TorrentInfo();
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(data, bencode.infoStart, bencode.infoEnd - bencode.infoStart);
        torrent.mInfoHash = String.format("%040x", new BigInteger(1, sha1.digest()));
        torrent.mIsMultiFiles = files != null;
        torrent.mMultiFileBaseFolder = files != null ? name : "";
        List<TorrentFileInfo> list = new ArrayList<>();
        if (files == null) {
            list.add(fileInfo(0, name, (Long) info.get("length"), ""));
        } else {
            for (Object item : files) {
                Map<String, Object> file = (Map<String, Object>) item;
                List<Object> segments = (List<Object>) file.get("path");
                StringBuilder sub = new StringBuilder();
                for (int i = 0; i < segments.size() - 1; i++) {
                    sub.append(i > 0 ? "/" : "").append(text(segments.get(i)));
                }
                list.add(fileInfo(list.size(), text(segments.get(segments.size() - 1)), (Long) file.get("length"), sub.toString()));
            }
        }
        torrent.mSubFileInfo = list.toArray(new TorrentFileInfo[0]);

        Object urlList = root.get("url-list");
        for (Object url : urlList instanceof List ? (List<Object>) urlList : Arrays.asList(urlList)) {
            if (url instanceof byte[] && text(url).matches("(?i)https?://.+")) {
                seeds.add(text(url));
            }
        }
        return torrent;
    }

    private static TorrentFileInfo fileInfo(int index, String name, long size, String subPath) {
        TorrentFileInfo file = new TorrentFileInfo();
        file.mFileIndex = index;
        file.mRealIndex = index;
        file.mFileName = name;
        file.mFileSize = size;
        file.mSubPath = subPath;
        return file;
    }

    private static String text(Object bytes) throws IOException {
        return new String((byte[]) bytes, "UTF-8");
    }

    /** Bencode reader: Long, byte[], List and Map values; records where the top-level "info" value lies. */
    private static final class Bencode {
        private final byte[] data;
        private int pos;
        private int depth;
        int infoStart = -1;
        int infoEnd = -1;

        Bencode(byte[] data) {
            this.data = data;
        }

        Object read() throws IOException {
            byte type = data[pos];
            if (type == 'i') {
                int end = indexOf('e');
                long value = Long.parseLong(new String(data, pos + 1, end - pos - 1, "US-ASCII"));
                pos = end + 1;
                return value;
            }
            if (type == 'l' || type == 'd') {
                pos++;
                depth++;
                List<Object> list = new ArrayList<>();
                Map<String, Object> map = new HashMap<>();
                while (data[pos] != 'e') {
                    if (type == 'l') {
                        list.add(read());
                        continue;
                    }
                    String key = text(read());
                    int start = pos;
                    map.put(key, read());
                    if (depth == 1 && key.equals("info")) {
                        infoStart = start;
                        infoEnd = pos;
                    }
                }
                pos++;
                depth--;
                return type == 'l' ? list : map;
            }
            int colon = indexOf(':');
            int start = colon + 1;
            pos = start + Integer.parseInt(new String(data, pos, colon - pos, "US-ASCII"));
            if (pos < start || pos > data.length) {
                throw new IOException("bad string length");
            }
            return Arrays.copyOfRange(data, start, pos);
        }

        private int indexOf(char c) throws IOException {
            for (int i = pos; i < data.length; i++) {
                if (data[i] == c) {
                    return i;
                }
            }
            throw new IOException("truncated");
        }
    }

    /** One file of a task and where it can come from. */
    private static final class Part {
        final File file;
        /** Known size, or -1. */
        final long size;
        final URL[] urls;

        Part(File file, long size, URL... urls) {
            this.file = file;
            this.size = size;
            this.urls = urls;
        }
    }

    /** A task: its parts are fetched in turn on its own thread, each from the first source that works. */
    private static final class Task implements Runnable {
        final long id;
        final List<Part> parts = new ArrayList<>();
        /** For a magnet: the info-hash the fetched .torrent must have. */
        String btih;
        Thread thread;
        volatile int status = 1;
        volatile int errorCode;
        volatile long total;
        /** Bytes of the parts already done, and of the part in hand (on disk). */
        volatile long finished;
        volatile long current;
        /** Bytes read from the network, for the speed. */
        volatile long received;
        volatile boolean stopped;
        volatile InputStream in;
        long polledAt = System.currentTimeMillis();
        long polledReceived;

        Task(long id) {
            this.id = id;
        }

        void start() {
            thread = new Thread(this, "XLTask-" + id);
            thread.setDaemon(true);
            thread.start();
        }

        /** Waits a little for the thread to end, so that nothing writes after a delete. */
        void join() {
            try {
                if (thread != null) {
                    thread.join(5000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        void fail(int code) {
            errorCode = code;
            status = 3;
        }

        /** The stream is closed on its own thread: a close waits for a read in progress, which a stalled source holds. */
        void stop() {
            stopped = true;
            if (status == 1) {
                status = 0;
            }
            final InputStream stream = in;
            if (stream != null) {
                Thread closer = new Thread(() -> {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }, "XLTask-stop-" + id);
                closer.setDaemon(true);
                closer.start();
            }
        }

        @Override
        public void run() {
            try {
                for (Part part : parts) {
                    fetch(part);
                    finished += current;
                    current = 0;
                }
            } catch (Exception e) {
                if (!stopped) {
                    fail(errorCode != 0 ? errorCode : ERROR_IO);
                }
                return;
            }
            if (btih != null && !btih.equals(infoHash(parts.get(0).file))) {
                parts.get(0).file.delete();
                fail(ERROR_HASH);
            } else if (!stopped) {
                errorCode = 0;
                total = total > 0 ? total : finished;
                status = 2;
            }
        }

        private static String infoHash(File torrent) {
            try {
                return readTorrent(torrent.getPath(), new ArrayList<String>()).mInfoHash;
            } catch (Exception e) {
                return null;
            }
        }

        private void fetch(Part part) throws IOException {
            IOException last = new IOException("no source");
            for (URL url : part.urls) {
                try {
                    download(url, part);
                    return;
                } catch (IOException e) {
                    if (stopped) {
                        throw e;
                    }
                    last = e;
                }
            }
            throw last;
        }

        /** Downloads url to the part's file, resuming a partial file over http. */
        private void download(URL url, Part part) throws IOException {
            long have = part.file.length();
            if (part.file.exists() && have == part.size) {
                current = have;
                return;
            }
            part.file.getParentFile().mkdirs();
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (have > 0 && connection instanceof HttpURLConnection) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : HttpURLConnection.HTTP_OK;
            if (code == 416 && ("bytes */" + have).equals(connection.getHeaderField("Content-Range"))) {
                current = have;
                return;
            }
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                errorCode = code;
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            current = append ? have : 0;
            String length = connection.getHeaderField("Content-Length");
            if (part.size < 0) {
                long remaining = length != null ? Long.parseLong(length.trim()) : connection.getContentLength();
                total = remaining >= 0 ? current + remaining : 0;
            }
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(part.file, append)) {
                in = input;
                byte[] buffer = new byte[64 * 1024];
                int n;
                while (!stopped && (n = input.read(buffer)) > 0) {
                    output.write(buffer, 0, n);
                    current += n;
                    received += n;
                }
            }
            if (stopped) {
                throw new IOException("stopped");
            }
        }
    }
}
