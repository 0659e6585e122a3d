/*
 * Base class for action-board commands: subclasses build a frame with generateBytes, send it with
 * sendBytes and, when they expect an answer, call receiveBytes to extract the first 0x02-framed
 * reply. The static adpter field picks serial port MT0 or Bluetooth for every instance at once.
 * Over serial, sendBytes connects MT0 and only receiveBytes closes it. The last frame sent is kept
 * in sendedBytes.
 */
package com.dalmeren.sdk.protocol.financialmodule;

import com.dalmeren.sdk.bluetooth.BluetoothIO;
import com.dalmeren.sdk.bluetooth.ConnectThread;
import com.dalmeren.sdk.serialport.SerialPortControl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FinancialModule {

	/**
	 * 与动作板连接的通信方式
	 */
	/**串口**/
	public static final int COMMUNICATE_SERIAL = 0x1000;
	/**蓝牙**/
	public static final int COMMUNICATE_BLUETOOTH = 0x1001;
	
	/**
	 * Static, so changing it switches the transport for all FinancialModule instances, not just
	 * one.
	 */
	public static int adpter = COMMUNICATE_SERIAL;
	
	private OutputStream output = null;
	private InputStream input = null;
	
	private BluetoothIO bluetoothIO = null;
	
	protected byte[] sendedBytes;
	
	/**
	 * 设置发送的指令
	 * @param sendedBytes 发送的指令的byte数组
	 */
	public void setSendedBytes(byte[] sendedBytes){
		this.sendedBytes= sendedBytes;
	}
	
	/**
	 * 获取发送的指令
	 * @return 发送的指令
	 */
	public byte[] getSendedBytes(){
		return this.sendedBytes;
	}
	
	
	/**
	 * 数字转换成指定字节数的十六进制数
	 * @param dec 十进制数字
	 * @param num 控制生成字符串的长度
	 * @param order 顺序或逆序
	 * @return 十六进制字节数组
	 */
	protected byte[] decToHex(long dec, int num, int order) {
		// Order 0 gives big-endian output and any other order little-endian; only the low num
		// bytes of dec are kept. Example: 1000 with num 4 gives 00 00 03 E8 for order 0 and E8 03
		// 00 00 otherwise.
		byte[] ret = new byte[num];
		if (order == 0) {
			for (int i = num - 1; i >= 0; i--) {
				ret[i] = (byte) (dec % 256 & 0xFF);
				dec >>= 8;
			}
		} else {
			for (int i = 0; i < num; i++) {
				ret[i] = (byte) (dec % 256 & 0xFF);
				dec >>= 8;
			}
		}

		return ret;
	}
	
	/**
	 * 生成动作板的指令集合，已经加上数据头、CMD、LEN、结束符
	 * @param cmd 指令
	 * @param dataList 指令数据
	 * @return cmd，len，0x03的byte[]
	 */
	protected byte[] generateBytes(byte[] cmd, List<Byte> dataList) {
		byte[] buf;
		
		List<Byte> bytes = new ArrayList<Byte>();
		bytes.add((byte) 0x02);
		
		int len = 0;
		if (dataList != null) {
			// Layout is 0x02, len as two bytes low byte first, two cmd bytes, 0x2F 0x00, the data,
			// then 0x03 0x00, so the whole frame is len + 5 bytes; e.g. no data gives len 4 and 9
			// bytes. receiveBytes uses the same len + 5 rule.
			len = dataList.size() + 4;
		} else {
			len = 4;
		}

		/* 起始LEN */
		bytes.add((byte) ((len % 256) & 0xFF));
		/* 结束LEN */
		bytes.add((byte) (((len / 256) & 0xFF)));
        
		/*
		 * CMD
		 */
		bytes.add(cmd[0]);
		// cmd must hold at least two bytes; only the first two are used.
		bytes.add(cmd[1]);

		bytes.add((byte)0x2F);
		bytes.add((byte)0x00);

		if (dataList != null) {
			for(int i=0 ; i<dataList.size() ; i++){
				bytes.add(dataList.get(i));
			}
		}
		
		bytes.add((byte)0x03);
		bytes.add((byte)0x00);
		buf = new byte[bytes.size()];
		for(int i = 0 ; i< bytes.size() ; i++){
			buf[i] = bytes.get(i);
		}
		
		return buf;
	}
	
	/**
	 * 通过串口或蓝牙发送指令到动作板
	 * @param bytes 指令byte数组
	 */
	protected void sendBytes(byte[] bytes){		
		// Both branches store the frame in sendedBytes and sleep 300 ms after writing before
		// returning.
		if (adpter == COMMUNICATE_SERIAL) {
			try {
				setSendedBytes(bytes);
				SerialPortControl.getInstance().connectMT0();
				output = SerialPortControl.getInstance().getSerialPortMT0().getOutputStream();
				output.write(bytes);
				Thread.sleep(300);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			setSendedBytes(bytes);
			bluetoothIO = ConnectThread.getBluetoothIO();
			bluetoothIO.write(bytes);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 通过串口或蓝牙读取动作板的回应
	 * @return 以0x02开头的回应帧，未找到时返回null
	 */
	protected byte[] receiveBytes(){
		byte[] buffer = new byte[2048];
		int i = 0;
		int length = 0;
		if (adpter == COMMUNICATE_SERIAL) {
			try {
				input = SerialPortControl.getInstance().getSerialPortMT0().getInputStream();
				// A negative read result counts as zero; if fewer than 9 bytes, the size of a
				// frame with no data, arrived, one more read appends after them.
				int count = Math.max(input.read(buffer), 0);
				if (count < 9) {
					input.read(buffer, count, buffer.length - count);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// MT0 is closed here even when reading fails, pairing with connectMT0 in
				// sendBytes.
				SerialPortControl.getInstance().closeMT0();
			}
		} else {
			bluetoothIO = ConnectThread.getBluetoothIO();
			buffer = bluetoothIO.read();
		}
		
		// Finds the first 0x02 and copies len + 5 bytes from there; returns null if none is found
		// or the declared frame would run past the buffer. Example: 02 05 00 at index 0 gives a
		// 10-byte frame.
		while(i < buffer.length){
			if(buffer[i] == 0x02){		
				if (i + 2 >= buffer.length) {
					return null;
				}
				length = (buffer[i+1] & 0xFF) + ((buffer[i+2] & 0xFF) * 256) + 5;
				if (length > buffer.length - i) {
					return null;
				}
				byte[] bytes = new byte[length];
				for(int j = 0 ; j < length ; j ++){
					bytes[j] = buffer[j+i];
				}
				return bytes;
			}else{
				i++;
				if(i >= buffer.length){
					return null;
				}
			}
		}
		return null;
	}
}
