/* Stand-in for the QQ share SDK (not served by any registry): called members only. Behaves as if QQ were installed; each share is written to the log and completes. */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
}
