/*
 * Runs eight seconds after a page start. If the client's pageLoaded is still false, it routes
 * through onReceivedError with code 540 and the page URL, then enqueues a perf tag.
 */
package app.floatwindow;

import app.report.tags.PerfTag;
import app.report.tags.TagManager;

import android.webkit.WebView;

public class LoadTimeoutTask implements Runnable {
    private final WebView view;
    private final String url;
    private final FloatWebClient client;

    public void run() {
        if(!this.client.pageLoaded) {
            this.client.onReceivedError(this.view, 540, "请求超时", this.url);
            TagManager.enqueue(this.client.owner.context, new PerfTag(53));
        }

    }

    public LoadTimeoutTask(FloatWebClient client, WebView view, String url) {
        this.client = client;
        this.view = view;
        this.url = url;
    }
}
