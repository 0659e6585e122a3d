package com.dalmeren.sdk.protocol.interboard;

import com.dalmeren.sdk.serialport.SerialPortControl;

import java.io.EOFException;
import java.util.Arrays;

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

        byte[] frame = null;
        byte[] readBuffer = new byte[2048];
        int frameLength = 0;
        try {
            input = SerialPortControl.getInstance().getSerialPortMT1().getInputStream();
            int available = 0;

            if (input.available() <= 0) {
                return null;
            }
            while (available < 3) {
                int f = input.read(readBuffer, available, readBuffer.length - available);
                if (f < 0) {
                    throw new EOFException();
                }
                available += f;
            }

            frameLength = readBuffer[1] & 0xff;
            frameLength = frameLength * 256;
            frameLength += (readBuffer[2] & 0xff);
            // The frame size is the length field plus the start byte. For example, 0x00 0x0A gives
            // 11 bytes.
            frameLength = frameLength + 1;
            if (frameLength > readBuffer.length) {
                readBuffer = Arrays.copyOf(readBuffer, frameLength);
            }
            while (available < frameLength) {
                byte[] moreBytes = new byte[1024];
                int f = input.read(moreBytes);
                if (f < 0) {
                    throw new EOFException();
                }
                if (f > 0 && available + f > readBuffer.length) {
                    readBuffer = Arrays.copyOf(readBuffer, available + f);
                }
                for (int i = 0; i < f; i++) {
                    readBuffer[available + i] = moreBytes[i];
                }
                available += f;
            }
        } catch (Exception e) {
            // A failed read, a missing port or the end of the stream gives no reply
            e.printStackTrace();
            return null;
        }

        frame = new byte[frameLength];
        for (int i = 0; i < frameLength; i++) {
            frame[i] = readBuffer[i];
        }
        return frame;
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
