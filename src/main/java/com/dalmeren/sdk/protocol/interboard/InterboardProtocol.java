package com.dalmeren.sdk.protocol.interboard;

import com.dalmeren.sdk.serialport.SerialPortControl;

/**
 * Each public method sends one command byte to the device behind MT1. Most methods reuse the
 * framing and reading from Interboard.
 */
public class InterboardProtocol extends Interboard {

    private String Tag = "sj";

    /**
     * 打印机, 命令0x01
     * 参数为0x02时若有返回数据则读取并返回
     *
     * @param param 参数
     * @param data  数据
     */
    public byte[] printer(byte param, byte[] data) {
        byte[] sendBytes = generateBytes(0x01, param, data);
        sendBytes(sendBytes);
        //只有参数为0x02时需要返回值
        if ((param & 0xff) == 0x02) {
            byte[] result = null;
            if (availRead() > 0) {
                result = getRespond();
            }
            return result;
        }
        return null;
    }

    /**
     * 读取应答, 没有可读数据时返回null
     */
    public byte[] getRespond() {
        try {
            input = SerialPortControl.getInstance().getSerialPortMT1().getInputStream();
            if (input.available() <= 0) {
                return null;
            }
        } catch (Exception e) {
            // A failed read or a missing port gives no reply
            e.printStackTrace();
            return null;
        }
        // The rest is read as every reply frame is
        return receiveBytes();
    }

    /**
     * 二维码, 命令0x02, 参数固定为0x00
     *
     * @param data 数据
     * @return 应答数据
     */
    public byte[] QRCode(byte[] data) {
        byte[] sendBytes = generateBytes(0x02, 0x00, data);
        //发送前先清空残留的接收数据
        clearRead();
        sendBytes(sendBytes);
        // data must hold at least 3 bytes, or this throws ArrayIndexOutOfBoundsException.
        if (data[2] == 2) {
            forceCloseStream();
        }
        byte[] bytes = receiveBytes();
        //重新打开串口MT1
        if (data[2] == 2) {
            SerialPortControl.getInstance().connectMT1();
        }
        return bytes;
    }

    /**
     * 显示屏, 命令0x03
     */
    public void displayer(byte param, byte[] data) {
        byte[] sendBytes = generateBytes(0x03, param, data);
        sendBytes(sendBytes);
    }

    /**
     * 身份证模块, 命令0x04, 参数固定为0x00
     */
    public byte[] IDCard(byte[] data) {
        byte[] sendBytes = generateBytes(0x04, 0x00, data);
        sendBytes(sendBytes);
        // Blocks until a full reply frame arrives.
        return receiveBytes();
    }


    /**
     * 副串口扩展, 命令0x05
     */
    public byte[] serialExtend(byte param, byte[] data) {
        byte[] sendbytes = generateBytes(0x05, param, data);
        sendBytes(sendbytes);
        return receiveBytes();
    }

    /**
     * 打开钱盒, 命令0x06
     */

    public void moneyBox() {
        // Sends one zero data byte, so the frame is 8 bytes with a length field of 7.
        byte[] sendBytes = generateBytes(0x06, 0x00, new byte[1]);
        sendBytes(sendBytes);
    }

    /**
     * 关闭串口MT1
     */

    private void forceCloseStream() {
        SerialPortControl.getInstance().closeMT1();
    }
}
