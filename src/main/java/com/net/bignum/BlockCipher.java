package com.net.bignum;

/**
 * A Blowfish engine keyed once, with the IV that every message starts its CBC chain from.
 */
public final class BlockCipher
{
	public final CipherEngine engine;
	public final byte[] iv = new byte[8];

	public BlockCipher(byte[] key)
	{
		engine = new CipherEngine(key);
	}
}
