package com.dalmeren.upgradetools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalmeren.sdk.BoardCase;
import com.dalmeren.sdk.function.financialmodule.FManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

public class YModemTest extends BoardCase {

    private void upgrade(int size) throws Exception {
        byte[] firmware = new byte[size];
        // Seeding with the size keeps each test's firmware the same from run to run.
        new Random(size).nextBytes(firmware);
        File file = File.createTempFile("uposapp", ".bin");
        Files.write(file.toPath(), firmware);

        YModem.getInstance().transfer(handler, file.getPath());

        assertEquals(YModem.TRANSFER_SUCCESS, awaitMessage(60000).what);
        assertArrayEquals(firmware, board.firmware());
    }

    @Test
    public void firmwareArrivesWholeWithCrc16() throws Exception {
        // 3000 is not a multiple of YModem's 1024-byte block, so the last block is only partly
        // filled with file data.
        upgrade(3000);
    }

    @Test
    public void firmwareArrivesWholeWithTheSumWhenAskedWithNak() throws Exception {
        // The receiver now opens with NAK, so the sender has to use the one-byte sum.
        board.askWithNak = true;
        upgrade(2048);
    }

    @Test
    public void aMissingFileIsToldAndTheBoardLeavesItsLoader() throws Exception {
        YModem.getInstance().transfer(handler, "/no/such/uposapp_s.bin");

        assertEquals(YModem.TRANSFER_FAIL, awaitMessage(60000).what);
        FManager.getInstance().Buzzer(1, 0x0800, 100, 50);
        // A normal buzzer frame must still reach the board after the failure, which shows the
        // board has left its loader and parses frames again.
        sent(0x02, 0x91, 0x01, 0);
    }

    @Test
    public void checksumsOfBlocks() {
        // 0x31C3 is the standard CRC-16/XMODEM check value for "123456789".
        assertEquals(0x31C3, new CRC16().calcCRC("123456789".getBytes()));
        // CRC8 here is the byte sum kept to one byte: 0x31 + 0x32 + 0xFF + 0xFF = 0x261, which
        // gives 0x61.
        assertEquals((0x31 + 0x32 + 0xFF + 0xFF) & 0xff, new CRC8().calcCRC(new byte[] {0x31, 0x32, -1, -1}));
        assertEquals(1, new CRC8().getCRCLength());
    }
}
