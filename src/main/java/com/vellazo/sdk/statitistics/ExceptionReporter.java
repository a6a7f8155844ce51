package com.vellazo.sdk.statitistics;

import android.content.Context;

/**
 * Initializes the agent if needed and reports the given throwable.
 */
final class ExceptionReporter implements Runnable {

	final Context context;

	final Throwable throwable;

	ExceptionReporter(Context context, Throwable throwable) {
		this.context = context;
		this.throwable = throwable;
	}

	@Override
	public void run() {
		// Initializes the agent on demand, so a report can be sent even if nothing set it up
		// earlier.
		if (!GFAgent.initialized) {
			GFAgent.init(context);
		}
		GFAgent.reportError(throwable);
	}
}
