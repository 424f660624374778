/*
 * Wraps a cached thread pool: addTask runs each Thread as a Runnable on a pooled or new worker,
 * and destory stops it taking new tasks.
 */
package com.example.wormim.socket.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程管理类
 */
public class TaskManager {

	private ExecutorService executorService = Executors.newCachedThreadPool();

	public TaskManager() {
	}

	/**
	 * 添加一个任务
	 * 
	 * @param bt
	 */
	public void addTask(Thread bt) {
		executorService.execute(bt);
	}

	/**
	 * 停止整个线程池
	 */
	public void destory() {
		executorService.shutdown();
	}
}
