/*
 * Base class for the module singletons, holding the Handler message codes and decoding device
 * reply frames. Fixed header positions are read: length in bytes 1–2, command number in 3–4,
 * response code in 7–8 and payload from 9 onward. getRespondBean bundles all three parts into one
 * FinanceBean. The string helpers convert with UTF-8 in both directions.
 */
package com.dalmeren.sdk.function.financialmodule;

import java.io.UnsupportedEncodingException;

public class FinancialDevice {
	
	//Handler消息标志
	public static final int GET_BUFFERKEY_MSG				=	0x0301;
	public static final int GET_KEYVALUE_MSG				=	0x0302;
	public static final int GET_INPUTSTRING_MSG				=	0x0303;
	public static final int KEYVALUE_OVERTIME				=	0x0304; //按键超时
	public static final int INPUTSTRING_OVERTIME			=	0x0305; //输入超时
	/**
	 * Card-reader results; with GET_MAGCARDINFO_MSG the obj field carries the first payload byte.
	 */
	public static final int GET_MAGCARDINFO_MSG 			= 	0x0401;
	public static final int MAGCARDREAD_EXECEPTION 			= 	0x0402;
	
	// Payload starts at offset 9; its length is the frame length minus 6
	protected byte[] getData(byte[] buffer){
		int datalocation = 9;
		if (buffer == null || buffer.length < datalocation) {
			return new byte[0];
		}
		// Length is little-endian in bytes 1 and 2 and counts six non-payload bytes, e.g. 0x0A,
		// 0x00 gives 10 - 6 = 4 bytes from index 9.
		int dataLength = (buffer[2] & 0xff) * 256 + (buffer[1] & 0xff) - 6;
		// Clamped to what the frame holds, e.g. a declared 4 in an 11-byte frame yields 2; a
		// negative length yields an empty array.
		dataLength = Math.max(0, Math.min(dataLength, buffer.length - datalocation));
		byte[] data = new byte[dataLength];
		for (int i = 0; i < data.length; i++, datalocation++) {
			data[i] = buffer[datalocation];
		}
		return data;
	}
	
	protected String getRespond(byte[] buffer){
		byte[] ReturnCode = new byte[2];
		// Requires a frame of at least nine bytes; the two bytes are read as UTF-8 text, e.g. "07"
		// compared by FKeyboard.
		ReturnCode[0] = buffer[7];
		ReturnCode[1] = buffer[8];
		String RespondState = "";
		try {
			RespondState = new String(ReturnCode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return RespondState;
	}
	
	protected String getCommandNum(byte[] buffer){
		byte[] CommandNum = new byte[2];
		CommandNum[0] = buffer[3];
		CommandNum[1] = buffer[4];
		// Big-endian, unlike the length; e.g. 0x03, 0x02 gives 770, returned as "302", and 0x00,
		// 0x05 gives "5" with no leading zeros.
		int num = (CommandNum[0] & 0xff) * 256 + (CommandNum[1] & 0xff);
		return Integer.toHexString(num);
	}
	
	protected FinanceBean getRespondBean(byte[] buffer){
		FinanceBean financeBean = new FinanceBean();
		financeBean.setCommandNum(getCommandNum(buffer));
		financeBean.setRespondCode(getRespond(buffer));
		financeBean.setData(getData(buffer));
		return financeBean;
	}
	
	protected String getDataString(byte[] buffer,int type){
		byte[] data = getData(buffer);
		String DataString = "";
		// Type 10 prints decimal and any other type prints 0x-prefixed hex padded to two digits;
		// each value is followed by a space, e.g. 0x05 gives "5 " or "0x05 ".
		if(type == 10){
			for (int i = 0; i < data.length; i++) {
				if(((data[i] & 0xff)) < 0x10){
					DataString += String.format("%d", data[i] & 0xff)+" ";
				}else{
					DataString += String.format("%d", data[i] & 0xff)+" ";
				}
			}
		}else{
			for (int i = 0; i < data.length; i++) {
				if(((data[i] & 0xff)) < 0x10){
					DataString += String.format("0x0%x", data[i])+" ";
				}else{
					DataString += String.format("0x%x", data[i])+" ";
				}
			}
		}
		return DataString;
	}
	
	/**
	 * Falls back to an empty array if UTF-8 is reported unsupported, so callers never get null
	 * from this path.
	 */
	protected byte[] StringtoBytes(String str){
		byte[] buffer = null;
		try {
			buffer = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			buffer = new byte[0];
		}
		return buffer;
	}
	
	protected String BytestoString(byte[] buffer){
		String str = "";
		try {
			str = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			str = "";
		}
		return str;
	}

}
