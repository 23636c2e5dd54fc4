/* Stand-in for the QQ share SDK (not served by any registry): called members only. Behaves as if QQ were installed; each share is written to the log and completes. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
