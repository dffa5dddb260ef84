/*
 * Interns hosts by host and port in one static list, so repeated lookups return the same entry,
 * whose name follows the latest call. Each entry carries its own codec, token, timing fields and a
 * miss counter that recordFailure turns into a retry time.
 */
package com.net.task;

import java.util.ArrayList;
import java.util.List;

public final class HostEntry
{
	private final static List<HostEntry> instances = new ArrayList();

	PacketCodec codec;
	volatile String token;
	long lastSeen;
	long sessionTime;
	long errorTime = -30000L;
	int state;

	final public String host;
	final public int port;
	public String name;

	int missCount;

	long retryAt = -30000L;

	private HostEntry(String name, String host, int port)
	{
		this.name = name;
		this.host = host;
		this.port = port;
	}

	/**
	 * A linear scan; a match is renamed rather than replaced, so the state already on it is kept.
	 */
	public static HostEntry getOrCreate(String name, String host, int port)
	{
		for (HostEntry entry : instances)
		{
			if (!entry.host.equals(host) || entry.port != port)
				continue;
			entry.name = name;
			return entry;
		}
		HostEntry entry = new HostEntry(name, host, port);
		instances.add(entry);
		return entry;
	}

	@Override
	public final boolean equals(Object object)
	{
		if (object instanceof HostEntry)
		{
			HostEntry other = (HostEntry) object;
			return host.equals(other.host) && port == other.port;
		}
		return false;
	}

	// Every second miss while the state is 0 resets the count and sets the retry time.
	final boolean recordFailure(long retryAt)
	{
		// Misses while state is non-zero are not counted, so the method then returns false.
		if (state == 0)
			++missCount;
		if (missCount == 2)
		{
			missCount = 0;
			this.retryAt = retryAt;
			return true;
		}
		return false;
	}

	@Override
	public final String toString()
	{
		return name + ":" + host + ":" + port;
	}
}
