package com.dalmeren.sdk.protocol.financialmodule;

import java.util.ArrayList;
import java.util.List;

public class SecurityCertificate extends FinancialModule {
	/*
	 * 功能描述： 获取密码键盘的序列号接口 输入参数 输出参数： DevSerial
	 * 
	 * byte[] bytes; bytes = getDeviceInfo();
	 */
	public byte[] getDeviceInfo() {
		byte[] bytes = generateBytes(new byte[] { (byte) 0xF1, 0x01 }, null);
		sendBytes(bytes);
		return receiveBytes();
	}

	/*
	 * 功能描述: 获取随机数 输入参数 输出参数 Random 随机数
	 * 
	 * byte[] bytes; bytes = getRandomNum();
	 */
	public byte[] getRandomNum() {
		byte[] bytes = generateBytes(new byte[] { (byte) 0xF1, 0x02 }, null);
		sendBytes(bytes);
		return receiveBytes();
	}

	/*
	 * 功能描述: 设备身份验证接口 输入参数 输出参数 CertificateType byte 0密文1明文 Authinfo Byte[]
	 * 
	 * 
	 * bytes = EquCertificate(certificateType, authInfo);
	 */
	public byte[] EquCertificate(int certificateType, byte[] authInfo) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[][] dataBytes = new byte[][] { decToHex(certificateType, 1, 1), decToHex(authInfo.length, 2, 0), authInfo };
		for (byte[] bytes : dataBytes) {
			for (int i = 0; i < bytes.length; i++) {
				dataList.add(bytes[i]);
			}
		}
		byte[] bytes = generateBytes(new byte[] { (byte) 0xF1, 0x03 }, dataList);
		sendBytes(bytes);
		return receiveBytes();
	}
}
