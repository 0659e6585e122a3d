/*
 * Sends password-keypad key commands and returns the device reply. Each method flattens its fields
 * into one byte list in a fixed order and frames it through generateBytes with a two-byte code
 * (0xB2 then 0x01, 0x02 or 0x03). It then calls sendBytes and returns receiveBytes, so each
 * request is written before its reply is read.
 */
package com.dalmeren.sdk.protocol.financialmodule;

import java.util.ArrayList;
import java.util.List;

public class PWKeyboard extends FinancialModule {
	/*
	 * 功能描述 主密钥加密 Documentation 输入参数 输出参数 preloadingtype byte 参数类型 0：用指定
	 * 传入的主密钥加密传入的主密钥或工作密钥 1 ：用密码键盘内的主密钥加密输入的工作密钥 2 ：加密的算法 0：对称 1:RSA
	 * Prelodingmk byte 预装载主密钥索引(Preloadingtype=0 时使用)
	 * Prelodingmkvalue byte[] 预装载主密钥值(Preloadingtype=0 时使用) IsMasterKey byte
	 * 装载密钥类型(0:用于装载工作密钥1:主密钥2:用于加密运算) Mkindex byte 密钥索引(已经存在的)
	 */
	public byte[] loadMasterKey(int preLoadingType, int preLoadingMasterKeyIndex, byte[] preLoadingMasterKeyValue, int masterKeyIndex) {
		List<Byte> dataList = new ArrayList<Byte>();
		// Payload order is type, preload index, key length, key bytes, target index. The second
		// decToHex argument sets each field's width, so a 16-byte key gives 1+1+2+16+1 = 21 bytes.
		// A null key value fails here when its length is read.
		byte[][] dataBytes = new byte[][] { decToHex(preLoadingType, 1, 1), decToHex(preLoadingMasterKeyIndex, 1, 1), decToHex(preLoadingMasterKeyValue.length, 2, 0), preLoadingMasterKeyValue, decToHex(masterKeyIndex, 1, 1) };
		for (byte[] bytes : dataBytes) {
			for (int i = 0; i < bytes.length; i++) {
				dataList.add(bytes[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xB2, 0x01 }, dataList);
		sendBytes(bytes);
		return receiveBytes();
	}



	/** 用密码键盘中的工作密钥加解密 */
	public byte[] dataEncryptDecrypt(int PWKey, int encryptOrDecry, byte[] encryptOrDecryData, byte[] key) {
		List<Byte> dataList = new ArrayList<Byte>();
		int encrypOrDecryDataLen = encryptOrDecryData.length;
		int keyLen = key.length;
		// Each variable-length field follows its own two-byte length, so 8 data bytes and a
		// 16-byte key give 1+1+2+8+2+16 = 30 payload bytes.
		byte[][] dataBytes = new byte[][] { decToHex(PWKey, 1, 1), decToHex(encryptOrDecry, 1, 1), decToHex(encrypOrDecryDataLen, 2, 0), encryptOrDecryData, decToHex(keyLen, 2, 0), key };
		for (byte[] bytes : dataBytes) {
			for (int i = 0; i < bytes.length; i++) {
				dataList.add(bytes[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xB2, 0x02 }, dataList);
		sendBytes(bytes);
		return receiveBytes();
	}

	/*
	 * 功能描述 装载工作密钥 输入参数 输出参数 Password byte 密码类型0:mac, 1:pin,2:des
	 * Mainkeyindex byte 主密钥索引 Workkeyindex byte 工作密钥索引 Workkeyvalue
	 * byte[] 工作密钥值
	 */
	public byte[] loadWorkKey(int password, int mainkeyindex, int workkeyindex, byte[] workkeyvalue) {
		List<Byte> dataList = new ArrayList<Byte>();
		int workkeyvalueLen = workkeyvalue.length;
		// Unlike the other two methods, the one-byte fields here pass 0 as decToHex's third
		// argument.
		byte[][] dataBytes = new byte[][] { decToHex(password, 1, 0), decToHex(mainkeyindex, 1, 0), decToHex(workkeyindex, 1, 0), decToHex(workkeyvalueLen, 2, 0), workkeyvalue };
		for (byte[] bytes : dataBytes) {
			for (int i = 0; i < bytes.length; i++) {
				dataList.add(bytes[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xB2, 0x03 }, dataList);
		sendBytes(bytes);
		return receiveBytes();
	}

}
