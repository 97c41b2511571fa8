package com.talnerel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Vector;

/** Parses a stream header and the NUL-terminated string that follows it. */
public final class StreamHeaderParser
{
	public int headerCount = 0;
	public int bufferPos = 0;
	public int bufferLimit = 0;
	public int markPos = 0;
	public int skipped = 0;
	public long dataLength = 0;	// header field
	public long position = 0;
	public long totalRead = 0;	// total bytes read

	public long nextOffset = -1;

	public boolean isPlain = false;
	public boolean hasTrailer = false;
	public final byte[] buffer = new byte[1048576];
	/**
	 * The header is 23 bytes: MWM and CRLF at 0–4, the tag EXP. 3.0 at 5–12, CRLF at 13–14, and a
	 * little-endian data length at 15–22.
	 */
	public final byte[] header = new byte[0x5 + 3 + 8 + 7];
	public final Vector stringBytes = new Vector();

	/** Take newly read bytes (or continue in the buffer) and parse headers. */
	public static boolean advance(StreamHeaderParser fused, int newBytesRead)
	{
		boolean ok = false;

		fused.skipped = 0;
		// A positive count means the buffer was refilled from index 0; zero continues from
		// bufferPos.
		if (newBytesRead > 0)
		{
			fused.totalRead += newBytesRead;
			fused.bufferLimit = newBytesRead;
			fused.bufferPos = 0;
		}
		else if (fused.bufferPos >= fused.bufferLimit)
		{
			return ok; // no more data
		}
		fused.markPos = fused.bufferPos;

		if (fused.position == fused.dataLength)
		{
			boolean headerOk = fused.readHeader();

			// Only a complete, valid header at position 0 goes on to readString, which resets the
			// state.
			if (!headerOk || fused.isPlain || fused.position != 0)
			{
				if (fused.isPlain && fused.position == 0
					&& fused.isMwmHeader() && !fused.isExpHeader())
				{
					fused.hasTrailer = true;
				}

				return headerOk;
			}

			fused.markPos = fused.bufferPos;
			fused.readString();
		}

		long position = fused.position;
		int bufferLimit = fused.bufferLimit;
		int bufferPos = fused.bufferPos;
		long dataLength = fused.dataLength;

		// Example: limit 1000, pos 100, dataLength 500, position 0. The 900 remaining bytes exceed
		// 500, so 500 are skipped and the next header starts at 600. The int cast holds because
		// the skip is below the buffer size.
		if (bufferLimit + position - bufferPos > dataLength)
		{
			// the rest of the data ends inside this buffer
			fused.bufferPos = bufferPos + (fused.skipped = (int) (dataLength - position));
			ok = fused.readHeader();
		}
		else
		{
			// skip until end of buffer
			fused.bufferPos = bufferPos + (fused.skipped = bufferLimit - bufferPos);
		}

		return ok;
	}

	public final boolean isExpHeader()
	{
		return header[5] == 'E'
			&& header[6] == 'X'
			&& header[7] == 'P'
			&& header[8] == '.'
			&& header[9] == ' '
			&& header[10] == '3'
			&& header[11] == '.'
			&& header[12] == '0';
	}

	public final boolean isMwmHeader()
	{
		return header[0] == 'M'
			&& header[1] == 'W'
			&& header[2] == 'M'
			&& header[3] == (byte) 0x0d
			&& header[4] == (byte) 0x0a
			&& header[13] == (byte) 0x0d
			&& header[14] == (byte) 0x0a;
	}

	public final boolean readHeader()
	{
		// headerCount persists, so a header split across buffers is completed on the next call.
		while (bufferPos < bufferLimit && headerCount < header.length)
		{
			++headerCount;
			header[headerCount - 1] = buffer[bufferPos++];
		}

		if (headerCount >= header.length)
		{
			boolean ok = false;

			if (isMwmHeader() && isExpHeader())
			{
				ByteBuffer bb = ByteBuffer.wrap(header, 0xf, 8);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				dataLength = bb.getLong();
				ok = dataLength > 0;
			}

			this.isPlain = !ok;

			if (!ok)
				return true;

			// collect the NUL-terminated string after the header
			byte ch;
			while (true)
			{
				if (bufferPos >= bufferLimit)
					return false;

				ch = buffer[bufferPos++];
				// Collection stops at NUL or once more than 1024 bytes are held. A string not
				// ending in NUL marks the stream plain.
				if (ch == 0 || stringBytes.size() > 1024)
					break;

				stringBytes.add(ch);
			}

			if (ch != 0)
				isPlain = true;

			return true;
		}

		return false;
	}

	/** Decode the collected string and reset the header state. */
	public final String readString()
	{
		String result = null;
		Vector v = stringBytes;
		int byteCount = v.size();

		// One byte or none gives an empty string; a decoding failure gives null.
		if (byteCount > 1)
		{
			byte[] byteBuffer = new byte[byteCount];

			for (int z = 0; z < byteCount; z++)
			{
				byteBuffer[z] = (Byte) v.get(z);
			}

			ByteBuffer bb = ByteBuffer.wrap(byteBuffer, 0, byteCount);
			CharsetDecoder cd = Charset.defaultCharset().newDecoder();

			try
			{
				CharBuffer cb = cd.decode(bb);
				result = cb.toString();
			}
			catch (CharacterCodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			result = "";
		}

		stringBytes.clear();
		headerCount = 0;
		position = 0;

		return result;
	}
}
