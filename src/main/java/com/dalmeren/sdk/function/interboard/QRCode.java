/*
 * Singleton that runs one exchange with the device on a background thread and reports the
 * resulting string to a Handler given by the caller. openQR sends a fixed command through the
 * protocol's QRCode call, extracts the payload with getData, converts it with BytestoString and
 * posts it with what 17 unless it matches one fixed reply. closeQR sends another fixed command and
 * then blocks the caller for 100 ms.
 */
package com.dalmeren.sdk.function.interboard;

import android.os.Handler;
import android.os.Message;

import com.dalmeren.sdk.protocol.interboard.InterboardProtocol;

import java.io.UnsupportedEncodingException;

/**
 * 文件名:二维码
 */
public class QRCode extends InterboardDevice {
    private QRCode(){};
    private static QRCode qrCode = new QRCode();
    
    public static QRCode getInstance() {
        return qrCode;
    }
    
    private InterboardProtocol interboardProtocol = new InterboardProtocol();

    private Handler _handler;
    
    public void openQR(Handler mHandler) {
        	// The worker reads this field when it posts, so a later openQR also redirects the
        	// result of a thread that is still running.
        	this._handler = mHandler;
           new Thread(){
                              @Override
                              public void run() {
                                     byte[] data = {0x32,0x75,0x01};
                                     byte[] readBytes = interboardProtocol.QRCode(data);
                                     byte[] reData = getData(readBytes);
                                     String msgStr = BytestoString(reData);
                                     try {
											// A reply equal to this fixed byte sequence is
											// dropped, and the handler gets no message for that
											// call.
											if (!msgStr.equals(new String (new byte[] {0x33,0x75,0x02,0x00,0x00},"UTF-8"))){
												Message msg = new Message();
												msg.obj=msgStr;
												msg.what = 17;
												_handler.sendMessage(msg);		            	 
											}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
                              }
                              
                              
                     }.start();
    }
    
    
    public void closeQR() {
        byte[] data = {0x32,0x75,0x02};
               interboardProtocol.QRCode(data);
               try {
                   Thread.sleep(100);
            } catch (Exception e) {
                   e.printStackTrace();
            }
    }
}
