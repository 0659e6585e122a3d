/*
 * Singleton over Manager for the buzzer, LEDs, clock, terminal parameters and an echo test.
 * TerminalBean.toBytes packs three tag-value pairs for sending. getTerminalParam splits the reply
 * back into three strings by finding the 0xFF byte that starts each tag. setDate pads or truncates
 * its input to fourteen characters before sending, and every reply is stripped to its payload by
 * getData.
 */
package com.dalmeren.sdk.function.financialmodule;

import com.dalmeren.sdk.protocol.financialmodule.Manager;

import java.util.ArrayList;
import java.util.List;

public class FManager extends FinancialDevice {

	/**
	 * Bit flags for the color argument, combinable with |, e.g. LED_BLUE|LED_RED gives 0x09.
	 */
	public static int LED_BLUE = 0x01;
	public static int LED_GREEN = 0x02;
	public static int LED_YELLOW = 0x04;
	public static int LED_RED = 0x08;
	public static int LED_MAGCARD = 0x10;

	private FManager() {

	}

	private static FManager fManager = new FManager();

	public static FManager getInstance() {
		return fManager;
	}

	/**
	 * Public, so callers can reach Manager directly and bypass the padding and parsing done here.
	 */
	public Manager manager = new Manager();

	public void Buzzer(int times, int frequency, int time, int interval) {
		manager.Buzzer(times, frequency, time, interval);
	}

	public void LED(int times, int color, int interval) {
		manager.LED(times, color, interval);
	}

	public void setDate(String date) {
		// Pads with '0' or truncates to exactly fourteen characters, e.g. "12345678" becomes
		// "12345678000000".
		char[] c = new char[14];
		for (int i = 0; i < c.length; i++) {
			c[i] = '0';
			if (i < date.length()) {
				c[i] = date.charAt(i);
			}
		}
		String str = new String(c);
		manager.setDate(str);
	}

	public String getDate() {
		byte[] buffer = manager.getDate();
		buffer = getData(buffer);
		return BytestoString(buffer);
	}

	public void setTerminalParam(String MerchantNum, String TerminalNum,
			String MerchantName) {
		TerminalBean terminalBean = new TerminalBean(MerchantNum, TerminalNum,
				MerchantName);
		manager.setTerminalParam(terminalBean.toBytes());
	}

	public TerminalBean getTerminalParam() {
		byte[] buffer = manager.getTerminalParam();
		buffer = getData(buffer);
		int[] index = new int[3];
		int num = 0;
		// Each 0xFF starts a three-byte tag, so the value begins three bytes later; for FF 9F 11
		// 41 42 FF 9F 12 43 FF 9F 13 44 the starts are 3, 8 and 12.
		for (int i = 0; i < buffer.length; i++) {
			if ((buffer[i] & 0xff) == 255) {
				index[num] = i + 3;
				num++;
			}
		}
		// Each value runs up to three bytes before the next start, and the last runs to the end;
		// the example above gives lengths 2, 1 and 1, i.e. "AB", "C" and "D".
		byte[][] value = new byte[][] { new byte[index[1] - 3 - index[0]],
				new byte[index[2] - 3 - index[1]],
				new byte[buffer.length - index[2]], };
		for (int i = index[0]; i < index[1] - 3; i++) {
			value[0][i - index[0]] = buffer[i];
		}
		for (int i = index[1]; i < index[2] - 3; i++) {
			value[1][i - index[1]] = buffer[i];
		}
		for (int i = index[2]; i < buffer.length; i++) {
			value[2][i - index[2]] = buffer[i];
		}
		TerminalBean terminalBean = new TerminalBean(BytestoString(value[0]),
				BytestoString(value[1]), BytestoString(value[2]));
		return terminalBean;
	}

	public class TerminalBean {

		private String MerchantNum = "";
		private String TerminalNum = "";
		private String MerchantName = "";

		public TerminalBean(String Value1, String Value2, String Value3) {
			this.MerchantNum = Value1;
			this.TerminalNum = Value2;
			this.MerchantName = Value3;
		}

		public String getMerchantNum() {
			return MerchantNum;
		}

		public String getTerminalNum() {
			return TerminalNum;
		}

		public String getMerchantName() {
			return MerchantName;
		}

		/**
		 * Lays out tag then UTF-8 value three times with no length bytes, so getTerminalParam can
		 * find the boundaries only through the 0xFF that opens each tag.
		 */
		public byte[] toBytes() {
			List<Byte> list = new ArrayList<Byte>();
			byte[][] Tag = new byte[][] { HexStringToBinary("FF9F11"),
					HexStringToBinary("FF9F12"), HexStringToBinary("FF9F13") };
			byte[][] Value = new byte[][] { StringtoBytes(MerchantNum),
					StringtoBytes(TerminalNum), StringtoBytes(MerchantName) };
			for (int i = 0; i < 3; i++) {
				for (byte tag : Tag[i])
					list.add(tag);
				for (byte value : Value[i])
					list.add(value);
			}
			byte[] value = new byte[list.size()];
			for (int i = 0; i < value.length; i++)
				value[i] = list.get(i);
			return value;
		}

		/**
		 * Only 0-9 and uppercase A-F map to nibbles, e.g. "FF9F11" yields the three bytes FF 9F
		 * 11.
		 */
		private byte[] HexStringToBinary(String hexString) {
			// hexString的长度对2取整，作为bytes的长度
			String hexStr = "0123456789ABCDEF";
			int len = hexString.length() / 2;
			byte[] bytes = new byte[len];
			byte high = 0;// 字节高四位
			byte low = 0;// 字节低四位
			for (int i = 0; i < len; i++) {
				// 左移四位得到高位
				high = (byte) (hexStr.indexOf(hexString.charAt(2 * i)) << 4);
				low = (byte) hexStr.indexOf(hexString.charAt(2 * i + 1));
				bytes[i] = (byte) (high | low);// 高低位做或运算
			}
			return bytes;
		}
	}

	/**
	 * Returns only the payload of the device's reply, so the header is not available to the
	 * caller.
	 */
	public byte[] echoTest(byte[] _data) {
		byte[] buffer = manager.echoTest(_data);
		buffer = getData(buffer);
		return buffer;
	}

}
