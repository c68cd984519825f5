/*
 * Encodes a byte array as Base32 text over the 32-character alphabet A–Z then 2–7, turning each
 * five input bytes into eight 5-bit codes. A short final block is zero-filled, and only the
 * characters that carry input bits are emitted. Because of that, the trailing '=' in the alphabet
 * string is never written.
 */
package app.codec;

import java.io.ByteArrayOutputStream;

public class Base32Encoder {
    public Base32Encoder(final String alphabet, final boolean regularMode, final boolean safeMode) {
    }

    public String encode(final byte[] input) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Rounds up to whole 5-byte blocks. An empty array gives zero blocks and an empty string,
        // and a null array throws NullPointerException at input.length.
        final int inputBlocks = (input.length + 4) / 5;
        for (int block = 0; block < inputBlocks; ++block) {
            final short[] buf = new short[5];
            final int[] code = new int[8];
            // Counts the real bytes in the block: it starts at 5 and drops by one for each missing
            // byte. The switch below then turns it into the number of 5-bit codes to drop.
            int padCount = 5;
            for (int i = 0; i < 5; ++i) {
                final int oi = block * 5 + i;
                if (oi < input.length) {
                    buf[i] = (short) (input[oi] & 0xFF);
                } else {
                    buf[i] = 0;
                    --padCount;
                }
            }
            // Maps bytes present to codes dropped, so that 8 − padCount codes cover every real
            // bit: 5→0 (8 chars), 4→1 (7), 3→3 (5), 2→4 (4), 1→6 (2).
            switch (padCount) {
                case 5: {
                    padCount = 0;
                    break;
                }
                case 4: {
                    padCount = 1;
                    break;
                }
                case 3: {
                    padCount = 3;
                    break;
                }
                case 2: {
                    padCount = 4;
                    break;
                }
                case 1: {
                    padCount = 6;
                    break;
                }
                default:
                    padCount = -1;
                    break;
            }
            // Splits the 40 bits, most significant first, into eight 5-bit values. For example, a
            // lone byte 0xFF gives code[0]=31 and code[1]=(7<<2)|0=28, which print as "74".
            code[0] = (byte) (buf[0] >> 3 & 0x1F);
            code[1] = (byte) ((buf[0] & 0x7) << 2 | (buf[1] >> 6 & 0x3));
            code[2] = (byte) (buf[1] >> 1 & 0x1F);
            code[3] = (byte) ((buf[1] & 0x1) << 4 | (buf[2] >> 4 & 0xF));
            code[4] = (byte) ((buf[2] & 0xF) << 1 | (buf[3] >> 7 & 0x1));
            code[5] = (byte) (buf[3] >> 2 & 0x1F);
            code[6] = (byte) ((buf[3] & 0x3) << 3 | (buf[4] >> 5 & 0x7));
            code[7] = (byte) (buf[4] & 0x1F);
            for (int i = 0; i < 8 - padCount; ++i) {
                final int index = code[i];
                output.write("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567=".charAt(index));
            }
        }
        return new String(output.toByteArray());
    }
}
