/*
 * Checksum contract: width of the check value, and the checksum over bytes.
 */
package com.dalmeren.upgradetools;

public interface CRC {
    public int getCRCLength();

    public long calcCRC(final byte[] inputData);
}
