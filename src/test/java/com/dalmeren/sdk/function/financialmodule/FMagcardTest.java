/*
 * Tests FMagcard against 0xD1 replies. It reads track data and cuts the card number from it, and
 * checks that openCardReader reports a swipe or a failure to the handler.
 */
package com.dalmeren.sdk.function.financialmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.Board;

public class FMagcardTest extends BoardCase {

    /**
     * Puts the second track after 36 zero bytes, the offset at which the card number is read.
     */
    private static byte[] tracks(String secondTrack) {
        byte[] track = secondTrack.getBytes(StandardCharsets.US_ASCII);
        byte[] data = Arrays.copyOf(new byte[36], 36 + track.length);
        System.arraycopy(track, 0, data, 36, track.length);
        return data;
    }

    @Test
    public void swipedCardIsReadAndItsNumberCut() {
        byte[] data = tracks("6222021234567890123=2512101");
        board.answer(0x02, 0xD1, 0x04, Board.finance(0xD1, 0x04, "00", data));

        // readCardNum keeps the 19 digits before '=', while readCardInfo returns the reply data
        // unchanged.
        assertEquals("6222021234567890123", FMagcard.getInstance().readCardNum());
        assertArrayEquals(data, FMagcard.getInstance().readCardInfo(FMagcard.MODE_SECONDTRACK));
        // Index 1 is readCardInfo's request, since readCardNum sent the first. Byte 7, the first
        // data byte, is the mode.
        byte[] request = board.requests(0x02, 0xD1, 0x04).get(1);
        assertEquals(FMagcard.MODE_SECONDTRACK, request[7]);
    }

    @Test
    public void openedReaderReportsTheSwipeOrTheFailure() throws Exception {
        // Two replies in order: data byte 0x01 arrives as obj with GET_MAGCARDINFO_MSG, while 0x11
        // gives MAGCARDREAD_EXECEPTION.
        board.answer(0x02, 0xD1, 0x01, Board.finance(0xD1, 0x01, "00", (byte) 0x01),
                Board.finance(0xD1, 0x01, "00", (byte) 0x11));

        FMagcard.getInstance().openCardReader(FMagcard.READ_MAGCARD, 30, "Swipe", handler);
        Message swiped = awaitMessage(5000);
        assertEquals(FinancialDevice.GET_MAGCARDINFO_MSG, swiped.what);
        assertEquals((byte) 0x01, swiped.obj);

        // Cleared so awaitMessage returns the second call's message.
        messages.clear();
        FMagcard.getInstance().openCardReader(FMagcard.READ_MAGCARD, 30, "Swipe", handler);
        assertEquals(FinancialDevice.MAGCARDREAD_EXECEPTION, awaitMessage(5000).what);
    }
}
