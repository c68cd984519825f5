/*
 * Builds the 16-word ChaCha state from constants, key, counter and nonce. It then XORs the input
 * with one 64-byte key-stream block per counter value, so applying it twice with the same key and
 * nonce gives back the input. block derives each key-stream block from the state through
 * quarterRound. crypt holds no state between calls, so every call starts again at counter 0.
 */
package app.crypto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;

import app.res.SdkHelper;

/**
 * ChaCha20 stream cipher (RFC 8439: 32-byte key, 12-byte nonce, block counter from 0). The same
 * call encrypts and decrypts.
 */
public class StreamCipher {
    public final int keySize;

    public StreamCipher(int keySize) {
        this.keySize = keySize;
    }

    /**
     * XORs in with the key stream of key (its last keySize bytes) and nonce, into out.
     */
    public void crypt(byte[] nonce, byte[] key, ByteBuffer out, ByteBuffer in) throws InvalidKeyException {
        if (nonce.length != 12) {
            throw new IllegalArgumentException("nonce must be 12 bytes");
        }
        // Any keySize other than 32 is rejected here, so only an instance built with 32 can
        // encrypt. A longer key passes, and only its trailing 32 bytes are used.
        if (key == null || key.length < keySize || keySize != 32) {
            throw new InvalidKeyException("key must have " + keySize + " bytes");
        }
        int[] state = new int[16];
        state[0] = 0x61707865;
        state[1] = 0x3320646e;
        state[2] = 0x79622d32;
        state[3] = 0x6b206574;
        // Key and nonce are read as little-endian 32-bit words into state words 4–11 and 13–15;
        // word 12 holds the block counter.
        ByteBuffer k = ByteBuffer.wrap(key, key.length - keySize, keySize).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 8; i++) {
            state[4 + i] = k.getInt();
        }
        ByteBuffer n = ByteBuffer.wrap(nonce).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 3; i++) {
            state[13 + i] = n.getInt();
        }
        int counter = 0;
        // The loop ends only when in has nothing left, so each xorBuffers call must consume len
        // bytes. Example: 150 input bytes use counters 0, 1 and 2 with lengths 64, 64 and 22.
        while (in.hasRemaining()) {
            state[12] = counter++;
            ByteBuffer keyStream = block(state);
            int len = Math.min(64, in.remaining());
            SdkHelper.xorBuffers(out, in, keyStream, len);
        }
    }

    /**
     * Ten passes of four column and four diagonal quarter rounds make 20 rounds. Each output word
     * adds the original input word, and the buffer is flipped so it can be read from position 0.
     */
    private static ByteBuffer block(int[] input) {
        int[] x = input.clone();
        for (int i = 0; i < 10; i++) {
            quarterRound(x, 0, 4, 8, 12);
            quarterRound(x, 1, 5, 9, 13);
            quarterRound(x, 2, 6, 10, 14);
            quarterRound(x, 3, 7, 11, 15);
            quarterRound(x, 0, 5, 10, 15);
            quarterRound(x, 1, 6, 11, 12);
            quarterRound(x, 2, 7, 8, 13);
            quarterRound(x, 3, 4, 9, 14);
        }
        ByteBuffer out = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16; i++) {
            out.putInt(x[i] + input[i]);
        }
        out.flip();
        return out;
    }

    /**
     * Add, XOR and rotate steps with rotations of 16, 12, 8 and 7 bits; int overflow wraps, which
     * is the modular addition the round needs.
     */
    private static void quarterRound(int[] x, int a, int b, int c, int d) {
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
    }
}
