/*
 * A mutable holder of a single RSAPublicKey field, with no logic of its own.
 */
package app.common.state;

import java.security.interfaces.RSAPublicKey;

/**
 * The server's RSA public key in use for the handshake; null until it is read (pref "pkm" or the
 * built-in one).
 */
public class RsaKeyHolder {
    public RSAPublicKey publicKey;
}
