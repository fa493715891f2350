// Stand-in for the Alipay SDK's AlipayHelper (not served anywhere): checks the seller settings and
// signs an order with the app's RSA private key (PKCS#8, Base64).
package com.alipay.android.app;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class AlipayHelper {

    public static boolean checkInfo(String partner, String seller) {
        return !TextUtils.isEmpty(partner) && !TextUtils.isEmpty(seller);
    }

    /** Throws when the key is no PKCS#8 RSA key. */
    public static String signByRSA(String privateKey, String content) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    public static String getSignTypeRSA() {
        return "sign_type=\"RSA\"";
    }
}
