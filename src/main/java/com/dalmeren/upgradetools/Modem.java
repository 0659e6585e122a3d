/*
 * Sends a file as an XModem/YModem sender over inputStream and outputStream. It waits for the
 * receiver's 'C' or NAK to pick the checksum, streams numbered blocks, then ends with EOT. Each
 * block and each EOT is resent until ACK, up to MAXERRORS tries. Every read polls with a deadline,
 * so a silent receiver ends the transfer with an IOException instead of a hang.
 */
package com.dalmeren.upgradetools;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Sender side of XModem/YModem blocks over the streams that a subclass hands it: 128-byte blocks
 * start with SOH, 1024-byte ones with STX, then the block number and its complement, the data and
 * the checksum (CRC16 high byte first, or the one-byte sum).
 */
public class Modem {

    protected static final byte SOH = 0x01;
    protected static final byte STX = 0x02;
    protected static final byte EOT = 0x04;
    protected static final byte ACK = 0x06;
    protected static final byte NAK = 0x15;
    protected static final byte CAN = 0x18;
    protected static final byte CPMEOF = 0x1A;
    protected static final byte ST_C = 'C';

    /**
     * Tries per block or EOT before giving up; a CAN answer ends the transfer at once, whatever
     * the count.
     */
    protected static final int MAXERRORS = 10;
    /** How long the receiver may take to answer one block, in milliseconds. */
    protected static final int BLOCK_TIMEOUT = 10 * 1000;

    protected InputStream inputStream;
    protected OutputStream outputStream;

    /**
     * Waits for the receiver to ask for data: true for 'C' (CRC16), false for NAK (one-byte sum).
     */
    protected boolean waitReceiverRequest(Timer timer) throws IOException {
        // Any other byte is skipped; only the timer's expiry in readByte ends this wait.
        while (true) {
            int character = readByte(timer);
            if (character == NAK)
                return false;
            if (character == ST_C)
                return true;
        }
    }

    /**
     * Block numbers count up from the one given, and sendBlock keeps only the low byte, so block
     * 256 goes out as 0. Any read shorter than the buffer, not just the last one, is sent padded.
     */
    protected void sendDataBlocks(DataInputStream dataStream, int blockNumber, CRC crc, byte[] block) throws IOException {
        int dataLength;
        while ((dataLength = dataStream.read(block)) != -1) {
            sendBlock(blockNumber++, block, dataLength, crc);
        }
    }

    protected void sendEOT() throws IOException {
        int errorCount = 0;
        // acknowledged calls start on this timer before every wait for an answer.
        Timer timer = new Timer(BLOCK_TIMEOUT);
        while (errorCount < MAXERRORS) {
            outputStream.write(EOT);
            outputStream.flush();
            if (acknowledged(timer))
                return;
            errorCount++;
        }
        throw new IOException("Too many errors caught, abandoning transfer");
    }

    /**
     * Sends one block, the part past dataLength padded with CPMEOF, and resends it on NAK.
     */
    protected void sendBlock(int blockNumber, byte[] block, int dataLength, CRC crc) throws IOException {
        // Padding overwrites the caller's buffer in place: a 1024-byte block holding 1000 bytes
        // gets 24 CPMEOF bytes.
        for (int i = dataLength; i < block.length; i++)
            block[i] = CPMEOF;
        Timer timer = new Timer(BLOCK_TIMEOUT);
        int errorCount = 0;
        while (errorCount < MAXERRORS) {
            // Only a buffer of exactly 1024 bytes gets STX; every other size goes out as SOH.
            outputStream.write(block.length == 1024 ? STX : SOH);
            outputStream.write(blockNumber & 0xff);
            // Block 1 is sent as 0x01 followed by 0xFE.
            outputStream.write(~blockNumber & 0xff);
            outputStream.write(block);
            // The checksum covers the data and its padding, not the header or block-number bytes.
            long sum = crc.calcCRC(block);
            if (crc.getCRCLength() == 2)
                outputStream.write((int) (sum >> 8) & 0xff);
            outputStream.write((int) sum & 0xff);
            outputStream.flush();
            if (acknowledged(timer))
                return;
            // Any answer other than ACK counts as one error and the whole block is sent again.
            errorCount++;
        }
        throw new IOException("Too many errors caught, abandoning transfer");
    }

    /** The receiver's answer to what was just sent: true for ACK; CAN ends the transfer. */
    private boolean acknowledged(Timer timer) throws IOException {
        int character = readByte(timer.start());
        if (character == CAN)
            throw new IOException("Transmission terminated");
        return character == ACK;
    }

    private int readByte(Timer timer) throws IOException {
        // Polls available() every 10 ms instead of blocking in read, so the deadline is checked.
        // An interrupt during the sleep becomes InterruptedIOException.
        while (inputStream.available() <= 0) {
            if (timer.isExpired())
                throw new IOException("Timeout", new TimeoutException());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        return inputStream.read();
    }
}
