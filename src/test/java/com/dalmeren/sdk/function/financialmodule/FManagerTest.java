package com.dalmeren.sdk.function.financialmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import standin.Board;

public class FManagerTest extends BoardCase {

    @Test
    public void buzzerAndLedSendTheirSettings() {
        // Each Buzzer argument goes out as two bytes, low byte first: 2 becomes 2,0, 0x0800
        // becomes 0,8, 100 becomes 100,0 and 50 becomes 50,0.
        FManager.getInstance().Buzzer(2, 0x0800, 100, 50);
        // The first LED argument goes out as two bytes low first (3,0), the colour as one byte,
        // and 0x0102 low first as 2,1.
        FManager.getInstance().LED(3, FManager.LED_GREEN, 0x0102);

        assertArrayEquals(new byte[] {2, 0, 0, 8, 100, 0, 50, 0}, data(board.requests(0x02, 0x91, 0x01).get(0)));
        assertArrayEquals(new byte[] {3, 0, 2, 2, 1}, data(board.requests(0x02, 0x91, 0x02).get(0)));
    }

    @Test
    public void dateIsSetPaddedAndReadBack() {
        // An eight-digit date is expected to go out padded with six zeros, giving the
        // fourteen-character form that getDate returns.
        FManager.getInstance().setDate("20261216");
        assertEquals("20261216000000", new String(data(board.requests(0x02, 0x91, 0x03).get(0)), StandardCharsets.US_ASCII));

        board.answer(0x02, 0x91, 0x04, Board.finance(0x91, 0x04, "00", "20261216093000".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("20261216093000", FManager.getInstance().getDate());
    }

    @Test
    public void aDateArrivingInPartsIsReadWhole() {
        // The same reply as in the previous test arrives split up by answerInParts, so getDate has
        // to join the pieces before it parses them.
        answerInParts(0x02, 0x91, 0x04, Board.finance(0x91, 0x04, "00", "20261216093000".getBytes(StandardCharsets.US_ASCII)), 5);
        assertEquals("20261216093000", FManager.getInstance().getDate());
    }

    @Test
    public void terminalParametersComeBackAsSet() {
        FManager.getInstance().setTerminalParam("123456789012345", "87654321", "Corner Shop");
        byte[] sent = data(board.requests(0x02, 0x91, 0x05).get(0));
        // The first two bytes of the request hold the TLV length, high byte first. The rest goes
        // back unchanged as the 0x06 reply, so getTerminalParam has to parse exactly what
        // setTerminalParam built.
        byte[] tlv = java.util.Arrays.copyOfRange(sent, 2, sent.length);
        assertEquals(tlv.length, sent[0] * 256 + sent[1]);

        board.answer(0x02, 0x91, 0x06, Board.finance(0x91, 0x06, "00", tlv));
        FManager.TerminalBean terminal = FManager.getInstance().getTerminalParam();
        assertEquals("123456789012345", terminal.getMerchantNum());
        assertEquals("87654321", terminal.getTerminalNum());
        assertEquals("Corner Shop", terminal.getMerchantName());
    }

    @Test
    public void echoComesBackAndShortRepliesHoldNoData() {
        byte[] echo = {1, 2, 3, (byte) 0xFE};
        board.answer(0x02, 0x91, 0x07, Board.finance(0x91, 0x07, "00", echo));
        assertArrayEquals(echo, FManager.getInstance().echoTest(echo));
        assertArrayEquals(echo, data(board.requests(0x02, 0x91, 0x07).get(0)));

        // The length field claims 0x20 but only five bytes exist. That is fewer than the nine-byte
        // head of a Board.finance reply (start byte, two length bytes, two command bytes, 0x2F
        // 0x00 and two code characters), so no data comes back.
        assertEquals(0, FManager.getInstance().getData(new byte[] {0x02, 0x20, 0x00, (byte) 0x91, 0x07}).length);
        byte[] cut = Board.finance(0x91, 0x07, "00", echo);
        // The echo reply is 15 bytes: a 9-byte head, 4 data bytes and a 2-byte tail. Cut to 11
        // bytes, it leaves 2 bytes after the head, and those are what getData is expected to
        // return.
        assertEquals(2, FManager.getInstance().getData(java.util.Arrays.copyOf(cut, 11)).length);
    }
}
