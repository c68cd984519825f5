/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package app.res;

/**
 * The APK is not laid out as expected (no or a broken APK Signing Block).
 */
public class ApkFormatException extends Exception {
    public ApkFormatException(String message) {
        super(message);
    }
}
