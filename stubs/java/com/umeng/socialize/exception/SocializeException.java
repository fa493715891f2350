// Stand-in for the Umeng social SDK's SocializeException (not served anywhere): why a sign-in failed.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
