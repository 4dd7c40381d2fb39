/*
 * Helpers around the task API: getResult turns an unsuccessful task into an ExecutionException
 * that wraps the task's exception, and checkNotMainThread guards against running on the UI thread.
 * callInBackground runs a Callable on a given executor and reports its outcome through a
 * TaskCompletionSource. Nested class a releases a one-count latch on whichever outcome arrives, so
 * a caller can block until the task ends. Continuations b and c both read a shared tasks field,
 * which must be set before then runs.
 */
package com.huawei.hmf.tasks.a;

import android.os.Looper;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.OnCanceledListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class j {

	/**
	 * 获取任务结果：任务未成功时抛出异常，否则返回结果。
	 */
	public static <TResult> TResult getResult(Task<TResult> task) throws ExecutionException {

		if (!task.isSuccessful()) {
			throw new ExecutionException(task.getException());
		}
		return task.getResult();

	}

	/**
	 * 检测当前非UI线程，否则抛出异常。
	 */
	public static void checkNotMainThread(String message) {
		// The main thread's looper is the main looper, while a thread without a looper gets null
		// and passes.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException(message);
		}
	}

	public final <TResult> Task<TResult> callInBackground(Executor executor, final Callable<TResult> callable) {
		final TaskCompletionSource<TResult> completionSource = new TaskCompletionSource<TResult>();
		try {
			// A rejected submission is caught below and completes the task with that exception, so
			// this method returns a task rather than throwing.
			executor.execute(new Runnable() {
				@Override
				public final void run() {
					try {
						completionSource.setResult(callable.call());
					} catch (Exception ex) {
						// Any exception from the callable fails the task instead of escaping the
						// worker thread.
						completionSource.setException(ex);
					}
				}
			});
		} catch (Exception e) {
			completionSource.setException(e);
		}

		return completionSource.getTask();
	}

	public static final class a<TResult>
			implements OnCanceledListener, OnFailureListener, OnSuccessListener<TResult> {
		/**
		 * With a count of 1, the first callback opens the latch, and any later callback leaves it
		 * at zero.
		 */
		public final CountDownLatch latch = new CountDownLatch(1);

		@Override
		public final void onCanceled() {
			latch.countDown();
		}

		@Override
		public final void onFailure(Exception exception) {
			latch.countDown();
		}

		@Override
		public final void onSuccess(TResult result) {
			latch.countDown();
		}
	}

	static final class b implements Continuation {
		Collection tasks;

		public final Object then(Task task) throws Exception {
			// Sized to the collection, so copying into it needs no growth.
			List list = new ArrayList<Task>(tasks.size());
			list.addAll(tasks);
			return list;
		}
	}

	static final class c implements Continuation {
		Collection tasks;

		public final Object then(Task task) throws Exception {
			List list = new ArrayList<Task>();
			for (Task mTask : (Collection<Task>) tasks) {
				// Results are added in the collection's iteration order, so list position i holds
				// the result of the i-th task.
				list.add(mTask.getResult());
			}
			return list;
		}
	}
}
