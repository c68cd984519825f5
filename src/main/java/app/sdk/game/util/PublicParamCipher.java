/*
 * Builds the cipher and reads the session key once, in the constructor. A session set or changed
 * later does not reach an instance that already exists.
 */
package app.sdk.game.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.common.state.AccountManager;
import app.common.state.SessionInfo;

/**
 * Cipher for the parameters handed to the SDK's H5 pages: AES/ECB/PKCS5Padding with the current
 * session's AES key (the server knows it from the handshake). key is null without a session, and
 * init then fails.
 */
public class PublicParamCipher {
    public final Cipher cipher;
    public final Key key;

    public PublicParamCipher() {
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (Exception e) {
            // A missing AES transformation becomes an unchecked exception, so construction either
            // yields a cipher or throws.
            throw new IllegalStateException(e);
        }
        AccountManager accounts = AccountManager.ApiEndpoints.instance;
        SessionInfo session;
        // sessionInfo is read under the account object's lock, which orders this read with writers
        // that hold the same lock.
        synchronized (accounts) {
            session = accounts.sessionInfo;
        }
        key = session == null || session.aesKey == null ? null : new SecretKeySpec(session.aesKey, "AES");
    }
}
