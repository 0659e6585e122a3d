/*
 * Tests FICCard's contact-card calls against replies set per 0xE1 parameter, then checks the data
 * of the requests it sent. The second test sets three replies for parameter 0x05, used in order,
 * so the run of exchanges behind getICCardNum can be traced. It then sets a different status to
 * get the empty result.
 */
package com.dalmeren.sdk.function.financialmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import standin.Board;

public class FICCardTest extends BoardCase {

    @Test
    public void cardIsDetectedPoweredAndSpokenTo() {
        board.answer(0x02, 0xE1, 0x01, Board.finance(0xE1, 0x01, "00", (byte) 0x01));
        board.answer(0x02, 0xE1, 0x03, Board.finance(0xE1, 0x03, "00", (byte) 0x3B, (byte) 0x6E));
        board.answer(0x02, 0xE1, 0x05, Board.finance(0xE1, 0x05, "00", (byte) 0x90, (byte) 0x00));
        FICCard card = FICCard.getInstance();

        assertArrayEquals(new byte[] {0x01}, card.ICDetect());
        card.setType((byte) FICCard.CARDTYPE_SAM1);
        assertArrayEquals(new byte[] {0x3B, 0x6E}, card.ICPowerOn(FICCard.CARDTYPE_IC1, FICCard.CARD_CPU));
        byte[] apdu = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, card.ICCommunicate(FICCard.CARDTYPE_IC1, apdu));
        card.ICPowerOff(FICCard.CARDTYPE_IC1);

        // The single 0x02 request carries one byte, 3.
        assertArrayEquals(new byte[] {3}, data(board.requests(0x02, 0xE1, 0x02).get(0)));
        // Three bytes then the APDU; the third byte is the APDU's length, 5.
        assertArrayEquals(new byte[] {0, 0, 5, 0x00, (byte) 0x84, 0x00, 0x00, 0x08}, data(board.requests(0x02, 0xE1, 0x05).get(0)));
        // Power-off for CARDTYPE_IC1 sends the single byte 0.
        assertArrayEquals(new byte[] {0}, data(board.requests(0x02, 0xE1, 0x04).get(0)));
    }

    @Test
    public void cardNumberIsTakenFromTheTrackTwoTag() {
        // After tag 0x57 and its length, nibbles are read as digits up to 0xD. 62 22 02 12 34 56
        // 78 90 12 3 gives the 19-digit number.
        byte[] record = {0x70, 0x20, 0x57, 0x13, 0x62, 0x22, 0x02, 0x12, 0x34, 0x56, 0x78, (byte) 0x90,
                0x12, 0x3D, 0x25, 0x12, (byte) 0x90, 0x00};
        board.answer(0x02, 0xE1, 0x03, Board.finance(0xE1, 0x03, "00", (byte) 0x3B));
        // The three replies are used in turn: 61 20, then 90 00, then the record; the count below
        // shows exactly three exchanges.
        board.answer(0x02, 0xE1, 0x05, Board.finance(0xE1, 0x05, "00", (byte) 0x61, (byte) 0x20),
                Board.finance(0xE1, 0x05, "00", (byte) 0x90, (byte) 0x00), Board.finance(0xE1, 0x05, "00", record));

        assertEquals("6222021234567890123", FICCard.getInstance().getICCardNum());
        assertEquals(3, board.requests(0x02, 0xE1, 0x05).size());

        // With status 6A 83 as the answer, getICCardNum returns an empty string.
        board.answer(0x02, 0xE1, 0x05, Board.finance(0xE1, 0x05, "00", (byte) 0x6A, (byte) 0x83));
        assertEquals("", FICCard.getInstance().getICCardNum());
    }
}
