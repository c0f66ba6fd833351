/*
 * Holds a request URL and a sub bundle as mutable strings with plain getters and setters, plus a
 * shared static counter set when the class loads.
 */
package com.tencent.sdk.model;

public class LocalInfo {
    private String request_url;
    private String sub_bundle;
    public static int sessionCount;

    static {
        // Runs once at class load, before any code reads the field.
        LocalInfo.sessionCount = 74;
    }

    public LocalInfo() {
    }

    /**
     * Returns true without checking any state.
     */
    public static boolean isActive() {
        return true;
    }

    public String getRequest_url() {
        return this.request_url;
    }

    public String getSub_bundle() {
        return this.sub_bundle;
    }

    public void setRequest_url(String value) {
        this.request_url = value;
    }

    public void setSub_bundle(String value) {
        this.sub_bundle = value;
    }
}
