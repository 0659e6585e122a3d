/*
 * Singleton that turns text, asset pictures and bitmaps into printer bytes through GenerateBitmap
 * and either sends them at once or appends them to a static buffer for a later printAll. Sending
 * goes through PrintBytes, which polls printer status, writes slices of at most 7680 bytes while
 * the reported cache is large enough, and sleeps between writes. checkPrintor asks the protocol
 * for status until a reply arrives, and PrintorStatus decodes flag bits and a 16-bit cache count
 * from that reply. Blank feeds are made by rendering lines that hold only newlines.
 */
package com.dalmeren.sdk.function.interboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalmeren.sdk.protocol.interboard.InterboardProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class Printor {
	    private Printor(){};
	    private static Printor printor = new Printor();
	    
	    public static Printor getInstance() {
	        return printor;
	    }
	    private InterboardProtocol interboardProtocol = new InterboardProtocol();
	    /**
	     * Buffer shared by every load call; each merge copies it into a larger array, and only
	     * clearAll or printAll empties it.
	     */
	    private static byte[] storage = new byte[0];
	    
	    /**
	     * Returns a new array holding former and then later, leaving both inputs unchanged.
	     */
	    private byte[] merge(byte[] former,byte[] later){
	    	byte[] tmp =new byte[former.length+later.length];
	    	System.arraycopy(former,0,tmp,0,former.length);
	    	System.arraycopy(later,0,tmp,former.length,later.length);
	    	return tmp;
	    }

	    public void loadText(String printtext,Typeface tf,int textsize,Paint.Align align) {
	    	ArrayList<String> textList=addString(printtext,textsize);
	    	byte[] printbyte = new GenerateBitmap().drawText(tf,textList,textsize,align);
	    	storage=merge(storage, printbyte);
	    	
	    }
	    public void loadText(String printtext,Typeface tf,int textsize,Paint.Align align, int pos) {
	    	ArrayList<String> textList=addString(printtext,textsize);
	    	byte[] printbyte = new GenerateBitmap().drawText(textList,tf,textsize,align,pos);
	    	storage=merge(storage, printbyte);
	    	
	    }

	    public void printText(String printtext,Typeface tf,int textsize, Paint.Align align) {
	    	ArrayList<String> textList=addString(printtext,textsize);
	    	byte[] printbyte = new GenerateBitmap().drawText(tf,textList,textsize,align);
	    	PrintBytes(printbyte); 
	    }
	    
	    
	    /**
	     * num newlines become num blank lines through addString, e.g. 3 gives three single-space
	     * lines drawn at size 20; 0 or less gives an empty line list.
	     */
	    public void feedPaper(int num) {
	    	String str = "";
	    	for (int i=0;i<num;i++){
	    		str += "\n";
	    	}
	    	printText(str,Typeface.DEFAULT,20,Paint.Align.LEFT);
	    }
	    
	    public void printBlank() {
	    	feedPaper(4);
	    }
	    
	    
	    public void loadPaper(int num) {
	    	String str = "";
	    	for (int i=0;i<num;i++){
	    		str += "\n";
	    	}
	    	loadText(str,Typeface.DEFAULT,20,Paint.Align.LEFT);
	    }
	    
	    public void loadBlank() {
	    	loadPaper(4);
	    }
	    
	    public void printPicture(Context context,String path) {
	    	InputStream in = null;
			try {
				in = context.getResources().getAssets().open(path);
			} catch (IOException e) {
				System.err.println("picture file not exist");
				e.printStackTrace();
			}
	    	// drawAssestsPicture closes the stream after decoding it.
	    	byte[] rawbyte = new GenerateBitmap().drawAssestsPicture(in);
	    	PrintBytes(rawbyte);
	    	
	    	
	    }
	    
	    public void loadPicture(Context context,String path) {
	    	InputStream in = null;
			try {
				in = context.getResources().getAssets().open(path);
			} catch (IOException e) {
				System.err.println("picture file not exist");
				e.printStackTrace();
			}
	    	byte[] rawbyte = new GenerateBitmap().drawAssestsPicture(in);
	    	storage=merge(storage, rawbyte);
	    	
	    	
	    }
	    public void loadPicture(Context context,String path,int pos) {
	    	InputStream in = null;
			try {
				in = context.getResources().getAssets().open(path);
			} catch (IOException e) {
				System.err.println("picture file not exist");
				e.printStackTrace();
			}
	    	byte[] rawbyte = new GenerateBitmap().drawAssestsPicture(in,pos);
	    	storage=merge(storage, rawbyte);
	    	
	    	
	    }

	    public void printBitmap(Bitmap bitmap) {
		byte[] printbyte = new GenerateBitmap().drawBitmap(bitmap);
		PrintBytes(printbyte);
    }



	    public void loadBitmap(Bitmap bitmap) {
		byte[] printbyte = new GenerateBitmap().drawBitmap(bitmap);
		storage=merge(storage, printbyte);
	    }
	    public void loadBitmap(Bitmap bitmap,int pos) {
			byte[] printbyte = new GenerateBitmap().drawBitmap(bitmap,pos);
			storage=merge(storage, printbyte);
		    }  
	    
	    public void clearAll() {
	    	storage=new byte[0];
	    }
	    public void printAll(){
	    	
	    	// The buffer is cleared only after PrintBytes returns, which happens once every byte
	    	// has been written.
	    	PrintBytes(storage);
	    	clearAll();
	    }
	   
	    
	    /**
	     * 轮询直到取得打印机状态
	     */
	    public PrintorStatus checkPrintor(){
	    	byte[] bytes=null;
	    	// Retries with no limit until printer() returns non-null, sleeping 100 ms after each
	    	// attempt, the successful one included; an interrupt is only printed.
	    	while(bytes==null){
		    bytes = interboardProtocol.printer((byte) 2, new byte[1]);
		    
		    try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	}
	    	return new PrintorStatus(bytes);
	    }
	    
	    
	    /**
	     * Inner (non-static) class, so lackOfPaper can poll again through the enclosing Printor.
	     */
	    public class PrintorStatus {
	    	private byte status;
	    	private int cache;
	    	public PrintorStatus(byte[] _bytes){
	    		// Byte 5 holds the flags, and bytes 6 and 7 form a big-endian count, e.g.
	    		// 0x1E,0x00 gives 30*256 = 7680; masking keeps 0x80 at 128 instead of -128.
	    		status=_bytes[5];
	    //解决cache字段内部变负只读数据的处理
	    		cache=(((_bytes[6])&0xFF)*256)+(_bytes[7]&0xFF);
	    		
	    	}
	    	
	    	/**
	    	 * Each flag is one bit of status: bit 2 here, bit 1 for paper, bit 0 for a full cache
	    	 * and bit 7 for busy.
	    	 */
	    	public boolean temperAnomaly(){
	    	  if(((status>>2)&1)==1)
	    		  return true;
	    	  else 
	    		  return false;
	    	  } 
	    	public boolean lackOfPaper(){
	    	  // Starts from this object's bit 1, then polls again until two readings in a row
	    	  // agree and returns that value, so each call waits at least one 100 ms poll.
	    	  int result = (status>>1)&1;
	    	  while (true){
	    		  int tmp = (checkPrintor().status>>1)&1;
	    		  if (result == tmp){
	    			  break;
	    		  }
	    		  result = tmp;
	    	  }
	    	  if(result==1)
	    		  return true;
	    	  else 
	    		  return false;
	    	  } 
	    	public boolean fullCache(){
		    	  if((status&1)==1)
		    		  return true;
		    	  else 
		    		  return false;
		    	} 
	    	
	    	public boolean isbusy(){
		    	  if(((status>>7)&1)==1)
		    		  return true;
		    	  else 
		    		  return false;
		    	}
	    	
	    	public int getCache(){
	    		return cache;
	    	}
	    }
	    
		   
		/**
		 * Splits on newlines, turning empty lines into a single space so that their row is still
		 * drawn; text after the last newline is added when the final character is reached.
		 * "a\n\nb" gives ["a", " ", "b"], "a\n" gives ["a"], and "" gives an empty list.
		 */
		private ArrayList<String>addString(String str,int size){
			ArrayList<String> textList=new ArrayList<String>();
	    	int pos = 0,len = 0;
	    	len = str.length(); 
	    	for(int i=0;i<len;i++){
	    		if('\n'==str.charAt(i)){
	    				if(pos == i){
	    					textList.add(" ");
	    				}
	    				else{	
	    					textList.add(str.substring(pos, i));
	    				}
	    			pos = i+1;
	    		}
	    		else if (i == len-1){	
    					textList.add(str.substring(pos, len));
    			}
	    	}
	    	return textList;
		}
		   
		
		public static long current = 0;
	    /**
	     * Each pass polls status. When the cache is at least 7680, the next slice goes out with
	     * selector 0x01, and every pass with a positive cache then sends 0x80 and sleeps. With a
	     * positive cache below 7680 nothing is written and sum stays put, so the loop only waits
	     * and polls again.
	     */
	    private void PrintBytes(byte[] printbyte) {
	    	int sum = 0 ;
	    	int SIZE = 7680;
	    	int BPS = 500000;
	    	while (sum < printbyte.length){
	    		PrintorStatus p = checkPrintor();
	    		if (p.getCache()>0) {
	    			byte[] tmp = new byte[0];
	    			int length = p.getCache();
		    		if (p.getCache()>=SIZE){
		    			// The last slice may be shorter, e.g. 10000 bytes go out as 7680 and then
		    			// 2320.
		    			if (sum+SIZE>printbyte.length){	
		    			tmp = Arrays.copyOfRange(printbyte, sum, printbyte.length);
		    			}
		    			else{		    			
		    			tmp = Arrays.copyOfRange(printbyte, sum, (sum+SIZE));
		    			}
		    			interboardProtocol.printer((byte) 0x01, tmp);	
		    	    	length = tmp.length;
		    		}
			    	interboardProtocol.printer((byte) 0x80, new byte[1]);
			    	try {
						// A full 7680-byte slice sleeps 7680*10/500000*900 ≈ 138 ms; with no
						// write, length is the cache count, so a cache of 3000 sleeps 54 ms.
						Thread.sleep((int) (length*10.0/BPS*900.0));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

	    			sum += tmp.length;
	    		}
	    	}
	    }
}
