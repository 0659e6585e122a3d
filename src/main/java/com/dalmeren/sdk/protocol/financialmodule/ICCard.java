/*
 * IC card commands for the action board, each sent with command byte 0xE1 and a subcommand from
 * 0x01 to 0x05. ICDetect, ICPowerOn and ICCommunicate return the board's reply frame, or null when
 * none is found; setType and ICPowerOff only send and read no reply.
 */
package com.dalmeren.sdk.protocol.financialmodule;

import java.util.ArrayList;
import java.util.List;

/**
 * IC卡操作模块
 *
 */
public class ICCard extends FinancialModule {

	// 检测卡槽状态
	public byte[] ICDetect() {
		byte[] cmd = { (byte) 0xe1, (byte) 0x01 };
		byte[] writeBytes = generateBytes(cmd, null);
		sendBytes(writeBytes);
		return receiveBytes();
	}
	
	// 设置卡座类型
	public void setType(byte type) {
		List<Byte> dataList = new ArrayList<Byte>();
		dataList.add(type);
		byte[] cmd = { (byte) 0xe1, (byte) 0x02 };
		byte[] writeBytes = generateBytes(cmd, dataList);
		sendBytes(writeBytes);
	}

	// IC卡上电
	public byte[] ICPowerOn(int poweronType, int cardtype) {
		List<Byte> dataList = new ArrayList<Byte>();
		// Both ints are narrowed to their low byte, so values above 255 lose their high bits.
		dataList.add((byte) poweronType);
		dataList.add((byte) cardtype);
		byte[] cmd = { (byte) 0xe1, (byte) 0x03 };
		byte[] writeBytes = generateBytes(cmd, dataList);
		sendBytes(writeBytes);
		return receiveBytes();
	}

	// 关闭IC卡连接
	public void ICPowerOff(int offtype) {
		List<Byte> dataList = new ArrayList<Byte>();
		dataList.add((byte) offtype);
		byte[] cmd = { (byte) 0xe1, (byte) 0x04 };
		byte[] writeBytes = generateBytes(cmd, dataList);
		sendBytes(writeBytes);
	}
	
	//发送APDU指令
	public byte[] ICCommunicate(int cardtype, byte[] APDU){
		List<Byte> dataList = new ArrayList<Byte>();
		dataList.add((byte) cardtype);
		// The APDU length goes out as two bytes, high byte first, ahead of the APDU itself; e.g. a
		// 5-byte APDU adds 00 05.
		dataList.add((byte) ((APDU.length >> 8) & 0xFF));
		dataList.add((byte) (APDU.length & 0xFF));
		for(int i = 0; i < APDU.length; i++){
			dataList.add(APDU[i]);
		}
		byte[] cmd = { (byte) 0xe1, (byte) 0x05 };
		byte[] writeBytes = generateBytes(cmd, dataList);
		sendBytes(writeBytes);
		return receiveBytes();
	}
}
