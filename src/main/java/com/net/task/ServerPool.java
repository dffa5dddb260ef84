/*
 * Keeps a rotating cursor over one group's host list so callers can pick the next usable host.
 * select only reads the cursor, while findServer, skipServer, rewind and setServers move it. All
 * access is synchronized on the instance, so threads share one cursor.
 */
package com.net.task;

import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;

public final class ServerPool {
	public final int groupId;
	@GuardedBy("this")
	private HostEntry[] servers;
    /**
     * currentIndex is the cursor into servers, and rewind restores it to resetIndex; setServers is
     * the only place either value is written besides advance.
     */
    @GuardedBy("this")
	private int currentIndex, resetIndex;

	public ServerPool(int gid, HostEntry[] list) {
		groupId = gid;
		servers = list;
	}

	/**
	 * Moves the cursor one step and wraps to 0 at the end, so with 3 hosts the cursor runs 0, 1,
	 * 2, 0.
	 */
	private synchronized void advance() {
		currentIndex++;
		if (currentIndex >= servers.length)
			currentIndex = 0;
	}

	public final synchronized HostEntry[] getServers() {
		return servers;
	}

	public final synchronized void rewind() {
		currentIndex = resetIndex;
	}

	public final synchronized int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Advances only if the cursor still points at this exact host (compared by reference), so a
	 * caller whose host was already passed does not skip a second one.
	 */
	public final synchronized void skipServer(HostEntry currentServer) {
		if (servers[currentIndex] == currentServer)
			advance();
	}

	/**
	 * Replacing the list also resets both indexes, so an old cursor never points past the new
	 * array.
	 */
	public final synchronized void setServers(HostEntry[] hosts) {
		servers = hosts;
		resetIndex = currentIndex = 0;
	}

	/**
	 * The host that should be current now: the cursor's host, unless a failure or a session error
	 * marked it within 30 s and another host is free of both.
	 */
	public final synchronized HostEntry select(long now) {
		// The scan starts at the cursor and wraps by modulo; with 4 hosts and the cursor at 2 it
		// checks 2, 3, 0, 1 without moving the cursor.
		for (int i = 0; i < servers.length; i++) {
			final HostEntry server = servers[(currentIndex + i) % servers.length];
			if (now >= server.retryAt + 30000L && now >= server.errorTime + 30000L)
				return server;
		}
		return servers.length == 0 ? null : servers[currentIndex];
	}

	@Nullable
    public final synchronized HostEntry findServer(long now) {
		// Unlike select, this moves the cursor past each host whose retryAt is within 30 s. With
		// hosts A, B, C, the cursor at B and B blocked, it returns C and leaves the cursor on C.
		for (int i = 0; i < servers.length; i++) {
			final HostEntry server = servers[currentIndex];
			if (now >= server.retryAt + 30000L)
				return server;
			advance();
		}
		// Reached when the list is empty or every host is blocked, after a full lap that leaves
		// the cursor where it started.
		return null;
	}
}
