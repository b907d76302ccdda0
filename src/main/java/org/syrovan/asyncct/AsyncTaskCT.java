package org.syrovan.asyncct;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Same contract as android.os.AsyncTask: doInBackground runs on a pool thread (tasks run in parallel),
 * onPreExecute and onPostExecute run on the main thread, also when execute() is called from another thread.
 * Fields stay private: subclasses that are inner classes use names like TAG or activity of their enclosing class.
 */
public abstract class AsyncTaskCT<Params, Progress, Result> {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public AsyncTaskCT() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
	}

	@SafeVarargs
	public final AsyncTaskCT<Params, Progress, Result> execute(final Params... params) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onPreExecute();
			runInBackground(params);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
					runInBackground(params);
				}
			});
		}
		return this;
	}

	private void runInBackground(final Params[] params) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
	}
}
