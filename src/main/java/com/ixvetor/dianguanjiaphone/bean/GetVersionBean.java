package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of ixvetor.service.app.version.get: the newest app version (e.g. "1.2.0"), its release
 * notes and the APK address.
 */
public class GetVersionBean extends JsonBean {

    private String version;
    private String explain;
    private String download_url;

    public String getVersion() {
        return version;
    }

    public String getExplain() {
        return explain;
    }

    public String getDownload_url() {
        return download_url;
    }
}
