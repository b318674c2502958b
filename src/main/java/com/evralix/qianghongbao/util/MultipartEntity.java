package com.evralix.qianghongbao.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A multipart/form-data body built in memory: text parts and JPEG file parts.
 */
public class MultipartEntity {
	/**
	 * One boundary per instance; no part value may contain this text, or the part ends early.
	 */
	private final String mBoundary = "----LMBoundary" + System.currentTimeMillis();
	private final ByteArrayOutputStream mParts = new ByteArrayOutputStream();

	public void addStringPart(String name, String value) {
		// Each part is "--" boundary, headers, a blank line, the value and CRLF.
		write("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n");
	}

	/**
	 * The part is sent as file "name.jpg" of type image/jpeg.
	 */
	public void addBinaryPart(String name, byte[] jpeg) {
		write("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + name + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
		mParts.write(jpeg, 0, jpeg.length);
		write("\r\n");
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	/**
	 * The parts added so far followed by the closing boundary.
	 */
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// mParts is copied, not closed, so getBody can be called again and parts can still be
		// added.
		byte[] parts = mParts.toByteArray();
		body.write(parts, 0, parts.length);
		byte[] end = ("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		body.write(end, 0, end.length);
		return body.toByteArray();
	}

	private void write(String str) {
		// All text is UTF-8, matching the charset declared on text parts.
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		mParts.write(bytes, 0, bytes.length);
	}
}
