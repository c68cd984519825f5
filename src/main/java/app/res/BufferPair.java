/*
 * Immutable holder of two values of any types. The field names fit its one use, but nothing in the
 * class enforces them.
 */
package app.res;

/**
 * A buffer and a value that goes with it (the APK signing block and its offset in the file).
 */
public class BufferPair<A, B> {
    public final A buffer;
    public final B offset;

    public BufferPair(A buffer, B offset) {
        this.buffer = buffer;
        this.offset = offset;
    }
}
