/*
 * Batches performance tags and uploads them in the background with up to four attempts. enqueue
 * adds tags to a pending list guarded by lock and posts a RetryTask on the main looper. That task
 * hands the work to the executor, which swaps out the whole list and uploads it when a session
 * exists. A failed batch goes back into pending and is retried after the next delay in
 * retryDelays. reset empties pending and shuts the executor down, and restart replaces it.
 */
package app.report.tags;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.common.state.AccountManager;
import app.common.state.RequestClient;
import app.common.state.SessionInfo;
import platform.util.MessageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TagManager {

    public static class InstanceHolder {
        public static final TagManager instance = new TagManager();
    }

    public ExecutorService executor = MessageUtil.createExecutor();
    public Object lock = new Object();
    public List<PerfTag> pending = new ArrayList<PerfTag>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set each time an upload starts; scheduleRetry reads it to decide whether a first attempt
     * onto a non-empty list still posts a flush.
     */
    public volatile long lastFlushMillis = SystemClock.elapsedRealtime();

    /**
     * Indexed by attempt: attempt 0 runs at once, and attempts 1 to 3 wait 1, 3 and 9 seconds.
     * scheduleRetry drops any attempt of 4 or more.
     */
    public static List<Long> retryDelays = new ArrayList<Long>(4);

    static {
        Collections.addAll(retryDelays, 0L, 1000L, 3000L, 9000L);
    }

    public static boolean upload(Context appContext, int attempt, List tags) {
        final RequestClient client = new RequestClient();
        final TagUploadRequest request = new TagUploadRequest(appContext);
        request.act = 40;
        request.setMode(0);
        request.tags = tags;
        client.execute(request, null);
        return request.resultCode == 0;
    }

    public static void enqueue(Context context, final PerfTag tag) {
        // A null tag still schedules attempt 0 with no tags, which posts a RetryTask that flushes
        // whatever is already pending.
        InstanceHolder.instance.scheduleRetry(context.getApplicationContext(), 0, tag != null ? new ArrayList<PerfTag>(1) {{
            add(tag);
        }} : null);
    }

    public class RetryTask implements Runnable {
        public Context context;
        public int attempt;

        public RetryTask(Context context, int attempt) {
            this.context = context;
            this.attempt = attempt;
        }

        @Override
        public void run() {
            if (executor.isShutdown())
                return;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (Thread.currentThread().isInterrupted())
                        return;
                    final List<PerfTag> batch;
                    // Swapping the list under lock hands the whole batch to this thread, and tags
                    // added afterwards go into the new list.
                    synchronized (lock) {
                        batch = pending;
                        pending = new ArrayList<PerfTag>();
                    }
                    if (batch.size() > 0) {
                        final AccountManager accountManager = AccountManager.ApiEndpoints.instance;
                        final SessionInfo session;
                        synchronized (accountManager) {
                            session = accountManager.sessionInfo;
                        }
                        // Without a session the batch goes back into pending but no task is
                        // posted, so it waits for a later scheduleRetry.
                        if (session == null) {
                            addAllPending(batch);
                        } else {
                            lastFlushMillis = SystemClock.elapsedRealtime();
                            boolean success = upload(context, attempt, batch);
                            // An interrupt from reset's shutdownNow suppresses the retry. Example:
                            // a failure at attempt 0 reschedules attempt 1 after 1000 ms. A
                            // failure at attempt 3 calls scheduleRetry with 4, which returns
                            // before re-adding, so the batch is dropped.
                            if (!success && !Thread.currentThread().isInterrupted()) {
                                ++attempt;
                                scheduleRetry(context, attempt, batch);
                            }
                        }
                    }
                }
            });
        }
    }

    public final boolean addPending(PerfTag tag) {
        synchronized (lock) {
            final boolean isFirst = pending.size() == 0;
            pending.add(tag);
            return isFirst;
        }
    }

    public final boolean addAllPending(List<PerfTag> tags) {
        synchronized (lock) {
            final boolean isFirst = pending.size() == 0;
            pending.addAll(tags);
            return isFirst;
        }
    }

    public final void scheduleRetry(Context context, int attempt, List<PerfTag> tags) {
        if (attempt >= retryDelays.size())
            return;
        boolean doPost = true;
        if (tags != null && tags.size() > 0) {
            // A first attempt posts only if pending was empty before the add, or if at least 25
            // seconds have passed since the last upload started. Example: with tags already
            // pending and the last upload 10 s ago, the tags are only queued.
            if (attempt == 0) {
                doPost = addAllPending(tags);
                if (!doPost) {
                    final long sinceLastFlush = SystemClock.elapsedRealtime() - lastFlushMillis;
                    final long threshold = 25 * 1000;
                    doPost = sinceLastFlush >= threshold;
                }
            } else {
                // A retry always re-adds its tags and always posts, with the delay for its
                // attempt.
                addAllPending(tags);
            }
        }
        if (doPost) {
            handler.postDelayed(new RetryTask(context, attempt), retryDelays.get(attempt));
        }
    }

    public final void reset() {
        synchronized (lock) {
            pending = new ArrayList<PerfTag>();
        }
        // shutdownNow interrupts a running upload and makes later RetryTasks return early until
        // restart replaces the executor.
        executor.shutdownNow();
    }

    public final void restart() {
        // A shut-down executor is replaced at once, even while an upload interrupted by reset is
        // still ending.
        if (executor.isShutdown()) {
            executor = MessageUtil.createExecutor();
        }
        // Queues a tag with id 1 without posting a task, so it goes out with the next flush.
        InstanceHolder.instance.addPending(new PerfTag(1));
    }
}
