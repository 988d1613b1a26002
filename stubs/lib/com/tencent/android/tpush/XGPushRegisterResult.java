// Stand-in for Tencent XG push (not served by any registry): a registration result.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
