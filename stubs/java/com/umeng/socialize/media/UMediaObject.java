// Stand-in for the Umeng social SDK's UMediaObject (not served anywhere): media attached to a share.
package com.umeng.socialize.media;

public interface UMediaObject {
}
