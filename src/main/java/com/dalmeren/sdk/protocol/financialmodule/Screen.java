package com.dalmeren.sdk.protocol.financialmodule;

import java.util.ArrayList;
import java.util.List;

public class Screen extends FinancialModule {
	/**
	 * 11.2.1 清屏 Clear_Screen
	 * 
	 * Screen.clearScreen();
	 * 
	 * 
	 * 11.2.2 设置屏幕显示模式 Set_Display_Mode
	 * 
	 * 功能描述 设置显示模式
	 * 
	 * Reset byte 1:立即生效0：等待重新启动后生效
	 * 
	 * Screen.setDisplayMode(reset);
	 * 
	 * 
	 * 11.2.3 设置光标位置 Set_Cursor_Postion
	 * 
	 * 功能描述 设置光标位置
	 * 
	 * x byte 像素点横坐标 y byte 像素点纵坐标
	 * 
	 * Screen.setCursorPosition(x, y);
	 * 
	 * 
	 * 11.2.4 获取光标位置 Get_Cursor_Postion
	 * 
	 * 功能描述 获取当前光标位置
	 * 
	 * byte[] bytes = Screen.getCursorPostion();
	 * 
	 * 
	 * 11.2.5 获取屏幕参数 Get_Screen_Prop
	 * 
	 * 功能描述 获取屏幕分辨的相关参数 (固定值) Width byte 屏幕宽度 Height byte 屏幕高度 Type byte 屏幕类型 0:黑白
	 * 1:彩屏 BitsPerPixel byte 像素点占几个位
	 * 
	 * byte[] bytes = Screen.getScreenProp();
	 * 
	 * 
	 * 11.2.6 显示图片 Dis_Show_Bmp
	 * 
	 * 功能描述 在黑白屏和彩屏上显示指定的图片 Columncoordinate
	 * byte 横坐标 Raw coordinate byte 纵坐标 imagedatalen short 图片数据长度 imagedata
	 * byte[] 图片数据
	 * 
	 * Screen.showBmp(columncoordinate, rawcoordinate, imagedata);
	 * 
	 * 
	 * 11.2.7 画线
	 * 
	 * 功能描述 在彩屏设备上画线
	 * 
	 * X short 起点 x 坐标 Y short 起点 y 坐标 X2 short 终点 x 坐标 Y2 short 终点 y 坐标
	 * Color short 像素值 用RGB来表示， 0xF800：红色， 0x7E0：绿色., 0x1F：蓝色
	 * 0xFC1F：紫色 0xFFE0：黄色 0x07FF：天蓝色 0xFFFF：白色 0x0000：黑色 0xF81F：桃红色 0xC618：
	 * （浅灰色）背景色
	 * 
	 * Screen.drawLine(x, y, x2, y2, color);
	 * 
	 * 
	 * 11.2.8 画矩形 Dis_Rectangle
	 * 
	 * 功能描述 在彩屏上画矩形
	 * 
	 * X short 横坐标 Y short 纵坐标 Width short 宽度 Height short 高度 Ntype byte
	 * 1:填空矩形0：非填充矩形 Color short 0xF800：红色 0x7E0：绿色. 0x1F：蓝色 0xFC1F：紫色 0xFFE0：黄色
	 * 0x07FF：天蓝色 0xFFFF：白色 0x0000：黑色 0xF81F：桃红色 0xC618：（浅灰色）背景色
	 * 
	 * Screen.drawRectangle(x, y, width, height, nType, color);
	 * 
	 * 
	 * 11.2.11 背光设置 Set_Back_Light
	 * 
	 * 功能描述 背光设置（注意：背光仅仅是打开和关闭） Mode byte 背光设备（0关闭背光1打开背光）
	 * 
	 * Screen.setBacklight(mode);
	 * 
	 * 
	 * 11.2.14 显示字符串 Dis_Display_String
	 * 
	 * 功能描述 开始在某个地方显示字符串,默认不换行
	 * 
	 * Str Stringz 显示内容 Lag byte 是否换行0，不换行，其他换行，可以任意；
	 * 
	 * 
	 * Screen.showString(str, lag);
	 */
	public void clearScreen() {
		byte[] bytes = generateBytes(new byte[] { (byte) 0xA1, 0x01 }, null);
		sendBytes(bytes);
	}

	public void setDisplayMode(int reset) {
		List<Byte> dataList = new ArrayList<Byte>();
		dataList.add((byte) reset);
		byte[] bytes = generateBytes(new byte[] { (byte) 0xA1, 0x02 }, dataList);
		sendBytes(bytes);
	}

	public void setCursorPosition(int x, int y) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[][] dataArray = new byte[][] { decToHex(x, 1, 0), decToHex(y, 1, 0) };
		for (byte[] data : dataArray) {
			dataList.add(data[0]);
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xA1, 0x04 }, dataList);
		sendBytes(bytes);
	}

	public byte[] getCursorPostion() {
		byte[] bytes = generateBytes(new byte[] { (byte) 0xA1, 0x05 }, null);
		sendBytes(bytes);
		return receiveBytes();
	}

	public byte[] getScreenProp() {
		byte[] bytes = generateBytes(new byte[] { (byte) 0xA1, 0x06 }, null);
		sendBytes(bytes);
		return receiveBytes();
	}

	public void showBmp(int columnCoordinate, int rawCoordinate, byte[] imageData) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[][] dataArray = new byte[][] { decToHex(columnCoordinate, 1, 0), decToHex(rawCoordinate, 1, 0), decToHex(imageData.length, 2, 1) };
		for (byte[] data : dataArray) {
			for (int i = 0; i < data.length; i++) {
				dataList.add(data[i]);
			}
		}
		for (int i = 0; i < imageData.length; i++) {
			dataList.add(imageData[i]);
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xA1, 0x07 }, dataList);
		sendBytes(bytes);
	}

	public void drawLine(int x, int y, int x2, int y2, int color) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[][] dataArray = new byte[][] { decToHex(x, 2, 0), decToHex(y, 2, 0), decToHex(x2, 2, 0), decToHex(y2, 2, 0), decToHex(color, 2, 0) };
		for (byte[] data : dataArray) {
			for (int i = 0; i < data.length; i++) {
				dataList.add(data[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xA1, 0x08 }, dataList);
		sendBytes(bytes);
	}

	public void drawRectangle(int x, int y, int width, int height, int ntype, int color) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[][] dataArray = new byte[][] { decToHex(x, 2, 0), decToHex(y, 2, 0), decToHex(width, 2, 0), decToHex(height, 2, 0), decToHex(ntype, 1, 0), decToHex(color, 2, 0) };
		for (byte[] data : dataArray) {
			for (int i = 0; i < data.length; i++) {
				dataList.add(data[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xA1, 0x09 }, dataList);
		sendBytes(bytes);
	}

	public void setBacklight(byte mode) {
		List<Byte> dataList = new ArrayList<Byte>();
		dataList.add(mode);
		byte[] bytes = generateBytes(new byte[] { (byte) 0xA1, 0x0B }, dataList);
		sendBytes(bytes);
	}

	public void showString(String str, int lag) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[] stringByte = str.getBytes();
		for (int i = 0; i < stringByte.length; i++) {
			dataList.add(stringByte[i]);
		}
		dataList.add((byte) lag);
		byte[] bytes = generateBytes(new byte[] { (byte) 0xA1, 0x0E }, dataList);
		sendBytes(bytes);
	}
}
