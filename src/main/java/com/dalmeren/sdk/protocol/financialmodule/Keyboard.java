/*
 * Keypad commands for the action board under command byte 0xB1; each builds its data with
 * decToHex, sends it through the base class and returns the first reply frame. getBufferKeyValue
 * and getKeyValue both use subcommand 0x02, the first with no data and the second with a 4-byte
 * timeout.
 */
package com.dalmeren.sdk.protocol.financialmodule;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码键盘操作模块
 *
 */
public class Keyboard extends FinancialModule {

	// 获取动作板键盘缓冲区内的键值
	public byte[] getBufferKeyValue() {
		byte[] cmd = { (byte) 0xb1, (byte) 0x02 };
		byte[] writeBytes = generateBytes(cmd, null);
		sendBytes(writeBytes);
		return receiveBytes();
	}

	// 获取键值
	public byte[] getKeyValue(long timeout) {
		byte[] cmd = { (byte) 0xb1, (byte) 0x02 };
		List<Byte> dataList = new ArrayList<Byte>();
		// The timeout is sent as 4 bytes, least significant first.
		for (byte[] bytes : new byte[][] { decToHex(timeout, 4, 1) }){
			for(int i=0 ; i<bytes.length ; i++){
				dataList.add(bytes[i]);
			}
		}
		byte[] writeBytes = generateBytes(cmd, dataList);
		sendBytes(writeBytes);
		return receiveBytes();
	}

	// 得到用户输入
	// 超时(秒)，键盘显示类型，最小长度，最大长度，首行显示类型，首行内容
	public byte[] getInputedStr(int timeout, int keybroadType, int minlength,
			int maxlength, int firstlineType, String firstLine) {
		byte[] cmd = { (byte) 0xb1, (byte) 0x03 };
		// Uses the platform default charset, and the sent length is this byte count, not the
		// character count.
		byte[]  dataarray = firstLine.getBytes();
		List<Byte> dataList = new ArrayList<Byte>();
		
		
		// Seconds become milliseconds sent little-endian, while the one-byte fields and the 2-byte
		// text length are big-endian; e.g. timeout 30 gives 30000, sent as 30 75 00 00.
		for (byte[] bytes : new byte[][] { decToHex(timeout * 1000, 4, 1),// 超时时间(毫秒)
				decToHex(keybroadType, 1, 0),
				decToHex(minlength, 1, 0), decToHex(maxlength, 1, 0),
				decToHex(firstlineType, 1, 0),// 首行显示类型
				decToHex(dataarray.length, 2, 0) }) {// 首行内容长度
			for(int i=0 ; i<bytes.length ; i++){
				dataList.add(bytes[i]);
			}
		}
		for(int i=0 ; i<dataarray.length ; i++){
			dataList.add(dataarray[i]);
		}
		
		byte[] writeBytes = generateBytes(cmd, dataList);
		sendBytes(writeBytes);
			
		return receiveBytes();
	}

}
