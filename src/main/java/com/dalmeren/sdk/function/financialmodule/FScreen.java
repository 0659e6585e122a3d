/*
 * Singleton passthrough to Screen for text, drawing, bitmaps and backlight. Only the two query
 * calls read a reply, and getDataString turns its payload into space-separated decimal numbers;
 * the other calls return nothing.
 */
package com.dalmeren.sdk.function.financialmodule;

import com.dalmeren.sdk.protocol.financialmodule.Screen;

public class FScreen extends FinancialDevice{

	/**
	 * Plain int constants for the display-mode and drawMode arguments; setBacklight takes a byte,
	 * so the backlight constants need a cast.
	 */
	public static int NORMAL_DISPLAY=0;
	public static int REVERSE_DISPLAY=1;
	
	public static int FRAME_MODE=0;
	public static int FILL_MODE=1;
	
	public static int CLOSR_BACKLIGHT = 0;
	public static int OPEN_BACKLIGHT = 1;
	
	public Screen screen = new Screen();
	
	private FScreen(){

	}
	
	private static FScreen fScreen = new FScreen();
	
	public static FScreen getInstance(){
		return fScreen;
	}
	
	public void clearScreen(){
		screen.clearScreen();
	}
	
	public void setDisplayMode(int _mode){
		screen.setDisplayMode(_mode);
	}
	
	public void setCursorPostion(int x,int y){
		screen.setCursorPosition(x, y);
	}
	
	public String getCursorPostion(){
		byte[] buffer = screen.getCursorPostion();
		// Type 10 selects decimal output, e.g. a payload of 03 10 becomes "3 16 " with a trailing
		// space.
		return getDataString(buffer, 10);
	}
	
	public String getScreenProp(){
		byte[] buffer = screen.getScreenProp();
		return getDataString(buffer, 10);
	}
	
	public void showBmp(int x,int y,byte[] bmpData){
		screen.showBmp(x, y, bmpData);
	}
	
	public void drawLine(int startX,int startY,int endX,int endY,int color){
		screen.drawLine(startX, startY, endX, endY, color);
	}

	public void drawRectangle(int startX,int startY,int Width,int Height,int drawMode,int color){
		screen.drawRectangle(startX, startY, Width, Height, drawMode, color);
	}

	public void setBacklight(byte mode){
		screen.setBacklight(mode);
	}

	public void showString(String str,int delay){
		screen.showString(str, delay);
	}
}
