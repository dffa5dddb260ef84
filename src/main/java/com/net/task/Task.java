package com.net.task;

/**
 * Task for specific gid.
 */
public class Task {
	/**
	 * Holds the gid, not a per-service id. It is sent as tc_service in every request.
	 */
	protected final int serviceId;
	public final String name;
	protected final String params;
	protected final ResponseListener callback;
	protected final PacketMode encryptMode;
	protected final boolean noSession;

	/**
	 * <b>-1</b>: waiting to be sent, <br>
	 * <b>0</b>: kept by the plain transport, <br>
	 * <b>positive</b>: sent, waiting for the response.
	 */
	volatile int packageId;

	/**
	 * packageId keeps its default 0 until schedule or scheduleNoSession sets it to -1.
	 */
	public Task(int gid, String serviceName, String params, ResponseListener callback, PacketMode encryptMod, boolean noSession) {
		this.serviceId = gid;
		this.name = serviceName;
		this.params = params;
		this.callback = callback;
		this.encryptMode = encryptMod;
		this.noSession = noSession;
	}

	public final String getParams() {
		return this.params;
	}

	public final PacketMode getEncryptMode() {
		return this.encryptMode;
	}

	public final boolean isNoSession() {
		return this.noSession;
	}

	@Override
	public String toString() {
		return "Task <" + this.name + "> " + this.params;
	}
}
