/*
 * Runs firmware upgrades against a Board at /dev/ttyMT2 that records what it flashes, and checks
 * the handler message that reports the outcome. Each update ends with one message, so the tests
 * wait up to a minute for it. Other tests cover a silent loader, a missing file, FileTransfer
 * sending hex text as raw bytes, and the UUencode and FileEncode helpers.
 */
package com.dalmeren.ispupgradetools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import standin.Board;
import standin.ShadowSerialPort;

public class ISPUpdateTest extends BoardCase {

    private final Board loader = Board.at("/dev/ttyMT2");

    private static File file(byte[] content) throws Exception {
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), content);
        return file;
    }

    private void upgraded(byte[] firmware) throws InterruptedException {
        assertEquals(ISPUpdate.UPDATE_SUCESS, awaitMessage(60000).what);
        byte[] flash = loader.firmware();
        // Flash is filled in whole 1024-byte pages. 2500 bytes give (2500 + 1023) / 1024 * 1024 =
        // 3072, so the 572 bytes past the image must read 0xFF.
        assertEquals((firmware.length + 1023) / 1024 * 1024, flash.length);
        assertArrayEquals(firmware, Arrays.copyOf(flash, firmware.length));
        for (int i = firmware.length; i < flash.length; i++)
            assertEquals((byte) 0xFF, flash[i]);
    }

    @Test
    public void firmwareIsWrittenToTheMcusFlash() throws Exception {
        byte[] firmware = new byte[2500];
        new Random(7).nextBytes(firmware);
        ISPUpdate.getInstance().update(handler, file(firmware).getPath());
        upgraded(firmware);
    }

    @Test
    public void firmwareIsWrittenThroughTheOtherBoardsLines() throws Exception {
        byte[] firmware = new byte[1100];
        new Random(59).nextBytes(firmware);
        // update59 takes another path to the loader, yet must leave the same flash image; 1100
        // bytes fill two pages.
        ISPUpdate.getInstance().update59(handler, file(firmware).getPath());
        upgraded(firmware);
    }

    @Test
    public void aFailedUpdateIsToldAndTheMcuLeavesItsLoader() throws Exception {
        // With the loader silent the transfer fails: UPDATE_FAIL arrives and no firmware is
        // stored.
        loader.silent = true;
        ISPUpdate.getInstance().update(handler, file(new byte[1024]).getPath());
        assertEquals(ISPUpdate.UPDATE_FAIL, awaitMessage(60000).what);
        assertNull(loader.firmware());

        // Cleared so awaitMessage returns the second update's message and not the first one again.
        messages.clear();
        loader.silent = false;
        ISPUpdate.getInstance().update(handler, "/no/such/uposapp_m.bin");
        assertEquals(ISPUpdate.UPDATE_FAIL, awaitMessage(60000).what);
        // After a failed update the interBoardWakeUp line is left at 1.
        assertEquals(1, (int) ShadowSerialPort.lines.get("interBoardWakeUp"));
    }

    @Test
    public void hexLinesAreSentAsBytes() throws Exception {
        FileTransfer transfer = FileTransfer.getInstance();
        transfer.intoISP();
        // Each line is read as hex digit pairs: "0102A0" becomes 01 02 A0, and the newlines are
        // not sent.
        transfer.filePath = file("0102A0\nFF10\n".getBytes(StandardCharsets.US_ASCII)).getPath();
        transfer.run();
        assertArrayEquals(new byte[] {1, 2, (byte) 0xA0, (byte) 0xFF, 0x10}, loader.received());
    }

    @Test
    public void helpersEncodeAndReadFiles() throws Exception {
        UUencode uu = UUencode.getInstance();
        byte[] data = {0x14, 0x0F, (byte) 0xA8};
        // Each 6-bit group plus 0x20 becomes one character, with zero written as '`'. 0x14 0x0F
        // 0xA8 splits into 5, 0, 62, 40, which gives "%`^H".
        assertEquals("%`^H", new String(uu.byte2UU(data), StandardCharsets.US_ASCII));
        uu.clearCheckSum();
        // A length character comes first, 3 + 0x20 = '#', and CRLF comes last.
        assertEquals("#%`^H\r\n", new String(uu.generateDataUUEncode(data), StandardCharsets.US_ASCII));
        // Four bytes pad to six: '$', eight characters and CRLF, 11 in all. The checksum sums
        // unsigned data bytes across calls since clearCheckSum: 0x14 + 0x0F + 0xA8 = 203, twice,
        // plus 0x17.
        String four = new String(uu.generateDataUUEncode(new byte[] {0x14, 0x0F, (byte) 0xA8, 0x17}), StandardCharsets.US_ASCII);
        assertEquals(11, four.length());
        assertEquals("$%`^H%", four.substring(0, 6));
        assertEquals(Integer.toString(203 + 203 + 0x17) + "\r\n", uu.getCheckSum());
        assertEquals("203\r\n", new String(uu.generateChecksumUUEncode(data), StandardCharsets.US_ASCII));

        String hex = ":10000000000102030405060708090A0B0C0D0E0F78\n:0400100010111213A6\n:10001400F0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF00\n:00000001FF\n";
        File hexFile = file(hex.getBytes(StandardCharsets.US_ASCII));
        FileEncode encode = new FileEncode();
        // 32 bytes come back, with the first record's last byte at index 15 and 0xF0 at 16, so the
        // four-byte record does not appear between them.
        List<Byte> records = encode.hexAnalysis(hexFile);
        assertEquals(32, records.size());
        assertEquals((byte) 0x0F, (byte) records.get(15));
        assertEquals((byte) 0xF0, (byte) records.get(16));
        // readFile returns one element per byte of the file, newlines included.
        assertEquals(hex.length(), encode.readFile(hexFile).size());
        assertEquals(":0400100010111213A6", encode.openFile(hexFile).lines().skip(1).findFirst().get());
        // Digits are taken two per byte, and lowercase is accepted.
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFE}, encode.hexStringToBytes("0afe"));
    }
}
