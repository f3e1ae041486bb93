package org.dalritro.rootapps.utils;

import android.os.AsyncTask;

/** An AsyncTask that can run beside the others instead of in the serial queue. */
public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	/**
	 * Runs on the shared thread pool instead of waiting behind serially queued tasks. Returns the
	 * task for chaining.
	 */
	public AsyncTaskCompat<Params, Progress, Result> executeParalel(Params... params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return this;
	}
}
