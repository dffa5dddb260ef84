/*
 * Creates tasks for one gid and hands them to the scheduler: submit uses PLAIN mode and the
 * session list, while submitNoSession uses PLAIN_NO_SESSION with noSession set, so expireTasks
 * resends such a task rather than failing it.
 */
package com.net.task;

public class TaskSubmitter {
	public final int gid;
	public final TaskScheduler scheduler;

	public TaskSubmitter(int gid, TaskScheduler scheduler) {
		this.gid = gid;
		this.scheduler = scheduler;
	}

	public void submit(String serviceName, String params, ResponseListener listener, boolean noSession) {
		Task task = new Task(this.gid, serviceName, params, listener, PacketMode.PLAIN, noSession);
		this.scheduler.schedule(task);
	}

	public void submitNoSession(String serviceName, String params, ResponseListener listener) {
		Task task = new Task(this.gid, serviceName, params, listener, PacketMode.PLAIN_NO_SESSION, true);
		this.scheduler.scheduleNoSession(task);
	}
}
