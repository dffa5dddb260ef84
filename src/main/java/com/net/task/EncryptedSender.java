/*
 * Builds tasks for its group id and hands them to the scheduler: submit uses ENCRYPT with the
 * caller's schedule flag, and submitNoSession uses DIRECT_ENCRYPT and passes true.
 */
package com.net.task;

public final class EncryptedSender extends TaskSubmitter
{
	public EncryptedSender(int gid, TaskScheduler scheduler)
	{
		super(gid, scheduler);
	}

	@Override
	public final void submit(String name, String data, ResponseListener listener,
			boolean schedule)
	{
		Task task = new Task(gid, name, data, listener, PacketMode.ENCRYPT, schedule);
		scheduler.schedule(task);
	}

	@Override
	public final void submitNoSession(String name, String data,
			ResponseListener listener)
	{
		Task task = new Task(gid, name, data, listener, PacketMode.DIRECT_ENCRYPT,
				true);
		scheduler.schedule(task);
	}
}
