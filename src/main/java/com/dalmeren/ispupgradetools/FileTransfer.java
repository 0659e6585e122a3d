/*
 * Drives a firmware upgrade of a board over a serial port, as one shared instance. intoISP or
 * intoISP59 opens the port, stores its streams in fields and toggles control lines; transfer then
 * reads the file at filePath and sends it as text commands, and outISP or outISP59 toggles the
 * lines back, closes the port and power-cycles the board. transfer, run and getRespond use the
 * stored streams, so an into method must run first. run is a separate path that sends each
 * non-empty file line as hex-decoded bytes.
 */
package com.dalmeren.ispupgradetools;

import android.annotation.SuppressLint;
import android.util.Log;

import com.control.gpi.Gpi;
import com.dalmeren.sdk.serialport.SerialPortControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileTransfer {

	private  FileTransfer(){}
	
	private static FileTransfer fileTransfer = new FileTransfer();
	
	public static FileTransfer getInstance(){ return fileTransfer; }
	
	/**
	 * Null until intoISP or intoISP59 runs; only those two methods assign them.
	 */
	private InputStream  inputStream = null;
	private OutputStream outputStream = null;

	// 升级文件路径, 由 ISPUpdate 传入
	String filePath;
	
	/**
	 * Same stream setup as intoISP, but the lines are switched through Gpi: writeGpio200(0), then
	 * writeGpio78 low for 100 ms and back high, and 50 ms before transfer may start.
	 */
	public void intoISP59() throws InterruptedException {
		SerialPortControl.getInstance().connectMT1ISP();
		inputStream = SerialPortControl.getInstance().getSerialPortMT1ISP().getInputStream();
		outputStream = SerialPortControl.getInstance().getSerialPortMT1ISP().getOutputStream();
		Gpi gpi = new Gpi();
		gpi.writeGpio200(0);
		Thread.sleep(100);
		gpi.writeGpio78(0);
		Thread.sleep(100);
		gpi.writeGpio78(1);
		Thread.sleep(50);
	}
	
	public void intoISP() throws InterruptedException {
		SerialPortControl.getInstance().connectMT1ISP();
		inputStream = SerialPortControl.getInstance().getSerialPortMT1ISP().getInputStream();
		outputStream = SerialPortControl.getInstance().getSerialPortMT1ISP().getOutputStream();
		// The wake-up line stays low across the reset pulse, so the board restarts with it held
		// low; each level is held 100 ms and the restart gets 50 ms.
		SerialPortControl.getInstance().interBoardWakeUpLow();
		Thread.sleep(100);
		SerialPortControl.getInstance().interBoardResetLow();
		Thread.sleep(100);
		SerialPortControl.getInstance().interBoardResetHigh();
		Thread.sleep(50);
	}
	
	/**
	 * Reverses intoISP59: writeGpio200(1) first, then another 100 ms low pulse through
	 * writeGpio78, after which the port is closed and the board power-cycled.
	 */
	public void outISP59() throws InterruptedException {
		Gpi gpi = new Gpi();
		Thread.sleep(50);
		gpi.writeGpio200(1);
		gpi.writeGpio78(0);
		Thread.sleep(100);
		gpi.writeGpio78(1);
		SerialPortControl.getInstance().closeMT1ISP();
		SerialPortControl.getInstance().interBoardPowerOff();
		SerialPortControl.getInstance().interBoardPowerOn();
	}
	
	public void outISP() throws InterruptedException {
		Thread.sleep(50);
		// Wake-up goes high before the reset pulse, so the board restarts with the opposite level
		// to intoISP.
		SerialPortControl.getInstance().interBoardWakeUpHigh();
		SerialPortControl.getInstance().interBoardResetLow();
		Thread.sleep(100);
		SerialPortControl.getInstance().interBoardResetHigh();
		SerialPortControl.getInstance().closeMT1ISP();
		SerialPortControl.getInstance().interBoardPowerOff();
		SerialPortControl.getInstance().interBoardPowerOn();
	}
	
	/**
	 * Returns 1 once every command is written, or -1 if the first reply is empty or any exception
	 * is thrown; only that first reply is checked, the rest are read and discarded.
	 */
	private int ISPInit() throws IOException{
		int ret = -1;	
			try{   
	   		 outputStream.write("?".getBytes());
	   		 if (getRespond().isEmpty())
	   			 return ret;
	   		 outputStream.write("Synchronized\r\n".getBytes());
	   		 getRespond();
	   		 outputStream.write("12000\r\n".getBytes());
	   		 getRespond();
	   		 outputStream.write("A 0\r\n".getBytes());
	   		 getRespond();
	   		 outputStream.write("U 23130\r\n".getBytes());
	   		 getRespond();
	   		 outputStream.write("P 0 29\r\n".getBytes());
	   		 getRespond();
	   		 outputStream.write("E 0 29\r\n".getBytes());
	   		 Thread.sleep(100);
	   		 getRespond();
	   		 ret = 1;
			}catch(Exception e){
				
			}
		return ret;
	}
	
	/**
	 * Sends EachNumofData bytes starting at file offset index as one encoded line; offsets past
	 * the end of the list become 0xFF, and those pad bytes count toward the checksum too.
	 */
	private void writtingToRam( ArrayList<Byte> dataList ,  int EachNumofData , int index ) throws IOException {
		byte[] buffer = new byte[EachNumofData];
		for(int i = index ; i<index+EachNumofData ;i++){
			// 超出文件长度的部分用 0xff 填充
			if(i >= dataList.size() )
				buffer[i-index] = (byte) 0xff;
			else
				buffer[i-index] = dataList.get(i) ;
		}
		// generateDataUUEncode also adds the bytes to the running checksum, so lines must go out
		// between clearCheckSum and getCheckSum.
		byte data[] = UUencode.getInstance().generateDataUUEncode( buffer );
   		try {
			// A 50 ms pause before every line; an interruption is only printed and the line is
			// still sent.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
   		outputStream.write( data );
   		
	}
	
	public void transfer() throws InterruptedException , IOException {
		// A failed handshake throws before the file is even read.
		if(ISPInit() != 1)
			throw new IOException("The MCU's loader did not answer");
		
   		outputStream.write("".getBytes());
   		getRespond();
   		outputStream.write(new byte[]{});
		outputStream.write("".getBytes());
   		getRespond();
   		outputStream.write("".getBytes());
   		getRespond();
   		outputStream.write("".getBytes());
   		Thread.sleep(100);
   		getRespond();
   		outputStream.write("".getBytes());
   		getRespond();
   		outputStream.write("".getBytes());
   		getRespond();
   		// The whole file is loaded into memory first; an IOException from readFile propagates to
   		// the caller.
   		ArrayList<Byte> dataList = new FileEncode().readFile( new File(filePath) );
   		int dataLen = dataList.size();
   		// Number of 1024-byte blocks, rounded up: 2500 bytes give 2 with remainder 452, so 3
   		// blocks, and addr starts at 2048.
   		int times = dataLen / 1024;
   		if(dataLen % 1024 >0  ) 
   			times++;
   		// 从最后一个 1024 字节块开始倒序写入
   		int addr = (times-1)*1024 ;
   		// Blocks go from the highest file offset down, addr falling by 1024 per pass, so offset 0
   		// is sent last.
   		for(int z = 0 ;z< times ;z++){
   		   		int ramAddr = 0x10000200;
   		   		// index runs 0 to 1023 across both halves, so the first 512 bytes of the block go
   		   		// with ramAddr 0x10000200 and the next 512 with 0x10000400.
   		   		int index = 0;
   		   		for(int k = 0 ; k< 2;k++){
   		   			String writeOrder = "W ";
   		   			// Concatenating the int writes the address in decimal, so the command reads "W
   		   			// 268435968 512".
   		   			writeOrder +=  ramAddr;
   		   			writeOrder += " 512\r\n";
   		   			outputStream.write( writeOrder.getBytes() );
   		   			Thread.sleep(50);
   		   			getRespond();
   		   			// The checksum covers only the 512 bytes of this W command.
   		   			UUencode.getInstance().clearCheckSum();
   		   			int num = 512;
   		   			while( num > 0 ){
   		   				// 512 = 11 × 45 + 17, so the 12 passes send eleven 45-byte lines and one
   		   				// 17-byte line, and the while loop runs once.
   		   				for(int i = 0;i<12;i++){
   		   					if(num > 45){
   		   						writtingToRam( dataList , 45 , addr+index );
   		   						index += 45;
   		   						num -= 45;				
   		   					}else{
   		   						writtingToRam( dataList , num , addr+index );
   		   						index += num;
   		   						num = 0;
   		   					}			
   		   				}		   				
   		   			}
   		   		String CheckSum = UUencode.getInstance().getCheckSum();
   		   		// Decimal sum of the 512 raw bytes, followed by CRLF.
   		   		outputStream.write( CheckSum.getBytes() );
   		   		Thread.sleep(50);
   		   		getRespond();
   		   		ramAddr += 0x200 ;
   		   		}

   		   		// Sent again before every block's C command, not only once in ISPInit.
   		   		outputStream.write( "P 0 29\r\n".getBytes() );
   		   		Thread.sleep(50);
   		   		getRespond();
   		   		String copyOrder = "C ";
   		   		copyOrder += addr;
   		   		// The command pairs file offset addr with 268435968, which is 0x10000200, the
   		   		// first address used by the W commands, and the block size 1024.
   		   		copyOrder += " 268435968 1024\r\n";
   		   		outputStream.write( copyOrder.getBytes() );
   		   		Thread.sleep(50);
   		   		getRespond();
   		   		addr -= 1024 ;
   		}

   		outputStream.write( "G 0 T\r\n".getBytes() );
   		Thread.sleep(50);
   		getRespond();

   		outputStream.write(new byte[]{});
   		outputStream.write(new byte[]{});
   		Thread.sleep(50);
   		getRespond();
   		outputStream.write(new byte[]{});
   		Thread.sleep(50);
   		getRespond();
   		outputStream.write("".getBytes() );
   		Thread.sleep(50);
   		getRespond();
   		outputStream.write("".getBytes() );
   		Thread.sleep(50);
   		getRespond();
   		outputStream.write(new byte[]{});
   		outputStream.write(new byte[]{});
   		Thread.sleep(50);
   		getRespond();
   		outputStream.write(new byte[]{});
   		Thread.sleep(50);
   		getRespond();
   		outputStream.write("".getBytes() );
   		Thread.sleep(50);
   		getRespond();
	}
	
	/**
	 * Waits 50 ms, reads whatever bytes are available at that moment in one read, logs them as
	 * UTF-8 and waits 50 ms more; any exception yields an empty string, which ISPInit treats as no
	 * answer.
	 */
	private String getRespond(){
		try {
			Thread.sleep(50);
			int length =  inputStream.available();
			byte respondCode[] = new byte[length] ;
	   		inputStream.read(respondCode);
	   		String respond =  new String( respondCode , "UTF-8" );
	   		Log.d("FileTransfer",respond);
	   		Thread.sleep(50);
	   		return respond;
		} catch (Exception e) {
			return "";
		}
	}
	
	private void sendMsg(String msg){
		try {
			Thread.sleep(100);
			// Each line is hex-decoded and written between two 100 ms pauses, then one reply is
			// read; errors are printed and the next line still goes out.
			outputStream.write(hexStringToBytes((msg)));
			Thread.sleep(100);
			getRespond();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	public void run (){
		try {
			// Unlike transfer, no handshake is done; each file line goes out as raw bytes.
			BufferedReader bf = new BufferedReader(new FileReader(new File(filePath)));
		String hexline ;
		try {
			while( (hexline = bf.readLine()) != null){
				if (!hexline.isEmpty())
					sendMsg(hexline);
			}
		} finally {
			bf.close();
		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("DefaultLocale")
	public byte[] hexStringToBytes(String hexString) {
	    if (hexString == null || hexString.equals("")) {
	        return null;
	    }
	    hexString = hexString.toUpperCase();
	    int length = hexString.length() / 2;
	    char[] hexChars = hexString.toCharArray();
	    byte[] d = new byte[length];
	    for (int i = 0; i < length; i++) {
	        int pos = i * 2;
	        d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
	    }
	    return d;
	 }
    private byte charToByte(char c) {
        // Gives -1 for characters outside 0-9 and A-F.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
	
	
}
