/*
 * Builds command frames for the device on serial port MT1 and reads its reply frames.
 * generateBytes puts a command, a parameter and data between a 0x55 start byte and a 0xF0 0x0F
 * tail, with a two-byte length right after the start byte. sendBytes records that frame and writes
 * it, and receiveBytes blocks until one whole frame, sized from its length field, has arrived.
 * Every I/O method fetches MT1 from the SerialPortControl singleton at call time, so a port
 * reopened between calls is used by the next call.
 */
package com.dalmeren.sdk.protocol.interboard;

import com.dalmeren.sdk.serialport.SerialPortControl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Interboard {

    // 输出流
    protected OutputStream output;
    // 输入流
    protected InputStream input;
    // 最近一次发送的字节
    protected byte[] sendedBytes;

    public void setSendedBytes(byte[] sendedBytes) {
        this.sendedBytes = sendedBytes;
    }

    public byte[] getSendedBytes() {
        return sendedBytes;
    }

    /**
     * 组包
     * 起始标示0x55  两个字节长度  一个字节命令  一个字节参数  N字节数据  结尾固定为0xF0 0x0F
     * 长度 = 数据长度 + 6
     *
     * @param cmd   命令
     * @param param 参数
     * @param data  数据
     * @return 完整的数据包
     */
    protected byte[] generateBytes(int cmd, int param, byte[] data) {
        List<Byte> byteList = new ArrayList<>();
        byteList.add((byte) 0x55);
        // The field counts everything but the start byte: two length bytes, command, parameter,
        // two tail bytes and the data. Three data bytes therefore give 9 in the field and a
        // 10-byte frame.
        int length = 2 + 2 + 1 + 1 + data.length;
        // High byte first; only the low 16 bits of length reach the frame.
        byteList.add((byte) (length / 256 & 0xff));
        byteList.add((byte) (length % 256 & 0xff));
        byteList.add((byte) cmd);
        byteList.add((byte) param);
        for (int i = 0; i < data.length; i++) {
            byteList.add(data[i]);
        }
        byteList.add((byte) 0xf0);
        byteList.add((byte) 0x0f);
        byte[] bytes = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            bytes[i] = byteList.get(i);
        }
        return bytes;
    }

    /**
     * 通过串口MT1发送数据
     */
    protected void sendBytes(byte[] bytes) {

        try {
            // Recorded before writing, so getSendedBytes holds the frame even when the write
            // fails. Only IOException is caught here.
            setSendedBytes(bytes);
            output = SerialPortControl.getInstance().getSerialPortMT1().getOutputStream();
            output.write(bytes);
        } catch (IOException e) {
            System.err.println("串口MT1未打开");
            e.printStackTrace();
        }
    }

    protected int availRead() {
        try {
            input = SerialPortControl.getInstance().getSerialPortMT1().getInputStream();
            return input.available();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    protected void clearRead() {
        try {
            input = SerialPortControl.getInstance().getSerialPortMT1().getInputStream();
            // Discards input in 1024-byte reads until none is pending; bytes that arrive after the
            // loop ends are left for the next read.
            while (input.available() > 0) {
                byte[] tt = new byte[1024];
                input.read(tt);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收一个完整的数据包
     */
    protected byte[] receiveBytes() {
        byte[] readBuffer = new byte[2048];
        int frameLength = 0;
        try {
            input = SerialPortControl.getInstance().getSerialPortMT1().getInputStream();
            // These reads block until data arrives, and go on until bytes 1 and 2, the length
            // field, are in.
            int available = 0;
            while (available < 3) {
                int f = input.read(readBuffer, available, readBuffer.length - available);
                if (f < 0) {
                    throw new EOFException();
                }
                available += f;
            }
            // 包长度取自第2、3字节, 加上起始标示
            frameLength = readBuffer[1] & 0xff;
            frameLength = frameLength * 256;
            frameLength += (readBuffer[2] & 0xff);
            // A length field of 0x00 0x09 gives frameLength 9 + 1 = 10, matching the frame
            // generateBytes builds for three data bytes.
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
                // Grows the buffer whenever a 1024-byte chunk would run past its end, so the copy
                // below stays in bounds.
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
        // The first read can fetch more than one frame; only the first frameLength bytes are
        // returned and any later bytes are dropped.
        byte[] frame = new byte[frameLength];
        for (int i = 0; i < frameLength; i++) {
            frame[i] = readBuffer[i];
        }
        return frame;
    }
}
