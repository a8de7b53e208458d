/*
 * Holds one patch entry read from JSON. parsePatch needs the string keys "base_version", "url" and
 * "sha1", and returns null if any is missing. The getters expose the parsed values.
 */
package com.yy.small.pluginmanager;

import org.json.JSONObject;

public class PatchInfo {
    private String baseVersion;
    private String sha1;
    private String url;

    /**
     * Fields are set only here, so an instance made with new PatchInfo() has all three getters
     * returning null.
     */
    public static PatchInfo parsePatch(JSONObject json) {
        try {
            String baseVersion = json.getString("base_version");
            String url = json.getString("url");
            String sha1 = json.getString("sha1");
            PatchInfo patchInfo = new PatchInfo();
            patchInfo.baseVersion = baseVersion;
            patchInfo.url = url;
            patchInfo.sha1 = sha1;
            return patchInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getBaseVersion() {
        return this.baseVersion;
    }

    public String getUrl() {
        return this.url;
    }

    public String getSha1() {
        return this.sha1;
    }
}
