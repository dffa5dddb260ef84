/*
 * Packs payloads for sending and unpacks received ones: encrypt adds a length-and-checksum header,
 * pads, enciphers in chained 8-byte blocks and Base64-encodes, while decrypt reverses the block
 * chain in place and checks the header before returning the data. decompress inflates a
 * length-prefixed deflate stream. Both cipher methods restart from the BlockCipher's IV on every
 * call, so each message is chained on its own. decrypt and decompress return null on any exception
 * or failed check, and a zero flag skips the cipher or inflate step.
 */
package com.net.task;

import com.net.bignum.BlockCipher;
import com.selvarel.bignum.Bytes;
import com.selvarel.bignum.Crc32;
import com.net.bignum.CipherEngine;
import com.selvarel.bignum.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

public final class PacketCodec
{
	/**
	 * Holds the engine and the starting IV that both cipher methods reset to.
	 */
	private final BlockCipher cipher;

	public PacketCodec(byte[] seed)
	{
		cipher = new BlockCipher(seed);
	}

	// The first four bytes hold the inflated length, the deflated data follows.
	public static byte[] decompress(byte[] payload, byte flag)
	{
		if (flag == 0)
			return payload;
		try
		{
			if (payload.length == 0)
				return null;
			int originalLen = com.net.number.ByteUtils.readIntLittleEndian(payload);
			if (originalLen < 0)
				return null;
			Inflater inflater = new Inflater();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				inflater.setInput(payload, 4, payload.length - 4);
				byte[] chunk = new byte[1024];
				// Each inflate is capped at the bytes still wanted, so output never exceeds the
				// declared length; a 3000-byte target fills as 1024, 1024 and 952.
				while (out.size() < originalLen && !inflater.finished())
				{
					int n = inflater.inflate(chunk, 0, Math.min(chunk.length, originalLen - out.size()));
					// Stops when nothing came out and the stream needs more input or a dictionary,
					// which would otherwise loop forever.
					if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
						break;
					out.write(chunk, 0, n);
				}
			}
			finally
			{
				// Frees the inflater's native memory even when inflate throws.
				inflater.end();
			}
			// A short or truncated stream fails here instead of returning partial data.
			if (out.size() != originalLen)
				return null;
			return out.toByteArray();
		}
		catch (Exception ignored)
		{
			return null;
		}
	}

	// Decrypts the blocks after the 8-byte header (data length, checksum) in place,
	// each block chained to the previous cipher block.
	public final byte[] decrypt(byte[] payload, byte flag)
	{
		if (flag == 0)
			return payload;
		try
		{
			BlockCipher blob = cipher;
			int dataLen = Bytes.readIntLE(payload, 0);
			int expectedChecksum = Bytes.readIntLE(payload, 4);
			CipherEngine engine = blob.engine;
			engine.reset(blob.iv);

			// Output aliases the payload, so the caller's array is overwritten with plaintext; the
			// 8 header bytes stay as they were.
			byte[] output = payload;
			int cipherLen = payload.length - 8;
			int srcIdx = 8;
			int dstIdx = 8;
			// Only whole 8-byte blocks are processed; 21 cipher bytes give two blocks and leave
			// the last 5 untouched.
			int leftEnd = srcIdx + (cipherLen - cipherLen % 8);
			int[] subkeys = engine.subkeys;
			int k0 = subkeys[0];
			int k1 = subkeys[1];
			int k2 = subkeys[2];
			int k3 = subkeys[3];
			int k4 = subkeys[4];
			int k5 = subkeys[5];
			int k6 = subkeys[6];
			int k7 = subkeys[7];
			int k8 = subkeys[8];
			int k9 = subkeys[9];
			int k10 = subkeys[10];
			int k11 = subkeys[11];
			int k12 = subkeys[12];
			int k13 = subkeys[13];
			int k14 = subkeys[14];
			int k15 = subkeys[15];
			int k16 = subkeys[16];
			int k17 = subkeys[17];
			int[] sb0 = engine.sBox0;
			int[] sb1 = engine.sBox1;
			int[] sb2 = engine.sBox2;
			int[] sb3 = engine.sBox3;
			int iv0 = engine.ivLeft;
			int iv1 = engine.ivRight;

			while (srcIdx < leftEnd)
			{
				// Each word is read big-endian; shifting left 24 before the unsigned right shift
				// drops sign extension, so byte 0x80 lands as 0x00800000 rather than a negative
				// value.
				int plain0 = payload[srcIdx++] << 24 | (payload[srcIdx++] << 24 >>> 8) | (payload[srcIdx++] << 24 >>> 16) | payload[srcIdx++] << 24 >>> 24;
				int plain1 = payload[srcIdx++] << 24 | (payload[srcIdx++] << 24 >>> 8) | (payload[srcIdx++] << 24 >>> 16) | payload[srcIdx++] << 24 >>> 24;

				// Sixteen Feistel rounds use subkeys 17 down to 0, the reverse of encrypt; each
				// round mixes ((S0[a] + S1[b]) ^ S2[c]) + S3[d], taken over the four bytes of the
				// other half.
				int cipher0 = plain0 ^ k17;
				int cipher1 = plain1 ^ (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k16;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k15;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k14;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k13;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k12;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k11;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k10;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k9;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k8;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k7;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k6;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k5;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k4;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k3;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k2;
				// The previous cipher block, or the starting IV for the first block, is XORed in,
				// undoing the chaining that encrypt applied before enciphering.
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k1 ^ iv1;
				cipher1 ^= k0 ^ iv0;

				// The incoming cipher block, not the decrypted one, chains into the next block.
				iv0 = plain0;
				iv1 = plain1;

				// The halves are written swapped, cipher1 first, matching the order encrypt wrote
				// them in.
				output[dstIdx++] = (byte)(cipher1 >>> 24);
				output[dstIdx++] = (byte)(cipher1 >>> 16);
				output[dstIdx++] = (byte)(cipher1 >>> 8);
				output[dstIdx++] = (byte)cipher1;
				output[dstIdx++] = (byte)(cipher0 >>> 24);
				output[dstIdx++] = (byte)(cipher0 >>> 16);
				output[dstIdx++] = (byte)(cipher0 >>> 8);
				output[dstIdx++] = (byte)cipher0;
			}

			engine.ivLeft = iv0;
			engine.ivRight = iv1;
			// A length of zero, a length beyond the decrypted area, or a checksum that differs
			// from the header's rejects the packet; padding past dataLen is dropped.
			if (dataLen <= 0 || dataLen > payload.length - 8 || Crc32.checksumWithHeader(payload, dataLen) != expectedChecksum)
				return null;
			byte[] result = new byte[dataLen];
			System.arraycopy(payload, 8, result, 0, dataLen);
			return result;
		}
		catch (Exception ignored)
		{
			return null;
		}
	}

	// Builds an 8-byte header (data length, checksum), pads to whole blocks with the
	// pad length and encrypts everything after the header, chaining each block.
	public final String encrypt(byte[] payload, byte outputFlag)
	{
		byte[] encrypted = payload;
		if (encrypted != null && outputFlag != 0)
		{
			BlockCipher blob = cipher;
			int dataLen = payload.length;
			int checksum = Crc32.checksum(payload);
			// The buffer holds the 8-byte header, the data and at least one pad byte, ending on a
			// block boundary: 5 data bytes give 5 + 11 = 16, so header, data and 3 pad bytes; 8
			// data bytes give 24 with a full 8-byte pad block.
			int paddedLen = dataLen + (16 - dataLen % 8);
			byte[] buffer = new byte[paddedLen];
			Bytes.writeIntLE(buffer, 0, dataLen);
			Bytes.writeIntLE(buffer, 4, checksum);
			System.arraycopy(payload, 0, buffer, 8, payload.length);
			// Each pad byte holds the buffer length minus the data length, so 11 in the 5-byte
			// case and 16 in the 8-byte case, not the pad count itself.
			byte padByte = (byte)(buffer.length - dataLen);
			for (int i = dataLen + 8; i < buffer.length; ++i)
				buffer[i] = padByte;

			CipherEngine eng = blob.engine;
			eng.reset(blob.iv);
			int srcIdx = 8;
			int dstIdx = 8;
			// Everything after the header is a whole number of blocks, so the loop covers all the
			// data and padding.
			int leftEnd = srcIdx + (buffer.length - 8 - (buffer.length - 8) % 8);
			int[] sk = eng.subkeys;
			int k0 = sk[0];
			int k1 = sk[1];
			int k2 = sk[2];
			int k3 = sk[3];
			int k4 = sk[4];
			int k5 = sk[5];
			int k6 = sk[6];
			int k7 = sk[7];
			int k8 = sk[8];
			int k9 = sk[9];
			int k10 = sk[10];
			int k11 = sk[11];
			int k12 = sk[12];
			int k13 = sk[13];
			int k14 = sk[14];
			int k15 = sk[15];
			int k16 = sk[16];
			int k17 = sk[17];
			int[] sb0 = eng.sBox0;
			int[] sb1 = eng.sBox1;
			int[] sb2 = eng.sBox2;
			int[] sb3 = eng.sBox3;
			int iv0 = eng.ivLeft;
			int iv1 = eng.ivRight;

			while (srcIdx < leftEnd)
			{
				int plain0 = buffer[srcIdx++] << 24 | (buffer[srcIdx++] << 24 >>> 8) | (buffer[srcIdx++] << 24 >>> 16) | buffer[srcIdx++] << 24 >>> 24;
				int plain1 = buffer[srcIdx++] << 24 | (buffer[srcIdx++] << 24 >>> 8) | (buffer[srcIdx++] << 24 >>> 16) | buffer[srcIdx++] << 24 >>> 24;
				// Each plaintext block is XORed with the previous cipher block, or the starting IV
				// for the first, then enciphered with subkeys 0 through 17 in order.
				int cipher0 = plain0 ^ iv0;
				int cipher1 = plain1 ^ iv1;
				cipher0 ^= k0;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k1;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k2;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k3;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k4;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k5;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k6;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k7;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k8;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k9;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k10;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k11;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k12;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k13;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k14;
				cipher1 ^= (sb0[cipher0 >>> 24] + sb1[cipher0 >>> 16 & 255] ^ sb2[cipher0 >>> 8 & 255]) + sb3[cipher0 & 255] ^ k15;
				cipher0 ^= (sb0[cipher1 >>> 24] + sb1[cipher1 >>> 16 & 255] ^ sb2[cipher1 >>> 8 & 255]) + sb3[cipher1 & 255] ^ k16;
				cipher1 ^= k17;
				// The new cipher block, in its swapped output order, becomes the chaining value
				// for the next block.
				iv0 = cipher1;
				iv1 = cipher0;
				buffer[dstIdx++] = (byte)(cipher1 >>> 24);
				buffer[dstIdx++] = (byte)(cipher1 >>> 16);
				buffer[dstIdx++] = (byte)(cipher1 >>> 8);
				buffer[dstIdx++] = (byte)cipher1;
				buffer[dstIdx++] = (byte)(cipher0 >>> 24);
				buffer[dstIdx++] = (byte)(cipher0 >>> 16);
				buffer[dstIdx++] = (byte)(cipher0 >>> 8);
				buffer[dstIdx++] = (byte)cipher0;
			}

			eng.ivLeft = iv0;
			eng.ivRight = iv1;
			encrypted = buffer;
		}

		// Null input, or empty input with a zero flag, gives null; otherwise the bytes are
		// Base64-encoded whether or not they were enciphered.
		if (encrypted == null || encrypted.length <= 0)
			return null;
		return Base64.encodeToString(encrypted);
	}
}
