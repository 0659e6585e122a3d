/*
 * Sends short 8-byte command frames to the device on the MT1 serial port through one shared
 * instance. Versionn requests a version and formats bytes 5 to 7 of the reply, while Testopen and
 * Testclose write frames that differ only in byte 4. None of these methods calls connectMT1 or
 * closeMT1.
 */
package com.dalmeren.sdk.function.interboard;

import com.dalmeren.sdk.serialport.SerialPortControl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Versionw {
	
	private static Versionw versionw = new Versionw();
	
	public static Versionw getInstance(){
		return versionw;
	}
	
	public String Versionn() throws IOException, InterruptedException{
		OutputStream output =SerialPortControl.getInstance().getSerialPortMT1().getOutputStream();
		InputStream input = SerialPortControl.getInstance().getSerialPortMT1().getInputStream();
		byte[] write = new byte[8];
		write[0] = 0x55;
		write[1] = 0;
		write[2] = 0x07;
		write[3] = 0x0A;
		byte[] readVersion = new byte[10];
		output.write(write);
		Thread.sleep(200);
		int count = input.read(readVersion);//把输入流中读到的字节放入readVersion
		// Keeps reading into the rest of the 10-byte buffer until at least 8 bytes are held,
		// because the version sits in bytes 5 to 7.
		while (count < 8) {
			count += input.read(readVersion, count, readVersion.length - count);
		}
		Thread.sleep(200);
		// Each part is a signed byte, so values above 127 come out negative; e.g. reply bytes 1,
		// 2, 3 give "1.2.3".
		int major = readVersion[5];
		int minor = readVersion[6];
		int revision = readVersion[7];
		
		return String.valueOf(major)+"."+minor+"."+revision;
	}
	
	
	public void Testopen() throws IOException{
		OutputStream output = SerialPortControl.getInstance().getSerialPortMT1().getOutputStream();
		
		byte[] open = new byte[8];
		open[0] = 0x55;
		open[1] = 0;
		open[2] = 0x07;
		open[3] = 0x0B;
		// This 0x01 is the only byte that differs from the Testclose frame, where byte 4 stays
		// zero.
		open[4] = 0x01;
		
		output.write(open);
	}
	public void Testclose() throws IOException{
		OutputStream output = SerialPortControl.getInstance().getSerialPortMT1().getOutputStream();
		
		byte[] close = new byte[8];
		close[0] = 0x55;
		close[1] = 0;
		close[2] = 0x07;
		close[3] = 0x0B;
		
		output.write(close);
	}
}
