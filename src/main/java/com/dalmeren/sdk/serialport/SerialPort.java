/*
 * Opens a serial device through the native serial_port library, which is loaded when the class
 * initializes, and exposes the returned descriptor as input and output streams. The same library
 * sets the power, reset and wake-up lines that SerialPortControl drives.
 */
package com.dalmeren.sdk.serialport;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private static final String TAG = "SerialPort";

    /*
     * Do not remove or rename the field mFd: it is used by native method close();
     */
    protected FileDescriptor mFd;
    protected FileInputStream mFileInputStream;
    protected FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudRate) {
        /* Open the serial port */
        mFd = open(device.getAbsolutePath(), baudRate);
        System.out.println("????mFd is " + mFd);
        // A null descriptor is logged and printed but not thrown, so the stream constructors below
        // receive null and throw NullPointerException.
        if (mFd == null) {
            Log.e(TAG, "native open returns null");
            try {
                throw new IOException();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Both streams wrap one descriptor, so reads and writes go to the same device.
        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
    }

    // Getters
    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }


    // JNI
    public native static FileDescriptor open(String path, int baudRate);

    public native void close();

    static {
        System.loadLibrary("serial_port");
    }

    public native static void PowerControl(int device, int level);

    public native static void financeReset(int level);

    public native static void interBoardReset(int level);

    public native static void financeWakeUp(int level);

    public native static void interBoardWakeUp(int level);
}
