/*
 * Checks the inter-board MCU devices. Their frames are compared against Board.inter: a 0x55 start
 * byte, a two-byte length high first, a command, a parameter, the data and the 0xF0 0x0F tail. The
 * display, cash drawer, extra serial port and version calls each use their own command byte. The
 * last test checks how the reply parser handles short input.
 */
package com.dalmeren.sdk.function.interboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import standin.Board;

public class InterboardDevicesTest extends BoardCase {

    @Test
    public void displayShowsWhatIsSent() throws Exception {
        Displayer displayer = Displayer.getInstance();
        displayer.showText("TOTAL 12.50");
        displayer.showPic(new byte[] {1, 2, 3});
        // 300 does not fit in one byte, so only its low byte goes out: 300 - 256 = 44.
        displayer.setBackLightIntensity(300);
        displayer.setBackLightDelayed(Displayer.ALWAYS_ON);
        displayer.clear();

        assertArrayEquals(Board.inter(0x03, 0x00, "TOTAL 12.50".getBytes(StandardCharsets.UTF_8)), sent(0x55, 0x03, 0x00, 0));
        assertArrayEquals(Board.inter(0x03, 0x01, (byte) 1, (byte) 2, (byte) 3), sent(0x55, 0x03, 0x01, 0));
        assertArrayEquals(Board.inter(0x03, 0x02, (byte) 44), sent(0x55, 0x03, 0x02, 0));
        assertArrayEquals(Board.inter(0x03, 0x03, (byte) 0xFF), sent(0x55, 0x03, 0x03, 0));
        assertArrayEquals(Board.inter(0x03, 0x04, (byte) 0), sent(0x55, 0x03, 0x04, 0));
    }

    @Test
    public void drawerOpensAndExtraPortWaitsForTheAnswer() throws Exception {
        MoneyBox.getInstance().openMoneyBox();
        // The answer is queued first because sendData waits for a reply on key 0x55, 0x05, 0x00,
        // and Board answers only at the moment a request comes in.
        board.answer(0x55, 0x05, 0x00, Board.inter(0x05, 0x00, (byte) 0x06));
        ExtendedSerialPort.getInstance().sendData(new byte[] {0x10, 0x20});

        // The length 7 counts all eight bytes except the 0x55 start byte; the frame carries a
        // single data byte, 0.
        assertArrayEquals(new byte[] {0x55, 0, 7, 6, 0, 0, (byte) 0xF0, 0x0F}, sent(0x55, 0x06, 0x00, 0));
        assertArrayEquals(Board.inter(0x05, 0x00, (byte) 0x10, (byte) 0x20), board.requests(0x55, 0x05, 0x00).get(0));
    }

    @Test
    public void versionIsReadAndSelfTestSwitched() throws Exception {
        board.answer(0x55, 0x0A, 0x00, Board.inter(0x0A, 0x00, (byte) 2, (byte) 1, (byte) 7));
        // The reply's three data bytes are joined with dots.
        assertEquals("2.1.7", Versionw.getInstance().Versionn());
        Versionw.getInstance().Testopen();
        Versionw.getInstance().Testclose();

        // These frames end in two zero bytes rather than Board.inter's 0xF0 0x0F, so they are
        // spelled out in full. Parameter 1 opens the self-test and 0 closes it.
        assertArrayEquals(new byte[] {0x55, 0, 7, 0x0B, 1, 0, 0, 0}, sent(0x55, 0x0B, 0x01, 0));
        assertArrayEquals(new byte[] {0x55, 0, 7, 0x0B, 0, 0, 0, 0}, sent(0x55, 0x0B, 0x00, 0));
    }

    @Test
    public void replyDataIsCutToItsFrame() {
        Displayer displayer = Displayer.getInstance();
        assertArrayEquals(new byte[] {7, 8}, displayer.getData(Board.inter(0x02, 0x00, (byte) 7, (byte) 8)));
        // A three-byte input stops inside the head and an empty one has no head at all, so both
        // give an empty array rather than a slice of data.
        assertEquals(0, displayer.getData(new byte[] {0x55, 0x00, 0x09}).length);
        assertEquals(0, displayer.getData(new byte[0]).length);
    }
}
