// Stand-in for CheckVersionLib v2's UIData: carries the download URL of the new version.
package com.allenliu.versionchecklib.v2.builder;

public class UIData {
    private String downloadUrl;

    public static UIData create() {
        return new UIData();
    }

    public UIData setDownloadUrl(String url) {
        this.downloadUrl = url;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
