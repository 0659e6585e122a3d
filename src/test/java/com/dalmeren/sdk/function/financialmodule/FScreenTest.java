/*
 * Checks FScreen's frames on key 0x02, 0xA1 plus a command byte. Each draw call must send one
 * request, in call order, and the two getters must turn a queued reply's data into text.
 */
package com.dalmeren.sdk.function.financialmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.Board;

public class FScreenTest extends BoardCase {

    @Test
    public void drawingCommandsReachTheScreen() {
        FScreen screen = FScreen.getInstance();
        screen.clearScreen();
        screen.setDisplayMode(FScreen.REVERSE_DISPLAY);
        screen.setCursorPostion(10, 20);
        screen.showBmp(1, 2, new byte[] {(byte) 0xAA, 0x55});
        screen.drawLine(0, 0, 127, 63, 0xF800);
        screen.drawRectangle(5, 6, 30, 40, FScreen.FILL_MODE, 0x07E0);
        screen.setBacklight((byte) FScreen.OPEN_BACKLIGHT);
        screen.showString("PAY", 1);

        List<Integer> commands = new ArrayList<>();
        // Offset 4 of a request is the command byte that Board also uses in its answer key, so
        // this list shows the order in which FScreen issued its commands.
        for (byte[] request : board.requests())
            commands.add(request[4] & 0xff);
        assertEquals(List.of(0x01, 0x02, 0x04, 0x07, 0x08, 0x09, 0x0B, 0x0E), commands);
        assertArrayEquals(new byte[] {10, 20}, data(board.requests(0x02, 0xA1, 0x04).get(0)));
        // showBmp sends x and y as single bytes, then the bitmap length as two bytes low first
        // (2,0), then the bitmap itself.
        assertArrayEquals(new byte[] {1, 2, 2, 0, (byte) 0xAA, 0x55}, data(board.requests(0x02, 0xA1, 0x07).get(0)));
        // drawLine sends every coordinate and the colour as two bytes high first, unlike the
        // length in showBmp: 127 becomes 0,127 and 0xF800 becomes 0xF8,0.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 127, 0, 63, (byte) 0xF8, 0}, data(board.requests(0x02, 0xA1, 0x08).get(0)));
        // drawRectangle uses the same high-first pairs, with the fill mode as one byte (1 here)
        // placed before the colour 0x07E0.
        assertArrayEquals(new byte[] {0, 5, 0, 6, 0, 30, 0, 40, 1, 0x07, (byte) 0xE0}, data(board.requests(0x02, 0xA1, 0x09).get(0)));
        assertArrayEquals(new byte[] {'P', 'A', 'Y', 1}, data(board.requests(0x02, 0xA1, 0x0E).get(0)));
    }

    @Test
    public void cursorAndPropertiesAreAnsweredInDecimal() {
        board.answer(0x02, 0xA1, 0x05, Board.finance(0xA1, 0x05, "00", (byte) 10, (byte) 200));
        board.answer(0x02, 0xA1, 0x06, Board.finance(0xA1, 0x06, "00", (byte) 128, (byte) 64, (byte) 0, (byte) 1));

        // Each data byte is written as unsigned decimal followed by a space. So 200 reads as "200"
        // and not as a negative byte, and the string ends in a space.
        assertEquals("10 200 ", FScreen.getInstance().getCursorPostion());
        assertEquals("128 64 0 1 ", FScreen.getInstance().getScreenProp());
    }
}
