/*
 * Send modes, each with a fixed byte; both plain modes use 0.
 */
package com.net.task;

public enum PacketMode
{
	PLAIN_NO_SESSION((byte) 0), PLAIN((byte) 0), ENCRYPT((byte) 36), DIRECT_ENCRYPT(
			(byte) -1);

	public final byte wireValue;

	private PacketMode(byte v)
	{
		wireValue = v;
	}
}
