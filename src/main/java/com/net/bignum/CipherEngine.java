package com.net.bignum;

import java.math.BigInteger;

import com.selvarel.bignum.Bytes;

/**
 * Blowfish state after the standard key schedule: the P-array (subkeys), the four S-boxes and the
 * CBC chaining words. PacketCodec runs the rounds itself on these arrays.
 */
public final class CipherEngine
{
	private static final int[] PI = piWords(18 + 4 * 256);

	public final int[] subkeys = new int[18];
	public final int[] sBox0 = new int[256];
	public final int[] sBox1 = new int[256];
	public final int[] sBox2 = new int[256];
	public final int[] sBox3 = new int[256];
	public int ivLeft;
	public int ivRight;

	public CipherEngine(byte[] key)
	{
		System.arraycopy(PI, 0, subkeys, 0, 18);
		System.arraycopy(PI, 18, sBox0, 0, 256);
		System.arraycopy(PI, 274, sBox1, 0, 256);
		System.arraycopy(PI, 530, sBox2, 0, 256);
		System.arraycopy(PI, 786, sBox3, 0, 256);
		for (int i = 0, j = 0; i < 18; i++)
		{
			int word = 0;
			for (int k = 0; k < 4; k++, j = (j + 1) % key.length)
				word = word << 8 | key[j] & 0xFF;
			subkeys[i] ^= word;
		}
		int[] block = new int[2];
		for (int i = 0; i < 18; i += 2)
			fill(subkeys, block, i);
		for (int[] box : new int[][] { sBox0, sBox1, sBox2, sBox3 })
			for (int i = 0; i < 256; i += 2)
				fill(box, block, i);
	}

	// Encrypts the running block and stores it at table[i], table[i + 1].
	private void fill(int[] table, int[] block, int i)
	{
		int left = block[0] ^ subkeys[0];
		int right = block[1];
		for (int r = 1; r < 17; r += 2)
		{
			right ^= round(left) ^ subkeys[r];
			left ^= round(right) ^ subkeys[r + 1];
		}
		block[0] = right ^ subkeys[17];
		block[1] = left;
		table[i] = block[0];
		table[i + 1] = block[1];
	}

	private int round(int x)
	{
		return (sBox0[x >>> 24] + sBox1[x >>> 16 & 255] ^ sBox2[x >>> 8 & 255]) + sBox3[x & 255];
	}

	public final void reset(byte[] iv)
	{
		ivLeft = Bytes.readIntBE(iv, 0);
		ivRight = Bytes.readIntBE(iv, 4);
	}

	// The first n 32-bit words of the fraction of pi (pi = 16 atan(1/5) - 4 atan(1/239)), which
	// Blowfish starts its tables from.
	private static int[] piWords(int n)
	{
		int bits = 32 * n + 64;
		BigInteger one = BigInteger.ONE.shiftLeft(bits);
		BigInteger pi = arctan(5, one).shiftLeft(4).subtract(arctan(239, one).shiftLeft(2));
		BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
		int[] words = new int[n];
		for (int i = 0; i < n; i++)
			words[i] = fraction.shiftRight(32 * (n - 1 - i)).intValue();
		return words;
	}

	private static BigInteger arctan(int x, BigInteger one)
	{
		BigInteger square = BigInteger.valueOf(x * x);
		BigInteger power = one.divide(BigInteger.valueOf(x));
		BigInteger sum = power;
		for (int k = 1; power.signum() != 0; k++)
		{
			power = power.divide(square);
			BigInteger term = power.divide(BigInteger.valueOf(2 * k + 1));
			sum = (k & 1) != 0 ? sum.subtract(term) : sum.add(term);
		}
		return sum;
	}
}
