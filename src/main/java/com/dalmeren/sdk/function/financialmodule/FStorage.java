/*
 * Singleton over Storage for named records kept on the device. initRecord sends a record layout
 * and returns nothing. The other calls decode the reply payload as a four-byte count, a one-byte
 * status or a UTF-8 record string, and -1 marks a reply whose payload is too short.
 */
package com.dalmeren.sdk.function.financialmodule;

import com.dalmeren.sdk.protocol.financialmodule.Storage;

public class FStorage extends FinancialDevice {

	private FStorage() {
	}

	private static FStorage fStorage = new FStorage();

	public static FStorage getInstance() {
		return fStorage;
	}

	private Storage storage = new Storage();

	public void initRecord(String recordName, int recordLen, int offset1,
			int length1, int offset2, int length2) {
		storage.initRecord(recordName, recordLen, offset1, length1, offset2,
				length2);
	}

	public int getRecordCount(String recordName) {
		byte[] buffer = storage.getRecordCount(recordName);
		buffer = getData(buffer);
		if (buffer.length < 4) {
			return -1;
		}
		int sum = 0;
		int m = 1;
		// Count is sent as four little-endian bytes
		for (int i = 0; i < 4; i++) {
			// E.g. 05 01 00 00 gives 5 + 1*256 = 261; a top byte of 0x80 or more wraps the int to
			// a negative value.
			sum += (buffer[i] & 0xff) * m;
			m *= 256;
		}
		return sum;
	}

	public int addRecord(String recordName, String record) {
		byte[] buffer = storage.addRecord(recordName, record);
		buffer = getData(buffer);
		if (buffer.length == 0) {
			return -1;
		}
		// The status byte is signed, so values above 0x7F come back negative, and 0xFF returns -1
		// just as an empty reply does.
		return buffer[0];
	}

	public int updateRecord(String recordName, int ID, String KeyStr1,
			String KeyStr2, String record) {
		byte[] buffer = storage.updateRecord(recordName, ID, KeyStr1, KeyStr2,
				record);
		buffer = getData(buffer);
		if (buffer.length == 0) {
			return -1;
		}
		return buffer[0];
	}

	public String getRecord(String recordName, int ID, String KeyStr1,
			String KeyStr2) {
		byte[] buffer = storage.getRecord(recordName, ID, KeyStr1, KeyStr2);
		buffer = getData(buffer);
		// An empty or short reply yields an empty payload, so this returns "".
		return BytestoString(buffer);
	}
}
