/*
 * Issues record-storage commands framed with 0xC1 plus a subcommand byte. Every method starts its
 * payload with the database name as a two-byte length followed by its String.getBytes bytes. It
 * then appends command fields before calling generateBytes and sendBytes. initRecord sends without
 * reading a reply, while the other four return receiveBytes. updateRecord and getRecord choose
 * between lookup by record id and lookup by search text and time.
 */
package com.dalmeren.sdk.protocol.financialmodule;

import java.util.ArrayList;
import java.util.List;

public class Storage extends FinancialModule {
	/**
	 * Payload is the name block followed by five two-byte values in parameter order, so a 4-byte
	 * name gives 2+4+5*2 = 16 bytes. No reply is read here.
	 */
	public void initRecord(String dataBase, int keyLength, int nameOffset, int nameLengthLimit, int timeOffset, int timeLength) {
		List<Byte> dataList = new ArrayList<Byte>();
		// getBytes uses the platform default charset, so the length prefix counts encoded bytes,
		// not characters.
		byte[] dataBaseByte = dataBase.getBytes();
		byte[][] dataBytes = new byte[][] { decToHex(dataBaseByte.length, 2, 0), dataBaseByte, decToHex(keyLength, 2, 0), decToHex(nameOffset, 2, 0), decToHex(nameLengthLimit, 2, 0), decToHex(timeOffset, 2, 0), decToHex(timeLength, 2, 0) };
		for (byte[] bytes : dataBytes) {
			for (int i = 0; i < bytes.length; i++) {
				dataList.add(bytes[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xC1, 0x01 }, dataList);
		sendBytes(bytes);
	}

	public byte[] getRecordCount(String dataBase) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[] dataBaseByte = dataBase.getBytes();
		byte[][] dataBytes = new byte[][] { decToHex(dataBaseByte.length, 2, 0), dataBaseByte };
		for (byte[] bytes : dataBytes) {
			for (int i = 0; i < bytes.length; i++) {
				dataList.add(bytes[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xC1, 0x02 }, dataList);
		sendBytes(bytes);
		return receiveBytes();
	}

	public byte[] addRecord(String dataBase, String recordData) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[] dataBaseByte = dataBase.getBytes();
		byte[] recordDataByte = recordData.getBytes();
		// Record data gets its own two-byte length prefix after the name block, so both strings
		// are delimited.
		byte[][] dataBytes = new byte[][] { decToHex(dataBaseByte.length, 2, 0), dataBaseByte, decToHex(recordDataByte.length, 2, 0), recordDataByte };
		for (byte[] bytes : dataBytes) {
			for (int i = 0; i < bytes.length; i++) {
				dataList.add(bytes[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xC1, 0x03 }, dataList);
		sendBytes(bytes);
		return receiveBytes();
	}

	public byte[] updateRecord(String dataBase, int recordId, String searchData, String searchTime, String recordData) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[][] dataBytes = null;
		// A non-zero recordId selects by id and ignores searchData and searchTime, which may then
		// be null. With id 0 all three strings are encoded, and a null one throws
		// NullPointerException.
		if (recordId != 0) {
			byte[] dataBaseByte = dataBase.getBytes();
			byte[] recordDataByte = recordData.getBytes();
			// Both search fields are sent as two zero bytes. The one array is listed twice because
			// the loop only reads it.
			byte[] searchPart = new byte[] { 0, 0 };
			// recordId takes four bytes and passes 1 as decToHex's third argument, unlike the
			// two-byte lengths.
			dataBytes = new byte[][] { decToHex(dataBaseByte.length, 2, 0), dataBaseByte, decToHex(recordId, 4, 1), searchPart, searchPart, decToHex(recordDataByte.length, 2, 0), recordDataByte };
		} else {
			byte[] dataBaseByte = dataBase.getBytes();
			byte[] searchDataByte = searchData.getBytes();
			byte[] searchTimeByte = searchTime.getBytes();
			byte[] recordDataByte = recordData.getBytes();
			dataBytes = new byte[][] { decToHex(dataBaseByte.length, 2, 0), dataBaseByte, decToHex(recordId, 4, 1), decToHex(searchDataByte.length, 2, 0), searchDataByte, decToHex(searchTimeByte.length, 2, 0), searchTimeByte, decToHex(recordDataByte.length, 2, 0), recordDataByte };
		}
		for (byte[] bytes : dataBytes) {
			for (int i = 0; i < bytes.length; i++) {
				dataList.add(bytes[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xC1, 0x04 }, dataList);
		sendBytes(bytes);
		return receiveBytes();
	}

	public byte[] getRecord(String dataBase, int recordId, String searchData, String searchTime) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[][] dataBytes = null;
		// Same id-or-search choice as updateRecord, without the trailing record data.
		if (recordId != 0) {
			byte[] dataBaseByte = dataBase.getBytes();
			byte[] searchPart = new byte[] { 0, 0 };
			dataBytes = new byte[][] { decToHex(dataBaseByte.length, 2, 0), dataBaseByte, decToHex(recordId, 4, 1), searchPart, searchPart };
		} else {
			byte[] dataBaseByte = dataBase.getBytes();
			byte[] searchDataByte = searchData.getBytes();
			byte[] searchTimeByte = searchTime.getBytes();
			dataBytes = new byte[][] { decToHex(dataBaseByte.length, 2, 0), dataBaseByte, decToHex(recordId, 4, 1), decToHex(searchDataByte.length, 2, 0), searchDataByte, decToHex(searchTimeByte.length, 2, 0), searchTimeByte };
		}
		for (byte[] bytes : dataBytes) {
			for (int i = 0; i < bytes.length; i++) {
				dataList.add(bytes[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xC1, 0x05 }, dataList);
		sendBytes(bytes);
		return receiveBytes();
	}
}
