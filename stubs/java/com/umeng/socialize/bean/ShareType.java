// Stand-in for the Umeng social SDK's ShareType (not served anywhere): how a share was started.
package com.umeng.socialize.bean;

public enum ShareType {
    NORMAL, SHAKE
}
