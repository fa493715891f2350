// Stand-in for the WeChat SDK's SendMessageToWX (not served anywhere): a request to send a message
// to a chat (session) or to the friend circle (timeline).
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
