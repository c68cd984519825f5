/*
 * Runnable wrapper that calls reset on the given TagManager.
 */
package app.report.tags;

public class ResetTask implements Runnable {
    public final TagManager manager;

    public ResetTask(TagManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.reset();
    }
}
