/*
 * Shows a short toast on the owner's context; FloatWebClient posts it when no activity can open a
 * non-http link.
 */
package app.floatwindow;

import android.widget.Toast;

public class AppNotInstalledToast implements Runnable {

    private final FloatWebClient client;

    public void run() {
        Toast.makeText(this.client.owner.context, "应用未安装", Toast.LENGTH_SHORT).show();
    }

    public AppNotInstalledToast(FloatWebClient client) {
        this.client = client;
    }
}
