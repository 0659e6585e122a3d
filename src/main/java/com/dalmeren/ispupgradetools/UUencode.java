/*
 * Encodes binary data as UU text lines and keeps a running byte sum in one shared instance.
 * generateDataUUEncode adds each raw byte (0-255) to checkSum, then byte2UU turns the bytes into a
 * string of '0' and '1' characters, pads it to a multiple of three bytes with '1' bits, cuts it
 * into 6-bit values and shifts them to printable characters. Callers reset the sum with
 * clearCheckSum, encode a run of lines, then read it with getCheckSum.
 */
package com.dalmeren.ispupgradetools;

import java.io.UnsupportedEncodingException;

public class UUencode {
	private UUencode(){}
	private static UUencode uuencode = new UUencode();
	public static UUencode getInstance(){
		return uuencode;
	}
	/**
	 * Unsigned sum of every byte given to generateDataUUEncode since the last clearCheckSum, plus
	 * addCheckSum amounts; a long, so 512 bytes of 0xFF (130560) fit easily.
	 */
	private long checkSum = 0;
	private String byte2Bit( byte b ){
		// Most significant bit first: 0x41 gives "01000001"; the & 0x1 masks off sign-extended
		// bits of negative bytes.
		return ( b>>7 & 0x1 ) + "" + ( b>>6 & 0x1 ) + "" + ( b>>5 & 0x1 ) + "" + ( b>>4 & 0x1 ) + "" + ( b>>3 & 0x1 ) + "" + ( b>>2 & 0x1 ) + "" + ( b>>1 & 0x1 ) + "" + ( b>>0 & 0x1 );
	}
	
	private String bytes2Bit( byte[] b ){	
		String str = "";
		for(byte bs : b){
			str += byte2Bit(bs);
		}
		return str;
	}
	//8bits to byte
	private byte chars8ToByte(char[] bits) {
		int len = 0,re=0;
		if(bits == null)
			return 0;
		len = bits.length;
		// Null or any length other than 4 or 8 yields 0.
		if(len != 4 && len != 8)
			return 0;
		if(len == 8) {// 8 bits
			if(bits[0] == '0') { // 最高位为0 保证为正数
					re = Integer.parseInt(new String(bits), 2);
			} else {
				// A leading '1' gives the negative byte: "11111111" is 255, minus 256 is -1.
				re = Integer.parseInt(new String(bits), 2)-256;
			}
		} else { // 4 bits
			re = Integer.parseInt(new String(bits), 2);
		}
		return (byte) re;
	}
	
	private byte[] charsToBytes( char[] bits ){
		byte[] bytes = new byte[ bits.length/8 ];
		for(int index = 0 ; index < bits.length/8 ; index++ ){
			char[] bit = new char[ 8 ];
			for (int i = 0 ; i<8;i++){
				bit[i] = bits[i+index*8];
			}
			bytes[index] = chars8ToByte( bit );
		} 
		return bytes ;
	}
	
	private char [] String2CharArr(String bits){
		char[] chars = new char[bits.length()];
		for(int i = 0 ; i < chars.length ; i++)
			chars[i] = bits.charAt(i);
		return chars;
	}
	//每3byte 添加一些字节 补全高两位是0的6位
	private byte[] bytesTo6Bit( char[] bits ){
		int len = bits.length ;
		//补足到3字节的整数倍 补位填1
		if( len / 8 % 3 == 1) len += 16;
		else if( len / 8 %3 == 2) len += 8;
		char[] bitTmp = new char[len];
		for(int i = 0 ; i<bits.length ;i++)
			bitTmp[i] = bits[i];
		if(len > bits.length){
			for(int i = bits.length ; i < len ; i++)
				bitTmp[i] = '1';
		}
		// E.g. 17 bytes: 17 % 3 is 2, so 8 bits are added and 144 bits give 24 values; 45 bytes
		// need no padding and give 60.
		byte[] bytes = new byte[ bitTmp.length / 6];
		for (int i = 0 ; i< bytes.length ; i++){
			char[] octet = new char[8];
				// Two leading zeros keep each value in 0 to 63.
				octet[0] = '0';
				octet[1] = '0';
			for(int j = 0 ; j<6;j++)
				octet[j+2] = bitTmp[i*6+j];
			bytes[i] = chars8ToByte(octet);
		}
		return bytes;
	}


	/**
	 * Changes the array in place: 0 becomes 0x60, any other value v becomes v + 0x20, so 1 gives
	 * 0x21 and 63 gives 0x5F.
	 */
	private byte [] sixBitAdd( byte[] buffer ){
		byte[] bytes = buffer ;
		for(int i = 0 ; i < bytes.length ; i++){
			if(bytes[i]!=0)
				bytes[i] += 0x20;
			else
				bytes[i] = 0x60;
		}
		return bytes;
	}

	public byte[] byte2UU( byte[] buffer ){
		char[] bits = String2CharArr(bytes2Bit(buffer));
		return sixBitAdd( bytesTo6Bit(bits) );
	}
	
	public byte[] generateDataUUEncode( byte[] buffer ) {
		for(int i = 0 ; i< buffer.length ;i++){
			checkSum += buffer[i]&0xff;
		}
		byte[] dataUU = byte2UU( buffer );
		// One length character, the encoded body, then CR and LF: 63 bytes for a 45-byte input.
		byte[] data = new byte[dataUU.length+3];
		// The first character carries the raw byte count, padding excluded: 45 gives 0x4D, 17
		// gives 0x31.
		byte length = (byte) (buffer.length+0x20); 
		data[0] = length;
		for(int i=0;i<dataUU.length;i++)
			data[i+1] = dataUU[i];
		data[data.length-2] = '\r';
		data[data.length-1] = '\n';
		return data;
	}

	/**
	 * Independent of checkSum: sums this buffer alone and returns it as decimal text plus CRLF,
	 * e.g. {1, (byte) 0xFF} gives "256\r\n".
	 */
	public byte[] generateChecksumUUEncode( byte[] buffer ) {
		int sum = 0;
		for(byte b : buffer){
			sum += b&0xff;
		}
		String checkSum = Integer.toString(sum);
		try {
			checkSum += new String(new byte[]{'\r','\n'},"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return checkSum.getBytes();
	}
	
	public void clearCheckSum(){
		checkSum = 0;
	}
	
	public String getCheckSum(){
		// Decimal text plus CRLF, the form transfer sends after each 512-byte write.
		return Long.toString(checkSum) + "\r\n";
	}
	
	public void addCheckSum(int num){
		checkSum += num;
	}
	
}
