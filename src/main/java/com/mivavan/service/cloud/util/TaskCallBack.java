package com.mivavan.service.cloud.util;

/** What a task reports: its result, or the failure that ended it. */
public interface TaskCallBack<R> {
	void onSuccess(R result);

	/**
	 * BaseTask calls this in place of onSuccess, never both.
	 */
	void onFail(Throwable ex);

	/** A callback that ignores what it does not override. */
	abstract class SimpleTaskCallback<R> implements TaskCallBack<R> {
		@Override
		public void onSuccess(R result) {
		}

		@Override
		public void onFail(Throwable ex) {
		}
	}
}
