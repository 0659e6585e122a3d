/*
 * Lets inter-board device classes pull the data field out of a reply frame without reading past
 * the buffer, and turn text into UTF-8 bytes and back.
 */
package com.dalmeren.sdk.function.interboard;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Base of the inter-board devices: the data of a reply frame and the text conversions.
 */
public class InterboardDevice {

	// Frame: 0x55, length L (high byte first), cmd, param, L-6 data bytes, 0xF0 0x0F
	protected byte[] getData(byte[] buffer) {
		int datalocation = 5;
		if (buffer == null || buffer.length < datalocation) {
			return new byte[0];
		}
		// L counts every byte but the start byte. For example L = 7 is an 8-byte frame with one
		// data byte, buffer[5].
		int dataLength = (buffer[1] & 0xff) * 256 + (buffer[2] & 0xff) - 6;
		// Clamped so that a truncated buffer, or an L below 6, yields fewer bytes or none, never
		// an index past the end.
		dataLength = Math.max(0, Math.min(dataLength, buffer.length - datalocation));
		return Arrays.copyOfRange(buffer, datalocation, datalocation + dataLength);
	}

	protected byte[] StringtoBytes(String str) {
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	protected String BytestoString(byte[] buffer) {
		try {
			return new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
