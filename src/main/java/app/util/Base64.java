/*
 * Converts bytes to standard Base64 text with '=' padding and back, using one shared ALPHABET in
 * both directions. encode walks the input in 3-byte groups, turning each into four 6-bit indexes
 * into ALPHABET, then pads a 1- or 2-byte tail. decode builds a reverse lookup from the same table
 * and streams 6-bit values into a bit buffer, emitting a byte each time 8 bits are ready.
 */
package app.util;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * Encodes to Base64 notation.
 * </p>
 */
public final class Base64 {

    /**
     * Index i holds the character for 6-bit value i: 0..25 'A'..'Z', 26..51 'a'..'z', 52..61
     * digits, 62 '+', 63 '/'.
     */
    public static final byte[] ALPHABET;

    static {
        ALPHABET = new byte[]{(byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D',
                (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I',
                (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N',
                (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S',
                (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
                (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c',
                (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h',
                (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm',
                (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r',
                (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w',
                (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1',
                (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6',
                (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'};
    }

    public static String encode(byte[] source, String charset)
            throws UnsupportedEncodingException {
        // Upper bound of four chars per three bytes plus slack for padding; e.g. 10 bytes gives
        // len43 13 and a 16-byte buffer, and the real output is exactly 16 chars (three full
        // groups plus one padded group).
        int len43 = source.length * 4 / 3;
        byte[] outBuff = new byte[len43
                + (len43 / 76 + 3)];
        // tripleEnd is where whole 3-byte groups stop; for 10 bytes it is 9, leaving rest 1.
        int tripleEnd = source.length - source.length % 3;
        int e = 0;
        // Counted per 76 output chars only; no line breaks are written
        int lineCount = 0;
        for (int d = 0; d < tripleEnd; d += 3) {
            // Example group 'M','a','n' (0x4D,0x61,0x6E): 0x4D>>2 = 19 'T'; (0x4D&3)<<4 | 0x61>>4
            // = 16|6 = 22 'W'; (0x61&0xf)<<2 | 0x6E>>6 = 4|1 = 5 'F'; 0x6E&0x3f = 46 'u', giving
            // TWFu.
            outBuff[e++] = ALPHABET[(source[d] & 0xff) >> 2];
            // Masking with 0xff before right shifts matters because Java bytes are signed; a byte
            // such as 0xF0 would otherwise shift to a negative index. The low-bit masks keep each
            // left-shifted part within 0..63.
            outBuff[e++] = ALPHABET[((source[d] & 3) << 4)
                    | ((source[d + 1] & 0xff) >> 4)];
            outBuff[e++] = ALPHABET[((source[d + 1] & 0xf) << 2)
                    | ((source[d + 2] & 0xff) >> 6)];
            outBuff[e++] = ALPHABET[(source[d + 2] & 0x3f)];
            if ((e - lineCount) % 76 == 0 && e != 0) {
                lineCount++;
            }
        }
        int rest = source.length % 3;
        // One leftover byte gives two characters, the second filled out with four zero bits, plus
        // '=='; e.g. 'M' alone encodes to TQ==.
        if (rest == 1) {
            // There was 1 just byte left
            outBuff[e++] = ALPHABET[(source[tripleEnd] & 0xff) >> 2];
            outBuff[e++] = ALPHABET[((source[tripleEnd] & 3) << 4)];
            outBuff[e++] = (byte) '=';
            outBuff[e++] = (byte) '=';
        } else if (rest == 2) {
            // There were two bytes left
            outBuff[e++] = ALPHABET[(source[tripleEnd] & 0xff) >> 2];
            // Two leftover bytes give three characters, the last filled out with two zero bits,
            // plus one '='; e.g. 'M','a' encodes to TWE=.
            outBuff[e++] = ALPHABET[((source[tripleEnd] & 3) << 4)
                    | ((source[tripleEnd + 1] & 0xff) >> 4)];
            outBuff[e++] = ALPHABET[((source[tripleEnd + 1] & 0xf) << 2)];
            outBuff[e++] = (byte) '=';
        }
        // Only the first e bytes are used, so the slack allocated above never reaches the string;
        // an empty source yields an empty string.
        return new String(outBuff, 0, e, charset);
    }

    public static String encode(byte[] source) {
        try {
            // US-ASCII is a charset every JVM must support, so the checked exception cannot occur
            // and is rethrown as an AssertionError.
            return encode(source, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Decodes Base64 text; characters outside the alphabet (line breaks, padding) are skipped.
     */
    public static byte[] decode(String text) {
        // null in gives null out; an empty string gives an empty array.
        if (text == null) {
            return null;
        }
        // Reverse table over ASCII codes; -1 marks characters outside ALPHABET, such as '=' and
        // whitespace, so the loop skips them.
        int[] values = new int[128];
        java.util.Arrays.fill(values, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            values[ALPHABET[i]] = i;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(text.length() * 3 / 4);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The c >= 128 check keeps non-ASCII characters from indexing past the 128-entry
            // table.
            if (c >= 128 || values[c] < 0) {
                continue;
            }
            // Each character adds 6 bits, and once 8 are pending the top 8 form the next byte.
            // Example TWE=: T,W give 12 bits, emit 0x4D 'M' leaving 4; E brings 10, emit 0x61 'a'
            // leaving 2; '=' is skipped and the 2 zero bits are dropped. Older bits overflowing
            // off the int's top are harmless, since at most 13 pending bits are ever read.
            buffer = (buffer << 6) | values[c];
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }

}
