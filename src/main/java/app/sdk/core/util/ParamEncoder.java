/*
 * Makes a new PublicParamCipher on every call, so the key comes from the session as it is at that
 * moment.
 */
package app.sdk.core.util;

import android.util.Base64;

import javax.crypto.Cipher;

import app.sdk.game.util.PublicParamCipher;

/**
 * Encodes the parameter text of an H5 page: encrypted with PublicParamCipher, then Base64 on one
 * line. Null when there is no session to encrypt with.
 */
public class ParamEncoder {

    public String encode(String text) {
        PublicParamCipher cipher = new PublicParamCipher();
        // A null key would make init throw, so the no-session case returns null before that.
        if (cipher.key == null) {
            return null;
        }
        try {
            cipher.cipher.init(Cipher.ENCRYPT_MODE, cipher.key);
            // The text's UTF-8 bytes are encrypted. Any cipher or encoding error is printed and
            // becomes null, the same as having no session.
            byte[] encrypted = cipher.cipher.doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
