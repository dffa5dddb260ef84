/*
 * Helpers for reading raw HTTP-style responses from a stream: filling a fixed buffer, collecting a
 * chunked body and pulling one header value out of response text.
 */
package com.net.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil
{
	static void readFully(byte[] buf, InputStream ins) throws IOException
	{
		// Reads at most 256 bytes per call until the buffer is full; at end of stream it stops
		// quietly and leaves the rest unfilled.
		int length = buf.length;
		int done = 0;
		for (int r = 0; done < length
				&& r != -1; done += r > 0 ? r : 0)
		{
			r = ins.read(buf, done, length - done > 256 ? 256 : length - done);
		}
	}

	// Reads a chunked body: the first size line ends after two line-break bytes,
	// later ones also carry the line break that closed the previous chunk.
	static byte[] readChunked(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int expectedNewlines = 1;
		do
		{
			StringBuffer sizeHeader = new StringBuffer();
			int newlineCount = 0;
			int b;
			while ((b = inputStream.read()) != -1)
			{
				if (b == 13 || b == 10)
					++newlineCount;
				sizeHeader.append((char) b);
				if (expectedNewlines == 1 && newlineCount == 2)
					break;
				if (expectedNewlines == 1 || newlineCount != 4)
					continue;
				break;
			}
			// The size line is trimmed and read as hex, so "1a\r\n" gives a 26-byte chunk; a size
			// of 0 ends the body without reading any trailer.
			int chunkSize = Integer.parseInt(sizeHeader.toString().trim(), 16);
			int written = 0;
			if (chunkSize != 0)
			{
				while (written < chunkSize)
				{
					byte[] chunkBuf = new byte[chunkSize - written > 256
							? 256 : chunkSize - written];
					int read = inputStream.read(chunkBuf);
					buffer.write(chunkBuf, 0, read);
					written += read;
				}
			}
			if (chunkSize == 0)
				break;
			expectedNewlines = 0;
		} while (true);
		return buffer.toByteArray();
	}

	static String extractHeader(String response, String headerName)
	{
		String result;
		if (response == null)
			result = null;
		else
		{
			// Both strings are upper-cased, so the match ignores case and the value comes back
			// upper-cased; the first match anywhere in the text is used.
			response = response.toUpperCase();
			String searchKey = headerName.toUpperCase();
			int keyIndex = response.indexOf(searchKey);
			try
			{
				byte[] bytes = response.getBytes();
				if (keyIndex == -1)
				{
					result = null;
				}
				else
				{
					StringBuilder value = new StringBuilder();
					// Skips the name and one more character, the colon, then copies up to CR or
					// LF: "Content-Length: 42\r\n" yields " 42" with its leading space, and
					// running off the end yields null.
					for (int i = keyIndex + searchKey.length() + 1; bytes[i] != 13
							&& bytes[i] != 10; ++i)
					{
						value.append((char) bytes[i]);
					}
					result = value.toString();
				}
			}
			catch (Exception ignored)
			{
				result = null;
			}
		}
		return result;
	}
}
