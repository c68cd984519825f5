/*
 * Runnable wrapper that calls restart on the given TagManager.
 */
package app.report.tags;

public class RestartTask implements Runnable {

    public final TagManager manager;

    public RestartTask(TagManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.restart();
    }
}
