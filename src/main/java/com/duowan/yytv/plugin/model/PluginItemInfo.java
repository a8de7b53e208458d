/*
 * Plain data holder for one plugin entry in the list that PluginConfig carries. Every attribute is
 * kept as a String with no parsing, checking or default, including enable, loadPriority and force,
 * whose names suggest numbers or flags. Callers must interpret and null-check each value
 * themselves. The public fields and the matching getters and setters are two equal ways to read
 * and write the same state.
 */
package com.duowan.yytv.plugin.model;

/**
 * 对应单个插件信息
 */

public class PluginItemInfo {

    public String id;
    public String name;
    public String version;
    public String url;
    /**
     * Kept as given; nothing in this class compares it with any downloaded content.
     */
    public String md5;
    public String ruleId;
    public String packageName;
    /**
     * loadMode and launchMode are free text here; this class makes no link between them and
     * PluginConstants.
     */
    public String loadMode;
    public String launchMode;
    public String extend;
    public String comType;
    /**
     * enable, loadPriority, force and downloadMode are raw strings: a value of "1" stays the text
     * "1", and whoever reads it must parse it.
     */
    public String enable;
    public String loadPriority;
    public String force;
    public String downloadMode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(String loadMode) {
        this.loadMode = loadMode;
    }

    public String getLaunchMode() {
        return launchMode;
    }

    public void setLaunchMode(String launchMode) {
        this.launchMode = launchMode;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getComType() {
        return comType;
    }

    public void setComType(String comType) {
        this.comType = comType;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getLoadPriority() {
        return loadPriority;
    }

    public void setLoadPriority(String loadPriority) {
        this.loadPriority = loadPriority;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public String getDownloadMode() {
        return downloadMode;
    }

    public void setDownloadMode(String downloadMode) {
        this.downloadMode = downloadMode;
    }

    /**
     * Lists all fifteen fields in declaration order. A null field prints as the word null instead
     * of throwing, so this works for logging entries that are only partly filled.
     */
    @Override
    public String toString() {
        return "PluginItemInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", ruleId='" + ruleId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", loadMode='" + loadMode + '\'' +
                ", launchMode='" + launchMode + '\'' +
                ", extend='" + extend + '\'' +
                ", comType='" + comType + '\'' +
                ", enable='" + enable + '\'' +
                ", loadPriority='" + loadPriority + '\'' +
                ", force='" + force + '\'' +
                ", downloadMode='" + downloadMode + '\'' +
                '}';
    }
}
