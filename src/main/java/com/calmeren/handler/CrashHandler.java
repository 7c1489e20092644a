/*
 * Restarts the app at HomePage in a fresh task after logging an uncaught exception. It then passes
 * the exception on to the handler that was the default when this one was built.
 */
package com.calmeren.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calmeren.HomePage;

/** Logs an uncaught exception, reopens HomePage, then hands on to the default handler it replaced. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // Captured at construction, so what runs after the restart depends on the default at that
        // moment.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Log.e("CrashHandler", "Uncaught exception in " + thread.getName(), error);
        Intent home = new Intent(context, HomePage.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; combined, they leave HomePage alone
        // in a new task.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(home);
        // With no earlier default, the exception ends here after the log and the restart.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, error);
        }
    }
}
