/* Stand-in for the WeChat share SDK (not served by any registry): called members only. Behaves as if WeChat were installed; each request is written to the log. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
