/*
 * Checks the QR scanner on key 0x55, 0x02, 0x00. openQR sends 0x32 0x75 0x01, closeQR sends 0x32
 * 0x75 0x02, and a code arriving as the reply is posted to the test's handler. Board answers a
 * request only when the request arrives, so the moment an answer is queued decides which request
 * gets it.
 */
package com.dalmeren.sdk.function.interboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Message;

import com.dalmeren.sdk.BoardCase;
import com.dalmeren.sdk.serialport.SerialPort;
import com.dalmeren.sdk.serialport.SerialPortControl;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import standin.Board;

public class QRCodeTest extends BoardCase {

    @Test
    public void scannedCodeReachesTheHandler() throws Exception {
        SerialPort port = SerialPortControl.getInstance().getSerialPortMT1();
        // The code is queued before openQR, so the open request itself is answered with the code
        // frame.
        board.answer(0x55, 0x02, 0x00, Board.inter(0x02, 0x00, "PAY-2026-0042".getBytes(StandardCharsets.UTF_8)));
        QRCode.getInstance().openQR(handler);

        Message scanned = awaitMessage(5000);
        // A scanned code arrives as message 17, with the UTF-8 text as its obj.
        assertEquals(17, scanned.what);
        assertEquals("PAY-2026-0042", scanned.obj);
        assertArrayEquals(Board.inter(0x02, 0x00, (byte) 0x32, (byte) 0x75, (byte) 0x01), board.requests(0x55, 0x02, 0x00).get(0));
        // openQR is expected to keep using the same SerialPort instance rather than a new one.
        assertSame(port, SerialPortControl.getInstance().getSerialPortMT1());
    }

    @Test
    public void aCodeArrivingInPartsIsReadWhole() throws Exception {
        answerInParts(0x55, 0x02, 0x00, Board.inter(0x02, 0x00, "PAY-2026-0043".getBytes(StandardCharsets.UTF_8)), 2);
        QRCode.getInstance().openQR(handler);

        assertEquals("PAY-2026-0043", awaitMessage(5000).obj);
    }

    @Test
    public void closingTheScannerIsNotForwardedAsACode() throws Exception {
        QRCode.getInstance().openQR(handler);
        // The wait lets the open request reach the board while nothing is queued for its key. The
        // 0x33 0x75 0x02 reply queued after it then answers only the close request.
        Thread.sleep(300);
        board.answer(0x55, 0x02, 0x00, Board.inter(0x02, 0x00, (byte) 0x33, (byte) 0x75, (byte) 0x02, (byte) 0, (byte) 0));
        QRCode.getInstance().closeQR();

        // That reply to closing must not be passed on to the handler as a scanned code.
        assertNull(awaitMessage(1000));
        assertArrayEquals(Board.inter(0x02, 0x00, (byte) 0x32, (byte) 0x75, (byte) 0x02), board.requests(0x55, 0x02, 0x00).get(1));
    }
}
