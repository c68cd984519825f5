/*
 * Callback that receives an integer result code and a message string.
 */
package app.callback;

public interface ResultCallback {
    public void onResult(int resultCode, String message);
}
