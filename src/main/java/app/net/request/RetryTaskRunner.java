/*
 * Runs the gating steps before a listener's own work: on a pool thread it performs a handshake
 * request, retrying it up to three more times, then a single login-config request, and only if
 * both return result code 0 posts FinishRunnable and SuccessRunnable to the listener's main-thread
 * Handler. Failures post FailRunnable through notifyError. cancel() may be called from another
 * thread, so executor and cancelled are read and written under the runner's monitor, and cancelled
 * is rechecked after each execute call so a cancelled run posts nothing.
 */
package app.net.request;

import app.account.login.LoginConfigRequest;
import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppConfig;
import app.common.state.RequestClient;
import app.common.state.HandshakeRequest;

import android.content.Context;

public class RetryTaskRunner implements Cancelable {

    public Context context;
    public ResultHandler listener;
    /**
     * Client of the request currently running; replaced before each attempt so cancel() reaches
     * the latest one.
     */
    public RequestClient executor;
    public boolean cancelled = false;

    public static boolean executeWithRetry(RetryTaskRunner runner) {
        String appId = AccountManager.ApiEndpoints.instance.appId;
        boolean hasAppId = appId != null && appId.length() > 0;
        // With no app id it returns false without posting anything to the listener.
        if (!hasAppId) {
            return false;
        }

        // Trace: an attempt at retryCount 0 fails with sessionReady, ++ makes 1 and loops; after
        // attempts at 0, 1, 2 and 3 the fourth failure makes it 4, which exceeds 3, so the error
        // is reported. That is at most four handshake attempts.
        int retryCount = 0;
        boolean isRedirected = false;
        while (retryCount <= 3) {
            RequestClient client;
            synchronized (runner) {
                runner.executor = new RequestClient();
                client = runner.executor;
            }

            HandshakeRequest request = new HandshakeRequest(runner.context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
            request.setMode(0);
            request.act = 1;
            // Carries the redirect flag left by the previous attempt into this one.
            request.redirectHandled = isRedirected;
            client.execute(request, null);

            boolean isCancelled;
            synchronized (runner) {
                isCancelled = runner.cancelled;
            }
            if (isCancelled) {
                return false;
            }

            isRedirected = request.redirectHandled;

            if (request.resultCode == 0) {
                return true;
            } else {
                // A failure without sessionReady is reported at once, with no retry.
                if (request.sessionReady && (++retryCount <= 3)) {
                    continue;
                }
                runner.notifyError(request.resultCode, request.resultMessage);
                break;
            }
        }

        return false;
    }

    public static boolean executeOnce(RetryTaskRunner runner) {
        RequestClient client;
        // Set under the monitor so a concurrent cancel() marks this client.
        synchronized (runner) {
            runner.executor = new RequestClient();
            client = runner.executor;
        }

        ApiRequest request = new LoginConfigRequest(runner.context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
        request.setMode(4);
        request.act = 0;
        client.execute(request, null);

        boolean isCancelled;
        synchronized (runner) {
            isCancelled = runner.cancelled;
        }
        if (isCancelled) {
            return false;
        }

        if (request.resultCode == 0) {
            return true;
        } else {
            runner.notifyError(request.resultCode, request.resultMessage);
        }

        return false;
    }

    @Override
    public synchronized void cancel() {
        this.cancelled = true;
        if (this.executor != null) {
            this.executor.cancelled = true;
        }

        if (this.listener != null) {
            this.listener.cancel();
        }
    }

    public void execute() {
        boolean serviceEnabled = AccountManager.ApiEndpoints.instance.isEnabled();
        // With the service off, it posts start and then SuccessRunnable, which calls onSuccess and
        // so still runs the listener's own step.
        if (serviceEnabled) {
            RequestClient.submitPool.submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (RetryTaskRunner.this) {
                        if (RetryTaskRunner.this.cancelled) {
                            return;
                        }
                    }

                    // The service state is checked again on the worker thread. In that case only
                    // SuccessRunnable is posted, without start.
                    if (!AccountManager.ApiEndpoints.instance.isEnabled()) {
                        listener.mainHandler.post(new SuccessRunnable(listener));
                        return;
                    }

                    boolean sessionOk = RetryTaskRunner.executeWithRetry(RetryTaskRunner.this);
                    // The config request runs only after the handshake succeeds; if either fails
                    // or is cancelled, nothing more is posted here.
                    if (sessionOk && RetryTaskRunner.executeOnce(RetryTaskRunner.this)) {
                        // Both go through the same Handler, which keeps post order; this path
                        // posts no StartRunnable.
                        listener.mainHandler.post(new FinishRunnable(listener));
                        listener.mainHandler.post(new SuccessRunnable(listener));
                    }
                }
            });
        } else {
            listener.mainHandler.post(new StartRunnable(listener));
            listener.mainHandler.post(new SuccessRunnable(listener));
        }
    }

    public final void notifyError(int errorCode, String errorMessage) {
        // Errors are delivered on the main thread through the listener's Handler, not on the
        // calling pool thread.
        listener.mainHandler.post(new FailRunnable(listener, errorCode, errorMessage));
    }

    public RetryTaskRunner(Context context, ResultHandler listener) {
        this.context = context;
        this.listener = listener;
    }
}
