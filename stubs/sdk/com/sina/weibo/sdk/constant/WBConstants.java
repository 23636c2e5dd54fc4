/* Stand-in for the Weibo share SDK (not served by any registry): called members only. Behaves as if Weibo were installed; authorizing hands back a token and each share is written to the log. */
package com.sina.weibo.sdk.constant;

public class WBConstants {
    public static class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
