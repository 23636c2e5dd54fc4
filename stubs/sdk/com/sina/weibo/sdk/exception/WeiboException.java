/* Stand-in for the Weibo share SDK (not served by any registry): called members only. Behaves as if Weibo were installed; authorizing hands back a token and each share is written to the log. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
