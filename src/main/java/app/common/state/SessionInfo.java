/*
 * A plain holder of two byte arrays; it checks neither length.
 */
package app.common.state;

/**
 * The session set up by the handshake (act 1): the 32-byte session id the server gave and the
 * AES key the client made for it.
 */
public class SessionInfo {
    public byte[] sessionId;
    public byte[] aesKey;
}
