/*
 * Singleton that runs each keyboard request on a new thread and posts the outcome to a caller
 * Handler using the message codes from FinancialDevice. Arguments are first copied into instance
 * fields that the thread reads later. These fields and the handler are shared by all calls, so a
 * second request started before the first thread reads them can hand it the newer values. Payloads
 * become UTF-8 strings in message.obj, while timeouts are signalled only by the message code, with
 * obj left empty.
 */
package com.dalmeren.sdk.function.financialmodule;

import android.os.Handler;
import android.os.Message;

import com.dalmeren.sdk.protocol.financialmodule.Keyboard;

public class FKeyboard extends FinancialDevice {

	public static int MONEY_INPUT_TYPE = 1;
	public static int NUMSTRING_INPUT_TYPE = 2;
	public static int STRING_INPUT_TYPE = 3;
	public static int PASSWORD_INPUT_TYPE = 4;

	public static int NORMAL_DISPLAY = 0;
	public static int REVERSE_DISPLAY = 1;

	private Keyboard keyboard = new Keyboard();
	/**
	 * Holds the handler from the most recent call; every running thread posts to whatever handler
	 * is stored here when it finishes.
	 */
	private Handler handler;

	private FKeyboard() {
	}

	private long timeout;
	private int timeout_input;
	private int inputType;
	private int minlength;
	private int maxlength;
	private int firstLineType;
	private String firstLineContent;

	private static FKeyboard fKeyboard = new FKeyboard();

	public static FKeyboard getInstance() {
		return fKeyboard;
	}

	public void getBufferKeyValue(Handler _handler) {
		handler = _handler;
		new Thread() {
			@Override
			public void run() {
				byte[] buffer = keyboard.getBufferKeyValue();
				buffer = getData(buffer);
				Message message = new Message();
				message.obj = BytestoString(buffer);
				message.what = GET_BUFFERKEY_MSG;
				handler.sendMessage(message);
			}
		}.start();
	}

	public void getKeyValue(long _timeout, Handler _handler) {
		timeout = _timeout;
		handler = _handler;
		new Thread() {
			@Override
			public void run() {
				byte[] buffer = keyboard.getKeyValue(timeout);
				buffer = getData(buffer);
				Message message = new Message();
				// An empty payload or a first byte of zero is reported as KEYVALUE_OVERTIME
				// instead of a key value.
				if (buffer.length == 0 || buffer[0] == 0x00) {
					message.what = KEYVALUE_OVERTIME;
				} else {
					message.obj = BytestoString(buffer);
					message.what = GET_KEYVALUE_MSG;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	public void getInputedStr(int _timeout, int _inputType, int _minlength,
			int _maxlength, int _firstLineType, String _firstLineContent,
			Handler _handler) {
		this.timeout_input = _timeout;
		this.inputType = _inputType;
		this.minlength = _minlength;
		this.maxlength = _maxlength;
		this.firstLineType = _firstLineType;
		this.firstLineContent = _firstLineContent;
		this.handler = _handler;
		new Thread() {
			@Override
			public void run() {
				byte[] buffer = keyboard.getInputedStr(timeout_input,
						inputType, minlength, maxlength, firstLineType,
						firstLineContent);
				// Keeps the whole frame because getData drops the header, and getRespond needs
				// header bytes 7 and 8.
				byte[] RealBuffer = buffer;
				buffer = getData(buffer);
				String Respond = getRespond(RealBuffer);
				Message message = new Message();
				// Only response code "07" maps to INPUTSTRING_OVERTIME; any other code is posted
				// as GET_INPUTSTRING_MSG with the payload string, even when the payload is empty.
				if (Respond.equals("07")) {
					message.what = INPUTSTRING_OVERTIME;
				} else {
					message.obj = BytestoString(buffer);
					message.what = GET_INPUTSTRING_MSG;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
