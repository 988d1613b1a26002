// Stand-in for Tencent XG push (not served by any registry): a pass-through text message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
