/*
 * Reads an identity card over the MT1 serial port. read() opens the port, sends one fixed frame
 * and skips replies until one starts with 0xaa. It completes that frame from its length field, and
 * only if fixed bytes of the reply match does it call ReadCard. ReadCard sends three more fixed
 * frames in turn, each gated on byte 14 of the previous reply, splits the final data into a
 * 256-byte text block and a 1024-byte photo block, and hands both to Reader to fill the caller's
 * SecondIDInfo. The port is closed at the end of read() even when an exception was caught.
 */
package com.dalmeren.sdk.function.interboard;

import com.Evtator.iDR220SDK.Reader;
import com.dalmeren.sdk.serialport.SerialPortControl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadIDCard extends InterboardDevice{
	/**
	 * Fixed 17-byte request frames written exactly as stored; the four differ from each other only
	 * in bytes 12 to 14.
	 */
	private static byte[] cmd_SAM = new byte[] {0x55, 0x00, 0x10, 0x04, 0x00, (byte)0xaa, (byte)0xaa, (byte)0xaa, (byte)0x96, 0x69, 0x00, 0x03, 0x12, (byte)0xff, (byte)0xee, 0x00, 0x00 };
	private static byte[] cmd_find = new byte[] { 0x55, 0x00, 0x10, 0x04, 0x00, (byte)0xaa, (byte)0xaa, (byte)0xaa, (byte)0x96, 0x69, 0x00, 0x03, 0x20, 0x01, 0x22, 0x00, 0x00 };
	private static byte[] cmd_select = new byte[] { 0x55, 0x00, 0x10, 0x04, 0x00, (byte)0xaa, (byte)0xaa, (byte)0xaa, (byte)0x96, 0x69, 0x00, 0x03, 0x20, 0x02, 0x21, 0x00, 0x00 };
	private static byte[] cmd_read = new byte[] { 0x55, 0x00, 0x10, 0x04, 0x00, (byte)0xaa, (byte)0xaa, (byte)0xaa, (byte)0x96, 0x69, 0x00, 0x03, 0x30, 0x01, 0x32, 0x00, 0x00 }; 
	
	public void read(Reader.SecondIDInfo sIDInfo){
		SerialPortControl.getInstance().connectMT1();
		InputStream input =SerialPortControl.getInstance().getSerialPortMT1().getInputStream();
		System.out.println("Thread is started");
		byte[] buffer = new byte[2048];
		int size = 0;
		try {
			OutputStream output =SerialPortControl.getInstance().getSerialPortMT1().getOutputStream();
			try {

				output.write(cmd_SAM);

			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("-------reading---------");		
			// The first read may return only part of a frame; size keeps how many bytes are
			// already in buffer, and the completion loop below depends on that count.
			size = input.read(buffer);
			System.out.println("size1!!!!!!!"+size+" "+buffer[0]);
			// skip reads until a frame starting with 0xaa arrives
			while((buffer[0] & 0xff) != 0xaa ){
				size = input.read(buffer);
			}
			if (size >= 4 ){				
				// Total frame length is the big-endian 16-bit value in bytes 1 and 2 plus one,
				// minus three when byte 3 is 0x01; e.g. bytes 0x00 0x0F with byte 3 not 0x01 give
				// 16.
				int length = (buffer[1] & 0xff) << 8;					
				length = length + (buffer[2] & 0xff);					
				length = length + 1;
				if (buffer[3] == 0x01) {
					length = length - 3;
				}
				System.out.println("length:"+length);
				
				// read the rest of the frame
				int readcount = 0;
				// Asks only for the bytes still missing and writes them after those already held,
				// so the frame stays contiguous from buffer[0]; e.g. length 16 with size 10 reads
				// 6 more.
				while (readcount < (length - size)){							
					readcount = readcount + input.read(buffer, size + readcount, length - size - readcount);						
				}
				// The card sequence runs only when these marker bytes match; otherwise read() goes
				// straight to closing the port.
				if (buffer[3] == 0x02 && buffer[4] == 0 && (buffer[11] & 0xff) == 0x14 && (buffer[14] & 0xff) == 0x90){
					ReadCard(sIDInfo);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		SerialPortControl.getInstance().closeMT1();
		System.out.println("Thread is closed");
	}

	/**
	 * Each step writes one request, sleeps, then reads once, and the next step runs only if byte
	 * 14 of that reply has the expected value (0x9f after find, 0x90 after select).
	 */
	private String ReadCard(Reader.SecondIDInfo sIDInfo) {
		String num = "";
		try {
			byte[] recData = new byte[1500];
			OutputStream mmOutStream =SerialPortControl.getInstance().getSerialPortMT1().getOutputStream();
			InputStream   mmInStream =SerialPortControl.getInstance().getSerialPortMT1().getInputStream();
			
			//    ---------------------------(1)
			mmOutStream.write(cmd_find);
			Thread.sleep(300);
			int datalen =  mmInStream.read(recData);
			System.out.println(">>>>>datalen111--->" + datalen);
			if ((recData[14] & 0xff) == 0x9f) {				
				//      ---------------------------(2)				
				mmOutStream.write(cmd_select);
				Thread.sleep(300);
				datalen =  mmInStream.read(recData);
				System.out.println(">>>>>datalen222--->" + datalen);
				if ((recData[14] & 0xff) == 0x90) {
					//      ---------------------------(3)
					mmOutStream.write(cmd_read);
					// The read step waits 1 s and, if nothing is available yet, another 500 ms; if
					// still nothing arrives, tempData stays zero-filled and goes through the same
					// decoding.
					Thread.sleep(1000);
					byte[] tempData = new byte[1500];
					if(mmInStream.available()>0){
						datalen =  mmInStream.read(tempData);
						System.out.println(">>>>>datalen333--->" + datalen);
					}else{
						Thread.sleep(500);
						if(mmInStream.available()>0){
							datalen =  mmInStream.read(tempData);
							System.out.println(">>>>>datalen333>>>--->>>" + datalen);
						}
					}
					// The slicers below copy only when IDbytes is exactly 1295 bytes long and
					// otherwise return zero-filled arrays of their fixed size.
					byte[] IDbytes = this.getData(tempData);
					byte[] IDDate = this.getIDData(IDbytes);
					byte[] photoData = this.getPhoto(IDbytes);
					Reader reader=new Reader();			
					reader.decodeBaseMsg(IDDate, sIDInfo);
					sIDInfo.photo=reader.decodeWlt(photoData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
		/**
		 * Copies indexes 14 to 269, 256 bytes in all, out of a 1295-byte block; any other length
		 * yields 256 zero bytes.
		 */
		private byte[] getIDData(byte[] buffer) {
			byte[] bytes = new byte[256];
			if (buffer.length == 1295) {
				for (int i = 14; i < 270; i++)
					bytes[i - 14] = buffer[i];
				return bytes;
			}
			return bytes;
		}
		
		/**
		 * Copies indexes 270 to 1293, 1024 bytes, so the final byte of a 1295-byte block is left
		 * out; other lengths give 1024 zero bytes.
		 */
		private byte[] getPhoto(byte[] buffer) {
			byte[] bytes = new byte[1024];
			if (buffer.length == 1295) {
				for (int i = 270; i < 1294; i++)
					bytes[i - 270] = buffer[i];
				return bytes;
			}
			return bytes;
		}
		
			
}
