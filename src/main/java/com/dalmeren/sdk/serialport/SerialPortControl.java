/*
 * Holds one shared instance that owns up to four SerialPort handles, each opened with a fixed
 * device path and baud rate. Power-on methods raise a native power line and then open the matching
 * ports; power-off lowers the line and closes them. Reset and wake-up methods only set native line
 * levels, 1 for high and 0 for low. Getters return null before the matching connect, and the close
 * methods throw NullPointerException unless that connect has run.
 */
package com.dalmeren.sdk.serialport;

import android.os.Build;

import java.io.File;

/**
 * 串口打开、关闭及上电、复位、唤醒控制
 */

public class SerialPortControl {

    private SerialPort serialPortMT0;
    private SerialPort serialPortMT1;
    private SerialPort serialPortMT3;
    private SerialPort serialPortMT1ISP;

    public static Boolean huchi = true;

    //私有构造
    private SerialPortControl() {
    }

    //单例
    private static SerialPortControl serialPortControl = new SerialPortControl();

    /**
     * The instance is created when the class initializes, so every caller shares the same port
     * fields.
     */
    public static SerialPortControl getInstance() {
        return serialPortControl;
    }


    //串口连接方法组
    public void connectMT0() {
        // MT0 and MT3 open the same device path, at 115200 and 9600 baud.
        serialPortMT0 = new SerialPort(new File("/dev/ttyMT1"), 115200);
    }

    public void connectMT1() {
        String version = Build.VERSION.RELEASE;
        // The substring test below also matches a release such as 6.0.1, which then uses ttyMT2 as
        // well.
        String comName = "/dev/ttyMT1";
        //Android6.0用的是ttyMT2串口
        if (version.contains("6.0")) {
            comName = "/dev/ttyMT2";
        }
        // Each call replaces the field with a new SerialPort, and callers that fetch streams
        // afterwards get the new port.
        serialPortMT1 = new SerialPort(new File(comName), 500000);
    }

    public void connectMT3() {
        serialPortMT3 = new SerialPort(new File("/dev/ttyMT1"), 9600);
    }

    public void connectMT1ISP() {
        serialPortMT1ISP = new SerialPort(new File("/dev/ttyMT2"), 9600);
    }

    //获取串口 MT0
    public SerialPort getSerialPortMT0() {
        return serialPortMT0;
    }

    //获取串口 MT1
    public SerialPort getSerialPortMT1() {
        return serialPortMT1;
    }

    public SerialPort getSerialPortMT3() {
        return serialPortMT3;
    }

    public SerialPort getSerialPortMT1ISP() {
        return serialPortMT1ISP;
    }


    //断开串口连接方法组
    public void closeMT0() {
        serialPortMT0.close();
    }

    public void closeMT1() {
        serialPortMT1.close();
    }

    public void closeMT3() {
        serialPortMT3.close();
    }

    public void closeMT1ISP() {
        serialPortMT1ISP.close();
    }

    public void financePowerOn() {
        SerialPort.PowerControl(1, 1);
        connectMT0();
    }

    public void interBoardPowerOn() {
        // Powers the inter-board device, then opens MT3 and MT1. MT1 opens last, so where both are
        // one device it keeps MT1's 500000 baud.
        SerialPort.PowerControl(2, 1);
        connectMT3();
        connectMT1();
    }

    public void financePowerOff() {
        SerialPort.PowerControl(1, 0);
        closeMT0();
    }

    public void interBoardPowerOff() {
        SerialPort.PowerControl(2, 0);
        closeMT1();
        closeMT3();
    }

    public void financeResetHigh() {
        SerialPort.financeReset(1);
    }

    public void interBoardResetHigh() {
        SerialPort.interBoardReset(1);
    }

    public void financeResetLow() {
        SerialPort.financeReset(0);
    }

    public void interBoardResetLow() {
        SerialPort.interBoardReset(0);
    }

    public void financeWakeUpHigh() {
        SerialPort.financeWakeUp(1);
    }

    public void interBoardWakeUpHigh() {
        SerialPort.interBoardWakeUp(1);
    }

    public void financeWakeUpLow() {
        SerialPort.financeWakeUp(0);
    }

    public void interBoardWakeUpLow() {
        SerialPort.interBoardWakeUp(0);
    }
}
