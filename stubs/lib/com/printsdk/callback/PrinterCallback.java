// Stand-in for the built-in printer SDK (com.printsdk, not served by any registry): the driver's result callback.
package com.printsdk.callback;

public interface PrinterCallback {

    void onReturnString(String result);

    void onRunResult(boolean isSuccess);

    void onRaiseException(int code, String msg);
}
