/*
 * A task with id -1, no data or listener, in PLAIN_NO_SESSION mode.
 */
package com.net.task;

public final class HeartBeat extends Task
{
	public HeartBeat()
	{
		super(-1, "HeartBeat", null, null, PacketMode.PLAIN_NO_SESSION, false);
	}
}
