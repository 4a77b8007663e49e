// Stand-in for Google Play services tasks (com.google.android.gms.tasks): Tasks.
package com.google.android.gms.tasks;

/** Tasks that are already complete, as the in-memory Firebase stand-ins return. */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
