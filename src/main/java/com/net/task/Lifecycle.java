/*
 * Start and stop hooks that a connection creates for a TaskScheduler.
 */
package com.net.task;

public interface Lifecycle
{
	void start();
	void stop();
}
