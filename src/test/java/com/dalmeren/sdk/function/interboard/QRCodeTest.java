package com.dalmeren.sdk.function.interboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import standin.Board;

public class QRCodeTest extends BoardCase {

    @Test
    public void scannedCodeReachesTheHandler() throws Exception {
        board.answer(0x55, 0x02, 0x00, Board.inter(0x02, 0x00, "PAY-2026-0042".getBytes(StandardCharsets.UTF_8)));
        QRCode.getInstance().openQR(handler);

        Message scanned = awaitMessage(5000);
        assertEquals(17, scanned.what);
        assertEquals("PAY-2026-0042", scanned.obj);
        assertArrayEquals(Board.inter(0x02, 0x00, (byte) 0x32, (byte) 0x75, (byte) 0x01), board.requests(0x55, 0x02, 0x00).get(0));
    }

    @Test
    public void closingTheScannerIsNotForwardedAsACode() throws Exception {
        QRCode.getInstance().openQR(handler);
        Thread.sleep(300);
        board.answer(0x55, 0x02, 0x00, Board.inter(0x02, 0x00, (byte) 0x33, (byte) 0x75, (byte) 0x02, (byte) 0, (byte) 0));
        QRCode.getInstance().closeQR();

        assertNull(awaitMessage(1000));
        assertArrayEquals(Board.inter(0x02, 0x00, (byte) 0x32, (byte) 0x75, (byte) 0x02), board.requests(0x55, 0x02, 0x00).get(1));
    }
}
