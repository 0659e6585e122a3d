/*
 * Device management commands for the action board under command byte 0x91 with subcommands 0x01 to
 * 0x07. The setters only send a frame, while the getters and echoTest also return the first reply
 * frame or null. Numeric fields are packed with decToHex: the 2-byte counts and timings
 * little-endian, and the terminal parameter length big-endian.
 */
package com.dalmeren.sdk.protocol.financialmodule;

import java.util.ArrayList;
import java.util.List;

/**
 * 机具管理操作模块
 *
 */
public class Manager extends FinancialModule {

	// 蜂鸣器设置
	public void Buzzer(int times, int frequency, int time, int interval) {
		List<Byte> dataList = new ArrayList<Byte>();
		// Four 2-byte little-endian fields in the order times, frequency, time, interval; e.g.
		// times 3 goes out as 03 00.
		for (byte[] bytes : new byte[][] { decToHex(times, 2, 1),
				decToHex(frequency, 2, 1), 
				decToHex(time, 2, 1),
				decToHex(interval, 2, 1) }){
			for(int i=0 ; i<bytes.length ; i++){
				dataList.add(bytes[i]);
			}
		}
		byte[] writeBytes = generateBytes(new byte[]{(byte) 0x91, 0x01}, dataList);
		sendBytes(writeBytes);
	}

	// LED灯设置
	public void LED(int times, int color, int interval) {
		List<Byte> dataList = new ArrayList<Byte>();
		// color is a single byte between the two 2-byte little-endian fields.
		for (byte[] bytes : new byte[][] { decToHex(times, 2, 1),
				decToHex(color, 1, 0),
				decToHex(interval, 2, 1) }){
			for(int i=0 ; i<bytes.length ; i++){
				dataList.add(bytes[i]);
			}
		}
		byte[] writeBytes = generateBytes(new byte[]{(byte) 0x91, 0x02}, dataList);
		sendBytes(writeBytes);
	}

	// 设置日期
	public void setDate(String date) {
		List<Byte> dataList = new ArrayList<Byte>();
		for(int i=0 ; i<date.length() ; i++){
			// Each char is cast straight to a byte, so only characters up to 0xFF pass unchanged,
			// and the date has no length prefix.
			dataList.add((byte)date.charAt(i));
		}
		byte[] writeBytes = generateBytes(new byte[]{(byte) 0x91, 0x03}, dataList);
		sendBytes(writeBytes);
	}

	// 获取日期
	public byte[] getDate() {
			
		byte[] writeBytes = generateBytes(new byte[]{(byte) 0x91, 0x04}, null);
		sendBytes(writeBytes);
		return receiveBytes();
	}

	// 设置终端参数(参数长度，终端参数)
	public void setTerminalParam(byte[] data) {
		List<Byte> dataList = new ArrayList<Byte>();
		// A 2-byte big-endian length comes before the raw data; e.g. 300 bytes of data are
		// preceded by 01 2C.
		for (byte[] bytes : new byte[][] {
				decToHex(data.length, 2, 0),
				data }){
			for(int i=0 ; i<bytes.length ; i++){
				dataList.add(bytes[i]);
			}
		}
		byte[] writeBytes = generateBytes(new byte[]{(byte) 0x91, 0x05}, dataList);
		sendBytes(writeBytes);
	}

	// 获取终端参数
	public byte[] getTerminalParam() {
		byte[] writeBytes = generateBytes(new byte[]{(byte) 0x91, 0x06}, null);
		sendBytes(writeBytes);
		return receiveBytes();
	}

	// 测试动作板
	public byte[] echoTest(byte[] echoContent) {
		// The content is sent unchanged with no length field, and the reply frame is returned as
		// is.
		List<Byte> dataList = new ArrayList<Byte>();
		for(int i=0 ; i<echoContent.length ; i++){
			dataList.add(echoContent[i]);
		}
		byte[] writeBytes = generateBytes(new byte[]{(byte) 0x91, 0x07}, dataList);
		sendBytes(writeBytes);
		return receiveBytes();
	}

}
