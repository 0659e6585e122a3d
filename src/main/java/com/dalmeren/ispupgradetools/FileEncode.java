/*
 * Turns a file into a list of bytes, either by copying it byte for byte (readFile) or by reading
 * hex text lines and converting their data characters (hexAnalysis, through hexStringToBytes and
 * charToByte). Each method opens and closes its own stream, so calls share no state.
 */
package com.dalmeren.ispupgradetools;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class FileEncode {
    /**
     * Returns an open reader; closing it is left to the caller.
     */
    public  BufferedReader openFile(File FilePath) throws FileNotFoundException{
    	return new BufferedReader(new FileReader(FilePath));
    }
    public ArrayList<Byte> readFile(File FilePath)throws IOException{
    	ArrayList<Byte> dataList = new ArrayList<Byte>();
        DataInputStream dataInputStream = new DataInputStream(new FileInputStream(FilePath));
        // The byte count is taken once from available() before the loop, and exactly that many
        // readByte calls follow; an empty file gives an empty list.
        int len = dataInputStream.available();
        byte data = 0;
        for(int num = 0 ; num < len; num++){
        	data = dataInputStream.readByte();
            dataList.add(data);
        }
        dataInputStream.close();
        return dataList;
    }
    private void interruptVectorDo(ArrayList<Byte> list ){
    	int sum = 0;
    	int factor[] = { };
    	for(int i = 0 ; i< 7*4 ;i++){
    		sum += ((list.get(i) & 0xff) * factor[i%4]);
    	}
    	long ans = sum - 1227884577;
    	byte sectorDo[] = new byte[4];
    	for( int i = 0 ; i < 4 ; i++){
    		sectorDo[i] = (byte) (ans / factor[i] );
    		list.set(i+28,sectorDo[i]);
    		ans %= factor[i];
    	}
    } 
	
   
    public ArrayList<Byte> hexAnalysis(File FilePath)throws IOException{
    	ArrayList<Byte> dataList = new ArrayList<Byte>();
    	BufferedReader bf = new BufferedReader(new FileReader(FilePath));
    	String hexline ;
    	try {
    		while( (hexline = bf.readLine()) != null){
    			// Characters 1 and 2 of each line are compared with "10"; a line shorter than 3
    			// characters throws StringIndexOutOfBoundsException, which leaves the method after
    			// the finally block closes the reader.
    			String type = hexline.substring(1, 3);
    			
    			if(type.equals("10")){
    				// Characters 9 through 40 are 32 hex digits, so each kept line adds exactly 16
    				// bytes; all other lines add nothing.
    				String hexData =  hexline.substring(9, 41);
    				byte[] data = hexStringToBytes(hexData);
    				for(byte bytes:data){
    					dataList.add(bytes);
    				}
    			}

    		}
    	} finally {
    		bf.close();
    	}
    	return dataList;
    }
    
    @SuppressLint("DefaultLocale")
	public byte[] hexStringToBytes(String hexString) {
	    // Null or empty input returns null, not an empty array.
	    if (hexString == null || hexString.equals("")) {
	        return null;
	    }
	    hexString = hexString.toUpperCase();
	    // An odd digit count drops the last digit, e.g. "ABC" gives one byte.
	    int length = hexString.length() / 2;
	    char[] hexChars = hexString.toCharArray();
	    byte[] d = new byte[length];
	    for (int i = 0; i < length; i++) {
	        int pos = i * 2;
	        // Each pair forms a high and a low nibble: "1a" becomes "1A", and (1 << 4) | 10 = 26,
	        // or 0x1A.
	        d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
	    }
	    return d;
	 }
    private byte charToByte(char c) {
        // A character outside 0-9 and A-F gives -1; as a low nibble that makes the whole byte
        // 0xFF, as a high nibble it sets the top four bits.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
