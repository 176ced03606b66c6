package com.cisco.infinitevideo.internal.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelper {

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * For N processors the core size is 2N+1 and the maximum 4N+1, so 4 cores give 9 and 17.
	 */
	private static final Integer THREAD_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final Integer MAXIMUM_POOL_SIZE = CPU_COUNT * 4 + 1;
	private static final Integer SCHEDULER_POOL_SIZE = 2;

	private static ScheduledExecutorService scheduledExecutor;
	private static ThreadPoolExecutor threadPoolExecutor;


	/**
	 * Returns a ScheduledExecutorService, used for schedule tasks
	 * @return scheduledExecutorService
	 */

	public static ScheduledExecutorService getScheduledExecutor() {

		// Created on the first call and shared by every later caller.
		if (scheduledExecutor == null) {
			scheduledExecutor = Executors.newScheduledThreadPool(SCHEDULER_POOL_SIZE);
		}

		return scheduledExecutor;
	}


	/**
	 * Returns a ThreadPoolExecutor with LIFO Scheduling policy
	 * When a new task is requested to be executed, the most recently queued task will be dispatched (executed) first. 
	 * @return threadPoolExecutor
	 */

	public static ThreadPoolExecutor getThreadPoolExecutor() {

		if (threadPoolExecutor == null) {
			// Threads above the core size stop after 30 s idle.
			threadPoolExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, 
					MAXIMUM_POOL_SIZE, 
					30, TimeUnit.SECONDS, 
					new LIFOLinkedBlockingDeque<Runnable>());
		}


		return threadPoolExecutor;
	}

	/**
	 * Inner class to implement LIFO scheduling policy
	 *
	 * @param <T>
	 */

	private static class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

		/**
		 * New tasks are put at the head, and take() also reads from the head, so the newest
		 * waiting task runs first.
		 */
		@Override
		public boolean offer(T e) {
			return super.offerFirst(e);
		}

		@Override
		public T remove() {
			return super.removeFirst();
		}
	}
}
