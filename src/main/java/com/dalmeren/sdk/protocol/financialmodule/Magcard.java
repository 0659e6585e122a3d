/*
 * Magnetic card commands for the action board under command byte 0xD1: open (0x01) and read (0x04)
 * return the first reply frame, while close (0x02) only sends.
 */
package com.dalmeren.sdk.protocol.financialmodule;

import java.util.ArrayList;
import java.util.List;

/**
 * 磁卡操作模块
 *
 */
public class Magcard extends FinancialModule {

	// 开通mag卡			  
	public byte[] openCardReader(int display, int timeOut, String user) {
		byte[] cmd = { (byte) 0xd1, (byte) 0x01 };
		List<Byte> dataList = new ArrayList<Byte>();
		byte[]   DataArray;//显示信息
		// display and timeOut each keep only their low byte, so a timeout of 256 goes out as 00.
		for (byte[] bytes : new byte[][] {
				decToHex(display, 1, 0),// 显示方式
				decToHex(timeOut, 1, 0) }){// 超时时间
			for(int i=0 ; i<bytes.length ; i++){
				dataList.add(bytes[i]);
			}
		}
		// The text uses the default charset and has no length field of its own; only the frame's
		// len marks where it ends.
		DataArray = user.getBytes();

		for(int i=0 ; i<DataArray.length ; i++){
			dataList.add(DataArray[i]);
		}
		
		byte[] writeBytes = generateBytes(cmd, dataList);
		sendBytes(writeBytes);
		return receiveBytes();
	}

	// 关闭mag卡
	public void closeCardReader() {
		byte[] cmd = { (byte) 0xd1, (byte) 0x02 };
		byte[] writeBytes = generateBytes(cmd, null);
		sendBytes(writeBytes);
	}

	// 读取mag卡
	public byte[] readCardInfo(int type) {
		byte[] cmd = { (byte) 0xd1, (byte) 0x04 };
		List<Byte> dataList = new ArrayList<Byte>();
		for (byte[] bytes : new byte[][] { decToHex(type, 1, 0) }){
			for(int i=0 ; i<bytes.length ; i++){
				dataList.add(bytes[i]);
			}
		}
		byte[] writeBytes = generateBytes(cmd, dataList);
		sendBytes(writeBytes);
		return receiveBytes();
	}
	
}
