// Stand-in for Tencent XG push (not served by any registry): a clicked notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private String content;

    public String getContent() {
        return content;
    }
}
