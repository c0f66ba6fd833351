/*
 * Stand-in for com.vector.update_app.HttpManager (the update-app library is not served by any
 * registry): the HTTP access the update check hands to the app (UpdateAppHttpUtil). Callbacks may
 * come on any thread.
 */
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {

    /** GETs url with params as its query and hands on the body, or an error message. */
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    /** Downloads url into the file fileName in the folder path, telling the progress. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        /** Before the first byte. */
        void onBefore();

        /** progress: the fraction done, 0 to 1; total: the file's length in bytes (-1 if unknown). */
        void onProgress(float progress, long total);

        void onError(String error);

        /** The whole file is there. */
        void onResponse(File file);
    }
}
