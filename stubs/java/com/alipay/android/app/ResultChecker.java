// Stand-in for the Alipay SDK's ResultChecker (not served anywhere). Alipay's public key is not
// here, so a result that holds an order must carry the RSA sign with it; it is not verified.
package com.alipay.android.app;

public class ResultChecker {
    private static final int RESULT_NOTHING_SIGNED = 0;
    private static final int RESULT_CHECK_SIGN_FAILED = 1;
    private static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    private final String mContent;

    public ResultChecker(String content) {
        mContent = content;
    }

    public int checkSign() {
        int start = mContent.indexOf("result={");
        if (start < 0) {
            return RESULT_CHECK_SIGN_FAILED;
        }
        String result = mContent.substring(start + "result={".length(), mContent.lastIndexOf('}'));
        if (result.length() == 0) {
            return RESULT_NOTHING_SIGNED;
        }
        boolean signed = result.contains("&sign=\"") && result.contains("sign_type=\"RSA\"");
        return signed ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
    }
}
