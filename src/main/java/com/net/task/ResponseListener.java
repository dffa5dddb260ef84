/*
 * Callback given a command name, response bytes and an error code.
 */
package com.net.task;

public interface ResponseListener
{
	void onResponse(String cmd, byte[] data, ErrorCode error);
}
