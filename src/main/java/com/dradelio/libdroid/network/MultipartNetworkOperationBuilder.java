/*
 * Builds a multipart/form-data request body in memory and wraps it as a NetworkOperation. Each
 * addField or addFile call appends a part opened by the builder's random boundary. build appends
 * the closing boundary, copies the bytes out and clears the buffer, so the same instance can build
 * again with the same boundary and headers. MultipartNetworkOperation then reports POST and a
 * content type naming that boundary.
 */
package com.dradelio.libdroid.network;

import com.dradelio.libdroid.tools.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Random;

public class MultipartNetworkOperationBuilder
{
	/**
	 * The 64 characters a boundary is drawn from.
	 */
	private static final String MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final String boundary;
	private final ByteArrayOutputStream stream;

	private OperationHeaders headers;

	// ===========================================================
	// = Constructors
	// ===========================================================

	public MultipartNetworkOperationBuilder()
	{
		// Chosen once per builder, so every operation it builds shares this boundary.
		this.boundary = generateBoundary();
		this.stream = new ByteArrayOutputStream();
	}

	// ===========================================================
	// = Building
	// ===========================================================

	public NetworkOperation build()
	{
		writeEndBoundary();

		// toByteArray returns a copy, so the reset below does not affect the returned data.
		final byte[] data = this.stream.toByteArray();

		reset();

		return new MultipartNetworkOperation(this.headers, this.boundary, data);
	}

	// ===========================================================
	// = Custom Headers
	// ===========================================================

	public OperationHeaders getHeaders()
	{
		return this.headers;
	}

	public void setHeaders(final OperationHeaders headers)
	{
		this.headers = headers;
	}

	// ===========================================================
	// = Adding Fields
	// ===========================================================

	public void addField(final String name, final Object value)
	{
		// value must be non-null, since toString is called on it.
		addField(name, value.toString());
	}

	/**
	 * Example: addField("a", "1") appends --boundary, the Content-Disposition line with name="a",
	 * the text/plain line, a blank line, then 1 and CRLF.
	 */
	public void addField(final String name, final String value)
	{
		writeBoundary();

		writeLine(String.format("Content-Disposition: form-data; name=\"%s\"", name));
		writeLine("Content-type: text/plain; charset=utf-8");
		writeEOL();

		write(value);

		writeEOL();
	}

	// ===========================================================
	// = Adding Files
	// ===========================================================

	public void addFile(final String name, final String filename, final byte[] data)
	{
		addFile(name, filename, data, null);
	}

	public void addFile(final String name, final String filename, final byte[] data, final String contentType)
	{
		writeBoundary();

		writeLine(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", name, filename));
		// Without a content type, the part carries only its Content-Disposition line.
		if (!StringUtils.isEmpty(contentType))
		{
			writeLine(String.format("Content-type: %s", contentType));
		}
		writeEOL();

		write(data);

		writeEOL();
	}

	// ===========================================================
	// = Resetting
	// ===========================================================

	public void reset()
	{
		this.stream.reset();
	}

	// ===========================================================
	// = Methods
	// ===========================================================

	private static String generateBoundary()
	{
		final StringBuilder buf = new StringBuilder();

		final Random rand = new Random();

		// Length ranges from 30 to 40, since nextInt(11) gives 0 to 10.
		final int count = 30 + rand.nextInt(11);

		for (int i = 0; i < count; i++)
		{
			final int pos = rand.nextInt(MULTIPART_CHARS.length());
			buf.append(MULTIPART_CHARS.charAt(pos));
		}

		return buf.toString();
	}

	private void writeBoundary()
	{
		// An opening boundary is two dashes, the boundary and CRLF; the closing one adds two more
		// dashes before its CRLF.
		write("--");
		write(this.boundary);
		writeEOL();
	}

	private void writeEndBoundary()
	{
		write("--");
		write(this.boundary);
		write("--");
		writeEOL();
	}

	private void writeLine(final String value)
	{
		write(value);
		writeEOL();
	}

	private void writeEOL()
	{
		write("\r\n");
	}

	/**
	 * The catch blocks satisfy the checked exceptions declared by getBytes and OutputStream.write.
	 */
	private void write(final String value)
	{
		try
		{
			this.stream.write(value.getBytes("UTF-8"));
		}
		catch (final Exception e)
		{
			// nothing
		}
	}

	private void write(final byte[] value)
	{
		try
		{
			this.stream.write(value);
		}
		catch (final Exception e)
		{
			// nothing
		}
	}

	// ===========================================================
	// = Inner and Anonymous Classes
	// ===========================================================

	public static class MultipartNetworkOperation implements NetworkOperation
	{
		private final OperationHeaders extraHeaders;
		private final String boundary;
		private final byte[] data;

		public MultipartNetworkOperation(final OperationHeaders extraHeaders, final String boundary, final byte[] data)
		{
			this.extraHeaders = extraHeaders;
			this.boundary = boundary;
			this.data = data;
		}

		@Override
		public String getRequestMethod()
		{
			return "POST";
		}

		@Override
		public byte[] getData()
		{
			return this.data;
		}

		@Override
		public String getContentType()
		{
			// Receivers split the parts on this boundary, which is the one written into data.
			return "multipart/form-data; charset=utf-8; boundary=" + this.boundary;
		}

		@Override
		public Map<String, String> getExtraHeaders()
		{
			return this.extraHeaders;
		}

		@Override
		public boolean isHumanReadable()
		{
			// Bodies under 1024 bytes are logged in full by NetworkRequest in debug mode; larger
			// ones log only the URL.
			return this.data.length < 1024;
		}
	}
}
