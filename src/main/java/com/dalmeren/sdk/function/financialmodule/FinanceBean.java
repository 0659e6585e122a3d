/*
 * Holds the parsed parts of one reply frame as filled by FinancialDevice.getRespondBean: the
 * command number as a hex string, the two-character response code and the payload. setData keeps
 * the array reference it is given, and getData returns that same array.
 */
package com.dalmeren.sdk.function.financialmodule;

public class FinanceBean {

	private String commandNum;
	private String respondCode;
	private byte[] Data;
	
	public String getCommandNum() {
		return commandNum;
	}
	public void setCommandNum(String commandNum) {
		this.commandNum = commandNum;
	}
	public String getRespondCode() {
		return respondCode;
	}
	public void setRespondCode(String respondCode) {
		this.respondCode = respondCode;
	}
	public byte[] getData() {
		return Data;
	}
	public void setData(byte[] data) {
		Data = data;
	}
	
}
