/*
 * Mutable holder for three flag bytes plus a data array and its length.
 */
package com.net.task;

public final class Packet
{
	public byte primaryFlag = 0;
	public byte secondaryFlag = 0;
	public byte tertiaryFlag = 0;
	byte[] data;
	int length;
}
