/*
 * Upgrades the device on the finance power line over serial port MT0 with a YModem send on a
 * background thread, and reports TRANSFER_SUCCESS or TRANSFER_FAIL to the caller's Handler. Each
 * transfer power-cycles that device and reopens MT0. It hands MT0's streams to the inputStream and
 * outputStream fields inherited from Modem, then writes four 0x0D bytes and then '1' with pauses
 * before the send starts. send transmits a header block with the file name and size, then the
 * body, then end of transmission. The two transfer overloads differ only in where the file path
 * comes from.
 */
package com.dalmeren.upgradetools;

import android.os.Handler;
import android.os.SystemClock;

import com.dalmeren.sdk.serialport.SerialPortControl;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class YModem extends Modem {

    /**
     * Private Constructors
     **/
    private YModem() {
    }

    private static YModem yModem = new YModem();

    public static YModem getInstance() {
        return yModem;
    }

    /**
     * Transfer Status
     **/
    public static final int TRANSFER_SUCCESS = 0x101;
    public static final int TRANSFER_FAIL = 0x102;

    /**
     * Every transfer call on the shared instance overwrites this field, and the worker thread
     * reads it only when it reports a result.
     */
    private Handler _hHandler;


    /**
     * 使用默认文件路径升级
     *
     * @param handler
     */
    public void transfer(Handler handler) {
        _hHandler = handler;
        new Thread() {
            @Override
            public void run() {
                try {
                    SerialPortControl.getInstance().financePowerOff();
                    Thread.sleep(2000);
                    SerialPortControl.getInstance().financePowerOn();
                    // financePowerOn has already opened MT0; this second open replaces that port
                    // object, and the streams below come from the replacement.
                    SerialPortControl.getInstance().connectMT0();
                    inputStream = SerialPortControl.getInstance().getSerialPortMT0().getInputStream();
                    outputStream = SerialPortControl.getInstance().getSerialPortMT0().getOutputStream();

                    Thread.sleep(2500);
                    outputStream.write(new byte[]{0x0D, 0x0D, 0x0D, 0x0D});
                    Thread.sleep(1000);
                    outputStream.write('1');
                    Thread.sleep(500);
                    send(new File("/storage/sdcard0/uposapp_s.bin"));
                    // Sent only if send returns normally. An IOException or interrupt sends
                    // TRANSFER_FAIL once the finance side has been power-cycled out of its loader.
                    _hHandler.sendEmptyMessage(TRANSFER_SUCCESS);
                    SerialPortControl.getInstance().financePowerOff();
                    Thread.sleep(500);
                    SerialPortControl.getInstance().financePowerOn();
                    SerialPortControl.getInstance().connectMT0();
                } catch (IOException | InterruptedException e) {
                    // Only IOException and InterruptedException reach this recovery; any other
                    // exception ends the thread with no power-cycle and no message to the Handler.
                    e.printStackTrace();
                    SerialPortControl.getInstance().financePowerOff();
                    // SystemClock.sleep ignores interrupts, so this pause cannot throw inside the
                    // catch block.
                    SystemClock.sleep(500);
                    SerialPortControl.getInstance().financePowerOn();
                    _hHandler.sendEmptyMessage(TRANSFER_FAIL);
                }
            }
        }.start();
    }

    /**
     * 自定义文件路径
     *
     * @param handler
     * @param path
     */
    public void transfer(Handler handler, final String path) {
        _hHandler = handler;
        new Thread() {
            @Override
            public void run() {
                try {
                    SerialPortControl.getInstance().financePowerOff();
                    Thread.sleep(2000);
                    SerialPortControl.getInstance().financePowerOn();
                    SerialPortControl.getInstance().connectMT0();
                    inputStream = SerialPortControl.getInstance().getSerialPortMT0().getInputStream();
                    outputStream = SerialPortControl.getInstance().getSerialPortMT0().getOutputStream();

                    Thread.sleep(2500);
                    outputStream.write(new byte[]{0x0D, 0x0D, 0x0D, 0x0D});
                    Thread.sleep(1000);
                    outputStream.write('1');
                    Thread.sleep(500);
                    send(new File(path));
                    _hHandler.sendEmptyMessage(TRANSFER_SUCCESS);
                    SerialPortControl.getInstance().financePowerOff();
                    Thread.sleep(500);
                    SerialPortControl.getInstance().financePowerOn();
                    SerialPortControl.getInstance().connectMT0();
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    SerialPortControl.getInstance().financePowerOff();
                    SystemClock.sleep(500);
                    SerialPortControl.getInstance().financePowerOn();
                    _hHandler.sendEmptyMessage(TRANSFER_FAIL);
                }
            }
        }.start();
    }

    /**
     * YModem Send
     *
     * @param file
     * @throws IOException
     */
    private void send(File file) throws IOException {
        try (FileInputStream fileStream = new FileInputStream(file);
             DataInputStream dataStream = new DataInputStream(fileStream)) {

            /* Timeout 60 seconds */
            Timer timer = new Timer(60 * 1000).start();

            // One 60-second timer covers this wait and the one before the body. This first wait's
            // result picks CRC16 or CRC8 for every block, and the second wait's result is ignored.
            boolean useCRC16 = waitReceiverRequest(timer);

            CRC crc = (useCRC16 ? new CRC16() : new CRC8());
            // The header is the name, a NUL byte, then the decimal value that available() gives
            // before any byte is read. If available() reports 2048, a file named a.bin gives the
            // 10 bytes a.bin, NUL, 2048.
            String s = file.getName() + '\0' + fileStream.available();
            byte[] str = s.getBytes("UTF-8");
            // copyOf pads the header with zero bytes up to 128, or cuts a longer one to 128.
            str = Arrays.copyOf(str, 128);
            sendBlock(0, str, 128, crc);

            waitReceiverRequest(timer);
            // Send File Body
            byte data[] = new byte[1024];
            // Body blocks are read through this 1024-byte buffer and numbered from 1, after header
            // block 0.
            sendDataBlocks(dataStream, 1, crc, data);

            /* End Of Transmission */
            sendEOT();
        }
    }

}
