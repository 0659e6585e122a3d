/*
 * Singleton for the card reader. openCardReader hands mode, timeout, screen text and handler to a
 * fresh CardReaderThread, which blocks on magcard.openCardReader and posts at most one message.
 * readCardInfo and readCardNum are synchronous: the first returns the payload for the requested
 * tracks, and the second reads all three tracks and keeps characters up to '='. Each open request
 * keeps its own parameters in its own thread object, so concurrent requests do not overwrite each
 * other.
 */
package com.dalmeren.sdk.function.financialmodule;

import android.os.Handler;
import android.os.Message;

import com.dalmeren.sdk.protocol.financialmodule.Magcard;

public class FMagcard extends FinancialDevice{
	
	/**
	 * Bit flags for the mode argument, combinable with |, e.g. READ_MAGCARD|CHECK_ICCARD gives
	 * 0x03.
	 */
	public static int READ_MAGCARD = 0x01;
	public static int CHECK_ICCARD = 0x02;
	public static int CHECK_NONCONTACTCARD = 0x04;
	
	/**
	 * Track bits for readCardInfo; readCardNum ORs all three into 0x07.
	 */
	public static int MODE_FIRSTTRACK = 0x01;
	public static int MODE_SECONDTRACK = 0x02;
	public static int MODE_THIRDTRACK = 0x04;
	
	private Magcard magcard = new Magcard();
	
	private FMagcard(){

	}
	
	private static FMagcard fMagcard = new FMagcard();
	
	public static FMagcard getInstance(){
		return fMagcard;
	}
	
	public void openCardReader(int _mode,int _timeout,String _ScreenMessage,Handler _handler){
		CardReaderThread cardReaderThread = new CardReaderThread();
		cardReaderThread.setMode(_mode);
		cardReaderThread.setTimeout(_timeout);
		cardReaderThread.setScreenMessage(_ScreenMessage);
		cardReaderThread.setHandler(_handler);
		cardReaderThread.start();
	}
	
	/**
	 * All four setters are called before start(); run() reads the fields only once, after that.
	 */
	private class CardReaderThread extends Thread{
		
		private int mode;
		private int timeout;
		private String ScreenMessage;
		private Handler handler;
		
		public void setMode(int mode) {
			this.mode = mode;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		public void setScreenMessage(String screenMessage) {
			ScreenMessage = screenMessage;
		}

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			byte[] buffer = magcard.openCardReader(mode, timeout, ScreenMessage);
			// A null reply ends the thread without posting, so the handler receives no message for
			// this request.
			if(buffer == null){
				return;
			}
			buffer = getData(buffer);
			Message message = new Message();
			// A first payload byte of 0x11 is reported as MAGCARDREAD_EXECEPTION; otherwise that
			// byte is boxed into obj as a Byte.
			if(buffer[0] == 0x11){
				message.what = MAGCARDREAD_EXECEPTION;
			}else{
				message.what = GET_MAGCARDINFO_MSG;
				message.obj = buffer[0];
			}
			handler.sendMessage(message);
		}		
	}
	
	public void closeCardReader(){
		magcard.closeCardReader();
	}
	
	public byte[] readCardInfo(int _mode){
		byte[] buffer = magcard.readCardInfo(_mode);
		buffer = getData(buffer);
		return buffer;
	}
	
	// Reads the card number from the track data, starting at offset 36 up to '='
	public String readCardNum(){
		byte[] buffer = magcard.readCardInfo(MODE_FIRSTTRACK|MODE_SECONDTRACK|MODE_THIRDTRACK);
		buffer = getData(buffer);
		StringBuffer cardInfoNum = new StringBuffer();
		// Each byte becomes one char; if no '=' follows, everything to the end is kept, and a
		// buffer of 36 bytes or fewer gives "".
		for(int i = 36 ; i < buffer.length ; i++){
			char temp = (char) buffer[i];
			if(temp!='='){
				cardInfoNum.append((char)buffer[i]);
			}else{
				break;
			}
		}
		return cardInfoNum.toString();
	}
}
