// Stand-in for Play services tasks (com.google.android.gms:play-services-tasks), see
// com.google.android.gms.auth.api.signin.GoogleSignIn. Only finished tasks exist here.
package com.google.android.gms.tasks;

/** The outcome of a finished call: a result or the exception it failed with. */
public final class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<T>(null, exception);
    }

    /** The result; a failure of the given type is thrown as it is, any other wrapped. */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            // The real Task throws RuntimeExecutionException here instead.
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
