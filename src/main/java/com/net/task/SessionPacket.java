/*
 * Session-type task sent in direct-encrypt mode.
 */
package com.net.task;

public final class SessionPacket extends Task {
	public SessionPacket(int packageId, String tag) {
		super(packageId, "SESSION", tag, null, PacketMode.DIRECT_ENCRYPT,
				false);
	}
}
