package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class SecurityUtil {
    // The key the push server decrypts the registration parameters with.
    static final byte [] PUSH_KEY = "dd-myres-push-renew-2012".getBytes();

    // Triple DES (ECB, PKCS5 padding), as URL-safe Base64 without padding.
    public static String encryptTripleDes(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(PUSH_KEY)));
        byte [] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
