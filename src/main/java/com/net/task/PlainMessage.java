/*
 * Scheduled PLAIN_NO_SESSION task carrying the caller's id, name, data and listener.
 */
package com.net.task;

public final class PlainMessage extends Task
{
	public PlainMessage(int packageId, String name, String data,
			ResponseListener listener)
	{
		super(packageId, name, data, listener, PacketMode.PLAIN_NO_SESSION, true);
	}
}
