/*
 * Update-check result: version text, download url, upgrade type and release notes. When the server
 * omits upgradeType it stays 0, which its own comment defines as an optional update, not as no
 * update. Callers that rely on -1 to mean "no update" must receive -1 explicitly.
 */
package com.ralmeren.entity;

/**
 * 版本更新信息
 */
public class AppVersion {
    private String version;
    private String url;
    /**
     * -1 无更新，0 可选更新，1 强制更新
     */
    private int upgradeType;
    private String upgradeContent;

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

    public int getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    public String getUpgradeContent() {
        return upgradeContent;
    }

    public void setUpgradeContent(String upgradeContent) {
        this.upgradeContent = upgradeContent;
    }
}
