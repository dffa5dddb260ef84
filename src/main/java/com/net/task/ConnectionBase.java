/*
 * Abstract base that holds a SessionStore and a transport codec and derives new 16-byte key seeds.
 * Subclasses supply the lifecycle, the channel group and the uptime. generateSeed reads the stored
 * key, mixes it into a digest and writes the result back, so each call builds on the seed left by
 * the previous one.
 */
package com.net.task;

import java.security.SecureRandom;

public abstract class ConnectionBase
{
	private static final SecureRandom RANDOM = new SecureRandom();

	public final SessionStore store;

	final com.selvarel.bignum.KeyCodec transport;

	public abstract Lifecycle createLifecycle(TaskScheduler scheduler);

	protected ConnectionBase(com.selvarel.bignum.KeyCodec transport, SessionStore store)
	{
		this.transport = transport;
		this.store = store;
	}

	public abstract ChannelGroup getGroup();

	public abstract long uptimeMillis();

	// Digests the stored key (or random bytes), the time and more random bytes
	// into a new 16-byte seed, which replaces the stored key.
	final synchronized byte[] generateSeed()
	{
		com.selvarel.bignum.Digest md = new com.selvarel.bignum.Digest();
		byte[] storedKey = store.getKey();
		if (storedKey != null && storedKey.length != 0)
		{
			for (int i = 0; i < storedKey.length; ++i)
			{
				md.update(storedKey[i]);
			}
		}
		else
		{
			// With no stored key, two random ints supply eight bytes instead.
			for (int i = 0; i < 2; ++i)
			{
				int entropy = RANDOM.nextInt();
				md.update((byte) entropy);
				md.update((byte) (entropy >> 8));
				md.update((byte) (entropy >> 16));
				md.update((byte) (entropy >> 24));
			}
		}
		// Each value is fed low byte first, and only the low 32 bits of the clock are used.
		long time = System.currentTimeMillis();
		md.update((byte) time);
		md.update((byte) (time >> 8));
		md.update((byte) (time >> 16));
		md.update((byte) (time >> 24));
		int identityHash = RANDOM.nextInt();
		md.update((byte) identityHash);
		md.update((byte) (identityHash >> 8));
		md.update((byte) (identityHash >> 16));
		md.update((byte) (identityHash >> 24));
		byte[] seed = new byte[16];
		md.finish(seed);
		store.setKey(seed);
		return seed;
	}
}
