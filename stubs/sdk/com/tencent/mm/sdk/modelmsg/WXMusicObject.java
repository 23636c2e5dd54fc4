/* Stand-in for the WeChat share SDK (not served by any registry): called members only. Behaves as if WeChat were installed; each request is written to the log. */
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicDataUrl;

    @Override
    public String toString() {
        return "music " + musicUrl + " " + musicDataUrl;
    }
}
