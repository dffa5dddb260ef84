/*
 * Keeps one ServerPool per session id for a named group, building each pool the first time it is
 * asked for from the servers the SessionStore lists under the group's full name. Lookup and
 * removal both lock on the group, while reset only writes the session id back to the store under
 * the plain name.
 */
package com.net.task;

import java.util.ArrayList;

import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;

public final class ChannelGroup
{
	private final String suffix;
	public final String name;
	public final String fullName;

	@GuardedBy("this")
	private final ArrayList<ServerPool> channels = new ArrayList();
	final SessionStore store;

	public ChannelGroup(String name, @Nullable String suffix, SessionStore store)
	{
		this.name = name;
		this.suffix = suffix;
		// A non-empty suffix is joined with an underscore, so name "chat" and suffix "eu" give the
		// full name "chat_eu".
		if (suffix != null && suffix.length() != 0)
			fullName = name + "_" + suffix;
		else
			fullName = name;
		this.store = store;
	}

	public final synchronized ServerPool getOrCreate(int sessionId)
	{
		for (ServerPool channel : channels)
		{
			if (channel.groupId != sessionId)
				continue;
			return channel;
		}
		ServerPool pool = new ServerPool(sessionId,
				store.getServers(sessionId, fullName));
		channels.add(pool);
		return pool;
	}

	public final synchronized void remove(int sessionId)
	{
		ServerPool found = null;
		for (ServerPool channel : channels)
		{
			if (channel.groupId != sessionId)
				continue;
			found = channel;
			break;
		}
		channels.remove(found);
	}

	public final void reset(int sessionId)
	{
		store.setSession(name, sessionId);
	}
}
