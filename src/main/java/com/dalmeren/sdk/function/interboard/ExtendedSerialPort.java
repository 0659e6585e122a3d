/*
 * Singleton that forwards the caller's byte array unchanged to serialExtend() on its own
 * InterboardProtocol, always with selector 0x00, and gives no reply back.
 */
package com.dalmeren.sdk.function.interboard;

import com.dalmeren.sdk.protocol.interboard.InterboardProtocol;

/**
 * 文件名:拓展串口
 */
public class ExtendedSerialPort extends InterboardDevice{
    private ExtendedSerialPort(){};
    private static ExtendedSerialPort extendedSerialPort = new ExtendedSerialPort();
    
    public static ExtendedSerialPort getInstance() {
        return extendedSerialPort;
    }
    
    private InterboardProtocol interboardProtocol = new InterboardProtocol();

    public void sendData(byte[] data) {
        interboardProtocol.serialExtend((byte) 0x00, data);
    }
}
