/*
 * Contract, with no implementation here, for storing and reading a session id, a key, server ids,
 * host entries and timeout limits.
 */
package com.net.task;

public abstract interface SessionStore {
	public abstract int getTimeoutLimit(int error);

	public abstract int getServerId(int msgType);

	public abstract HostEntry[] getServers(int service, String label);

	public abstract void setKey(byte[] key);

	public abstract void setSession(String sessionId, int hours12);

	public abstract String getSession();

	public abstract byte[] getKey();
}
