package com.mivavan.service.cloud.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A background task that reports to its callback on the UI thread: onFail when doInBackground
 * called fail, else onSuccess with the result.
 */
public abstract class BaseTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
	protected final Context mContext;
	private TaskCallBack<R> mCallback;
	/**
	 * Volatile because it is set on the background thread and read on the UI thread in
	 * onPostExecute.
	 */
	private volatile Throwable mFailure;

	protected BaseTask(Context context) {
		mContext = context;
	}

	public BaseTask<P, Pr, R> setCallback(TaskCallBack<R> callback) {
		mCallback = callback;
		return this;
	}

	/**
	 * Marks the task failed, so onPostExecute reports onFail instead of the result.
	 */
	protected void fail(Throwable ex) {
		mFailure = ex;
	}

	@Override
	protected void onPostExecute(R result) {
		// Without a callback the outcome is dropped.
		if (mCallback == null) {
			return;
		}
		if (mFailure != null) {
			mCallback.onFail(mFailure);
		} else {
			mCallback.onSuccess(result);
		}
	}

	public abstract static class SimpleTask<P, Pr, R> extends BaseTask<P, Pr, R> {
		public SimpleTask(Context context) {
			super(context);
		}
	}
}
