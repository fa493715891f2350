// Stand-in for the WeChat SDK's WXWebpageObject (not served anywhere): a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
