// Stand-in for Tencent XG push (not served by any registry): a shown notification.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
