/*
 * Counts app usage and errors locally. onResume, onPause and onEvent each build a key and pass it
 * to count, which runs init on first use and increments the integer stored under that key.
 * reportError keeps a running total along with the latest trace and its time. appContext, set once
 * by init, is the shared state every write needs. All writers synchronize on the class, so no two
 * threads interleave a read-increment-write.
 */
package com.vellazo.sdk.statitistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The app's own statistics agent. It keeps its records in the SharedPreferences file
 * "gfagent": a count per page resume/pause and per event, and the count and last stack trace
 * of reported errors. init (done on first use) installs an uncaught-exception handler that
 * reports through ExceptionReporter before handing on to the previous handler.
 */
public final class GFAgent {
	private static final String TAG = "GFAgent";
	private static final String PREFS_NAME = "gfagent";

	/**
	 * Set by init and never reset; count checks it to run init lazily.
	 */
	public static boolean initialized = false;

	/**
	 * The application context is preferred, so this static field does not keep the caller's
	 * Activity reachable.
	 */
	private static Context appContext;

	private GFAgent() {
	}

	public static synchronized void init(Context context) {
		if (initialized) {
			return;
		}
		appContext = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		initialized = true;
		// Captured before the replacement, so whatever handler was installed before still runs
		// after the report; when there was none, reporting is the last step.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				// Catching Throwable keeps a failing report from stopping the chain to the
				// previous handler.
				try {
					new ExceptionReporter(appContext, throwable).run();
				} catch (Throwable t) {
					Log.e(TAG, "report failed", t);
				}
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}

	public static synchronized void reportError(Throwable throwable) {
		Log.e(TAG, "error", throwable);
		// Before any init, errors are only logged and never stored.
		if (appContext == null) {
			return;
		}
		SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, which matters when this runs inside an uncaught-exception
		// path.
		prefs.edit()
				.putInt("error_count", prefs.getInt("error_count", 0) + 1)
				.putString("last_error", Log.getStackTraceString(throwable))
				.putLong("last_error_time", System.currentTimeMillis())
				.commit();
	}

	public static void onResume(Context context) {
		// The key uses only the simple class name, so same-named classes in different packages
		// share one counter.
		count(context, "resume_" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		count(context, "pause_" + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		count(context, "event_" + eventId);
	}

	private static synchronized void count(Context context, String key) {
		// Lazy init keeps the context of whichever caller arrives first.
		if (!initialized) {
			init(context);
		}
		SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int n = prefs.getInt(key, 0) + 1;
		// The write is synchronous; together with the class lock, this means concurrent counts
		// never lose an increment.
		prefs.edit().putInt(key, n).commit();
		Log.i(TAG, key + " " + n);
	}
}
