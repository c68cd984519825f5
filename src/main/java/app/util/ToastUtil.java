/*
 * Reuses a single Toast for every message and suppresses repeats of the same text within the
 * toast's display time.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static Toast toast;
    public static long currentTime, lastShowTime;
    public static String lastMessage;

    public static void showToast(Context context, String message, int duration) {

        if (toast == null) {
            toast = Toast.makeText(context, message, duration);
            toast.show();
            lastMessage = message;
            currentTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // The same text is shown again only if more than 3500 ms (LENGTH_LONG) or 2000 ms
            // (otherwise) passed since the last call; e.g. a repeat 1500 ms later with
            // LENGTH_SHORT is dropped. Different text replaces the old one at once.
            if (message.equals(lastMessage)) {
                if (currentTime - lastShowTime > (duration == Toast.LENGTH_LONG ? 3500 : 2000)) {
                    toast.show();
                }
            } else {
                lastMessage = message;
                toast.setText(message);
                toast.show();
            }
        }
        // Updated even when the toast was suppressed, so rapid repeats keep pushing the window
        // further back.
        lastShowTime = currentTime;
    }
}
