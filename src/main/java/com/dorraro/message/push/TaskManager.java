/*
 * Queues Runnables and runs them one at a time on a single-thread executor. It submits a task
 * directly when idle and otherwise holds it in a list until runTask takes the head. The fields are
 * static, so all instances share them, and each new instance replaces the executor and the list.
 */
package com.dorraro.message.push;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskManager {
	private static List<Runnable> taskList;
	private static ExecutorService executorService;
	private static Future<?> futureTask;
	private static boolean running = false;

	public TaskManager() {
		executorService = Executors.newSingleThreadExecutor();
		taskList = new ArrayList<Runnable>();
	}
	
	/** 
	 * 启用工作 
	 */
	public void runTask() {
		synchronized (taskList) {
			/** 先将状态改为非执行状态 **/
			running = false;
			futureTask = null;
			
			if (!taskList.isEmpty()) {
				/** 取序列中的第一个 **/
				Runnable runnable = taskList.get(0);
				
				/** 移除序列中的第一个 **/
				taskList.remove(0);
				
				/** 将状态改为执行中 **/
				running = true;
				futureTask = executorService.submit(runnable);
			}
		}
	}

	/** 
	 * 新增工作 
	 */
	public void addTask(Runnable runnable) {
		synchronized (taskList) {
			if (taskList.isEmpty() && !running) {
				/** 如果序列是空的而且工作状态是非执行状态，就直接执行工作 **/
				running = true;
				futureTask = executorService.submit(runnable);
			} else {
				/** 加到序列中 **/
				taskList.add(runnable);
			}
		}
	}

	/**
	 * 停用工作 
	 */
	public void stopTask() {
		// After shutdown, tasks already submitted still run, but any later submit is rejected with
		// RejectedExecutionException.
		executorService.shutdown();
	}
}
