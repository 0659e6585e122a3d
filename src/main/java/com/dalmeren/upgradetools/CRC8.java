/*
 * Adds every byte as unsigned and keeps the low eight bits; getCRCLength of 1 makes Modem send
 * just that byte.
 */
package com.dalmeren.upgradetools;

/**
 * One-byte checksum of a block: the sum of its bytes, modulo 256. A YModem receiver that asks
 * with NAK checks this one.
 */
public class CRC8 implements CRC {
    @Override
    public int getCRCLength() {
        return 1;
    }

    @Override
    public long calcCRC(byte[] inputData) {
        int sum = 0;
        for (byte b : inputData)
            sum += b & 0xff;
        return sum & 0xff;
    }
}
